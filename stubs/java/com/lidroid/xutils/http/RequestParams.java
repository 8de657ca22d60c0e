// Stand-in for xUtils 2 RequestParams (not served by any registry), written from the app's callers: body parameters, sent as a url-encoded form or, once a file is added, as multipart/form-data.
package com.lidroid.xutils.http;

import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.ContentBody;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	private final List<String> names = new ArrayList<String>();
	/** String或File */
	private final List<Object> values = new ArrayList<Object>();
	private final List<String> mimeTypes = new ArrayList<String>();
	private boolean hasFile;

	public void addBodyParameter(String name, String value) {
		names.add(name);
		values.add(value);
		mimeTypes.add(null);
	}

	public void addBodyParameter(String name, File file, String mimeType) {
		names.add(name);
		values.add(file);
		mimeTypes.add(mimeType);
		hasFile = true;
	}

	HttpEntity getEntity() throws UnsupportedEncodingException {
		if (hasFile) {
			MultipartEntity entity = new MultipartEntity();
			for (int i = 0; i < names.size(); i++) {
				Object value = values.get(i);
				ContentBody body = value instanceof File ? new FileBody((File) value, mimeTypes.get(i))
						: new StringBody(value == null ? "" : (String) value);
				entity.addPart(names.get(i), body);
			}
			return entity;
		}
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < names.size(); i++) {
			if (form.length() > 0) {
				form.append('&');
			}
			Object value = values.get(i);
			form.append(URLEncoder.encode(names.get(i), "UTF-8")).append('=')
					.append(URLEncoder.encode(value == null ? "" : (String) value, "UTF-8"));
		}
		ByteArrayEntity entity = new ByteArrayEntity(form.toString().getBytes("UTF-8"));
		entity.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
		return entity;
	}
}
