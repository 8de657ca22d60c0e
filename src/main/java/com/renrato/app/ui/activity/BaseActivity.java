/*
 * Wraps each screen's content in a white RelativeLayout, with a shared title bar pinned on top and
 * the content placed below it. All three setContentView overloads lead into the (View,
 * LayoutParams) one, which rebuilds the frame, hides the title bar's optional widgets and
 * refreshes the widget fields. The remaining methods reveal and configure those widgets, so
 * subclasses call setContentView before any of them.
 */
package com.renrato.app.ui.activity;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrato.app.R;

public class BaseActivity extends SuperBaseActivity{
	protected static final ViewGroup.LayoutParams PARENT_LAYOUT_PARAMS = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	protected static final ViewGroup.LayoutParams CONTENT_LAYOUT_PARAMS = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	private TextView tvTitle1;
	private TextView tvTitle2;
	public ImageView btTitleLeft;
	public TextView btTitleRight;
	private RelativeLayout parentLayout;
	private RelativeLayout contentLayout;
	public View titleBar;
	public ImageView notification;
	public TextView point;

	@Override
	public void setContentView(int layoutResID) {
		// Inflating with a null root means the layout's own root layout attributes are ignored;
		// PARENT_LAYOUT_PARAMS sizes the view instead.
		View view = LayoutInflater.from(this).inflate(layoutResID, null);
		setContentView(view, PARENT_LAYOUT_PARAMS);
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, PARENT_LAYOUT_PARAMS);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// The frame is kept across calls. Clearing it detaches the reused title bar so it can be
		// added again, because Android refuses to add a view that already has a parent.
		if (parentLayout == null) {
			parentLayout = new RelativeLayout(this);
		} else {
			parentLayout.removeAllViews();
		}
		parentLayout.setBackgroundColor(Color.WHITE);

		contentLayout = new RelativeLayout(this);
		contentLayout.addView(view, params);
		// The title bar is inflated only once. Its id is set so that the BELOW rule can anchor the
		// content under it.
		if (titleBar == null) {
			titleBar = LayoutInflater.from(this).inflate(R.layout.title_bar, null);
			titleBar.setId(R.id.title_bar);
		}

		notification = titleBar.findViewById(R.id.iv_right_icon);
		point = titleBar.findViewById(R.id.tv_point);
		tvTitle1 = titleBar.findViewById(R.id.text_title1);
		tvTitle2 = titleBar.findViewById(R.id.text_title2);
		btTitleLeft = titleBar.findViewById(R.id.btn_title_left);
		btTitleRight = titleBar.findViewById(R.id.btn_title_right);

		// Each call hides these four widgets again, so any earlier title-button setup must be
		// repeated after a new setContentView.
		btTitleLeft.setVisibility(View.GONE);
		btTitleRight.setVisibility(View.GONE);
		notification.setVisibility(View.GONE);
		point.setVisibility(View.GONE);
		parentLayout.addView(titleBar, CONTENT_LAYOUT_PARAMS);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.BELOW, titleBar.getId());

		parentLayout.addView(contentLayout, lp);
		super.setContentView(parentLayout);
	}

	public void setTitle(String title1, String title2) {
		// A null first title clears the text, while the second title is passed through unchanged.
		if (tvTitle1 != null && title1 != null) {
			tvTitle1.setText(title1);

		} else if (tvTitle1 != null) {
			tvTitle1.setText("");
		}
		if (tvTitle2 != null) {
			tvTitle2.setText(title2);
		}
	}

	public void setTitleLeftBtnParams(int backgroudRes, View.OnClickListener listener) {
		if (btTitleLeft != null) {
			btTitleLeft.setVisibility(View.VISIBLE);
			// Only a positive resource id replaces the background, so 0 keeps the current one; a
			// null listener keeps the listener already set.
			if (backgroudRes > 0) {
				btTitleLeft.setBackgroundResource(backgroudRes);
			}
			if (listener != null) {
				btTitleLeft.setOnClickListener(listener);
			}
		}
	}

	public void setTitleBack() {
		setTitleBack(null);
	}

	/**
	 * Unlike the other title methods, this one has no null check, so it works only after
	 * setContentView has filled btTitleLeft. A null listener installs one that finishes the
	 * activity.
	 */
	public void setTitleBack(View.OnClickListener listener) {

		btTitleLeft.setVisibility(View.VISIBLE);
		btTitleLeft.setBackgroundResource(R.drawable.bg_btn_back);
		if (listener == null) {
			btTitleLeft.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} else {
			btTitleLeft.setOnClickListener(listener);
		}
	}

	public void setTitleBack(int visiable) {
		btTitleLeft.setVisibility(visiable);
	}

	public void setTitleRightBtnParams(int backgroudRes, View.OnClickListener listener) {
		if (btTitleRight != null) {
			btTitleRight.setVisibility(View.VISIBLE);

			if (backgroudRes > 0) {
				btTitleRight.setBackgroundResource(backgroudRes);
			}
			if (listener != null) {
				btTitleRight.setOnClickListener(listener);
			}
		}
	}

	public void setTitleRightBtnParamsText(String str) {
		if (btTitleRight != null) {
			btTitleRight.setVisibility(View.VISIBLE);
			btTitleRight.setText(str);
		}
	}
}
