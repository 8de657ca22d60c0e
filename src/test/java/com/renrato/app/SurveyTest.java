/*
 * Drives the claims-survey screens of a logged-in survey user through Robolectric and checks each
 * outcome on three sides: the views and toasts, the app's local DB helpers and the server state
 * read back as JSON. The helpers at the bottom navigate (home, surveyHome, caseCentre, openCase),
 * gesture (pull, loadMore, select) or read screens flattened into strings by rowText, which most
 * assertions match with contains. Server state is read with Backend.state(null). Tests that change
 * it keep the original arrays and write them back in a finally block by passing a JSON object with
 * only those keys.
 */
package com.renrato.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.PushManager;
import com.renrato.app.ui.activity.HomeActivity;
import com.talrivel.survey.b.android.renrato.DB.DBCaseInfo;
import com.talrivel.survey.b.android.renrato.DB.DBPrpMobileSendMessage;
import com.talrivel.survey.b.android.renrato.MainActivity;
import com.talrivel.survey.b.android.renrato.activity.AboutAppActivity;
import com.talrivel.survey.b.android.renrato.activity.BillsActivity;
import com.talrivel.survey.b.android.renrato.activity.BillsDetailsActivity;
import com.talrivel.survey.b.android.renrato.activity.CarsLossListActivity;
import com.talrivel.survey.b.android.renrato.activity.CaseCenterActivity;
import com.talrivel.survey.b.android.renrato.activity.CaseInfoActivity;
import com.talrivel.survey.b.android.renrato.activity.ChangePassWordActivity;
import com.talrivel.survey.b.android.renrato.activity.HelpActivity;
import com.talrivel.survey.b.android.renrato.activity.InfomationListActivity;
import com.talrivel.survey.b.android.renrato.activity.InfomationTypeActivity;
import com.talrivel.survey.b.android.renrato.activity.LoginActivity;
import com.talrivel.survey.b.android.renrato.activity.MessageInfoActivity;
import com.talrivel.survey.b.android.renrato.activity.SettingActivity;
import com.talrivel.survey.b.android.renrato.activity.WelcomePageActivity;
import com.talrivel.survey.b.android.renrato.utils.ListenNetStateService;
import com.talrivel.survey.b.android.renrato.utils.SettingDataUtils;
import com.talrivel.survey.b.android.renrato.utils.UserDataUtils;
import com.talrivel.survey.b.android.renrato.weight.DeletePictureDialog;
import com.talrivel.survey.b.android.renrato.weight.QuitDialog;
import com.talrivel.survey.b.android.renrato.weight.ReassignmentDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/** The claims-survey module of a survey user, against the backend stand-in's cases, bills and messages. */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest {

	/**
	 * Mobile number used to log in and to find this user's record in the server's "users" array
	 * (see surveyor()); the password tests also expect it prefilled on the login and
	 * change-password screens.
	 */
	private static final String SURVEYOR = "13800000002";

	/**
	 * Runs before every test, so each one starts with Backend.start having been called.
	 */
	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	/**
	 * Runs after every test. Server-side edits are not covered here but by the finally blocks
	 * inside the tests.
	 */
	@After
	public void tearDown() throws Exception {
		AppDriver.freshInstall();
	}

	@Test
	public void surveyHomeOnWifiAloneReportsOnlineAndOpensItsScreens() throws Exception {
		// Mobile is set to null and WiFi to connected and active, so the home sees a network with
		// no mobile entry; the assertion just below confirms the shadow really reports no mobile
		// info.
		ConnectivityManager cm = (ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
				true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		assertNull(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));

		// Reaching the survey home with WiFi alone must not raise the no-network toast.
		Activity main = surveyHome();
		assertFalse(ShadowToast.showedToast("无网络，请检查您的网络并重新登录"));
		// The home is expected to have started ListenNetStateService. The service is then built
		// from that same intent so it runs with the extras the app gave it.
		Intent listen = shadowOf(AppDriver.app()).getNextStartedService();
		assertEquals(ListenNetStateService.class.getName(), listen.getComponent().getClassName());
		// The timestamp is fixed-width "yyyy-MM-dd HH:mm:ss", so comparing strings orders times
		// correctly: "…10:00:05" compares below "…10:00:07". The wait passes once the server's
		// onlineTime is at or after the moment the service was started.
		String started = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		ServiceController<ListenNetStateService> service = Robolectric.buildService(ListenNetStateService.class, listen).create();
		assertTrue(AppDriver.waitFor(() -> started.compareTo(String.valueOf(surveyor().getString("onlineTime"))) <= 0, 8000));
		service.destroy();

		// Parallel arrays: clicking tiles[i] must start an activity whose class name ends with
		// "activity." plus opened[i]. The case-centre tile is checked apart from them, with
		// follow.
		int[] tiles = { R.id.btn_MainVideo, R.id.btn_MainPicture, R.id.btn_DocumentUpload, R.id.btn_MainSetting, R.id.main_msg };
		String[] opened = { "VideoFolderListActivity", "PicFolderListActivity", "DocumentUploadActivity", "SettingActivity",
				"InfomationTypeActivity" };
		for (int i = 0; i < tiles.length; i++) {
			main.findViewById(tiles[i]).performClick();
			assertTrue(AppDriver.nextStarted(8000).getComponent().getClassName().endsWith("activity." + opened[i]));
		}
		main.findViewById(R.id.btn_MainCaseCenter).performClick();
		AppDriver.follow(CaseCenterActivity.class, 3000);
	}

	@Test
	public void caseCentreRefreshesFiltersSearchesAndLoadsMore() throws Exception {
		CaseCenterActivity centre = caseCentre();
		// caseCentre() already waited for the count label; this waits until 0103 also shows in the
		// list text.
		assertTrue(AppDriver.waitFor(() -> rows(centre).contains("RDAA202400000103"), 8000));
		assertEquals("共10件案件", text(centre, R.id.casecenter_casenum));

		// the desk cancels 0103 on the server: a pull to refresh takes its status, and the next open case comes in
		JSONArray saved = setCaseStatus("case-0003", 5);
		try {
			pull(centre.findViewById(R.id.casecenter_list));
			assertTrue(AppDriver.waitFor(() -> rows(centre).contains("RDAA202400000110"), 8000));
			assertFalse(rows(centre).contains("RDAA202400000103"));
			// The row leaves the list, but the local DB row is kept and takes the new status 5.
			assertEquals(5, (int) new DBCaseInfo(centre).findNameByCondition("CaseNo = 'RDAA202400000103'").getCaseStatus());

			// The list footer's load-more fetches one more case, so the count label goes from 10
			// to 11.
			loadMore(centre, R.id.casecenter_list);
			assertTrue(AppDriver.waitFor(() -> "共11件案件".equals(text(centre, R.id.casecenter_casenum)), 8000));
			assertTrue(rows(centre).contains("RDAA202400000111"));

			Spinner type = (Spinner) centre.findViewById(R.id.casecenter_casetype);
			// Position 1 of the type spinner filters to the 3 cases with evidence done (取证完成). The
			// matching row text joins status and time without a separator. Going back to position
			// 0 restores the full count of 11.
			select(type, 1);
			assertTrue(AppDriver.waitFor(() -> "共3件案件".equals(text(centre, R.id.casecenter_casenum)), 8000));
			assertTrue(rows(centre).contains("取证完成2024-06-10 16:30:00"));
			select(type, 0);
			assertEquals("共11件案件", text(centre, R.id.casecenter_casenum));
		} finally {
			// Only "cases" is written back. The search below runs against the restored data.
			Backend.state(JSON.toJSONString(JSON.parseObject("{}").fluentPut("cases", saved)));
		}
		EditText search = (EditText) centre.findViewById(R.id.casecenter_et);
		assertTrue(search.requestFocus());
		shadowOf(centre).setCurrentFocus(search); // Robolectric's Activity.getCurrentFocus does not follow the window
		// Typing "05" and sending the search editor action narrows the list to one case, 0105,
		// still waiting (待处理).
		search.setText("05");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppDriver.idle();
		assertEquals("共1件案件", text(centre, R.id.casecenter_casenum));
		assertTrue(rows(centre).contains("RDAA202400000105待处理"));

	}

	@Test
	public void caseDetailShowsTheCaseAndRequestsReassignment() throws Exception {
		CaseCenterActivity centre = caseCentre();
		CaseInfoActivity detail = openCase(centre, "RDAA202400000101");
		assertEquals("京A10037", text(detail, R.id.caseinfo_licenceNo));
		assertEquals("王芳", text(detail, R.id.caseinfo_insurant));
		assertEquals("待处理", text(detail, R.id.caseinfo_caseStatus));

		// Cases are kept here because the reassignment below changes case 0001's status on the
		// server; the finally restores them and empties the reassignment requests.
		JSONArray saved = JSON.parseObject(Backend.state(null)).getJSONArray("cases");
		try {
			detail.findViewById(R.id.caseinfo_requestReassignment).performClick();
			assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ReassignmentDialog, 8000));
			Dialog dialog = ShadowDialog.getLatestDialog();
			((EditText) dialog.findViewById(R.id.dialogReassignment_Reassignment)).setText("距离太远，无法及时到达");
			dialog.findViewById(R.id.dialogReassignment_ok).performClick();
			// After confirming the dialog with a reason, a success toast must show. The status
			// becomes 3 (申请改派) on screen, in the local DB and on the server, and the action
			// buttons row is hidden.
			assertTrue(AppDriver.waitFor(() -> "您已申请改派，坐席将尽快处理".equals(ShadowToast.getTextOfLatestToast()), 8000));
			assertEquals("申请改派", text(detail, R.id.caseinfo_caseStatus));
			assertEquals(View.GONE, detail.findViewById(R.id.caseinfo_button_ll).getVisibility());
			assertEquals(3, (int) new DBCaseInfo(detail).findNameByCondition("CaseNo = 'RDAA202400000101'").getCaseStatus());
			assertEquals(3, serverCase("case-0001").getIntValue("caseStatus"));
			JSONArray requests = JSON.parseObject(Backend.state(null)).getJSONArray("reassignments");
			// The reason typed in the dialog must be the last entry in the server's
			// "reassignments" array.
			assertEquals("距离太远，无法及时到达", requests.getJSONObject(requests.size() - 1).getString("applyScheReason"));

			// a case the desk has reassigned meanwhile: the status check refreshes it instead
			detail.finish();
			// The condition never holds, so this call lasts its full 2000 ms and serves as a timed
			// pause before the next case is opened.
			AppDriver.waitFor(() -> false, 2000);
			CaseInfoActivity other = openCase(centre, "RDAA202400000104");
			// Status 4 (改派完成) is set on the server after the detail is open. The tap then reports
			// 案件状态已改变 and shows the new status instead of opening the dialog.
			setCaseStatus("case-0004", 4);
			ShadowToast.reset();
			other.findViewById(R.id.caseinfo_requestReassignment).performClick();
			assertTrue(AppDriver.waitFor(() -> "案件状态已改变".equals(ShadowToast.getTextOfLatestToast()), 8000));
			assertEquals("改派完成", text(other, R.id.caseinfo_caseStatus));

			// a case whose evidence is done (取证完成) may still be reassigned
			other.finish();
			// Case 0112 is only listed under the evidence-done filter, so the spinner is switched
			// before openCase looks for it.
			select((Spinner) centre.findViewById(R.id.casecenter_casetype), 1);
			CaseInfoActivity done = openCase(centre, "RDAA202400000112");
			assertEquals("取证完成", text(done, R.id.caseinfo_caseStatus));
			AppDriver.waitFor(() -> false, 2000);
			done.findViewById(R.id.caseinfo_requestReassignment).performClick();
			// Only a showing dialog counts: getLatestDialog can still return one from an earlier
			// step. The cancel button then closes it without a request.
			assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ReassignmentDialog
					&& ShadowDialog.getLatestDialog().isShowing(), 8000));
			ShadowDialog.getLatestDialog().findViewById(R.id.dialogReassignment_cancel).performClick();

			// one the desk marks 取证完成 while it is open: the first tap refreshes it, the next one asks for reassignment
			done.finish();
			select((Spinner) centre.findViewById(R.id.casecenter_casetype), 0);
			CaseInfoActivity finished = openCase(centre, "RDAA202400000105");
			// Status 2 (取证完成) set while the detail is open: the first tap only refreshes and
			// toasts, and the second tap, on the refreshed status, opens the reassignment dialog.
			setCaseStatus("case-0005", 2);
			AppDriver.waitFor(() -> false, 2000);
			ShadowToast.reset();
			finished.findViewById(R.id.caseinfo_requestReassignment).performClick();
			assertTrue(AppDriver.waitFor(() -> "案件状态已改变".equals(ShadowToast.getTextOfLatestToast()), 8000));
			assertEquals("取证完成", text(finished, R.id.caseinfo_caseStatus));
			AppDriver.waitFor(() -> false, 2000);
			finished.findViewById(R.id.caseinfo_requestReassignment).performClick();
			assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ReassignmentDialog
					&& ShadowDialog.getLatestDialog().isShowing(), 8000));
		} finally {
			Backend.state(JSON.toJSONString(JSON.parseObject("{}").fluentPut("cases", saved).fluentPut("reassignments", new JSONArray())));
		}
	}

	@Test
	public void caseMessagesListAndSendRemarksRefusedBeforePhotos() throws Exception {
		// Image remarks are saved first because sending a message adds to them on the server.
		JSONArray saved = JSON.parseObject(Backend.state(null)).getJSONArray("imageRemarks");
		try {
			CaseCenterActivity centre = caseCentre();
			CaseInfoActivity detail = openCase(centre, "RDAA202400000102");
			detail.findViewById(R.id.caseinfo_message).performClick();
			MessageInfoActivity messages = AppDriver.follow(MessageInfoActivity.class, 3000);
			assertTrue(AppDriver.waitFor(() -> rows(messages).contains("请补拍车辆左前门照片"), 8000));
			// Row 0 is an agent message and uses the left bubble; row 1 is the surveyor's own and
			// shows its text in the right bubble.
			View agent = row(messages, R.id.message_xlist, 0);
			assertEquals(View.VISIBLE, agent.findViewById(R.id.message_info_left).getVisibility());
			assertEquals("已补拍，请查收", ((TextView) row(messages, R.id.message_xlist, 1).findViewById(R.id.message_info_right)).getText());

			((EditText) messages.findViewById(R.id.message_edittext)).setText("三者车已离开现场");
			messages.findViewById(R.id.message_go_btn).performClick();
			assertTrue(AppDriver.waitFor(() -> rows(messages).contains("三者车已离开现场"), 8000));
			// The server goes from 2 to 3 remarks. The new one, at index 2, carries the logged-in
			// user's name.
			JSONArray remarks = JSON.parseObject(Backend.state(null)).getJSONArray("imageRemarks");
			assertEquals(3, remarks.size());
			assertEquals("李强", remarks.getJSONObject(2).getString("userName"));

			// case 0101 has no photos yet
			MessageInfoActivity none = (MessageInfoActivity) AppDriver.start(new Intent(AppDriver.app(), MessageInfoActivity.class)
					.putExtra("caseUuid", "case-0001").putExtra("caseNo", "RDAA202400000101"));
			// The message screen is started directly for case 0001. The wait for its adapter means
			// its list has loaded before sending.
			assertTrue(AppDriver.waitFor(() -> ((ListView) none.findViewById(R.id.message_xlist)).getAdapter() != null, 8000));
			((EditText) none.findViewById(R.id.message_edittext)).setText("请尽快回复");
			none.findViewById(R.id.message_go_btn).performClick();
			// Case 0001 has no photos, so sending is refused with this toast and the server still
			// holds 3 remarks.
			assertTrue(AppDriver.waitFor(() -> "进行过拍照查勘的案件才可以进行留言!".equals(ShadowToast.getTextOfLatestToast()), 8000));
			assertEquals(3, JSON.parseObject(Backend.state(null)).getJSONArray("imageRemarks").size());
		} finally {
			Backend.state(JSON.toJSONString(JSON.parseObject("{}").fluentPut("imageRemarks", saved)));
		}
	}

	@Test
	public void billsListSearchDetailAndConfirm() throws Exception {
		JSONArray saved = JSON.parseObject(Backend.state(null)).getJSONArray("lossBills");
		try {
			Activity main = surveyHome();
			main.findViewById(R.id.btn_MainBills).performClick();
			BillsActivity bills = AppDriver.follow(BillsActivity.class, 8000);
			// The bills list starts with one case. Searching "99" matches nothing and toasts
			// 无相关案件, while "02" keeps the case so row 0 can be opened.
			assertEquals("共有1件案件", text(bills, R.id.bills_caseCount));
			((EditText) bills.findViewById(R.id.bills_et)).setText("99");
			bills.findViewById(R.id.bills_checkcase).performClick();
			assertEquals("无相关案件", ShadowToast.getTextOfLatestToast());
			((EditText) bills.findViewById(R.id.bills_et)).setText("02");
			bills.findViewById(R.id.bills_checkcase).performClick();
			clickRow(bills, R.id.bills_list, 0);
			CarsLossListActivity losses = AppDriver.follow(CarsLossListActivity.class, 3000);
			assertEquals("共有2件案件", text(losses, R.id.carslosslist_caseCount));

			// Row order is read from the flattened text: the label that appears earlier sits in
			// row 0. If "三者车" comes before "标的车", row 0 is the third-party car. Tapping that car's
			// row only toasts that the desk is still generating its sheet; tapping the other car
			// opens the detail.
			clickRow(losses, R.id.carslosslist_list, rows(losses).indexOf("三者车") < rows(losses).indexOf("标的车") ? 0 : 1);
			assertTrue(AppDriver.waitFor(() -> "亲，坐席正在为您生成定损单，请稍后".equals(ShadowToast.getTextOfLatestToast()), 8000));
			clickRow(losses, R.id.carslosslist_list, rows(losses).indexOf("标的车") < rows(losses).indexOf("三者车") ? 0 : 1);
			BillsDetailsActivity detail = AppDriver.follow(BillsDetailsActivity.class, 8000);
			assertEquals("LSVAM4187C2184847", text(detail, R.id.frameNo));
			assertEquals("2024-06-18 10:14", text(detail, R.id.damageDate));
			String sheet = rows(detail);
			// rowText joins cells with no separator, so each expected string is one sheet row's
			// cells run together, and the last is the total followed by its amount in words. The
			// sheet is passed as the assertion message so a failure prints what was read.
			assertTrue(sheet, sheet.contains("左前翼子板钣金喷漆600.0") && sheet.contains("2左前大灯1.01200.0")
					&& sheet.contains("1原子灰2.030.0") && sheet.contains("2910.0元人民币大写:贰仟玖佰壹拾元整"));

			// Confirming hides the button and sets the bill's flag to "1" on the server. Resuming
			// the loss list then drops it from the count, 2 to 1.
			detail.findViewById(R.id.billsdetail_ok).performClick();
			assertTrue(AppDriver.waitFor(() -> "案件确认成功".equals(ShadowToast.getTextOfLatestToast()), 8000));
			assertEquals(View.GONE, detail.findViewById(R.id.billsdetail_ok).getVisibility());
			assertEquals("1", bill("LS0102-01").getString("flag"));
			detail.finish();
			new Instrumentation().callActivityOnResume(losses);
			assertEquals("共有1件案件", text(losses, R.id.carslosslist_caseCount));

			// a case whose bills are all confirmed
			Activity done = AppDriver.start(new Intent(AppDriver.app(), CarsLossListActivity.class).putExtra("caseNo", "RDAA202400000112"));
			assertEquals("暂无相关项目", ShadowToast.getTextOfLatestToast());
			assertEquals("共有0件案件", text(done, R.id.carslosslist_caseCount));
		} finally {
			Backend.state(JSON.toJSONString(JSON.parseObject("{}").fluentPut("lossBills", saved)));
		}
	}

	@Test
	public void messageCentreFiltersLoadsMoreMarksReadDeletesAndOpensACase() throws Exception {
		JSONArray saved = JSON.parseObject(Backend.state(null)).getJSONArray("newsMessages");
		try {
			HomeActivity home = home();
			// The Tab1 badge shows the unread count, 9 at the start. It must also carry a drawable
			// before the bell is tapped.
			assertTrue(AppDriver.waitFor(() -> "9".equals(home.point.getText().toString()), 8000));
			assertNotNull(home.notification.getDrawable());
			home.notification.performClick();
			InfomationTypeActivity centre = AppDriver.follow(InfomationTypeActivity.class, 8000);
			ListView list = (ListView) centre.findViewById(R.id.infomationtype_list);
			// The adapter count includes a header and a footer row, hence the −2. 10 messages are
			// shown at first; the read filter (ll_deal) shows 1, the unread filter 9, and
			// load-more on "all" brings the total to 12.
			assertEquals(10, list.getAdapter().getCount() - 2);
			assertTrue(info(centre, 0).startsWith("RDAA202400000114：您有新的查勘案件"));
			centre.findViewById(R.id.infomationtype_ll_deal).performClick();
			assertEquals(1, list.getAdapter().getCount() - 2);
			centre.findViewById(R.id.infomationtype_ll_notdeal).performClick();
			assertEquals(9, list.getAdapter().getCount() - 2);
			centre.findViewById(R.id.infomationtype_ll_all).performClick();
			loadMore(centre, R.id.infomationtype_list);
			assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() - 2 == 12, 8000));

			// the list header is no message
			list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
			// Position 0 is the header. Clicking it must start no activity within 300 ms.
			assertNull(AppDriver.nextStarted(300));

			// mark the newest read, then delete it
			centre.findViewById(R.id.infomationtype_menu).performClick();
			checkRow(centre, 0);
			centre.findViewById(R.id.infomationtype_bottom_menu_checked).performClick();
			assertTrue(AppDriver.waitFor(() -> "1".equals(message("msg-0012").getString("isRead")), 8000));
			// Pausing and resuming Home makes it recount. One message fewer is unread, so the
			// badge goes from 9 to 8.
			new Instrumentation().callActivityOnPause(home);
			new Instrumentation().callActivityOnResume(home);
			AppDriver.idle();
			assertEquals("8", home.point.getText().toString());
			AppDriver.waitFor(() -> false, 300);
			centre.findViewById(R.id.infomationtype_ll_deal).performClick();
			assertEquals(4, list.getAdapter().getCount() - 2);
			centre.findViewById(R.id.infomationtype_menu).performClick();
			checkRow(centre, 0);
			// Delete asks for confirmation in a DeletePictureDialog. Once confirmed, the message
			// is gone from the server, from the local DB and from the read list, which drops from
			// 4 to 3 rows.
			centre.findViewById(R.id.infomationtype_bottom_menu_delete).performClick();
			Dialog confirm = ShadowDialog.getLatestDialog();
			assertTrue(confirm instanceof DeletePictureDialog);
			confirm.findViewById(R.id.deletepic_ok).performClick();
			assertTrue(AppDriver.waitFor(() -> message("msg-0012") == null && list.getAdapter().getCount() - 2 == 3, 8000));
			assertEquals(0, new DBPrpMobileSendMessage(centre).findByCondition("Uuid = 'msg-0012'").size());

			// a message opens its case's messages, read
			centre.findViewById(R.id.infomationtype_ll_notdeal).performClick();
			// Case numbers here are 16 characters, e.g. "RDAA202400000114", so the first 16
			// characters of the first unread row are its case number.
			String first = info(centre, 0).substring(0, 16);
			list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
			InfomationListActivity caseMessages = AppDriver.follow(InfomationListActivity.class, 8000);
			assertTrue(rows(caseMessages).contains(first + "："));
			// Every server message with that case number must now be read ("1"); messages of other
			// cases pass whatever their state.
			for (Object o : JSON.parseObject(Backend.state(null)).getJSONArray("newsMessages")) {
				JSONObject m = (JSONObject) o;
				assertTrue(!m.getString("caseNo").equals(first) || m.getString("isRead").equals("1"));
			}
		} finally {
			Backend.state(JSON.toJSONString(JSON.parseObject("{}").fluentPut("newsMessages", saved)));
		}
	}

	@Test
	public void bellAnswerAfterLeavingTheAppOpensNothing() throws Exception {
		HomeActivity home = home();
		// The bell shows a waiting dialog. Cancelling it and pressing Back twice must finish Home.
		home.notification.performClick();
		// Back cancels the wait, two more leave the app, and Android destroys Home before the answer comes
		ShadowDialog.getLatestDialog().cancel();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(home.isFinishing());
		// Home is destroyed before the bell's answer arrives. The answer must then start no
		// activity within 3 s.
		new Instrumentation().callActivityOnDestroy(home);
		assertNull(AppDriver.nextStarted(3000));
	}

	@Test
	public void pushedNewCaseAndRedispatchAreStoredNotifiedAndAcknowledged() throws Exception {
		HomeActivity main = home();
		// the home tab is left and shown again twice before the push, and still counts it once
		for (int i = 0; i < 2; i++) {
			main.findViewById(R.id.re_tab4).performClick();
			AppDriver.idle();
			main.findViewById(R.id.re_tab1).performClick();
			assertTrue(AppDriver.waitFor(() -> main.findViewById(R.id.chakan) != null, 9000));
		}
		JSONObject state = JSON.parseObject(Backend.state(null));
		JSONObject message = null, newCase = null;
		// Each loop keeps the last element whose uuid matches, or the previous value when none
		// does. The message and case are sent back as the push payload under the keys the app
		// reads.
		for (Object o : state.getJSONArray("newsMessages")) {
			message = "msg-0012".equals(((JSONObject) o).getString("uuid")) ? (JSONObject) o : message;
		}
		for (Object o : state.getJSONArray("cases")) {
			newCase = "case-0014".equals(((JSONObject) o).getString("uuid")) ? (JSONObject) o : newCase;
		}
		push(main, "msg-0012", JSON.toJSONString(JSON.parseObject("{}").fluentPut("mobileSendMessageDto", message)
				.fluentPut("caseInfoDto", newCase)));
		// The pushed message is stored unread and the pushed case is stored locally. One
		// notification is posted, the message-count broadcast is sent and the badge rises from 9
		// to 10.
		assertEquals("0", new DBPrpMobileSendMessage(main).findNameByCondition("Uuid = 'msg-0012'").getIsRead());
		assertEquals("郑爽", new DBCaseInfo(main).findNameByCondition("Uuid = 'case-0014'").getUserName());
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		assertTrue(hasBroadcast("com.sinosoft.amobilesurvey.ListenMessageNumber"));
		assertEquals("10", main.point.getText().toString());
		// The app acknowledges receipt: the server records a receiveTime for the message.
		assertTrue(AppDriver.waitFor(() -> message("msg-0012").getString("receiveTime") != null, 8000));

		// a connectivity change is noted, and 70 s on the video registration the login left off is made by itself
		UserDataUtils video = new UserDataUtils(main);
		// Video registration is still "0" after login. After a connectivity broadcast it must
		// become "1" on its own; the 90 s wait covers the roughly 70 s delay.
		assertEquals("0", video.getVideoRegist());
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(AppDriver.waitFor(() -> "1".equals(video.getVideoRegist()), 90000));

		// a redispatch puts a case the case centre stored as 连线成功 back to waiting
		main.findViewById(R.id.chakan).performClick();
		AppDriver.follow(MainActivity.class, 3000).findViewById(R.id.btn_MainCaseCenter).performClick();
		CaseCenterActivity centre = AppDriver.follow(CaseCenterActivity.class, 3000);
		assertTrue(AppDriver.waitFor(() -> rows(centre).contains("RDAA202400000102连线成功"), 8000));
		// A message with news type 12 and no caseInfoDto is a redispatch. It resets the case's
		// local status to 0, sends the redispatch broadcast, and the open case centre shows the
		// case as waiting again.
		push(main, "msg-9012", "{\"mobileSendMessageDto\":{\"uuid\":\"msg-9012\",\"caseNo\":\"RDAA202400000102\",\"newstype\":12,"
				+ "\"newsMessage\":\"案件已改派回您\",\"sendTime\":\"2024-06-21 09:00:00\"}}");
		assertEquals(0, (int) new DBCaseInfo(main).findNameByCondition("CaseNo = 'RDAA202400000102'").getCaseStatus());
		assertTrue(hasBroadcast("com.sinosoft.amobilesurvey.newstype_redispatch"));
		assertTrue(rows(centre).contains("RDAA202400000102待处理"));

		// a message the server sends without a news type is notified under the app's own title and acknowledged
		JSONObject untyped = message("msg-0011");
		// With "newstype" removed, the notification, the second one posted, must use the app's own
		// title and show the case number and text joined by "：".
		untyped.remove("newstype");
		push(main, "msg-0011", JSON.toJSONString(JSON.parseObject("{}").fluentPut("mobileSendMessageDto", untyped)));
		Notification shown = shadowOf(nm).getNotification(1);
		assertEquals("移动查勘", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
		assertEquals("RDAA202400000111：请补传案件单证", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
		assertTrue(AppDriver.waitFor(() -> message("msg-0011").getString("receiveTime") != null, 8000));
	}

	@Test
	public void surveySettingsChangePasswordAboutQuitAndLogInAgain() throws Exception {
		JSONArray users = JSON.parseObject(Backend.state(null)).getJSONArray("users");
		// The log kept on external storage needs the SD card reported as mounted for the feedback
		// upload below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's SD card, where the log is kept
		try {
			Activity main = surveyHome();
			main.findViewById(R.id.btn_MainSetting).performClick();
			SettingActivity setting = AppDriver.follow(SettingActivity.class, 3000);
			// The save-success setting is read before the click. The click flips it: "1" becomes
			// "0", and anything else becomes "1".
			String saveSuccess = new SettingDataUtils(setting).getImageSuccessFlag();
			setting.findViewById(R.id.setting_rl_saveSuccess).performClick();
			assertEquals("1".equals(saveSuccess) ? "0" : "1", new SettingDataUtils(setting).getImageSuccessFlag());

			setting.findViewById(R.id.setting_changePassword).performClick();
			ChangePassWordActivity change = AppDriver.follow(ChangePassWordActivity.class, 3000);
			assertEquals(SURVEYOR, text(change, R.id.changepassword_phoneNo));
			// A wrong old password is refused locally with a toast. With the right one the change
			// succeeds, the screen finishes, and the server stores ChangePassWordActivity.MD5 of
			// the new password.
			type(change, "abc999", "def456");
			assertEquals("密码不正确", ShadowToast.getTextOfLatestToast());
			type(change, "abc123", "def456");
			assertTrue(AppDriver.waitFor(() -> "修改密码成功".equals(ShadowToast.getTextOfLatestToast()), 8000));
			assertTrue(change.isFinishing());
			assertEquals(ChangePassWordActivity.MD5("def456"), surveyor().getString("passWord"));

			setting.findViewById(R.id.setting_aboutApp).performClick();
			AboutAppActivity about = AppDriver.follow(AboutAppActivity.class, 3000);
			assertEquals("关于移动查勘APP", text(about, R.id.aboutapp_titletext));

			// the log, once the video registration has named the upload, reaches the snapshot upload
			assertTrue(AppDriver.waitFor(() -> "1".equals(new UserDataUtils(setting).getVideoRegist()), 15000));
			setting.findViewById(R.id.setting_feedback).performClick();
			assertTrue(AppDriver.waitFor(() -> "反馈成功".equals(ShadowToast.getTextOfLatestToast()), 15000));
			JSONArray snapshots = JSON.parseObject(Backend.state(null)).getJSONObject("video").getJSONArray("snapshots");
			JSONObject log = snapshots.getJSONObject(snapshots.size() - 1);
			assertTrue(log.toJSONString(), "log".equals(log.getString("vcid")) && log.getString("file").startsWith(SURVEYOR + "_"));

			// The quit dialog reuses the delete dialog's ok id. Confirming finishes home and
			// settings, clears the server session and opens login with the number prefilled.
			// Logging in with the new password creates a session again.
			setting.findViewById(R.id.setting_quit).performClick();
			Dialog quit = ShadowDialog.getLatestDialog();
			assertTrue(quit instanceof QuitDialog);
			quit.findViewById(R.id.deletepic_ok).performClick();
			LoginActivity login = AppDriver.follow(LoginActivity.class, 8000);
			assertTrue(main.isFinishing() && setting.isFinishing());
			assertNull(surveyor().get("session"));
			assertEquals(SURVEYOR, text(login, R.id.et_loginPhoneNo));
			((EditText) login.findViewById(R.id.et_loginPassWord)).setText("def456");
			login.findViewById(R.id.btn_LoginLogin).performClick();
			AppDriver.follow(MainActivity.class, 15000);
			assertNotNull(surveyor().get("session"));
		} finally {
			// Users are restored so the password changed above goes back for the other tests.
			Backend.state(JSON.toJSONString(JSON.parseObject("{}").fluentPut("users", users)));
		}
	}

	@Test
	public void welcomeGuideOpensLoginAndHelpOpensTheMessageCentre() throws Exception {
		WelcomePageActivity welcome = (WelcomePageActivity) AppDriver.start(new Intent(AppDriver.app(), WelcomePageActivity.class));
		// The guide has 3 pages. The first two drags move 70% of the width to the left; the last
		// drag moves one pixel, which acts as a touch on the last page.
		ViewPager pager = welcome.findViewById(R.id.welcomepage);
		assertEquals(3, pager.getAdapter().getCount());
		for (int page = 0; page < 3; page++) {
			// two swipes to the left, then a touch on the last page
			pager.beginFakeDrag();
			pager.fakeDragBy(page < 2 ? -0.7f * pager.getWidth() : -1);
			pager.endFakeDrag();
			// Forty 20 ms steps advance the main looper's clock by 800 ms. computeScroll is called
			// at each step so the pager's scroller settles on the page.
			for (int frame = 0; frame < 40; frame++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				pager.computeScroll();
			}
		}
		assertEquals(2, pager.getCurrentItem());
		View go = welcome.findViewById(R.id.welcome_btn);
		assertEquals(View.VISIBLE, go.getVisibility());
		go.performClick();
		AppDriver.follow(LoginActivity.class, 3000);

		// Help is opened after a login; its message entry must lead to the message centre.
		AppDriver.logIn(SURVEYOR, "abc123");
		HelpActivity help = (HelpActivity) AppDriver.start(new Intent(AppDriver.app(), HelpActivity.class));
		help.findViewById(R.id.help_xinxi).performClick();
		AppDriver.follow(InfomationTypeActivity.class, 8000);
	}

	/** The app's home after the survey user's login, with Tab1's unread badge counted. */
	private HomeActivity home() throws Exception {
		// AppDriver.logIn's result is started as the home activity. The wait ends when the survey
		// tile exists and the badge text is no longer empty, so callers can read point at once.
		HomeActivity home = (HomeActivity) AppDriver.start(AppDriver.logIn(SURVEYOR, "abc123"));
		assertTrue(AppDriver.waitFor(() -> home.findViewById(R.id.chakan) != null && !"".equals(home.point.getText().toString()), 9000));
		return home;
	}

	/** The survey home: Tab1's "chakan" tile, shown for a survey user. */
	private Activity surveyHome() throws Exception {
		// The tile must be visible for this user before it is clicked. The activity it starts is
		// the one returned.
		View chakan = home().findViewById(R.id.chakan);
		assertEquals(View.VISIBLE, chakan.getVisibility());
		chakan.performClick();
		return AppDriver.follow(MainActivity.class, 3000);
	}

	/**
	 * Opens the case centre from the survey home and waits for the first page's count of 10. The
	 * extra 500 ms pause lets the list settle before a caller reads it.
	 */
	private CaseCenterActivity caseCentre() throws Exception {
		surveyHome().findViewById(R.id.btn_MainCaseCenter).performClick();
		CaseCenterActivity centre = AppDriver.follow(CaseCenterActivity.class, 3000);
		assertTrue(AppDriver.waitFor(() -> text(centre, R.id.casecenter_casenum).equals("共10件案件"), 8000));
		AppDriver.waitFor(() -> false, 500);
		return centre;
	}

	private CaseInfoActivity openCase(CaseCenterActivity centre, String caseNo) throws Exception {
		ListView list = (ListView) centre.findViewById(R.id.casecenter_list);
		// Positions 1 to count−2 skip the header and footer rows. The first row whose text starts
		// with the case number is clicked, with its position also as id. No match ends in an
		// AssertionError.
		for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
			if (rowText(list.getAdapter().getView(i, null, list)).startsWith(caseNo)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return AppDriver.follow(CaseInfoActivity.class, 3000);
			}
		}
		throw new AssertionError(caseNo + " not listed");
	}

	private static String info(Activity activity, int index) {
		// Index counts messages from 0; row() adds 1 to skip the header.
		return ((TextView) row(activity, R.id.infomationtype_list, index).findViewById(R.id.item_infomationtype_info)).getText().toString();
	}

	/** Picks a case type and waits for its list to be fetched. */
	private static void select(Spinner type, int position) throws Exception {
		// setSelection without animation triggers the fetch. The fetch must show a dialog right
		// after idling; the method then waits for it to close. If no fetch starts, the latest
		// dialog may be an old, closed one and the first assertion fails.
		type.setSelection(position, false);
		AppDriver.idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(AppDriver.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 8000));
	}

	/** A pull down the list, as a finger does it. */
	private static void pull(View list) {
		// Every event shares one timestamp. Down at y=40, then 14 moves in 30 px steps from 70 to
		// 460, then up at 460: a 420 px pull.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 40, 0));
		for (int y = 70; y <= 460; y += 30) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 460, 0));
	}

	/** Taps the list footer's "查看更多". */
	private static void loadMore(Activity activity, int listId) {
		// The footer is the adapter's last row. Its first child is the view that takes the
		// load-more tap.
		ListView list = activity.findViewById(listId);
		((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0).performClick();
	}

	private void push(Context context, String messageId, String payload) throws Exception {
		// The task id is "task-" plus the message id, and the payload is sent as UTF-8 bytes.
		// Idling afterwards lets the app's handling run before the caller asserts.
		PushManager.getInstance().deliver(context, "task-" + messageId, messageId, payload.getBytes("UTF-8"));
		AppDriver.idle();
	}

	private static boolean hasBroadcast(String action) {
		// Scans every broadcast the application context has sent so far. The result is true if any
		// of them has the action, whatever its extras.
		for (Intent i : shadowOf(AppDriver.app()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	private static void type(ChangePassWordActivity change, String old, String password) {
		((EditText) change.findViewById(R.id.changepassword_oldpassword)).setText(old);
		((EditText) change.findViewById(R.id.changepassword_newpassword)).setText(password);
		((EditText) change.findViewById(R.id.changepassword_newpassword_again)).setText(password);
		change.findViewById(R.id.changepassword_ok).performClick();
	}

	private static void checkRow(Activity activity, int index) {
		ListView list = activity.findViewById(R.id.infomationtype_list);
		// index+1 skips the header. The checkbox of a freshly built row view is clicked, which
		// reaches the adapter's state, not a view on screen.
		list.getAdapter().getView(index + 1, null, list).findViewById(R.id.item_infomationtype_checkbox).performClick();
	}

	private static void clickRow(Activity activity, int listId, int index) {
		// No header offset here, unlike row(): index is the adapter position itself.
		ListView list = activity.findViewById(listId);
		View row = list.getAdapter().getView(index, null, list);
		list.performItemClick(row, index, index);
	}

	private static View row(Activity activity, int listId, int index) {
		ListView list = activity.findViewById(listId);
		// Returns a freshly built view for message index+1, position 0 being the header.
		return list.getAdapter().getView(index + 1, null, list);
	}

	/** The texts of all rows of the activity's list (or of its whole screen when it has none), in order. */
	private static String rows(Activity activity) {
		// Starts from the content root, so the first ListView found in depth-first child order is
		// the one read.
		View content = activity.findViewById(android.R.id.content);
		View list = firstList(content);
		return rowText(list == null ? content : list);
	}

	private static View firstList(View view) {
		if (view instanceof ListView) {
			return view;
		}
		// Depth-first: the first child subtree holding a ListView wins. A leaf that is not a
		// ListView yields null.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View list = firstList(((ViewGroup) view).getChildAt(i));
			if (list != null) {
				return list;
			}
		}
		return null;
	}

	private static String rowText(View view) {
		// Hidden and gone views add nothing, along with everything under them.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			StringBuilder sb = new StringBuilder();
			// Rows come from adapter.getView, not from the laid-out children, so rows scrolled off
			// screen are read too. The texts are joined with no separator, e.g.
			// "RDAA202400000105待处理".
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				sb.append(rowText(list.getAdapter().getView(i, null, list)));
			}
			return sb.toString();
		}
		if (view instanceof ViewGroup) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(rowText(((ViewGroup) view).getChildAt(i)));
			}
			return sb.toString();
		}
		// Buttons and EditTexts are left out even though both extend TextView, so button labels
		// and typed input never match a contains check.
		return view instanceof TextView && !(view instanceof EditText) && !(view instanceof android.widget.Button)
				? ((TextView) view).getText().toString() : "";
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static JSONObject surveyor() {
		// Checked exceptions from Backend.state become an AssertionError so the method can be
		// called inside waitFor lambdas. Returns the user's "survey" object, or null when no user
		// has the number.
		try {
			for (Object o : JSON.parseObject(Backend.state(null)).getJSONArray("users")) {
				if (SURVEYOR.equals(((JSONObject) o).getString("mobile"))) {
					return ((JSONObject) o).getJSONObject("survey");
				}
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return null;
	}

	private static JSONObject item(String key, String field, String value) {
		// Returns the first element of the server array under key whose field equals value, or
		// null when none does. It wraps exceptions like surveyor() so it can be called inside
		// waitFor conditions.
		try {
			for (Object o : JSON.parseObject(Backend.state(null)).getJSONArray(key)) {
				if (value.equals(((JSONObject) o).getString(field))) {
					return (JSONObject) o;
				}
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return null;
	}

	private static JSONObject serverCase(String uuid) {
		return item("cases", "uuid", uuid);
	}

	private static JSONObject message(String uuid) {
		return item("newsMessages", "uuid", uuid);
	}

	private static JSONObject bill(String lossId) {
		return item("lossBills", "lossID", lossId);
	}

	/** Sets a case's status on the server as the desk would; returns the cases as they were. */
	private static JSONArray setCaseStatus(String uuid, int status) throws Exception {
		// The array is copied through a JSON string, so changing the copy leaves the returned
		// original untouched. Only "cases" is written back, and every case with the uuid gets the
		// status.
		JSONArray cases = JSON.parseObject(Backend.state(null)).getJSONArray("cases");
		JSONArray changed = JSON.parseArray(cases.toJSONString());
		for (Object o : changed) {
			if (uuid.equals(((JSONObject) o).getString("uuid"))) {
				((JSONObject) o).put("caseStatus", status);
			}
		}
		Backend.state(JSON.toJSONString(JSON.parseObject("{}").fluentPut("cases", changed)));
		return cases;
	}
}
