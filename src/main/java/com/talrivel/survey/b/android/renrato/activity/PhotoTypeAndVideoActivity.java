/*
 * Shows the current case's photo types in a list and records videos for that case with the system
 * camera app. Each recorded clip is stored as a database row, and the case's stored clips are
 * shown in a one-row grid. The case number comes from the "config" preferences and the photo types
 * come from the launching intent. recordingVideo picks a free file name and starts capture;
 * onActivityResult then reads the clip's duration, inserts a row with FileFlag "1" and reloads the
 * grid from the database. A horizontal swipe on a list row animates it out and removes that type
 * from photoTypeList, which is the list the confirm button passes on.
 */
package com.talrivel.survey.b.android.renrato.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivel.survey.b.android.renrato.AppManager;
import com.talrivel.survey.b.android.renrato.BaseActivity;
import com.talrivel.survey.b.android.renrato.DB.DBCaseInfo;
import com.talrivel.survey.b.android.renrato.DB.DBMobileUploadImg;
import com.talrivel.survey.b.android.renrato.DB.DBMobileVideo;
import com.talrivel.survey.b.android.renrato.GPS.LocationUtils;
import com.talrivel.survey.b.android.renrato.adapter.PhotoTypeAndVideoActivityAdapter;
import com.talrivel.survey.b.android.renrato.adapter.PhotoTypeAndVideoGridViewAdapter;
import com.talrivel.survey.b.android.renrato.model.CaseInfoDto;
import com.talrivel.survey.b.android.renrato.model.MobileUploadImgDto;
import com.talrivel.survey.b.android.renrato.utils.BitmapUtils;
import com.talrivel.survey.b.android.renrato.utils.CreateFile;
import com.talrivel.survey.b.android.renrato.utils.UserDataUtils;
import com.talrivel.survey.b.android.renrato.weight.CustomScrollView;
import com.talrivel.survey.b.android.renrato.weight.NoScrollListView;
import com.renrato.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 拍照查勘--视频录制
 * 
 */
public class PhotoTypeAndVideoActivity extends BaseActivity implements
		View.OnClickListener, View.OnTouchListener {

	private Button phototypeandvideo_back;
	private TextView phototypeandvideo_titletext;
	private Button phototypeandvideo_menu;
	private NoScrollListView phototypeandvideo_lv;
	private Button phototypeandvideo_continueAdd;
	private Button phototypeandvideo_docunmentConfirm;
	private PhotoTypeAndVideoActivityAdapter activityListViewAdapter;
	/**
	 * Photo type names from the launching intent. onResume wraps this same list in a fresh
	 * adapter, swipe removal edits it, and the confirm button forwards it.
	 */
	private ArrayList<String> photoTypeList;
	private Button phototypeandvideo_addVideo;
	private GridView phototypeandvideo_gridview;
	private SharedPreferences sp;
	private DBMobileVideo dbMobileVideo;
	private String caseNo;
	private Date now;
	private DBCaseInfo caseInfo;
	private DBMobileUploadImg dbMobileUploadImg;
	/**
	 * Name and full path of the clip being recorded. They are set before capture starts and read
	 * in onActivityResult, so they are saved and restored across recreation.
	 */
	private String videoName;
	private String filePath;
	private Context context;
	private List<MobileUploadImgDto> mobileVideoList;
	private CustomScrollView phototypeandvideo_hsv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phototypeandvideo);
		AppManager.getAppManager().addActivity(this);
		context = getContext();
		// Restoring here matters because the activity may be recreated while the camera app is in
		// front. Without it, onActivityResult would see a null name and path.
		if (savedInstanceState != null) {
			videoName = savedInstanceState.getString("videoName");
			filePath = savedInstanceState.getString("filePath");
		}
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		sp = context.getSharedPreferences("config", MODE_PRIVATE);
		photoTypeList = this.getIntent().getStringArrayListExtra("photoTypeList");
		dbMobileVideo = new DBMobileVideo(context);
		dbMobileUploadImg = new DBMobileUploadImg(context);
		caseInfo = new DBCaseInfo(context);
		Calendar ca = Calendar.getInstance();
		now = ca.getTime();
		// Read once here; every file name and database query in this screen uses this value.
		caseNo = sp.getString("caseNumber", "");
		phototypeandvideo_back = (Button) findViewById(R.id.phototypeandvideo_back);
		phototypeandvideo_titletext = (TextView) findViewById(R.id.phototypeandvideo_titletext);
		phototypeandvideo_menu = (Button) findViewById(R.id.phototypeandvideo_menu);
		phototypeandvideo_lv = (NoScrollListView) findViewById(R.id.phototypeandvideo_lv);
		phototypeandvideo_continueAdd = (Button) findViewById(R.id.phototypeandvideo_continueAdd);
		phototypeandvideo_addVideo = (Button) findViewById(R.id.phototypeandvideo_addVideo);
		phototypeandvideo_gridview = (GridView) findViewById(R.id.phototypeandvideo_gridview);
		phototypeandvideo_docunmentConfirm = (Button) findViewById(R.id.phototypeandvideo_docunmentConfirm);
		phototypeandvideo_hsv = (CustomScrollView) findViewById(R.id.phototypeandvideo_hsv);
	}

	@Override
	protected void initEvents() {
		phototypeandvideo_titletext.setText("拍照查勘");
		phototypeandvideo_back.setOnClickListener(this);
		phototypeandvideo_continueAdd.setOnClickListener(this);
		phototypeandvideo_docunmentConfirm.setOnClickListener(this);
		phototypeandvideo_addVideo.setOnClickListener(this);
		phototypeandvideo_lv.setOnTouchListener(this);
		// This button is also a touch source, but onTouch only acts on ListView views, so only its
		// click has an effect.
		phototypeandvideo_addVideo.setOnTouchListener(this);
		RelativeLayout rl_common_title = (RelativeLayout) findViewById(R.id.rl_common_title);
		rl_common_title.setBackgroundDrawable(BitmapUtils.getBitmapDrawable(R.drawable.main_title_bg, this));
		// Loads any clips already stored for the case, so the grid is filled on first display.
		getVideoBitmapToShow();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("videoName", videoName);
		outState.putString("filePath", filePath);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new adapter is made on each resume around the same photoTypeList, so rows removed
		// earlier stay removed.
		activityListViewAdapter = new PhotoTypeAndVideoActivityAdapter(this,photoTypeList);
		phototypeandvideo_lv.setAdapter(activityListViewAdapter);
		activityListViewAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.phototypeandvideo_back:
				finish();
				break;
			case R.id.phototypeandvideo_continueAdd:
				// 退出继续拍照
				finish();
				break;
			case R.id.phototypeandvideo_addVideo:
				recordingVideo();
				break;
			case R.id.phototypeandvideo_docunmentConfirm:
				Intent intent = new Intent(this, DocunmentConfirmActivity.class);
				intent.putStringArrayListExtra("photoTypeList", photoTypeList);
				startActivity(intent);
				break;
		}
	}

	/**
	 * 拍摄视频
	 */
	private void recordingVideo() {
		// 启动系统录制程序
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		String folderName = CreateFile.createVideoFolder(caseNo);
		// The name is the case number plus a random 0–99 suffix, stepped up past any name already
		// in the folder. For example, case "A1" might give "A1-37.MP4".
		int suffix = (int) (Math.random() * 100);
		while (new File(folderName + caseNo + '-' + suffix + ".MP4").exists()) {
			suffix++;
		}
		videoName = caseNo + '-' + suffix + ".MP4";
		filePath = folderName + videoName;
		File file = new File(filePath);
		if (file.exists()) {
			file.delete(); // 删除文件
		}
		Uri uri = Uri.fromFile(file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		// Request code 0 is not checked in onActivityResult; only the result code decides whether
		// a row is stored.
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On any result other than RESULT_OK, nothing is stored and the grid is left as it was.
		if (resultCode == RESULT_OK) {
			try {
				CaseInfoDto caseInfoDto = caseInfo.findNameByCondition("caseNo = " + DatabaseUtils.sqlEscapeString(caseNo));
				MobileUploadImgDto mobileUploadImgDto = new MobileUploadImgDto();
				// The duration is read before any field is set. If reading it throws, the catch
				// below skips both the insert and the grid refresh.
				String duration = getVideoDuration(filePath);
				mobileUploadImgDto.setCaseNo(caseNo);
				mobileUploadImgDto.setCaseUuid(caseInfoDto.getUuid());
				mobileUploadImgDto.setImgName(videoName);
				mobileUploadImgDto.setImgPath(filePath);
				mobileUploadImgDto.setLicenseNo(caseInfoDto.getLicenseNo());
				mobileUploadImgDto.setMobile(new UserDataUtils(context).getUserCode());
				mobileUploadImgDto.setUseCode("");
				mobileUploadImgDto.setShotPlace(new LocationUtils(context).getLocation());
				// FileFlag "1" is the value getVideoBitmapToShow filters on, so the new row
				// appears in the grid after the refresh below.
				mobileUploadImgDto.setUploadFlag("1");
				mobileUploadImgDto.setLockFlag(0);
				mobileUploadImgDto.setFileFlag("1");
				mobileUploadImgDto.setDuration(duration);
				dbMobileUploadImg.insert(mobileUploadImgDto);
				getVideoBitmapToShow();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Touch-down and touch-up coordinates, kept across the two separate onTouch calls of one
	 * gesture.
	 */
	float x, y;
	float upx, upy;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			x = event.getX();
			y = event.getY();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			upx = event.getX();
			upy = event.getY();

			if (v instanceof ListView) {
				int position1 = ((ListView) v).pointToPosition((int) x, (int) y); // 按下的位置
				int position2 = ((ListView) v).pointToPosition((int) upx, (int) upy); // 抬起的位置
				// Both points must fall on the same row, so a drag from one row to another removes
				// nothing.
				if (position1 == position2) {
					if (Math.abs(x - upx) > 10) {// 左右滑动超过10的时候才删除
						View rowView = ((ListView) v).getChildAt(position1);
						if (rowView != null) {
							removeListItem(rowView, position1);
						}
					}

				}
			}

		}
		// Returning false leaves the event to the view's own handling, so list scrolling and the
		// add-video button's click still work.
		return false;
	}

	/**
	 * 获取视频时长
	 */
	@SuppressLint("NewApi")
	private String getVideoDuration(String filePath) {
		MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
		String duration;
		try {
			mediaMetadataRetriever.setDataSource(filePath);
			duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		} finally {
			try {
				mediaMetadataRetriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Long.parseLong throws if no duration was extracted, and the exception reaches the catch
		// in onActivityResult.
		return formatTime(Long.parseLong(duration));
	}

	/**
	 * 格式化时间
	 */
	public static String formatTime(Long ms) {
		// Unit sizes are in ms, and the day size of 86,400,000 fits in an Integer. Each field
		// takes what is left after the larger units. For example, 75,500 ms gives 1 minute, 15
		// seconds and 500 ms, which produces "1分15秒500毫秒".
		Integer ss = 1000;
		Integer mi = ss * 60;
		Integer hh = mi * 60;
		Integer dd = hh * 24;
		Long day = ms / dd;
		Long hour = (ms - day * dd) / hh;
		Long minute = (ms - day * dd - hour * hh) / mi;
		Long second = (ms - day * dd - hour * hh - minute * mi) / ss;
		Long milliSecond = ms - day * dd - hour * hh - minute * mi - second * ss;
		StringBuffer sb = new StringBuffer();
		// Zero fields are skipped, so 0 ms yields an empty string and 60,000 ms yields just "1分".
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
		if (milliSecond > 0) {
			sb.append(milliSecond + "毫秒");
		}
		return sb.toString();
	}

	/**
	 * 移除
	 */
	private void removeListItem(final View rowView, final int position) {
		// 加载一个行消失的动画效果
		Animation animation = AnimationUtils.loadAnimation(rowView.getContext(), R.anim.item_anim);
		// 不断的监听动画的执行情况，可以在动画的不同的执行阶段做不同的事情
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// 当动画结束的时候，将数据集中的数据删除，并更新显示的listview
			@Override
			public void onAnimationEnd(Animation animation) {
				// 拿到所点击的行记录的序号，把集合中的该条记录移除掉
				String string = photoTypeList.get(position);
				// The data is removed only when the animation ends, so the row stays in the
				// adapter while it animates out.
				photoTypeList.remove(string);
				// 因为数据适配器的数据集变了，所以更新数据适配器
				activityListViewAdapter.notifyDataSetChanged();
				// 取消动画
				animation.cancel();
			}
		});
		// 开始播放动画
		rowView.startAnimation(animation);
	}

	private void getVideoBitmapToShow() {
		try {
			// Each call re-queries the database, so a clip inserted just before is picked up.
			mobileVideoList = dbMobileUploadImg
					.queryImageByCondition("caseNo = " + DatabaseUtils.sqlEscapeString(caseNo) + " and FileFlag = '1'");
			if (mobileVideoList != null && mobileVideoList.size() > 0) {
				// When no clip exists, the scroll view keeps its layout visibility and the grid
				// gets no new adapter.
				phototypeandvideo_hsv.setVisibility(View.VISIBLE);
				PhotoTypeAndVideoGridViewAdapter gridViewAdapter = new PhotoTypeAndVideoGridViewAdapter(context,
						mobileVideoList);
				phototypeandvideo_gridview.setAdapter(gridViewAdapter);

				int size = mobileVideoList.size();
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				float density = dm.density;
				// The grid is sized so each clip gets its own column in a single row: 110 dp of
				// width per clip and 100 dp per column. With 3 clips at density 2.0, the grid is
				// 660 px wide and each column is 200 px.
				int allWidth = (int) (size * 110 * density);
				int itemWidth = (int) (100 * density);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth, LinearLayout.LayoutParams.FILL_PARENT);
				phototypeandvideo_gridview.setLayoutParams(params);
				phototypeandvideo_gridview.setColumnWidth(itemWidth);
				phototypeandvideo_gridview.setHorizontalSpacing(10);
				phototypeandvideo_gridview.setStretchMode(GridView.NO_STRETCH);
				phototypeandvideo_gridview.setNumColumns(size);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The listener reads mobileVideoList at click time, so grid positions map onto the latest
		// query result after each reload.
		phototypeandvideo_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The stored full path is what gets passed on for playback.
				MobileUploadImgDto mobileUploadImgDto = mobileVideoList.get(position);
				String mediapath = mobileUploadImgDto.getImgPath();
				Intent intent = new Intent(context, VideoPlayActivity.class);
				intent.putExtra("mediapath", mediapath);
				startActivity(intent);
			}
		});
	}
}
