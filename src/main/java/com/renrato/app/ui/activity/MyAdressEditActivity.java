/*
 * Serves both adding and editing a delivery address. It first downloads the province/city list and
 * only then builds the layout. The form is pre-filled from an optional "info" MyAdressInfo, and
 * the region is picked in a dialog with two linked wheels. The shared fields provincePosition and
 * cityPosition drive both the wheels and CityListFrom, and they are reset after each dialog. On
 * save, the form is validated, posted via saveAddress, and RESULT_OK is returned so the detail
 * screen can close too.
 */
package com.renrato.app.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrato.app.R;
import com.renrato.app.adapter.WheelAdapterCity;
import com.renrato.app.adapter.WheelAdapterProvince;
import com.renrato.app.callback.OnResponseListener;
import com.renrato.app.facade.servlet.IBusinessManager;
import com.renrato.app.javabean.MyAdressInfo;
import com.renrato.app.javabean.cityItem;
import com.renrato.app.javabean.provinceItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

/**
 * 类描述:修改添加地址公用
 */
public class MyAdressEditActivity extends BaseActivity {
	private MyAdressInfo mInfo;
	private TextView tv_City, tv_name, tv_mobile, tv_adress_detail, tv_zCode;
	private RelativeLayout cityRe;
	private WheelAdapterProvince spProvinceAdapter;
	// 选中的省、市,显示的地区文字及是否默认地址
	private String wallId="",cityId="",areaText="",type = "1";
	/**
	 * Holds the raw area list from queryAreaList, cast to List<provinceItem> wherever it is used.
	 * It is assigned before initview attaches the tv_City listener, so the wheel dialog can never
	 * open without it.
	 */
	private Object data;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IBusinessManager.ISystemManager mSystemManager = mBusinessManager
				.getInterface(IBusinessManager.ID_SYSTEM_MANAGER);
		// No layout is set until the area query returns. initview calls setContentView only on
		// success, so a failure leaves just the toast.
		showLoadProgressDilog("", "努力加载中。。。", true, true);
		mSystemManager.queryAreaList(new OnResponseListener() {
			@Override
			public void onResponse(boolean isSuccess, int what,
					final Object obj) {
				dismissProgressDialog();
				if (!isSuccess) {
					showToast((String) obj, 2000);
				} else {
					// 省份城市列表
					data = obj;
					List<provinceItem> provinceList = (List<provinceItem>) data;
					// 初始化当前选中的省份
					areaText = new StringBuilder(String.valueOf(provinceList.get(provincePosition).getWallName()))
					.append(CityListFrom(provinceList).get(cityPosition).getCityName()).toString();
					wallId = provinceList.get(provincePosition).getWallName();
					cityId = CityListFrom(provinceList).get(cityPosition).getCityId();
					initview();
				}
			}
		});
	}

	private void initview() {
		// A null extra means "add". Otherwise the fields below are overwritten so the submitted
		// province, city, id and default flag are the existing ones.
		mInfo = (MyAdressInfo) getIntent().getSerializableExtra("info");
		// 与编辑公用一个页面
		setContentView(R.layout.activity_add_adress);
		setTitle(null, "新增收货地址");
		setTitleBack();
		tv_name = findViewById(R.id.tv_name);
		tv_mobile = findViewById(R.id.tv_mobile);
		tv_adress_detail = findViewById(R.id.tv_adress_detail);
		tv_zCode = findViewById(R.id.tv_zCode);
		tv_City = findViewById(R.id.tv_City);
		if (mInfo != null) {
			tv_name.setText(mInfo.getTakeName());
			tv_mobile.setText(mInfo.getMobileNo());
			tv_adress_detail.setText(mInfo.getAddress());
			areaText = new StringBuilder(String.valueOf(mInfo.getProvince())).append(mInfo.getCity()).toString();
			tv_zCode.setText(mInfo.getPostalCode());
			// 修改的id
			id = mInfo.getId();
			wallId = mInfo.getProvince();
			cityId = mInfo .getCityCode();
			// 默认地址与否
			type = mInfo.getType();
		}
		tv_City.setText(areaText);
		((Button) findViewById(R.id.btn_add)).setOnClickListener(mClickListener);
		// 点击弹出城市选择框
		tv_City.setOnClickListener(mClickListener);
	}
	View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(final View v) {
			switch (v.getId()) {
			case R.id.tv_City:
				// 弹出地址选择框
				showWheelDialog();
				break;
			case R.id.btn_add:
				if (checkParam()) {
					// 保存或者添加地址信息
					saveAdressData();
				}
				break;
			}
		}
	};
	/**
	 * Checks run in order and only the first failure is toasted. The name must be 2–5 characters
	 * in the range U+4E00–U+9FA5, so "张三" passes while "Li" or "张A" fail. The postcode only needs
	 * at least 6 characters after trim, so "1234567" also passes.
	 */
	protected boolean checkParam() {
		boolean flag = false;
		String mobile = (tv_mobile.getText() == null) ? "" : tv_mobile
				.getText().toString().trim();
		String name = (tv_name.getText() == null) ? "" : tv_name.getText()
				.toString().trim();
		String zCode = (tv_zCode.getText() == null) ? "" : tv_zCode.getText()
				.toString().trim();

		if (!isMobileNum(mobile)) {
			showToast("手机号格式不正确！", 2000);
		} else if (!name.matches("^[\u4E00-\u9FA5]{2,5}$")) {
			showToast("收货人姓名输入格式有误", 2000);
		} else if (zCode.length() < 6) {
			showToast("邮编输入有误", 2000);
		} else {
			return flag = true;
		}
		return flag;
	}

	protected void saveAdressData() {
		// 地址信息提交
		showLoadProgressDilog("", "努力加载中。。。", true, true);
		Map<String, String> adressInfo = new HashMap<String, String>();
		adressInfo.put("province", wallId);// 省
		adressInfo.put("city", cityId);// 市
		adressInfo.put("address", tv_adress_detail.getText().toString());// 详细地址
		adressInfo.put("postalCode", tv_zCode.getText().toString());// 邮编
		adressInfo.put("takeName", tv_name.getText().toString());// 收货人
		adressInfo.put("mobileNo", tv_mobile.getText().toString());// 手机
		adressInfo.put("ifDefault", type);// 是否默认地址
		adressInfo.put("userId", getLocalUserId());
		// An empty id is sent when adding. When editing it carries the existing address id from
		// mInfo.
		adressInfo.put("id", id==null?"":id);
		
		IBusinessManager.IAccountManager manager = mBusinessManager
				.getInterface(IBusinessManager.ID_ACCOUNT_MANAGER);
		manager.saveAddress(new OnResponseListener() {

			public void onResponse(boolean isSuccess, int what,final Object obj) {
				dismissProgressDialog();
				if (isSuccess) {
					showToast("操作成功", 2000);
					// The result must be set before finish() so MyAdressDetailActivity sees
					// RESULT_OK and closes as well.
					setResult(RESULT_OK);
					finish();
				} else {
					showToast(String.valueOf(obj), 2000);
				}

			}
		}, adressInfo);
	}
	/**
	 * 城市数据选择
	 */
	public void showWheelDialog() {
		final List<provinceItem> provinceList = (List<provinceItem>) data;
		final Dialog dlg = new Dialog(this, R.style.LoginDialog);
		View window = LayoutInflater.from(this).inflate(
				R.layout.wheel_dialog, null);
		dlg.addContentView(window, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		dlg.setCancelable(true);
		dlg.show();
		final WheelView spProvince = (WheelView) window
				.findViewById(R.id.provinceWheel);
		final WheelView spCity = (WheelView) window
				.findViewById(R.id.cityWheel);
		ImageView ivCancel = (ImageView) window
				.findViewById(R.id.iv_login_dialog_cancel);
		Button bt = window.findViewById(R.id.bt_login_dialog_login);
		
	    //滚轮的属性设置
		spProvince.setWheelForeground(R.drawable.wheel_val_holo);
		spProvince.setWheelBackground(R.color.white);
		spProvince.setVisibleItems(3);
		spProvince.setDrawShadows(false);
		spCity.setWheelForeground(R.drawable.wheel_val_holo);
		spCity.setWheelBackground(R.color.white);
		spCity.setShadowColor(0xFF000000, 0x88000000, 0x00000000);
		spCity.setDrawShadows(false);
		spCity.setVisibleItems(3);

		// Each province change stores the new index first, because CityListFrom reads
		// provincePosition rather than the index passed to UpdateData.
		spProvince
				.addChangingListener(new OnWheelChangedListener() {
					@Override
					public void onChanged(WheelView wheel, int oldValue,
							int newValue) {
						// 更新省对应的城市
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
			public void onClick(View v) {
				clearPosistion(dlg);
			}
		});
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the initial text, the confirmed text joins province and city with a
				// comma, e.g. province A with city B shows "A,B".
				tv_City.setText(new StringBuilder(String.valueOf(provinceList
						.get(provincePosition).getWallName())).append(",")
						.append(CityListFrom(provinceList).get(cityPosition).getCityName())
						.toString());
				wallId = provinceList.get(provincePosition).getWallName();
				cityId = CityListFrom(provinceList).get(cityPosition).getCityId(); 
				clearPosistion(dlg);
			}
		});
		setCityData(spProvince, spCity);
	}

	/**
	 * Both positions return to 0 on cancel and on confirm, so the next dialog and any CityListFrom
	 * call start from the first province again.
	 */
	protected void clearPosistion(Dialog dlg) {
		provincePosition = 0;
		cityPosition = 0;
		dlg.dismiss();
	}
	
	
	protected int provincePosition = 0; // 当前选中的省份Position
	protected int cityPosition = 0; // 当前选中的城市Position
	/**
	 * 数据填充
	 */
	protected void setCityData(WheelView spProvince, WheelView spCity) {
		List<provinceItem> provinceList = (List<provinceItem>) data;
		spProvinceAdapter = new WheelAdapterProvince(this, provinceList, spCity);
		spProvince.setViewAdapter(spProvinceAdapter);
		// The province wheel opens on the middle entry, e.g. 10 provinces selects index 5. The
		// city list is built afterwards from whatever provincePosition holds at that point.
		spProvince.setCurrentItem(provinceList.size() / 2);
		UpdateData(0, true, spCity, provinceList);
	}

	/**
	 * Turns the selected province's city maps into cityItem objects. Any missing cityId, cityName
	 * or wallName key becomes "", so a map with only cityId yields an item with an empty name.
	 */
	protected List<cityItem> CityListFrom(List<provinceItem> list) {
		List<Map<String, String>> cityList = (List) list.get(provincePosition).getCityList();
		List<cityItem> spcityList = new ArrayList<cityItem>();
		for (int i = 0; i < cityList.size(); i++) {
			cityItem mCityItem = new cityItem();
			mCityItem.setCityId(cityList.get(i).get("cityId") == null ? "":cityList.get(i).get("cityId"));
			mCityItem.setCityName(cityList.get(i).get("cityName") == null ? "":cityList.get(i).get("cityName"));
			mCityItem.setWallName(cityList.get(i).get("wallName") == null ? "":cityList.get(i).get("wallName"));
			spcityList.add(mCityItem);
		}
		return spcityList;
	}
	protected void UpdateData(int position, boolean flag, WheelView spCity,List<provinceItem> infos) {
		if (flag) {
			updateCities(spCity, CityListFrom(infos), position);
		}
	}

	/**
	 * A fresh adapter replaces the old one on each province change, and the wheel centres on the
	 * middle city, e.g. 7 cities selects index 3. The i argument is not read.
	 */
	protected void updateCities(WheelView city, List<cityItem> spcityList, int i) {
		WheelAdapterCity adapter = new WheelAdapterCity(this, spcityList);
		adapter.setTextSize(18);
		city.setViewAdapter(adapter);
		city.setCurrentItem(spcityList.size() / 2);
	}

	// 修改时的地址id
	private String id = "";
}
