/*
 * Confirms the photo types captured for the selected case. It lays out the names received in the
 * "photoTypeList" extra three to a row and offers a button that opens the grid review screen with
 * the same list. initViews resolves the case number through DataUtils, counts the case's stored
 * images, and prepares the inflater and the car-part database helper. initEvents, which must run
 * after it, then loads the case's car parts and builds the rows. Registering with AppManager lets
 * a later finish-all close this screen.
 */
package com.talrivel.survey.b.android.renrato.activity;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivel.survey.b.android.renrato.AppManager;
import com.talrivel.survey.b.android.renrato.BaseActivity;
import com.talrivel.survey.b.android.renrato.DB.DBCarPart;
import com.talrivel.survey.b.android.renrato.DB.DBMobileUploadImg;
import com.talrivel.survey.b.android.renrato.model.CarPart;
import com.talrivel.survey.b.android.renrato.model.MobileUploadImgDto;
import com.talrivel.survey.b.android.renrato.utils.BitmapUtils;
import com.talrivel.survey.b.android.renrato.utils.DataUtils;
import com.renrato.app.R;

import java.util.ArrayList;
import java.util.List;

public class DocunmentConfirmActivity extends BaseActivity implements View.OnClickListener {

	private Button docunmentconfirm_back;

	private TextView damagedpart_left;

	private TextView damagedpart_middle;

	private TextView damagedpart_right;

	private View inflate;

	private LayoutInflater inflater;

	private Button docunmentconfirm_menu;

	private TextView docunmentconfirm_titletext;

	private LinearLayout docunmentconfirm_damagedPart;

	private Button docunmentconfirm_scanphotoandvideo;

	private StringBuffer parts = new StringBuffer();

	private List<CarPart> carParts;
	private DBCarPart dbCarPart;
	private String caseNo;
	private ArrayList<String> photoTypeList;

	/**
	 * Number of image records stored for the case, set in initViews; it stays 0 if the query
	 * throws.
	 */
	private int imageCount;// 图片数量

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_docunmentconfirm);
		AppManager.getAppManager().addActivity(this);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		photoTypeList = getIntent().getStringArrayListExtra("photoTypeList");
		docunmentconfirm_back = (Button) findViewById(R.id.docunmentconfirm_back);
		docunmentconfirm_menu = (Button) findViewById(R.id.docunmentconfirm_menu);
		docunmentconfirm_titletext = (TextView) findViewById(R.id.docunmentconfirm_titletext);
		docunmentconfirm_damagedPart = (LinearLayout) findViewById(R.id.docunmentconfirm_damagedPart);
		docunmentconfirm_scanphotoandvideo = (Button) findViewById(R.id.docunmentconfirm_scanphotoandvideo);
		dbCarPart = new DBCarPart(getApplicationContext());
		DataUtils dataUtils = new DataUtils();
		// The case number comes from DataUtils, not from the intent, and every query in this class
		// filters on it.
		caseNo = dataUtils.getSelectCaseNo(getApplicationContext());
		DBMobileUploadImg dbMobileUploadImg = new DBMobileUploadImg(getContext());
		List<MobileUploadImgDto> queryImageByCondition;
		List<MobileUploadImgDto> qitaList;
		try {
			// The condition text carries its own ORDER BY clause after the case filter.
			queryImageByCondition = dbMobileUploadImg.queryImageByCondition("CaseNo = " + quote(caseNo) + " ORDER BY ImgType");
			imageCount = queryImageByCondition.size();
			qitaList = dbMobileUploadImg.queryImageByCondition("CaseNo = "+ quote(caseNo) + " and ImgType = '17' ORDER BY ImgType");
			if (qitaList != null) {
				qitaList.size();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void initEvents() {
		docunmentconfirm_titletext.setText("取证确认");
		docunmentconfirm_scanphotoandvideo.setOnClickListener(this);
		docunmentconfirm_back.setOnClickListener(this);
		RelativeLayout rl_common_title = (RelativeLayout) findViewById(R.id.rl_common_title);
		rl_common_title.setBackgroundDrawable(BitmapUtils.getBitmapDrawable(R.drawable.main_title_bg, this));
		docunmentconfirm_scanphotoandvideo.setBackgroundDrawable(BitmapUtils.newSelector(this, R.drawable.bigbtn_normal, R.drawable.bigbtn_select));
		// 查询车体部件
		try {
			// A failure here is only printed. The rows below are built from photoTypeList alone
			// and do not read carParts.
			carParts = dbCarPart.findByCondition(" CaseNo = " + quote(caseNo));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 划分每3个受损部位显示字符串
		List<String> tmp = new ArrayList<String>();
		// Splits the list into consecutive chunks of three, with a shorter last chunk: seven types
		// give [0,3), [3,6) and [6,7), which become rows of 3, 3 and 1. Both branches produce the
		// same chunks; when the size is a multiple of three, every chunk is full. subList returns
		// views of photoTypeList, not copies.
		int k = 0;
		int size = photoTypeList.size();
		ArrayList<List<String>> TypeList = new ArrayList<List<String>>();
		if (size % 3 == 0) {
			for (int i = 0; i < photoTypeList.size(); i += 3) {
				tmp = photoTypeList.subList(i, i + 3);
				TypeList.add(tmp);
				k++;
			}
		} else {
			for (int i = 0; i < size; i += 3) {
				if (size - i >= 3) {
					tmp = photoTypeList.subList(i, i + 3);
					TypeList.add(tmp);
					k++;
				} else {
					tmp = photoTypeList.subList(i, size);
					TypeList.add(tmp);
					k++;
				}
			}
		}
		// 添加受损部位数据显示到xml
		docunmentconfirm_damagedPart.removeAllViews();
		for (List<String> list : TypeList) {
			int valueSize = list.size();
			inflate = inflater.inflate(R.layout.item_docunmentconfirm_damagedpart, null);
			damagedpart_left = inflate.findViewById(R.id.damagedpart_left);
			damagedpart_middle = inflate.findViewById(R.id.damagedpart_middle);
			damagedpart_right = inflate.findViewById(R.id.damagedpart_right);
			// Each chunk holds one to three entries because a chunk starts only while i < size, so
			// the default case is never reached.
			switch (valueSize) {
			case 1:
				damagedpart_left.setText(list.get(0));
				// INVISIBLE, unlike GONE, keeps the empty cells' space, so a short last row stays
				// aligned with the full rows above it.
				damagedpart_middle.setVisibility(View.INVISIBLE);
				damagedpart_right.setVisibility(View.INVISIBLE);
				break;
			case 2:
				damagedpart_left.setText(list.get(0));
				damagedpart_middle.setText(list.get(1));
				damagedpart_right.setVisibility(View.INVISIBLE);
				break;
			case 3:
				damagedpart_left.setText(list.get(0));
				damagedpart_middle.setText(list.get(1));
				damagedpart_right.setText(list.get(2));
				break;
			default:
				break;
			}
			docunmentconfirm_damagedPart.addView(inflate);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.docunmentconfirm_back:
			finish();
			break;
		case R.id.docunmentconfirm_scanphotoandvideo:
			// This screen is not finished here, so Back from the grid review returns to it.
			Intent intent = new Intent(DocunmentConfirmActivity.this, ScanPhotoAndVideoActivityGrid.class);
			intent.putStringArrayListExtra("photoTypeList", photoTypeList);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Wraps String.valueOf(value) in single quotes and doubles any quote inside it, so a null case
	 * number becomes the text 'null'.
	 */
	private static String quote(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
}
