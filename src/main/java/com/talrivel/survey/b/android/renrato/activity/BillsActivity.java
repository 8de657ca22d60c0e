/*
 * Lists the signed-in user's case records from the local DBMobileLossItem table and lets the user
 * search them by the last digits of the case number. onResume loads rows for the user code whose
 * Flag is not '1', newest ID first. It collapses consecutive rows with the same case number, shows
 * the count and binds a new adapter. Both the search key on the keyboard and the check icon run
 * findCaseByLastTwo, which applies the same filter plus a CaseNo suffix match. Tapping a row opens
 * CarsLossListActivity for that row's case number.
 */
package com.talrivel.survey.b.android.renrato.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivel.survey.b.android.renrato.BaseActivity;
import com.talrivel.survey.b.android.renrato.DB.DBMobileLossItem;
import com.talrivel.survey.b.android.renrato.adapter.BillsCenterListAdapter;
import com.talrivel.survey.b.android.renrato.model.MobileLossItemDto;
import com.talrivel.survey.b.android.renrato.utils.BitmapUtils;
import com.talrivel.survey.b.android.renrato.utils.UserDataUtils;
import com.renrato.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的定损单
 * @ClassName BillsActivity
 */
public class BillsActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private Button bills_back;
	private Button bills_menu;
	private TextView bills_titletext;
	private ListView bills_list;
	private ImageView bills_checkcase;
	private EditText bills_et;
	private Context context;
	/**
	 * User code read once in initViews and used by the onResume query; findCaseByLastTwo reads it
	 * again instead of using this field.
	 */
	private String phoneNo;
	private TextView bills_caseCount;
	/**
	 * Each reload or search builds a new adapter rather than updating this one.
	 */
	private BillsCenterListAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bills);
		
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		context = getContext();
		// initViews runs in onCreate, before the first onResume, so phoneNo is set before the
		// first query uses it.
		phoneNo = new UserDataUtils(context).getUserCode();
		bills_back = (Button) findViewById(R.id.bills_back);
		bills_menu = (Button) findViewById(R.id.bills_menu);
		bills_titletext = (TextView) findViewById(R.id.bills_titletext);
		bills_list = (ListView) findViewById(R.id.bills_list);
		bills_checkcase = (ImageView) findViewById(R.id.bills_checkcase);
		bills_et = (EditText) findViewById(R.id.bills_et);
		bills_caseCount = (TextView) findViewById(R.id.bills_caseCount);
		
		
		bills_list.setOnItemClickListener(this);
		bills_et.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					// 隐藏软键盘
					InputMethodManager imm = (InputMethodManager) BillsActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					// 查询
					findCaseByLastTwo();
				}

				// Returning false leaves the action unconsumed, so default editor handling still
				// happens after the search.
				return false;
			}
		});
	}

	

	@Override
	protected void initEvents() {
		bills_checkcase.setOnClickListener(this);
		bills_back.setOnClickListener(this);
		bills_titletext.setText("定损单");
		bills_menu.setVisibility(View.GONE);

		RelativeLayout rl_common_title = (RelativeLayout) findViewById(R.id.rl_common_title);
		rl_common_title.setBackgroundDrawable(BitmapUtils.getBitmapDrawable(R.drawable.main_title_bg, this));
	}

	@Override
	protected void onResume()
	{
		// Loading in onResume refreshes the list every time the screen comes back to the front,
		// for example after returning from CarsLossListActivity.
		super.onResume();
		// 本地数据库查询
		DBMobileLossItem dbMobileLossItem = new DBMobileLossItem(getContext());
		List<MobileLossItemDto> MobileLossItemDtoList = new ArrayList<MobileLossItemDto>();

		try
		{
			// quoteLiteral doubles any apostrophe in the user code so it cannot end the quoted
			// literal, and the order by clause travels inside the condition string.
			MobileLossItemDtoList = dbMobileLossItem.findByCondition("Flag != '1' and LoginMobile = '"
					+ quoteLiteral(phoneNo) + "' order by ID DESC");
		}
		catch (Exception e)
		{
			// If the query fails, the list stays the empty list created above, so the screen shows
			// zero cases.
			e.printStackTrace();
		}
			
		//过滤数据：相邻记录案件号相同时只保留一条
		List<MobileLossItemDto> LossItemDtoList = new ArrayList<MobileLossItemDto>();
		// Each row is compared only with the one before it, so repeats survive when not adjacent.
		// For example, case numbers A, A, B, A in ID order become A, B, A.
		for(int i = 0; i< MobileLossItemDtoList.size(); i++){
			
			if (i==0) {
				LossItemDtoList.add(MobileLossItemDtoList.get(i));
			}else
			{
				String nowCaseNo =  MobileLossItemDtoList.get(i).getCaseNo();
				String oldCaseNo = MobileLossItemDtoList.get(i-1).getCaseNo();
				if (!oldCaseNo.equals(nowCaseNo)) {
					LossItemDtoList.add(MobileLossItemDtoList.get(i));
				}
			}
		}
		// The count shown is taken after collapsing, so it counts displayed rows, not raw records.
		bills_caseCount.setText("共有"+LossItemDtoList.size()+"件案件");
		adapter = new BillsCenterListAdapter(LossItemDtoList, getContext(), "1");
		bills_list.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bills_back:
			finish();
			break;
		case R.id.bills_checkcase:
			//根据案件号后两位查询	
			findCaseByLastTwo();
			break;
		default:
			break;
		}
		
	}

	/**
	 * Suffix search: the trimmed input "07" becomes like '%07' and matches case numbers ending in
	 * 07. There is no order by clause, so the adjacent-duplicate collapse below depends on the
	 * order SQLite returns.
	 */
	private void findCaseByLastTwo()
	{
		String lasttwo = bills_et.getText().toString().trim();
		// Empty or whitespace-only input shows a toast and leaves the current list as it is.
		if (TextUtils.isEmpty(lasttwo)) {
			showShortToast("请输入案件号的后两位");
		}else {
			DBMobileLossItem dbMobileLossItemLastTwo = new DBMobileLossItem(getContext());
			List<MobileLossItemDto> MobileLossItemDtoListLastTwo = null;
			
			try{
				MobileLossItemDtoListLastTwo = dbMobileLossItemLastTwo.findByCondition("CaseNo like '%"+lasttwo.replace("'", "''")+"' and Flag != '1' and LoginMobile = '"
						+ quoteLiteral(new UserDataUtils(context).getUserCode())+ "'");
			}catch (Exception e){
				e.printStackTrace();
			}
			
			// A null list means the query threw, and an empty one means no match; either way only
			// a toast appears and the previous list stays.
			if (MobileLossItemDtoListLastTwo ==null || MobileLossItemDtoListLastTwo.size()==0) {
				showShortToast("无相关案件");
			}else {
				//过滤数据：相邻记录案件号相同时只保留一条
				List<MobileLossItemDto> LossItemDtoListLastTwo = new ArrayList<MobileLossItemDto>();
				for(int i = 0; i< MobileLossItemDtoListLastTwo.size(); i++){
					
					if (i==0) {
						LossItemDtoListLastTwo.add(MobileLossItemDtoListLastTwo.get(i));
					}else
					{
						String nowCaseNo =  MobileLossItemDtoListLastTwo.get(i).getCaseNo();
						String oldCaseNo = MobileLossItemDtoListLastTwo.get(i-1).getCaseNo();
						if (!nowCaseNo.equals(oldCaseNo)) {
							LossItemDtoListLastTwo.add(MobileLossItemDtoListLastTwo.get(i));
						}
					}
				}
				bills_caseCount.setText("共有"+LossItemDtoListLastTwo.size()+"件案件");
				adapter = new BillsCenterListAdapter(LossItemDtoListLastTwo, getContext(), "1");
				bills_list.setAdapter(adapter);
			}
		}
	}

	/**
	 * String.valueOf turns null into the text "null" so replace always has a string; for example
	 * O'Neil becomes O''Neil.
	 */
	private static String quoteLiteral(String value)
	{
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * The case number comes from the tapped row's displayed item_left text, trimmed, not from the
	 * adapter's data; context was set in initViews.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		TextView tv = view.findViewById(R.id.item_left);
		String caseNo =tv.getText().toString().trim();
		
		Intent  intent = new Intent(context, CarsLossListActivity.class);
		intent.putExtra("caseNo", caseNo);
		startActivity(intent);
	}
}
