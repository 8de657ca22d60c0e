/*
 * Shows a dialog from the htmldialog layout whose message text is the string passed to the
 * four-argument constructor and whose confirm button runs the listener passed with it.
 */
package com.renrato.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renrato.app.R;

public class MyHtmlDialog extends Dialog {
	View.OnClickListener btn1Click;
	String content;
	Context context;
	static MyHtmlDialog dialog;

	public MyHtmlDialog(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * The content and listener are only stored here and applied in onCreate; the one-argument
	 * constructor leaves both null.
	 */
	public MyHtmlDialog(Context context, int theme, String content,
			View.OnClickListener btn1Click) {
		super(context, theme);
		this.context = context;
		this.content = content;
		this.btn1Click = btn1Click;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById lookups below, or they would find no
		// views.
		this.setContentView(R.layout.htmldialog);
		// 初始化界面控件
		TextView messageView = this.findViewById(R.id.message);
		Button confirm = this.findViewById(R.id.confirm);
		messageView.setText(content);
		confirm.setOnClickListener(btn1Click);

	}
}
