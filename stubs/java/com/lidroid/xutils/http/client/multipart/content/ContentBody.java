// Stand-in for xUtils 2 ContentBody (not served by any registry), written from the app's callers: one part of a multipart body.
package com.lidroid.xutils.http.client.multipart.content;

import java.io.IOException;
import java.io.OutputStream;

public interface ContentBody {

	/** 文件名，非文件时为null */
	String getFilename();

	/** Content-Type头的值 */
	String getContentType();

	long getContentLength();

	void writeTo(OutputStream out) throws IOException;
}
