/*
 * Deletes an uploaded-image database record off the UI thread, using the first execute argument as
 * the path given to DBMobileUploadImg.deleteByPath.
 */
package com.talrivel.survey.b.android.renrato.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.talrivel.survey.b.android.renrato.DB.DBMobileUploadImg;

public class DeleteVideoPictureToDB extends AsyncTask<String, Void, String> {

	private String imagepath,fileName;
	private Context context;

	public DeleteVideoPictureToDB(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public String doInBackground(String... params) {
		// With no arguments, imagepath keeps its earlier value, which is null on a new task.
		if (params.length!=0)
			imagepath = params[0];
		try {
			fileName = imagepath;
			DBMobileUploadImg dbImage=new DBMobileUploadImg(context);
			dbImage.deleteByPath(fileName);
			
			// "1" signals success; any exception returns the failure label instead.
			return "1";
		} catch (Exception e) {
			e.printStackTrace();

			return "失败";
		}
	}
}
