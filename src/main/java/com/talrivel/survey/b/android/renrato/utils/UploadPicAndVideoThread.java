/*
 * Uploads one local image or video file described by a MobileUploadImgDto through FileUploadUtils,
 * then rewrites its rows in the upload tables and reports progress. run() builds the File from the
 * dto's path and calls running() only when that file exists. running() reloads the dto from
 * DBMobileUploadImg by path and posts the file. On success it keeps or removes the row according
 * to the image or video save setting, drops the pending DBUploadFile row and sends a progress
 * message. On failure or an exception it marks the row "3", puts it back into DBUploadFile, clears
 * the "Uploading" preference and calls shutdownNow on the shared ExecutorService, which must be a
 * ThreadPoolExecutor because it is cast for its completed-task count.
 */
package com.talrivel.survey.b.android.renrato.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.talrivel.survey.b.android.renrato.DB.DBCaseUploadInfo;
import com.talrivel.survey.b.android.renrato.DB.DBMobileUploadImg;
import com.talrivel.survey.b.android.renrato.DB.DBUploadFile;
import com.talrivel.survey.b.android.renrato.model.CaseInfoDto;
import com.talrivel.survey.b.android.renrato.model.CaseUploadInfoDto;
import com.talrivel.survey.b.android.renrato.model.MobileUploadImgDto;

import java.io.File;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

public class UploadPicAndVideoThread implements Runnable{
	
	private Context context;
	private MobileUploadImgDto mobileUploadImgDto; 
	private String imgPath;		//图片地址
	private String imgName;		//图片名字
	private CaseInfoDto caseInfoDto;
	private File uploadFile;
	/**
	 * Used only in the start and finish log lines, so the log shows which numbered task ran.
	 */
	private int name;		//自定义的标识符。（让程序知道开了那几个线程）
	private ExecutorService mES;
	private String uploadCaseNo;
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;
	private DBMobileUploadImg dbMobileUploadImg;//查询变量
	private DBUploadFile dbUploadFile;//更新变量
	private DBCaseUploadInfo dbcaseUploadInfo;//更新变量
	private int delay;
	/**
	 * Number of tasks the progress message reports against; a message is sent only while the
	 * completed count does not exceed it.
	 */
	private int TotalSize;
	
	private Object object = null;
	
	/**
	 * running() proceeds only while this flag and cancleException are both false.
	 */
	private boolean cancleTask = false;
	
	private boolean cancleException = false;

	public UploadPicAndVideoThread(MobileUploadImgDto mobileUploadImgDto,int name,Context context ,ExecutorService mES,int TotalSize){
		this.mobileUploadImgDto = mobileUploadImgDto;
		this.name = name;
		this.context = context;
		this.mES = mES;
		this.sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		this.edit = sp.edit(); 
		this.TotalSize = TotalSize;
		// Read once at construction from the "config" preferences, which also hold the "Uploading"
		// flag cleared on failure.
		this.uploadCaseNo = sp.getString("caseNumber", "");
		dbUploadFile = new DBUploadFile(context);
		dbcaseUploadInfo = new DBCaseUploadInfo(context);
		object = new Object();
	}
	@Override
	public void run() {
		this.imgPath = mobileUploadImgDto.getImgPath();
		this.imgName = mobileUploadImgDto.getImgName();
		uploadFile = new File(imgPath);
		dbMobileUploadImg = new DBMobileUploadImg(context);
		
		// When the file is gone nothing else happens: no table is updated and no progress message
		// is sent.
		if(uploadFile.exists()){
			running();
		}
	}
	/**
	 * 这里处理上传的实际操作方法。<br>
	 * 上传成功之后，数据库的更新也放在了这个方法里。
	 */
	private void running(){
		Log.i("syso", "启动: "+name);
		try {
			if (!cancleTask) {
				if(!cancleException){
					this.mobileUploadImgDto.getSouceid();
					Date operatorDate = new Date();
					mobileUploadImgDto.setUploadTime(operatorDate);
					// The passed dto is replaced by the row stored for imgPath, so later flag
					// changes and re-inserts work on the database copy; a null result makes the
					// following calls throw into the outer catch.
					mobileUploadImgDto = dbMobileUploadImg.queryImageByImagePath(imgPath);
					new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					mobileUploadImgDto.setLicenseNo("");
					FileUploadUtils fileUploadUtils = new FileUploadUtils();
					/*******上传的方法******/	//这里需要将上传的结果返回
					Boolean isUpload = fileUploadUtils.postFile(mobileUploadImgDto.getImgPath(), mobileUploadImgDto, uploadFile,context);
					Log.i("isUpload2222", isUpload+"");
					
					if(isUpload){
						String imageSuccessFlag=new SettingDataUtils(context).getImageSuccessFlag();
						Log.i("KKK", "^^^^^^^^保存图片上传标示^^^^^^^:"+imageSuccessFlag);
						String savevideoFlag=new SettingDataUtils(context).getSavevideoFlag();
						Log.i("KKK", "^^^^^^^^保存视频上传标示^^^^^^^:"+savevideoFlag);
						String fileFlag=mobileUploadImgDto.getFileFlag();
						// fileFlag "0" follows the image save setting and "1" the video one; for
						// either, setting "1" keeps the row with upload flag "2", "0" deletes it,
						// and any other value leaves the row as it was.
						if(fileFlag.equals("0")){
							if(imageSuccessFlag.equals("1")){
								mobileUploadImgDto.setUploadFlag("2");
								// Delete followed by insert acts as an update of the row keyed by
								// path.
								dbMobileUploadImg.deleteByPath(mobileUploadImgDto.getImgPath());
								dbMobileUploadImg.insert(mobileUploadImgDto);
							}else if(imageSuccessFlag.equals("0")){
								dbMobileUploadImg.deleteByPath(mobileUploadImgDto.getImgPath());
							}
						}else if(fileFlag.equals("1")){
							if(savevideoFlag.equals("1")){
								mobileUploadImgDto.setUploadFlag("2");
								dbMobileUploadImg.deleteByPath(mobileUploadImgDto.getImgPath());
								dbMobileUploadImg.insert(mobileUploadImgDto);
							}else if(savevideoFlag.equals("0")){
								// Only this branch, a video whose save setting is "0", removes the
								// local file itself.
								File file = new File(mobileUploadImgDto.getImgPath());
								if(file.isFile()&&file.exists()){
									file.delete();
								}
								dbMobileUploadImg.deleteByPath(mobileUploadImgDto.getImgPath());
							}
						}
						
						// The pending-upload row is removed on every success path, whatever the
						// save settings were.
						dbUploadFile.deleteByPath(mobileUploadImgDto.getImgPath());
						/**
						 * 刷新上传进度
						 */
						Message message = new Message();
						// The completed count does not yet include this running task, hence the +1
						// below; with TotalSize 5 and 2 tasks finished the message reports 3 of 5.
						long taskCount = ((ThreadPoolExecutor)mES).getCompletedTaskCount();
							if (taskCount<TotalSize || taskCount == TotalSize) {
								Bundle bundle = new Bundle();
								bundle.putInt("taskCount",(int)taskCount+1);
								bundle.putInt("TotalSize", TotalSize);
								bundle.putString("caseNo", "1");
								message.setData(bundle);
								// When no handler is registered the progress update is skipped.
								if (Constants.UploadProgressHandler != null) {
									Constants.UploadProgressHandler.sendMessage(message);
								}
							}
						
						}else{
							Log.i("KKK", "*************上传失败了****************");
							try {
								// Flag "3" plus a fresh pending row means the file can be found
								// again for another attempt.
								mobileUploadImgDto.setUploadFlag("3");
								dbMobileUploadImg.deleteByPath(mobileUploadImgDto.getImgPath());
								dbMobileUploadImg.insert(mobileUploadImgDto);
								dbUploadFile.deleteByPath(mobileUploadImgDto.getImgPath());
								dbUploadFile.insert(mobileUploadImgDto);
								edit.putBoolean("Uploading", false);
					            edit.commit();
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Ends the whole batch: queued uploads are dropped and running ones
							// are interrupted.
							mES.shutdownNow();
						}
				}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("KKK", "*************上传异常了****************");
				try {
					mobileUploadImgDto.setUploadFlag("3");
					dbMobileUploadImg.deleteByPath(mobileUploadImgDto.getImgPath());
					dbMobileUploadImg.insert(mobileUploadImgDto);
					dbUploadFile.deleteByPath(mobileUploadImgDto.getImgPath());
					dbUploadFile.insert(mobileUploadImgDto);
					edit.putBoolean("Uploading", false);
					edit.commit();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				//任务取消。关闭线程池的所有线程。
				mES.shutdownNow();
			}
			Log.i("KKK", "完成: "+name);
		}
	
	/**
	 * 更新数据库。<br>
	 * 上传文件完成后，相应案件的上传次数加1。
	 */
	public synchronized void updateDB(){
		try {
			//图片上传成功后更新上传标示
	        String imageSuccessFlag=new SettingDataUtils(context).getImageSuccessFlag();
	        Log.i("KKK", "^^^^^^^^保存上传标示^^^^^^^:"+imageSuccessFlag);
	        if(imageSuccessFlag.equals("1")){
	    	   mobileUploadImgDto.setUploadFlag("2");
	    	   dbMobileUploadImg.deleteByPath(mobileUploadImgDto.getImgPath());
			   dbMobileUploadImg.insert(mobileUploadImgDto);
	        }else if(imageSuccessFlag.equals("0")){
	    	   dbMobileUploadImg.deleteByPath(mobileUploadImgDto.getImgPath());
	        }
	        dbUploadFile.deleteByPath(mobileUploadImgDto.getImgPath());

	        DBCaseUploadInfo caseUploadInfo = new DBCaseUploadInfo(this.context);
	        // sqlEscapeString quotes the case number so it can be placed straight into the where
	        // clause.
	        String caseNoCondition = "caseNo = " + DatabaseUtils.sqlEscapeString(mobileUploadImgDto.getCaseNo());
	        CaseUploadInfoDto caseUploadInfoDto = caseUploadInfo.findNameByCondition(caseNoCondition);
	        // A null result is only logged; getUploadCount on the next line then throws, and the
	        // catch prints it, skipping the count and progress updates.
	        if(caseUploadInfoDto == null){
	        	Log.i("KKK", "****************caseUploadInfoDto："+caseUploadInfoDto);
	        }
	        int uploadCount = caseUploadInfoDto.getUploadCount();
	        Log.i("KKK", "****************更新了："+uploadCount+"1");
	        caseUploadInfo.deleteByPath(caseNoCondition);
	        caseUploadInfoDto.setUploadCount(uploadCount+1);
	        caseUploadInfo.insert(caseUploadInfoDto);
	        
	        /**
			 * 刷新上传进度
			 */
	        Message message = new Message();
			long taskCount = ((ThreadPoolExecutor)mES).getCompletedTaskCount();
				if (taskCount<TotalSize || taskCount == TotalSize) {
					Bundle bundle = new Bundle();
					bundle.putInt("taskCount",(int)taskCount+1);
					bundle.putInt("TotalSize", TotalSize);
					message.setData(bundle);
					Constants.UploadProgressHandler.sendMessage(message);
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
