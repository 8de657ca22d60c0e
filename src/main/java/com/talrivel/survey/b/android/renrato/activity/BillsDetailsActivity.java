/*
 * Shows one loss assessment sheet for a case. The case number comes from the launching intent and
 * selects the main record in the local database, and that record's loss UUID then selects the
 * repair, replacement-part and accessory rows. initViews binds the widgets, and initEvents runs
 * the lookups and then calls addViewByData. addViewByData appends a title, one row per item and a
 * totals footer for each non-empty list, then a grand-total block. The confirm button sends the
 * case number and loss ID to the server off the main thread; on a reply of "1" it rewrites the
 * matching local loss item with Flag "1" and hides the button.
 */
package com.talrivel.survey.b.android.renrato.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivel.survey.b.android.renrato.BaseActivity;
import com.talrivel.survey.b.android.renrato.DB.DBMobileLossAccessory;
import com.talrivel.survey.b.android.renrato.DB.DBMobileLossFit;
import com.talrivel.survey.b.android.renrato.DB.DBMobileLossItem;
import com.talrivel.survey.b.android.renrato.DB.DBMobileLossMain;
import com.talrivel.survey.b.android.renrato.DB.DBMobileLossRepair;
import com.talrivel.survey.b.android.renrato.model.MobileLossAccessoryDto;
import com.talrivel.survey.b.android.renrato.model.MobileLossFitDto;
import com.talrivel.survey.b.android.renrato.model.MobileLossItemDto;
import com.talrivel.survey.b.android.renrato.model.MobileLossMainDto;
import com.talrivel.survey.b.android.renrato.model.MobileLossRepairDto;
import com.talrivel.survey.b.android.renrato.utils.BitmapUtils;
import com.talrivel.survey.b.android.renrato.utils.DateUtil;
import com.talrivel.survey.b.android.renrato.utils.NetWorkUtils;
import com.renrato.app.R;

import java.text.DecimalFormat;
import java.util.List;

public class BillsDetailsActivity extends BaseActivity implements View.OnClickListener{
	private Context context;
	private String caseNo;
	private String objectName;
	private TextView tv_registNo;
	private TextView tv_insurantName;
	private TextView tv_licenseNo;
	private TextView tv_frameNo;
	private TextView tv_driverName;
	private TextView tv_damageDate;
	private TextView tv_lossLicenseNo;
	private TextView billsdetail_titletext;
	private LinearLayout billsdetail_ll;
	private Button billsdetail_ok;
	private Button billsdetail_back;
	private DBMobileLossMain dbMobileLossMain;
	private DBMobileLossFit dbMobileLossFit;
	private DBMobileLossRepair dbMobileLossRepair;
	private DBMobileLossAccessory dbMobileLossAccessory;
	/**
	 * The three lists stay null when lossUuid is empty or when a query throws; addViewByData skips
	 * any section whose list is null or empty.
	 */
	private List<MobileLossFitDto> mobileLossFitDtoList;
	private List<MobileLossRepairDto> mobileLossRepairDtoList;
	private List<MobileLossAccessoryDto> mobileLossAccessoryDtoList;
	/**
	 * Stays null if the lookup throws; initEvents then leaves the header fields with their layout
	 * text.
	 */
	private MobileLossMainDto mobileLossMainDto;
	private LayoutInflater inflater;
	private View title;
	private View body;
	private View bottom; 
	private View item_totalloss_view;
	private TextView body_objectName;
	private TextView body_objectCost;
	private String lossUuid;
	private TextView item_totalLoss;
	private TextView item_totalloss_daxie;
	private LinearLayout measure;
	private TextView lossAmountTotal;
	@Override
	protected void onCreate(Bundle bundle) {
		// context must be set before initViews, because initViews passes it to
		// BitmapUtils.newSelector for the confirm button.
		super.onCreate(bundle);
		setContentView(R.layout.activity_billsdetail);
		context = getContext();
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		// If the extra is missing, caseNo is null and the query below matches the literal text
		// "null", because String.valueOf turns null into that string.
		caseNo = getIntent().getStringExtra("caseNo");
		objectName = getIntent().getStringExtra("objectName");
		billsdetail_back = (Button) findViewById(R.id.billsdetail_back);
		billsdetail_titletext = (TextView) findViewById(R.id.billsdetail_titletext);
		tv_registNo = (TextView) findViewById(R.id.registNo);
		tv_insurantName = (TextView) findViewById(R.id.insurantName);
		tv_licenseNo = (TextView) findViewById(R.id.licenseNo);
		tv_frameNo = (TextView) findViewById(R.id.frameNo);
		tv_driverName = (TextView) findViewById(R.id.driverName);
		tv_damageDate = (TextView) findViewById(R.id.damageDate);
		tv_lossLicenseNo = (TextView) findViewById(R.id.lossLicenseNo);
		billsdetail_ll = (LinearLayout) findViewById(R.id.billsdetail_ll);
		billsdetail_ok = (Button) findViewById(R.id.billsdetail_ok);
		billsdetail_ok.setBackgroundDrawable(BitmapUtils.newSelector(context,R.drawable.bigbtn_normal,R.drawable.bigbtn_select));
	}

	@Override
	protected void initEvents() {
		billsdetail_ok.setOnClickListener(this);
		billsdetail_back.setOnClickListener(this);
		billsdetail_titletext.setText("定损单详情");
		dbMobileLossMain = new DBMobileLossMain(context);
		dbMobileLossFit = new DBMobileLossFit(context);
		dbMobileLossRepair = new DBMobileLossRepair(context);
		dbMobileLossAccessory = new DBMobileLossAccessory(context);
		RelativeLayout rl_common_title = (RelativeLayout) findViewById(R.id.rl_common_title);
		rl_common_title.setBackgroundDrawable(BitmapUtils.getBitmapDrawable(R.drawable.main_title_bg,this));
		try {
			// Single quotes are doubled so they stay inside the SQL literal, e.g. A'1 becomes
			// CaseNo = 'A''1'.
			mobileLossMainDto = dbMobileLossMain.findNameByCondition("CaseNo = '"+ String.valueOf(caseNo).replace("'", "''") +"'");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(mobileLossMainDto != null){
			lossUuid = mobileLossMainDto.getLossUuid();
			setStringValue(mobileLossMainDto.getCaseNo(),tv_registNo);
			setStringValue(mobileLossMainDto.getInsurantName(),tv_insurantName);
			setStringValue(mobileLossMainDto.getLicenseNo(),tv_licenseNo);
			setStringValue(mobileLossMainDto.getFrameNo(),tv_frameNo);
			setStringValue(mobileLossMainDto.getDriverName(),tv_driverName);
			setStringValue(DateUtil.formatDateToMinute(mobileLossMainDto.getDamageDate()),tv_damageDate);
			setStringValue(mobileLossMainDto.getLossLicenseNo(),tv_lossLicenseNo);
		}
		// TextUtils.isEmpty is true for both null and "", so the item lists are loaded only when a
		// main record supplied a non-empty UUID.
		if(!TextUtils.isEmpty(lossUuid)){
			try {
				// One condition serves all three queries; if one query throws, the lists after it
				// in this block stay null.
				String lossUuidCondition = "LossUuid = '" + lossUuid.replace("'", "''") + "'";
				mobileLossFitDtoList = dbMobileLossFit.findByCondition(lossUuidCondition);
				mobileLossRepairDtoList = dbMobileLossRepair.findByCondition(lossUuidCondition);
				mobileLossAccessoryDtoList = dbMobileLossAccessory.findByCondition(lossUuidCondition);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Must run after the queries, because it builds the sections from the lists they filled.
		addViewByData();
	}

	/**
	 * Builds the sections in a fixed order: repair, replacement parts, accessories, then the grand
	 * total. Each list section is a title view, one body view per item and a bottom view with the
	 * sum in figures and in words, all read from mobileLossMainDto.
	 */
	private void addViewByData() {
		inflater = LayoutInflater.from(getContext());
		if(mobileLossRepairDtoList!=null && mobileLossRepairDtoList.size()>0){
			// With a null root, LayoutInflater ignores the layout params of the XML root, so
			// billsdetail_ll applies its own defaults when the view is added.
			title = inflater.inflate(R.layout.billsdetail_title, null);
			TextView billsName = title.findViewById(R.id.billsName);
			// This local objectName hides the field of the same name inside this block.
			TextView objectName = title.findViewById(R.id.objectName);
			TextView objectCost = title.findViewById(R.id.objectCost);
			billsName.setText("零部件修理项目清单");
			objectName.setText("修理项目名称");
			objectCost.setText("工时费");
			billsdetail_ll.addView(title);
			for (MobileLossRepairDto mobileLossRepairDto : mobileLossRepairDtoList) {
				 // body and the two TextView fields are overwritten for each row; after the loop
				 // they refer only to the last row.
				 body = inflater.inflate(R.layout.billsdetail_body, null);
				 body_objectName = body.findViewById(R.id.billsdetail_body_objectName);
				 body_objectCost = body.findViewById(R.id.billsdetail_body_objectCost);
				 body_objectName.setText(mobileLossRepairDto.getObjectName());
				 // The string concatenation turns the amount into text as Java prints it, with no
				 // fixed number of decimals.
				 body_objectCost.setText("" + mobileLossRepairDto.getLossAmount());
				 billsdetail_ll.addView(body);
			 }
			bottom = inflater.inflate(R.layout.billsdetail_bottom, null);
			TextView bottom_cost = bottom.findViewById(R.id.bottom_cost);
			bottom_cost.setText("修理工时费总计金额:");
			TextView bottom_costdetail = bottom.findViewById(R.id.bottom_costdetail);
			// Because a suffix is appended, the string passed to setStringValue is never empty, so
			// the placeholder text cannot appear here.
			setStringValue(mobileLossMainDto.getRepairSumAmount()+"元",bottom_costdetail);
			TextView bottom_bigwrite = bottom.findViewById(R.id.bottom_bigwrite);
			bottom_bigwrite.setText("人民币大写:");
			TextView bottom_bigwritedetail = bottom.findViewById(R.id.bottom_bigwritedetail);
			setStringValue(mobileLossMainDto.getRepairSumAmountStr() +"整",bottom_bigwritedetail);
			billsdetail_ll.addView(bottom);
		}
		if(mobileLossFitDtoList != null && mobileLossFitDtoList.size()>0){
			// Parts and accessories use the numbered layouts, which have separate index, count and
			// price columns.
			title = inflater.inflate(R.layout.billsdetail_title_number, null);
			TextView billsName = title.findViewById(R.id.billsName_number);
			billsName.setText("零部件更换项目清单");
			billsdetail_ll.addView(title);
			for(int i=0;i<mobileLossFitDtoList.size();i++){
				MobileLossFitDto mobileLossFitDto = mobileLossFitDtoList.get(i);
				body = inflater.inflate(R.layout.billsdetail_body_number, null);
				TextView body_number_id = body.findViewById(R.id.body_number_id);
				TextView body_number_objectName = body.findViewById(R.id.body_number_objectName);
				TextView body_number_count = body.findViewById(R.id.body_number_count);
				TextView body_number_price = body.findViewById(R.id.body_number_price);
				// The index is 1-based: the first item shows "1".
				body_number_id.setText((i+1)+"");
				body_number_objectName.setText(mobileLossFitDto.getObjectName());
				body_number_price.setText(""+mobileLossFitDto.getLossPrice());
				body_number_count.setText(""+mobileLossFitDto.getLossNumber());
				billsdetail_ll.addView(body);
			}
			bottom = inflater.inflate(R.layout.billsdetail_bottom, null);
			TextView bottom_cost = bottom.findViewById(R.id.bottom_cost);
			bottom_cost.setText("更换零部件总计金额:");
			TextView bottom_costdetail = bottom.findViewById(R.id.bottom_costdetail);
			setStringValue(mobileLossMainDto.getFitSumAmount()+"元",bottom_costdetail);
			TextView bottom_bigwrite = bottom.findViewById(R.id.bottom_bigwrite);
			bottom_bigwrite.setText("人民币大写:");
			TextView bottom_bigwritedetail = bottom.findViewById(R.id.bottom_bigwritedetail);
			bottom_bigwritedetail.setText(mobileLossMainDto.getLossAmountTotalStr());
			// This call replaces the text set on the line above, so the footer shows the parts sum
			// in words followed by "整".
			setStringValue(mobileLossMainDto.getFitSumAmountStr()+"整",bottom_bigwritedetail);
			billsdetail_ll.addView(bottom);
		}

		if(mobileLossAccessoryDtoList != null && mobileLossAccessoryDtoList.size()>0){
			title = inflater.inflate(R.layout.billsdetail_title_number, null);
			TextView billsName = title.findViewById(R.id.billsName_number);
			billsName.setText("辅料项目清单");
			billsdetail_ll.addView(title);
			for(int i=0;i<mobileLossAccessoryDtoList.size();i++){
				MobileLossAccessoryDto mobileLossAccessoryDto=mobileLossAccessoryDtoList.get(i);
				body = inflater.inflate(R.layout.billsdetail_body_number, null);
				TextView body_number_id = body.findViewById(R.id.body_number_id);
				TextView body_number_objectName = body.findViewById(R.id.body_number_objectName);
				TextView body_number_count = body.findViewById(R.id.body_number_count);
				TextView body_number_price = body.findViewById(R.id.body_number_price);
				body_number_id.setText((i+1)+"");
				// Accessory rows show the accessory name, whereas repair and part rows use
				// getObjectName.
				body_number_objectName.setText(mobileLossAccessoryDto.getAccessoryName());
				body_number_price.setText(""+mobileLossAccessoryDto.getLossPrice());
				body_number_count.setText(""+mobileLossAccessoryDto.getLossNumber());
				billsdetail_ll.addView(body);
			}
			bottom = inflater.inflate(R.layout.billsdetail_bottom, null);
			TextView bottom_cost = bottom.findViewById(R.id.bottom_cost);
			bottom_cost.setText("辅料合计金额:");
			TextView bottom_costdetail = bottom.findViewById(R.id.bottom_costdetail);
			setStringValue(mobileLossMainDto.getAccessorySumAmount()+"元",bottom_costdetail);
			TextView bottom_bigwrite = bottom.findViewById(R.id.bottom_bigwrite);
			bottom_bigwrite.setText("人民币大写:");
			TextView bottom_bigwritedetail = bottom.findViewById(R.id.bottom_bigwritedetail);
			bottom_bigwritedetail.setText(mobileLossMainDto.getLossAmountTotalStr());
			// Replaces the total-in-words text set just above with the accessory sum in words.
			setStringValue(mobileLossMainDto.getAccessorySumAmountStr()+"整",bottom_bigwritedetail);
			billsdetail_ll.addView(bottom);
		}
		// The grand-total block is appended even when all three lists are empty.
		item_totalloss_view = inflater.inflate(R.layout.item_totalloss, null);
		item_totalLoss = item_totalloss_view.findViewById(R.id.item_totalLoss);
		item_totalloss_daxie = item_totalloss_view.findViewById(R.id.item_totalloss_daxie);
		item_totalLoss.setText(mobileLossMainDto.getLossAmountTotal()+"元");
		item_totalloss_daxie.setText(mobileLossMainDto.getLossAmountTotalStr()+"整");
		billsdetail_ll.addView(item_totalloss_view);
	}

	/**
	 * 格式化金额
	 * @param lossAmount
	 * @return
	 */
	private String formatAmount(Double lossAmount) {
		// The pattern "#.00" always gives two decimals and no leading zero below one, e.g. 1234.5
		// -> "1234.50" and 0.5 -> ".50"; digits follow the default locale.
		DecimalFormat df = new DecimalFormat("#.00");
		return df.format(lossAmount);
	}
	
	/**
	 * Shows the placeholder "值为空" when the value is null or empty, otherwise the value itself.
	 */
	private void setStringValue(String string,TextView textview){
		if(TextUtils.isEmpty(string) || string == null){
			textview.setText("值为空");
		}else{
			textview.setText(string);
		}
	};

	@Override
	public void onClick(View v) {
		// Only the back and confirm buttons are registered with this listener in initEvents.
		switch (v.getId()) {
		case R.id.billsdetail_back:
			finish();
			break;
		case R.id.billsdetail_ok:
			caseStatusConfirm();
			break;
		}
	}
	
	/**
	 * 案件确认
	 */
	private void caseStatusConfirm() {
		// doInBackground runs on a worker thread, and onPostExecute runs on the main thread, which
		// is why the toasts and the button change happen there.
		new AsyncTask<Void, Void, String>(){
			// Set in doInBackground and read again in onPostExecute to build the local update
			// condition.
			private String registNo;
			private String lossID;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected String doInBackground(Void... params) {
				NetWorkUtils netWorkUtils = new NetWorkUtils(context);
				String statusConfirm = null;
				registNo = mobileLossMainDto.getCaseNo();
				lossID = mobileLossMainDto.getLossID();
				// No request is sent when either value is empty; the task then returns null, and
				// onPostExecute shows the network-failure message.
				if(!TextUtils.isEmpty(registNo) && !TextUtils.isEmpty(lossID)){
					statusConfirm = netWorkUtils.caseStatusConfirm(registNo,lossID);
				}else{
					Log.i("syso", "registNo:"+registNo);
					Log.i("syso", "lossID:"+lossID);
				}
				return statusConfirm;
			}
			@Override
			protected void onPostExecute(String result) {
				// An empty or null reply means network failure, "1" means confirmed, and any other
				// reply means refused.
				if (TextUtils.isEmpty(result)) {
					Toast.makeText(context,"网络连接失败", Toast.LENGTH_SHORT).show();
				} else if (result.equals("1")) {
					DBMobileLossItem dbMobileLossItem = new DBMobileLossItem(context);
					// Both values are quote-escaped; String.valueOf turns a null into the text
					// "null".
					String condition = "CaseNo = '" + String.valueOf(registNo).replace("'", "''") +"' and LossID = '" + String.valueOf(lossID).replace("'", "''") + "'";
					try {
						MobileLossItemDto LossItemDto = dbMobileLossItem.findNameByCondition(condition);
						// Flag "1" is the value CarsLossListActivity leaves out of its query, so
						// the confirmed item drops out of that list when it resumes.
						LossItemDto.setFlag("1");
						// The record is updated by deleting the old row and inserting the changed
						// copy under the same condition.
						dbMobileLossItem.deleteByCondition(condition);
						dbMobileLossItem.insert(LossItemDto);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The button is hidden after a "1" reply even if the local update above threw.
					billsdetail_ok.setVisibility(View.GONE);
					Toast.makeText(context, "案件确认成功",Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(context, "案件确认失败",Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

}
