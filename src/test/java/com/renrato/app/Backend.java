package com.renrato.app;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Starts the backend stand-in (stubs/server) as its own process, once per test JVM, and points the
 * app's fixed server addresses at it through the JVM's proxy settings.
 */
public final class Backend {

	private static int port;

	private Backend() {
	}

	public static synchronized int start() throws Exception {
		if (port == 0) {
			String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
			ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", cp,
					"backend.BackendServer", "0", "stubs/server/data.json");
			pb.redirectErrorStream(true);
			final Process process = pb.start();
			Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
			BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
			String line;
			while ((line = out.readLine()) != null && !line.startsWith("backend listening on ")) {
				System.out.println(line);
			}
			if (line == null) {
				throw new IllegalStateException("backend stand-in did not start");
			}
			port = Integer.parseInt(line.substring("backend listening on ".length()).trim());
			new Thread(() -> out.lines().forEach(l -> System.out.println("[backend] " + l))).start();
		}
		for (String scheme : new String[] { "http", "https" }) {
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", String.valueOf(port));
		}
		// Apache DefaultHttpClient (WAS, MAGW) ignores the HTTP proxy settings; its sockets take the SOCKS one
		System.setProperty("socksProxyHost", "127.0.0.1");
		System.setProperty("socksProxyPort", String.valueOf(port));
		System.setProperty("javax.net.ssl.trustStore", "stubs/server/backend.p12");
		System.setProperty("javax.net.ssl.trustStorePassword", "backend-tls");
		return port;
	}

	/** Reads (body null) or changes (top-level keys of body replaced) the stand-in's state. */
	public static String state(String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + start() + "/backend/state")
				.openConnection(Proxy.NO_PROXY);
		if (body != null) {
			conn.setDoOutput(true);
			try (OutputStream os = conn.getOutputStream()) {
				os.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
