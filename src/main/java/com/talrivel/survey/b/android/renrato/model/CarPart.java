/*
 * Plain data holder for one car-part row, with a getter and a setter per field and no validation.
 * Fields keep capitalised, column-style names. ID is a boxed Integer, so it can be null when
 * unset.
 */
package com.talrivel.survey.b.android.renrato.model;

/**
 * 车辆部件（拍摄类型），对应CarPart表
 */
public class CarPart {
	
	private Integer ID;					// 主键
	private String CaseNo;				// 案件编号
	private String CarPartCode;			// 部件代码
	private String CarPartName;			// 部件名称
	/**
	 * InputTime and Flag are plain strings, and this class does no parsing or checking of them.
	 */
	private String InputTime;			// 录入时间
	private String Flag;				// 标志
	private String Remark;				// 备注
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
	public String getCarPartCode() {
		return CarPartCode;
	}
	public void setCarPartCode(String carPartCode) {
		CarPartCode = carPartCode;
	}
	public String getCarPartName() {
		return CarPartName;
	}
	public void setCarPartName(String carPartName) {
		CarPartName = carPartName;
	}
	public String getInputTime() {
		return InputTime;
	}
	public void setInputTime(String inputTime) {
		InputTime = inputTime;
	}
	public String getFlag() {
		return Flag;
	}
	public void setFlag(String flag) {
		Flag = flag;
	}
	public String getRemark() {
		return Remark;
	}
	public void setRemark(String remark) {
		Remark = remark;
	}

}
