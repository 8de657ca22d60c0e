/*
 * Uploads one file as a single-part multipart/form-data POST under the form field "file", logging
 * the outcome through the shared LogClass instance. The body is written by hand: a boundary header
 * with the file name and guessed content type, then the raw file bytes, then the closing boundary.
 * The result is 0 only for HTTP 200; a missing file, any other status or any IOException gives -1.
 */
package com.talletia.ngcc.uwc.util;

import com.talletia.ngcc.uwc.logging.LogClass;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * 功能： 上传文件(截图、日志压缩包)到服务器
 */
public class UploadUtil
{
	private static final String TAG = UploadUtil.class.getSimpleName();
	private static final String BOUNDARY = "----UwcUploadBoundary";
	private static final String LINE_END = "\r\n";
	/**
	 * Used for both the connect and the read timeout, in milliseconds (30 s).
	 */
	private static final int TIME_OUT = 30000;

	/**
	 * 以multipart/form-data方式POST文件(表单字段file)到uploadUrl
	 * @return 服务器返回200时为0，文件不存在或上传失败为-1
	 */
	public static int uploadPic(String uploadUrl, String filePath)
	{
		File file = new File(filePath);
		// isFile is false for directories as well as for missing paths, so both return -1 before
		// any connection is opened.
		if (!file.isFile())
		{
			LogClass.getLogInstance().addLog(TAG, "upload file not exist: " + filePath);
			return -1;
		}
		HttpURLConnection conn = null;
		try
		{
			conn = (HttpURLConnection) new URL(uploadUrl).openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

			// Guessed from the file-name extension; an unknown extension falls back to
			// application/octet-stream.
			String contentType = URLConnection.guessContentTypeFromName(file.getName());
			if (contentType == null)
			{
				contentType = "application/octet-stream";
			}
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			StringBuilder head = new StringBuilder();
			head.append("--").append(BOUNDARY).append(LINE_END);
			head.append("Content-Disposition: form-data; name=\"file\"; filename=\"")
					.append(file.getName()).append("\"").append(LINE_END);
			head.append("Content-Type: ").append(contentType).append(LINE_END);
			// The blank line ends the part headers; the file bytes follow directly.
			head.append(LINE_END);
			dos.write(head.toString().getBytes("UTF-8"));

			InputStream in = new FileInputStream(file);
			try
			{
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1)
				{
					dos.write(buffer, 0, len);
				}
			}
			finally
			{
				in.close();
			}
			// The closing delimiter begins with CRLF to end the file data and adds "--" after the
			// boundary to mark the last part.
			dos.write((LINE_END + "--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8"));
			dos.flush();
			dos.close();

			// getResponseCode completes the request and waits for the status line, bounded by the
			// read timeout.
			int code = conn.getResponseCode();
			LogClass.getLogInstance().addLog(TAG, "upload response code:" + code);
			return code == HttpURLConnection.HTTP_OK ? 0 : -1;
		}
		catch (IOException e)
		{
			LogClass.getLogInstance().addLog(TAG, "upload file " + filePath, e);
			return -1;
		}
		finally
		{
			if (conn != null)
			{
				// Runs on every path, including after a caught IOException.
				conn.disconnect();
			}
		}
	}
}
