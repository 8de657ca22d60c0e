package com.renrato.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renrato.app.javabean.MyAdressInfo;
import com.renrato.app.ui.activity.Activity_shiwuka;
import com.renrato.app.ui.activity.FeedbackActivity;
import com.renrato.app.ui.activity.LinkWebActivity;
import com.renrato.app.ui.activity.MyAdressActivity;
import com.renrato.app.ui.activity.MyAdressDetailActivity;
import com.renrato.app.ui.activity.MyAdressEditActivity;
import com.renrato.app.ui.activity.NotificationActivity;
import com.renrato.app.ui.activity.TakeInsuranceActivity2;
import com.renrato.app.view.MyImgScroll;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import kankan.wheel.widget.WheelView;
import test.FragmentAdapter;
import test.test_2;

/** M1..M4: points mall, cart, shipping addresses, feedback, notifications and the older screens. */
@RunWith(RobolectricTestRunner.class)
public class MallTest {

	/** the stand-in's state that these tests change, put back afterwards */
	private static final String[] KEYS = { "users", "addresses", "carts", "exchanges", "feedbacks" };
	private JSONObject saved;

	@Before
	public void setUp() throws Exception {
		Backend.start();
		JSONObject all = state();
		saved = new JSONObject();
		for (String key : KEYS) {
			saved.put(key, all.containsKey(key) ? all.get(key) : new JSONArray());
		}
	}

	@After
	public void tearDown() throws Exception {
		Backend.state(saved.toJSONString());
		AppDriver.freshInstall();
	}

	private static JSONObject state() throws Exception {
		return JSON.parseObject(Backend.state(null));
	}

	private static JSONArray mine(String key) throws Exception {
		JSONArray out = new JSONArray();
		for (Object o : state().getJSONArray(key)) {
			if ("10001".equals(((JSONObject) o).getString("userId"))) {
				out.add(o);
			}
		}
		return out;
	}

	private static <T extends Activity> T open(Class<T> cls) throws Exception {
		return cls.cast(AppDriver.start(new Intent(AppDriver.app(), cls)));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void type(View root, int id, String value) {
		((EditText) root.findViewById(id)).setText(value);
	}

	private static boolean toastIs(String text) {
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	/** the list rows under the pull-to-refresh header, once the list shows count of them */
	private static ListView rows(Activity activity, int id, int count) throws Exception {
		ListView list = ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
		assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() == count + 1, 9000));
		AppDriver.idle();
		return list;
	}

	private static void clickRow(ListView list, int row) {
		list.performItemClick(list.getAdapter().getView(row + 1, null, list), row + 1, row + 1);
	}

	@Test
	public void addressBookListsAddsWithTheAreaWheelAndRefusesABadMobile() throws Exception {
		AppDriver.logIn("13800000001", "123456");
		MyAdressActivity list = open(MyAdressActivity.class);
		ListView rows = rows(list, R.id.mList, 1);
		View first = rows.getAdapter().getView(1, null, rows);
		assertEquals("张伟", text(first, R.id.tv_name));
		assertEquals("广东省广州市天河区体育西路1号", text(first, R.id.address));
		assertEquals(View.VISIBLE, first.findViewById(R.id.def_text).getVisibility());

		list.findViewById(R.id.btn_add).performClick();
		MyAdressEditActivity edit = AppDriver.follow(MyAdressEditActivity.class, 2000);
		assertTrue(AppDriver.waitFor(() -> edit.findViewById(R.id.tv_City) != null, 9000));
		type(edit.getWindow().getDecorView(), R.id.tv_name, "王芳");
		type(edit.getWindow().getDecorView(), R.id.tv_mobile, "1380000");
		type(edit.getWindow().getDecorView(), R.id.tv_adress_detail, "西湖区文三路90号");
		type(edit.getWindow().getDecorView(), R.id.tv_zCode, "310012");
		edit.findViewById(R.id.btn_add).performClick();
		assertTrue(toastIs("手机号格式不正确！"));
		type(edit.getWindow().getDecorView(), R.id.tv_mobile, "13900000009");

		edit.findViewById(R.id.tv_City).performClick();
		Dialog wheel = ShadowDialog.getLatestDialog();
		((WheelView) wheel.findViewById(R.id.provinceWheel)).setCurrentItem(3);
		((WheelView) wheel.findViewById(R.id.cityWheel)).setCurrentItem(0);
		wheel.findViewById(R.id.bt_login_dialog_login).performClick();
		assertEquals("浙江省,杭州市", text(edit.getWindow().getDecorView(), R.id.tv_City));
		edit.findViewById(R.id.btn_add).performClick();
		assertTrue(AppDriver.waitFor(edit::isFinishing, 9000));
		assertTrue(toastIs("操作成功"));

		JSONArray saved = mine("addresses");
		assertEquals(2, saved.size());
		JSONObject added = saved.getJSONObject(1);
		assertEquals("王芳", added.getString("takeName"));
		assertEquals("浙江省", added.getString("province"));
		assertEquals("330100", added.getString("cityCode"));
		assertEquals("1", added.getString("ifDefault"));
		assertEquals("0", saved.getJSONObject(0).getString("ifDefault"));

		// pulled down, the list shows the new default address
		((PullToRefreshListView) list.findViewById(R.id.mList)).setRefreshing();
		rows = rows(list, R.id.mList, 2);
		View second = rows.getAdapter().getView(2, null, rows);
		assertEquals("浙江省杭州市西湖区文三路90号", text(second, R.id.address));
		assertEquals(View.GONE, rows.getAdapter().getView(1, null, rows).findViewById(R.id.def_text).getVisibility());
	}

	@Test
	public void addressDetailSetsDefaultEditsAndDeletes() throws Exception {
		Backend.state("{\"addresses\":[{\"id\":\"1\",\"userId\":\"10001\",\"takeName\":\"张伟\",\"mobileNo\":\"13800000001\","
				+ "\"province\":\"广东省\",\"cityCode\":\"440100\",\"address\":\"天河区体育西路1号\",\"postalCode\":\"510620\",\"ifDefault\":\"0\"},"
				+ "{\"id\":\"2\",\"userId\":\"10001\",\"takeName\":\"王芳\",\"mobileNo\":\"13900000009\",\"province\":\"浙江省\","
				+ "\"cityCode\":\"330100\",\"address\":\"文三路90号\",\"postalCode\":\"310012\",\"ifDefault\":\"1\"}]}");
		AppDriver.logIn("13800000001", "123456");
		MyAdressActivity list = open(MyAdressActivity.class);
		ListView rows = rows(list, R.id.mList, 2);

		// the address that is not the default can be made the default
		clickRow(rows, 0);
		MyAdressDetailActivity detail = AppDriver.follow(MyAdressDetailActivity.class, 2000);
		assertEquals("张伟", text(detail.getWindow().getDecorView(), R.id.tv_name));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_add).getVisibility());
		detail.findViewById(R.id.btn_add).performClick();
		assertTrue(AppDriver.waitFor(detail::isFinishing, 9000));
		assertEquals("1", mine("addresses").getJSONObject(0).getString("ifDefault"));
		assertEquals("0", mine("addresses").getJSONObject(1).getString("ifDefault"));

		// edit: the form comes filled in, and the changed name is saved to the same address
		clickRow(rows, 1);
		detail = AppDriver.follow(MyAdressDetailActivity.class, 2000);
		detail.btTitleRight.performClick();
		Intent editIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
		MyAdressEditActivity edit = (MyAdressEditActivity) AppDriver.start(editIntent);
		assertTrue(AppDriver.waitFor(() -> edit.findViewById(R.id.tv_name) != null, 9000));
		assertEquals("王芳", text(edit.getWindow().getDecorView(), R.id.tv_name));
		assertEquals("浙江省杭州市", text(edit.getWindow().getDecorView(), R.id.tv_City));
		type(edit.getWindow().getDecorView(), R.id.tv_name, "王小芳");
		edit.findViewById(R.id.btn_add).performClick();
		assertTrue(AppDriver.waitFor(edit::isFinishing, 9000));
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		JSONObject edited = mine("addresses").getJSONObject(1);
		assertEquals("王小芳", edited.getString("takeName"));
		assertEquals("330100", edited.getString("cityCode"));

		// delete
		Intent show = new Intent(AppDriver.app(), MyAdressDetailActivity.class);
		MyAdressInfo info = (MyAdressInfo) editIntent.getSerializableExtra("info");
		show.putExtra("info", info);
		MyAdressDetailActivity again = (MyAdressDetailActivity) AppDriver.start(show);
		again.findViewById(R.id.tv_delete).performClick();
		assertTrue(AppDriver.waitFor(again::isFinishing, 9000));
		assertTrue(toastIs("删除成功"));
		assertEquals(1, mine("addresses").size());
		assertEquals("张伟", mine("addresses").getJSONObject(0).getString("takeName"));
	}

	@Test
	public void feedbackIsStoredAndAnEmptyOneIsNotSent() throws Exception {
		AppDriver.logIn("13800000001", "123456");
		FeedbackActivity feedback = open(FeedbackActivity.class);
		assertFalse(text(feedback.getWindow().getDecorView(), R.id.device_type).isEmpty());
		feedback.btTitleRight.performClick();
		assertTrue(toastIs("请输入您的意见"));

		type(feedback.getWindow().getDecorView(), R.id.et_mail, "  希望增加更多加油卡  ");
		feedback.btTitleRight.performClick();
		assertTrue(AppDriver.waitFor(() -> toastIs("提交成功！"), 9000));
		JSONArray stored = mine("feedbacks");
		assertEquals(1, stored.size());
		assertEquals("希望增加更多加油卡", stored.getJSONObject(0).getString("content"));
	}

	@Test
	public void notificationCentreShowsThreeTabsOfNotices() throws Exception {
		AppDriver.logIn("13800000001", "123456");
		NotificationActivity notes = open(NotificationActivity.class);
		ViewPager pager = (ViewPager) notes.findViewById(R.id.vPager);
		assertTrue(AppDriver.waitFor(() -> pager.getAdapter() != null, 3000));
		assertEquals("通知中心", text(notes.titleBar, R.id.text_title2));
		assertEquals(3, pager.getAdapter().getCount());
		List<String> tabs = Arrays.asList(text(notes.getWindow().getDecorView(), R.id.vpTab_item1_tv),
				text(notes.getWindow().getDecorView(), R.id.vpTab_item2_tv), text(notes.getWindow().getDecorView(), R.id.vpTab_item3_tv));
		assertTrue(tabs.containsAll(Arrays.asList("全部", "系统消息", "交易提醒险")));
		ListView page = (ListView) pager.getChildAt(0);
		assertEquals(100, page.getAdapter().getCount());
		assertEquals("系统通知", text(page.getAdapter().getView(0, null, page), R.id.notification_tv1));

		notes.findViewById(R.id.vpTab_item3).performClick();
		AppDriver.idle();
		assertEquals(2, pager.getCurrentItem());
	}

	@Test
	public void olderScreensOpenFromTheirIntents() throws Exception {
		AppDriver.logIn("13800000001", "123456");
		// TakeInsuranceActivity2: the insure web flow; its "首页" sheet can give up the flow
		Intent insure = new Intent(AppDriver.app(), TakeInsuranceActivity2.class).putExtra("nextUrl", "http://203.0.113.10/appService/front/carUnderWrite");
		TakeInsuranceActivity2 flow = (TakeInsuranceActivity2) AppDriver.start(insure);
		assertEquals("投保流程", text(flow.titleBar, R.id.text_title2));
		assertEquals("http://203.0.113.10/appService/front/carUnderWrite", shadowOf(flow.mWebView).getLastLoadedUrl());
		flow.btTitleRight.performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertEquals("放弃投保", text(sheet.getWindow().getDecorView(), R.id.takepic));
		sheet.findViewById(R.id.takepic).performClick();
		assertTrue(flow.isFinishing());

		// Activity_shiwuka shows the physical-card exchange form as a screen
		Activity card = open(Activity_shiwuka.class);
		assertEquals("加入购物车", text(card.getWindow().getDecorView(), R.id.bt_add));

		// test.test_2: the carousel flipper, and view.MyImgScroll paging pictures that open their link
		test_2 carousel = open(test_2.class);
		assertNotNull(carousel.findViewById(R.id.vf));
		MyImgScroll scroll = new MyImgScroll(carousel, null);
		LinearLayout dots = new LinearLayout(carousel);
		carousel.addContentView(scroll, new ViewGroup.LayoutParams(400, 200));
		carousel.addContentView(dots, new ViewGroup.LayoutParams(-2, -2));
		scroll.start(carousel, Arrays.asList("http://203.0.113.10/appService/mallPic?code=V101", "http://203.0.113.10/appService/mallPic?code=S101"),
				Arrays.asList("http://203.0.113.10/link"), 4000, dots, R.layout.dot_item, R.id.imDot, R.drawable.reddot14, R.drawable.graydot14);
		AppDriver.idle();
		assertEquals(2, dots.getChildCount());
		ImageView firstPicture = (ImageView) scroll.getChildAt(0);
		assertTrue(AppDriver.waitFor(() -> firstPicture.getDrawable() != null, 9000));
		firstPicture.performClick();
		Intent link = AppDriver.nextStarted(2000);
		assertEquals(LinkWebActivity.class.getName(), link.getComponent().getClassName());
		assertEquals("http://203.0.113.10/link", link.getStringExtra("linkUrl"));
		scroll.stopTimer();

		// test.FragmentAdapter pages of test.ImageFragment, in a tab screen as Tab2 holds its pages
		NotificationActivity host = open(NotificationActivity.class);
		ViewPager pages = new ViewPager(host);
		pages.setId(View.generateViewId());
		host.addContentView(pages, new ViewGroup.LayoutParams(400, 200));
		pages.setAdapter(new FragmentAdapter(host.getSupportFragmentManager(), Arrays.asList(R.drawable.list_photo, R.drawable.reddot14), null));
		AppDriver.idle();
		assertEquals(2, pages.getAdapter().getCount());
		assertNotNull(((ImageView) pages.getChildAt(0).findViewById(R.id.im)).getBackground());
	}
}
