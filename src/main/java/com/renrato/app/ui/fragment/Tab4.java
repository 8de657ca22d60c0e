/*
 * Renders the user's profile page: name, honour level, avatar and a set of counters, plus rows
 * that open further screens. initview inflates the layout, hides the shared title bar, wires the
 * rows to mClickListener and creates a LauncherAdapter over countArray. showUserInfo fills the
 * views from HomeActivity's local user and copies seven counts into countArray. It runs once from
 * onCreateView and again after each refresh; both onResume and a pull-down start a refresh through
 * HomeActivity.getUserInfo.
 */
package com.renrato.app.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.renrato.app.R;
import com.renrato.app.adapter.LauncherAdapter;
import com.renrato.app.callback.OnResponseListener;
import com.renrato.app.facade.servlet.IBusinessManager;
import com.renrato.app.javabean.User;
import com.renrato.app.ui.activity.GuideActivity;
import com.renrato.app.ui.activity.HomeActivity;
import com.renrato.app.ui.activity.InvitationActivity;
import com.renrato.app.ui.activity.MyClientActivity;
import com.renrato.app.ui.activity.OrderQueryActivity;
import com.renrato.app.ui.activity.PropertyActivity;
import com.renrato.app.ui.activity.SettingActivity;
import com.renrato.app.ui.activity.TakeInsuranceActivity;
import com.renrato.app.ui.activity.TaskCenterActivity;
import com.renrato.app.ui.activity.TemporaryOrderActivity;
import com.renrato.app.ui.activity.UserInfoEditeActivity;
import com.renrato.app.view.CircularImageView;

public class  Tab4 extends MBaseFragment implements android.widget.AdapterView.OnItemClickListener {

	private View v;
	private ImageView settings,sign;
	private TextView name;
	private RelativeLayout mOrder,mZancun,mJifen,dailyTask,mClient,invitation,guide;
	private TextView zancunValue,honnourLevel;
	private CircularImageView userIcon;
	/**
	 * Filled by setCountArrayData in the order payCountWait, temporaryNum, integralExchangeNum,
	 * taskRecordsNum, customerNum, refereeCount, feedBackNum; slot i belongs to grid position i in
	 * dispatchIntent.
	 */
	private String []countArray=new String[7];
	private LauncherAdapter adapter;
	private PullToRefreshScrollView pullSrcroll; 
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
		initview(inflater);
		
		// showUserInfo needs the views and adapter made by initview, hence this order; an
		// exception while filling them becomes a toast, and the view is still returned.
		try {
			showUserInfo();
		} catch (Exception e) {
			mActivity.showToast("oops！当前系统出现未知的错误，请稍后重新尝试操作！", 2000);
		}

		
		return v;
	}


	private void setCountArrayData() {
		countArray[0]=payCountWait;
		countArray[1]=temporaryNum;
		countArray[2]=integralExchangeNum;
		countArray[3]=taskRecordsNum;
		countArray[4]=customerNum;
		countArray[5]=refereeCount;
		countArray[6]=feedBackNum;
		
		// The array is rewritten in place, so the adapter is told to redraw the counts.
		adapter.notifyDataSetChanged();
	}


	@SuppressLint("CutPasteId") private void initview(LayoutInflater inflater) {
		v =  inflater.inflate(R.layout.fragmen_4th, null);
		// initScroll looks up the pull-to-refresh view inside v, so it must follow inflation.
		initScroll();
		mActivity.titleBar.setVisibility(View.GONE);
		
		settings=v.findViewById(R.id.settings);
		name=v.findViewById(R.id.username);
		mOrder=v.findViewById(R.id.mOrder);
		mZancun=v.findViewById(R.id.mZancun);
		mJifen=v.findViewById(R.id.otherRe);
		dailyTask=v.findViewById(R.id.dailyTask);
		mClient=v.findViewById(R.id.mClient);
		invitation=v.findViewById(R.id.invitation);
		guide=v.findViewById(R.id.guide);
		zancunValue=v.findViewById(R.id.tv_zancun);
		honnourLevel=v.findViewById(R.id.member);
		userIcon=v.findViewById(R.id.userIcon);
		sign=v.findViewById(R.id.sign);
		
		settings.setOnClickListener(mClickListener);
		userIcon.setOnClickListener(mClickListener);
		sign.setOnClickListener(mClickListener);
		mOrder.setOnClickListener(mClickListener);
		mZancun.setOnClickListener(mClickListener);
		mJifen.setOnClickListener(mClickListener);
		dailyTask.setOnClickListener(mClickListener);
		mClient.setOnClickListener(mClickListener);
		invitation.setOnClickListener(mClickListener);
		guide.setOnClickListener(mClickListener);
		
		// setCountArrayData needs this adapter, so showUserInfo may only run after initview.
		adapter = new LauncherAdapter(mActivity,countArray);
	}

 
	private View.OnClickListener mClickListener=new View.OnClickListener() {
		// One Intent serves every click: setClass replaces the target each time, but the edit_user
		// extra added for the avatar stays on it for later launches.
		Intent intent=new Intent();
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			
			case R.id.userIcon_01:
				// TouBao first requests the page URL, then opens the insurance screen with it.
				TouBao();
				
				
				break;
			case R.id.userIcon:
				intent.setClass(mActivity, UserInfoEditeActivity.class);
				intent.putExtra("edit_user", "edit_user");
				mActivity.startActivity(intent);
				
				
				break;
			case R.id.settings:
				intent.setClass(mActivity, SettingActivity.class);
				mActivity.startActivity(intent);
				
				break;
			case R.id.sign:
				
				// The dialog only shows a message; its button handler is empty and nothing is
				// sent.
				new AlertDialog.Builder(mActivity).setTitle("提示！").setMessage("已签到!")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					    
					}
				}).create().show();
				
				break;
			case R.id.mOrder:
				intent.setClass(mActivity, OrderQueryActivity.class);
				mActivity.startActivity(intent);
				
				break;
			case R.id.mZancun:
				intent.setClass(mActivity, TemporaryOrderActivity.class);
				mActivity.startActivity(intent);
				
				break;
			case R.id.otherRe:
				intent.setClass(mActivity, PropertyActivity.class);
				// These go through the activity's startActivityForResult, so request codes REQUEST_PROPERTY_CODE
				// and REQUEST_TASK_CENTER_CODE come back to the activity, not this fragment.
				mActivity.startActivityForResult(intent, HomeActivity.REQUEST_PROPERTY_CODE);
				break;
			case R.id.dailyTask:
				mActivity.startActivityForResult(new Intent(mActivity,TaskCenterActivity.class), HomeActivity.REQUEST_TASK_CENTER_CODE);
				
				break;
			case R.id.mClient:
				intent.setClass(mActivity, MyClientActivity.class);
				mActivity.startActivity(intent);
				break;
			case R.id.invitation:
				intent.setClass(mActivity, InvitationActivity.class);
				mActivity.startActivity(intent);
				break;
			case R.id.guide:
				intent.setClass(mActivity, GuideActivity.class);
				mActivity.startActivity(intent);
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Each count is "0" until showUserInfo overwrites it with the user's value, which may be null
	 * because it is copied without a default.
	 */
	private String feedBackNum="0";
	private String integralExchangeNum="0";
	private String payCountWait="0";
	private String refereeCount="0";
	private String customerNum="0";
	private String taskRecordsNum="0";
	private String temporaryNum="0";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dispatchIntent(position);
	}
	
	/**
	 * Maps grid positions to the same screens as the row clicks, with position i matching
	 * countArray[i]. Positions 2 and 3 start through the activity for a result using
	 * HomeActivity's request codes, the rest through the fragment; any other position does
	 * nothing.
	 */
	private void dispatchIntent(int position) {
		Intent intent=new Intent();
		switch (position) {
		case 0:
			intent.setClass(mActivity, OrderQueryActivity.class);
			startActivity(intent);
			break;
		case 1:
			intent.setClass(mActivity, TemporaryOrderActivity.class);
			startActivity(intent);
			break;
		case 2:
			intent.setClass(mActivity, PropertyActivity.class);
			mActivity.startActivityForResult(intent, HomeActivity.REQUEST_PROPERTY_CODE);
			break;
		case 3:
			mActivity.startActivityForResult(new Intent(mActivity,TaskCenterActivity.class), HomeActivity.REQUEST_TASK_CENTER_CODE);
			
			
			break;
		case 4:
			intent.setClass(mActivity, MyClientActivity.class);
			startActivity(intent);
			break;
		case 5:
			intent.setClass(mActivity, InvitationActivity.class);
			startActivity(intent);
			break;
		case 6:
			intent.setClass(mActivity, GuideActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}


	public void showUserInfo() {
		User user=mActivity.getLocalUser();
		// With no local user, nothing is updated and the views keep their earlier content.
		if(user!=null){
			
			// Volley shows icon_index while loading and on error; a null photo path is passed as
			// "".
			ImageLoader.ImageListener mImageListener=ImageLoader.getImageListener(userIcon,R.drawable.icon_index,R.drawable.icon_index);
			mActivity.mImageLoader.get(user.getUrlPath()==null?"":user.getUrlPath(), mImageListener);
			honnourLevel.setText(user.getHonnourLevel()==null?"暂无荣誉":user.getHonnourLevel());
			name.setText(user.getRealName()==null?"":user.getRealName());
			zancunValue.setText(user.getTemporaryNum()==null?"0":user.getTemporaryNum());
			// Unlike the text views above, the counts are copied without null defaults.
			feedBackNum=user.getFeedBackNum();
			integralExchangeNum=user.getIntegralExchangeNum();
			refereeCount=user.getRefereeCount();
			payCountWait=user.getPayCountWait();
			customerNum=user.getCustomerNum();
			taskRecordsNum=user.getTaskRecordsNum();
			temporaryNum=user.getTemporaryNum();
			setCountArrayData();
		}
	}
	
	
	/**
	 * Sends the user name and id to the order manager and opens TakeInsuranceActivity with the
	 * reply as nextUrl. The reply is cast to String whatever isSuccess says, and getLocalUser must
	 * be non-null here.
	 */
	protected void TouBao() {
		IBusinessManager.IOrderMananer mManager=mActivity.mBusinessManager.getInterface(IBusinessManager.ID_ORDERMANANER);
		
		mManager.getToubaoUrl(new OnResponseListener() {
			
			@Override
			public void onResponse(boolean isSuccess, int what, Object obj) {
				String webUrl=(String)obj;
				Intent in=new Intent();
				in.setClass(mActivity, TakeInsuranceActivity.class);
				in.putExtra("nextUrl", webUrl);
				mActivity.startActivity(in);
				
			}
		}, mActivity.getLocalUser().getUserName(), mActivity.getLocalUserId());
		
	}
	
	private void initScroll() {
		pullSrcroll = v.findViewById(R.id.pullSrcroll);
		// Only a pull down from the top starts a refresh.
		pullSrcroll.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		
		pullSrcroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				ReFreshData();
			}
		});
	}
	
	/**
	 * Shows a progress dialog and asks HomeActivity for fresh user info; the callback closes the
	 * dialog, ends the pull animation and redraws from the local user whether or not the request
	 * succeeded.
	 */
	protected void ReFreshData() {
		mActivity.showLoadProgressDilog("","正在加载。。。", true, true);
		((HomeActivity)mActivity).getUserInfo(false, new OnResponseListener() {
			
			@Override
			public void onResponse(boolean isSuccess, int what, Object obj) {
				mActivity.dismissProgressDialog();
				pullSrcroll.onRefreshComplete();
				showUserInfo();
				
			}
		});
		
	}


	@Override
	public void onResume() {
		super.onResume();
		// Each resume, the first one included, sends a request, so the values drawn in
		// onCreateView are replaced once it answers.
		ReFreshData();
	}
}
