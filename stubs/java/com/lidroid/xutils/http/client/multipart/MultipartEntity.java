// Stand-in for xUtils 2 MultipartEntity (not served by any registry), written from the app's callers: a multipart/form-data request body usable as an HttpClient entity.
package com.lidroid.xutils.http.client.multipart;

import com.lidroid.xutils.http.client.multipart.content.ContentBody;

import org.apache.http.entity.AbstractHttpEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MultipartEntity extends AbstractHttpEntity {
	private static final Charset UTF_8 = Charset.forName("UTF-8");
	private static final byte[] CRLF = {'\r', '\n'};
	private final String boundary;
	private final List<String> names = new ArrayList<String>();
	private final List<ContentBody> bodies = new ArrayList<ContentBody>();

	public MultipartEntity() {
		StringBuilder sb = new StringBuilder();
		Random random = new Random();
		String chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
		// The boundary is always 30 characters, while httpmime picks a length from 30 to 40.
		for (int i = 0; i < 30; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		boundary = sb.toString();
		setContentType("multipart/form-data; boundary=" + boundary);
	}

	public void addPart(String name, ContentBody body) {
		names.add(name);
		bodies.add(body);
	}

	/** 每个部分前的分隔行和头 */
	private byte[] partHeader(int i) {
		ContentBody body = bodies.get(i);
		StringBuilder sb = new StringBuilder();
		sb.append("--").append(boundary).append("\r\n");
		sb.append("Content-Disposition: form-data; name=\"").append(names.get(i)).append('"');
		if (body.getFilename() != null) {
			sb.append("; filename=\"").append(body.getFilename()).append('"');
		}
		sb.append("\r\n");
		sb.append("Content-Type: ").append(body.getContentType()).append("\r\n\r\n");
		return sb.toString().getBytes(UTF_8);
	}

	private byte[] closing() {
		return ("--" + boundary + "--\r\n").getBytes(UTF_8);
	}

	@Override
	public boolean isRepeatable() {
		// Always true here; httpmime reports repeatable only when every part has a known length.
		return true;
	}

	@Override
	public long getContentLength() {
		long length = closing().length;
		for (int i = 0; i < bodies.size(); i++) {
			long bodyLength = bodies.get(i).getContentLength();
			if (bodyLength < 0) {
				return -1;
			}
			length += partHeader(i).length + bodyLength + CRLF.length;
		}
		return length;
	}

	@Override
	public InputStream getContent() throws IOException {
		// Builds the body in memory, where httpmime throws UnsupportedOperationException.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeTo(out);
		return new ByteArrayInputStream(out.toByteArray());
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		for (int i = 0; i < bodies.size(); i++) {
			out.write(partHeader(i));
			bodies.get(i).writeTo(out);
			out.write(CRLF);
		}
		out.write(closing());
		out.flush();
	}

	@Override
	public boolean isStreaming() {
		return false;
	}
}
