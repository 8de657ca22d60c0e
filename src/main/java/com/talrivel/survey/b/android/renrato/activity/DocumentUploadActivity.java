/*
 * Looks up one case by its number for document upload. The typed number is sent to the server on a
 * background task, the JSON reply is turned into a PolicyDto, and a valid result is shown as the
 * list's single row. The keyboard's search action and the search icon both start the lookup
 * through checkCaseByCaseNo. The last valid result is kept in policyDto; tapping the row saves its
 * case number to the "config" preferences and passes the PolicyDto to UploadDocumentsActivity.
 */
package com.talrivel.survey.b.android.renrato.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.talrivel.survey.b.android.renrato.BaseActivity;
import com.talrivel.survey.b.android.renrato.adapter.DocumentUploadActivityAdapter;
import com.talrivel.survey.b.android.renrato.model.PolicyDto;
import com.talrivel.survey.b.android.renrato.utils.BitmapUtils;
import com.talrivel.survey.b.android.renrato.utils.NetWorkUtils;
import com.talrivel.survey.b.android.renrato.weight.ProgressDialog;
import com.renrato.app.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单证上传--查询案件
 * 
 */
public class DocumentUploadActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private Button documentupload_back; // 返回
	private Button documentupload_menu; // 菜单按钮
	private TextView documentupload_titletext; // 标题
	private EditText documentupload_et; // 输入案件号条
	private TextView documentupload_casecount; // 案件数，单证上传列表
	private ListView documentupload_list; // 单证上传列表
	private EditText documentupload_checkRegistNo;
	/**
	 * Trimmed text of the last search, kept even when the server finds no case.
	 */
	private String caseNo; // 案件编号

	private Context context;

	/**
	 * Created once in initViews. Each query shows it before the request and dismisses it when the
	 * reply arrives, whatever the outcome.
	 */
	private ProgressDialog progressDialog;

	private ImageButton imageButton;// 搜索icon
	/**
	 * Replaced only by a reply that passes every check in onPostExecute, so a failed search leaves
	 * the previous case here for onItemClick.
	 */
	private PolicyDto policyDto;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_docunmentupload);
		initViews();
		initEvents();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initViews() {
		context = getContext();
		documentupload_back = (Button) findViewById(R.id.documentupload_back);
		documentupload_menu = (Button) findViewById(R.id.documentupload_menu);
		documentupload_titletext = (TextView) findViewById(R.id.documentupload_titletext);
		documentupload_et = (EditText) findViewById(R.id.documentupload_et);
		documentupload_casecount = (TextView) findViewById(R.id.documentupload_casecount);
		documentupload_list = (ListView) findViewById(R.id.documentupload_list);
		imageButton = (ImageButton) findViewById(R.id.documentupload_seach);
		progressDialog = ProgressDialog.createDialog(this);
		progressDialog.setMessage("正在加载中......");
	}

	@Override
	protected void initEvents() {
		documentupload_back.setOnClickListener(this);
		documentupload_menu.setVisibility(View.GONE);
		documentupload_titletext.setText("单证上传");
		documentupload_casecount.setText("共0例案件");
		RelativeLayout rl_common_title = (RelativeLayout) findViewById(R.id.rl_common_title);
		rl_common_title.setBackgroundDrawable(BitmapUtils.getBitmapDrawable(R.drawable.main_title_bg, this));
		// 设置软键盘enter键为查询键
		documentupload_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				// Only the search action starts a query. Returning false leaves the event
				// unconsumed, so the editor's default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
					checkCaseByCaseNo();
				}
				return false;
			}
		});
		documentupload_list.setOnItemClickListener(this);
		imageButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.documentupload_back:
			finish();
			break;
		case R.id.documentupload_seach:// 点击搜索案件号
			checkCaseByCaseNo();
			break;
		default:
			break;
		}
	}

	/**
	 * 通过案件号查询
	 */
	private void checkCaseByCaseNo() {
		// Surrounding spaces are trimmed, so "  A123 " is searched as "A123". A field holding only
		// spaces counts as empty and gets the "please enter" toast without any request.
		caseNo = documentupload_et.getText().toString().trim();
		if (TextUtils.isEmpty(caseNo)) {
			Toast.makeText(context, "请输入案件号", Toast.LENGTH_SHORT).show();
		} else {
			queryCaseInfo(caseNo);
		}
	}

	private void setAdapter(PolicyDto policyDto) {
		// The count is fixed at one because the adapter is built from a single PolicyDto.
		documentupload_casecount.setText("共1例案件");
		DocumentUploadActivityAdapter adapter = new DocumentUploadActivityAdapter(policyDto, context);
		documentupload_list.setAdapter(adapter);
	}

	/**
	 * 查询案件详细信息
	 */
	private void queryCaseInfo(final String string) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				progressDialog.show();
			}

			@Override
			protected String doInBackground(Void... params) {
				NetWorkUtils netWorkUtils = new NetWorkUtils(context);
				// Runs off the main thread; the returned string is handed to onPostExecute on the
				// main thread.
				return netWorkUtils.getDocumentCaseInfo(string);
			}

			@Override
			protected void onPostExecute(String result) {
				progressDialog.dismiss();
				// An empty reply, or one equal to the connection-failure text, goes to the final
				// else and its toast. Anything else is parsed as JSON.
				if (!TextUtils.isEmpty(result) && !result.equals("网络连接失败")) {
					try {
						// The expected shape is
						// {"jsonstr":{"ReturnMsgDto":{"resultCode":"1"},"policyDto":{...}}}. A
						// missing key makes getJSONObject or getString throw JSONException, which
						// ends in the server-error toast.
						JSONObject jsonstr = new JSONObject(result).getJSONObject("jsonstr");
						if (jsonstr.getJSONObject("ReturnMsgDto").getString("resultCode").equals("1")) {
							PolicyDto newPolicyDto = new PolicyDto();
							JSONObject jsonpolicyDto = jsonstr.getJSONObject("policyDto");
							// Date fields inside the policy JSON are parsed with the pattern
							// yyyy-MM-dd HH:mm:ss.
							Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
							newPolicyDto = gson.fromJson(jsonpolicyDto.toString(), new TypeToken<PolicyDto>() {}.getType());
							// A case is accepted only if it has at least one policy item and a
							// case-info object. Otherwise the "no related case" toast is shown and
							// the list keeps its previous content.
							if (newPolicyDto != null && newPolicyDto.getPolicyItemDtoList() != null && newPolicyDto.getPolicyItemDtoList().size()>0 && newPolicyDto.getCaseInfo() != null) {
								policyDto = newPolicyDto;
								setAdapter(policyDto);
							} else {
								Toast.makeText(context, "无相关案件，请确认案件号是否正确", Toast.LENGTH_SHORT).show();
							}
						} else {
							// A resultCode other than "1" means the server answered but did not
							// report success, so no case is shown.
							Toast.makeText(context, "服务器异常，请稍后再试", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, "服务器异常，请稍后再试", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	/**
	 * listview条目点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked position is ignored; the row always opens the case held in policyDto, the
		// one the current adapter was built from.
		Intent intent = new Intent(DocumentUploadActivity.this,
				UploadDocumentsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("policyDto", policyDto);
		intent.putExtras(bundle);
		// The document camera's preview reads the case from "caseNumber", as the case centre keeps it.
		getSharedPreferences("config", MODE_PRIVATE).edit().putString("caseNumber", policyDto.getCaseInfo().getCaseNo()).commit();
		startActivity(intent);
	}
}
