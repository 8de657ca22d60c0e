/*
 * Shows the message thread for one case and lets the user post to it. Fetching and sending each
 * start a new background thread that calls NetWorkUtils and posts a result code to the handler,
 * which updates the views on the main thread. A fetch parses the server's list into
 * MobileImageRemarkDtoLsit, and the handler copies that into MobileImageRemarkDtoLsit2, the list
 * the adapter shows. The adapter is created on the first successful fetch, and later fetches from
 * pull-to-refresh or load-more only notify it. Case ids come from the launching intent and the
 * author comes from UserDataUtils, both read in initEvents before any request runs.
 */
package com.talrivel.survey.b.android.renrato.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.talrivel.survey.b.android.renrato.BaseActivity;
import com.talrivel.survey.b.android.renrato.adapter.MessageListAdapter;
import com.talrivel.survey.b.android.renrato.model.MobileImageRemarkDto;
import com.talrivel.survey.b.android.renrato.utils.BitmapUtils;
import com.talrivel.survey.b.android.renrato.utils.DateUtil;
import com.talrivel.survey.b.android.renrato.utils.NetWorkUtils;
import com.talrivel.survey.b.android.renrato.utils.UserDataUtils;
import com.talrivel.survey.b.android.renrato.weight.XListView;
import com.renrato.app.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信息留言页面
 * 
 * @function 信息显示
 * 
 */
public class MessageInfoActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {

	private Button messageBack;
	private String caseUuid;// 案件id
	private String caseNo;// 案件编号
	private EditText editText;// 留言框
	private Button button;// 发送按钮
	private String phoneNum;// 用户手机号
	private String content;// 留言内容
	private String result;// 返回的string
	private XListView xListView;
	/**
	 * Replaced on the worker thread by each successful fetch and read only by the handler;
	 * MobileImageRemarkDtoLsit2 below is the adapter's list and changes only on the main thread.
	 */
	private List<MobileImageRemarkDto> MobileImageRemarkDtoLsit = new ArrayList<MobileImageRemarkDto>();
	private List<MobileImageRemarkDto> MobileImageRemarkDtoLsit2 = new ArrayList<MobileImageRemarkDto>();
	private Context context;
	private MessageListAdapter adapter;
	/**
	 * Stays true until a GET_SUCCESS builds the adapter, so after failed fetches the next success
	 * still creates and attaches it.
	 */
	private boolean isFirstIn = true;
	private RelativeLayout messageRlTitle;// 上方标题

	/**
	 * Values for Message.what: 0, 1 and 4 report a send, and 2 and 3 report a fetch.
	 */
	public static final int SEND_SUCCESS = 0;
	public static final int SEND_FAIL = 1;
	public static final int GET_SUCCESS = 2;
	public static final int GET_FALSE = 3;
	public static final int SEND_FAIL_FIRST = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messageinfo);
		initViews();
		initEvents();
		// Order matters: initEvents sets listeners on views found in initViews, and this fetch
		// reads caseUuid and caseNo, which initEvents sets.
		getMessageInfoList();

	}

	@Override
	protected void initViews() {
		context = getContext();
		messageRlTitle = (RelativeLayout) findViewById(R.id.message_rl_title);
		messageBack = (Button) findViewById(R.id.message_back);
		editText = (EditText) findViewById(R.id.message_edittext);
		button = (Button) findViewById(R.id.message_go_btn);
		xListView = (XListView) findViewById(R.id.message_xlist);
		xListView.setXListViewListener(this);
	}

	@Override
	protected void initEvents() {
		Intent intent = getIntent();
		caseUuid = intent.getStringExtra("caseUuid");
		caseNo = intent.getStringExtra("caseNo");
		// The user code is sent as the author of new messages and shown as the user name on
		// entries added locally.
		phoneNum = new UserDataUtils(getApplicationContext()).getUserCode();
		messageBack.setOnClickListener(this);
		button.setOnClickListener(this);
		xListView.setPullLoadEnable(true);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every return to the foreground, so the title background is set again each time.
		messageRlTitle.setBackgroundDrawable(BitmapUtils.getBitmapDrawable(
				R.drawable.main_title_bg, context));
	}

	@Override
	public void onRefresh() {// 下拉刷新
		Log.e("onRefresh", "onRefresh");
		// Pull-to-refresh and load-more both fetch the whole list again, with no paging.
		getMessageInfoList();

	}

	@Override
	public void onLoadMore() {// 上提加载更多
		Log.e("onLoadMore", "onLoadMore");
		getMessageInfoList();
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.message_back:
			this.finish();
			break;
		case R.id.message_go_btn:
			String tempString = editText.getText().toString();
			// Only a zero-length text is refused, so text made only of spaces is sent; the worker
			// thread reads the content field set here.
			if (!tempString.isEmpty()) {
				content = tempString;
				setMessageInfoList();
			} else {
				Toast.makeText(MessageInfoActivity.this, "请输入留言信息!",
						Toast.LENGTH_SHORT).show();
			}
			// Runs whether or not anything was sent; toggleSoftInput hides the keyboard if it is
			// shown and shows it if it is hidden.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/******************** 下载数据 ********************/
	public void getMessageInfoList() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message message = new Message();
				NetWorkUtils netWorkUtils = new NetWorkUtils(context);
				result = netWorkUtils.getMessageInfo(caseUuid, caseNo);
				try {
					// NetWorkUtils returns this text on a connection failure, and then parsing is
					// skipped.
					if (result.equals("网络连接失败")) {
						message.what = GET_FALSE;
					} else {
						// The expected shape is {"jsonstr": {"ReturnMsgDto": {"resultCode": ...},
						// "mobileImageRemarkDtoList": [...]}}; any missing key throws
						// JSONException, which reports GET_FALSE.
						JSONObject jsonObject = new JSONObject(result);
						JSONObject jsonObject2 = jsonObject
								.getJSONObject("jsonstr");

						JSONObject returnMsgDto = jsonObject2
								.getJSONObject("ReturnMsgDto");
						String resultCode = returnMsgDto.getString("resultCode");

						if (resultCode.equals("1")) {

							MobileImageRemarkDtoLsit.clear();
							// The format lets Gson parse the list's date strings, such as
							// "2020-01-31 08:05:00"; the field is then pointed at the new list
							// Gson returns.
							Gson gson = new GsonBuilder().setDateFormat(
									"yyyy-MM-dd HH:mm:ss").create();
							MobileImageRemarkDtoLsit = gson
									.fromJson(
											jsonObject2.getJSONArray(
													"mobileImageRemarkDtoList")
													.toString(),
											new TypeToken<List<MobileImageRemarkDto>>() {
											}.getType());
							message.what = GET_SUCCESS;
						} else {
							message.what = GET_FALSE;
						}
					}
					Log.d("getMessageInfo", result);
				} catch (JSONException e) {
					message.what = GET_FALSE;
				}
				handler.sendMessage(message);
			}
		}).start();
	}

	/******************** 发送留言 ********************/
	public void setMessageInfoList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				NetWorkUtils netWorkUtils = new NetWorkUtils(context);
				String resultCode = netWorkUtils.setMessageInfo(caseUuid,
						caseNo, phoneNum, content);
				// The server returns "1" on success and a fixed notice when the case has had no
				// photo survey; any other reply counts as a failed send.
				if (resultCode.equals("1")) {
					message.what = SEND_SUCCESS;
				} else if (resultCode.equals("进行过拍照查勘的案件才可以进行留言！")) {
					message.what = SEND_FAIL_FIRST;
				} else {
					message.what = SEND_FAIL;
				}
				handler.sendMessage(message);
				Log.i("getMessageInfo", resultCode);
			}

		}).start();

	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEND_SUCCESS:// 发送成功
				Log.e("SEND_SUCCESS", "SEND_SUCCESS");
				// Adds the sent message to the shown list locally instead of fetching again; the
				// text is read from the edit box at this point, and then the box is cleared.
				MobileImageRemarkDto dto = new MobileImageRemarkDto();
				dto.setCaseNo(caseNo);
				dto.setContent(editText.getText().toString());
				dto.setCreatePlatType(2);
				dto.setUserName(phoneNum);
				dto.setCreateTime(DateUtil.formatDateFull(new Date()));
				editText.setText("");
				MobileImageRemarkDtoLsit2.add(dto);
				// Before the first successful fetch there is no adapter yet. That fetch then shows
				// the server's list, this message included.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			case SEND_FAIL:
				Toast.makeText(context, "发送失败,请检查网络!", Toast.LENGTH_SHORT)
						.show();
				break;
			case SEND_FAIL_FIRST:
				Toast.makeText(context, "进行过拍照查勘的案件才可以进行留言!",
						Toast.LENGTH_SHORT).show();
				break;
			case GET_SUCCESS:// 获取成功
				Log.e("GET_SUCCESS", "GET_SUCCESS");
				// Copying into the adapter's list here, on the UI thread, keeps its reference
				// unchanged while the list view reads it.
				MobileImageRemarkDtoLsit2.clear();
				for (int i = 0; i < MobileImageRemarkDtoLsit.size(); i++) {
					MobileImageRemarkDtoLsit2.add(MobileImageRemarkDtoLsit.get(i));
				}
				// The first success attaches a new adapter over MobileImageRemarkDtoLsit2; later
				// ones end the refresh and load-more indicators and redraw from the copied list.
				if (isFirstIn) {
					adapter = new MessageListAdapter(MobileImageRemarkDtoLsit2,
							getContext());
					xListView.setAdapter(adapter);
					isFirstIn=false;
				} else {
					xListView.stopRefresh();
					xListView.stopLoadMore();
					adapter.notifyDataSetChanged();
				}

				break;
			case GET_FALSE:// 获取失败
				// Only the pull-down indicator is stopped here, and the shown list is left as it
				// was.
				xListView.stopRefresh();
				Toast.makeText(context, "获取留言失败!", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		};
	};

}
