package com.talrivel.survey.b.android.renrato.model;

import java.io.Serializable;

public class PolicyItemDto implements Serializable {
	private static final long serialVersionUID = 1L;
	private String policyNo;// 保单号
	private String riskName;// 险种
	private String riskClass;// 险类
	private String tbName;// 投保人
	private String insurantName;// 被保险人

	public String getPolicyNo() {
		return policyNo;
	}

	public void setPolicyNo(String policyNo) {
		this.policyNo = policyNo;
	}

	public String getRiskName() {
		return riskName;
	}

	public void setRiskName(String riskName) {
		this.riskName = riskName;
	}

	public String getRiskClass() {
		return riskClass;
	}

	public void setRiskClass(String riskClass) {
		this.riskClass = riskClass;
	}

	public String getTbName() {
		return tbName;
	}

	public void setTbName(String tbName) {
		this.tbName = tbName;
	}

	public String getInsurantName() {
		return insurantName;
	}

	public void setInsurantName(String insurantName) {
		this.insurantName = insurantName;
	}

}
