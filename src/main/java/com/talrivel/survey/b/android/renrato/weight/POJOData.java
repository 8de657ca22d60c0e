package com.talrivel.survey.b.android.renrato.weight;

import com.talrivel.survey.b.android.renrato.model.MobileUploadImgDto;

import java.util.List;

/**
 * 拍照列表的一行：拍摄部位、该部位的照片，以及横向照片条的滚动位置和该行的侧滑视图
 */
public class POJOData {

	private int index;		// 横向列表第一个可见条目的下标
	private int offSet;		// 第一个可见条目左边缘的偏移
	private String imageType;	// 拍摄部位名称
	private List<MobileUploadImgDto> mobileUploadImgDtoList;	// 该部位的照片
	public SlideView slideView;	// 显示该行的侧滑视图

	public POJOData(int index, int offSet, String imageType, List<MobileUploadImgDto> mobileUploadImgDtoList) {
		this.index = index;
		this.offSet = offSet;
		this.imageType = imageType;
		this.mobileUploadImgDtoList = mobileUploadImgDtoList;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getOffSet() {
		return offSet;
	}

	public void setOffSet(int offSet) {
		this.offSet = offSet;
	}

	public String getImageType() {
		return imageType;
	}

	public List<MobileUploadImgDto> getMobileUploadImgDtoList() {
		return mobileUploadImgDtoList;
	}

}
