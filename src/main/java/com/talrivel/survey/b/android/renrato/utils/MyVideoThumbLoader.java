package com.talrivel.survey.b.android.renrato.utils;

/**
 * 视频缩略图加载器。录像列表（VideoListActivityAdapter）只创建它，
 * 缩略图实际由video.ImageLoader加载，这里没有别的调用。
 */
public class MyVideoThumbLoader {

	public MyVideoThumbLoader() {
	}

}
