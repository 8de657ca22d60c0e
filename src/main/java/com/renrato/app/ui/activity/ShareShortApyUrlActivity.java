/*
 * Shows a screen that shares a pay link, passed in as the "shortUrl" intent extra, to chat friends
 * through the Frontia social share API. onCreate reads the extra before initShare, because
 * initShare copies it into the share content as the link URL. initview then wires two items to
 * share that same prepared content. A successful share closes the screen, while a failure or
 * cancel leaves it open.
 */
package com.renrato.app.ui.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaSocialShare;
import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.baidu.frontia.api.FrontiaSocialShareListener;
import com.renrato.app.R;
import com.renrato.app.util.BDPushUtils;

public class ShareShortApyUrlActivity  extends BaseActivity{
	private FrontiaSocialShareContent mImageContent;
	private FrontiaSocialShare mSocialShare;
	/**
	 * Empty default, so the link handed to setLinkUrl is never null.
	 */
	private String shortUrl="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_url);
		// A missing extra becomes "", so sharing still runs, with an empty link.
		shortUrl=getIntent().getStringExtra("shortUrl")==null?"":getIntent().getStringExtra("shortUrl");
		// Must run before initview, because the click handlers use mSocialShare and mImageContent,
		// which only initShare creates.
		initShare();
		initview();
	}
	private void initview(){
		this.setTitle(null, "分享支付链接");
		this.setTitleBack();
		findViewById(R.id.item11).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each click builds a new ShareListener and shares the same content object; only
				// the media type string differs between the two items.
				mSocialShare.share(mImageContent, FrontiaAuthorization.MediaType.WEIXIN_FRIEND.toString(), new ShareListener(), true);
			}
		});
		findViewById(R.id.item13).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mSocialShare.share(mImageContent, FrontiaAuthorization.MediaType.QQFRIEND.toString(), new ShareListener(), true);
			}
		});
	}
	private void initShare() {
		mImageContent = new FrontiaSocialShareContent();
		mSocialShare = Frontia.getSocialShare();
		mSocialShare.setContext(this);

		// Client ids are registered per media type; the Weibo entry takes the "api_key" meta-data
		// value read through BDPushUtils.
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.SINAWEIBO.toString(), BDPushUtils.getMetaValue(this, "api_key"));
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.QZONE.toString(), "YOUR_QQ_APP_ID");
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.QQFRIEND.toString(), "YOUR_QQ_APP_ID");
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.WEIXIN.toString(), "YOUR_WX_APP_ID");
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.WEIXIN_TIMELINE.toString(), "YOUR_WX_APP_ID");


		mImageContent.setTitle("支付分享");
		mImageContent.setContent("值得信赖的保险创业平台-创盈平台！");
		// shortUrl is copied here once, so it must already hold the extra when initShare runs.
		mImageContent.setLinkUrl(shortUrl);
		mImageContent.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.icon_renrato2));
	}
	/**
	 * onSuccess finishes the activity and returns the user to the caller; onFailure and onCancel
	 * only log or toast and keep the screen.
	 */
	private class ShareListener implements FrontiaSocialShareListener {
		@Override
		public void onSuccess() {
			showToast("分享支付链接成功！", 2000);
			ShareShortApyUrlActivity.this.finish();
		}

		@Override
		public void onFailure(int errCode, String errMsg) {
			Log.d("Test", "share errCode " + errCode);
			showToast("no",2000);
		}

		@Override
		public void onCancel() {
			Log.d("Test", "cancel ");
		}
	}
}
