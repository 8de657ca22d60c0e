// Stand-in for Baidu Frontia (not served by any registry): what is shared.
package com.baidu.frontia.api;

import android.graphics.Bitmap;

public class FrontiaSocialShareContent {

	private String mTitle;
	private String mContent;
	private String mLinkUrl;
	private Bitmap mImageData;

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public void setLinkUrl(String linkUrl) {
		mLinkUrl = linkUrl;
	}

	public void setImageData(Bitmap imageData) {
		mImageData = imageData;
	}
}
