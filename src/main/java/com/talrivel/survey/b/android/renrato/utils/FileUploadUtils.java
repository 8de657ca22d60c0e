/*
 * Uploads one image to a fixed servlet as a single multipart/form-data part and reports whether
 * the server accepted it. postFile writes the part header, streams the file bytes, and then reads
 * and parses the JSON reply. Before streaming, it sets an in-progress flag and the case number in
 * the "config" shared preferences. Its finally block relies on closeQuietly to release streams
 * that may already be closed.
 */
package com.talrivel.survey.b.android.renrato.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talrivel.survey.b.android.renrato.model.MobileUploadImgDto;

import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class FileUploadUtils {
	SharedPreferences sp;
	Editor edit = null;

	/**
	 * Returns true only when the reply's jsonstr.ReturnMsgDto.resultCode equals "1". A fixed
	 * timeout text, any other code, or any exception (an I/O failure or a missing JSON key) gives
	 * false. The bytes sent come from filepath, while uploadFile only supplies the part name.
	 */
	public Boolean postFile(String filepath, MobileUploadImgDto mobileUploadImgDto,
			File uploadFile, Context context) {
		Boolean success = null;
		String end = "\r\n";
		String twoHyphens = "--";
		String boundary = "*****";
		HttpURLConnection con = null;
		DataOutputStream ds = null;
		FileInputStream fStream = null;
		InputStream is = null;
		try {
			URL url = new URL(
					"http://203.0.113.10:80/msplatform/servlet/UploadImageSurveyServlet");
			con = (HttpURLConnection) url.openConnection();

			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");

			// Chunked mode with 102400-byte chunks streams the body, so the whole image is not
			// buffered in memory to compute a Content-Length.
			con.setChunkedStreamingMode(1024 * 100);
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");
			con.setRequestProperty("Content-Type", "multipart/form-data;"
					+ "boundary=" + boundary);

			ds = new DataOutputStream(con.getOutputStream());
			Gson gson = new GsonBuilder().setDateFormat(
					"yyyy-MM-dd HH:mm:ss").create();
			String jsonstr = gson.toJson(mobileUploadImgDto);
			// The DTO's JSON with ".jpg" appended becomes the part's filename, so the metadata
			// travels in the part header rather than in a separate field.
			jsonstr = jsonstr + ".jpg";
			Log.i("##########", jsonstr);

			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; " + "name=\""
					+ uploadFile.getName() + "\"" + ";filename=\"" + jsonstr
					+ "\"" + end);
			Log.i("++++++++++++++++", "Content-Disposition: form-data; name=\""
					+ jsonstr.getBytes() + ".jpg\""
					+ ";filename=\"" + uploadFile.getName() + "\"" + end);
			ds.writeBytes(end);

			fStream = new FileInputStream(filepath);
			// The flag and case number are committed before the first file byte is sent. Only the
			// catch block resets the flag, so the early timeout return and a normal finish both
			// leave it true.
			sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
			edit = sp.edit();
			edit.putBoolean("Uploading", true);
			edit.putString("uploadCaseNo", mobileUploadImgDto.getCaseNo());
			edit.commit();
			int bufferSize = 1024;
			byte[] buffer = new byte[bufferSize];
			int length = -1;
			while ((length = fStream.read(buffer)) != -1) {
				ds.write(buffer, 0, length);
			}
			ds.writeBytes(end);
			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
			fStream.close();
			ds.flush();
			ds.close();

			is = con.getInputStream();
			InputStreamReader reader = new InputStreamReader(is, "UTF-8");
			int ch;
			StringBuffer responseBuffer = new StringBuffer();
			while ((ch = reader.read()) != -1) {
				responseBuffer.append((char) ch);
			}
			String newStr = new String(responseBuffer.toString().trim()
					.getBytes(), "utf-8");
			is.close();
			Log.i("newStr", newStr);
			Log.i("b", responseBuffer.toString().trim());
			// The reply is compared against a fixed text the server can send instead of JSON;
			// returning here skips the JSONObject parse that such text would fail.
			if(responseBuffer.toString().trim().equals("网络连接超时了")){
				newStr = responseBuffer.toString().trim();
				return false;
			}
			JSONObject jsonstr1 = new JSONObject(responseBuffer.toString()
					.trim());
			jsonstr1 = jsonstr1.getJSONObject("jsonstr");
			JSONObject ReturnMsgDto = jsonstr1.getJSONObject("ReturnMsgDto");

			String resultCode = ReturnMsgDto.getString("resultCode");

			if (resultCode.equals("1")) {
				success = true;
			} else {
				success = false;
			}

		} catch (Exception e) {
			if (edit != null) {
				edit.putBoolean("Uploading", false);
				edit.commit();
			}
			success = false;
		} finally {
			closeQuietly(fStream);
			closeQuietly(ds);
			closeQuietly(is);
			if (con != null) {
				con.disconnect();
			}
		}

		return success;

	}

	/**
	 * Null-safe close that discards IOException, so closing a stream the try block already closed
	 * is harmless.
	 */
	static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
