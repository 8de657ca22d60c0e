/*
 * Robolectric end-to-end tests drive the survey app's photo, video, document and upload screens
 * against a local Backend server. setUp saves the server's cases and uploads and logs the user in;
 * tearDown writes them back and resets the app, so each test sees the seed data plus only the
 * cases it adds. Each test opens a screen in one of two ways: by navigating from home, or by
 * starting it directly with the extras the app would pass. follow() then picks up each screen the
 * app starts next. Tests check toasts, the app's database tables and the files the server
 * received, and AppDriver.waitFor polls for asynchronous work. The only shared mutable state is
 * the static lastShot, which spaces guarded presses over 2 seconds apart.
 */
package com.renrato.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talrivel.survey.b.android.renrato.DB.DBCarPart;
import com.talrivel.survey.b.android.renrato.DB.DBCaseInfo;
import com.talrivel.survey.b.android.renrato.DB.DBMobileUploadImg;
import com.talrivel.survey.b.android.renrato.DB.DBUploadFile;
import com.renrato.app.ui.activity.HomeActivity;
import com.talrivel.survey.b.android.renrato.MainActivity;
import com.talrivel.survey.b.android.renrato.activity.AlbumActivity;
import com.talrivel.survey.b.android.renrato.activity.AlbumPreviewActivity;
import com.talrivel.survey.b.android.renrato.activity.CaseCenterActivity;
import com.talrivel.survey.b.android.renrato.activity.CaseInfoActivity;
import com.talrivel.survey.b.android.renrato.activity.ChoosePhotoTypeActivity;
import com.talrivel.survey.b.android.renrato.activity.ChoosePhotoTypeActivityTwo;
import com.talrivel.survey.b.android.renrato.activity.ConfirmCorrectActivity;
import com.talrivel.survey.b.android.renrato.activity.DocumentUploadActivity;
import com.talrivel.survey.b.android.renrato.activity.DocunmentConfirmActivity;
import com.talrivel.survey.b.android.renrato.activity.LegendActivity;
import com.talrivel.survey.b.android.renrato.activity.NewPhototypeandvideoActivity;
import com.talrivel.survey.b.android.renrato.activity.PhotoTypeAndVideoActivity;
import com.talrivel.survey.b.android.renrato.activity.PicFolderListActivity;
import com.talrivel.survey.b.android.renrato.activity.PictureActivity;
import com.talrivel.survey.b.android.renrato.activity.PictureShowActivity;
import com.talrivel.survey.b.android.renrato.activity.PreviewActivity;
import com.talrivel.survey.b.android.renrato.activity.PreviewFromItemActivity;
import com.talrivel.survey.b.android.renrato.activity.PreviewFromPicture;
import com.talrivel.survey.b.android.renrato.activity.PreviewFromTakePhotoActivity;
import com.talrivel.survey.b.android.renrato.activity.ScanPhotoAndVideoActivity;
import com.talrivel.survey.b.android.renrato.activity.ScanPhotoAndVideoActivityGrid;
import com.talrivel.survey.b.android.renrato.activity.SelectPictureActivity;
import com.talrivel.survey.b.android.renrato.activity.ShowPictureAndVideoActivity;
import com.talrivel.survey.b.android.renrato.activity.TakePhotoActivity;
import com.talrivel.survey.b.android.renrato.activity.TakeUploadPhotoActivity;
import com.talrivel.survey.b.android.renrato.activity.UploadDocumentsActivity;
import com.talrivel.survey.b.android.renrato.activity.UploadPictureActivity;
import com.talrivel.survey.b.android.renrato.activity.VideoActivity;
import com.talrivel.survey.b.android.renrato.activity.VideoFolderListActivity;
import com.talrivel.survey.b.android.renrato.activity.VideoListActivity;
import com.talrivel.survey.b.android.renrato.activity.VideoPlayActivity;
import com.talrivel.survey.b.android.renrato.model.CaseInfoDto;
import com.talrivel.survey.b.android.renrato.model.MobileUploadImgDto;
import com.talrivel.survey.b.android.renrato.utils.Constants;
import com.talrivel.survey.b.android.renrato.utils.ListenNetStateService;
import com.talrivel.survey.b.android.renrato.utils.UploadPicAndVideoService;
import com.talrivel.survey.b.android.renrato.weight.TwoWayView;

import device.DeviceCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.Callable;

/** Survey photos, videos, uploads, picture/video/document centres, from the survey user's login. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest {

	/**
	 * The login in setUp uses this value, and openCase writes it as mobileUser on every case it
	 * adds, so those cases show up in this user's case list.
	 */
	private static final String USER = "13800000002";
	/** The seed's newest open case of the survey user, first in the case list. */
	private static final String CASE_NO = "RDAA202400000114";
	/**
	 * These hold the server's cases and uploads as JSON text, captured before login. tearDown
	 * writes both back. openCase and the picture centre test append to a fresh parse of cases,
	 * never to the server's current list, so cases added by earlier tests never pile up.
	 */
	private String cases;
	private String uploads;
	/**
	 * This is static because JUnit makes a new instance for each test method. Keeping it static
	 * means the two-second spacing in guardedClick also holds from one test to the next.
	 */
	private static long lastShot;
	/**
	 * This is the intent returned by logging in. caseInfo starts the home screen with it each time
	 * it navigates to a case.
	 */
	private Intent home;

	@Before
	public void setUp() throws Exception {
		// Backend.state(null) only reads the server's state as JSON text. A non-null argument
		// replaces that state, as tearDown and openCase do.
		Backend.start();
		JSONObject state = JSON.parseObject(Backend.state(null));
		cases = state.getString("cases");
		uploads = state.getString("uploads");
		home = AppDriver.logIn(USER, "abc123");
		// 设备：带闪光灯的相机、最近一次定位
		for (String name : new String[] { PackageManager.FEATURE_CAMERA, PackageManager.FEATURE_CAMERA_FLASH }) {
			FeatureInfo feature = new FeatureInfo();
			feature.name = name;
			shadowOf(AppDriver.app().getPackageManager()).addSystemAvailableFeature(feature);
		}
		// This gives a last known GPS fix at longitude 116.4 and latitude 39.9. The first test
		// expects the photo's shotPlace to be "116.4,39.9", longitude first.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(116.4);
		here.setLatitude(39.9);
		shadowOf((LocationManager) AppDriver.app().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(here);
	}

	@After
	public void tearDown() throws Exception {
		// The server state is restored before the app is reset. The JSON object is rebuilt from
		// the two raw arrays captured in setUp.
		Backend.state("{\"cases\":" + cases + ",\"uploads\":" + uploads + "}");
		AppDriver.freshInstall();
	}

	@Test
	public void choosePartsTakePhotosConfirmAndUpload() throws Exception {
		// 首页的查勘入口 -> 案件中心 -> 案件详情 -> 拍照查勘
		CaseInfoActivity detail = caseInfo(CASE_NO);
		// The case row is read after caseInfo has made the case current. Its caseNo keys the
		// database look-ups, and its uuid keys the server look-ups below.
		CaseInfoDto c = stored(CASE_NO);
		// The press is guarded because the app ignores presses that come within 2 seconds of the
		// last one. The 8-second follow allows for slow screen starts.
		guardedClick(detail, R.id.caseinfo_takePhoto);
		ChoosePhotoTypeActivity choose = AppDriver.follow(ChoosePhotoTypeActivity.class, 8000);
		// With no damaged part chosen, Next only shows a toast. Once the engine hood is chosen,
		// the same press moves on to the parts list.
		click(choose, R.id.photosurvey_next);
		assertEquals("请选择受损部位", ShadowToast.getTextOfLatestToast());
		click(choose, R.id.photosurvey_yinqinggai);
		click(choose, R.id.photosurvey_next);
		ActivityController<NewPhototypeandvideoActivity> partsScreen = follow(NewPhototypeandvideoActivity.class);
		NewPhototypeandvideoActivity parts = partsScreen.get();
		ListView rows = (ListView) parts.findViewById(R.id.NewPhototypeandvideo_ListView);
		// The row count grows by one for each chosen part. One part gives 4 + 1 here, and three
		// parts give 6 + 1 in partsAddExampleAndSlideDelete. Row 2 is the first chosen part,
		// marked with an asterisk.
		assertEquals(4 + 1, rows.getCount());
		assertEquals("引擎盖*", text(rowView(rows, 2), R.id.new_item_tv_phototype));
		click(parts, R.id.footview_docunmentConfirm);
		assertEquals("您有已选部位未拍摄照片", ShadowToast.getTextOfLatestToast());

		// 全景、车架号、引擎盖各拍一张：在拍照界面滑动部位标题换部位
		rowView(rows, 0).findViewById(R.id.item_new_takephoto_btn).performClick();
		TakePhotoActivity camera = AppDriver.follow(TakePhotoActivity.class, 2000);
		surfaceReady(camera);
		ViewPager types = (ViewPager) camera.findViewById(R.id.takephoto_viewpager);
		for (int i = 0; i < 3; i++) {
			types.setCurrentItem(i);
			shoot(camera);
			assertEquals(i + 1, photos(c.getCaseNo()).size());
		}
		camera.finish();
		// Index 0 is the first shot, taken on pager item 0. Its type and shot place are compared
		// with the expected values.
		MobileUploadImgDto shot = photos(c.getCaseNo()).get(0);
		assertEquals("14", shot.getImgType());
		assertEquals("116.4,39.9", shot.getShotPlace());
		File jpeg = new File(shot.getImgPath());
		// The saved JPEG must be non-empty and no larger than 300 * 1024 = 307200 bytes. It must
		// also decode to a width of 640.
		assertTrue(jpeg.length() > 0 && jpeg.length() <= 300 * 1024);
		Bitmap picture = BitmapFactory.decodeFile(jpeg.getPath());
		assertEquals(640, picture.getWidth());
		// 水印：左上角的标志
		int logo = picture.getPixel(640 / 20 + 20, 480 / 35 + 10);
		assertTrue(Color.red(logo) < 60 && Color.blue(logo) > 170);

		// 录像（系统录像程序）、备注、确认
		click(parts, R.id.phototypeandvideo_ll);
		recordVideo(parts);
		type(parts, R.id.footview_remark_input, "左侧有刮痕");
		// Pausing and resuming runs the lifecycle callbacks that returning to the screen would
		// run, before confirm reads the screen's state.
		partsScreen.pause().resume();
		click(parts, R.id.footview_docunmentConfirm);
		ShowPictureAndVideoActivity confirm = AppDriver.follow(ShowPictureAndVideoActivity.class, 2000);
		// The confirm list puts the chosen part's photo strip at row 2, the video group at row 4
		// and the remark at row 5.
		ListView groups = (ListView) confirm.findViewById(R.id.showpictureandvideo_list);
		assertEquals("视频", text(rowView(groups, 4), R.id.showpictureandvideo_phototype));
		assertEquals("左侧有刮痕", text(rowView(groups, 5), R.id.footview_remark));
		TwoWayView strip = (TwoWayView) rowView(groups, 2).findViewById(R.id.showpictureandvideo_TwoWayView);
		strip.getAdapter().getView(0, null, strip).findViewById(R.id.item_show_horizontalgridview_iv).performClick();
		ScanPhotoAndVideoActivity scan = follow(ScanPhotoAndVideoActivity.class).get();
		assertEquals("引擎盖", text(scan, R.id.scanphotoandvideo_type));
		scan.finish();
		click(confirm, R.id.showpictureandvideo_docunmentConfirm);
		// Robolectric records started services without running them. The intent is collected here
		// so the service can be built and run by hand once the case list has loaded.
		Intent service = startedService(UploadPicAndVideoService.class);

		// 回到案件中心看上传进度；全部送到后查勘完成，案件状态为8
		AppDriver.follow(CaseCenterActivity.class, 3000);
		assertTrue(AppDriver.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 8000)); // its list is loaded
		// This runs onStartCommand with flags 0 and start id 1, using the intent the app sent.
		Robolectric.buildService(UploadPicAndVideoService.class, service).create().startCommand(0, 1);
		assertTrue(AppDriver.waitFor(() -> "8".equals(serverCase(c.getUuid()).getString("caseStatus")), 20000));
		// Four files reach the server: the three photos and the one video. The server's
		// surveyFinish record must report the same count and the remark typed earlier.
		assertEquals(4, uploads(c.getCaseNo()).size());
		assertEquals(4, serverCase(c.getUuid()).getJSONObject("surveyFinish").getIntValue("fileCount"));
		assertEquals("左侧有刮痕", serverCase(c.getUuid()).getJSONObject("surveyFinish").getString("remark"));
		// surveyFinish runs off the main thread, so the case table takes status 8 just after the server
		assertTrue(AppDriver.waitFor(() -> stored(CASE_NO) != null && 8 == stored(CASE_NO).getCaseStatus(), 5000));
	}

	@Test
	public void partsAddExampleAndSlideDelete() throws Exception {
		// openCase puts a fresh case on the server and makes it current. Each test uses its own
		// case number and uuid so the database checks count only that test's rows.
		CaseInfoDto c = openCase("RPH0002", "uuid-ph-2");
		ChoosePhotoTypeActivity choose = open(ChoosePhotoTypeActivity.class, new Intent().putExtra("caseNo", c.getCaseNo()));
		click(choose, R.id.photosurvey_yinqinggai);
		click(choose, R.id.photosurvey_cheding);
		click(choose, R.id.photosurvey_next);
		NewPhototypeandvideoActivity parts = follow(NewPhototypeandvideoActivity.class).get();
		ListView rows = (ListView) parts.findViewById(R.id.NewPhototypeandvideo_ListView);

		// 示例图
		rowView(rows, 2).findViewById(R.id.item_new_example_btn).performClick();
		LegendActivity legend = follow(LegendActivity.class).get();
		assertNotNull(((ImageView) legend.findViewById(R.id.legend_iv)).getDrawable());
		legend.finish();

		// 继续添加部位：已选的仍选中，再加后保险杠
		click(parts, R.id.footview_continueAdd);
		ChoosePhotoTypeActivityTwo more = follow(ChoosePhotoTypeActivityTwo.class).get();
		// The second chooser is expected to show the two parts chosen before, as two children of
		// the part frame.
		assertEquals(2, ((FrameLayout) more.findViewById(R.id.photosurvey_phototype)).getChildCount());
		click(more, R.id.photosurvey_houbaoxiangang);
		click(more, R.id.photosurvey_next);
		parts = follow(NewPhototypeandvideoActivity.class).get();
		rows = (ListView) parts.findViewById(R.id.NewPhototypeandvideo_ListView);
		// Adding the rear bumper raises the count from 5 + 1 to 6 + 1. The new part takes row 4,
		// after the earlier two.
		assertEquals(6 + 1, rows.getCount());
		assertEquals("后保险杠*", text(rowView(rows, 4), R.id.new_item_tv_phototype));

		// 侧滑删除：全景图不能删，车顶可删
		slideOpen(rows, 0).findViewById(R.id.holder).performClick();
		assertEquals("查勘中必须含有左前全景图与车架号", ShadowToast.getTextOfLatestToast());
		slideOpen(rows, 3).findViewById(R.id.holder).performClick();
		AppDriver.idle();
		assertEquals(5 + 1, rows.getCount());
		assertEquals(1, new DBCarPart(parts).findByCondition("CaseNo = 'RPH0002' and CarPartName = '引擎盖'").size());
		assertEquals(0, new DBCarPart(parts).findByCondition("CaseNo = 'RPH0002' and CarPartName = '车顶'").size());
	}

	@Test
	public void cameraControlsReviewAndDeletePhotos() throws Exception {
		CaseInfoDto c = openCase("RPH0003", "uuid-ph-3");
		ChoosePhotoTypeActivity choose = open(ChoosePhotoTypeActivity.class, new Intent().putExtra("caseNo", c.getCaseNo()));
		click(choose, R.id.photosurvey_cheding);
		click(choose, R.id.photosurvey_next);
		ActivityController<NewPhototypeandvideoActivity> partsScreen = follow(NewPhototypeandvideoActivity.class);
		ListView rows = (ListView) partsScreen.get().findViewById(R.id.NewPhototypeandvideo_ListView);
		// Opening the camera from row 2's text view must set the shared Constants.IMAGE_TYPE to
		// that row's part.
		rowView(rows, 2).findViewById(R.id.item_new_takephoto_tv).performClick();
		TakePhotoActivity camera = follow(TakePhotoActivity.class).get();
		surfaceReady(camera);
		assertEquals("车顶", Constants.IMAGE_TYPE);

		// 闪光灯开关、前后摄像头切换
		Button flash = (Button) camera.findViewById(R.id.takepic_flash);
		// The first tap turns the flash on, which shows as the flash_on background. Switching to
		// camera 1 hides the flash button, and switching again reopens camera 0 before the two
		// shots.
		click(camera, R.id.takepic_flash);
		assertEquals(R.drawable.flash_on, shadowOf(flash.getBackground()).getCreatedFromResId());
		click(camera, R.id.takepic_qiehuan);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals(View.GONE, flash.getVisibility());
		click(camera, R.id.takepic_qiehuan);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		shoot(camera);
		shoot(camera);

		// 拍照界面的预览：删掉一张
		click(camera, R.id.takepic_preview);
		PreviewFromTakePhotoActivity preview = follow(PreviewFromTakePhotoActivity.class).get();
		ViewPager pages = (ViewPager) preview.findViewById(R.id.previewfromtakephoto_viewpager_preview);
		assertEquals(2, pages.getAdapter().getCount());
		click(preview, R.id.previewfromtakephoto_delete);
		dialogButton(R.id.deletepic_ok);
		assertEquals(1, pages.getAdapter().getCount());
		assertEquals(1, photos(c.getCaseNo()).size());
		preview.finish();
		camera.finish();

		// 部位行的缩略图 -> 该部位照片预览，删掉最后一张
		partsScreen.pause().resume();
		TwoWayView strip = (TwoWayView) rowView(rows, 2).findViewById(R.id.mTwoWayView);
		assertEquals(1, strip.getAdapter().getCount());
		strip.getAdapter().getView(0, null, strip).findViewById(R.id.horizontalgridview_iv).performClick();
		PreviewFromItemActivity item = follow(PreviewFromItemActivity.class).get();
		assertEquals("车顶   1/1", text(item, R.id.previewfromitem_titletext));
		click(item, R.id.previewfromitem_menu);
		dialogButton(R.id.deletepic_ok);
		assertEquals(0, photos(c.getCaseNo()).size());
		assertTrue(item.isFinishing());
	}

	@Test
	public void uploadLeftUnsentIsResumedByTheNetworkService() throws Exception {
		CaseInfoDto c = openCase("RPH0004", "uuid-ph-4");
		// Only the first type is photographed. The whole list is passed to the confirm screen.
		ArrayList<String> types = new ArrayList<String>(Arrays.asList("45度全景图", "车架号", "理赔资料"));
		shootPanorama(types, 1);
		String path = photos(c.getCaseNo()).get(0).getImgPath();

		// 服务器连不上时确认上传：照片记为上传失败，留在待传表里
		ShowPictureAndVideoActivity confirm = open(ShowPictureAndVideoActivity.class,
				new Intent().putStringArrayListExtra("photoTypeList", types).putExtra("remark", ""));
		// Binding port 0 gets a free port, and the try block closes the socket again, so nothing
		// listens there. The test relies on this proxy port to make the upload fail while the
		// property is set.
		int closed;
		try (ServerSocket free = new ServerSocket(0)) {
			closed = free.getLocalPort();
		}
		System.setProperty("http.proxyPort", String.valueOf(closed));
		click(confirm, R.id.showpictureandvideo_docunmentConfirm);
		Robolectric.buildService(UploadPicAndVideoService.class, startedService(UploadPicAndVideoService.class))
				.create().startCommand(0, 1);
		// The wait is for the flag value the test expects on failure and one row left in the
		// upload-file table.
		assertTrue(AppDriver.waitFor(() -> "3".equals(uploadFlag(c.getCaseNo()))
				&& queued(c.getCaseNo()) == 1, 10000));
		// Backend.start is called again after the failure is seen. The later upload succeeding
		// shows the app can reach the server again.
		Backend.start();

		// 网络监听服务定时续传，没有进度界面也算上传成功
		ServiceController<ListenNetStateService> net = Robolectric.buildService(ListenNetStateService.class).create();
		// The connectivity broadcast is what the network service reacts to. After it, the photo
		// must be resent with no upload screen open.
		AppDriver.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppDriver.idle();
		assertTrue(AppDriver.waitFor(() -> uploads(c.getCaseNo()).size() == 1
				&& "2".equals(uploadFlag(c.getCaseNo())), 15000));
		assertEquals(0, queued(c.getCaseNo()));
		// The server's record must name the same local path and report the file's full length, so
		// the resend sent the whole file.
		JSONObject received = uploads(c.getCaseNo()).getJSONObject(0);
		assertEquals(path, received.getJSONObject("record").getString("imgPath"));
		assertEquals(new File(path).length(), received.getLongValue("size"));

		// 注销电话号码的结果由wasHandler2处理
		net.get().unRegister();
		assertTrue(toastSoon("注销电话号码成功", 10000));
		net.destroy();
	}

	@Test
	public void pictureCentreUploadsSelectedAndDeletes() throws Exception {
		CaseInfoDto c = openCase("RPH0005", "uuid-ph-5");
		shootPanorama(new ArrayList<String>(Arrays.asList("45度全景图", "车架号")), 3);
		// 另一案件（种子里最新的）也有一张未上传的：拍照后的预览里继续存入（随后回到相机）
		click(open(PreviewActivity.class, new Intent().putExtra("caseNo", CASE_NO).putExtra("isNeedUpload", false)
				.putExtra("bytes", DeviceCamera.jpeg(640, 480))), R.id.preview_goon);
		assertEquals(TakePhotoActivity.class.getName(), AppDriver.nextStarted(3000).getComponent().getClassName());

		// 主界面的图片中心 -> 案件文件夹
		PicFolderListActivity folders = open(PicFolderListActivity.class, new Intent());
		ListView list = folders.findViewById(R.id.pic_folder_list);
		// Folder row 0 is expected to be this test's case, holding its three photos.
		assertEquals("3张图片", text(rowView(list, 0), R.id.folder_file_num));
		clickRow(list, 0);
		PictureActivity pictures = follow(PictureActivity.class).get();
		GridView grid = (GridView) pictures.findViewById(R.id.piccenter_gv);
		assertEquals(3, grid.getAdapter().getCount());

		// 未查勘完的案件不能上传
		click(pictures, R.id.piccenter_ll_notupload);
		click(pictures, R.id.piccenter_menu);
		click(pictures, R.id.piccenter_allchose);
		click(pictures, R.id.piccenter_upload);
		assertEquals("该案件还未进行查勘!", ShadowToast.getTextOfLatestToast());

		// 查勘在别处完成（服务器上为8），进案件中心刷新后：全选、上传（UploadImageServlet）
		Backend.state(new JSONObject().fluentPut("cases", JSON.parseArray(cases)
				.fluentAdd(serverCase(c.getUuid()).fluentPut("caseStatus", "8"))).toJSONString());
		open(CaseCenterActivity.class, new Intent());
		assertTrue(AppDriver.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 8000));
		click(pictures, R.id.piccenter_upload);
		dialogButton(R.id.isupload_ok);
		// All three photos must reach UploadImageServlet. The menu label returning to 编辑 marks the
		// end of edit mode, after which the not-uploaded grid is empty and the uploaded tab shows
		// three.
		assertTrue(AppDriver.waitFor(() -> uploads(c.getCaseNo()).size() == 3, 15000));
		assertEquals("servlet/UploadImageServlet", uploads(c.getCaseNo()).getJSONObject(0).getString("servlet"));
		assertTrue(AppDriver.waitFor(() -> "编辑".equals(text(pictures, R.id.piccenter_menu)), 5000));
		assertEquals(0, grid.getAdapter().getCount()); // 未上传的网格里没有别的案件的照片
		click(pictures, R.id.piccenter_ll_upload);
		assertEquals(3, grid.getAdapter().getCount());

		// 选一张删除
		click(pictures, R.id.piccenter_menu);
		// In edit mode, tapping a cell selects it. Deleting then leaves two photos.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_piccenter_iamge).performClick();
		click(pictures, R.id.piccenter_delete);
		dialogButton(R.id.deletepic_ok);
		assertEquals(2, grid.getAdapter().getCount());

		// 点图片看大图
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.item_piccenter_iamge).performClick();
		PreviewFromPicture big = follow(PreviewFromPicture.class).get();
		ViewPager pages = (ViewPager) big.findViewById(R.id.previewfrompicture_viewpager);
		assertEquals(2, pages.getAdapter().getCount());
		assertEquals(1, pages.getCurrentItem());
		assertTrue(AppDriver.waitFor(() -> photoShown(pages), 5000));
	}

	@Test
	public void videoCentreListsPlaysAndDeletes() throws Exception {
		CaseInfoDto c = openCase("RPH0006", "uuid-ph-6");
		NewPhototypeandvideoActivity parts = open(NewPhototypeandvideoActivity.class,
				new Intent().putStringArrayListExtra("photoTypeList", new ArrayList<String>()));
		for (int i = 0; i < 2; i++) {
			click(parts, R.id.footview_addVideo);
			recordVideo(parts);
			Thread.sleep(1000);
		}

		// 主界面的视频中心 -> 案件文件夹 -> 录像列表（缩略图、时长）
		VideoFolderListActivity folders = open(VideoFolderListActivity.class, new Intent());
		ListView list = folders.findViewById(R.id.pic_folder_list);
		assertEquals("2个视频", text(rowView(list, 0), R.id.folder_file_num));
		clickRow(list, 0);
		VideoListActivity videos = follow(VideoListActivity.class).get();
		GridView grid = (GridView) videos.findViewById(R.id.videolist_gv);
		assertEquals(2, grid.getAdapter().getCount());
		View cell = rowView(grid, 0);
		// "00:00:12" comes from the 12000 ms duration recordVideo registers. The thumbnail is the
		// frame registered at 6 s.
		assertTrue(AppDriver.waitFor(() -> "00:00:12".equals(text(cell, R.id.item_videolist_videolength))
				&& ((ImageView) cell.findViewById(R.id.item_videolist_iamge)).getDrawable() instanceof BitmapDrawable, 10000));

		// 点缩略图播放
		cell.findViewById(R.id.item_videolist_iamge).performClick();
		VideoPlayActivity player = follow(VideoPlayActivity.class).get();
		String played = shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoURIString();
		// The player must be given the file of grid item 0, so its URI ends with that item's text.
		assertTrue(played.endsWith(grid.getAdapter().getItem(0).toString()));
		player.finish();

		// 编辑：选中一个删除
		click(videos, R.id.videolist_menu);
		rowView(grid, 0).findViewById(R.id.item_videolist_iamge).performClick();
		click(videos, R.id.videolist_delete);
		dialogButton(R.id.deletepic_ok);
		assertEquals(1, grid.getAdapter().getCount());
		// Photo rows are queried with FileFlag '0' and videos with FileFlag '1'. After the delete,
		// one video row is left and the played file is gone from disk.
		assertEquals(1, new DBMobileUploadImg(videos).queryImageByCondition("CaseNo = 'RPH0006' and FileFlag = '1'").size());
		assertTrue(!new File(played).exists());
	}

	@Test
	public void documentsFoundByCaseNoTakenOrPickedThenUploaded() throws Exception {
		String caseNo = "RDAA202400000103";

		// 主界面的单证上传：按案件号查
		DocumentUploadActivity search = open(DocumentUploadActivity.class, new Intent());
		// An empty search only shows a toast. An unknown case number gets its answer from the
		// server, so that toast is awaited.
		click(search, R.id.documentupload_seach);
		assertEquals("请输入案件号", ShadowToast.getTextOfLatestToast());
		type(search, R.id.documentupload_et, "RPH9999");
		click(search, R.id.documentupload_seach);
		assertTrue(toastSoon("无相关案件，请确认案件号是否正确", 10000));
		type(search, R.id.documentupload_et, caseNo);
		click(search, R.id.documentupload_seach);
		// The seed case must be found exactly once. Its detail screen must show the seed's policy
		// number.
		assertTrue(AppDriver.waitFor(() -> "共1例案件".equals(text(search, R.id.documentupload_casecount)), 10000));
		ListView found = (ListView) search.findViewById(R.id.documentupload_list);
		clickRow(found, 0);
		ActivityController<UploadDocumentsActivity> docsScreen = follow(UploadDocumentsActivity.class);
		UploadDocumentsActivity docs = docsScreen.get();
		assertEquals(caseNo, text(docs, R.id.uploaddocuments_caseNo));
		assertEquals("PDAA202411000000000103", text(docs, R.id.uploaddocuments_policyNo));

		// 上传单证：拍一张（预览看得到）
		click(docs, R.id.uploaddocuments_btn_uploaddocument);
		ActivityController<UploadPictureActivity> pickScreen = follow(UploadPictureActivity.class);
		GridView grid = (GridView) pickScreen.get().findViewById(R.id.uploaddocument_gv);
		// Tapping cell 0 of the picker opens a popup whose take-photo button starts the document
		// camera. After the shot, the resumed picker shows two cells.
		rowView(grid, 0).findViewById(R.id.item_uploaddocument_iv).performClick();
		popupButton(R.id.PicPopupWindow_takepic).performClick();
		TakeUploadPhotoActivity camera = follow(TakeUploadPhotoActivity.class).get();
		surfaceReady(camera);
		shoot(camera);
		click(camera, R.id.takepic_preview);
		PreviewFromTakePhotoActivity preview = follow(PreviewFromTakePhotoActivity.class).get();
		ViewPager taken = (ViewPager) preview.findViewById(R.id.previewfromtakephoto_viewpager_preview);
		assertTrue(AppDriver.waitFor(() -> photoShown(taken), 5000));
		assertEquals(1, taken.getAdapter().getCount());
		preview.finish();
		camera.finish();
		pickScreen.pause().resume();
		grid = (GridView) pickScreen.get().findViewById(R.id.uploaddocument_gv);
		assertEquals(2, grid.getAdapter().getCount());

		// 再从相册选一张（相册里另有手机上的两张照片）
		for (int i = 0; i < 2; i++) {
			File jpeg = new File(AppDriver.app().getCacheDir(), "IMG_" + i + ".jpg");
			Files.write(jpeg.toPath(), DeviceCamera.jpeg(800, 600));
			MediaStore.Images.Media.insertImage(AppDriver.app().getContentResolver(), jpeg.getPath(), jpeg.getName(), null);
		}
		rowView(grid, 0).findViewById(R.id.item_uploaddocument_iv).performClick();
		popupButton(R.id.PicPopupWindow_photoAlbum).performClick();
		AlbumActivity albums = follow(AlbumActivity.class).get();
		GridView folders = (GridView) albums.findViewById(R.id.album_gv);
		assertTrue(AppDriver.waitFor(() -> folders.getAdapter().getCount() == 1, 5000));
		assertEquals("3", text(rowView(folders, 0), R.id.group_count));
		clickRow(folders, 0);
		SelectPictureActivity select = follow(SelectPictureActivity.class).get();
		GridView pictures = (GridView) select.findViewById(R.id.selectpicture_gv);
		// Checking picture 1 and pressing the menu returns to the picker, which must now show
		// three cells. Cell 2 opens the album preview.
		rowView(pictures, 1).findViewById(R.id.child_checkbox).performClick();
		click(select, R.id.selectpicture_menu);
		UploadPictureActivity pick = follow(UploadPictureActivity.class).get();
		GridView chosen = (GridView) pick.findViewById(R.id.uploaddocument_gv);
		assertEquals(3, chosen.getAdapter().getCount());
		rowView(chosen, 2).findViewById(R.id.item_uploaddocument_iv).performClick();
		AlbumPreviewActivity big = follow(AlbumPreviewActivity.class).get();
		assertNotNull(((ImageView) big.findViewById(R.id.albumpreview_iv)).getDrawable());
		big.finish();

		// 上传（UploadImageServlet），回到单证界面看到已上传的两张
		click(pick, R.id.uploaddocument_menu);
		dialogButton(R.id.isupload_ok);
		// The upload is done when the server holds two files and the picker is back to one cell.
		// The record type and supplyFlag are compared with expected values.
		assertTrue(AppDriver.waitFor(() -> uploads(caseNo).size() == 2 && chosen.getAdapter().getCount() == 1, 15000));
		assertEquals("17", uploads(caseNo).getJSONObject(0).getJSONObject("record").getString("imgType"));
		assertEquals("1", uploads(caseNo).getJSONObject(1).getJSONObject("record").getString("supplyFlag"));
		// After resume, the documents screen must show its uploaded-picture strip holding the two
		// files.
		docsScreen.pause().resume();
		assertEquals(View.VISIBLE, docs.findViewById(R.id.uploaddocuments_ll_uploadpic).getVisibility());
		assertEquals(2, ((TwoWayView) docs.findViewById(R.id.uploaddocuments_mTwoWayView)).getAdapter().getCount());
	}

	@Test
	public void olderFlowAndViewersOpenByIntent() throws Exception {
		CaseInfoDto c = openCase("RPH0008", "uuid-ph-8");
		ArrayList<String> types = new ArrayList<String>(Arrays.asList("45度全景图", "车架号"));
		shootPanorama(types, 1);

		// 旧流程：部位列表 -> 取证确认 -> 照片网格 -> 单张浏览；确认无误后上传
		PhotoTypeAndVideoActivity older = open(PhotoTypeAndVideoActivity.class, new Intent().putStringArrayListExtra("photoTypeList", types));
		ListView rows = (ListView) older.findViewById(R.id.phototypeandvideo_lv);
		assertEquals(2, rows.getCount());
		// Each of the two part rows is expected in the older list. Row 0, which has a photo, shows
		// its horizontal strip.
		assertEquals(View.VISIBLE, rowView(rows, 0).findViewById(R.id.item_hsv).getVisibility());
		click(older, R.id.phototypeandvideo_docunmentConfirm);
		DocunmentConfirmActivity confirm = follow(DocunmentConfirmActivity.class).get();
		click(confirm, R.id.docunmentconfirm_scanphotoandvideo);
		ScanPhotoAndVideoActivityGrid grid = follow(ScanPhotoAndVideoActivityGrid.class).get();
		GridView shots = (GridView) grid.findViewById(R.id.scanphotoandvideogrid_gv);
		assertEquals(1, shots.getAdapter().getCount());
		clickRow(shots, 0);
		ScanPhotoAndVideoActivity scan = follow(ScanPhotoAndVideoActivity.class).get();
		assertEquals("45度全景图", text(scan, R.id.scanphotoandvideo_type));
		assertEquals("1/1", text(scan, R.id.scanphotoandvideo_id));
		// 取证确认的“再看一遍”：从第一张照片看起
		click(open(ConfirmCorrectActivity.class, new Intent().putStringArrayListExtra("photoTypeList", types)), R.id.confirmcorrect_seeagain);
		assertEquals("45度全景图", text(follow(ScanPhotoAndVideoActivity.class).get(), R.id.scanphotoandvideo_type));
		ConfirmCorrectActivity correct = open(ConfirmCorrectActivity.class, new Intent().putStringArrayListExtra("photoTypeList", types));
		// The confirm press is guarded by the 2-second rule. The upload service is then run by
		// hand with its recorded intent, as in the first test.
		guardedClick(correct, R.id.confirmcorrect_correct);
		Robolectric.buildService(UploadPicAndVideoService.class, startedService(UploadPicAndVideoService.class))
				.create().startCommand(0, 1);
		assertTrue(AppDriver.waitFor(() -> uploads(c.getCaseNo()).size() == 1, 15000));

		// 录像中心列表点一行打开播放器
		VideoActivity recordings = open(VideoActivity.class, new Intent());
		ListView list = (ListView) recordings.findViewById(R.id.video_list);
		clickRow(list, 0);
		follow(VideoPlayActivity.class);

		// 已上传照片的浏览；拍照后的单张预览，继续则存入本案照片
		PictureShowActivity show = open(PictureShowActivity.class, new Intent().putExtra("uploadFlage", "2"));
		assertEquals(1, ((ViewPager) show.findViewById(R.id.pictureshow_vp)).getAdapter().getCount());
		PreviewActivity preview = open(PreviewActivity.class, new Intent()
				.putExtra("caseNo", c.getCaseNo()).putExtra("isNeedUpload", false).putExtra("bytes", DeviceCamera.jpeg(640, 480)));
		assertNotNull(((ImageView) preview.findViewById(R.id.preview_iv)).getDrawable());
		// Continue on the preview saves the given JPEG as a second photo of the current case.
		click(preview, R.id.preview_goon);
		assertEquals(2, photos(c.getCaseNo()).size());

		// 旧流程的部位列表录一段视频：录完当场列出；再打开时也列出它（缩略图）
		click(older, R.id.phototypeandvideo_addVideo);
		recordVideo(older);
		// The recorded video must be listed right away. Reopening the older screen must list it
		// again with a thumbnail.
		assertEquals(1, ((GridView) older.findViewById(R.id.phototypeandvideo_gridview)).getCount());
		older = open(PhotoTypeAndVideoActivity.class, new Intent().putStringArrayListExtra("photoTypeList", types));
		GridView videos = (GridView) older.findViewById(R.id.phototypeandvideo_gridview);
		assertEquals(1, videos.getAdapter().getCount());
		assertNotNull(((ImageView) rowView(videos, 0).findViewById(R.id.item_videolist_iamge)).getDrawable());
	}

	// ---- driver helpers ----

	/** A new case of the survey user on the server (the newest), opened from the case list as current case. */
	private CaseInfoDto openCase(String caseNo, String uuid) throws Exception {
		// fastjson accepts single-quoted, unquoted-key text, so this literal parses to the case
		// object. The status fields are numbers, while reUploadFlag is a string.
		JSONObject server = JSON.parseObject("{uuid:'" + uuid + "',caseNo:'" + caseNo + "',licenseNo:'京A12345',userName:'王五',"
				+ "contact:'王五',contactPhone:'13900000009',damagePlace:'北京市朝阳区建国路',surveyPlace:'北京市朝阳区建国路',"
				+ "damageDate:'2025-03-01 10:00:00',mobileUser:'" + USER + "',caseStatus:0,lossStatus:0,delegateReamrk:'',"
				+ "reUploadFlag:'0',skillID:'1',vcid:'2'}");
		// The case is appended to the seed list, never to the current server list, so only this
		// test's case is added.
		Backend.state(new JSONObject().fluentPut("cases", JSON.parseArray(cases).fluentAdd(server)).toJSONString());
		caseInfo(caseNo);
		return stored(caseNo);
	}

	/** From the home screen: 查勘 -> 案件中心, taps the first (newest) case and follows to its detail screen. */
	private CaseInfoActivity caseInfo(String caseNo) throws Exception {
		HomeActivity main = (HomeActivity) AppDriver.start(home);
		assertTrue(AppDriver.waitFor(() -> main.findViewById(R.id.chakan) != null, 9000));
		main.findViewById(R.id.chakan).performClick();
		AppDriver.follow(MainActivity.class, 3000).findViewById(R.id.btn_MainCaseCenter).performClick();
		ListView list = (ListView) AppDriver.follow(CaseCenterActivity.class, 3000).findViewById(R.id.casecenter_list);
		// The wait is for more than two rows. Position 1 is the row whose case the assertion below
		// expects to be current.
		assertTrue(AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2, 8000));
		clickRow(list, 1);
		CaseInfoActivity detail = AppDriver.follow(CaseInfoActivity.class, 3000);
		// The app keeps the current case number under caseNumber in the config preferences. An
		// empty default makes a missing value fail the comparison.
		assertEquals(caseNo, detail.getSharedPreferences("config", Context.MODE_PRIVATE).getString("caseNumber", ""));
		return detail;
	}

	/** The case as the app's case table holds it. */
	private static CaseInfoDto stored(String caseNo) {
		// This returns whatever the case-info table yields for that number. get turns a failing
		// query into an assertion error.
		return get(() -> new DBCaseInfo(AppDriver.app()).findNameByCondition("CaseNo = '" + caseNo + "'"));
	}

	/** Slides a list row to the left as a finger does, showing its delete area. */
	private static View slideOpen(ListView list, int position) {
		View row = rowView(list, position);
		// Worked example for a list 480 wide: the press lands at x = 470, moves go to 430, 390 and
		// so on down to 30 (12 moves), and the release is at x = 10. The one-second idle lets the
		// row finish scrolling open before scrollX is checked.
		int y = row.getTop() + row.getHeight() / 2, right = list.getWidth() - 10;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, right, y, 0));
		for (int x = right; x > 10; x -= 40) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(row.getScrollX() > 0);
		return row;
	}

	/** Whether the page the pager shows (at its scroll position) shows a photo larger than the 48px placeholder. */
	private static boolean photoShown(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// The page on screen is the child whose left edge equals the pager's scroll offset.
			// Any other page is off screen.
			if (page.getLeft() == pager.getScrollX()) {
				ImageView image = page.findViewById(R.id.ItemPreviewFromItemActivity_iv);
				return image.getDrawable() != null && image.getDrawable().getIntrinsicWidth() > 48;
			}
		}
		return false;
	}

	/** Starts a screen by the intent (its extras) the app would start it with. */
	private static <T extends Activity> T open(Class<T> cls, Intent intent) throws Exception {
		// setClass fixes the component, so callers pass only extras.
		return cls.cast(AppDriver.start(intent.setClass(AppDriver.app(), cls)));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** Waits for the app to start an activity of the given class and starts it, keeping its lifecycle at hand. */
	private static <T extends Activity> ActivityController<T> follow(Class<T> cls) throws Exception {
		// This consumes the next started intent. A screen started by other means first would fail
		// the class assertion.
		Intent next = AppDriver.nextStarted(3000);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		// setup takes the activity through create, start and resume to visible, as the device
		// would. The controller is kept so tests can pause and resume it later.
		ActivityController<T> screen = Robolectric.buildActivity(cls, next).setup();
		AppDriver.idle();
		return screen;
	}

	/** A button of the popup window the app shows last. */
	private static View popupButton(int id) {
		View button = shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView().findViewById(id);
		assertNotNull(button);
		return button;
	}

	/** The service of the given class that the app started last (the survey home starts others before). */
	private static Intent startedService(Class<?> cls) {
		// The loop drains the whole started-service queue and keeps the last match. Later calls
		// therefore see only services started after this one.
		Intent found = null, next;
		while ((next = shadowOf(AppDriver.app()).getNextStartedService()) != null) {
			found = cls.getName().equals(next.getComponent().getClassName()) ? next : found;
		}
		assertNotNull(found);
		return found;
	}

	/** Presses a button that ButtonUtil ignores within 2 seconds of the last one it took. */
	private static void guardedClick(Activity activity, int id) throws InterruptedException {
		// Worked example: if the last guarded press was 1000 ms ago, this sleeps 1050 ms. A press
		// 3000 ms ago sleeps 0, because max clamps the negative value.
		Thread.sleep(Math.max(0, lastShot + 2050 - System.currentTimeMillis()));
		lastShot = System.currentTimeMillis();
		click(activity, id);
	}

	/** Photos of the panorama, taken as a part row's camera button opens the camera (with the part list). */
	private static void shootPanorama(ArrayList<String> types, int count) throws Exception {
		TakePhotoActivity camera = open(TakePhotoActivity.class,
				new Intent().putStringArrayListExtra("photoTypeList", types).putExtra("string", types.get(0)));
		surfaceReady(camera);
		for (int i = 0; i < count; i++) {
			shoot(camera);
		}
		camera.finish();
	}

	/** Presses the shutter and waits for the photo (of whichever case) to be saved. */
	private static void shoot(Activity camera) throws Exception {
		// The count covers every case's photo rows, so a shot is detected whichever case is
		// current.
		Callable<Integer> saved = () -> new DBMobileUploadImg(AppDriver.app()).queryImageByCondition("FileFlag = '0'").size();
		int before = saved.call();
		guardedClick(camera, R.id.takepic_takephoto);
		assertTrue(AppDriver.waitFor(() -> get(saved) > before, 5000));
	}

	/** The system's video recorder: writes the clip where it was asked and answers OK. */
	private static void recordVideo(Activity activity) throws Exception {
		// This reads the capture request the activity started for a result. It must be the next
		// one pending.
		ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
		String path = ((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		// The clip is 64 KiB of zeros written where the app asked. The shadows then supply its
		// 12000 ms duration, 320x240 size and a frame at 6,000,000 µs, so thumbnails and length
		// labels work without real video data.
		Files.write(new File(path).toPath(), new byte[64 * 1024]);
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "12000");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
		Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		frame.eraseColor(Color.DKGRAY);
		ShadowMediaMetadataRetriever.addFrame(path, 6000000, frame);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(12000, 0));
		// An OK result with an empty intent tells the app the clip was saved at its requested
		// path.
		shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
		AppDriver.idle();
	}

	/** Runs a look-up whose checked exceptions fail the test (for waitFor's conditions). */
	private static <T> T get(Callable<T> lookUp) {
		try {
			return lookUp.call();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static JSONObject serverCase(String uuid) {
		// This re-reads the server state on each call and returns null when no case has that uuid.
		for (Object o : get(() -> JSON.parseObject(Backend.state(null))).getJSONArray("cases")) {
			if (uuid.equals(((JSONObject) o).getString("uuid"))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	/** The files the server holds for a case. */
	private static JSONArray uploads(String caseNo) {
		JSONObject all = get(() -> JSON.parseObject(Backend.state(null))).getJSONObject("uploads");
		// An empty array stands in when the server holds nothing for the case, so size checks read
		// 0.
		return all.getJSONArray(caseNo) == null ? new JSONArray() : all.getJSONArray(caseNo);
	}

	/** The upload flag of the case's photo; null while it is being rewritten. */
	private static String uploadFlag(String caseNo) {
		List<MobileUploadImgDto> rows = photos(caseNo);
		// Only the first photo row is read. Tests that call this have a single photo for the case.
		return rows.isEmpty() ? null : rows.get(0).getUploadFlag();
	}

	private static int queued(String caseNo) {
		// This counts the case's rows in the upload-file table, which holds files still waiting to
		// be sent.
		return get(() -> new DBUploadFile(AppDriver.app()).queryImageByCondition("CaseNo = '" + caseNo + "'")).size();
	}

	private static List<MobileUploadImgDto> photos(String caseNo) {
		return get(() -> new DBMobileUploadImg(AppDriver.app()).queryImageByCondition("CaseNo = '" + caseNo + "' and FileFlag = '0'"));
	}

	private static void dialogButton(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		AppDriver.idle();
	}

	private static void clickRow(AbsListView list, int position) {
		// Passing the position as the id as well suits adapters whose ids equal positions.
		list.performItemClick(rowView(list, position), position, position);
	}

	private static boolean toastSoon(String text, long ms) throws InterruptedException {
		return AppDriver.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), ms);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		AppDriver.idle();
	}

	/** The row view at a position, laid out as the list shows it. */
	private static View rowView(AbsListView list, int position) {
		// This uses the attached child when the row is on screen. Otherwise it builds a detached
		// view from the adapter, whose click listeners still work.
		View shown = list.getChildAt(position - list.getFirstVisiblePosition());
		return shown != null ? shown : list.getAdapter().getView(position, null, list);
	}

	/** The window brings the SurfaceView's surface up, as the device does when the screen shows. */
	private static void surfaceReady(Activity activity) {
		SurfaceView view = activity.findViewById(R.id.takepic_sv);
		SurfaceHolder holder = view.getHolder();
		// The callbacks are copied into a LinkedHashSet first. Each then runs once, in
		// registration order, even if a callback changes the holder's list. surfaceCreated must
		// come before surfaceChanged, and the size given is 720x1280.
		for (SurfaceHolder.Callback callback : new LinkedHashSet<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBX_8888, 720, 1280);
		}
		AppDriver.idle();
	}
}
