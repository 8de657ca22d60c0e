/*
 * Recovers the exchange password for the signed-in user by phone verification. Tapping the code
 * button checks the prefilled, locked mobile number, asks the account service whether that user
 * exists and stores its userId, then requests a verification code and starts a countdown on the
 * button. Tapping next proceeds only if the number matches the one the code was requested for, the
 * code arrived under five minutes ago, and the typed code equals it. It then opens
 * ResetPwdActivity_exchage with the userId and closes this screen. The fields phone, code, userId
 * and lasttime carry state from the asynchronous callbacks to the click handler.
 */
package com.renrato.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.renrato.app.R;
import com.renrato.app.callback.OnResponseListener;
import com.renrato.app.facade.servlet.IBusinessManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBackExchangePwdActivity extends BaseActivity{
	private EditText phoneText;
	private EditText qCodeBText;
	private Button btn_next;
	private Button mBtn_res;
	/**
	 * Countdown length in seconds, 180; loopPlay counts times down from this before the button is
	 * enabled again.
	 */
	private static final int Total = 3 * 60;
	
	private String phone = "";// 手机号码
	private String code;	  // 验证码
	private String userId ="";
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String mobile = phoneText.getText().toString();
			switch (v.getId()) {
			case R.id.qCodeBt:// 获取验证码
				// The button is disabled and greyed before validation so repeated taps cannot
				// start parallel requests; each failure path below calls resetQcodeBt to restore
				// it.
				mBtn_res.setClickable(false);
				mBtn_res.setBackgroundResource(R.color.wancheng);
				if (isMobileNum(mobile.trim())) { // 判断号码是否合法
					phone = mobile.trim();
					checkMobil(new OnResponseListener.BooleanCallBack() {
						
						@Override
						public void onResponse(boolean success) {
							if(!success){
								showToast("用户不存在！", 2000);
								resetQcodeBt();
							}else{
								getQcode();
							}
						}
					},phone);	
				} else {
					showToast("手机号格式不正确！", 2000);
					resetQcodeBt();
				}
				break;
			case R.id.btn_next:
				// phone stays empty until a code request passes the format check, so with the
				// number field locked this comparison mostly fails when no request was made.
				if ((null != phoneText.getText())
				        && mobile.equals(phone)) {
					curentTime = System.currentTimeMillis();
					// lasttime is 0 until a code arrives, so pressing next first shows the expired
					// toast; a code received at t also expires if next is pressed after t + 300000
					// ms.
					if (curentTime - lasttime > 5 * 60 * 1000) { // 验证码5分钟后 则失效
						showToast("验证码失效！", 2000);
                        break;
                    }
                    if(code != null &&
                       code.equals(qCodeBText.getText().toString().trim())){
                        GotoNextPage();
                    }else {
                        showToast("验证码不正确！", 2000);
                    }
                } else {
                    showToast("手机号和获取验证码前不一致！", 2000);
                }
                break;
			default:
				break;
			}
		}
	};

	/**
	 * Created with the activity on the main thread, so posted loopPlay runs there and may update
	 * the button; only Runnables are posted, never messages.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			
		};
	};
	private int times;
	private long curentTime = 0;
    private long lasttime = 0;
	
	/**
	 * Each run decrements times and reposts itself one second later: starting from 180 it shows
	 * 179秒 down to 0秒, and on the next run, with times at -1, restores the button and resets
	 * times.
	 */
	Runnable loopPlay = new Runnable() {
		
		@Override
		public void run() {
			times--;
			if(times >=0){
				mBtn_res.setText(new StringBuilder().append(times).append("秒").toString());
				mHandler.postDelayed(loopPlay, 1000);
			}
			else{
				mBtn_res.setText("验证码");
				mBtn_res.setBackgroundResource(R.drawable.renrato_bg_login);
				mBtn_res.setClickable(true);
				times = Total;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpwd);
		initView();
	}

    private void initView() {
        setTitle(null, "找回兑换密码");
        setTitleBack(null);
        mBtn_res = findViewById(R.id.qCodeBt);
        qCodeBText = findViewById(R.id.qCode);
        phoneText = findViewById(R.id.phonetext);
        // The number comes from the signed-in user and cannot be edited, so the code goes to that
        // account's phone.
        phoneText.setText(this.getLocalUser().getMobile());
        phoneText.setEnabled(false);
        btn_next = findViewById(R.id.btn_next);
        btn_next.setOnClickListener(mClickListener);
        mBtn_res.setOnClickListener(mClickListener);

    }
    
    protected void resetQcodeBt() {
        mBtn_res.setText("验证码");
        mBtn_res.setClickable(true);
		mBtn_res.setBackgroundResource(R.drawable.renrato_bg_login);
    }
	
	/**
     * 检查是否存在该用户
     * 
     * @param callBack
     * @param mobileStr
     */
    private void checkMobil(final OnResponseListener.BooleanCallBack callBack,String mobileStr) {
        // Type 1 with the number as userName asks the account service whether this user exists.
        IBusinessManager.IAccountManager mAccountManager = mBusinessManager
                .getInterface(IBusinessManager.ID_ACCOUNT_MANAGER);
        Map<String, String> info = new HashMap<String, String>();
        info.put("type", "1");
        info.put("userName", mobileStr);
        mAccountManager.queryUserName(new OnResponseListener() {
            @SuppressWarnings("rawtypes")
			@Override
            public void onResponse(boolean success, int what, Object data) {
                if (success) {
                    JSONObject dataJson;
                    try {
                        dataJson = new JSONObject(data.toString());
                        // org.json getString throws rather than returning null when userId is
                        // absent, so a missing key ends in the catch below.
                        userId = dataJson.getString("userId") == null ?
                                "" : dataJson.getString("userId");
                        callBack.onResponse(true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // On a parse failure the callback is not invoked: the button is restored
                        // but no toast is shown and no code is requested.
                        resetQcodeBt();
                    }
                } else {
                    callBack.onResponse(false);
                }
            }
        }, info);
    }
	
	/**
	 * 发送请求获取验证码
	 */
	protected void getQcode() {
		IBusinessManager.ISystemManager mSystemManager = mBusinessManager
				.getInterface(IBusinessManager.ID_SYSTEM_MANAGER);
		mSystemManager.sendVerificationCode(new OnResponseListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(boolean success, int what, Object data) {
				if (success) {
					// The countdown starts before the payload is checked, so the button stays
					// locked for the full 180 seconds even if the payload is null.
					times = Total;
					mHandler.post(loopPlay);
					// 接口返回的对象
					Map<String, Object> returnMap = (Map<String, Object>) data;
					if (returnMap == null) {
						showToast("数据解析异常！", 2000);
					} else {
						// The code is kept in memory and compared on next; lasttime stamps its
						// arrival for the five-minute limit.
						code = (String) returnMap.get("validateCode");
						lasttime = System.currentTimeMillis();
					}
				} else {
					String it = data == null ? "验证码获取失败！" : String
							.valueOf(data);
					showToast(it, 2000);
					resetQcodeBt();
				}
			}
		}, "", phoneText.getText().toString());
	}
	
	/**
     * 跳转至下一个界面
     */
	protected void GotoNextPage() {
		Intent in = new Intent(this, ResetPwdActivity_exchage.class);
		in.putExtra("userId", this.userId);
		startActivity(in);
		// finish removes this screen, so back from the reset page does not return here.
		finish();
	}

	@Override
	protected void onDestroy() {
		// Drops pending countdown posts so loopPlay cannot touch the button after the activity is
		// destroyed.
		mHandler.removeCallbacks(loopPlay);
		super.onDestroy();
	}
	
	
}
