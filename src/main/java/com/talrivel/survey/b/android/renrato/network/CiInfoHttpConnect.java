/*
 * Each call runs the same sequence: check connectivity, pick the base URL by accessType, encode
 * the pairs as a UTF-8 form body, POST it with a fixed length, then read the whole body. The
 * response readers parse that raw text through getReturnMsg, which walks jsonstr and then
 * ReturnMsgDto and throws JSONException if either is missing. getExtMessage tolerates only a
 * missing extMessage. getBaseInfoTemp simply delegates to getBaseInfo.
 */
package com.talrivel.survey.b.android.renrato.network;

import android.content.Context;
import android.util.Log;

import com.talrivel.survey.b.android.renrato.utils.Constants;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查勘服务端接口：把表单参数（jsonstr=...）POST到 Constants 里的 action 地址，返回服务端的原始应答。
 * 应答格式 {"jsonstr":{"ReturnMsgDto":{"resultCode":..,"extMessage":..}, ...}}。
 * 连接失败、超时或HTTP状态不是200时返回 NET_FAIL（调用方按这段文字判断）。
 * https走系统信任的证书，不另设信任管理。
 */
public class CiInfoHttpConnect {

	private static final String TAG = "CiInfoHttpConnect";
	/** 网络失败时返回的文字，NetWorkUtils等调用方按它比较 */
	public static final String NET_FAIL = "网络连接失败";
	/**
	 * Timeouts are in milliseconds: 15 s to connect, and 30 s for each blocking read.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * @param pair       表单参数
	 * @param context    用来判断当前是否有网络
	 * @param action     接口名，如 "login.action"
	 * @param accessType "1" https，"2" http
	 */
	public String getBaseInfo(List<NameValuePair> pair, Context context, String action, String accessType) {
		// With no network, no connection is attempted, and the caller gets the same NET_FAIL as
		// for an HTTP error.
		if (!NetworkConnectionUtil.isConnected(context)) {
			return NET_FAIL;
		}
		// Any accessType other than ACCESS_HTTPS, including null, selects the HTTP base URL. The
		// action name is appended directly to it.
		String url = (Constants.ACCESS_HTTPS.equals(accessType) ? Constants.HTTPS_ACTIONURL
				: Constants.HTTP_ACTIONURL) + action;
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			for (NameValuePair p : pair) {
				// Example: the pairs (jsonstr, {"a":1}) and (x, null) give
				// jsonstr=%7B%22a%22%3A1%7D&x= , because a null value is encoded as empty.
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
			}
			byte[] data = body.toString().getBytes("UTF-8");

			// https地址得到的是HttpsURLConnection
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Fixed-length streaming sends Content-Length up front and does not buffer the body in
			// the connection. The byte count must equal what is written, which is exactly data.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();

			// getResponseCode sends the request and waits for the status. Any status other than
			// 200, even another 2xx, is reported as NET_FAIL.
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				Log.i(TAG, url + " 返回状态 " + status);
				return NET_FAIL;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			// Reads in 4 KB chunks until end of stream, so the whole body is held in memory before
			// decoding.
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			// trim removes surrounding whitespace, so the later JSON parse starts at the opening
			// brace.
			String result = buf.toString("UTF-8").trim();
			Log.i(TAG, url + " 应答：" + result);
			return result;
		} catch (Exception e) {
			Log.i(TAG, url + " 连接失败：" + e);
			return NET_FAIL;
		} finally {
			// disconnect runs on every path, including the early return for a non-200 status.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 留言板接口用，请求方式与getBaseInfo相同 */
	public String getBaseInfoTemp(List<NameValuePair> pair, Context context, String action, String accessType) {
		return getBaseInfo(pair, context, action, accessType);
	}

	/** 取应答中 ReturnMsgDto.resultCode */
	public String getResultCode(String result) throws JSONException {
		return getReturnMsg(result).getString("resultCode");
	}

	/** 取应答中 ReturnMsgDto.extMessage，没有时为空串 */
	public String getExtMessage(String result) throws JSONException {
		return getReturnMsg(result).optString("extMessage");
	}

	private JSONObject getReturnMsg(String result) throws JSONException {
		return new JSONObject(result).getJSONObject("jsonstr").getJSONObject("ReturnMsgDto");
	}
}
