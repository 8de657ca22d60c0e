/*
 * Shows a claim case's report details and one row per policy item, taken from the PolicyDto passed
 * in the launching Intent, and saves the case info to the local database. initViews reads the
 * PolicyDto and user code and binds views. initEvents then fills them, so it must run second. Each
 * onResume requeries the image table for this case and user, and shows a strip of already uploaded
 * images only when rows come back. The upload button hands the PolicyDto and case number to
 * UploadPictureActivity, so returning here runs onResume again and refreshes the strip.
 */
package com.talrivel.survey.b.android.renrato.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivel.survey.b.android.renrato.BaseActivity;
import com.talrivel.survey.b.android.renrato.DB.DBCaseInfo;
import com.talrivel.survey.b.android.renrato.DB.DBMobileUploadImg;
import com.talrivel.survey.b.android.renrato.adapter.TwoWayAdapter;
import com.talrivel.survey.b.android.renrato.adapter.UploadDocumentsTwoWayAdapter;
import com.talrivel.survey.b.android.renrato.model.CaseInfoDto;
import com.talrivel.survey.b.android.renrato.model.MobileUploadImgDto;
import com.talrivel.survey.b.android.renrato.model.PolicyDto;
import com.talrivel.survey.b.android.renrato.model.PolicyItemDto;
import com.talrivel.survey.b.android.renrato.utils.BitmapUtils;
import com.talrivel.survey.b.android.renrato.utils.DateUtil;
import com.talrivel.survey.b.android.renrato.utils.UserDataUtils;
import com.talrivel.survey.b.android.renrato.weight.SelectPicPopupWindow;
import com.talrivel.survey.b.android.renrato.weight.TwoWayView;
import com.renrato.app.R;

import java.util.List;

/**
 * 单证上传
 */
public class UploadDocumentsActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView uploaddocuments_titletext;
	private Button uploaddocuments_back;
	private TextView uploaddocuments_caseNo;
	private TextView uploaddocuments_damageDate;
	private TextView uploaddocuments_damagePlace;
	private TextView uploaddocuments_licenceNo;
	private TextView uploaddocuments_policyNo;
	private TextView uploaddocuments_xianzhong;
	private TextView uploaddocuments_xianlei;
	private TextView uploaddocuments_policyholder;
	private TextView uploaddocuments_recognizee;
	private LinearLayout uploaddocuments_ll_policyinfo;
	private Button uploaddocuments_btn_uploaddocument;
	private LinearLayout uploaddocuments_ll_uploadpic;

	private GridView uploaddocuments_gv_uploadpic;

	private SelectPicPopupWindow uploaddocumentsPicPopupWindow;

	private View item_policyinfo;

	private PolicyDto policyDto;
	private TwoWayView uploaddocuments_mTwoWayView;

	private String phoneNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uploaddocuments);
		initViews();
		initEvents();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 已上传的图片显示
		DBMobileUploadImg dbMobileUploadImg = new DBMobileUploadImg(this);
		// policyDto is set in initViews during onCreate, so it is available here. Nothing falls
		// back if the launching Intent lacked the "policyDto" extra.
		String caseNo = policyDto.getCaseInfo().getCaseNo();
		try {
			// Rows must match this case number, UploadFlag 2, SupplyFlag 1 and the current user
			// code in Mobile. Single quotes are doubled so a value such as O'Neil stays inside its
			// SQL literal, and String.valueOf turns a null into the text "null". A query exception
			// is only printed, leaving the strip as it was.
			List<MobileUploadImgDto> MobileUploadImgDtoList = dbMobileUploadImg.queryImageByCondition("CaseNo = " + "'" + String.valueOf(caseNo).replace("'", "''") + "' and UploadFlag in ('2') and SupplyFlag = '1' and Mobile = '" + String.valueOf(phoneNo).replace("'", "''") + "'");
			// 显示已上传图片
			if (MobileUploadImgDtoList != null && MobileUploadImgDtoList.size() > 0) {
				// A null or empty result hides the strip. A fresh adapter is set on every resume,
				// so images uploaded on the next screen appear when the user comes back.
				uploaddocuments_ll_uploadpic.setVisibility(View.VISIBLE);
				UploadDocumentsTwoWayAdapter adapter = new UploadDocumentsTwoWayAdapter(this, MobileUploadImgDtoList);
				uploaddocuments_mTwoWayView.setAdapter(adapter);
			} else {
				uploaddocuments_ll_uploadpic.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化
	 */
	@Override
	protected void initViews() {
		// policyDto is read here before any view work because initEvents, onResume and both click
		// listeners all dereference it.
		policyDto = (PolicyDto) this.getIntent().getSerializableExtra("policyDto");
		// The user code becomes phoneNo, which onResume matches against the Mobile column.
		phoneNo = new UserDataUtils(this.getContext()).getUserCode();
		// 报案内容
		uploaddocuments_titletext = (TextView) this.findViewById(R.id.uploaddocuments_titletext);
		uploaddocuments_back = (Button) this.findViewById(R.id.uploaddocuments_back);
		uploaddocuments_caseNo = (TextView) this.findViewById(R.id.uploaddocuments_caseNo);
		uploaddocuments_damageDate = (TextView) this.findViewById(R.id.uploaddocuments_damageDate);
		uploaddocuments_damagePlace = (TextView) this.findViewById(R.id.uploaddocuments_damagePlace);
		uploaddocuments_licenceNo = (TextView) this.findViewById(R.id.uploaddocuments_licenceNo);

		// 已上传图片
		uploaddocuments_ll_uploadpic = (LinearLayout) this.findViewById(R.id.uploaddocuments_ll_uploadpic);
		uploaddocuments_mTwoWayView = (TwoWayView) this.findViewById(R.id.uploaddocuments_mTwoWayView);

		// 保单信息
		uploaddocuments_ll_policyinfo = (LinearLayout) this.findViewById(R.id.uploaddocuments_ll_policyinfo);

		// 上传按钮
		uploaddocuments_btn_uploaddocument = (Button) this.findViewById(R.id.uploaddocuments_btn_uploaddocument);
		// 添加事件
		uploaddocuments_btn_uploaddocument.setOnClickListener(this);
		uploaddocuments_back.setOnClickListener(this);
	}

	/**
	 * 初始化
	 */
	@Override
	protected void initEvents() {
		// 全局的头部
		uploaddocuments_titletext.setText("单证上传");
		// Builds a selector that shows the bigbtn_select image when pressed and bigbtn_normal
		// otherwise.
		uploaddocuments_btn_uploaddocument.setBackgroundDrawable(BitmapUtils
				.newSelector(this, R.drawable.bigbtn_normal,
						R.drawable.bigbtn_select));

		RelativeLayout rl_common_title = (RelativeLayout) this
				.findViewById(R.id.rl_common_title);
		rl_common_title.setBackgroundDrawable(BitmapUtils.getBitmapDrawable(
				R.drawable.main_title_bg, this));

		// 案件信息的初始化

		List<PolicyItemDto> policyItemDtoList = policyDto.getPolicyItemDtoList();
		// 保存案件信息
		DBCaseInfo dbcaseInfo = new DBCaseInfo(this);
		CaseInfoDto caseInfo = policyDto.getCaseInfo();
		try {
			// Inserted each time the activity is created. A failed insert is printed and ignored,
			// so the case details below are still displayed.
			dbcaseInfo.insert(caseInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.setStringValue(uploaddocuments_caseNo, caseInfo.getCaseNo());
		this.setStringValue(uploaddocuments_licenceNo, caseInfo.getLicenseNo());
		this.setStringValue(uploaddocuments_damageDate, new DateUtil()
				.dateToStr(caseInfo.getDamageDate()));
		this.setStringValue(uploaddocuments_damagePlace,
				caseInfo.getDamagePlace());
		// 添加保单信息
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// One item_policyinfo row is inflated and appended per policy item. With a null parent,
		// the row gets the container's default layout params. The policy field references are
		// overwritten on each pass, so after the loop they point at the last row's views.
		if (policyItemDtoList != null && policyItemDtoList.size() > 0) {
			for (PolicyItemDto policyItemDto : policyItemDtoList) {
				item_policyinfo = inflater.inflate(R.layout.item_policyinfo,
						null);

				uploaddocuments_policyNo = (TextView) item_policyinfo
						.findViewById(R.id.uploaddocuments_policyNo);
				this.setStringValue(uploaddocuments_policyNo,
						policyItemDto.getPolicyNo());

				uploaddocuments_xianzhong = (TextView) item_policyinfo
						.findViewById(R.id.uploaddocuments_xianzhong);
				this.setStringValue(uploaddocuments_xianzhong,
						policyItemDto.getRiskName());

				uploaddocuments_xianlei = (TextView) item_policyinfo
						.findViewById(R.id.uploaddocuments_xianlei);
				this.setStringValue(uploaddocuments_xianlei,
						policyItemDto.getRiskClass());

				uploaddocuments_policyholder = (TextView) item_policyinfo
						.findViewById(R.id.uploaddocuments_policyholder);
				this.setStringValue(uploaddocuments_policyholder,
						policyItemDto.getTbName());

				uploaddocuments_recognizee = (TextView) item_policyinfo
						.findViewById(R.id.uploaddocuments_recognizee);
				this.setStringValue(uploaddocuments_recognizee,
						policyItemDto.getInsurantName());

				uploaddocuments_ll_policyinfo.addView(item_policyinfo);
			}

		}

	}

	/**
	 * Null or empty values become "" so the TextView is cleared instead of keeping any text from
	 * the layout.
	 */
	private void setStringValue(TextView textView, String value) {
		if (!TextUtils.isEmpty(value)) {
			textView.setText(value);
		} else {
			textView.setText("");
		}
	}

	// 添加事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.uploaddocuments_back:
			finish();
			break;
		case R.id.uploaddocuments_btn_uploaddocument:
			Intent intent = new Intent();
			intent.setClass(this, UploadPictureActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("policyDto", this.policyDto);
			// The case number travels both as its own "caseNo" extra and inside the serialized
			// policyDto. UploadPictureActivity reads the plain extra for its queries.
			intent.putExtra("caseNo", this.policyDto.getCaseInfo().getCaseNo());
			intent.putExtras(bundle);
			startActivity(intent); // 启动Activity
			break;
		default:
			break;
		}

	}

	// ------------------------------------------底部弹出的---------------------------------------------//
	private void showSelectPicPopupWindow() {
		// Anchored to the upload button's window and placed at the bottom centre of the screen.
		uploaddocumentsPicPopupWindow = new SelectPicPopupWindow(this,
				clickListener);
		uploaddocumentsPicPopupWindow.showAtLocation(
				findViewById(R.id.uploaddocuments_btn_uploaddocument),
				Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0); // 底部
	}

	// 为弹出窗口SelectPicPopupWindow的按钮添加事件，主要是Activity跳转
	private View.OnClickListener clickListener = new View.OnClickListener() {

		// The Intent is created once with the listener and reused. setClass retargets it on each
		// click, while extras from earlier clicks stay on it.
		Intent intent = new Intent();// 定义公共使用的Intent

		@Override
		public void onClick(View v) {
			Bundle policy = new Bundle();
			policy.putSerializable("policyDto", policyDto);

			switch (v.getId()) {
			case R.id.PicPopupWindow_takepic: // 拍照并保存
				intent.setClass(UploadDocumentsActivity.this,
						TakeUploadPhotoActivity.class);
				intent.putExtra("caseNo", policyDto.getCaseInfo().getCaseNo());
				// Both branches finish this screen after starting the next one. The user does not
				// return here with the back key.
				intent.putExtra("isNeedUpload", false);
				intent.putExtras(policy);
				startActivity(intent); // 启动Activity
				uploaddocumentsPicPopupWindow.dismiss();
				// 结束当前Activity
				UploadDocumentsActivity.this.finish();
				break;
			case R.id.PicPopupWindow_photoAlbum: // 从手机相册中选取相片
				intent.setClass(UploadDocumentsActivity.this,
						AlbumActivity.class);
				intent.putExtra("caseNo", policyDto.getCaseInfo().getCaseNo());
				intent.putExtras(policy);
				startActivity(intent); // 启动Activity
				uploaddocumentsPicPopupWindow.dismiss();
				// 结束当前Activity
				UploadDocumentsActivity.this.finish();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Uses TwoWayAdapter, whereas onResume fills the same view through
	 * UploadDocumentsTwoWayAdapter.
	 */
	private void setGridViewAdapter(List<MobileUploadImgDto> mobileUploadImgDtoList) {
		TwoWayAdapter adapter = new TwoWayAdapter(this, mobileUploadImgDtoList);
		uploaddocuments_mTwoWayView.setAdapter(adapter);
	}
}
