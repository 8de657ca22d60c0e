/*
 * Uploads one locally saved picture to a server as a multipart POST and records the outcome in the
 * local upload-image table. The table row for the path is serialised to JSON with its upload time
 * set to now. That JSON is put into the part's file name, and the file bytes follow as the part
 * body. The server's reply is parsed for a result code. In the finally block, that code decides
 * whether the row is replaced with upload flag "2", deleted, replaced with flag "3", or left
 * alone.
 */
package com.talrivel.survey.b.android.renrato.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talrivel.survey.b.android.renrato.DB.DBMobileUploadImg;
import com.talrivel.survey.b.android.renrato.model.MobileUploadImgDto;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PictureUploadUtils {

	private Context context;
	private MobileUploadImgDto uploadImg;
	private DBMobileUploadImg dbImage;
	private MobileUploadImgDto mobileUploadImg;// 数据库上传图片表
	private String actionUrl = "http://203.0.113.1/msplatform/servlet/UploadImageServlet";

	public PictureUploadUtils(Context context) {
		this.context = context;
	}

	/**
	 * 上传图片
	 */
	public String uploadFile(String uploadFilePath) {
		String end = "\r\n";
		String twoHyphens = "--";
		String boundary = "*****";
		String imageSuccessFlag;
		String rjson;
		String resultCode = "";
		HttpURLConnection con = null;
		DataOutputStream ds = null;
		FileInputStream fStream = null;
		InputStream is = null;
		try {
			dbImage = new DBMobileUploadImg(context);
			uploadImg = dbImage.queryImageByImagePath(uploadFilePath);
			Date operatorDate = new java.util.Date();
			uploadImg = dbImage.queryImageByImagePath(uploadFilePath);
			uploadImg.setUploadTime(operatorDate);
			// Dates are written as yyyy-MM-dd HH:mm:ss, so the upload time set just above is sent
			// in that text form.
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
					.create();
			String jsonstr = gson.toJson(uploadImg);
			List<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("jsonstr", jsonstr));

			URL url = new URL(actionUrl);
			Log.i("KKK", "actionUrl:" + actionUrl);
			con = (HttpURLConnection) url.openConnection();
			// 允许输入流
			con.setDoInput(true);
			// 允许输出流
			con.setDoOutput(true);
			// 不允许使用缓存
			con.setUseCaches(false);
			// 请求方式
			con.setRequestMethod("POST");
			con.setConnectTimeout(60000);
			// Streaming in 100 KB chunks lets the file be written out without the connection first
			// holding the whole body in memory.
			con.setChunkedStreamingMode(1024 * 100);
			con.setRequestProperty("connection", "Keep-Alive");
			con.setRequestProperty("Charset", "utf-8");
			con.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + boundary);
			OutputStream outputStream = con.getOutputStream();
			ds = new DataOutputStream(outputStream);
			// 开始写请求头
			ds.writeBytes(twoHyphens + boundary + end);
			// 数据头
			String str = "Content-Disposition: form-data; name=\"file1\";filename=\""
					+ jsonstr + ".jpg" + "\"" + end;
			byte[] by = str.getBytes();
			ds.write(by);
			// This empty line ends the part headers, so the image bytes that follow form the part
			// body.
			ds.writeBytes(end);
			// 写图片数据
			fStream = new FileInputStream(uploadFilePath);
			int bufferSize = 1024;
			byte[] buffer = new byte[bufferSize];
			int length = 0;
			while ((length = fStream.read(buffer)) != -1) {
				// 开始传输图片数据
				ds.write(buffer, 0, length);
			}
			ds.writeBytes(end);
			// The closing delimiter is the boundary with trailing hyphens, "--*****--", and it
			// ends the multipart body.
			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
			fStream.close();
			ds.flush();

			is = con.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int ch;
			// 从输入流中读取一个字节,实现循环
			while ((ch = is.read()) != -1) {
				// 写到输出流
				out.write(ch);
			}
			rjson = new String(out.toByteArray());
			Log.i("KKK", "rjson:" + rjson);
			// The reply is expected to look like {"jsonstr":{"ReturnMsgDto":{"resultCode":...}}}.
			// If any level is missing, an exception is thrown and resultCode stays empty.
			JSONObject json = new JSONObject(rjson);
			json = json.getJSONObject("jsonstr");
			json = json.getJSONObject("ReturnMsgDto");
			resultCode = json.getString("resultCode");
			ds.close();
		} catch (Exception e) {
			e.printStackTrace();
			String srtex = e.toString();
			// Only the exception text is checked, so a socket timeout while connecting, writing or
			// reading maps to "Http_TimeOut".
			if (srtex.contains("java.net.SocketTimeoutException")) {
				resultCode = "Http_TimeOut";
			}
		} finally {
			FileUploadUtils.closeQuietly(fStream);
			FileUploadUtils.closeQuietly(ds);
			FileUploadUtils.closeQuietly(is);
			if (con != null) {
				con.disconnect();
			}
			// 上传成功
			if (resultCode.equals("1")) {
				try {
					SettingDataUtils utils = new SettingDataUtils(context);
					imageSuccessFlag = utils.getImageSuccessFlag();
					Log.i("KKK", "^^^^^^^^保存上传标示^^^^^^^:" + imageSuccessFlag);
					uploadImg = dbImage.queryImageByImagePath(uploadFilePath);
					// The stored image success setting decides what happens to a sent picture: "1"
					// keeps the row and marks it with upload flag "2", while "0" drops the row.
					if (imageSuccessFlag.equals("1")) {
						uploadImg.setUploadFlag("2");
						// Deleting and then inserting replaces the row for this path with the
						// updated copy instead of updating it in place.
						dbImage.deleteByPath(uploadFilePath);
						dbImage.insert(uploadImg);
					} else if (imageSuccessFlag.equals("0")) {
						dbImage.deleteByPath(uploadFilePath);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (resultCode.equals("0") || resultCode.equals("")
					|| ("Http_TimeOut").equals(resultCode)) {
				try {
					uploadImg = dbImage.queryImageByImagePath(uploadFilePath);
					dbImage.deleteByPath(uploadFilePath);
					uploadImg.setUploadFlag("3");
					dbImage.insert(uploadImg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return resultCode;
	}

}
