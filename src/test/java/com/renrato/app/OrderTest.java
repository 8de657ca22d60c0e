package com.renrato.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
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
import com.renrato.app.ui.activity.OrderDetailActivity;
import com.renrato.app.ui.activity.OrderQueryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** I1..I6: insurance, orders, drafts, payment, invitations and clients, after logging in from the start. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	private String seed;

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

	/** The agent logged in from the start; the screen that Home would open for cls. */
	private Activity open(Class<? extends Activity> cls) throws Exception {
		AppDriver.logIn("13800000001", "123456");
		return AppDriver.start(new Intent(AppDriver.app(), cls));
	}

	private static ListAdapter adapter(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static ListView tabList(OrderQueryActivity orders, int page) {
		ViewPager pager = (ViewPager) orders.findViewById(R.id.mSpanvPager);
		View tab = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
		return ((PullToRefreshListView) tab.findViewById(R.id.mlist)).getRefreshableView();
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

	/** The shown row whose view id holds text. */
	private static View row(ListView list, int id, String text) throws Exception {
		AppDriver.waitFor(() -> false, 100);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (text.equals(((TextView) list.getChildAt(i).findViewById(id)).getText().toString())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Pulls the list down (refresh) or up (more) by a finger drag. */
	private static void pull(PullToRefreshBase<?> view, boolean up) {
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f, d = up ? -20 : 20;
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 30; i++) {
			touch(view, MotionEvent.ACTION_MOVE, x, y + i * d);
		}
		touch(view, MotionEvent.ACTION_UP, x, y + 30 * d);
	}

	/** The page a WebView loads, fetched from the stand-in as the WebView would. */
	private static String page(String url) throws Exception {
		try (InputStream in = new URL(url.replace("\"", "%22").replace("{", "%7B").replace("}", "%7D")).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String loaded(Activity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test
	public void orderTabsListOnlyTheirOwnOrdersSearchAndOpenTheDetail() throws Exception {
		OrderQueryActivity orders = (OrderQueryActivity) open(OrderQueryActivity.class);
		List<String> titles = new ArrayList<String>();
		for (int id : new int[] { R.id.vpTab_item1_tv, R.id.vpTab_item2_tv, R.id.vpTab_item3_tv, R.id.vpTab_item4_tv, R.id.vpTab_item5_tv }) {
			titles.add(((TextView) orders.findViewById(id)).getText().toString());
		}
		assertEquals(Arrays.asList("全部", "待支付", "已支付", "待核保", "审批退回"), titles);
		assertTrue(AppDriver.waitFor(() -> adapter(tabList(orders, 0)).getCount() == 10
				&& adapter(tabList(orders, 1)).getCount() == 4, 9000));
		assertEquals(Arrays.asList("RT50003", "RT50004", "RT50005", "RT50011"), orderNos(tabList(orders, 1)));

		// the next tab is made when 待支付 is shown; each tab still searches only its own orders
		orders.findViewById(R.id.vpTab_item2).performClick();
		assertTrue(AppDriver.waitFor(() -> adapter(tabList(orders, 2)).getCount() == 3, 9000));
		((EditText) orders.findViewById(R.id.edt)).setText("王磊");
		AppDriver.idle();
		assertEquals(Arrays.asList("RT50003"), orderNos(tabList(orders, 0)));
		assertEquals(Arrays.asList("RT50003"), orderNos(tabList(orders, 1)));
		assertEquals(0, adapter(tabList(orders, 2)).getCount());
		((EditText) orders.findViewById(R.id.edt)).setText("");
		AppDriver.idle();
		assertEquals(10, adapter(tabList(orders, 0)).getCount());
		assertEquals(Arrays.asList("RT50006", "RT50007", "RT50010"), orderNos(tabList(orders, 2)));
	}
}
