/*
 * Wraps a case's list of MobileLossItemDto entries. The list is held by reference and stays null
 * until it is set.
 */
package com.talrivel.survey.b.android.renrato.model;

import java.util.List;

public class LossItemDto {
	private List<MobileLossItemDto> lossItemSurveyTypeList;// 案件下的损失项目

	public List<MobileLossItemDto> getLossItemSurveyTypeList() {
		return lossItemSurveyTypeList;
	}

	public void setLossItemSurveyTypeList(List<MobileLossItemDto> lossItemSurveyTypeList) {
		this.lossItemSurveyTypeList = lossItemSurveyTypeList;
	}

}
