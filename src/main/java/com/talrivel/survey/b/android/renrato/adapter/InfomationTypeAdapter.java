/*
 * Lists messages with a checkbox per row that shows only in edit mode, grays the text of read
 * messages, and tracks which messages are checked by uuid in mSelectMap. Keying by uuid rather
 * than by position keeps check state through row recycling. getView binds each row, appends the
 * returned view to views, and, while isSelectAll is false, marks every message in the list as
 * selected. getSelectItems reads the checked uuids back from the map. selectAll changes both the
 * map and the recorded checkboxes, while readAll recolors the recorded row views directly.
 */
package com.talrivel.survey.b.android.renrato.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.talrivel.survey.b.android.renrato.DB.DBPrpMobileSendMessage;
import com.talrivel.survey.b.android.renrato.model.MobileSendMessageDto;
import com.talrivel.survey.b.android.renrato.utils.DateUtil;
import com.renrato.app.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class InfomationTypeAdapter extends BaseAdapter {
	private Context context;
	private List<MobileSendMessageDto> list;
	private LayoutInflater inflater;
	/**
	 * Keys are message uuids. A missing key counts as unchecked, and a false value records a row
	 * unchecked explicitly.
	 */
	private HashMap<String, Boolean> mSelectMap = new HashMap<String, Boolean>();
	private Boolean isEdit;//判断是否为编辑状态
	private DBPrpMobileSendMessage dbPrpMobileSendMessage;
	/**
	 * The sense is inverted: false makes every row start checked (see getView), and true, the
	 * default, leaves rows as the map says.
	 */
	public Boolean isSelectAll = true;//判断是否选中所有消息
	/**
	 * Every view getView returns is appended, including repeats of the same recycled view, so the
	 * list can hold duplicates. selectAll and readAll walk it.
	 */
	private List<View> views = new ArrayList<View>();

	public InfomationTypeAdapter(Context context, List<MobileSendMessageDto> list) {
		this.context = context;
		this.list = list;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// This constructor does not create dbPrpMobileSendMessage, leaving it null.
		this.isEdit = false;
	}

	public InfomationTypeAdapter(Context context, List<MobileSendMessageDto> list, Boolean isEdit) {
		this.context = context;
		this.list = list;
		this.isEdit = isEdit;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.dbPrpMobileSendMessage = new DBPrpMobileSendMessage(context);
	}
	
	public InfomationTypeAdapter(Context context, List<MobileSendMessageDto> list, Boolean isEdit , Boolean isSelectAll) {
		this.context = context;
		this.list = list;
		this.isEdit = isEdit;
		this.isSelectAll = isSelectAll;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.dbPrpMobileSendMessage = new DBPrpMobileSendMessage(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MobileSendMessageDto mobileSendMessageDto = list.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_infomationtype, null);
			viewHolder = new ViewHolder();	
			viewHolder.item_infomationtype_checkbox = convertView.findViewById(R.id.item_infomationtype_checkbox);
			viewHolder.item_infomationtype_info = convertView.findViewById(R.id.item_infomationtype_info);
			viewHolder.item_infomationtype_time = convertView.findViewById(R.id.item_infomationtype_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		if(isEdit){
			viewHolder.item_infomationtype_checkbox.setVisibility(View.VISIBLE);
		}
		else{
			viewHolder.item_infomationtype_checkbox.setVisibility(View.GONE);
		}
		
		Log.i("isSelectAll", ""+isSelectAll);
		

		
		 final String isRead = mobileSendMessageDto.getIsRead();
		
		// The listener is replaced before the setChecked call below. Any change fired by that call
		// is then stored under this row's uuid, not the uuid the recycled checkbox showed before.
		viewHolder.item_infomationtype_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				mSelectMap.put(mobileSendMessageDto.getUuid(), arg1);
			}
		});


		// A recycled checkbox keeps its old state, so it is reset from the map here, with an
		// absent uuid meaning unchecked.
		viewHolder.item_infomationtype_checkbox.setChecked(mSelectMap.containsKey(list.get(position).getUuid()) ? mSelectMap.get(list.get(position).getUuid())
				: false);
		
		// isRead must not be null. Only "1" counts as read; any other value shows black.
		if (isRead.equals("1")) {
			viewHolder.item_infomationtype_info.setTextColor(Color.GRAY);
		}else {
			viewHolder.item_infomationtype_info.setTextColor(Color.BLACK);
		}
		
		viewHolder.item_infomationtype_info.setText(mobileSendMessageDto.getNewsMessage());
		
		
		Date SendTime = mobileSendMessageDto.getSendTime();
		DateUtil du = new DateUtil();
		String SendTimeString = du.dateToStr(SendTime);
		viewHolder.item_infomationtype_time.setText(SendTimeString);

		views.add(convertView);
		// isSelectAll false means select every row. On each bind, only rows not yet in the map are
		// marked, so rows scrolled into view are checked too and earlier unchecks are kept.
		if(isSelectAll == false){
			for (MobileSendMessageDto dto : list) {
				if (!mSelectMap.containsKey(dto.getUuid())) {
					mSelectMap.put(dto.getUuid(), true);
				}
			}
			// After the loop every uuid in the list has a key, so this get cannot return null.
			viewHolder.item_infomationtype_checkbox.setChecked(mSelectMap.get(mobileSendMessageDto.getUuid()));
		}
		
		return convertView;
	}

	class ViewHolder {
		public CheckBox item_infomationtype_checkbox;
		public TextView item_infomationtype_info, item_infomationtype_time;
	}

	

	/** 获取选中消息的uuid */
	public List<String> getSelectItems(){  
	     // This local list shadows the field. The result follows HashMap iteration order, not the
	     // order of the messages.
	     List<String> list = new ArrayList<String>();  
	     Iterator<Map.Entry<String, Boolean>> it = mSelectMap.entrySet().iterator();  
	     Log.i("KKK", "获取的消息数量*************************mSelectMap："+mSelectMap.size());
	     while (it.hasNext()) {  
	        Map.Entry<String, Boolean> entry = (Map.Entry<String, Boolean>) it.next();  
	        // Entries set to false are skipped, so unchecked uuids never appear in the result.
	        if (entry.getValue()) {  
	            list.add(entry.getKey());  
	        }  
	     }  
	    return list;  
	}
	
	/** 提供编辑状态下的全选方法 */
	public void selectAll(Boolean isSelectAll) {
		Log.i("size", ""+views.size());
		// The parameter decides, not the field: false checks every message and true unchecks every
		// one. It is written by uuid for the whole list, including rows never shown.
		for (int i = 0; i < list.size(); i++) {
			if(isSelectAll == false){
				mSelectMap.put(list.get(i).getUuid(), true);
			}else{
				mSelectMap.put(list.get(i).getUuid(), false);
			}
		}
		// Setting the recorded checkboxes also fires their listeners, which store the same value
		// under the uuid each view was last bound to.
		for(int i = 0; i < views.size(); i++){
			if(isSelectAll == false){
				((CheckBox)views.get(i).findViewById(R.id.item_infomationtype_checkbox)).setChecked(true);
			}else{
				((CheckBox)views.get(i).findViewById(R.id.item_infomationtype_checkbox)).setChecked(false);
			}
		}
	}
	
	/**
	 * Grays only the text of views recorded so far. isRead on the DTOs is untouched, so a later
	 * getView colors rows from isRead again.
	 */
	public void readAll(){
		for(int i = 0; i < views.size(); i++){
			((TextView)views.get(i).findViewById(R.id.item_infomationtype_info)).setTextColor(Color.GRAY);
		}
	}
}
