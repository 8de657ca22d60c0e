/*
 * Saves a picture added again to a case, in the background, and registers it in the upload-image
 * table and the device media store. It works like SavePictureToDB, with three differences: new
 * files get the "reupload" prefix, the image type is always the code for one fixed category text,
 * and the row carries supply flag "1". Without a path, the given bytes are written to a new file
 * in the case folder; with a path, that file is used as it is. The inserted row id is returned as
 * text, or "失败" on any exception.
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
import com.talrivel.survey.b.android.renrato.GPS.LocationUtils;
import com.talrivel.survey.b.android.renrato.model.CaseInfoDto;
import com.talrivel.survey.b.android.renrato.model.MobileUploadImgDto;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;

/**
 * 重新上传到数据库
 */

public class SaveUploadPictureToDB extends AsyncTask<String, Void, String>{

	private Context context;
	private String caseNo;
	private String imagepath;
	private String name;
	private String fileName;
	private byte[] imagebytes;
	private CaseInfoDto prpmCaseInfo;
	private int id = 1;

	
	/**
	 * The bytes matter only when no path is passed to doInBackground; null leaves the field null.
	 */
	public SaveUploadPictureToDB(Context context, String caseNo, byte[] imagebytes) {
		this.context = context;
		this.caseNo = caseNo;
		if (imagebytes != null) {
			this.imagebytes = imagebytes;
		}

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

		// Only params[0] is used, and an empty array keeps the current imagepath.
		if (params.length != 0) {
			imagepath = params[0];
		}

		try {
			if (TextUtils.isEmpty(imagepath)) {

				String strime = DateUtil.dateToFullString(new Date());
				// The file name joins "reupload", the full date string, the value of
				// DateUtil.createRandom(true, 6) and ".jpg".
				name = "reupload" + strime + DateUtil.createRandom(true, 6) + ".jpg";
				// 图片保存路径
				String folderName = CreateFile.createImageFolder(caseNo);
				fileName = folderName + name;
				FileOutputStream b = new FileOutputStream(fileName);
				try {
					// 将Byte写入到文件中
					b.write(imagebytes);
				} finally {
					b.close();
				}

			} else {
				int indexl = imagepath.lastIndexOf("/");
				// Keeps the text after the last slash, so "/x/y/z.jpg" gives "z.jpg"; a path with
				// no slash is kept whole.
				name = imagepath.substring(indexl + 1, imagepath.length());
				fileName = imagepath;
			}

			String shotPlace = new LocationUtils(context).getLocation();
			DBMobileUploadImg dbImage = new DBMobileUploadImg(context);
			if (!TextUtils.isEmpty(caseNo)) {
				MobileUploadImg.setCaseNo(caseNo);
				DBCaseInfo dbCase =new DBCaseInfo(context);
				try {
					// A failed case lookup is only logged here.
					prpmCaseInfo=dbCase.findByPK(caseNo);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} 
			MobileUploadImg.setImgName(name);
			MobileUploadImg.setImgPath(fileName);
			MobileUploadImg.setUploadTime(null);
			MobileUploadImg.setUseCode("");
			MobileUploadImg.setMobile(new UserDataUtils(context).getUserCode());
			
			String licenseNo=prpmCaseInfo.getLicenseNo();
			
			MobileUploadImg.setLicenseNo(licenseNo);
			DataUtils User = new DataUtils();
			// The image type is always the code ImageType2code returns for this fixed category
			// text, not for Constants.IMAGE_TYPE.
			String imgType = User.ImageType2code("理赔资料");
			MobileUploadImg.setImgType(imgType);
			MobileUploadImg.setShotTime(now);
			// The shot place is stored only when the location lookup did not return its failure
			// text.
			if (!shotPlace.equals("获取位置信息失败")) {
				MobileUploadImg.setShotPlace(shotPlace);
			}
			MobileUploadImg.setUploadFlag("1");
			// Supply flag "1" separates these rows from the ones SavePictureToDB inserts, which
			// leave it unset.
			MobileUploadImg.setSupplyFlag("1");
			MobileUploadImg.setLockFlag(0);
			MobileUploadImg.setFileFlag("0");
			MobileUploadImg.setCaseUuid(prpmCaseInfo.getUuid());
			// The value DBMobileUploadImg.insert returns is what the task reports, as text.
			long ID = dbImage.insert(MobileUploadImg);
			savePicToSystemDB(fileName,name);
			return ID+"";
		} catch (Exception e) {
			e.printStackTrace();
			return "失败";
		}
	}

	/**
	 * Adds the file to the media store and broadcasts a media scan for its file URI. A missing
	 * file is only logged, and the broadcast is still sent.
	 */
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
