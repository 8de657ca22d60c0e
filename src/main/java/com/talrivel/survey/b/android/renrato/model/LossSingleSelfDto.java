/*
 * Pairs a loss item record with its full loss assessment bundle so both travel together when
 * serialized.
 */
package com.talrivel.survey.b.android.renrato.model;

import java.io.Serializable;

/**
 * Description:损失单dto，包含损失定损单信息，标的车信息
 * 
 */
public class LossSingleSelfDto implements Serializable{	
	/**
	 * A fixed id means serialized forms are checked against 1 rather than a value computed from
	 * the class layout.
	 */
	private static final long serialVersionUID = 1L;
	private MobileLossItemDto prpmLossItem;// 标的车信息
	private LossSingleDto lossSingleDto;// 定损单信息
	public MobileLossItemDto getPrpmLossItem() {
		return prpmLossItem;
	}
	public void setPrpmLossItem(MobileLossItemDto prpmLossItem) {
		this.prpmLossItem = prpmLossItem;
	}
	public LossSingleDto getLossSingleDto() {
		return lossSingleDto;
	}
	public void setLossSingleDto(LossSingleDto lossSingleDto) {
		this.lossSingleDto = lossSingleDto;
	}

}
