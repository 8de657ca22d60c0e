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
import android.graphics.PixelFormat;
import android.location.Location;
import android.location.LocationManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talrivel.survey.b.android.renrato.DB.DBCaseInfo;
import com.talrivel.survey.b.android.renrato.DB.DBMobileUploadImg;
import com.talrivel.survey.b.android.renrato.activity.ChoosePhotoTypeActivity;
import com.talrivel.survey.b.android.renrato.activity.NewPhototypeandvideoActivity;
import com.talrivel.survey.b.android.renrato.activity.TakePhotoActivity;
import com.talrivel.survey.b.android.renrato.model.CaseInfoDto;
import com.talrivel.survey.b.android.renrato.model.MobileUploadImgDto;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;

/** P1..P7: survey photos, videos, uploads, picture/video/document centres, from the survey user's login. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest {

	private static final String USER = "13800000002";
	private String cases;

	@Before
	public void setUp() throws Exception {
		Backend.start();
		cases = JSON.parseObject(Backend.state(null)).getString("cases");
		AppDriver.logIn(USER, "abc123");
		// 设备：带闪光灯的相机、最近一次定位
		for (String name : new String[] { PackageManager.FEATURE_CAMERA, PackageManager.FEATURE_CAMERA_FLASH }) {
			FeatureInfo feature = new FeatureInfo();
			feature.name = name;
			shadowOf(AppDriver.app().getPackageManager()).addSystemAvailableFeature(feature);
		}
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(116.4);
		here.setLatitude(39.9);
		shadowOf((LocationManager) AppDriver.app().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(here);
	}

	@After
	public void tearDown() throws Exception {
		Backend.state("{\"cases\":" + cases + ",\"uploads\":{}}");
		AppDriver.freshInstall();
	}

	@Test
	public void choosePartsTakePhotosConfirmAndUpload() throws Exception {
		CaseInfoDto c = openCase("RPH0001", "uuid-ph-1");
		ChoosePhotoTypeActivity choose = (ChoosePhotoTypeActivity) AppDriver.start(
				new Intent(AppDriver.app(), ChoosePhotoTypeActivity.class).putExtra("caseNo", c.getCaseNo()));
		click(choose, R.id.photosurvey_next);
		assertEquals("请选择受损部位", ShadowToast.getTextOfLatestToast());
		click(choose, R.id.photosurvey_yinqinggai);
		click(choose, R.id.photosurvey_next);
		NewPhototypeandvideoActivity parts = AppDriver.follow(NewPhototypeandvideoActivity.class, 2000);
		ListView rows = (ListView) parts.findViewById(R.id.NewPhototypeandvideo_ListView);
		assertEquals(4 + 1, rows.getCount());

		click(parts, R.id.footview_docunmentConfirm);
		assertEquals("您有已选部位未拍摄照片", ShadowToast.getTextOfLatestToast());

		rowView(rows, 0).findViewById(R.id.item_new_takephoto_btn).performClick();
		TakePhotoActivity camera = AppDriver.follow(TakePhotoActivity.class, 2000);
		surfaceReady(camera, R.id.takepic_sv);
		click(camera, R.id.takepic_takephoto);
		AppDriver.waitFor(() -> photos(c.getCaseNo()).size() == 1, 5000);
		List<MobileUploadImgDto> shot = photos(c.getCaseNo());
		assertEquals("14", shot.get(0).getImgType());
		assertEquals("116.4,39.9", shot.get(0).getShotPlace());
	}

	// ---- driver helpers ----

	/** A case of the survey user, as the case list stores it and the server holds it; opened as current case. */
	private CaseInfoDto openCase(String caseNo, String uuid) throws Exception {
		CaseInfoDto c = new CaseInfoDto();
		c.setUuid(uuid);
		c.setCaseNo(caseNo);
		c.setLicenseNo("京A12345");
		c.setUserName("王五");
		c.setContact("王五");
		c.setContactPhone("13900000009");
		c.setDamagePlace("北京市朝阳区建国路");
		c.setSurveyPlace("北京市朝阳区建国路");
		c.setDamageDate(new Date());
		c.setMobileUser("SV0002");
		c.setLoginMobile(USER);
		c.setCaseStatus(0);
		c.setLossStatus(0);
		c.setDelegateReamrk("");
		c.setReUploadFlag("0");
		c.setSkillID("1");
		c.setVcid("2");
		assertTrue(new DBCaseInfo(AppDriver.app()).insert(c) > 0);
		AppDriver.app().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("caseNumber", caseNo).commit();
		JSONArray list = cases == null ? new JSONArray() : JSON.parseArray(cases);
		list.add(JSON.parseObject("{\"uuid\":\"" + uuid + "\",\"caseNo\":\"" + caseNo + "\",\"licenseNo\":\"京A12345\","
				+ "\"userName\":\"王五\",\"damagePlace\":\"北京市朝阳区建国路\",\"damageDate\":\"2025-03-01 10:00:00\","
				+ "\"mobileUser\":\"SV0002\",\"caseStatus\":0}"));
		Backend.state("{\"cases\":" + list + "}");
		return c;
	}

	private static List<MobileUploadImgDto> photos(String caseNo) {
		try {
			return new DBMobileUploadImg(AppDriver.app()).queryImageByCondition("CaseNo = '" + caseNo + "' and FileFlag = '0'");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		AppDriver.idle();
	}

	/** The row view at a position, laid out as the list shows it. */
	private static View rowView(ListView list, int position) {
		View shown = list.getChildAt(position - list.getFirstVisiblePosition());
		return shown != null ? shown : list.getAdapter().getView(position, null, list);
	}

	/** The window brings the SurfaceView's surface up, as the device does when the screen shows. */
	private static void surfaceReady(Activity activity, int id) {
		SurfaceView view = (SurfaceView) activity.findViewById(id);
		SurfaceHolder holder = view.getHolder();
		for (SurfaceHolder.Callback callback : new LinkedHashSet<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBX_8888, 720, 1280);
		}
		AppDriver.idle();
	}
}
