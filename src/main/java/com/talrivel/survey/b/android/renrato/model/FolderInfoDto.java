/*
 * Pairs a case number with a file count; both fields have no access modifier, so same-package code
 * can read them directly.
 */
package com.talrivel.survey.b.android.renrato.model;

public class FolderInfoDto {

	String caseNo;
	
	int fileNum;

	public String getCaseNo() {
		return caseNo;
	}

	public void setCaseNo(String caseNo) {
		this.caseNo = caseNo;
	}

	public int getFileNum() {
		return fileNum;
	}

	public void setFileNum(int fileNum) {
		this.fileNum = fileNum;
	}
	
}
