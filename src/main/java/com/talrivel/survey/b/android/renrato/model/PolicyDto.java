/*
 * Pairs one case info record with a list of PolicyItemDto entries so they serialize together.
 */
package com.talrivel.survey.b.android.renrato.model;

import java.io.Serializable;
import java.util.List;

/**
 * Description:
 *         保单与标的车信息
 */

public class PolicyDto implements Serializable {
	private CaseInfoDto caseInfo;// 工单信息
	private List<PolicyItemDto> policyItemDtoList;// 标的车信息

	public CaseInfoDto getCaseInfo() {
		return caseInfo;
	}

	public void setCaseInfo(CaseInfoDto caseInfo) {
		this.caseInfo = caseInfo;
	}

	public List<PolicyItemDto> getPolicyItemDtoList() {
		return policyItemDtoList;
	}

	/**
	 * The setter keeps the caller's list reference rather than a copy, and the list starts as
	 * null.
	 */
	public void setPolicyItemDtoList(List<PolicyItemDto> policyItemDtoList) {
		this.policyItemDtoList = policyItemDtoList;
	}

}
