/*
 * Runs the app's points mall, cart, address book, feedback, notification and older screens under
 * Robolectric against the Backend server. Each test checks two things: what the screens show, and
 * what the server state records afterwards. setUp starts Backend and snapshots the collections
 * named in KEYS, and tearDown writes that snapshot back before AppDriver.freshInstall, so every
 * test starts from the same seeded data. The helpers find and fill views and wait for asynchronous
 * loads through AppDriver.waitFor. They also pick rows in picker dialogs and narrow server
 * collections to the seeded user through mine.
 */
package com.renrato.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renrato.app.javabean.MyAdressInfo;
import com.renrato.app.ui.activity.Activity_shiwuka;
import com.renrato.app.ui.activity.FeedbackActivity;
import com.renrato.app.ui.activity.HomeActivity;
import com.renrato.app.ui.activity.LinkWebActivity;
import com.renrato.app.ui.activity.MyAdressActivity;
import com.renrato.app.ui.activity.MyAdressDetailActivity;
import com.renrato.app.ui.activity.MyAdressEditActivity;
import com.renrato.app.ui.activity.NotificationActivity;
import com.renrato.app.ui.activity.ScoreRandActivity;
import com.renrato.app.ui.activity.ShoopingCartActivity;
import com.renrato.app.ui.activity.TakeInsuranceActivity2;
import com.renrato.app.ui.fragment.ExperienceFragment;
import com.renrato.app.ui.fragment.ScoreFragment;
import com.renrato.app.ui.fragment.ScoreFragmentItem_Huafei;
import com.renrato.app.ui.fragment.ScoreFragmentItem_shiwuka;
import com.renrato.app.ui.fragment.ScoreFragmentItem_xunika;
import com.renrato.app.ui.fragment.ScoreFragment_SWK;
import com.renrato.app.util.MD5;
import com.renrato.app.util.TestDES;
import com.renrato.app.view.MyImgScroll;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

import kankan.wheel.widget.WheelView;
import test.FragmentAdapter;
import test.test_2;

/** Points mall, cart, shipping addresses, feedback, notifications and the older screens. */
@RunWith(RobolectricTestRunner.class)
public class MallTest {

	/** the stand-in's state that these tests change, put back afterwards */
	private static final String[] KEYS = { "users", "addresses", "carts", "exchanges", "feedbacks", "pointHistory" };
	/**
	 * Snapshot of the KEYS collections taken in setUp; a key the server state lacks is stored as
	 * an empty array, so restoring it in tearDown empties whatever a test added there.
	 */
	private JSONObject saved;

	@Before
	public void setUp() throws Exception {
		// Backend must be running before state() can read from it.
		Backend.start();
		JSONObject all = state();
		saved = new JSONObject();
		for (String key : KEYS) {
			// Keeps the server's own value for each key, or an empty array when the key is absent.
			saved.put(key, all.containsKey(key) ? all.get(key) : new JSONArray());
		}
	}

	@After
	public void tearDown() throws Exception {
		// A non-null argument makes Backend.state write state, and it replaces only the
		// collections it names. The feedback test relies on this: it empties users yet still finds
		// its stored feedback.
		Backend.state(saved.toJSONString());
		// Runs after the server state is restored, so the app side is reset as well before the
		// next test logs in again.
		AppDriver.freshInstall();
	}

	private static JSONObject state() throws Exception {
		// Passing null makes Backend.state return the whole server state as JSON text instead of
		// writing it.
		return JSON.parseObject(Backend.state(null));
	}

	/**
	 * Returns the entries of collection key whose userId is the seeded user 10001, in server
	 * order, so getJSONObject(0) is that user's oldest entry.
	 */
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
		// Builds an explicit intent for cls and starts it through AppDriver, casting the started
		// activity back to cls.
		return cls.cast(AppDriver.start(new Intent(AppDriver.app(), cls)));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void type(View root, int id, String value) {
		((EditText) root.findViewById(id)).setText(value);
	}

	/**
	 * False when no toast has been shown yet, because the latest toast text is then null and
	 * equals fails.
	 */
	private static boolean toastIs(String text) {
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	/** the list rows under the pull-to-refresh header, once the list shows count of them */
	private static ListView rows(Activity activity, int id, int count) throws Exception {
		// The refreshable view is the plain ListView inside the pull-to-refresh wrapper, and its
		// adapter puts a header at position 0.
		ListView list = ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
		// Waits for count + 1 because of that header row; for example, one address row means an
		// adapter count of 2.
		assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() == count + 1, 9000));
		// Lets queued layout work finish so the rows can be built and read.
		AppDriver.idle();
		return list;
	}

	private static void clickRow(ListView list, int row) {
		// row is a zero-based data index, shifted by one past the header; clickRow(rows, 1) clicks
		// adapter position 2.
		list.performItemClick(list.getAdapter().getView(row + 1, null, list), row + 1, row + 1);
	}

	/** logs in as the seeded agent and waits for the home screen's first tab */
	private static HomeActivity home() throws Exception {
		// AppDriver.logIn returns the intent of the screen after login, which is started here as
		// HomeActivity.
		HomeActivity home = (HomeActivity) AppDriver.start(AppDriver.logIn("13800000001", "123456"));
		// scoreKeyongValue lives on the first tab, so its presence means the home screen has
		// loaded that tab.
		assertTrue(AppDriver.waitFor(() -> home.findViewById(R.id.scoreKeyongValue) != null, 9000));
		return home;
	}

	/** the latest dialog once it is another than before */
	private static Dialog nextDialog(Dialog before) throws Exception {
		// Compares by identity, so only a newly created dialog object ends the wait; a reused one
		// would time out after 3 seconds.
		assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != before, 3000));
		return ShadowDialog.getLatestDialog();
	}

	/** opens the picker by clicking opener and picks the row at position */
	private static void pick(View opener, int position) throws Exception {
		// Remembers the current dialog before clicking, so the picker the click opens can be told
		// apart from it.
		Dialog dialog = ShadowDialog.getLatestDialog();
		opener.performClick();
		ListView lv = nextDialog(dialog).findViewById(R.id.lv);
		// The picker list has no header, so position is used unchanged as the adapter position.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}

	private static int validIntegral() throws Exception {
		// The seeded user's current available points as the server records them.
		return mine("users").getJSONObject(0).getIntValue("validIntegral");
	}

	@Test
	public void virtualCardExchangeLowersPointsAndTooFewPointsAreRefused() throws Exception {
		HomeActivity home = home();
		// The seeded balance of 1200 points is what the refusal and the success below are measured
		// against.
		assertEquals("1200", text(home.getWindow().getDecorView(), R.id.scoreKeyongValue));
		home.findViewById(R.id.re_tab2).performClick();
		assertTrue(AppDriver.waitFor(() -> home.findViewById(R.id.mGrid) != null, 3000));
		GridView grid = ((PullToRefreshGridView) home.findViewById(R.id.mGrid)).getRefreshableView();
		// Waits for the grid to lay out both virtual card products of the first exchange page.
		assertTrue(AppDriver.waitFor(() -> grid.getChildCount() == 2, 9000));
		View card = grid.getChildAt(0);
		assertEquals("京东E卡", text(card, R.id.userName));
		// The product picture loads asynchronously, so the test waits for a drawable before using
		// the row.
		assertTrue(AppDriver.waitFor(() -> ((ImageView) card.findViewById(R.id.userIcon)).getDrawable() != null, 9000));

		card.findViewById(R.id.bt).performClick();
		// The exchange form opened by the row's button is the newest dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		View form = dialog.getWindow().getDecorView();
		assertEquals("京东E卡50元", text(form, R.id.tv_name));
		// The mobile field comes filled in with the logged-in account.
		assertEquals("13800000001", text(form, R.id.et_mobile));
		assertEquals("500", text(form, R.id.scoreTatol));
		// Picks the second face value and then the second quantity. The total becomes 2000, twice
		// the 1000 points one card of that value costs, as the single-card total below shows.
		pick(form.findViewById(R.id.imReName), 1);
		pick(form.findViewById(R.id.imReNum), 1);
		assertEquals("京东E卡100元", text(form, R.id.tv_name));
		assertEquals("2000", text(form, R.id.scoreTatol));
		type(form, R.id.et_password, "654321");
		form.findViewById(R.id.bt_login_dialog_login).performClick();
		// 2000 needed against 1200 available, so the server refuses and the message names both
		// numbers.
		assertTrue(AppDriver.waitFor(() -> toastIs("积分不足：本次兑换需要2000积分，可用积分1200"), 9000));
		// A refused exchange leaves the form open so the user can change the choice, and the
		// balance stays at 1200.
		assertTrue(dialog.isShowing());
		assertEquals(1200, validIntegral());

		// Back to the first quantity, one card: 1000 points, which 1200 covers.
		pick(form.findViewById(R.id.imReNum), 0);
		assertEquals("1000", text(form, R.id.scoreTatol));
		form.findViewById(R.id.bt_login_dialog_login).performClick();
		// 1200 - 1000 leaves 200, which the success message reports.
		assertTrue(AppDriver.waitFor(() -> toastIs("兑换成功，使用1000积分，剩余200积分"), 9000));
		assertFalse(dialog.isShowing());
		assertEquals(200, validIntegral());
		// The server recorded the exchange under product code V102 with the 1000 points spent.
		JSONObject exchange = mine("exchanges").getJSONObject(0);
		assertEquals("V102", exchange.getString("mdseCode"));
		assertEquals(1000, exchange.getIntValue("points"));
		JSONArray history = mine("pointHistory");
		// The newest point-history entry is the negative amount of the exchange.
		assertEquals("-1000", history.getJSONObject(history.size() - 1).getString("integralNum"));

		// back on the first tab the balance shown is the lowered one
		home.findViewById(R.id.re_tab1).performClick();
		// The first tab is rebuilt when shown again, so the wait covers both the view reappearing
		// and the reloaded balance.
		assertTrue(AppDriver.waitFor(() -> home.findViewById(R.id.scoreKeyongValue) != null
				&& "200".equals(text(home.getWindow().getDecorView(), R.id.scoreKeyongValue)), 9000));
	}

	@Test
	public void phoneCreditExchangeChecksTheMobileAndSendsTheChosenValue() throws Exception {
		HomeActivity home = home();
		home.findViewById(R.id.re_tab2).performClick();
		// The exchange tab has to be shown before its second sub-tab exists.
		assertTrue(AppDriver.waitFor(() -> home.findViewById(R.id.vpTab_item2) != null, 3000));
		home.findViewById(R.id.vpTab_item2).performClick();
		ViewPager pager = home.findViewById(R.id.vp_policy_info);
		// The pager is on the second page once the sub-tab click has been handled.
		assertTrue(AppDriver.waitFor(() -> pager.getCurrentItem() == 1, 3000));
		View page = null;
		// The pager keeps neighbouring pages as children. The list page is taken as the child
		// without the grid, and if several qualify the last one wins.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).findViewById(R.id.mGrid) == null) {
				page = pager.getChildAt(i);
			}
		}
		ListView list = ((PullToRefreshListView) page.findViewById(R.id.mList)).getRefreshableView();
		// A count of 2 is the header plus the single phone-credit product.
		assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() == 2, 9000));
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("手机话费", text(row, R.id.userName));

		row.findViewById(R.id.bt).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		View form = dialog.getWindow().getDecorView();
		// The form fills the number to top up with the logged-in account.
		assertEquals("13800000001", text(form, R.id.et_login_dialog_account));
		// The default choice costs 30 points.
		assertEquals("30", text(form, R.id.scoreTatol));
		type(form, R.id.et_login_dialog_account, "1391234");
		type(form, R.id.et_login_dialog_password, "654321");
		// A seven-digit number is refused at once, before any request, so the toast is checked
		// without waiting.
		form.findViewById(R.id.bt_login_dialog_login).performClick();
		assertTrue(toastIs("请输入有效的手机号"));

		type(form, R.id.et_login_dialog_account, "13912345678");
		// The third face value, 100, costs 100 points, and 1200 - 100 leaves 1100.
		pick(form.findViewById(R.id.imReNum), 2);
		assertEquals("100", text(form, R.id.tv_count));
		assertEquals("100", text(form, R.id.scoreTatol));
		form.findViewById(R.id.bt_login_dialog_login).performClick();
		assertTrue(AppDriver.waitFor(() -> toastIs("兑换成功，使用100积分，剩余1100积分"), 9000));
		assertFalse(dialog.isShowing());
		JSONObject exchange = mine("exchanges").getJSONObject(0);
		// The server received the number typed, not the account's own, together with the chosen
		// face value.
		assertEquals("13912345678", exchange.getString("phone"));
		assertEquals(100, exchange.getIntValue("parValue"));
		assertEquals(1100, validIntegral());
	}

	@Test
	public void physicalCardGoesIntoTheCartThatTheCartScreenLoads() throws Exception {
		HomeActivity home = home();
		// Shows the physical-card fragment directly in the home screen instead of going through
		// the tabs.
		home.showFragment(new ScoreFragment_SWK());
		assertTrue(AppDriver.waitFor(() -> home.findViewById(R.id.mList) != null, 3000));
		// Waits for the two physical-card products of the seeded data.
		ListView rows = rows(home, R.id.mList, 2);
		View row = rows.getAdapter().getView(1, null, rows);
		assertEquals("加油卡", text(row, R.id.userName));
		row.findViewById(R.id.bt).performClick();
		View form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("中石化加油卡100元", text(form, R.id.tv_name));
		// The third quantity row is 3 cards: the total shows 3300, which the saved cart entry
		// below repeats as num 3 and subtotal 3300.
		pick(form.findViewById(R.id.tv_num), 2);
		assertEquals("3300", text(form, R.id.scoreTatol));
		form.findViewById(R.id.bt_add).performClick();
		assertTrue(AppDriver.waitFor(() -> toastIs("商品已经添加到购物车"), 9000));
		// Switches to the second product and one card for a second cart entry.
		pick(form.findViewById(R.id.tv_name), 1);
		pick(form.findViewById(R.id.tv_num), 0);
		// The second add shows the same toast text, so the old toast is cleared first; otherwise
		// toastIs would already be true before the request finished.
		ShadowToast.reset();
		form.findViewById(R.id.bt_add).performClick();
		assertTrue(AppDriver.waitFor(() -> toastIs("商品已经添加到购物车"), 9000));
		// Each add made its own cart entry on the server, in the order added.
		assertEquals(2, mine("carts").size());
		JSONObject first = mine("carts").getJSONObject(0);
		assertEquals("S101", first.getString("productId"));
		assertEquals(3, first.getIntValue("num"));
		assertEquals(3300, first.getIntValue("subtotal"));
		assertEquals("S102", mine("carts").getJSONObject(1).getString("productId"));

		// the cart screen loads the cart (it keeps it in its list "data"; the screen has no adapter for it)
		ShoopingCartActivity cart = open(ShoopingCartActivity.class);
		// The title text sits in the activity's title bar view, not in its content.
		assertEquals("购物车", text(cart.titleBar, R.id.text_title2));
		// The cart screen keeps its loaded items in the private list field data, so the test reads
		// that field by reflection to see the load arrive.
		Field data = ShoopingCartActivity.class.getDeclaredField("data");
		data.setAccessible(true);
		List<?> items = (List<?>) data.get(cart);
		assertTrue(AppDriver.waitFor(() -> items.size() == 2, 9000));
	}

	@Test
	public void olderFragmentsListTheirRows() throws Exception {
		HomeActivity home = home();
		// ScoreFragment and ExperienceFragment: the rankings, in the rankings screen they cast their host to
		ScoreRandActivity rankings = open(ScoreRandActivity.class);
		// ScoreFragment and ExperienceFragment need ScoreRandActivity as their host, so a
		// container with a generated id is added to that screen to hold each one in turn.
		FrameLayout box = new FrameLayout(rankings);
		box.setId(View.generateViewId());
		rankings.addContentView(box, new ViewGroup.LayoutParams(-1, -1));
		for (Fragment f : new Fragment[] { new ScoreFragment(), new ExperienceFragment() }) {
			// replace swaps the previous fragment out, so each one is checked on its own.
			rankings.getSupportFragmentManager().beginTransaction().replace(box.getId(), f).commit();
			assertTrue(AppDriver.waitFor(() -> f.getView() != null, 3000));
			ListView list = ((PullToRefreshListView) f.getView().findViewById(R.id.mList)).getRefreshableView();
			// More than one adapter entry means at least one row has loaded beyond the header.
			assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() > 1, 9000));
		}
		// Each entry is a fragment, the product name expected in its first row, and its number of
		// rows.
		Object[][] fragments = { { new ScoreFragmentItem_xunika(), "京东E卡", 2 }, { new ScoreFragmentItem_shiwuka(), "加油卡", 2 },
				{ new ScoreFragmentItem_Huafei(), "手机话费", 1 } };
		for (Object[] f : fragments) {
			home.showFragment((Fragment) f[0]);
			assertTrue(AppDriver.waitFor(() -> ((Fragment) f[0]).getView() != null, 3000));
			ListView list = ((PullToRefreshListView) ((Fragment) f[0]).getView().findViewById(R.id.mList)).getRefreshableView();
			// Row count plus one for the header.
			assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() == (Integer) f[2] + 1, 9000));
			// Adapter position 1 is the first data row.
			assertEquals(f[1], text(list.getAdapter().getView(1, null, list), R.id.userName));
		}
	}

	@Test
	public void addressBookListsAddsWithTheAreaWheelAndRefusesABadMobile() throws Exception {
		// Logs in without starting the screen it returns, since the address book is opened on its
		// own.
		AppDriver.logIn("13800000001", "123456");
		MyAdressActivity list = open(MyAdressActivity.class);
		// The seeded user starts with one address, which is marked as the default.
		ListView rows = rows(list, R.id.mList, 1);
		View first = rows.getAdapter().getView(1, null, rows);
		assertEquals("张伟", text(first, R.id.tv_name));
		assertEquals("广东省广州市天河区体育西路1号", text(first, R.id.address));
		assertEquals(View.VISIBLE, first.findViewById(R.id.def_text).getVisibility());

		list.findViewById(R.id.btn_add).performClick();
		// The add button starts the edit screen, which AppDriver follows within 2 seconds.
		MyAdressEditActivity edit = AppDriver.follow(MyAdressEditActivity.class, 2000);
		// tv_City is present once the edit form and its area data have loaded.
		assertTrue(AppDriver.waitFor(() -> edit.findViewById(R.id.tv_City) != null, 9000));
		type(edit.getWindow().getDecorView(), R.id.tv_name, "王芳");
		type(edit.getWindow().getDecorView(), R.id.tv_mobile, "1380000");
		type(edit.getWindow().getDecorView(), R.id.tv_adress_detail, "西湖区文三路90号");
		type(edit.getWindow().getDecorView(), R.id.tv_zCode, "310012");
		// A seven-digit mobile is refused synchronously, so the toast is checked at once.
		edit.findViewById(R.id.btn_add).performClick();
		assertTrue(toastIs("手机号格式不正确！"));
		type(edit.getWindow().getDecorView(), R.id.tv_mobile, "13900000009");

		edit.findViewById(R.id.tv_City).performClick();
		// Clicking the city field opens the province and city wheel dialog.
		Dialog wheel = ShadowDialog.getLatestDialog();
		((WheelView) wheel.findViewById(R.id.provinceWheel)).setCurrentItem(3);
		((WheelView) wheel.findViewById(R.id.cityWheel)).setCurrentItem(0);
		// Confirming writes the chosen province and city into tv_City joined by a comma.
		wheel.findViewById(R.id.bt_login_dialog_login).performClick();
		assertEquals("浙江省,杭州市", text(edit.getWindow().getDecorView(), R.id.tv_City));
		edit.findViewById(R.id.btn_add).performClick();
		// Saving finishes the edit screen once the server has answered.
		assertTrue(AppDriver.waitFor(edit::isFinishing, 9000));
		assertTrue(toastIs("操作成功"));

		// The list is in server order, so the new address is the second entry.
		JSONArray saved = mine("addresses");
		assertEquals(2, saved.size());
		JSONObject added = saved.getJSONObject(1);
		assertEquals("王芳", added.getString("takeName"));
		assertEquals("浙江省", added.getString("province"));
		// The chosen city is stored as its area code.
		assertEquals("330100", added.getString("cityCode"));
		// The new address became the default, and the older one was switched off, so only one
		// address stays marked.
		assertEquals("1", added.getString("ifDefault"));
		assertEquals("0", saved.getJSONObject(0).getString("ifDefault"));

		// pulled down, the list shows the new default address
		((PullToRefreshListView) list.findViewById(R.id.mList)).setRefreshing();
		// After the pull-down the list reloads and now holds both addresses.
		rows = rows(list, R.id.mList, 2);
		View second = rows.getAdapter().getView(2, null, rows);
		// The row shows province, city and street joined with no separator.
		assertEquals("浙江省杭州市西湖区文三路90号", text(second, R.id.address));
		// The first address no longer shows the default mark.
		assertEquals(View.GONE, rows.getAdapter().getView(1, null, rows).findViewById(R.id.def_text).getVisibility());
	}

	@Test
	public void addressDetailSetsDefaultEditsAndDeletes() throws Exception {
		// Seeds two addresses for the user, with only the second marked default, so the first can
		// be made default.
		Backend.state("{\"addresses\":[{\"id\":\"1\",\"userId\":\"10001\",\"takeName\":\"张伟\",\"mobileNo\":\"13800000001\","
				+ "\"province\":\"广东省\",\"cityCode\":\"440100\",\"address\":\"天河区体育西路1号\",\"postalCode\":\"510620\",\"ifDefault\":\"0\"},"
				+ "{\"id\":\"2\",\"userId\":\"10001\",\"takeName\":\"王芳\",\"mobileNo\":\"13900000009\",\"province\":\"浙江省\","
				+ "\"cityCode\":\"330100\",\"address\":\"文三路90号\",\"postalCode\":\"310012\",\"ifDefault\":\"1\"}]}");
		AppDriver.logIn("13800000001", "123456");
		MyAdressActivity list = open(MyAdressActivity.class);
		// Both seeded addresses load, in server order.
		ListView rows = rows(list, R.id.mList, 2);

		// the address that is not the default can be made the default
		clickRow(rows, 0);
		// Tapping a row opens its detail screen.
		MyAdressDetailActivity detail = AppDriver.follow(MyAdressDetailActivity.class, 2000);
		assertEquals("张伟", text(detail.getWindow().getDecorView(), R.id.tv_name));
		// The make-default button is shown for an address that is not the default.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_add).getVisibility());
		detail.findViewById(R.id.btn_add).performClick();
		assertTrue(AppDriver.waitFor(detail::isFinishing, 9000));
		// Making the first address default clears the mark on the second.
		assertEquals("1", mine("addresses").getJSONObject(0).getString("ifDefault"));
		assertEquals("0", mine("addresses").getJSONObject(1).getString("ifDefault"));

		// edit: the form comes filled in, and the changed name is saved to the same address
		clickRow(rows, 1);
		// Opens the detail of the second address.
		detail = AppDriver.follow(MyAdressDetailActivity.class, 2000);
		// The title's right button starts the edit screen for a result. Robolectric only records
		// that start, so the intent is taken from the shadow and started by hand.
		detail.btTitleRight.performClick();
		Intent editIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
		MyAdressEditActivity edit = (MyAdressEditActivity) AppDriver.start(editIntent);
		assertTrue(AppDriver.waitFor(() -> edit.findViewById(R.id.tv_name) != null, 9000));
		assertEquals("王芳", text(edit.getWindow().getDecorView(), R.id.tv_name));
		// The filled-in form shows province and city run together, unlike the comma form used
		// after a wheel pick.
		assertEquals("浙江省杭州市", text(edit.getWindow().getDecorView(), R.id.tv_City));
		type(edit.getWindow().getDecorView(), R.id.tv_name, "王小芳");
		edit.findViewById(R.id.btn_add).performClick();
		assertTrue(AppDriver.waitFor(edit::isFinishing, 9000));
		// A saved edit returns RESULT_OK to the detail screen that started it.
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		// The change was saved to the same entry, and its city code is unchanged.
		JSONObject edited = mine("addresses").getJSONObject(1);
		assertEquals("王小芳", edited.getString("takeName"));
		assertEquals("330100", edited.getString("cityCode"));

		// delete
		Intent show = new Intent(AppDriver.app(), MyAdressDetailActivity.class);
		// The edit intent's info extra still describes the second address, so a fresh detail
		// screen built from it can delete that address.
		MyAdressInfo info = (MyAdressInfo) editIntent.getSerializableExtra("info");
		show.putExtra("info", info);
		MyAdressDetailActivity again = (MyAdressDetailActivity) AppDriver.start(show);
		again.findViewById(R.id.tv_delete).performClick();
		// Deleting finishes the detail screen after the server answers.
		assertTrue(AppDriver.waitFor(again::isFinishing, 9000));
		assertTrue(toastIs("删除成功"));
		// Only the first address is left.
		assertEquals(1, mine("addresses").size());
		assertEquals("张伟", mine("addresses").getJSONObject(0).getString("takeName"));
	}

	@Test
	public void feedbackIsStoredAndAnEmptyOneIsNotSent() throws Exception {
		AppDriver.logIn("13800000001", "123456");
		FeedbackActivity feedback = open(FeedbackActivity.class);
		// The device type field is filled in by the screen itself.
		assertFalse(text(feedback.getWindow().getDecorView(), R.id.device_type).isEmpty());
		// Sending with no text is refused at once, before any request.
		feedback.btTitleRight.performClick();
		assertTrue(toastIs("请输入您的意见"));

		// Surrounding spaces are typed deliberately: the server stores the text trimmed.
		type(feedback.getWindow().getDecorView(), R.id.et_mail, "  希望增加更多加油卡  ");
		feedback.btTitleRight.performClick();
		assertTrue(AppDriver.waitFor(() -> toastIs("提交成功！"), 9000));
		JSONArray stored = mine("feedbacks");
		assertEquals(1, stored.size());
		assertEquals("希望增加更多加油卡", stored.getJSONObject(0).getString("content"));

		// a server that no longer knows the user refuses, and says so
		Backend.state(new JSONObject().fluentPut("users", new JSONArray()).toJSONString());
		// The text is still in the field, so the same feedback is sent again and refused.
		feedback.btTitleRight.performClick();
		assertTrue(AppDriver.waitFor(() -> toastIs("反馈失败！"), 9000));
		// The refused send stored nothing more.
		assertEquals(1, mine("feedbacks").size());
	}

	@Test
	public void notificationCentreShowsThreeTabsOfNotices() throws Exception {
		AppDriver.logIn("13800000001", "123456");
		NotificationActivity notes = open(NotificationActivity.class);
		ViewPager pager = notes.findViewById(R.id.vPager);
		// The pager adapter is set once the screen has built its pages.
		assertTrue(AppDriver.waitFor(() -> pager.getAdapter() != null, 3000));
		assertEquals("通知中心", text(notes.titleBar, R.id.text_title2));
		assertEquals(3, pager.getAdapter().getCount());
		// Tab labels are compared as a set, so their order does not matter.
		List<String> tabs = Arrays.asList(text(notes.getWindow().getDecorView(), R.id.vpTab_item1_tv),
				text(notes.getWindow().getDecorView(), R.id.vpTab_item2_tv), text(notes.getWindow().getDecorView(), R.id.vpTab_item3_tv));
		assertTrue(tabs.containsAll(Arrays.asList("全部", "系统消息", "交易提醒险")));
		// The first page's list holds the notices of the 全部 tab.
		ListView page = (ListView) pager.getChildAt(0);
		// That list shows 100 notices.
		assertEquals(100, page.getAdapter().getCount());
		assertEquals("系统通知", text(page.getAdapter().getView(0, null, page), R.id.notification_tv1));

		notes.findViewById(R.id.vpTab_item3).performClick();
		AppDriver.idle();
		// The third tab's click moves the pager to index 2.
		assertEquals(2, pager.getCurrentItem());
	}

	@Test
	public void olderScreensOpenFromTheirIntents() throws Exception {
		AppDriver.logIn("13800000001", "123456");
		// TakeInsuranceActivity2: the insure web flow; its "首页" sheet can give up the flow
		Intent insure = new Intent(AppDriver.app(), TakeInsuranceActivity2.class).putExtra("nextUrl", "http://203.0.113.10/appService/front/carUnderWrite");
		// The flow loads the URL passed as nextUrl in its WebView.
		TakeInsuranceActivity2 flow = (TakeInsuranceActivity2) AppDriver.start(insure);
		assertEquals("投保流程", text(flow.titleBar, R.id.text_title2));
		assertEquals("http://203.0.113.10/appService/front/carUnderWrite", shadowOf(flow.mWebView).getLastLoadedUrl());
		// its WeChat pay link for an order already paid: the server refuses the prepay and says why
		String paid = "{\"requestObject\":{\"orderNo\":\"RT50006\"}}";
		// Hands the WebViewClient a pay link whose requestMessage is the order JSON DES-encrypted
		// with the key and URL-encoded, and whose sign is the MD5 of the key followed by the same
		// JSON.
		shadowOf(flow.mWebView).getWebViewClient().shouldOverrideUrlLoading(flow.mWebView, "http://203.0.113.10/appService/wxPayOrder?requestMessage="
				+ URLEncoder.encode(TestDES.encode("YOUR_DES_KEY", paid), "UTF-8") + "&sign=" + new MD5().getMD5ofStr("YOUR_DES_KEY" + paid));
		// Order RT50006 cannot be paid in its current state, so the server refuses and the app
		// shows the server's reason.
		assertTrue(AppDriver.waitFor(() -> toastIs("订单当前状态不能支付"), 9000));
		// The title's right button opens the sheet whose first entry gives up the flow.
		flow.btTitleRight.performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertEquals("放弃投保", text(sheet.getWindow().getDecorView(), R.id.takepic));
		sheet.findViewById(R.id.takepic).performClick();
		// Giving up finishes the flow screen.
		assertTrue(flow.isFinishing());

		// Activity_shiwuka shows the physical-card exchange form as a screen
		Activity card = open(Activity_shiwuka.class);
		// The add button's label shows that this screen is the physical-card exchange form.
		assertEquals("加入购物车", text(card.getWindow().getDecorView(), R.id.bt_add));

		// test.test_2: the carousel flipper, and view.MyImgScroll paging pictures that open their link
		int banners = 0;
		// Counts the carousel entries with no province code; the flipper is expected to hold one
		// page for each.
		for (Object c : state().getJSONArray("carousel")) {
			banners += ((JSONObject) c).getString("provinceCode").isEmpty() ? 1 : 0;
		}
		// banners is reassigned in the loop, so a final copy is needed for the lambda.
		int count = banners;
		test_2 carousel = open(test_2.class);
		ViewGroup flipper = carousel.findViewById(R.id.vf);
		assertTrue(AppDriver.waitFor(() -> flipper.getChildCount() == count, 9000));
		// Each flipper page wraps its picture in a layout.
		ImageView banner = (ImageView) ((ViewGroup) flipper.getChildAt(0)).getChildAt(0);
		assertTrue(AppDriver.waitFor(() -> banner.getDrawable() != null, 9000));
		// a swipe back turns to the last page and marks its dot
		carousel.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 50, 0), MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 50, 50, 0), -900, 0);
		// A fling from x 300 to x 50 on the first page wraps round to the last page, index count -
		// 1.
		assertEquals(count - 1, ((ViewFlipper) flipper).getDisplayedChild());
		ViewGroup marks = carousel.findViewById(R.id.custom_space);
		assertEquals(count, marks.getChildCount());
		// The dot of the shown page uses the red drawable, and the others use the gray one.
		assertEquals(R.drawable.reddot14, shadowOf(marks.getChildAt(count - 1).findViewById(R.id.imDot).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.graydot14, shadowOf(marks.getChildAt(0).findViewById(R.id.imDot).getBackground()).getCreatedFromResId());
		// Builds a MyImgScroll by hand and adds it and its dot row to the carousel screen.
		MyImgScroll scroll = new MyImgScroll(carousel, null);
		LinearLayout dots = new LinearLayout(carousel);
		carousel.addContentView(scroll, new ViewGroup.LayoutParams(400, 200));
		carousel.addContentView(dots, new ViewGroup.LayoutParams(-2, -2));
		// Two pictures but one link; the paging interval is 4000 ms, and each dot comes from
		// dot_item with the red and gray drawables.
		scroll.start(carousel, Arrays.asList("http://203.0.113.10/appService/mallPic?code=V101", "http://203.0.113.10/appService/mallPic?code=S101"),
				Arrays.asList("http://203.0.113.10/link"), 4000, dots, R.layout.dot_item, R.id.imDot, R.drawable.reddot14, R.drawable.graydot14);
		AppDriver.idle();
		// One dot is made for each picture.
		assertEquals(2, dots.getChildCount());
		ImageView firstPicture = (ImageView) scroll.getChildAt(0);
		assertTrue(AppDriver.waitFor(() -> firstPicture.getDrawable() != null, 9000));
		firstPicture.performClick();
		// Tapping the first picture starts LinkWebActivity with the first link as linkUrl.
		Intent link = AppDriver.nextStarted(2000);
		assertEquals(LinkWebActivity.class.getName(), link.getComponent().getClassName());
		assertEquals("http://203.0.113.10/link", link.getStringExtra("linkUrl"));
		// Stops the scroll's timer so its paging does not run on after the test.
		scroll.stopTimer();

		// test.FragmentAdapter pages of test.ImageFragment, in a tab screen as Tab2 holds its pages
		NotificationActivity host = open(NotificationActivity.class);
		// A ViewPager with a generated id is added to the notification screen so FragmentAdapter
		// can attach its fragments through that screen's fragment manager.
		ViewPager pages = new ViewPager(host);
		pages.setId(View.generateViewId());
		host.addContentView(pages, new ViewGroup.LayoutParams(400, 200));
		// Two drawables make two pages.
		pages.setAdapter(new FragmentAdapter(host.getSupportFragmentManager(), Arrays.asList(R.drawable.list_photo, R.drawable.reddot14), null));
		AppDriver.idle();
		assertEquals(2, pages.getAdapter().getCount());
		// The first page's image view has its drawable set as the background.
		assertNotNull(((ImageView) pages.getChildAt(0).findViewById(R.id.im)).getBackground());
	}
}
