/*
 * Runs the insurance, order-centre, draft, payment, invitation and client screens under
 * Robolectric against the Backend server. Every test logs in and reaches its screen from
 * HomeActivity through fromHome. setUp saves the server's orders and users, and tearDown restores
 * them and resets the app through AppDriver.freshInstall. Robolectric does not render WebView
 * content, so page fetches the HTML a WebView would load. go hands a link to the screen's
 * WebViewClient, and link and submit build the next URL from fetched HTML the way a browser would.
 * List helpers unwrap header adapters and scroll rows onto the screen, and drag, pull and
 * swipeDelete send real touch sequences so the pull-to-refresh and swipe rows react to gestures.
 */
package com.renrato.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renrato.app.javabean.MyInvitationListItem;
import com.renrato.app.ui.activity.ClientDetailActivity;
import com.renrato.app.ui.activity.HomeActivity;
import com.renrato.app.ui.activity.InvitationActivity;
import com.renrato.app.ui.activity.MyClientActivity;
import com.renrato.app.ui.activity.MyCompanyActivity;
import com.renrato.app.ui.activity.OrderDetailActivity;
import com.renrato.app.ui.activity.OrderQueryActivity;
import com.renrato.app.ui.activity.Pay1Activity;
import com.renrato.app.ui.activity.ShareShortApyUrlActivity;
import com.renrato.app.ui.activity.TakeInsuranceActivity;
import com.renrato.app.ui.activity.TemporaryOrderActivity;
import com.renrato.app.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Insurance, orders, drafts, payment, invitations and clients, after logging in from the start. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	/**
	 * JSON text holding only the orders and users collections as seeded; tearDown writes just
	 * these back.
	 */
	private String seed;
	/**
	 * The home screen of the current test, reused by fromTab and by tests that return to Home.
	 */
	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		Backend.start();
		JSONObject state = JSON.parseObject(Backend.state(null));
		seed = new JSONObject().fluentPut("orders", state.get("orders")).fluentPut("users", state.get("users")).toJSONString();
	}

	@After
	public void tearDown() throws Exception {
		Backend.state(seed);
		AppDriver.freshInstall();
	}

	/** The agent logs in from the start, opens Home's tab and taps view id there; the screen it opens. */
	private <T extends Activity> T fromHome(int tab, int id, Class<T> cls) throws Exception {
		// The session starts from a fresh login each time; the quick-insure row shows that the
		// first tab has loaded.
		home = (HomeActivity) AppDriver.start(AppDriver.logIn("13800000001", "123456"));
		assertTrue(AppDriver.waitFor(() -> home.findViewById(R.id.SpeedToubaoRe) != null, 9000));
		return fromTab(tab, id, cls);
	}

	/**
	 * Switches tab, waits up to 9 seconds for the target view, taps it, and returns the screen of
	 * type cls that AppDriver sees started.
	 */
	private <T extends Activity> T fromTab(int tab, int id, Class<T> cls) throws Exception {
		home.findViewById(tab).performClick();
		assertTrue(AppDriver.waitFor(() -> home.findViewById(id) != null, 9000));
		home.findViewById(id).performClick();
		return AppDriver.follow(cls, 9000);
	}

	private static ListAdapter adapter(ListView list) {
		// Unwraps the header adapter, so counts and positions refer to data rows only: ten loaded
		// orders count as 10, not 11.
		return list.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()
				: list.getAdapter();
	}

	/**
	 * Takes the fragment the pager's adapter returns for page and finds its pull list mlist. That
	 * fragment must already have a view, so its page has to have been created by the pager.
	 */
	private static PullToRefreshListView pullList(Activity activity, int page) {
		ViewPager pager = activity.findViewById(R.id.mSpanvPager);
		// Pages of the order centre, in order: 0 全部, 1 待支付, 2 已支付, 3 待核保, 4 审批退回.
		return (PullToRefreshListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.mlist);
	}

	private static ListView tab(Activity orders, int page) {
		return pullList(orders, page).getRefreshableView();
	}

	private static ListView list(Activity activity) {
		return ((PullToRefreshListView) activity.findViewById(R.id.mList)).getRefreshableView();
	}

	/** The text of view id in every row of the list. */
	private static List<String> rows(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < adapter(list).getCount(); i++) {
			texts.add(((TextView) adapter(list).getView(i, null, list).findViewById(id)).getText().toString());
		}
		return texts;
	}

	private static List<String> orderNos(ListView list) {
		return rows(list, R.id.order_query_tv1);
	}

	/** The text of view id in the rows on screen. */
	private static List<String> shown(ListView list, int id) throws Exception {
		// A condition that is never true just lets 200 ms pass so pending layout work can run; the
		// result of the wait is ignored.
		AppDriver.waitFor(() -> false, 200);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).findViewById(id) != null) {
				texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
			}
		}
		return texts;
	}

	/** The row whose view id shows text, scrolled onto the screen. */
	private static View row(ListView list, int id, String text) throws Exception {
		// Adds the header count to turn the data index into a list position before scrolling
		// there.
		list.setSelection(rows(list, id).indexOf(text) + list.getHeaderViewsCount());
		// Gives the list time to lay out the rows at the new selection.
		AppDriver.waitFor(() -> false, 200);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView tv = list.getChildAt(i).findViewById(id);
			if (tv != null && text.equals(tv.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		// When no shown row matches, the error lists both the rows on screen and all rows to show
		// why.
		throw new AssertionError("no row " + text + " in " + shown(list, id) + " of " + rows(list, id));
	}

	private static void touch(View view, int action, float x, float y) {
		// The down time and the event time are the same; the event is recycled after dispatch.
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A finger drag by (dx, dy) from (x, y), in small steps. */
	private static void drag(View view, float x, float y, float dx, float dy) {
		// The move is split into 20 equal steps so the view sees a gradual drag: dy 600 moves the
		// finger 30 px per step.
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 20; i++) {
			touch(view, MotionEvent.ACTION_MOVE, x + dx * i / 20, y + dy * i / 20);
		}
		touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
	}

	/** Pulls the list down (refresh) or up (more). */
	private static void pull(PullToRefreshBase<?> view, boolean up) {
		// Starts mid-view; up moves the finger 600 px up to load more, and down moves it 600 px
		// down to refresh.
		drag(view, view.getWidth() / 2f, view.getHeight() / 2f, 0, up ? -600 : 600);
	}

	/** Swipes a swipe row open and taps its delete menu, then 删除 in the dialog. */
	private static void swipeDelete(View row) {
		// Starts 10 px inside the right edge and drags left by half the row's width to uncover the
		// row's menu, then confirms in the dialog that the menu opens.
		drag(row, row.getWidth() - 10, row.getHeight() / 2f, -row.getWidth() / 2f, 0);
		row.findViewById(R.id.ll_menu).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.takepic).performClick();
	}

	/** Taps the row's surface (not its button). */
	private static void tap(View row) {
		// A touch at (5, 5) hits the row's surface, away from the button at its side.
		touch(row, MotionEvent.ACTION_DOWN, 5, 5);
		touch(row, MotionEvent.ACTION_UP, 5, 5);
	}

	/** The page a WebView loads, fetched from the stand-in as the WebView would. */
	private static String page(String url) throws Exception {
		// Request URLs carry JSON text, so its quotes and braces are percent-escaped before the
		// request is made.
		try (InputStream in = new URL(url.replace("\"", "%22").replace("{", "%7B").replace("}", "%7D")).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * The URL last handed to the activity's WebView.
	 */
	private static String loaded(Activity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	/** The user follows a link of the page shown in the activity's WebView; the page it then loads, if it loads one. */
	private static String go(Activity activity, String url) throws Exception {
		// The WebViewClient decides what a link does: load it in place, start another screen, or
		// handle it itself.
		WebView web = activity.findViewById(R.id.webview);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		AppDriver.idle();
		// Only when the link was loaded in the same WebView is its page fetched; otherwise go
		// returns null.
		return url.equals(loaded(activity)) ? page(url) : null;
	}

	private static String link(String html, String text) {
		// Matches an anchor whose text is exactly text; the test fails when the page lacks that
		// link.
		Matcher m = Pattern.compile("<a href=\"([^\"]+)\">" + text + "</a>").matcher(html);
		assertTrue(text, m.find());
		// Undoes the HTML escaping of & in the href so the URL can be requested.
		return m.group(1).replace("&amp;", "&");
	}

	/** The URL a browser makes when the page's form is sent with its hidden fields, first options and typed fields. */
	private static String submit(String pageUrl, String html, String... typed) throws Exception {
		// The query string is built as name=value& pairs and the trailing & is cut at the end.
		StringBuilder q = new StringBuilder();
		// Collects every name/value pair in the page and the first option of each select, in page
		// order.
		Matcher m = Pattern.compile("name=\"(\\w+)\" value=\"([^\"]*)\"|<select name=\"(\\w+)\"><option value=\"([^\"]*)\"").matcher(html);
		while (m.find()) {
			q.append(m.group(1) != null ? m.group(1) : m.group(3)).append('=')
					.append(URLEncoder.encode(m.group(1) != null ? m.group(2) : m.group(4), "UTF-8")).append('&');
		}
		// typed alternates field names and values; for example, plateNumber and a plate number
		// append plateNumber= followed by the URL-encoded plate.
		for (int i = 0; i < typed.length; i += 2) {
			q.append(typed[i]).append('=').append(URLEncoder.encode(typed[i + 1], "UTF-8")).append('&');
		}
		Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(html);
		assertTrue(action.find());
		// The form's action is resolved against the page URL, so a relative action keeps the
		// page's host.
		return new URL(new URL(pageUrl), action.group(1)) + "?" + q.substring(0, q.length() - 1);
	}

	/** The server's order with that number, null when there is none. */
	private static JSONObject order(String orderNo) throws Exception {
		// Reads the server's orders afresh each call, so changes the app caused are visible.
		for (Object o : JSON.parseObject(Backend.state(null)).getJSONArray("orders")) {
			if (orderNo.equals(((JSONObject) o).getString("orderNo"))) {
				return (JSONObject) o;
			}
		}
		// Null is what the deletion checks assert.
		return null;
	}

	private static String dialogText() {
		// The text of the message view in the newest dialog.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
	}

	@Test
	public void quickInsureAndProductRowsOpenTheStartPageAndBackAsksToGiveUp() throws Exception {
		// Quick insure on the first tab opens the insuring screen on the start page, signed with a
		// requestMessage.
		TakeInsuranceActivity insure = fromHome(R.id.re_tab1, R.id.SpeedToubaoRe, TakeInsuranceActivity.class);
		assertTrue(loaded(insure).startsWith("http://203.0.113.10/appService/front/startInsure?requestMessage="));
		assertTrue(page(loaded(insure)).contains("业务员：13800000001"));
		// Back does not leave the flow directly; it opens the give-up sheet.
		insure.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog giveUp = ShadowDialog.getLatestDialog();
		assertEquals("放弃投保", ((TextView) giveUp.findViewById(R.id.takepic)).getText().toString());
		giveUp.findViewById(R.id.takepic).performClick();
		assertTrue(insure.isFinishing());

		// product centre: 全部 / 车险 / 非车险 pages of /queryProductlist
		home.findViewById(R.id.re_tab3).performClick();
		// The product tab's pager gets its adapter after its pages are built, so the wait covers
		// both.
		assertTrue(AppDriver.waitFor(() -> home.findViewById(R.id.vPager) != null
				&& ((ViewPager) home.findViewById(R.id.vPager)).getAdapter() != null, 9000));
		ViewPager pager = home.findViewById(R.id.vPager);
		List<String> titles = Arrays.asList(((TextView) home.findViewById(R.id.vpTab_item1_tv)).getText().toString(),
				((TextView) home.findViewById(R.id.vpTab_item2_tv)).getText().toString(),
				((TextView) home.findViewById(R.id.vpTab_item3_tv)).getText().toString());
		// Titles are compared as a set; the order is then read from titles to find each tab's
		// view.
		assertEquals(new HashSet<String>(Arrays.asList("全部", "车险", "非车险")), new HashSet<String>(titles));
		int[] tabs = { R.id.vpTab_item1, R.id.vpTab_item2, R.id.vpTab_item3 };
		// Clicks the tab whose label is 非车险, wherever it sits.
		home.findViewById(tabs[titles.indexOf("非车险")]).performClick();
		AppDriver.idle();
		// Pages near the shown one are also children, so the non-car page is picked as the one
		// with exactly one product.
		ListView other = (ListView) pager.getChildAt(0);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (adapter((ListView) pager.getChildAt(i)).getCount() == 1) {
				other = (ListView) pager.getChildAt(i);
			}
		}
		// Non-car products are refused with a dialog instead of opening the flow.
		row(other, R.id.riskTypr_tv1, "驾乘意外险").findViewById(R.id.bt).performClick();
		assertEquals("暂不支持非车险业务！", dialogText());

		home.findViewById(tabs[titles.indexOf("车险")]).performClick();
		AppDriver.idle();
		// The car page is the child with two products.
		ListView car = (ListView) pager.getChildAt(0);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (adapter((ListView) pager.getChildAt(i)).getCount() == 2) {
				car = (ListView) pager.getChildAt(i);
			}
		}
		View product = row(car, R.id.riskTypr_tv1, "营运货车险");
		// The row shows both commission rates of the product.
		assertEquals("5%", ((TextView) product.findViewById(R.id.riskTypr_tv_jqx)).getText().toString());
		assertEquals("15%", ((TextView) product.findViewById(R.id.riskTypr_tv_syx)).getText().toString());
		product.findViewById(R.id.bt).performClick();
		// The product's button opens the insuring screen with a start-page nextUrl.
		assertTrue(AppDriver.follow(TakeInsuranceActivity.class, 9000).getIntent().getStringExtra("nextUrl").contains("/front/startInsure?"));

		// a user the server refuses sees its reason and stays on Home
		JSONObject users = JSON.parseObject(seed);
		users.getJSONArray("users").getJSONObject(0).put("agentNo", "");
		Backend.state(new JSONObject().fluentPut("users", users.get("users")).toJSONString());
		home.findViewById(R.id.re_tab1).performClick();
		assertTrue(AppDriver.waitFor(() -> home.findViewById(R.id.SpeedToubaoRe) != null, 9000));
		home.findViewById(R.id.SpeedToubaoRe).performClick();
		assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.message) != null
				&& dialogText().startsWith("您还没有代理人工号"), 9000));
		// The refused user stays on Home: no screen starts within a second.
		assertNull(AppDriver.nextStarted(1000));
	}

	@Test
	public void startPageMakesAnOrderWhoseLinksPayOrShareItAndWeChatStaysUnpaid() throws Exception {
		TakeInsuranceActivity insure = fromHome(R.id.re_tab1, R.id.SpeedToubaoRe, TakeInsuranceActivity.class);
		// Sends the start form with its defaults plus the typed plate and insured person, as a
		// browser would.
		String quote = submit(loaded(insure), page(loaded(insure)), "plateNumber", "粤A00001", "insurant", "黄晓");
		// The quote page's underwriting link is kept for the next step.
		String underwrite = link(go(insure, quote), "提交核保");
		// The title's left button is hidden while the flow is under way.
		assertEquals(View.INVISIBLE, insure.btTitleLeft.getVisibility());
		// The quote created order RT50013, which starts in status 0.
		String orderNo = order("RT50013").getString("orderNo");
		assertEquals("0", order(orderNo).getString("orderStatus"));
		assertEquals("粤A00001", order(orderNo).getString("plateNumber"));
		// Following the underwriting link moves the order to status 1 and returns the approved
		// page with its payment links.
		String paid = go(insure, underwrite);
		assertTrue(paid.contains("核保通过"));
		assertEquals("1", order(orderNo).getString("orderStatus"));

		// WeChat pay: the SDK stand-in answers unpaid, the order stays to pay and the page stays
		go(insure, link(paid, "微信支付"));
		// The WeChat SDK reports the payment as unpaid by default, so its entry screen finishes
		// with the cancel toast, while the insuring screen and the order's status 1 stay.
		WXPayEntryActivity wx = AppDriver.follow(WXPayEntryActivity.class, 9000);
		assertTrue(wx.isFinishing());
		assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
		assertFalse(insure.isFinishing());
		assertEquals("1", order(orderNo).getString("orderStatus"));
		// The server still recorded the prepay id it issued.
		assertTrue(order(orderNo).getString("wxPrepayId").startsWith("wx"));

		// share the pay link
		go(insure, link(paid, "分享支付链接给客户"));
		// The share link opens the share screen with the short URL, built from the order number.
		ShareShortApyUrlActivity share = AppDriver.follow(ShareShortApyUrlActivity.class, 3000);
		String shortUrl = share.getIntent().getStringExtra("shortUrl");
		assertEquals("http://203.0.113.10/appService/s/" + orderNo, shortUrl);
		assertTrue(page(shortUrl).contains("订单号：" + orderNo));
		// The first share item confirms with a toast and closes the share screen.
		share.findViewById(R.id.item11).performClick();
		assertEquals("分享支付链接成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(share.isFinishing());

		// web payment: the pay page replaces the insuring screen; no money moves
		go(insure, link(paid, "快钱支付"));
		// Web payment starts Pay1Activity and finishes the insuring screen; only the payment page
		// loads, so the order stays in status 1.
		Pay1Activity pay = AppDriver.follow(Pay1Activity.class, 3000);
		assertTrue(insure.isFinishing());
		assertTrue(page(loaded(pay)).contains("订单号：" + orderNo));
		assertEquals("1", order(orderNo).getString("orderStatus"));

		// a payment the test marks paid closes the insuring screen through WXPayEntryActivity's broadcast
		TakeInsuranceActivity again = (TakeInsuranceActivity) AppDriver.start(insure.getIntent());
		// Makes the SDK report success, which WXPayEntryActivity passes on by broadcast to close
		// the insuring screen started again.
		WXAPIFactory.setTestPaymentResult(BaseResp.ErrCode.ERR_OK);
		go(again, link(paid, "微信支付"));
		AppDriver.follow(WXPayEntryActivity.class, 9000);
		AppDriver.idle();
		assertTrue(again.isFinishing());
	}

	@Test
	public void orderTabsListOnlyTheirOwnOrdersSearchThemAndOpenTheSignedDetail() throws Exception {
		// The order centre is reached from the fourth tab's 订单 entry.
		OrderQueryActivity orders = fromHome(R.id.re_tab4, R.id.mOrder, OrderQueryActivity.class);
		List<String> titles = new ArrayList<String>();
		for (int id : new int[] { R.id.vpTab_item1_tv, R.id.vpTab_item2_tv, R.id.vpTab_item3_tv, R.id.vpTab_item4_tv, R.id.vpTab_item5_tv }) {
			titles.add(((TextView) orders.findViewById(id)).getText().toString());
		}
		assertEquals(Arrays.asList("全部", "待支付", "已支付", "待核保", "审批退回"), titles);
		// 全部 shows its first page of 10 orders; 待支付 has 4.
		assertTrue(AppDriver.waitFor(() -> adapter(tab(orders, 0)).getCount() == 10 && adapter(tab(orders, 1)).getCount() == 4, 9000));
		assertEquals(Arrays.asList("RT50003", "RT50004", "RT50005", "RT50011"), orderNos(tab(orders, 1)));

		// showing 待支付 makes the next tab; each tab still searches only its own orders
		orders.findViewById(R.id.vpTab_item2).performClick();
		// Showing 待支付 makes the pager create the neighbouring 已支付 page, which loads 3 orders.
		assertTrue(AppDriver.waitFor(() -> adapter(tab(orders, 2)).getCount() == 3, 9000));
		((EditText) orders.findViewById(R.id.edt)).setText("王磊");
		// The search filters each tab's own loaded rows once the text change has been handled.
		AppDriver.idle();
		// The name matches only RT50003, an unpaid order, so 已支付 shows none.
		assertEquals(Arrays.asList("RT50003"), orderNos(tab(orders, 0)));
		assertEquals(Arrays.asList("RT50003"), orderNos(tab(orders, 1)));
		// Clearing the search restores each tab's full list.
		assertEquals(0, adapter(tab(orders, 2)).getCount());
		((EditText) orders.findViewById(R.id.edt)).setText("");
		AppDriver.idle();
		assertEquals(10, adapter(tab(orders, 0)).getCount());
		assertEquals(Arrays.asList("RT50006", "RT50007", "RT50010"), orderNos(tab(orders, 2)));

		// Tapping a row's surface, not its button, opens the detail screen, whose signed page
		// shows that order.
		tap(row(tab(orders, 1), R.id.order_query_tv1, "RT50005"));
		String detail = page(loaded(AppDriver.follow(OrderDetailActivity.class, 9000)));
		assertTrue(detail.contains("订单号：RT50005") && detail.contains("状态：待支付") && detail.contains("被保险人：孙丽"));
	}

	@Test
	public void orderTabsListAndSearchAgainAfterAndroidRebuildsTheScreen() throws Exception {
		OrderQueryActivity orders = fromHome(R.id.re_tab4, R.id.mOrder, OrderQueryActivity.class);
		assertTrue(AppDriver.waitFor(() -> adapter(tab(orders, 0)).getCount() == 10, 9000));
		// as after a rotation, or after Android ended the app in the background
		Bundle state = new Bundle();
		// Saves the screen's state the way Android does before a rotation or before ending the app
		// in the background.
		new Instrumentation().callActivityOnSaveInstanceState(orders, state);
		// Rebuilds the screen from the same intent and that saved state; its restored tabs must
		// still load and search.
		OrderQueryActivity again = Robolectric.buildActivity(OrderQueryActivity.class, orders.getIntent()).setup(state).get();
		assertTrue(AppDriver.waitFor(() -> adapter(tab(again, 0)).getCount() == 10, 9000));
		((EditText) again.findViewById(R.id.edt)).setText("王磊");
		AppDriver.idle();
		assertEquals(Arrays.asList("RT50003"), orderNos(tab(again, 0)));
	}

	@Test
	public void orderCentrePagesContinuesAReturnedOrderAndDeletesAnOrderToPay() throws Exception {
		OrderQueryActivity orders = fromHome(R.id.re_tab4, R.id.mOrder, OrderQueryActivity.class);
		assertTrue(AppDriver.waitFor(() -> adapter(tab(orders, 0)).getCount() == 10 && adapter(tab(orders, 1)).getCount() == 4, 9000));
		// Scrolls to the last row of the first page so an upward pull loads more.
		row(tab(orders, 0), R.id.order_query_tv1, "RT50010");
		pull(pullList(orders, 0), true);
		// The second page adds the single order RT50011, and the pull ends with 11 rows.
		assertTrue(AppDriver.waitFor(() -> adapter(tab(orders, 0)).getCount() == 11 && !pullList(orders, 0).isRefreshing(), 9000));
		row(tab(orders, 0), R.id.order_query_tv1, "RT50011");
		pull(pullList(orders, 0), true);
		// A further pull up finds no more records and says so.
		assertEquals("没有更多记录", ShadowToast.getTextOfLatestToast());
		// Runs a second of main-looper time so the refresh indicator is reset.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(pullList(orders, 0).isRefreshing());
		// back at the top, a pull-down (the first drag only scrolls) starts again from the first page
		row(tab(orders, 0), R.id.order_query_tv1, orderNos(tab(orders, 0)).get(0));
		// At the top, the first drag only scrolls, so two pull-downs are needed; the reload shows
		// the first page of 10 again.
		pull(pullList(orders, 0), false);
		pull(pullList(orders, 0), false);
		assertTrue(AppDriver.waitFor(() -> adapter(tab(orders, 0)).getCount() == 10 && !pullList(orders, 0).isRefreshing(), 9000));
		assertFalse(orderNos(tab(orders, 0)).contains("RT50011"));

		// swipe an order to pay away: gone from the server and from the tab
		swipeDelete(row(tab(orders, 1), R.id.order_query_tv1, "RT50004"));
		// Deleting an unpaid order removes it from the server and from the 待支付 tab, leaving 3.
		assertTrue(AppDriver.waitFor(() -> adapter(tab(orders, 1)).getCount() == 3, 9000));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(order("RT50004"));
		assertEquals(Arrays.asList("RT50003", "RT50005", "RT50011"), orderNos(tab(orders, 1)));
		assertFalse(shown(tab(orders, 1), R.id.order_query_tv1).contains("RT50004"));

		// two orders swiped away in quick succession: back closes the progress, the second delete is sent
		// once the server has done the first but before the app handles its reply
		View first = row(tab(orders, 1), R.id.order_query_tv1, "RT50003");
		// Both rows are looked up before the first delete changes the list.
		View last = row(tab(orders, 1), R.id.order_query_tv1, "RT50011");
		swipeDelete(first);
		// Back closes the delete progress dialog without waiting for the reply.
		ShadowDialog.getLatestDialog().onBackPressed();
		// Plain sleeps poll only the server state, so the main looper is not run and the app has
		// not handled the first reply when the second swipe comes; the loop gives up after 9
		// seconds.
		for (long end = System.currentTimeMillis() + 9000; order("RT50003") != null && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		// The second delete while the first reply is pending must still reach the server.
		swipeDelete(last);
		// Both deletes are reflected: one unpaid order is left.
		assertTrue(AppDriver.waitFor(() -> adapter(tab(orders, 1)).getCount() == 1, 9000));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(order("RT50003"));
		assertNull(order("RT50011"));
		assertEquals(Arrays.asList("RT50005"), shown(tab(orders, 1), R.id.order_query_tv1));

		// an order returned by underwriting is insured again on its signed page
		orders.findViewById(R.id.vpTab_item5).performClick();
		// The 审批退回 tab holds the one returned order.
		assertTrue(AppDriver.waitFor(() -> adapter(tab(orders, 4)).getCount() == 1, 9000));
		// The returned order's button reopens the insuring flow on that order's signed page.
		row(tab(orders, 4), R.id.order_query_tv1, "RT50009").findViewById(R.id.bt).performClick();
		TakeInsuranceActivity insure = AppDriver.follow(TakeInsuranceActivity.class, 9000);
		String again = page(loaded(insure));
		assertTrue(again.contains("订单号：RT50009") && again.contains("状态：审批退回"));
		go(insure, link(again, "提交核保"));
		// Submitting underwriting again moves it to status 1.
		assertEquals("1", order("RT50009").getString("orderStatus"));
	}

	@Test
	public void anOrderToPayIsPaidOnTheWebOrByWeChatWhichStaysUnpaid() throws Exception {
		OrderQueryActivity orders = fromHome(R.id.re_tab4, R.id.mOrder, OrderQueryActivity.class);
		assertTrue(AppDriver.waitFor(() -> adapter(tab(orders, 1)).getCount() == 4, 9000));
		// The button on RT50004 is invisible, so that order offers no pay choice from this list.
		assertEquals(View.INVISIBLE, row(tab(orders, 1), R.id.order_query_tv1, "RT50004").findViewById(R.id.bt).getVisibility());
		row(tab(orders, 1), R.id.order_query_tv1, "RT50003").findViewById(R.id.bt).performClick();
		// The pay button opens a dialog listing the two ways to pay, in this order.
		ListView ways = ShadowDialog.getLatestDialog().findViewById(R.id.lv);
		assertEquals(Arrays.asList("快钱支付", "微信支付"), rows(ways, R.id.spText));
		ways.performItemClick(ways.getChildAt(0), 0, 0);
		Pay1Activity pay = AppDriver.follow(Pay1Activity.class, 9000);
		// Web payment loads the signed payOrder page in Pay1Activity.
		assertTrue(loaded(pay).startsWith("http://203.0.113.10/appService/payOrder?requestMessage="));
		String html = page(loaded(pay));
		assertTrue(html.contains("订单号：RT50003") && html.contains("保费：3260.00") && html.contains("不会扣款"));
		pay.findViewById(R.id.btn_title_left).performClick();
		assertTrue(pay.isFinishing());
		// Leaving the pay page through its back button finishes it with result code 8528.
		assertEquals(8528, shadowOf(pay).getResultCode());

		row(tab(orders, 1), R.id.order_query_tv1, "RT50003").findViewById(R.id.bt).performClick();
		ways = ShadowDialog.getLatestDialog().findViewById(R.id.lv);
		// The second way starts the WeChat SDK flow, which reports unpaid by default.
		ways.performItemClick(ways.getChildAt(1), 1, 1);
		AppDriver.follow(WXPayEntryActivity.class, 9000);
		assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
		assertEquals("1", order("RT50003").getString("orderStatus"));
		assertTrue(order("RT50003").getString("wxPrepayId").startsWith("wx"));

		// paid elsewhere meanwhile: the server refuses the prepay and both tabs show its reason
		JSONObject state = JSON.parseObject(Backend.state(null));
		// Sets the third order in the server's list to status 6 and writes back only orders.
		state.getJSONArray("orders").getJSONObject(2).put("orderStatus", "6");
		Backend.state(new JSONObject().fluentPut("orders", state.get("orders")).toJSONString());
		// The pay button is tried from 待支付 and then from 全部; each shows the server's refusal.
		for (int page : new int[] { 1, 0 }) {
			// Cleared so that each round waits for its own toast.
			ShadowToast.reset();
			row(tab(orders, page), R.id.order_query_tv1, "RT50003").findViewById(R.id.bt).performClick();
			ways = ShadowDialog.getLatestDialog().findViewById(R.id.lv);
			ways.performItemClick(ways.getChildAt(1), 1, 1);
			assertTrue(AppDriver.waitFor(() -> "订单当前状态不能支付".equals(ShadowToast.getTextOfLatestToast()), 9000));
			// Refused payment starts no screen within half a second.
			assertNull(AppDriver.nextStarted(500));
		}
	}

	@Test
	public void draftsAreContinuedOpenedAndSwipedAway() throws Exception {
		TemporaryOrderActivity drafts = fromHome(R.id.re_tab4, R.id.mZancun, TemporaryOrderActivity.class);
		// Two saved drafts load, in server order.
		assertTrue(AppDriver.waitFor(() -> adapter(list(drafts)).getCount() == 2, 9000));
		assertEquals(Arrays.asList("RT50001", "RT50002"), orderNos(list(drafts)));
		assertEquals(Arrays.asList("陈明", "刘芳"), rows(list(drafts), R.id.order_query_tv));
		((EditText) drafts.findViewById(R.id.edt)).setText("粤B");
		// The draft search by plate prefix applies without waiting and leaves only RT50002.
		assertEquals(Arrays.asList("RT50002"), orderNos(list(drafts)));
		((EditText) drafts.findViewById(R.id.edt)).setText("");

		// A draft's button continues it in the insuring flow on its signed page.
		row(list(drafts), R.id.order_query_tv1, "RT50001").findViewById(R.id.bt).performClick();
		String again = page(loaded(AppDriver.follow(TakeInsuranceActivity.class, 9000)));
		assertTrue(again.contains("订单号：RT50001") && again.contains("提交核保"));
		// Tapping the row's surface opens the draft's detail page, whose status is 暂存.
		tap(row(list(drafts), R.id.order_query_tv1, "RT50002"));
		assertTrue(page(loaded(AppDriver.follow(OrderDetailActivity.class, 9000))).contains("状态：暂存"));

		// Deleting a draft removes it from the server and the list.
		swipeDelete(row(list(drafts), R.id.order_query_tv1, "RT50002"));
		assertTrue(AppDriver.waitFor(() -> adapter(list(drafts)).getCount() == 1, 9000));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(order("RT50002"));
		assertEquals(Arrays.asList("RT50001"), shown(list(drafts), R.id.order_query_tv1));
	}

	@Test
	public void invitationSharesTheCodeAndListsTheInviteesWithSearch() throws Exception {
		InvitationActivity invite = fromHome(R.id.re_tab1, R.id.InvitationRe, InvitationActivity.class);
		// The invitation code shown is the agent's account number.
		assertEquals("13800000001", ((TextView) invite.findViewById(R.id.invitionValue)).getText().toString());
		// Each of the six share targets confirms with the same toast, so the toast is reset before
		// each click.
		for (int id : new int[] { R.id.item11, R.id.item12, R.id.item13, R.id.item14, R.id.item15, R.id.item16 }) {
			ShadowToast.reset();
			invite.findViewById(id).performClick();
			assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
		}
		// The invitee entry opens the list of users invited by this agent.
		invite.findViewById(R.id.item10).performClick();
		MyCompanyActivity company = AppDriver.follow(MyCompanyActivity.class, 9000);
		assertTrue(AppDriver.waitFor(() -> adapter(list(company)).getCount() == 2, 9000));
		assertEquals(Arrays.asList("13800000002", "13800000003"), rows(list(company), R.id.name));
		// The invitees' points and order counts, in the same order as their names.
		assertEquals(Arrays.asList("600", "0"), rows(list(company), R.id.scoreValue));
		assertEquals(Arrays.asList("1", "0"), rows(list(company), R.id.orderCount));
		// Each invitee's picture URL is built from that user's id.
		assertEquals("http://203.0.113.10/appService/getHeadImage?userId=10002",
				((MyInvitationListItem) adapter(list(company)).getItem(0)).getIconUrl());
		((EditText) company.findViewById(R.id.edt)).setText("0003");
		// Searching by part of the number narrows the list at once.
		assertEquals(Arrays.asList("13800000003"), rows(list(company), R.id.name));
	}

	@Test
	public void clientsPageSearchAndOpenTheSignedDetail() throws Exception {
		MyClientActivity clients = fromHome(R.id.re_tab1, R.id.ClientRe, MyClientActivity.class);
		// Clients load ten per page.
		assertTrue(AppDriver.waitFor(() -> adapter(list(clients)).getCount() == 10, 9000));
		// Scrolls to the last client of the first page so an upward pull loads the next.
		row(list(clients), R.id.partyName, "唐颖");
		PullToRefreshBase<?> pulls = (PullToRefreshBase<?>) clients.findViewById(R.id.mList);
		// The pull adds the eleventh client.
		pull(pulls, true);
		assertTrue(AppDriver.waitFor(() -> adapter(list(clients)).getCount() == 11, 9000));
		assertEquals("韩雪", rows(list(clients), R.id.partyName).get(10));

		// The search runs on each text change without waiting.
		EditText search = clients.findViewById(R.id.edt);
		search.setText("韩雪");
		assertEquals(Arrays.asList("PDAA20244401000077"), rows(list(clients), R.id.policyNo));
		search.setText("");
		// back at the top, a pull-down (the first drag only scrolls) starts again from the first page
		row(list(clients), R.id.partyName, "陈明");
		// As in the order list, the first drag at the top only scrolls, so the second one
		// refreshes back to the first page of 10.
		pull(pulls, false);
		pull(pulls, false);
		assertTrue(AppDriver.waitFor(() -> !pulls.isRefreshing(), 9000));
		assertEquals(10, adapter(list(clients)).getCount());
		assertEquals("陈明", rows(list(clients), R.id.partyName).get(0));
		// A client can also be found by mobile number and by policy number.
		search.setText("13900000022");
		assertEquals(Arrays.asList("黄丽"), rows(list(clients), R.id.partyName));
		search.setText("PDAA20244401000021");
		assertEquals(Arrays.asList("林涛"), rows(list(clients), R.id.partyName));
		AppDriver.idle();
		// A click on the row opens the client detail, whose signed page shows the client's name,
		// plate number and engine number.
		row(list(clients), R.id.partyName, "林涛").performClick();
		ClientDetailActivity detail = AppDriver.follow(ClientDetailActivity.class, 9000);
		String html = page(loaded(detail));
		assertTrue(html.contains("客户：林涛") && html.contains("车牌号：粤A30039") && html.contains("发动机号：EA000111"));
	}
}
