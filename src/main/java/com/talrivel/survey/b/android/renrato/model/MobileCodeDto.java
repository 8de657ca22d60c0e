/*
 * Holds one code and its display name as two unvalidated strings, with a getter and a setter for
 * each.
 */
package com.talrivel.survey.b.android.renrato.model;

public class MobileCodeDto {
	private String codeCode;// 参数代码
	private String codeName;// 参数值

	public String getCodeCode() {
		return codeCode;
	}

	public void setCodeCode(String codeCode) {
		this.codeCode = codeCode;
	}

	public String getCodeName() {
		return codeName;
	}

	public void setCodeName(String codeName) {
		this.codeName = codeName;
	}

}
