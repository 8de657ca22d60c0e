/*
 * Describes one captured photo or video of a case. It holds case identifiers, capture and upload
 * times, the file name and path, several flags and, for videos, the thumbnail path and duration.
 * In the shown adapters, fileFlag "1" marks a video: the grid shows its thumbnail with a play
 * overlay, and the preview pager finds the video record by its thumbnail path. Accessors store and
 * return values without any checks.
 */
package com.talrivel.survey.b.android.renrato.model;

import java.util.Date;

public class MobileUploadImgDto {
	private String caseUuid;// 案件唯一编号
	private String caseNo;// 案件号
	/**
	 * uploadTime and shotTime are Date objects held by reference. startTime, endTime, fileSize and
	 * duration are strings that callers must parse themselves.
	 */
	private Date uploadTime;// 上传时间
	private String useCode;// 查勘员代码
	private String mobile;// 手机号码
	private String licenseNo;// 车牌号
	private Date shotTime;// 拍摄时间
	private String startTime;// 录像开始时间
	private String endTime;// 录像结束时间
	private String fileSize;// 文件大小
	private String shotPlace;// 拍摄地点
	private String uploadFlag;// 上传标志
	private String supplyFlag;// 补传标志
	private String imgName;// 文件名
	private String imgPath;// 文件路径
	/**
	 * lockFlag and flag are primitive ints that default to 0, while the string flags default to
	 * null.
	 */
	private int lockFlag;// 锁定标志
	private String imgType;// 照片类型代码
	/**
	 * The adapters compare this field with "1".equals, so null or any other value is treated as a
	 * photo.
	 */
	private String fileFlag;// 文件标识
	/**
	 * Set for videos. The preview pager matches this value against a page's path to find the video
	 * record.
	 */
	private String videoThumbnailpath;// 视频缩略图路径
	private String souceid;// 来源
	private String needHttpUpload;// 是否走http上传
	private String duration;// 视频时长
	private int flag;// 排序用的类型号
	private String remark;// 备注

	public String getCaseUuid() {
		return caseUuid;
	}

	public void setCaseUuid(String caseUuid) {
		this.caseUuid = caseUuid;
	}

	public String getCaseNo() {
		return caseNo;
	}

	public void setCaseNo(String caseNo) {
		this.caseNo = caseNo;
	}

	public Date getUploadTime() {
		return uploadTime;
	}

	public void setUploadTime(Date uploadTime) {
		this.uploadTime = uploadTime;
	}

	public String getUseCode() {
		return useCode;
	}

	public void setUseCode(String useCode) {
		this.useCode = useCode;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getLicenseNo() {
		return licenseNo;
	}

	public void setLicenseNo(String licenseNo) {
		this.licenseNo = licenseNo;
	}

	public Date getShotTime() {
		return shotTime;
	}

	public void setShotTime(Date shotTime) {
		this.shotTime = shotTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getShotPlace() {
		return shotPlace;
	}

	public void setShotPlace(String shotPlace) {
		this.shotPlace = shotPlace;
	}

	public String getUploadFlag() {
		return uploadFlag;
	}

	public void setUploadFlag(String uploadFlag) {
		this.uploadFlag = uploadFlag;
	}

	public String getSupplyFlag() {
		return supplyFlag;
	}

	public void setSupplyFlag(String supplyFlag) {
		this.supplyFlag = supplyFlag;
	}

	public String getImgName() {
		return imgName;
	}

	public void setImgName(String imgName) {
		this.imgName = imgName;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public int getLockFlag() {
		return lockFlag;
	}

	public void setLockFlag(int lockFlag) {
		this.lockFlag = lockFlag;
	}

	public String getImgType() {
		return imgType;
	}

	public void setImgType(String imgType) {
		this.imgType = imgType;
	}

	public String getFileFlag() {
		return fileFlag;
	}

	public void setFileFlag(String fileFlag) {
		this.fileFlag = fileFlag;
	}

	public String getVideoThumbnailpath() {
		return videoThumbnailpath;
	}

	public void setVideoThumbnailpath(String videoThumbnailpath) {
		this.videoThumbnailpath = videoThumbnailpath;
	}

	public String getSouceid() {
		return souceid;
	}

	public void setSouceid(String souceid) {
		this.souceid = souceid;
	}

	public String getNeedHttpUpload() {
		return needHttpUpload;
	}

	public void setNeedHttpUpload(String needHttpUpload) {
		this.needHttpUpload = needHttpUpload;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}
