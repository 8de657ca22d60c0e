/*
 * Records a picture path passed to the task together with an upload flag, in the background. If
 * the upload-image table already holds a row for that path with a case number, only that row's
 * upload flag is changed. Otherwise a new row is built for this task's case with the given flag,
 * supply flag "1" and an empty image type, and the file is also registered in the media store. The
 * task returns "1" in both cases and "失败" when any step throws.
 */
package com.talrivel.survey.b.android.renrato.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.talrivel.survey.b.android.renrato.DB.DBCaseInfo;
import com.talrivel.survey.b.android.renrato.DB.DBMobileUploadImg;
import com.talrivel.survey.b.android.renrato.model.CaseInfoDto;
import com.talrivel.survey.b.android.renrato.model.MobileUploadImgDto;

import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.Date;

public class SaveVideoPictureToDB extends AsyncTask<String, Void, String>{

	private Context context;
	private String caseNo;
	private String imagepath;
	private String uploadFlag;
	private String name;
	private String fileName;
	private CaseInfoDto prpmCaseInfo;
	
	/**
	 * No image bytes are taken, because the file is read from the path given to doInBackground.
	 */
	public SaveVideoPictureToDB(Context context, String caseNo) {
		this.context = context;
		this.caseNo = caseNo;

	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	
	@Override
	public String doInBackground(String... params) {
		MobileUploadImgDto MobileUploadImg = new MobileUploadImgDto();
		Calendar ca = Calendar.getInstance();

		Date now = ca.getTime();

		// The path and the flag must be passed together. With fewer than two arguments, neither
		// field is set here, and reading imagepath below throws into the outer catch.
		if (params.length != 0&&params.length>1) {
			imagepath = params[0];
			 uploadFlag = params[1];
		}

		try {
			int indexl = imagepath.lastIndexOf("/");
			name = imagepath.substring(indexl + 1, imagepath.length());
			fileName = imagepath;

			DBMobileUploadImg dbImage = new DBMobileUploadImg(context);
			MobileUploadImgDto _mobileUploadImg = dbImage.queryImageByImagePath(fileName);
			// A row without a case number is treated like a missing row, so a fresh row is
			// inserted for this task's case.
			if (_mobileUploadImg != null
					&& _mobileUploadImg.getCaseNo() != null) {
				// 修改UPLOAD_FLAG的状态
				_mobileUploadImg.setUploadFlag(uploadFlag);
				dbImage.update(_mobileUploadImg);
			} else {

				String shotPlace = "获取位置信息失败";
				if (!TextUtils.isEmpty(caseNo)) {
					MobileUploadImg.setCaseNo(caseNo);
					DBCaseInfo dbCase = new DBCaseInfo(context);
					try {
						prpmCaseInfo = dbCase.findByPK(caseNo);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				MobileUploadImg.setImgName(name);
				MobileUploadImg.setImgPath(fileName);
				MobileUploadImg.setUploadTime(null);
				MobileUploadImg.setUseCode("");
				MobileUploadImg.setMobile(new UserDataUtils(context)
						.getUserCode());

				String licenseNo = prpmCaseInfo.getLicenseNo();

				MobileUploadImg.setLicenseNo(licenseNo);
				String imgType = "";
				MobileUploadImg.setImgType(imgType);

				MobileUploadImg.setShotTime(now);

				if (!shotPlace.equals("获取位置信息失败")) {
					MobileUploadImg.setShotPlace(shotPlace);
				}
				// The caller's flag is stored as given, whereas the other save tasks always start
				// new rows at "1".
				MobileUploadImg.setUploadFlag(uploadFlag);
				MobileUploadImg.setSupplyFlag("1");
				MobileUploadImg.setLockFlag(0);
				MobileUploadImg.setFileFlag("0");
				MobileUploadImg.setCaseUuid(prpmCaseInfo.getUuid());
				long ID = dbImage.insert(MobileUploadImg);
				savePicToSystemDB(fileName, name);
			}
			// "1" is returned whether the row was updated or inserted, so the inserted id is not
			// reported.
			return "1";
		} catch (Exception e) {
			e.printStackTrace();
			return "失败";
		}
	}

	private void savePicToSystemDB(String imgPath,String imgName){
	    try {
			MediaStore.Images.Media.insertImage(context
						.getContentResolver(), imgPath, imgName, null);
	      } catch (FileNotFoundException e) {
				e.printStackTrace();
			}
	      context.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
					.parse("file://" + imgPath)));
	}
}
