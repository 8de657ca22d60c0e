/*
 * Uploads one queued image or video file as a task on a shared thread pool, then updates the local
 * tables and the progress display with the result. run resolves the file path, and running is
 * called only if the file exists. running reloads the record from the image table and posts it
 * through FileUploadUtils. On success it keeps or drops the record, and for video possibly the
 * file, according to the SettingDataUtils flags, then removes the pending entry and sends progress
 * to Constants.UploadProgressHandler. On failure or exception it clears the "Uploading" flag in
 * "config" preferences, marks the record "3" in both tables and stops the whole pool.
 */
package com.talrivel.survey.b.android.renrato.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talrivel.survey.b.android.renrato.DB.DBCaseUploadInfo;
import com.talrivel.survey.b.android.renrato.DB.DBMobileUploadImg;
import com.talrivel.survey.b.android.renrato.DB.DBUploadFile;
import com.talrivel.survey.b.android.renrato.model.CaseInfoDto;
import com.talrivel.survey.b.android.renrato.model.MobileUploadImgDto;

import java.io.File;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 上传业务的多线程，既工作线程
 */
public class UploadPicAndVideoHttpThread implements Runnable {
	/**
	 * Both flags start false and nothing in this class sets them, so the check at the top of
	 * running passes.
	 */
	private boolean cancleTask = false;
	private boolean cancleException = false;
	private Context context;
	private int name;
	private int delay;
	private ExecutorService mES;
	private String imgPath;
	private String imgName;
	private File uploadFile;
	private DBMobileUploadImg dbMobileUploadImg;
	private MobileUploadImgDto mobileUploadImgDto;// 上传图片对象参数
	private CaseInfoDto caseInfoDto;
	private DBCaseUploadInfo dbcaseUploadInfo;
	private DBUploadFile dbUploadFile;
	private String uploadCaseNo;
	private Object object;
	private SharedPreferences sp;
	// 总记录条数
	private int TotalSize;
	/**
	 * Count of files already uploaded before this pool started; it is added to the pool's
	 * completed task count to give overall progress.
	 */
	private int oldupcount;
	private SharedPreferences.Editor edit;

	public UploadPicAndVideoHttpThread(MobileUploadImgDto imgDto, int name,
			Context context, ExecutorService mES, int TotalSize, int oldupcount) {
		this.mobileUploadImgDto = imgDto;
		this.name = name;
		this.context = context;
		this.mES = mES;
		this.oldupcount = oldupcount;

		// The "config" preferences hold the case number and the "Uploading" flag, which the
		// service also reads before it queues uploads.
		sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		edit = sp.edit();
		this.TotalSize = TotalSize;
		this.uploadCaseNo = sp.getString("caseNumber", "");
		dbUploadFile = new DBUploadFile(context);
		dbcaseUploadInfo = new DBCaseUploadInfo(context);
		object = new Object();
	}

	@Override
	public void run() {
		imgPath = mobileUploadImgDto.getImgPath();
		imgName = mobileUploadImgDto.getImgName();
		uploadFile = new File(imgPath);
		dbMobileUploadImg = new DBMobileUploadImg(context);
		// A missing file skips everything: there is no table change, no progress message and no
		// reset of the flag.
		if (uploadFile.exists()) {
			running();
		}
	}

	private void running() {
		Log.i("KKK", "**************启动续传线程************" + ": " + name);
		try {
			if (cancleTask == false && cancleException == false) {
				String souceid = mobileUploadImgDto.getSouceid();
				Date operatorDate = new Date();
				// 设置上传时间
				mobileUploadImgDto.setUploadTime(operatorDate);
				// From here on the record stored in the image table for this path is used, not the
				// dto given to the constructor.
				mobileUploadImgDto = dbMobileUploadImg
						.queryImageByImagePath(imgPath);
				GsonBuilder gb = new GsonBuilder();
				Gson g = gb.setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				mobileUploadImgDto.setLicenseNo("");

				FileUploadUtils fileuploadutils = new FileUploadUtils();

				Boolean isUpload = fileuploadutils.postFile(mobileUploadImgDto
						.getImgPath(), mobileUploadImgDto, uploadFile, context);
				Log.i("isUpload1111",isUpload+"");
				if (isUpload) { // 上传是否成功

					String isimagetype = new SettingDataUtils(context)
							.getImageSuccessFlag();
					Log.i("KKK", "^^^^^^^^保存图片上传标示^^^^^^^:" + isimagetype);

					String savevideoFlag = new SettingDataUtils(context)
							.getSavevideoFlag();
					Log.i("KKK", "^^^^^^^^保存视频上传标示^^^^^^^:" + savevideoFlag);

					// "0" is an image and "1" a video; any other value skips both branches but
					// still removes the pending entry and reports progress.
					String filetype = mobileUploadImgDto.getFileFlag();

					if (filetype.equals("0")) {
						// 图片：若影像保持标识为1，则更改上传状态，保存数据
						if (isimagetype.equals("1")) {

							// Upload flag "2" marks the file as uploaded; the row is replaced by a
							// delete and an insert rather than updated.
							mobileUploadImgDto.setUploadFlag("2");
							dbMobileUploadImg.deleteByPath(mobileUploadImgDto
									.getImgPath());
							dbMobileUploadImg.insert(mobileUploadImgDto);

						} else if (isimagetype.equals("0")) {
							// 若影像保持标识为0，则删除数据
							dbMobileUploadImg.deleteByPath(mobileUploadImgDto.getImgPath());
						}
					} else if (filetype.equals("1")) {
						// 视频：若影像保持标识为1，则更改上传状态，保存数据
						if (savevideoFlag.equals("1")) {

							mobileUploadImgDto.setUploadFlag("2");
							dbMobileUploadImg.deleteByPath(mobileUploadImgDto
									.getImgPath());
							dbMobileUploadImg.insert(mobileUploadImgDto);

						} else if (savevideoFlag.equals("0")) {
							// 若影像保持标识为0，则删除数据和本地文件
							dbMobileUploadImg.deleteByPath(mobileUploadImgDto
									.getImgPath());
							File file = new File(mobileUploadImgDto
									.getImgPath());
							if (file.isFile() && file.exists()) {
								file.delete();
							}
						}
					}
					// 上传成功后从待上传表中删除记录
					dbUploadFile.deleteByPath(mobileUploadImgDto.getImgPath());
					// The cast holds for pools from Executors.newFixedThreadPool. The completed
					// count leaves out this still-running task, hence the +1: oldupcount 3 with 2
					// tasks completed gives 3 + 2 + 1 = 6 for this file.
					long n = ((ThreadPoolExecutor) mES).getCompletedTaskCount();
					int uploadCount = (int) (oldupcount + n + 1);
					Log.i("KKK", "********续传时的上传进度**********：" + uploadCount);
					Log.i("KKK", "********续传时的上传总数**********：" + TotalSize);
					Message message = new Message();
					// Counts above TotalSize are not sent, and the message is dropped when no
					// handler is registered.
					if ((uploadCount < TotalSize) || (uploadCount == TotalSize)) {
						Bundle bundle = new Bundle();
						bundle.putInt("taskCount", uploadCount);
						bundle.putInt("TotalSize", TotalSize);
						message.setData(bundle);
						if (Constants.UploadProgressHandler != null) {
							Constants.UploadProgressHandler.sendMessage(message);
						}
					}

				} else {
					Log.i("KKK", "*************续传失败了****************");
					// Clearing "Uploading" lets the service queue a new run the next time it is
					// started.
					edit.putBoolean("Uploading", false);
					edit.commit();
					Log
							.i(
									"KKK",
									"*************续传异常时的上传标示****************:"
											+ sp.getBoolean("Uploading", true));
					try {
						// Status "3" marks the upload as failed. The record is rewritten in the
						// image table and put back into the pending table, so it stays queued.
						mobileUploadImgDto.setUploadFlag("3");
						dbMobileUploadImg.deleteByPath(mobileUploadImgDto
								.getImgPath());
						dbMobileUploadImg.insert(mobileUploadImgDto);

						dbUploadFile
								.deleteByPath(mobileUploadImgDto.getImgPath());
						dbUploadFile.insert(mobileUploadImgDto);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// shutdownNow interrupts running tasks and drops queued ones, so one failed
					// file ends the remaining uploads in this pool.
					mES.shutdownNow();
				}
			}
		} catch (Exception e) {
			// Any exception in the upload path is handled the same way as a failed post.
			e.printStackTrace();
			Log.i("KKK", "*************续传异常了****************");
			edit.putBoolean("Uploading", false);
			edit.commit();
			Log.i("KKK", "*************续传异常时的上传标示****************:"
					+ sp.getBoolean("Uploading", true));
			try {
				mobileUploadImgDto.setUploadFlag("3");
				dbMobileUploadImg.deleteByPath(mobileUploadImgDto.getImgPath());
				dbMobileUploadImg.insert(mobileUploadImgDto);

				dbUploadFile.deleteByPath(mobileUploadImgDto.getImgPath());
				dbUploadFile.insert(mobileUploadImgDto);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			mES.shutdownNow();
		}
		Log.i("KKK", "完成: " + name);
	}
}
