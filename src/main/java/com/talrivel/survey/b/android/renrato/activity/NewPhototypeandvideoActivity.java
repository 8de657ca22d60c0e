/*
 * Builds a photo-and-video survey screen for one case, whose case number is read from the "config"
 * preferences. On each resume it queries the upload-image table for this case, groups the images
 * by photo type into list rows (types 14 and 15 first, the rest in ascending code order) and shows
 * the recorded videos in a horizontal strip in the list footer. Footer buttons launch the system
 * video recorder, whose result is stored as a new row with FileFlag "1", or open the type chooser,
 * or move on to the preview screen once every selected type has a photo. Recording state lives in
 * fields that survive recreation through the saved instance bundle.
 */
package com.talrivel.survey.b.android.renrato.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivel.survey.b.android.renrato.AppManager;
import com.talrivel.survey.b.android.renrato.BaseActivity;
import com.talrivel.survey.b.android.renrato.DB.DBCarPart;
import com.talrivel.survey.b.android.renrato.DB.DBCaseInfo;
import com.talrivel.survey.b.android.renrato.DB.DBMobileUploadImg;
import com.talrivel.survey.b.android.renrato.GPS.LocationUtils;
import com.talrivel.survey.b.android.renrato.adapter.AddVideoTwoWayAdapter;
import com.talrivel.survey.b.android.renrato.adapter.NewAdapter;
import com.talrivel.survey.b.android.renrato.deleteListView.SwipeToDeleteListView;
import com.talrivel.survey.b.android.renrato.model.CarPart;
import com.talrivel.survey.b.android.renrato.model.CaseInfoDto;
import com.talrivel.survey.b.android.renrato.model.MobileUploadImgDto;
import com.talrivel.survey.b.android.renrato.utils.BitmapUtils;
import com.talrivel.survey.b.android.renrato.utils.CreateFile;
import com.talrivel.survey.b.android.renrato.utils.DataUtils;
import com.talrivel.survey.b.android.renrato.utils.DateUtil;
import com.talrivel.survey.b.android.renrato.utils.EditTextUtils;
import com.talrivel.survey.b.android.renrato.utils.UserDataUtils;
import com.talrivel.survey.b.android.renrato.weight.ListViewCompat;
import com.talrivel.survey.b.android.renrato.weight.POJOData;
import com.talrivel.survey.b.android.renrato.weight.TwoWayView;
import com.renrato.app.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Registers itself as click listener for the header and footer buttons. The touch handler and
 * swipe-delete callback rebuild or inspect the same mVerticalList and photoTypeList that onResume
 * fills.
 */
public class NewPhototypeandvideoActivity extends BaseActivity implements
		View.OnClickListener, View.OnTouchListener,
		SwipeToDeleteListView.OnItemDeletedListener {

	private ListViewCompat newPhototypeandvideo_ListView;
	private SharedPreferences sp;
	private String caseNo;
	private Button newPhototypeandvideo_back;
	private Button newPhototypeandvideo_menu;
	private TextView newPhototypeandvideo_titletext;
	private DBMobileUploadImg dbMobileUploadImg;
	private DBCaseInfo dbCaseInfo;
	/**
	 * Videos for this case and user, reloaded on every resume and fed to the footer's horizontal
	 * strip.
	 */
	private List<MobileUploadImgDto> videos;
	private TwoWayView footview_addvideo_mTwoWayView;
	private Button footview_docunmentConfirm;
	private EditTextUtils footview_remark_input;
	private DataUtils dataUtils;
	/**
	 * Scratch field overwritten by getImageList and onTouch with the code of the type being looked
	 * up.
	 */
	private String imageType2code;
	private LinearLayout linearLayout;
	private Button footview_continueAdd;
	private Button footview_addVideo;
	/**
	 * Set by recordingVideo and read back in onActivityResult, so it and the two path fields are
	 * kept in the saved bundle.
	 */
	private String videoName;
	private String fILE_PATH;
	private Context context;
	private Date startTime;
	private Date endtTime;
	private RelativeLayout footview_rl_continueAdd;
	/**
	 * Photo type names in display order, matching mVerticalList row for row after onResume; passed
	 * to the adapter and to the preview screen.
	 */
	private ArrayList<String> photoTypeList;
	private List<POJOData> mVerticalList = new ArrayList<POJOData>();
	private LinearLayout phototypeandvideo_ll;
	private RelativeLayout rl_common_title;
	private String phoneNo;
	private long videosize;
	private String folderName;
	private long startTime_long;

	@Override
	protected void initEvents() {
		caseNo = sp.getString("caseNumber", "");

		newPhototypeandvideo_titletext.setText("拍照查勘");
		newPhototypeandvideo_back.setOnClickListener(this);
		newPhototypeandvideo_menu.setOnClickListener(this);

		RelativeLayout rl_common_title = (RelativeLayout) findViewById(R.id.rl_common_title);
		rl_common_title.setBackgroundDrawable(BitmapUtils.getBitmapDrawable(
				R.drawable.main_title_bg, this));

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View footview = inflater.inflate(
				R.layout.item_new_phototypeandvideo_footview, null);
		footview.setClickable(false);
		footview_addVideo = footview.findViewById(R.id.footview_addVideo);
		footview_continueAdd = (Button) footview
				.findViewById(R.id.footview_continueAdd);
		footview_addvideo_mTwoWayView = (TwoWayView) footview
				.findViewById(R.id.footview_addvideo_mTwoWayView);
		footview_remark_input = (EditTextUtils) footview
				.findViewById(R.id.footview_remark_input);
		footview_rl_continueAdd = (RelativeLayout) footview
				.findViewById(R.id.footview_rl_continueAdd);
		phototypeandvideo_ll = (LinearLayout) footview
				.findViewById(R.id.phototypeandvideo_ll);

		footview_docunmentConfirm
				.setBackgroundDrawable(BitmapUtils.newSelector(context,
						R.drawable.bigbtn_normal, R.drawable.bigbtn_normal));

		RelativeLayout rl_common_title1 = (RelativeLayout) findViewById(R.id.rl_common_title);
		rl_common_title1.setBackgroundDrawable(BitmapUtils.getBitmapDrawable(
				R.drawable.main_title_bg, context));

		// The footer is added here, in onCreate, before onResume calls setAdapter, since older
		// ListView versions reject addFooterView after an adapter is set.
		newPhototypeandvideo_ListView.addFooterView(footview);

		footview_addVideo.setOnClickListener(this);
		footview_continueAdd.setOnClickListener(this);
		footview_docunmentConfirm.setOnClickListener(this);
		footview_rl_continueAdd.setOnClickListener(this);
		phototypeandvideo_ll.setOnClickListener(this);
	}

	@Override
	protected void initViews() {
		// context must be set before the database helpers below are constructed with it.
		context = this.getContext();
		phoneNo = new UserDataUtils(context).getUserCode();
		footview_docunmentConfirm = (Button) findViewById(R.id.footview_docunmentConfirm);
		newPhototypeandvideo_back = (Button) findViewById(R.id.NewPhototypeandvideo_back);
		newPhototypeandvideo_menu = (Button) findViewById(R.id.NewPhototypeandvideo_menu);
		linearLayout = (LinearLayout) findViewById(R.id.docunment_bottom_lin);
		linearLayout.getBackground().setAlpha(100);
		newPhototypeandvideo_titletext = (TextView) findViewById(R.id.NewPhototypeandvideo_titletext);
		newPhototypeandvideo_ListView = (ListViewCompat) findViewById(R.id.NewPhototypeandvideo_ListView);
		dbMobileUploadImg = new DBMobileUploadImg(context);

		dataUtils = new DataUtils();
		dbCaseInfo = new DBCaseInfo(context);
		sp = getSharedPreferences("config", MODE_PRIVATE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_phototypeandvideo);
		AppManager.getAppManager().addActivity(this);
		// Restores the recording fields so onActivityResult can still find the video file if the
		// activity was recreated while the camera app was in front.
		if (savedInstanceState != null) {
			folderName = savedInstanceState.getString("folderName");
			videoName = savedInstanceState.getString("videoName");
			fILE_PATH = savedInstanceState.getString("fILE_PATH");
			startTime = (Date) savedInstanceState.getSerializable("startTime");
		}
		initViews();
		initEvents();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("folderName", folderName);
		outState.putString("videoName", videoName);
		outState.putString("fILE_PATH", fILE_PATH);
		outState.putSerializable("startTime", startTime);
	}

	@Override
	protected void onResume() {
		super.onResume();
		photoTypeList = new ArrayList<String>();
		try {
			DBCarPart dbcarPart = new DBCarPart(context);
			List<CarPart> carParts = dbcarPart
					.findByCondition(" CaseNo = " + sqlLiteral(caseNo));
			if (carParts != null && carParts.size() > 0) {
				for (CarPart carPart : carParts) {
					photoTypeList.add(carPart.getCarPartName());
				}
			}
			// The claims-document type is always appended, even when the case has no car parts.
			photoTypeList.add("理赔资料");
			videos = null;
			mVerticalList.clear();
			// FileFlag '1' selects video rows; onActivityResult inserts videos with that same
			// flag, so a fresh recording shows up here.
			videos = dbMobileUploadImg.queryImageByCondition("caseNo = "
					+ sqlLiteral(caseNo) + " and FileFlag = '1' and Mobile = "
					+ sqlLiteral(phoneNo));
			
			if (videos != null && videos.size() > 0) {
				footview_addvideo_mTwoWayView.setVisibility(View.VISIBLE);
				AddVideoTwoWayAdapter addvideo_twoWayAdapter = new AddVideoTwoWayAdapter(
						NewPhototypeandvideoActivity.this, videos,
						footview_addvideo_mTwoWayView);
				footview_addvideo_mTwoWayView
						.setAdapter(addvideo_twoWayAdapter);
			} else {
				footview_addvideo_mTwoWayView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 存拍摄部位的顺序的集合
		ArrayList<Integer> imageType2codeList = new ArrayList<Integer>();

		// Maps each type name to its numeric code; parseInt throws if ImageType2code returns
		// something non-numeric, and nothing here catches that.
		for (int i = 0; i < photoTypeList.size(); i++) {

			imageType2codeList.add(Integer.parseInt(dataUtils
					.ImageType2code(photoTypeList.get(i))));

		}

		ArrayList<Integer> tempimageType2codeList = new ArrayList<Integer>();

		// Codes 14 and 15 are pulled out here and re-inserted at the head below, so they always
		// occupy rows 0 and 1.
		for (int i = 0; i < imageType2codeList.size(); i++) {

			if (imageType2codeList.get(i) != 14
					&& imageType2codeList.get(i) != 15) {
				tempimageType2codeList.add(imageType2codeList.get(i));
			} else {
				Log.i("==================", "14+15");
			}

		}

		// 升序
		Comparator comp = new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				Integer p1 = (Integer) o1;
				Integer p2 = (Integer) o2;
				if (p1.intValue() == 14 && p2.intValue() == 15) {
					Log.i("==", "==");
				} else if (p1.intValue() < p2.intValue()) {
					return -1;
				} else if (p1 == p2) {
					// 位置保持不变
				} else if (p1.intValue() > p2.intValue()) {
					return 1;
				}

				return 0;
			}
		};

		// Plain ascending order on the remaining codes; for example codes 7, 3, 9 become 3, 7, 9,
		// giving a final order of 14, 15, 3, 7, 9.
		Collections.sort(tempimageType2codeList, comp);

		// 14 and 15 are added unconditionally, so those two rows exist even when no car part names
		// them.
		imageType2codeList.clear();
		imageType2codeList.add(14);
		imageType2codeList.add(15);

		for (int i = 0; i < tempimageType2codeList.size(); i++) {
			imageType2codeList.add(tempimageType2codeList.get(i));
		}

		for (int i = 0; i < imageType2codeList.size(); i++) {
			Log.i("daxiao", imageType2codeList.get(i) + "");
			String photoType = dataUtils.code2ImageType(imageType2codeList
					.get(i) + "");
			List<MobileUploadImgDto> imageList = getImageList(photoType);
			POJOData data = new POJOData(0, 0, photoType, imageList);
			mVerticalList.add(data);
		}
		// photoTypeList is rewritten from the sorted codes so its indices line up with
		// mVerticalList rows, which the touch and delete handlers rely on.
		photoTypeList.clear();
		for (int i = 0; i < imageType2codeList.size(); i++) {
			photoTypeList.add(dataUtils.code2ImageType(imageType2codeList.get(i)
					+ ""));
		}
		NewAdapter adapter = new NewAdapter(this, mVerticalList, photoTypeList);
		newPhototypeandvideo_ListView.setAdapter(adapter);
	}

	/**
	 * Filters by case and type only, not by user, and records the looked-up code in imageType2code
	 * as a side effect. Returns null if the query throws.
	 */
	private List<MobileUploadImgDto> getImageList(String photoType) {

		List<MobileUploadImgDto> imageByCondition = null;
		imageType2code = dataUtils.ImageType2code(photoType);
		try {
			imageByCondition = dbMobileUploadImg
					.queryImageByCondition("caseNo = " + sqlLiteral(caseNo)
							+ " and ImgType = " + sqlLiteral(imageType2code));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return imageByCondition;
	}

	/**
	 * Quotes a value as an SQL string literal, doubling embedded quotes; a null value becomes the
	 * literal 'null' through String.valueOf.
	 */
	private static String sqlLiteral(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.NewPhototypeandvideo_back:
			this.finish();
			break;
		case R.id.footview_docunmentConfirm:

			// Only when every non-document type already has at least one image does the screen
			// move on; otherwise a toast is shown and nothing is launched.
			if (docunmentConfirm()) {
				String footview_remark = footview_remark_input.getText()
						.toString().trim();
				intent.setClass(this, ShowPictureAndVideoActivity.class);
				intent.putStringArrayListExtra("photoTypeList", photoTypeList);
				if (TextUtils.isEmpty(footview_remark)) {
					intent.putExtra("remark", "");
				} else {
					intent.putExtra("remark", footview_remark);
				}
				startActivity(intent);
			} else {

				Toast.makeText(context, "您有已选部位未拍摄照片", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			break;
		case R.id.phototypeandvideo_ll:
			// The start time is taken after the recorder intent is sent, and it is later stored as
			// the video's start time.
			recordingVideo();
			startTime = new Date();
			startTime_long = System.currentTimeMillis();
			break;
		case R.id.footview_rl_continueAdd:
			intent.setClass(this, ChoosePhotoTypeActivityTwo.class);
			startActivity(intent);
			break;
		case R.id.footview_continueAdd:

			intent.setClass(this, ChoosePhotoTypeActivityTwo.class);
			startActivity(intent);
			break;
		case R.id.footview_addVideo:
			recordingVideo();
			startTime = new Date();

			break;
		}
	}

	/**
	 * Returns false at the first photo type, other than the claims-document type, whose image
	 * query comes back null or empty, and true if none does; an empty list gives true.
	 */
	private boolean docunmentConfirm() {

		boolean docunmentConfirm = true;
		for (int i = 0; i < photoTypeList.size(); i++) {
			String photoType = photoTypeList.get(i);
			if (photoType.equals("理赔资料")) {
				continue;
			} else {
				List<MobileUploadImgDto> imageList = getImageList(photoType);
				if (imageList == null || imageList.size() == 0) {

					docunmentConfirm = false;
					return docunmentConfirm;
				} else {
					continue;
				}
			}
		}
		return docunmentConfirm;
	}

	/**
	 * Touch-down and touch-up coordinates, kept across the two events so the up event can measure
	 * the horizontal swipe distance.
	 */
	float x;
	float y;
	float upx;
	float upy;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			x = event.getX(); // 获取手指按下的 x 坐标
			y = event.getY(); // 获取手指按下的 y 坐标
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {

			upx = event.getX(); // 获取手指放开的 x 坐标
			upy = event.getY(); // 获取手指放开的 y 坐标

			// A row counts as swiped only if press and release land on the same position, that
			// position is not the footer (whose index equals mVerticalList.size()), and the finger
			// moved more than 100 pixels horizontally.
			if (v instanceof ListView) {

				ListView listView = (ListView) v;
				int pointToPosition1 = listView.pointToPosition((int) x,
						(int) y);
				int pointToPosition2 = listView.pointToPosition((int) upx,
						(int) upy);
				if ((pointToPosition1 == pointToPosition2)
						&& pointToPosition1 != mVerticalList.size()) {
					if (Math.abs(x - upx) > 100) {
						// Rows 0 and 1 hold types 14 and 15 after onResume's ordering, and swiping
						// them only shows a warning.
						if (pointToPosition1 == 1 || pointToPosition1 == 0) {
							Toast.makeText(context, "查勘必须含有45度全景图和车架号",
									Toast.LENGTH_SHORT).show();
						} else {
							String imageType = mVerticalList
									.get(pointToPosition1).getImageType();

							imageType2code = dataUtils
									.ImageType2code(imageType);

							List<MobileUploadImgDto> imageByCondition = null;
							try {
								// Unlike getImageList, this check also filters by the current
								// user's phone number.
								imageByCondition = dbMobileUploadImg
										.queryImageByCondition("caseNo = "
												+ sqlLiteral(caseNo)
												+ " and ImgType = "
												+ sqlLiteral(imageType2code)
												+ " and Mobile = "
												+ sqlLiteral(phoneNo));
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (imageByCondition != null
									&& imageByCondition.size() != 0) {
								Toast.makeText(context, "请先删除该类型图片", 0).show();
							}

						}

					}
				}

			}

		}
		// Returning false leaves the event unconsumed, so the list still scrolls and the
		// swipe-delete list view still sees the gesture.
		return false;
	}

	/**
	 * Asks a camera app to record into a file under the case's video folder. The name is a 12-hour
	 * clock timestamp plus "-" and a random number from 0 to 99, then ".MP4", so two recordings in
	 * the same second can still collide.
	 */
	private void recordingVideo() {
		Intent intent = new Intent();
		intent.setAction("android.media.action.VIDEO_CAPTURE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		folderName = CreateFile.createVideoFolder(caseNo);
		videoName = DateFormat.format("yyyy-MM-dd-hh-mm-ss",
				Calendar.getInstance(Locale.CHINA))
				+ "-" + (int) (Math.random() * 100) + ".MP4";
		fILE_PATH = folderName + videoName;
		File file = new File(fILE_PATH);
		// Any existing file with this name is removed before its path is handed to the recorder as
		// the output location.
		if (file.exists()) {
			file.delete();
		}
		Uri uri = Uri.fromFile(file);
		this.videosize = file.length();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked; any successful result is treated as a finished
		// recording at fILE_PATH.
		if (resultCode == RESULT_OK) {
			CaseInfoDto caseInfoDto;
			try {
				// Any failure in this block, such as a missing case row or an unreadable duration,
				// is caught and printed, and no row is inserted.
				caseInfoDto = dbCaseInfo.findNameByCondition("caseNo = "
						+ sqlLiteral(caseNo));
				endtTime = new Date();
				long currentTime_long = System.currentTimeMillis();
				MobileUploadImgDto mobileUploadImgDto = new MobileUploadImgDto();
				String duration = getVideoDuration(folderName + videoName);
				mobileUploadImgDto.setCaseNo(caseNo);
				mobileUploadImgDto.setCaseUuid(caseInfoDto.getUuid());
				mobileUploadImgDto.setImgName(videoName);
				mobileUploadImgDto.setImgPath(fILE_PATH);
				mobileUploadImgDto.setLicenseNo(caseInfoDto.getLicenseNo());
				mobileUploadImgDto.setMobile(new UserDataUtils(context)
						.getUserCode());
				mobileUploadImgDto.setUseCode("");
				mobileUploadImgDto.setShotPlace(new LocationUtils(context).getLocation());
				mobileUploadImgDto.setUploadFlag("1");
				mobileUploadImgDto.setLockFlag(0);
				mobileUploadImgDto.setFileFlag("1");
				mobileUploadImgDto.setDuration(duration);
				// The thumbnail is built from the recorded file and written beside the case's
				// other files by saveBitmap, which returns its path.
				Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(fILE_PATH,
						MediaStore.Video.Thumbnails.MINI_KIND);
				String videoThumbnailpath = saveBitmap(bitmap);
				mobileUploadImgDto.setVideoThumbnailpath(videoThumbnailpath);
				mobileUploadImgDto.setEndTime(DateUtil.formatDateFull(endtTime));
				mobileUploadImgDto
						.setStartTime(DateUtil.formatDateFull(startTime));
				mobileUploadImgDto.setFileSize((convertFileSize(new File(
						fILE_PATH).length())));
				dbMobileUploadImg.insert(mobileUploadImgDto);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("NewApi")
	private String getVideoDuration(String filePath) {
		MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
		String duration;
		try {
			mediaMetadataRetriever.setDataSource(filePath);
			duration = mediaMetadataRetriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		} finally {
			try {
				mediaMetadataRetriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		long integer = Long.parseLong(duration);
		String formatTime = formatTime(integer);
		String[] split = formatTime.split("毫");
		return formatTime;
	}

	/**
	 * The path is assigned before writing, so it is returned even if compressing or writing then
	 * fails; the bytes are PNG-encoded whatever the file extension.
	 */
	private String saveBitmap(Bitmap bitmap) {
		String fileName = null;
		try {
			fileName = CreateFile.createThumbnailFolder(caseNo) + videoName
					+ ".jpg";
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] byteArray = baos.toByteArray();
			FileOutputStream out = new FileOutputStream(new File(fileName));
			try {
				out.write(byteArray);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileName;
	}

	/**
	 * Splits milliseconds into days, hours, minutes and seconds and prints only the nonzero parts.
	 * For example 83500 gives minute 1, second 23 and a dropped remainder of 500, so the result is
	 * "1分23秒"; anything under 1000 gives an empty string.
	 */
	public static String formatTime(Long ms) {
		Integer ss = 1000;
		Integer mi = ss * 60;
		Integer hh = mi * 60;
		// 86,400,000 milliseconds per day still fits in an Integer.
		Integer dd = hh * 24;

		Long day = ms / dd;
		Long hour = (ms - day * dd) / hh;
		Long minute = (ms - day * dd - hour * hh) / mi;
		Long second = (ms - day * dd - hour * hh - minute * mi) / ss;
		Long milliSecond = ms - day * dd - hour * hh - minute * mi - second
				* ss;

		StringBuffer sb = new StringBuffer();
		if (day > 0) {
			sb.append(day + "天");
		}
		if (hour > 0) {
			sb.append(hour + "小时");
		}
		if (minute > 0) {
			sb.append(minute + "分");
		}
		if (second > 0) {
			sb.append(second + "秒");
		}

		return sb.toString();
	}

	@Override
	public void onItemDeleted(SwipeToDeleteListView listView, final int position) {

		photoTypeList.remove(position);
		mVerticalList = new ArrayList<POJOData>();
		for (int i = 0; i < photoTypeList.size(); i++) {
			String photoType = photoTypeList.get(i);
			List<MobileUploadImgDto> imageList = getImageList(photoType);
			POJOData data = new POJOData(0, 0, photoType, imageList);
			mVerticalList.add(data);
		}
		NewAdapter adapter = new NewAdapter(this, mVerticalList, photoTypeList);
		newPhototypeandvideo_ListView.setAdapter(adapter);
	}

	/**
	 * Scales by powers of 1024 and drops the decimal once the value passes 100. For example
	 * 5,242,880 bytes gives "5.0 MB", 157,286,400 bytes gives "150 MB" and 512 gives "512 B"; the
	 * decimal separator follows the default locale.
	 */
	public static String convertFileSize(long size) {
		long kb = 1024;
		long mb = (kb * 1024);
		long gb = (mb * 1024);
		if (size >= gb) {
			return String.format("%.1f GB", (float) size / gb);
		} else if (size >= mb) {
			float f = (float) size / mb;
			return String.format(f > 100 ? "%.0f MB" : "%.1f MB", f);
		} else if (size >= kb) {
			float f = (float) size / kb;
			return String.format(f > 100 ? "%.0f KB" : "%.1f KB", f);
		} else
			return String.format("%d B", size);
	}

}
