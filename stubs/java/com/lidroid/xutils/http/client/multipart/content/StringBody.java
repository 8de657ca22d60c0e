// Stand-in for xUtils 2 StringBody (not served by any registry), written from the app's callers: a UTF-8 text part.
package com.lidroid.xutils.http.client.multipart.content;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class StringBody implements ContentBody {
	private final byte[] content;

	public StringBody(String text) {
		content = text.getBytes(Charset.forName("UTF-8"));
	}

	@Override
	public String getFilename() {
		return null;
	}

	@Override
	public String getContentType() {
		return "text/plain; charset=UTF-8";
	}

	@Override
	public long getContentLength() {
		return content.length;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		out.write(content);
	}
}
