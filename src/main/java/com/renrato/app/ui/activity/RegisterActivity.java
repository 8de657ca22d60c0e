/*
 * Loads the province and city list from the system manager, and only shows the registration layout
 * once that request succeeds, so the views exist only after a successful response. The user picks
 * a province and city from a two-wheel dialog, which stores wallId and cityId. Asking for a
 * verification code first queries the account manager for the number, and a code is requested only
 * when that query reports failure; a 180-second countdown then runs through mHandler and loopPlay.
 * The next button checks the city choice, the typed code against the one the server returned, and
 * the code's age against five minutes. If all pass, it hands the phone, invitation code, code,
 * wallId and cityId to RegSetPwdActivity. provincePosition and cityPosition are shared by the
 * wheel listeners, the confirm button and CityListFrom.
 */
package com.renrato.app.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrato.app.R;
import com.renrato.app.adapter.WheelAdapterCity;
import com.renrato.app.adapter.WheelAdapterProvince;
import com.renrato.app.callback.OnResponseListener;
import com.renrato.app.facade.servlet.IBusinessManager;
import com.renrato.app.javabean.cityItem;
import com.renrato.app.javabean.provinceItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

/**
 * 注册界面
 */

@SuppressLint("HandlerLeak") 
public class RegisterActivity extends BaseActivity{

	private Button btn_next;					//下一步按钮
	private EditText phoneText;						//手机号码框
	private EditText inivtationCode;				//邀请码
	private EditText qCodeBText;					//验证码
	private RelativeLayout cityRe;					//城市选择
	private TextView ctyValueText;					//城市显示
	/**
	 * Seconds left in the code countdown; it is set back to Total (180) when the layout loads,
	 * when a code is sent and when the countdown runs out.
	 */
	private int times ;
	private static final int Total = 180 ;
	private Button mBtn_res;  //验证码
	private String code;//验证码
	private String mobile;//手机号
	/**
	 * Set when Next is pressed; the difference from lasttime is compared with 1000*60*5 = 300000
	 * ms to decide whether the code has expired.
	 */
	private long curentTime = 0 ;
	/**
	 * Time at which the server returned a code; it stays 0 until then.
	 */
	private long lasttime = 0 ;
	/**
	 * Sent as the "type" entry of the username query in checkMobil.
	 */
	private String type = "1" ; //检查用户 类型
	/**
	 * Raw result of queryAreaList, cast to List<provinceItem> wherever it is read; it stays null
	 * until the area load succeeds.
	 */
	private Object data ;
	/**
	 * Set only by the dialog's confirm button, so both IDs are null until a city has been
	 * confirmed.
	 */
	private String wallId;  //城墙ID
	private String cityId;  //城市ID
	private WheelAdapterProvince spProvinceAdapter;

	/**
	 * Has no message handling; it is used only to post loopPlay on the main thread.
	 */
	@SuppressLint("HandlerLeak") private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
		};
	};

	/**
	 * Each run takes one second off times and reposts itself after 1000 ms while times is still >=
	 * 0. Starting from 180, the button shows 179秒 down to 0秒; the next run reaches -1, resets
	 * times to 180 and restores the button.
	 */
	Runnable loopPlay = new Runnable() {

		@Override
		public void run() {
			times -- ;
			if(times >= 0 ){
				mBtn_res.setText(times+"秒");
				mHandler.postDelayed(loopPlay, 1000);
			}else{
				times = Total;
				resetQcodeBt();
			}
		}
	};

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// The layout is set only in the success branch, so on failure initView never runs and the
		// view fields stay null.
		IBusinessManager.ISystemManager mSystemManager = mBusinessManager.getInterface(IBusinessManager.ID_SYSTEM_MANAGER);
		showLoadProgressDilog("", "努力加载中。。。", true, true);
		mSystemManager.queryAreaList(new OnResponseListener() {
			
			@Override
			public void onResponse(boolean success, int what, Object object) {
				dismissProgressDialog();
				if (!success) {
					showToast((String) object, 2000);
				} else {
					setContentView(R.layout.register);
					times = Total ;
					initView();
					data = object ;
					@SuppressWarnings("unchecked")
					List<provinceItem> provinceList = (List<provinceItem>) data ;
					// Puts up the placeholder text that GoToNext compares against to detect that
					// no city has been chosen.
					ctyValueText.setText("请选择城市");
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Drops any pending loopPlay so the countdown does not keep touching mBtn_res after the
		// activity is destroyed.
		mHandler.removeCallbacks(loopPlay);
		super.onDestroy();
	}

	/**
	 * Makes the code button usable again; it is called when the countdown ends, when the number is
	 * already registered and when the code request fails.
	 */
	protected void resetQcodeBt() {
		mBtn_res.setText("验证码");
		mBtn_res.setClickable(true);
		mBtn_res.setBackgroundResource(R.drawable.renrato_bg_login);
	}

	private void initView() {
		setTitle(null, "注册");//设置标题
		setTitleBack(null);
		mBtn_res = findViewById(R.id.qCodeBt);
		qCodeBText = findViewById(R.id.qCode);
		inivtationCode=findViewById(R.id.inivtationCode);
		phoneText=findViewById(R.id.mobile);
		btn_next = findViewById(R.id.btn_next);
		cityRe = findViewById(R.id.cityRe);
		ctyValueText = findViewById(R.id.ctyValueText);
		btn_next.setOnClickListener(mClickListener);
		mBtn_res.setOnClickListener(mClickListener);
		cityRe.setOnClickListener(mClickListener);
	}
	
	/**
	 * Checks run in order: a city was chosen, the typed code equals the stored code, and less than
	 * five minutes have passed since lasttime; the first check that fails shows its toast.
	 */
	private void GoToNext() {
		String str = null;
		// A null text becomes "", so the placeholder comparison below cannot throw.
		if (ctyValueText.getText() == null) {
			str = "";
		} else {
			str = ctyValueText.getText().toString();
		}
		curentTime = System.currentTimeMillis();
		if(!str.equals("请选择城市")){
			// code stays null until a send succeeds with a non-null map, so before that any input
			// is rejected as incorrect.
			if(code!=null&&code.equals(qCodeBText.getText().toString())){
				if((curentTime - lasttime ) > 1000*60*5){
					showToast("验证码失效！", 2000);
				}else{
					String invitation = null;
					if(inivtationCode.getText()==null)
					{
						invitation = "";
					}else{
						invitation = inivtationCode.getText().toString();
					}
					@SuppressWarnings("unchecked") 
					List<provinceItem> provinceList = (List<provinceItem>) data ;

					// wallId and cityId come from the confirmed wheel choice; the placeholder
					// check above ensures a choice was made.
					Intent in = new Intent(this,RegSetPwdActivity.class);
					in.putExtra("phone", phoneText.getText().toString());
					in.putExtra("inivtationCode",invitation);
					in.putExtra("qCode", qCodeBText.getText()== null ? "" : qCodeBText.getText().toString());
					in.putExtra("wallId", wallId);/*到后台*/
					in.putExtra("cityId", cityId);
					startActivity(in);
				}
			}else {
				showToast("验证码不正确！", 2000);
			}
		}else {
			showToast("请选择城市！", 2000);
		}
	}

	@SuppressLint("ResourceAsColor")
	protected void getQcode() {

		phoneText.setFocusableInTouchMode(false);
		// Greys the phone number text while the field is locked.
		phoneText.setTextColor(getResources().getColor(R.color.weiwancheng));		
		
		IBusinessManager.ISystemManager mSystemManager = mBusinessManager.getInterface(IBusinessManager.ID_SYSTEM_MANAGER);
		mSystemManager.sendVerificationCode(new OnResponseListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(boolean success, int what, Object obj) {
					if (success) {
						times = Total ;
						mHandler.post(loopPlay);
						// A null map only shows a parse toast; code and lasttime keep their
						// earlier values.
						Map<String,Object> returnMap = (Map<String,Object>)obj;
						if(returnMap == null){
							showToast("数据解析异常！", 2000);
						}else{
							code = (String) returnMap.get("validateCode");
							lasttime = System.currentTimeMillis();
						}
					}else {
						phoneText.setFocusableInTouchMode(true);
						showToast(obj == null ? "验证码获取失败！" :  String.valueOf(obj), 2000);
						resetQcodeBt();
					}
			}
		},phoneText.getText().toString(),phoneText.getText().toString());
	}
	
	//检查用户是否存在
	private void checkMobil(OnResponseListener.BooleanCallBack callBack) {

		// Wraps queryUserName and passes its success flag straight to callBack; it reads the
		// mobile field, so checkMobile must run first.
		IBusinessManager.IAccountManager mAccountManager = mBusinessManager.getInterface(IBusinessManager.ID_ACCOUNT_MANAGER);
		Map<String, String> info = new HashMap<String, String>();
		info.put("type", type);
		info.put("userName", mobile);
		mAccountManager.queryUserName(new OnResponseListener() {
			@Override
			public void onResponse(boolean success, int what, Object object) {
				if (success) {
						callBack.onResponse(true);
				} else {
					callBack.onResponse(false);
				}
			}
		}, info);
	}
	
	/**
	 * Stores the field text in mobile as a side effect, which checkMobil later sends.
	 */
	protected boolean checkMobile(TextView v) {
		mobile= v.getText().toString();
		return isMobileNum(mobile);
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The button is disabled before the asynchronous username check, so repeated taps
			// cannot start a second request.
			case R.id.qCodeBt:
				if (checkMobile(phoneText)) {
					mBtn_res.setClickable(false);
					mBtn_res.setBackgroundResource(R.color.wancheng);
					checkMobil(new OnResponseListener.BooleanCallBack() {
						public void onResponse(boolean success) {
							 // A successful username query is taken to mean the number is already
							 // registered; only a failed query goes on to request a code.
							 if (success) {	
									showToast("该手机号已经注册",2000);
									resetQcodeBt();
							  }else {
								    getQcode();
							  }	
						}
					});
				} else {
					showToast("请填写正确的手机号");
				}

				break;
			case R.id.btn_next:
				// Checks the phone format again, because the number may have been edited since the
				// code was sent.
				if (checkMobile(phoneText)) {
					GoToNext();
				} else {
					showToast("请填写正确的手机号");
				}
				break;
			case R.id.cityRe:
				showWheelDialog();
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * Builds a cancelable dialog with a province wheel and a city wheel over the list loaded in
	 * onCreate, so it needs data to be non-null.
	 */
	public void showWheelDialog(){

		final List<provinceItem> provinceList = (List<provinceItem>) data ;
		final WheelView spProvince;
		final WheelView spCity;		
		ImageView ivCancel;
		final Dialog dlg = new Dialog(this, R.style.LoginDialog);
		View window = LayoutInflater.from(this).inflate(R.layout.wheel_dialog, null);
		dlg.addContentView(window, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		dlg.setCancelable(true);
		dlg.show();
		spProvince = window.findViewById(R.id.provinceWheel);
		spCity = window.findViewById(R.id.cityWheel);
		ivCancel = window.findViewById(R.id.iv_login_dialog_cancel);

		Button bt =	window.findViewById(R.id.bt_login_dialog_login);
		
		
		spProvince.setWheelForeground(R.drawable.wheel_val_holo);// 设置中心选中的背景（框）
		spProvince.setWheelBackground(R.color.white);
		spProvince.setVisibleItems(3);
		spProvince.setDrawShadows(false);//设置不显示边框
		
		spCity.setWheelForeground(R.drawable.wheel_val_holo);// 设置中心选中的背景（框）
		spCity.setWheelBackground(R.color.white);
		spCity.setShadowColor(0xff000000, 0x88000000, 0x00000000);
		spCity.setDrawShadows(false);//设置不显示边框
		spCity.setVisibleItems(3);
		
		// Stores the province index before calling UpdateData, because CityListFrom reads
		// provincePosition to rebuild the city wheel.
		spProvince.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				provincePosition = newValue;
				UpdateData(newValue, true, spCity, provinceList);
			}
		}); 
		spCity.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
					cityPosition = newValue;
			}
		});

		ivCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clearPosistion(dlg);
			}
		});

		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
					// Writes "wall name,city name" for the current positions, rebuilding the city
					// list from the chosen province each time.
					ctyValueText.setText(
							provinceList.get(provincePosition).getWallName() + "," +
									CityListFrom(provinceList).get(cityPosition).getCityName()
					);
					wallId = provinceList.get(provincePosition).getWallId();
					cityId = CityListFrom(provinceList).get(cityPosition).getCityId();
					clearPosistion(dlg);
			}
		});
		// Called after the listeners are attached, so both wheels get their adapters and start
		// items last.
		setCityData(spProvince, spCity);	
	}
	
	/**
	 * Both cancel and confirm call this, so each dialog opens with positions 0 and 0.
	 */
	protected void clearPosistion(Dialog dlg) {
		provincePosition = 0;
		cityPosition = 0;
		dlg.dismiss();
	}

	/**
	 * Indexes of the current wheel items, shared by the listeners, the confirm button and
	 * CityListFrom.
	 */
	protected int provincePosition = 0;
	protected int cityPosition = 0;

	/**
	 * Centres the province wheel at size/2; for example, with 7 provinces it starts at index 3. It
	 * then fills the city wheel for the province at provincePosition.
	 */
	protected void setCityData(WheelView spProvince, WheelView spCity) {
		@SuppressWarnings("unchecked")
		List<provinceItem> provinceList = (List<provinceItem>) data ;
		spProvinceAdapter = new WheelAdapterProvince(this, provinceList,spCity);// 省数据适配
		spProvince.setViewAdapter(spProvinceAdapter);
		spProvince.setCurrentItem(provinceList.size()/2);// 设置省初始值
		UpdateData(0, true, spCity, provinceList);
	}
	
	/**
	 * Turns the raw city maps of the province at provincePosition into cityItem objects, replacing
	 * missing keys with "". For example, {cityId:"12"} with no cityName gives an item with ID "12"
	 * and name "".
	 */
	@SuppressWarnings("unchecked")
	protected List<cityItem> CityListFrom(List<provinceItem> list) {
		List<Map<String, String>> cityList = (List) list.get(provincePosition).getCityList();
		List<cityItem> spcityList = new ArrayList<cityItem>();
		for (int i = 0; i < cityList.size(); i++) {
			cityItem mCityItem = new cityItem();
			mCityItem.setCityId(cityList.get(i).get("cityId") == null ? "" : cityList.get(i).get("cityId"));
			mCityItem.setCityName(cityList.get(i).get("cityName") == null ? "" : cityList.get(i).get("cityName"));
			mCityItem.setWallName(cityList.get(i).get("wallName") == null ? "" : cityList.get(i).get("wallName"));
			spcityList.add(mCityItem);
		}
		return spcityList;
	}
	
	/**
	 * Rebuilds the city wheel only when upCity is true.
	 */
	protected void UpdateData(int postion, boolean upCity, WheelView spCity, List<provinceItem> infos) {
		if (upCity) {
			updateCities(spCity, CityListFrom(infos), postion);
		}
	}

	/**
	 * Each call sets a fresh adapter with 18-size text and centres the wheel at size/2; for
	 * example, with 5 cities it starts at index 2.
	 */
	protected void updateCities(WheelView city, List<cityItem> spcityList, int postion) {
		WheelAdapterCity adapter = new WheelAdapterCity(this, spcityList);
		adapter.setTextSize(18);
		city.setViewAdapter(adapter);
		city.setCurrentItem(spcityList.size()/2);
	}
	
}
