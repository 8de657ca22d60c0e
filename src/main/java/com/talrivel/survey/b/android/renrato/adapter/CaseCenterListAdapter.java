/*
 * Lists cases with their case number, either a status label or an upload progress bar, and a
 * finish time for finished cases. The case currently uploading is named by the uploadCaseNo value
 * read from the config SharedPreferences. That case gets a bar driven by the progress and total
 * passed to the second constructor. Other cases that have stored files and an upload record get a
 * bar from the counts in DBCaseUploadInfo, and all remaining cases show the status label. That
 * label comes from the first video call log of the case when one exists, and otherwise from the
 * case's status code.
 */
package com.talrivel.survey.b.android.renrato.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivel.survey.b.android.renrato.DB.DBCallVideoLog;
import com.talrivel.survey.b.android.renrato.DB.DBCaseUploadInfo;
import com.talrivel.survey.b.android.renrato.DB.DBUploadFile;
import com.talrivel.survey.b.android.renrato.model.CallVideoLog;
import com.talrivel.survey.b.android.renrato.model.CaseInfoDto;
import com.talrivel.survey.b.android.renrato.model.CaseUploadInfoDto;
import com.talrivel.survey.b.android.renrato.model.MobileUploadImgDto;
import com.talrivel.survey.b.android.renrato.utils.DataUtils;
import com.renrato.app.R;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;

public class CaseCenterListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<CaseInfoDto> caselist;
	private HashMap<String ,View > progressMap ;
	/**
	 * These hold the live progress and total for the case named by uploadCaseNo. With the first
	 * constructor TotalSize stays 0, which turns off the live-progress branch in getView.
	 */
	private int progress;
	private int TotalSize;
	private String uploadCaseNo;
	private DBCaseUploadInfo dbCaseUploadInfo;
	private DBUploadFile dbUploadFile;

	public CaseCenterListAdapter(List<CaseInfoDto> caselist, Context context) {
		this.caselist = caselist;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		SharedPreferences preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		uploadCaseNo = preferences.getString("uploadCaseNo", "");
		dbUploadFile = new DBUploadFile(context);
		dbCaseUploadInfo = new DBCaseUploadInfo(context);
	}
	
	/**
	 * Same setup as the first constructor, but it also records the live progress and total that
	 * getView shows for uploadCaseNo.
	 */
	public CaseCenterListAdapter(List<CaseInfoDto> caselist, Context context,int progress,int TotalSize ) {
		this.caselist = caselist;
		this.context = context;
		this.progress = progress;
		this.TotalSize = TotalSize;
		SharedPreferences preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		uploadCaseNo = preferences.getString("uploadCaseNo", "");
		dbUploadFile = new DBUploadFile(context);
		dbCaseUploadInfo = new DBCaseUploadInfo(context);
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return caselist.size();
	}

	@Override
	public Object getItem(int position) {
		return caselist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CaseInfoDto caseInfoDto = caselist.get(position);
		String caseNo = caseInfoDto.getCaseNo();
		// 转义单引号，防止拼接到查询条件中
		String escapedCaseNo = caseNo == null ? null : caseNo.replace("'", "''");
		ViewHolder viewHolder = null;
		if (convertView == null) {
		  convertView = inflater.inflate(R.layout.item_caselist_old, null);
			viewHolder = new ViewHolder();
			viewHolder.item_left = (TextView) convertView
					.findViewById(R.id.item_left);
			viewHolder.item_center = (TextView) convertView
					.findViewById(R.id.item_center);
			viewHolder.item_right = (ImageView) convertView
					.findViewById(R.id.item_right);
			
			viewHolder.item_tv_progress = convertView.findViewById(R.id.item_tv_progress);
			viewHolder.item_rl_progress = convertView.findViewById(R.id.item_rl_progress);
			viewHolder.item_pb = convertView.findViewById(R.id.item_pb);
			viewHolder.item_finishtime = convertView.findViewById(R.id.item_finishtime);
			convertView.setTag(viewHolder);
			
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		try {
		    List<MobileUploadImgDto> queryImageByCondition = dbUploadFile.queryImageByCondition("CaseNo = '"+escapedCaseNo+"'");//条件查询文件集合
		    CaseUploadInfoDto caseUploadInfoDto = dbCaseUploadInfo.findNameByCondition("CaseNo = '"+escapedCaseNo+"'");//查询上传的文件数量
		    // The live upload branch is checked first and wins over stored counts. Requiring a
		    // non-zero TotalSize also keeps getPercent from being given a zero total.
		    if (caseNo.equals(uploadCaseNo) && TotalSize != 0) {
		    	viewHolder.item_center.setVisibility(View.GONE);
		    	viewHolder.item_rl_progress.setVisibility(View.VISIBLE);
		    	viewHolder.item_pb.setMax(TotalSize);
	            viewHolder.item_pb.setIndeterminate(false);
	            viewHolder.item_pb.setProgress(progress);
	            // When progress reaches TotalSize the percentage text is not set, so it keeps
	            // whatever text it already had.
	            if(progress < TotalSize) {
	                viewHolder.item_tv_progress.setText(getPercent(progress,TotalSize));
	            }
			} else if (queryImageByCondition != null && queryImageByCondition.size() > 0 && caseUploadInfoDto != null) {
				viewHolder.item_center.setVisibility(View.GONE);
		    	viewHolder.item_rl_progress.setVisibility(View.VISIBLE);
		    	int totalCount = caseUploadInfoDto.getTotalCount();
		    	int uploadCount = caseUploadInfoDto.getUploadCount();
		    	viewHolder.item_pb.setMax(totalCount);
	            viewHolder.item_pb.setIndeterminate(false);
	            viewHolder.item_pb.setProgress(uploadCount);
	            if(uploadCount < totalCount) {
	                viewHolder.item_tv_progress.setText(getPercent(uploadCount,totalCount));
	            } 
			} else {
				viewHolder.item_center.setVisibility(View.VISIBLE);
		    	viewHolder.item_rl_progress.setVisibility(View.GONE);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	
		viewHolder.item_left.setText(caseNo);
		List<CallVideoLog> callVideoLog = null;
		
		// A failed call-log query leaves callVideoLog null, so the status falls back to the case
		// status code.
		DBCallVideoLog dbCallVideoLog = new DBCallVideoLog(context);
		try {
			callVideoLog = dbCallVideoLog.findByCondition(" CaseNo = '"+escapedCaseNo+"'");
		} catch (Exception e) {
			
		}
		if (callVideoLog != null && callVideoLog.size() > 0) {
			// Only the first returned log sets the label, and rows labelled from a call log never
			// show a finish time.
			String status = DataUtils.videoStatuToName(callVideoLog.get(0).getCallStatus());
			viewHolder.item_center.setText(status);
			viewHolder.item_finishtime.setVisibility(View.GONE);
		} else {
			Integer caseStatus = caseInfoDto.getCaseStatus();
			DataUtils dataUtils = new DataUtils();
			String status = dataUtils.code2Status(caseStatus);
			if (!TextUtils.isEmpty(status)) {
				viewHolder.item_center.setText(status);
				// Only the finished-evidence status shows the finish time. The time text is
				// cleared when it is empty.
				if (status.equals("取证完成")) {
					viewHolder.item_finishtime.setVisibility(View.VISIBLE);
					if (!caseInfoDto.getFinishCaseTimeTemp().isEmpty()) {
						viewHolder.item_finishtime.setText(caseInfoDto.getFinishCaseTimeTemp());
					} else {
						viewHolder.item_finishtime.setText("");
					}
				} else {
					viewHolder.item_finishtime.setVisibility(View.GONE);
				}
				
			} else {
				viewHolder.item_finishtime.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	public HashMap<String ,View> getprogressMap() {//定义一个方法返回值是HashMap
		return progressMap;
	}

	
	/**
	 * Returns x as a percentage of total with at most two decimal places, formatted for the
	 * default locale. For example, 1 of 3 gives 33.33%.
	 */
	public String getPercent(int x, int total) {
        String result="";//接受百分比的值
        NumberFormat numberFormat = NumberFormat.getInstance();

        // 百分比格式，小数点后最多两位
        numberFormat.setMaximumFractionDigits(2);
        // The float division keeps the fraction; integer division would give 0 for every x smaller
        // than total.
        String temp = numberFormat.format((float) x / (float) total * 100);
        result=temp+"%";
        return result;
    }
	class ViewHolder {
		public TextView item_left;
		public TextView item_center;
		public TextView item_tv_progress;
		public TextView item_finishtime;
		public TextView item_progress;
		public ImageView item_right;
		public RelativeLayout item_rl_progress;
		public ProgressBar item_pb;
	}

}
