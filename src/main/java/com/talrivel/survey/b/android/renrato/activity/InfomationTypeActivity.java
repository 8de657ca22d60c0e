/*
 * Shows the logged-in user's messages from the local message table, newest first, with tabs that
 * filter them by read state, and keeps them in step with the server. Rows go from the table into
 * sendMessageList and from there into a newly built InfomationTypeAdapter. Pull-to-refresh and
 * load-more ask the server for a page; on success the table is queried again and rows whose uuid
 * is not yet shown are appended. The fields isread, isEditor and isSelectAll hold the current
 * filter, edit mode and select-all state. Marking read and deleting run in background tasks that
 * call the server, rewrite local rows, and then leave edit mode on the UI thread.
 */
package com.talrivel.survey.b.android.renrato.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivel.survey.b.android.renrato.BaseActivity;
import com.talrivel.survey.b.android.renrato.DB.DBPrpMobileSendMessage;
import com.talrivel.survey.b.android.renrato.adapter.InfomationTypeAdapter;
import com.talrivel.survey.b.android.renrato.model.MobileSendMessageDto;
import com.talrivel.survey.b.android.renrato.utils.BitmapUtils;
import com.talrivel.survey.b.android.renrato.utils.NetWorkUtils;
import com.talrivel.survey.b.android.renrato.utils.UserDataUtils;
import com.talrivel.survey.b.android.renrato.weight.DeletePictureDialog;
import com.talrivel.survey.b.android.renrato.weight.ProgressDialog;
import com.talrivel.survey.b.android.renrato.weight.XListView;
import com.renrato.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 消息中心
 *
 */
public class InfomationTypeActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {
	// 返回
	private Button infomationtype_back;
	// 选项按钮
	private Button infomationtype_menu;
	// 标题
	private TextView infomationtype_titletext;
	// 分类按钮
	private LinearLayout infomationtype_ll_all, infomationtype_ll_deal,
			infomationtype_ll_notdeal;
	private ImageView infomationtype_iv_all, infomationtype_iv_deal,
			infomationtype_iv_notdeal;
	// 列表
	private XListView infomationtype_lv;
	/**
	 * Replaced with a new instance whenever the list contents, edit mode or select-all state
	 * change, so handlers must read the field rather than cache it.
	 */
	private InfomationTypeAdapter adapter;
	/**
	 * Local message table; every query here is scoped to the user's LoginMobile value.
	 */
	private DBPrpMobileSendMessage dbPrpMobileSendMessage;
	private Context context;
	/**
	 * User code from UserDataUtils, matched against the LoginMobile column to limit queries to
	 * this user's rows.
	 */
	private String phoneNo;
	/**
	 * Current filter: null or empty shows all messages, "1" shows read ones and "0" unread ones,
	 * matching the IsRead column.
	 */
	private String isread;
	/**
	 * Rows currently shown; refresh merges into this list, and item clicks index into it.
	 */
	private List<MobileSendMessageDto> sendMessageList;
	// 是否是编辑
	private boolean isEditor = false;
	// 菜单布局
	private LinearLayout infomationtype_bottom_menu;
	// 全选,删除,标记已读
	private Button infomationtype_bottom_menu_select_all,
			infomationtype_bottom_menu_delete, infomationtype_bottom_menu_checked;
	// 是否是全选
	private boolean isSelectAll = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_infomationtype);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		// Context and user code are read first because the database helper and later queries
		// depend on them.
		context = this.getContext();
		phoneNo = new UserDataUtils(context).getUserCode();
		infomationtype_back = (Button) findViewById(R.id.infomationtype_back);
		infomationtype_menu = (Button) findViewById(R.id.infomationtype_menu);
		infomationtype_titletext = (TextView) findViewById(R.id.infomationtype_titletext);
		infomationtype_ll_all = (LinearLayout) findViewById(R.id.infomationtype_ll_all);
		infomationtype_ll_deal = (LinearLayout) findViewById(R.id.infomationtype_ll_deal);
		infomationtype_ll_notdeal = (LinearLayout) findViewById(R.id.infomationtype_ll_notdeal);
		infomationtype_iv_all = (ImageView) findViewById(R.id.infomationtype_iv_all);
		infomationtype_iv_deal = (ImageView) findViewById(R.id.infomationtype_iv_deal);
		infomationtype_iv_notdeal = (ImageView) findViewById(R.id.infomationtype_iv_notdeal);
		infomationtype_bottom_menu = (LinearLayout) findViewById(R.id.infomationtype_bottom_menu);
		infomationtype_bottom_menu_select_all = (Button) findViewById(R.id.infomationtype_bottom_menu_select_all);
		infomationtype_bottom_menu_delete = (Button) findViewById(R.id.infomationtype_bottom_menu_delete);
		infomationtype_bottom_menu_checked = (Button) findViewById(R.id.infomationtype_bottom_menu_checked);
		// The edit menu starts hidden and appears only in edit mode.
		infomationtype_bottom_menu.setVisibility(View.GONE);
		dbPrpMobileSendMessage = new DBPrpMobileSendMessage(context);
		infomationtype_lv = (XListView) findViewById(R.id.infomationtype_list);
		infomationtype_lv.setPullLoadEnable(true);

	}

	@Override
	protected void initEvents() {
		infomationtype_back.setOnClickListener(this);
		infomationtype_ll_all.setOnClickListener(this);
		infomationtype_ll_deal.setOnClickListener(this);
		infomationtype_ll_notdeal.setOnClickListener(this);
		infomationtype_bottom_menu_select_all.setOnClickListener(this);
		infomationtype_bottom_menu_delete.setOnClickListener(this);
		infomationtype_bottom_menu_checked.setOnClickListener(this);
		// Titles are set here rather than in initViews, so initViews must run first or these views
		// are still null.
		infomationtype_titletext.setText("信息发布");
		infomationtype_menu.setText("编辑");
		// 设置标题栏的背景
		RelativeLayout rl_common_title = (RelativeLayout) findViewById(R.id.rl_common_title);
		rl_common_title.setBackgroundDrawable(BitmapUtils.getBitmapDrawable(
				R.drawable.main_title_bg, this));
		infomationtype_lv.setXListViewListener(this);
		infomationtype_lv.setOnItemClickListener(this);
		infomationtype_menu.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning to the screen always drops edit mode and reloads from the table, so changes
		// made in the detail screen show up here.
		isEditor = false;
		infomationtype_menu.setText("编辑");
		infomationtype_bottom_menu.setVisibility(View.GONE);
		infomationtype_lv.setPullLoadEnable(true);
		infomationtype_lv.setPullRefreshEnable(true);
		// On a failed query sendMessageList keeps its previous value, which is null on the first
		// resume; the adapter is built with that value.
		try {
			if (TextUtils.isEmpty(isread)) {
				sendMessageList = dbPrpMobileSendMessage
						.findByCondition(" LoginMobile = '" + phoneNo
								+ "'Order By SendTime Desc");
			} else {
				sendMessageList = dbPrpMobileSendMessage
						.findByCondition("IsRead = '" + isread
								+ "' and LoginMobile = '" + phoneNo
								+ "'Order By SendTime Desc");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		adapter = new InfomationTypeAdapter(this.getContext(), sendMessageList,
				isEditor);
		infomationtype_lv.setAdapter(adapter);

	}

	/**
	 * Rebuilds the list from the table for the filter held in the isread field, then installs a
	 * fresh adapter. The adapter is set the same way whether or not the result is empty, so an
	 * empty filter clears the screen.
	 */
	private void setAdapter(String isRead) {
		if (sendMessageList != null) {
			sendMessageList.clear();
		}
		try {
			if (TextUtils.isEmpty(isread)) {
				sendMessageList = dbPrpMobileSendMessage.findAllBySendTime();
				sendMessageList = dbPrpMobileSendMessage
						.findByCondition(" LoginMobile = '" + phoneNo
								+ "'Order By SendTime Desc");
			} else {
				sendMessageList = dbPrpMobileSendMessage
						.findByCondition("IsRead = '" + isread
								+ "' and LoginMobile = '" + phoneNo
								+ "'Order By SendTime Desc");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (sendMessageList != null && sendMessageList.size() > 0) {
			adapter = new InfomationTypeAdapter(this.getContext(),
					sendMessageList);
			infomationtype_lv.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else {
			adapter = new InfomationTypeAdapter(this.getContext(),
					sendMessageList);
			infomationtype_lv.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	// 下拉刷新调用的方法
	@Override
	public void onRefresh() {
		Log.i("syso", "下拉刷新了");
		// Refresh always asks for page "1" and passes the current filter to the server.
		if (TextUtils.isEmpty(isread)) {
			refreshAndLoadInfomation("", "1");
		} else {
			refreshAndLoadInfomation(isread, "1");
		}

	}

	// 上啦加载调用的方法
	@Override
	public void onLoadMore() {
		Log.i("syso", "上啦加载了了");
		// The page number comes from how many rows this user has stored locally, at ten per page.
		// With 23 rows, 23 / 10 is 2 in integer division, plus 1 gives page 3. With 9 rows it
		// gives page 1. The filter is not sent, so load-more requests all messages.
		try {
			List<MobileSendMessageDto> findByCondition = dbPrpMobileSendMessage
					.findByCondition(" LoginMobile = '" + phoneNo + "'");
			int size = findByCondition.size();
			double floor = Math.floor(((size / 10) + 1));
			int pageIndex = (int) floor;
			Log.i("KKK", "加载的页数*******************：" + pageIndex);
			refreshAndLoadInfomation("", pageIndex + "");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches one page in the background through NetWorkUtils, which reports a status string. Only
	 * "交互成功" touches the list. The other two known results stop both pull indicators and show a
	 * toast.
	 */
	private void refreshAndLoadInfomation(String condition, String page) {
		new AsyncTask<Void, Void, String>() {
			protected void onPreExecute() {
				super.onPreExecute();
			};

			@Override
			protected String doInBackground(Void... params) {
				NetWorkUtils netWorkUtils = new NetWorkUtils(context);
				return netWorkUtils.getInfomationFromNet(
						page, condition);
			}

			protected void onPostExecute(String result) {
				if (result.equals("网络连接失败")) {
					Toast.makeText(context, "网络连接超时了", Toast.LENGTH_SHORT)
							.show();
					infomationtype_lv.stopRefresh();
					infomationtype_lv.stopLoadMore();

				} else if (result.equals("交互成功")) {
					try {
						// The merge keeps existing rows in place and appends only rows whose uuid
						// is new, so a refresh never duplicates a message. New rows go at the end
						// of the list instead of being re-sorted by send time.
						if (TextUtils.isEmpty(isread)) {
							List<MobileSendMessageDto> findByCondition = dbPrpMobileSendMessage
									.findByCondition(" LoginMobile = '"
											+ phoneNo
											+ "'Order By SendTime Desc");
							List<String> olduuids = new ArrayList<String>();
							for (MobileSendMessageDto mobileSendMessageDto : sendMessageList) {
								olduuids.add(mobileSendMessageDto.getUuid());
							}
							for (MobileSendMessageDto mobileSendMessageDto : findByCondition) {
								String uuid = mobileSendMessageDto.getUuid();
								if (!olduuids.contains(uuid)) {
									sendMessageList.add(mobileSendMessageDto);
								}
							}
						} else {
							List<MobileSendMessageDto> findByCondition = dbPrpMobileSendMessage
									.findByCondition("IsRead = '" + isread
											+ "' and LoginMobile = '"
											+ phoneNo
											+ "'Order By SendTime Desc");
							List<String> olduuids = new ArrayList<String>();
							for (MobileSendMessageDto mobileSendMessageDto : sendMessageList) {
								olduuids.add(mobileSendMessageDto.getUuid());
							}
							for (MobileSendMessageDto mobileSendMessageDto : findByCondition) {
								String uuid = mobileSendMessageDto.getUuid();
								if (!olduuids.contains(uuid)) {
									sendMessageList.add(mobileSendMessageDto);
								}
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					// The existing adapter is notified instead of being rebuilt, so it must be
					// showing the same sendMessageList that was just appended to.
					adapter.notifyDataSetChanged();
					infomationtype_lv.stopRefresh();
					infomationtype_lv.stopLoadMore();
				} else if (result.equals("交互失败")) {
					Toast.makeText(context, "网络连接失败，请重新或联系管理员",
							Toast.LENGTH_SHORT).show();
					infomationtype_lv.stopRefresh();
					infomationtype_lv.stopLoadMore();
				}

			};

		}.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.infomationtype_back:
			finish();
			break;
		case R.id.infomationtype_menu:
			// Edit mode can only be entered when there is at least one message. Entering it
			// disables both pull gestures so the list cannot change while items are being
			// selected.
			if (sendMessageList != null && sendMessageList.size() > 0) {
				if (isEditor) {
					isEditor = false;
					infomationtype_menu.setText("编辑");
					infomationtype_bottom_menu.setVisibility(View.GONE);
					infomationtype_lv.setPullLoadEnable(true);
					infomationtype_lv.setPullRefreshEnable(true);
				} else {
					isEditor = true;
					infomationtype_menu.setText("完成");
					infomationtype_bottom_menu.setVisibility(View.VISIBLE);
					infomationtype_lv.setPullLoadEnable(false);
					infomationtype_lv.setPullRefreshEnable(false);
					// On the read tab the mark-as-read button is hidden, since every row there
					// already has IsRead "1".
					if (!TextUtils.isEmpty(isread) && isread.equals("1")) {
						infomationtype_bottom_menu_checked
								.setVisibility(View.INVISIBLE);
					} else {
						infomationtype_bottom_menu_checked
								.setVisibility(View.VISIBLE);
					}
					isSelectAll = false;
					infomationtype_bottom_menu_select_all.setText("全选");
				}
				// The adapter is rebuilt so that rows pick up the new edit-mode flag.
				adapter = new InfomationTypeAdapter(this.getContext(),
						sendMessageList, isEditor);
				infomationtype_lv.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(this, "当前没有消息，无法编辑", Toast.LENGTH_SHORT).show();
			}

			break;
		// The three tabs do the same thing: turn the pull gestures back on, leave edit mode, set
		// the filter, and then switchPic moves the indicator and reloads.
		case R.id.infomationtype_ll_all:
			infomationtype_lv.setPullLoadEnable(true);
			infomationtype_lv.setPullRefreshEnable(true);
			if (isEditor) {
				isEditor = false;
				infomationtype_menu.setText("编辑");
				infomationtype_bottom_menu.setVisibility(View.GONE);
			}
			isread = "";
			switchPic(1);
			break;
		case R.id.infomationtype_ll_deal:
			infomationtype_lv.setPullLoadEnable(true);
			infomationtype_lv.setPullRefreshEnable(true);
			if (isEditor) {
				isEditor = false;
				infomationtype_menu.setText("编辑");
				infomationtype_bottom_menu.setVisibility(View.GONE);
			}
			isread = "1";
			switchPic(2);
			break;
		case R.id.infomationtype_ll_notdeal:
			infomationtype_lv.setPullLoadEnable(true);
			infomationtype_lv.setPullRefreshEnable(true);
			if (isEditor) {
				isEditor = false;
				infomationtype_menu.setText("编辑");
				infomationtype_bottom_menu.setVisibility(View.GONE);
			}
			isread = "0";
			switchPic(3);
			break;
		case R.id.infomationtype_bottom_menu_select_all:
			// The adapter is built with the select-all value from before this press, and then the
			// flag and the button label flip. Entering edit mode resets the flag to false.
			adapter = new InfomationTypeAdapter(this.getContext(),
					sendMessageList, isEditor, isSelectAll);
			infomationtype_lv.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			if (isSelectAll) {
				isSelectAll = false;
				infomationtype_bottom_menu_select_all.setText("全选");
			} else {
				isSelectAll = true;
				infomationtype_bottom_menu_select_all.setText("取消");
			}
			int size = adapter.getSelectItems().size();
			Log.i("KKK", "全选的消息数量*************************size：" + size);
			break;
		case R.id.infomationtype_bottom_menu_checked:
			setMessageCheck();
			break;
		case R.id.infomationtype_bottom_menu_delete:
			// Selection is read from the current adapter, so a delete confirmed after the adapter
			// is rebuilt acts on the new adapter's selection.
			List<String> caseUuids = adapter.getSelectItems();
			if (caseUuids != null && caseUuids.size() > 0) {
				showDeletePictureDialog();
			} else {
				Toast.makeText(context, "请先选中消息", Toast.LENGTH_SHORT).show();
			}
			break;
		}

	}

	/**
	 * Passes an empty case number so that, on success, setMessageRead reloads the list instead of
	 * opening a case.
	 */
	private void setMessageCheck() {
		try {
			List<String> selectItemsRead = adapter.getSelectItems();
			Log.i("KKK",
					"全选已读的消息数量*************************：" + selectItemsRead.size());
			if (selectItemsRead != null && selectItemsRead.size() > 0) {
				setMessageRead(selectItemsRead, "");
			} else {
				Toast.makeText(context, "请先选中消息", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each case makes exactly one of the three tab indicators visible and then reloads for the
	 * isread value that the caller has just set.
	 */
	private void switchPic(int number) {
		switch (number) {
		case 1:
			infomationtype_iv_all.setVisibility(View.VISIBLE);
			infomationtype_iv_deal.setVisibility(View.INVISIBLE);
			infomationtype_iv_notdeal.setVisibility(View.INVISIBLE);
			setAdapter(isread);
			break;
		case 2:
			infomationtype_iv_all.setVisibility(View.INVISIBLE);
			infomationtype_iv_notdeal.setVisibility(View.INVISIBLE);
			infomationtype_iv_deal.setVisibility(View.VISIBLE);
			setAdapter(isread);
			break;
		case 3:
			infomationtype_iv_all.setVisibility(View.INVISIBLE);
			infomationtype_iv_notdeal.setVisibility(View.VISIBLE);
			infomationtype_iv_deal.setVisibility(View.INVISIBLE);
			setAdapter(isread);
			break;

		default:
			break;
		}
	}

	/**
	 * The first button dismisses the dialog and starts the delete. The second button only
	 * dismisses it, so nothing is removed.
	 */
	private void showDeletePictureDialog() {// 删除信息提示
		DeletePictureDialog.CheckCaseDialogBuilder builder = new DeletePictureDialog.CheckCaseDialogBuilder(
				this);
		builder.setButton1(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				deleteMessage();

			}

		});
		builder.setButton2(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

		});
		DeletePictureDialog alertdialog = builder.create();
		alertdialog.show();
	}

	private void deleteMessage() {
		new AsyncTask<Void, Void, String>() {
			private ProgressDialog deletedialog;

			@Override
			protected void onPreExecute() {
				deletedialog = ProgressDialog
						.createDialog(InfomationTypeActivity.this);
				deletedialog.setMessage("正在删除，请稍后...");
				deletedialog.show();
			}

			@Override
			protected String doInBackground(Void... params) {
				List<String> caseUuids = new ArrayList<String>();
				// The selected uuids are collected in this array and sent to the server with
				// action "2" after all local deletes have run.
				JSONArray CaseUuids = new JSONArray();
				String deleteResult = null;
				try {
					List<String> selectItems = adapter.getSelectItems();
					Log.i("KKK",
							"全选删除的消息数量*************************：" + selectItems.size());
					for (int i = 0; i < selectItems.size(); i++) {
						CaseUuids.put(i, selectItems.get(i));
						// Each selected row is deleted locally before the server is told; the
						// shown list is reloaded on the UI thread afterwards. A failed server call
						// does not bring the rows back.
						dbPrpMobileSendMessage.deleteByCondition("Uuid = "
								+ sqlLiteral(selectItems.get(i)));
						dbPrpMobileSendMessage
								.findNameByCondition("Uuid = "
										+ sqlLiteral(selectItems.get(i)));
					}
					String deleteInfomation = new NetWorkUtils(context)
							.SettingInfomation(CaseUuids, "2");
					// "3" means the delete request failed or returned "0". Otherwise page 1 is
					// fetched again and its reply maps to "1" for success, "2" for failure and ""
					// for a network failure.
					if (deleteInfomation.equals("网络连接失败")
							|| deleteInfomation.equals("0")) {
						deleteResult = "3";
					} else {
						String infomationFromNet = new NetWorkUtils(context)
								.getInfomationFromNet("1", "");
						if (infomationFromNet.equals("网络连接失败")) {
							deleteResult = "";
						} else if (infomationFromNet.equals("交互成功")) {
							deleteResult = "1";
						} else if (infomationFromNet.equals("交互失败")) {
							deleteResult = "2";
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return deleteResult;
			}

			protected void onPostExecute(String result) {
				// Both pull gestures are turned back on here, because entering edit mode turned
				// them off.
				deletedialog.dismiss();
				infomationtype_lv.setPullLoadEnable(true);
				infomationtype_lv.setPullRefreshEnable(true);
				// Only "2" and "3" show a message; success and a network failure leave the screen silent.
				// Either way editing ends and the list reloads.
				if (result != null && !result.equals("1")) {
					if (result.equals("2")) {
						Toast.makeText(context, "删除失败，请联系管理员",
								Toast.LENGTH_SHORT).show();
					} else if (result.equals("3")) {
						Toast.makeText(context, "删除失败，请联系管理员",
								Toast.LENGTH_SHORT).show();
					}
				}
				isEditor = false;
				infomationtype_menu.setText("编辑");
				infomationtype_bottom_menu.setVisibility(View.GONE);
				setAdapter(isread);
			};

		}.execute();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, InfomationListActivity.class);
		// List positions are one ahead of the list indexes, so position 1 is index 0; positions
		// outside 1..size are ignored.
		if (sendMessageList != null && position > 0 && position <= sendMessageList.size()) {
			List<String> caseUuids;
			MobileSendMessageDto mobileSendMessageDto = sendMessageList
					.get(position - 1);
			String caseNo = mobileSendMessageDto.getCaseNo();
			try {
				caseUuids = new ArrayList<String>();
				// Every stored message with the same case number is marked read together, not just
				// the clicked one.
				List<MobileSendMessageDto> findByCondition1 = dbPrpMobileSendMessage
						.findByCondition("CaseNo = " + sqlLiteral(caseNo));
				for (int i = 0; i < findByCondition1.size(); i++) {
					caseUuids.add(findByCondition1.get(i).getUuid());
				}
				setMessageRead(caseUuids, caseNo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Sends the uuids to the server with action "1". Only a reply of exactly "1" updates the local
	 * rows; anything else, including an exception, leaves them unchanged and shows a toast.
	 */
	private void setMessageRead(final List<String> CaseUuids,
			final String caseNo) {
		new AsyncTask<Void, Void, String>() {
			private String result;
			private ProgressDialog readDialog;

			@Override
			protected void onPreExecute() {
				readDialog = ProgressDialog
						.createDialog(InfomationTypeActivity.this);
				readDialog.setMessage("正在获取消息，请稍后");
				readDialog.show();
			}

			@Override
			protected String doInBackground(Void... params) {
				NetWorkUtils netWorkUtils = new NetWorkUtils(context);
				JSONArray uuids = new JSONArray();
				try {
					for (int i = 0; i < CaseUuids.size(); i++) {
						uuids.put(i, CaseUuids.get(i));
					}
					result = netWorkUtils.SettingInfomation(uuids, "1");
					if (result.equals("1")) {
						// Each row is updated by deleting it and inserting the modified copy,
						// which now has IsRead set to "1".
						for (int i = 0; i < CaseUuids.size(); i++) {
							MobileSendMessageDto sendMessageDto = dbPrpMobileSendMessage
									.findNameByCondition("Uuid = "
											+ sqlLiteral(CaseUuids.get(i)));
							sendMessageDto.setIsRead("1");
							dbPrpMobileSendMessage
									.deleteByCondition("Uuid = "
											+ sqlLiteral(sendMessageDto.getUuid()));
							dbPrpMobileSendMessage.insert(sendMessageDto);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			protected void onPostExecute(String result) {
				readDialog.dismiss();
				infomationtype_lv.setPullLoadEnable(true);
				infomationtype_lv.setPullRefreshEnable(true);
				// Select-all and edit mode are reset whatever the server answered.
				isSelectAll = false;
				infomationtype_bottom_menu_select_all.setText("全选");
				isEditor = false;
				infomationtype_menu.setText("编辑");
				infomationtype_bottom_menu.setVisibility(View.GONE);
				if ("1".equals(result)) {
					// A non-empty case number comes from an item click and opens that case. An
					// empty one comes from the bulk mark-read button and reloads the list under
					// the current filter.
					if (!TextUtils.isEmpty(caseNo)) {
						Intent intent = new Intent(InfomationTypeActivity.this,
								InfomationListActivity.class);
						intent.putExtra("caseNo", caseNo);
						startActivity(intent);
					} else {
						setAdapter(isread);
					}
				} else {
					Toast.makeText(InfomationTypeActivity.this, "网络交互失败，请检查网络设置",
							Toast.LENGTH_SHORT).show();
				}

			};

		}.execute();
	}

	/**
	 * Turns a value into a quoted SQL string literal with embedded quotes doubled, so O'Brien
	 * becomes 'O''Brien'. String.valueOf turns null into the text null before quoting.
	 */
	private static String sqlLiteral(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

}
