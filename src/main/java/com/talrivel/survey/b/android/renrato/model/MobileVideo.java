/*
 * Holds one recorded video of a case: numeric id, file path and duration text.
 */
package com.talrivel.survey.b.android.renrato.model;

public class MobileVideo {
	
	private Integer ID;					// 主键
	private String CaseNo;				// 案件编号
	private String VedioPath;			// 文件路径
	/**
	 * Duration is stored as text, not a number.
	 */
	private String Duration;			// 视频时长
	public Integer getID() {
		return ID;
	}
	public void setID(Integer iD) {
		ID = iD;
	}
	public String getCaseNo() {
		return CaseNo;
	}
	public void setCaseNo(String caseNo) {
		CaseNo = caseNo;
	}
	public String getVedioPath() {
		return VedioPath;
	}
	/**
	 * Parameter and field names differ, so the assignment reaches the field without this.
	 */
	public void setVedioPath(String vadioPath) {
		VedioPath = vadioPath;
	}
	public String getDuration() {
		return Duration;
	}
	public void setDuration(String duration) {
		Duration = duration;
	}
	

}
