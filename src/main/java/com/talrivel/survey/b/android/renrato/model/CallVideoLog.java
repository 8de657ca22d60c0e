/*
 * Records one outbound call attempt for a case as a plain bean whose setters store each value
 * without checks.
 */
package com.talrivel.survey.b.android.renrato.model;

public class CallVideoLog {
	private Integer ID;			//ID
	private String CaseNo;		// 案件号
	private String CallTime;	// 呼叫时间
	/**
	 * The four call result fields are boxed Integer and start as null, so unboxing any of them
	 * into an int before it is set throws a NullPointerException.
	 */
	private Integer CallResultFlag;	// 呼出结果标识
	private Integer CallResultCode;	// 呼出结果结果码
	private Integer CallStatus;	// 呼出结果状态
	private Integer CallCount;	// 呼出结果次数
	private String InputTime;	// 记录时间
	private String Flag;		// 视频是否上传标识
	private String Remark;		// 备注信息
	/**
	 * CallStatusName is stored on its own and not derived from CallStatus, so setting one leaves
	 * the other unchanged.
	 */
	private String CallStatusName;	// 状态名称说明
	
	public String getCallStatusName() {
		return CallStatusName;
	}
	/**
	 * Field names start with a capital letter while parameters start lower case, so these setters
	 * assign without this and still reach the field.
	 */
	public void setCallStatusName(String callStatusName) {
		CallStatusName = callStatusName;
	}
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
	public String getCallTime() {
		return CallTime;
	}
	public void setCallTime(String callTime) {
		CallTime = callTime;
	}
	public Integer getCallResultFlag() {
		return CallResultFlag;
	}
	public void setCallResultFlag(Integer callResultFlag) {
		CallResultFlag = callResultFlag;
	}
	public Integer getCallResultCode() {
		return CallResultCode;
	}
	public void setCallResultCode(Integer callResultCode) {
		CallResultCode = callResultCode;
	}
	public Integer getCallStatus() {
		return CallStatus;
	}
	public void setCallStatus(Integer callStatus) {
		CallStatus = callStatus;
	}
	public Integer getCallCount() {
		return CallCount;
	}
	public void setCallCount(Integer callCount) {
		CallCount = callCount;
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
