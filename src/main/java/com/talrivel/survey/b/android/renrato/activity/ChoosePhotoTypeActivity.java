/*
 * Lets the user mark damaged car parts for the case number stored in the "config" preferences
 * before taking photos, then opens NewPhototypeandvideoActivity with the chosen list. Each part
 * button is paired with a boolean flag: true means not chosen, false means chosen, and choosing
 * turns the button red and adds a thumbnail view, tagged with the button text, to the
 * photosurvey_phototype frame. onResume rebuilds photoTypeList from two fixed entries plus the
 * CarPart rows stored for the case, re-marks stored parts by code, and drops thumbnails whose part
 * is no longer stored. Deselecting deletes the matching row at once, while Next writes the whole
 * list through saveCarPart.
 */
package com.talrivel.survey.b.android.renrato.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivel.survey.b.android.renrato.AppManager;
import com.talrivel.survey.b.android.renrato.BaseActivity;
import com.talrivel.survey.b.android.renrato.DB.DBCarPart;
import com.talrivel.survey.b.android.renrato.model.CarPart;
import com.talrivel.survey.b.android.renrato.utils.BitmapUtils;
import com.talrivel.survey.b.android.renrato.utils.DataUtils;
import com.talrivel.survey.b.android.renrato.utils.DateUtil;
import com.renrato.app.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**拍照前选择受损位置部位**/
public class ChoosePhotoTypeActivity extends BaseActivity implements
		View.OnClickListener{

	private Button photosurvey_next;															//下一步
	private Button photosurvey_yinqinggai,photosurvey_zuoqianchemen,photosurvey_zuohouchemen;	//引擎盖，左前车门，左后车门
	private Button photosurvey_qianbaoxiangang,photosurvey_zuoqianyiziban,photosurvey_zuohouyiziban;	//前保险杠，左前翼子板，左后翼子板
	private Button photosurvey_cheding,photosurvey_houbeixianggai,photosurvey_youhouyiziban;	//车顶，后备箱盖，右后翼子板
	private Button photosurvey_youqianyiziban,photosurvey_houbaoxiangang,photosurvey_youhouchemen;//右前翼子板，后保险杠，右后车门
	private Button photosurvey_youqianchemen;													//右前车门
	/**
	 * Selection flags, one per part button: true means the part is not selected, so the next tap
	 * or stored code selects it; false means it is selected and a thumbnail exists for it.
	 */
	private boolean youqianchemen=true;
	private boolean houbaoxiangang=true;
	private boolean youqianyiziban=true;
	private boolean youhouyiziban=true;
	private boolean houbeixianggai=true;
	private boolean cheding=true;
	private boolean zuohouyiziban=true;
	private boolean zuoqianyiziban=true;
	private boolean qianbaoxiangang=true;
	private boolean zuohouchemen=true;
	private boolean zuoqianchemen=true;
	private boolean yinqinggai=true;
	private boolean youhouchemen=true;
	private FrameLayout photosurvey_phototype;
	/**
	 * Tags of the thumbnail views already in photosurvey_phototype, rebuilt from the frame's
	 * children on each onResume and used to avoid adding a second thumbnail for the same tag.
	 */
	private List<String> photosurvey_phototype_List;	//选预车部位
	private LayoutInflater inflater;
	private TextView photosurvey_titletext;										//标题
	private Button photosurvey_back;												//返回按钮
	private Button photosurvey_menu;												//菜单按钮
	private RelativeLayout photosurv_rl_title;
	private Context context;
	private DBCarPart dbCarPart;
	private String caseNo;
	/**
	 * Part names sent to the next screen and saved: two fixed entries, then stored part names and
	 * button texts, with no duplicates.
	 */
	private ArrayList<String> photoTypeList;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choosephototype);
		AppManager.getAppManager().addActivity(this);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		// Case number shared through the "config" preferences; if the key is missing it becomes
		// the empty default, and queries and saves then use that value.
		SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		context = this.getApplicationContext();
		caseNo = sp.getString("caseNumber", "");
		photosurvey_phototype=(FrameLayout) findViewById(R.id.photosurvey_phototype);
		photosurvey_yinqinggai=(Button) findViewById(R.id.photosurvey_yinqinggai);
		photosurvey_zuoqianchemen=(Button) findViewById(R.id.photosurvey_zuoqianchemen);
		photosurvey_zuohouchemen=(Button) findViewById(R.id.photosurvey_zuohouchemen);
		photosurvey_qianbaoxiangang=(Button) findViewById(R.id.photosurvey_qianbaoxiangang);
		photosurvey_zuoqianyiziban=(Button) findViewById(R.id.photosurvey_zuoqianyiziban);
		photosurvey_zuohouyiziban=(Button) findViewById(R.id.photosurvey_zuohouyiziban);
		photosurvey_cheding=(Button) findViewById(R.id.photosurvey_cheding);
		photosurvey_houbeixianggai=(Button) findViewById(R.id.photosurvey_houbeixianggai);
		photosurvey_youhouyiziban=(Button) findViewById(R.id.photosurvey_youhouyiziban);
		photosurvey_youqianyiziban=(Button) findViewById(R.id.photosurvey_youqianyiziban);
		photosurvey_houbaoxiangang=(Button) findViewById(R.id.photosurvey_houbaoxiangang);
		photosurvey_youqianchemen=(Button) findViewById(R.id.photosurvey_youqianchemen);
		photosurvey_youhouchemen=(Button) findViewById(R.id.photosurvey_youhouchemen);
		photosurvey_next=(Button)findViewById(R.id.photosurvey_next);
		photosurvey_titletext = (TextView) findViewById(R.id.photosurvey_titletext);
		photosurvey_back = (Button) findViewById(R.id.photosurvey_back);
		photosurvey_menu = (Button) findViewById(R.id.photosurvey_menu);
		photosurv_rl_title=(RelativeLayout) findViewById(R.id.photosurv_rl_title);
	}

	@Override
	protected void initEvents() {
		// Needs context, so initViews must run first, as onCreate does.
		photosurv_rl_title.setBackgroundDrawable(BitmapUtils.getBitmapDrawable(R.drawable.main_title_bg,context));
		photosurvey_next.setBackgroundDrawable(BitmapUtils.newSelector(context, R.drawable.bigbtn_normal, R.drawable.bigbtn_normal));
		photosurvey_titletext.setText("拍照查勘");				//标题
		photosurvey_yinqinggai.setOnClickListener(this);
		photosurvey_zuoqianchemen.setOnClickListener(this);
		photosurvey_zuohouchemen.setOnClickListener(this);
		photosurvey_qianbaoxiangang.setOnClickListener(this);
		photosurvey_zuoqianyiziban.setOnClickListener(this);
		photosurvey_zuohouyiziban.setOnClickListener(this);
		photosurvey_cheding.setOnClickListener(this);
		photosurvey_houbeixianggai.setOnClickListener(this);
		photosurvey_youhouyiziban.setOnClickListener(this);
		photosurvey_youqianyiziban.setOnClickListener(this);
		photosurvey_houbaoxiangang.setOnClickListener(this);
		photosurvey_youqianchemen.setOnClickListener(this);
		photosurvey_youhouchemen.setOnClickListener(this);

		photosurvey_next.setOnClickListener(this);
		//返回
		photosurvey_back.setOnClickListener(this);
		photosurvey_menu.setOnClickListener(this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Recreated on every resume, so the list always starts from the two fixed entries and is
		// then filled from the database instead of keeping names from an earlier visit.
		photoTypeList = new ArrayList<String>();

		photoTypeList.add("45度全景图");
		photoTypeList.add("车架号");

		dbCarPart = new DBCarPart(this.getApplicationContext());
		photosurvey_phototype_List = new ArrayList<String>();
		try {
			// The frame's children survive a pause, so their tags are collected here so that
			// thumbnails already shown are not inflated again.
			int childCount = photosurvey_phototype.getChildCount();
			if (childCount>0) {
				for (int k = 0; k < childCount; k++) {	
					View childAt = photosurvey_phototype.getChildAt(k);
					String viewtag = (String) childAt.getTag();
					if (!photosurvey_phototype_List.contains(viewtag)) {
						photosurvey_phototype_List.add(viewtag);
					}
				}
			}

			// Single quotes in caseNo are doubled so the value stays one SQL string literal.
			List<CarPart> carParts = dbCarPart.findByCondition(" CaseNo = '" + caseNo.replace("'", "''") + "'");
			System.out.println("carParts:"+carParts.size());
			for (int i = 0; i < carParts.size(); i++) {
				String carPartName = carParts.get(i).getCarPartName();
				// A stored name already in the list, such as a fixed entry, is not added twice.
				if (!photoTypeList.contains(carParts.get(i).getCarPartName())) {
					photoTypeList.add(carPartName);
				}
				// Re-marks the stored part by its code; changeButtonStatus acts only while the
				// flag is still true, so a part that is already selected keeps its single
				// thumbnail.
				changeButtonStatus(carParts.get(i).getCarPartCode());
			}

			DataUtils dataUtils = new DataUtils();
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < photosurvey_phototype_List.size(); i++) {
				String photoType = photosurvey_phototype_List.get(i);
				// A thumbnail whose tag is not in the rebuilt photoTypeList was shown before, but
				// its part is no longer stored for the case. Its name is turned into a code, the
				// button is reset, and the tag is collected for removal below.
				if (!photoTypeList.contains(photoType)) {
					String imageType2code = dataUtils.ImageType2code(photoType);
					removeButton(imageType2code);
					list.add(photoType);
				}
			}

			// Tags are removed in a second pass so the list is not changed while the loop above is
			// still walking it by index.
			for (int i = 0; i < list.size(); i++) {
				if (photosurvey_phototype_List.contains(list.get(i))) {
					photosurvey_phototype_List.remove(list.get(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Resets the button for a code from "1" to "13": the flag goes back to true and
	 * removePhotoTypeBack clears its thumbnail and stored row; any other code does nothing. It
	 * does not touch the two lists, because onResume updates them itself.
	 */
	private void removeButton(String ImageType)
	{
		if (ImageType.equals("1")) {
			yinqinggai = true;
			removePhotoTypeBack(photosurvey_yinqinggai);
		}
		else if (ImageType.equals("2")) {
			zuoqianchemen = true;
			removePhotoTypeBack(photosurvey_zuoqianchemen);
		}
		else if (ImageType.equals("3")) {
			zuohouchemen = true;
			removePhotoTypeBack(photosurvey_zuohouchemen);
		}
		else if (ImageType.equals("4")) {
			qianbaoxiangang = true;
			removePhotoTypeBack(photosurvey_qianbaoxiangang);
		}
		else if (ImageType.equals("5")) {
			zuoqianyiziban = true;
			removePhotoTypeBack(photosurvey_zuoqianyiziban);
		}
		else if (ImageType.equals("6")) {
			zuohouyiziban = true;
			removePhotoTypeBack(photosurvey_zuohouyiziban);
		}
		else if (ImageType.equals("7")) {
			cheding = true;
			removePhotoTypeBack(photosurvey_cheding);
		}
		else if (ImageType.equals("8")) {
			houbeixianggai = true;
			removePhotoTypeBack(photosurvey_houbeixianggai);
		}
		else if (ImageType.equals("9")) {
			youhouyiziban = true;
			removePhotoTypeBack(photosurvey_youhouyiziban);
		}
		else if (ImageType.equals("10")) {
			youqianyiziban = true;
			removePhotoTypeBack(photosurvey_youqianyiziban);
		}
		else if (ImageType.equals("11")) {
			houbaoxiangang = true;
			removePhotoTypeBack(photosurvey_houbaoxiangang);
		}
		else if (ImageType.equals("12")) {
			youhouchemen = true;
			removePhotoTypeBack(photosurvey_youhouchemen);
		}
		else if (ImageType.equals("13")) {
			youqianchemen = true;
			removePhotoTypeBack(photosurvey_youqianchemen);
		}
				
	}
	
	/**
	 * Selects the button for a stored code only if its flag is still true. For example, code "5"
	 * with zuoqianyiziban true sets the flag to false, turns the button red and adds its
	 * thumbnail; a second row with code "5" finds the flag false and is skipped.
	 */
	private void changeButtonStatus(String ImageType)
	{
		if (ImageType.equals("1") && yinqinggai) {
			yinqinggai = false;
			choosePhotoType(R.drawable.phototype_yinqingai, photosurvey_yinqinggai);
		}
		else if (ImageType.equals("2") && zuoqianchemen) {
			zuoqianchemen = false;
			choosePhotoType(R.drawable.phototype_zuoqianchemen, photosurvey_zuoqianchemen);
		}
		else if (ImageType.equals("3") && zuohouchemen) {
			zuohouchemen = false;
			choosePhotoType(R.drawable.phototype_zuohouchemen, photosurvey_zuohouchemen);
		}
		else if (ImageType.equals("4") && qianbaoxiangang) {
			qianbaoxiangang = false;
			choosePhotoType(R.drawable.phototype_qianbaoxiangang, photosurvey_qianbaoxiangang);
		}
		else if (ImageType.equals("5") && zuoqianyiziban) {
			zuoqianyiziban = false;
			choosePhotoType(R.drawable.phototype_zuoqianyiziban, photosurvey_zuoqianyiziban);
		}
		else if (ImageType.equals("6") && zuohouyiziban) {
			zuohouyiziban = false;
			choosePhotoType(R.drawable.phototype_zuohouyiziban, photosurvey_zuohouyiziban);
		}
		else if (ImageType.equals("7") && cheding) {
			cheding = false;
			choosePhotoType(R.drawable.phototype_cheding, photosurvey_cheding);
		}
		else if (ImageType.equals("8") && houbeixianggai) {
			houbeixianggai = false;
			choosePhotoType(R.drawable.phototype_houbeixianggai, photosurvey_houbeixianggai);
		}
		else if (ImageType.equals("9") && youhouyiziban) {
			youhouyiziban = false;
			choosePhotoType(R.drawable.phototype_youhouyiziban, photosurvey_youhouyiziban);
		}
		else if (ImageType.equals("10") && youqianyiziban) {
			youqianyiziban = false;
			choosePhotoType(R.drawable.phototype_youqianyiziban, photosurvey_youqianyiziban);
		}
		else if (ImageType.equals("11") && houbaoxiangang) {
			houbaoxiangang = false;
			choosePhotoType(R.drawable.phototype_houbaoxianggang, photosurvey_houbaoxiangang);
		}
		else if (ImageType.equals("12") && youhouchemen) {
			youhouchemen = false;
			choosePhotoType(R.drawable.phototype_youhouchemen, photosurvey_youhouchemen);
		}
		else if (ImageType.equals("13") && youqianchemen) {
			youqianchemen = false;
			choosePhotoType(R.drawable.phototype_youqianchemen, photosurvey_youqianchemen);
		}
				
	}
	
	/**
	 * Turns every entry of photoTypeList, fixed entries included, into a CarPart with its list
	 * index as ID, the code from DataUtils, the case number and the current time, then hands the
	 * whole list to insertAll with the case number; a failed insert is only printed and does not
	 * stop the caller.
	 */
	public void saveCarPart()
	{
		List<CarPart> carPartList = new ArrayList<CarPart>();
		for (int i = 0;i < photoTypeList.size();i++) {
			String partTypeName = photoTypeList.get(i);
			CarPart carPart = new CarPart();
			// IDs restart at 0 on every save, so they follow list position rather than being
			// unique across saves.
			carPart.setID(i);
			carPart.setCarPartName(partTypeName);
			carPart.setCarPartCode(new DataUtils().ImageType2code(partTypeName));
			carPart.setCaseNo(caseNo);
			carPart.setInputTime(DateUtil.formatDateFull(new Date()));
			carPartList.add(carPart);
		}
		try {
			dbCarPart.insertAll(carPartList,caseNo);
			Log.i("syso", caseNo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Used only by the Next branch; the other branches ignore it.
		Intent intent = new Intent();
		switch (v.getId()) {
		//返回摁钮
		case R.id.photosurvey_back:
			finish();
			break;
		case R.id.photosurvey_yinqinggai:
			// Each part case toggles the same way: a true flag selects the part and sets the flag
			// to false; a false flag deselects it, sets the flag to true and deletes its stored
			// row.
			if(yinqinggai){
				yinqinggai=false;	
				choosePhotoType(R.drawable.phototype_yinqingai,photosurvey_yinqinggai);
		    }else{
				yinqinggai=true;
		    	removePhotoType(photosurvey_yinqinggai);
		    }
			break;
		case R.id.photosurvey_zuoqianchemen:
			if(zuoqianchemen){
				zuoqianchemen=false;
				choosePhotoType(R.drawable.phototype_zuoqianchemen,photosurvey_zuoqianchemen);
			}else{
				zuoqianchemen=true;
				removePhotoType(photosurvey_zuoqianchemen);
			}
			break;
		case R.id.photosurvey_zuohouchemen:
			if (zuohouchemen) {
				zuohouchemen=false;
				choosePhotoType(R.drawable.phototype_zuohouchemen,photosurvey_zuohouchemen);
			}else{
				zuohouchemen=true;
				removePhotoType(photosurvey_zuohouchemen);
			}
			break;
		case  R.id.photosurvey_qianbaoxiangang:
			if (qianbaoxiangang) {
				qianbaoxiangang=false;
				choosePhotoType(R.drawable.phototype_qianbaoxiangang,photosurvey_qianbaoxiangang);
			}else{
				qianbaoxiangang=true;
				removePhotoType(photosurvey_qianbaoxiangang);
			}
			break;
		case R.id.photosurvey_zuoqianyiziban:
			if (zuoqianyiziban) {
				zuoqianyiziban=false;
				choosePhotoType(R.drawable.phototype_zuoqianyiziban,photosurvey_zuoqianyiziban);
			}else{
				zuoqianyiziban=true;
				removePhotoType(photosurvey_zuoqianyiziban);
			}
			break;
		case R.id.photosurvey_zuohouyiziban:
			if (zuohouyiziban) {
				zuohouyiziban=false;
				choosePhotoType(R.drawable.phototype_zuohouyiziban,photosurvey_zuohouyiziban);
			}else{
				zuohouyiziban=true;
				removePhotoType(photosurvey_zuohouyiziban);
			}
			break;
		case R.id.photosurvey_cheding:
			if (cheding) {
				cheding=false;
				choosePhotoType(R.drawable.phototype_cheding,photosurvey_cheding);
			}else{
				cheding=true;
				removePhotoType(photosurvey_cheding);
			}
			break;
		case R.id.photosurvey_houbeixianggai:
			if (houbeixianggai) {
				houbeixianggai=false;
				choosePhotoType(R.drawable.phototype_houbeixianggai,photosurvey_houbeixianggai);
			}else{
				houbeixianggai=true;
				removePhotoType(photosurvey_houbeixianggai);
			}
		    break;
		case R.id.photosurvey_youhouyiziban:
			if (youhouyiziban) {
				youhouyiziban=false;
				choosePhotoType(R.drawable.phototype_youhouyiziban,photosurvey_youhouyiziban);
			}else{
				youhouyiziban=true;
				removePhotoType(photosurvey_youhouyiziban);
			}
			break;
		case R.id.photosurvey_youqianyiziban:
			if (youqianyiziban) {
				youqianyiziban=false;
				choosePhotoType(R.drawable.phototype_youqianyiziban,photosurvey_youqianyiziban);
			}else{
				youqianyiziban=true;
				removePhotoType(photosurvey_youqianyiziban);
			}
			break;
		case R.id.photosurvey_houbaoxiangang:
			if (houbaoxiangang) {
				houbaoxiangang=false;
				choosePhotoType(R.drawable.phototype_houbaoxianggang,photosurvey_houbaoxiangang);
			}else{
				houbaoxiangang=true;
				removePhotoType(photosurvey_houbaoxiangang);
			}
			break;
		case R.id.photosurvey_youhouchemen:
			if (youhouchemen) {
				youhouchemen=false;
				choosePhotoType(R.drawable.phototype_youhouchemen,photosurvey_youhouchemen);
			}else{
				youhouchemen=true;
				removePhotoType(photosurvey_youhouchemen);
			}
			break;
		case R.id.photosurvey_youqianchemen:
			if (youqianchemen) {
				youqianchemen=false;
				choosePhotoType(R.drawable.phototype_youqianchemen,photosurvey_youqianchemen);
			}else{
				youqianchemen=true;
				removePhotoType(photosurvey_youqianchemen);
			}
			break;
		case R.id.photosurvey_next:
			// The first two entries are always the fixed ones, so a size above 2 means at least
			// one part was chosen. For example, the fixed entries plus one door give 3, so the
			// list is saved and passed on; with nothing chosen the size is 2 and a toast asks for
			// a damaged part.
			if (photoTypeList != null && photoTypeList.size() > 2) {
				saveCarPart();
				intent.setClass(this, NewPhototypeandvideoActivity.class);
				intent.putStringArrayListExtra("photoTypeList", photoTypeList);
				startActivity(intent);
			} else {
				Toast.makeText(getApplicationContext(), "请选择受损部位", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	
	/**选择的车辆部位*/
	private void choosePhotoType(int phototype,Button button)
	{
		// The button's trimmed text becomes the thumbnail tag and the list entry, so the text must
		// match the names that DataUtils.ImageType2code and the stored rows use.
		button.setBackgroundResource(R.drawable.phototype_btn_red_bg);
		ColorStateList red = this.getResources().getColorStateList(R.color.red);
		button.setTextColor(red);
		String buttontag = button.getText().toString().trim();
		inflater=(LayoutInflater) (getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		View view = inflater.inflate(R.layout.item_phototype, null);
		ImageView photo_iv = view.findViewById(R.id.photo_iv);
		photo_iv.setImageBitmap(BitmapUtils.readBitMap(this.getApplicationContext(), phototype));
		photo_iv.setScaleType(ImageView.ScaleType.FIT_START);
		// The tag is what removePhotoType, removePhotoTypeBack and onResume compare against the
		// button text, so it must stay a String.
		view.setTag(buttontag);
		// This only checks tags collected in onResume; views added here are not put into that
		// list, so repeated selection is kept out by the button flags.
		if (!photosurvey_phototype_List.contains(buttontag)) {
			photosurvey_phototype.addView(view);
		}
		// Keeps photoTypeList free of duplicates when a stored part is selected again.
		if (!photoTypeList.contains(buttontag)) {
			photoTypeList.add(buttontag);
		}
	}
	
	/**移除受损部位*/
	private void removePhotoType(Button button)
	{
		// Deselects a part: the button goes black, and the first thumbnail whose tag equals the
		// button text is removed from both lists, from the frame and from the stored rows for this
		// case. childCount is read before the loop, and the loop stops after one removal, so
		// shifted child indices are never read.
		int childCount = photosurvey_phototype.getChildCount();
		String buttontag = button.getText().toString().trim();
		button.setBackgroundResource(R.drawable.phototype_btn_black_bg);
		ColorStateList black = this.getResources().getColorStateList(R.color.black);
		button.setTextColor(black);
		for (int i = 0;i < childCount;i++) {
			View childAt = photosurvey_phototype.getChildAt(i);
			String viewtag = (String) childAt.getTag();
			if (viewtag.equals(buttontag)) {
				photoTypeList.remove(viewtag);
				photosurvey_phototype_List.remove(viewtag);
				photosurvey_phototype.removeView(childAt);
				// Deletes by part name and case number, so the row is gone even if Next is never
				// pressed.
				dbCarPart.deleteByCondition("CarPartName = '" + viewtag + "' AND CaseNo = '" + caseNo.replace("'", "''") + "'");
				break;
			}
		}
	}
	
	/**移除受损部位 - 返回*/
	@SuppressWarnings("deprecation")
	private void removePhotoTypeBack(Button button)
	{
		// Same as removePhotoType except that photoTypeList and photosurvey_phototype_List are
		// left alone, because its only caller, onResume through removeButton, has already decided
		// the tag is missing and prunes its own list afterwards.
		int childCount = photosurvey_phototype.getChildCount();
		String buttontag = button.getText().toString().trim();
		button.setBackgroundResource(R.drawable.phototype_btn_black_bg);
		ColorStateList black = this.getResources().getColorStateList(R.color.black);
		button.setTextColor(black);
		for (int i = 0;i < childCount;i++) {
			View childAt = photosurvey_phototype.getChildAt(i);
			String viewtag = (String) childAt.getTag();
			if (viewtag.equals(buttontag)) {
				// Removing the view while indexing is safe here only because of the break right
				// after the delete.
				photosurvey_phototype.removeView(childAt);
				dbCarPart.deleteByCondition("CarPartName = '" + viewtag + "' AND CaseNo = '" + caseNo.replace("'", "''") + "'");
				break;
			}
		}
	}

}
