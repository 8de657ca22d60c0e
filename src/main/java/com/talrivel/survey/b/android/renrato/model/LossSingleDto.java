/*
 * Bundles one loss assessment, its main record plus the lists of parts, labour and auxiliary
 * material losses, as a Serializable unit.
 */
package com.talrivel.survey.b.android.renrato.model;

import java.io.Serializable;
import java.util.List;

public class LossSingleDto implements Serializable {

	private MobileLossMainDto prpmLossMain; // 定损主信息
	private List<MobileLossFitDto> prpmLossFitList;// 配件损失
	private List<MobileLossRepairDto> prpmLossRepair;// 工时费损失
	/**
	 * All three lists start as null and are never created here, so callers must check for null
	 * before iterating.
	 */
	private List<MobileLossAccessoryDto> lossAccessoryList;// 辅料损失

	public List<MobileLossAccessoryDto> getLossAccessoryList() {
		return lossAccessoryList;
	}

	/**
	 * Setters keep the caller's list reference, so later changes to that list show through the
	 * matching getter.
	 */
	public void setLossAccessoryList(
			List<MobileLossAccessoryDto> lossAccessoryList) {
		this.lossAccessoryList = lossAccessoryList;
	}

	public List<MobileLossFitDto> getPrpmLossFitList() {
		return prpmLossFitList;
	}

	public void setPrpmLossFitList(List<MobileLossFitDto> prpmLossFitList) {
		this.prpmLossFitList = prpmLossFitList;
	}

	public List<MobileLossRepairDto> getPrpmLossRepair() {
		return prpmLossRepair;
	}

	public void setPrpmLossRepair(List<MobileLossRepairDto> prpmLossRepair) {
		this.prpmLossRepair = prpmLossRepair;
	}

	public MobileLossMainDto getPrpmLossMain() {
		return prpmLossMain;
	}

	public void setPrpmLossMain(MobileLossMainDto prpmLossMain) {
		this.prpmLossMain = prpmLossMain;
	}

}
