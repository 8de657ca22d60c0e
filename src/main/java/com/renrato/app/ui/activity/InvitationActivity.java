/*
 * Shows an invite screen that displays the user's mobile number, where seven tiles either open the
 * company screen or share one fixed image message to a social platform. initView finds the views
 * and configures sharing before stUpListener attaches the shared click listener, so every field
 * that listener uses is set by then. Each click first sends queryinviteInterfaceUser with the
 * local user id and ignores the answer, then switches on the view id. Share outcomes come back to
 * ShareListener, which shows or logs them.
 */
package com.renrato.app.ui.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaSocialShare;
import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.baidu.frontia.api.FrontiaSocialShareListener;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.renrato.app.R;
import com.renrato.app.callback.OnResponseListener;
import com.renrato.app.facade.servlet.IBusinessManager;
import com.renrato.app.util.BDPushUtils;

public class InvitationActivity extends BaseActivity {
	private RelativeLayout initationRe;
	private RelativeLayout item11,item12,item13,item14,item15,item16;
	private FrontiaSocialShare mSocialShare;
	/**
	 * Filled once in initShare and reused for every platform's share.
	 */
	private FrontiaSocialShareContent mImageContent = new FrontiaSocialShareContent();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invition);
		initView();
		stUpListener();
	}

	private void stUpListener() {
		item11.setOnClickListener(mClickListener);
		item12.setOnClickListener(mClickListener);
		item13.setOnClickListener(mClickListener);
		item14.setOnClickListener(mClickListener);
		item15.setOnClickListener(mClickListener);
		item16.setOnClickListener(mClickListener);
		initationRe.setOnClickListener(mClickListener);
	}

	private TextView invitionValue;
	private void initView() {
		setTitleBack(null);
		setTitle(null, "邀请伙伴");
		initScroll();

		invitionValue = findViewById(R.id.invitionValue);
		// Concatenating with "" yields a String; a null mobile shows as the text null.
		invitionValue.setText(getLocalUser().getMobile()+"");
		initationRe = findViewById(R.id.item10);
		item11 = findViewById(R.id.item11);
		item12 = findViewById(R.id.item12);
		item13 = findViewById(R.id.item13);
		item14 = findViewById(R.id.item14);
		item15 = findViewById(R.id.item15);
		item16 = findViewById(R.id.item16);
		
		initShare();
	}
	
	private void initShare(){
		// 获得API实例
		mSocialShare = Frontia.getSocialShare();
		// The context is set before the client ids and any share call that use this instance.
		mSocialShare.setContext(this);
		
		// 设置各个平台的Client ID／API Key
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.SINAWEIBO.toString() ,
				BDPushUtils.getMetaValue(this, "api_key"));
		
		// One QQ id serves both QZONE and QQFRIEND, and one Weixin id serves both WEIXIN and
		// WEIXIN_TIMELINE. The Sina key is read through BDPushUtils under the meta name api_key.
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.QZONE.toString(), "YOUR_QQ_APP_ID");
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.QQFRIEND.toString(), "YOUR_QQ_APP_ID");
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.WEIXIN.toString(), "YOUR_WEIXIN_APP_ID");
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.WEIXIN_TIMELINE.toString(), "YOUR_WEIXIN_APP_ID");
		
		
		//分享数据
		mImageContent.setTitle("来自示例平台的分享");
		mImageContent.setContent("值得信赖的保险创业平台-示例平台！");
		mImageContent.setLinkUrl("http://share.example:8083/app/qrCode.html");
		// The image is decoded once at setup rather than on each share.
		mImageContent.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.icon_renrato2));
	}
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			IBusinessManager.ISystemManager mSystemManager = mBusinessManager.getInterface(IBusinessManager.ID_SYSTEM_MANAGER);
			// Sent on every tile click, including the company item, before the switch. Its empty
			// callback means the reply never affects navigation.
			mSystemManager.queryinviteInterfaceUser(new OnResponseListener() {
				
				@Override
				public void onResponse(boolean isSuccess, int what, Object result) {
					
				}
			}, getLocalUserId());
			switch (v.getId()) {
			case R.id.item10://我的公司
				Intent intent=new Intent(InvitationActivity.this,MyCompanyActivity.class);
				startActivity(intent);
				break;
			case R.id.item11:
				//微信好友
				mSocialShare.share(mImageContent, FrontiaAuthorization.MediaType.WEIXIN_FRIEND.toString(),
						new ShareListener(), true);
				break;
			case R.id.item12://微信朋友圈
				mSocialShare.share(mImageContent, FrontiaAuthorization.MediaType.WEIXIN_TIMELINE.toString(),
						new ShareListener(), true);
				break;
			case R.id.item13://QQ好友
				mSocialShare.share(mImageContent, FrontiaAuthorization.MediaType.QQFRIEND.toString(), new ShareListener(), true);
				break;
			case R.id.item14://QQ空间
				mSocialShare.share(mImageContent, FrontiaAuthorization.MediaType.QZONE.toString(), new ShareListener(), true);
				break;
			case R.id.item15://新浪微博
				mSocialShare.share(mImageContent, FrontiaAuthorization.MediaType.SINAWEIBO.toString(), new ShareListener(), true);
				break;
			case R.id.item16://短信
				mSocialShare.share(mImageContent, FrontiaAuthorization.MediaType.SMS.toString(), new ShareListener(), true);
				break;
			default:
				break;
			}
		}
	};
	
	private void initScroll(){
		PullToRefreshScrollView mPullRefreshScrollView = findViewById(R.id.pullSrcroll);
		// BOTH allows pulling at either end of the scroll view; the blank labels below keep any
		// text from showing.
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshScrollView.setLoadingDrawable(getResources().getDrawable(R.color.renrato_bg));
		ILoadingLayout startLabels = mPullRefreshScrollView
				.getLoadingLayoutProxy();
		startLabels.setPullLabel("");
		startLabels.setRefreshingLabel("");
		startLabels.setReleaseLabel("");
	}
	
	/**
	 * A new instance is made for each share call. onSuccess toasts, onFailure logs the code under
	 * the tag Test and toasts, and onCancel only logs.
	 */
	private class ShareListener implements FrontiaSocialShareListener{

		@Override
		public void onSuccess() {
			showToast("分享成功！", 2000);
		}
		
		@Override
		public void onFailure(int errCode, String errMsg) {
			Log.d("Test", "share errCode " + errCode);
			showToast("no", 2000);
		}
		
		@Override
		public void onCancel() {
			Log.d("Test", "cancel ");
		}
	}
	
	
}
