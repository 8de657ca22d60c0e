/*
 * Android service that builds a new two-thread pool on each start and queues the current case's
 * pending files for upload. The case number comes from the "config" preferences. If that case has
 * no row in the case-upload table yet, the service records one with the file count. Unless the
 * "Uploading" flag is set, it then submits one UploadPicAndVideoThread per pending file and closes
 * the pool to new tasks. onBind returns null, so the service cannot be bound and is driven only by
 * start commands.
 */
package com.talrivel.survey.b.android.renrato.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.talrivel.survey.b.android.renrato.DB.DBCaseUploadInfo;
import com.talrivel.survey.b.android.renrato.DB.DBUploadFile;
import com.talrivel.survey.b.android.renrato.model.CaseUploadInfoDto;
import com.talrivel.survey.b.android.renrato.model.MobileUploadImgDto;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UploadPicAndVideoService extends Service {
	private List<MobileUploadImgDto> mobileUploadImgDtoList;
	private MobileUploadImgDto mobileUploadImgDto;
	private File uploadFile;
	private String caseNo;
	private DBCaseUploadInfo caseUploadInfo;
	private DBUploadFile dBUploadFile;
	private Context context;
	private boolean uploading;
	private ExecutorService mES = null;
	private SharedPreferences sp;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this.getApplicationContext();
		caseUploadInfo = new DBCaseUploadInfo(context);
		dBUploadFile = new DBUploadFile(context);
		sp = getSharedPreferences("config", MODE_PRIVATE);
		caseNo = sp.getString("caseNumber", "");
		Log.i("syso", "onCreate:创建了");
	}

	// 在这里启动上传业务
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("syso", "onStartCommand:开始了");
		// A pool left from an earlier start is stopped with shutdownNow, which interrupts its
		// tasks, before the new pool replaces it.
		if (mES != null) {
			mES.shutdownNow();
			mES = null;
		}
		mES = Executors.newFixedThreadPool(2);
		init();
		return super.onStartCommand(intent, flags, startId);
	}

	private void init() {
		saveCaseUploadInfo();
	}

	/**
	 * 如果当前没有文件正在上传，则将当前文件添加到上传列表并启动上传
	 */
	private void saveCaseUploadInfo() {
		try {
			// Re-read on every start, because the case number stored in preferences may differ
			// from the one read in onCreate.
			caseNo = sp.getString("caseNumber", "");
			CaseUploadInfoDto dto = caseUploadInfo.findNameByCondition("caseNo ='" + caseNo + "'");
			// A case that already has a case-upload row is skipped entirely, so a second start for
			// the same case queues nothing.
			if (dto == null) {
				// 如果目前上传列表中不存在此单则将影像全部添加到上传列表中
				mobileUploadImgDtoList = dBUploadFile.queryImageByCondition("caseNo ='" + caseNo + "'");
				// A null or empty pending list adds no case row, so a later start for this case
				// will check again.
				if (mobileUploadImgDtoList != null && mobileUploadImgDtoList.size() > 0) {
					mobileUploadImgDto = mobileUploadImgDtoList.get(0);
					// Case details come from the first pending file; the total is the list size,
					// the upload count starts at 0 and the status at "1".
					CaseUploadInfoDto uploadInfoDto = new CaseUploadInfoDto();
					uploadInfoDto.setCaseNo(mobileUploadImgDto.getCaseNo());
					uploadInfoDto.setFileFlag(mobileUploadImgDto.getFileFlag());
					uploadInfoDto.setLoginMobile(mobileUploadImgDto.getMobile());
					uploadInfoDto.setTotalCount(mobileUploadImgDtoList.size());
					uploadInfoDto.setUploadStatus("1");
					uploadInfoDto.setUploadCount(0);
					caseUploadInfo.insert(uploadInfoDto);

					// 判断当前是否有任务正在上传，若无则添加完任务后启动续传
					// 防止连续上传多单时多次启动，使用SharedPreferences中的标识
					uploading = sp.getBoolean("Uploading", false);
					Log.i("sysy", "******uploading*******" + uploading);
					if (!uploading) {
						// 启动上传
						NetWorkUtils net = new NetWorkUtils(context);
						boolean isConnect = net.getConnectState();
						// The flag is set only when the network is connected, but addTask runs
						// either way, so files are queued offline without marking "Uploading".
						if (isConnect) {
							sp.edit().putBoolean("Uploading", true).commit();
						}
						addTask();
						Log.i("sysy", "******开始上传正在上传*******");
					} else {
						Log.i("sysy", "******后台文件正在上传*******");
					}

					Log.i("KKK", "******上传线程：上传文件添加到上传表里了*******");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将单的所有未上传影像加到线程中 每次都是符合条件的未上传的全部影像
	 */
	private void addTask() {
		for (int i = 0; i < mobileUploadImgDtoList.size(); i++) {
			mobileUploadImgDto = mobileUploadImgDtoList.get(i);
			String imgPath = mobileUploadImgDto.getImgPath();// 获取文件存储路径
			uploadFile = new File(imgPath);
			String name = "线程" + i;
			// Each task gets its index as its name, this service as context, the shared pool and
			// the list size as the total.
			UploadPicAndVideoThread runner = new UploadPicAndVideoThread(mobileUploadImgDto, i, UploadPicAndVideoService.this, mES, mobileUploadImgDtoList.size());
			Log.i("KKK", "增加: " + name);
			mES.submit(runner);
		}
		// shutdown lets submitted tasks run to the end but rejects new ones, so every start needs
		// the fresh pool made in onStartCommand.
		mES.shutdown();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mES != null) {
			// Unlike onStartCommand, this uses shutdown, so uploads already queued keep running
			// after the service is destroyed.
			mES.shutdown();
		}
		Log.i("syso", "onDestroy:结束了");
	}
}
