/*
 * Feeds task rows to a list view from a list of TastCenterBean items that it shares with the
 * caller rather than copying. getView inflates or recycles a row, caching its views in a
 * ViewHolder stored as the row's tag, and displayItem fills that row from the item at the
 * position. Each bind attaches a fresh MyClickCallBack carrying the item's task id and whether it
 * is finished. Clicks on unfinished tasks either close the hosting TaskCenterActivity with result
 * code 9529 and a taskpage extra, or start InvitationActivity.
 */
package com.renrato.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrato.app.R;
import com.renrato.app.javabean.TastCenterBean;
import com.renrato.app.ui.activity.InvitationActivity;
import com.renrato.app.ui.activity.TaskCenterActivity;

import java.util.List;

public class TaskCenterAdapter extends BaseAdapter {
	private TaskCenterActivity mContext;
	private List<TastCenterBean> list;

	/**
	 * The context is cast at once, so any context that is not a TaskCenterActivity throws
	 * ClassCastException here rather than on a later click.
	 */
	public TaskCenterAdapter(Context context, List<TastCenterBean> mlist)
	{ mContext = (TaskCenterActivity)context; list = mlist; }

	public int getCount() { return list.size(); }
	public Object getItem(int position) { return list.get(position); }
	public long getItemId(int position) { return position; }

	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// Only a null convertView is inflated; a recycled row skips the view lookups and reuses
		// the holder it carries as its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(this.mContext).inflate(R.layout.taskcenter_item, null);
			holder.llTask = ((LinearLayout)convertView.findViewById(R.id.llTask));
			holder.renwutiaojian = ((TextView)convertView.findViewById(R.id.renwutiaojian));
			holder.sanjiao = ((TextView)convertView.findViewById(R.id.sanjiao));
			holder.jingyanjiangli = ((TextView)convertView.findViewById(R.id.jingyanjiangli));
			holder.wanchengzhangtai = ((TextView)convertView.findViewById(R.id.wanchengzhangtai));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		displayItem(holder, position);
		return convertView;
	}

	private void displayItem(ViewHolder holder, int position)
	{
		TastCenterBean mitem = (TastCenterBean)this.list.get(position);
		holder.renwutiaojian.setText(mitem.getTaskName());
		holder.jingyanjiangli.setText(mitem.getExperience());

		// Only the exact string "0" marks a task unfinished; any other flag, null included, takes
		// the finished branch.
		if ("0".equals(mitem.getFlag())) {
			holder.wanchengzhangtai.setText("未完成");
			holder.wanchengzhangtai.setTextColor(this.mContext.getResources()
			.getColorStateList(R.color.weiwancheng));
			holder.sanjiao.setVisibility(View.VISIBLE);
			// A new listener is set on every bind because a recycled row would otherwise keep the
			// previous item's task id.
			holder.llTask.setOnClickListener(new TaskCenterAdapter.MyClickCallBack(mitem.getTaskId(), false));
		} else {
			holder.wanchengzhangtai.setText("已完成");
			holder.wanchengzhangtai.setTextColor(this.mContext.getResources()
			.getColorStateList(R.color.wancheng));
			holder.sanjiao.setVisibility(View.INVISIBLE);
			holder.llTask.setOnClickListener(new TaskCenterAdapter.MyClickCallBack(mitem.getTaskId(), true));
		}
	}

	class MyClickCallBack implements View.OnClickListener {
		private String taskId;
		private boolean flag;

		public MyClickCallBack(String path, boolean flag) {
			// With a null id the field becomes empty and flag keeps its default false, so onClick
			// reaches the id checks but matches none and does nothing.
			if (path == null) { this.taskId = ""; return; }
			this.taskId = path;
			this.flag = flag;

		}

		public void onClick(View view) {
			// Finished tasks ignore clicks entirely.
			if (!this.flag) {
				Intent in = new Intent();
				// For example, id "10004" puts taskpage 2 into the result and closes the activity,
				// while an id outside all three groups falls through without any action.
				if (("10003".equals(this.taskId)) || ("10004".equals(this.taskId)) ||
					("10005".equals(this.taskId)) ||
					("10006".equals(this.taskId)) || ("10007".equals(this.taskId)) ||
					("10012".equals(this.taskId)) || ("10013".equals(this.taskId))) {
					in.putExtra("taskpage", 2);
					TaskCenterAdapter.this.mContext.setResult(9529, in);
					TaskCenterAdapter.this.mContext.finish();
				}
				else if (("10008".equals(this.taskId)) || ("10009".equals(this.taskId)) ||
				 	("10014".equals(this.taskId))) {
					in.setClass(TaskCenterAdapter.this.mContext, InvitationActivity.class);
					TaskCenterAdapter.this.mContext.startActivity(in);
				} else if ("10010".equals(this.taskId)) {
					in.putExtra("taskpage", 1);
					TaskCenterAdapter.this.mContext.setResult(9529, in);
					TaskCenterAdapter.this.mContext.finish();
				}
			}
		}
	}

	class ViewHolder {
		TextView renwutiaojian;
		TextView jingyanjiangli;
		TextView sanjiao;
		TextView wanchengzhangtai;
		LinearLayout llTask;

		ViewHolder() {
		}
	}
}
