/*
 * Registers each screen with AppManager on creation and unregisters it on destruction. Adds
 * shortcuts for starting a screen by class, for showing toasts and for a one-button alert.
 */
package com.talrivel.survey.b.android.renrato;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

/**
 * 查勘模块所有界面的基类：子类在onCreate里先setContentView，再依次调用initViews和initEvents。
 * 每个界面都登记到AppManager的界面列表，注销时由finishSubActivity一并关闭。
 */
public abstract class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the logout list is filled here; the per-flow stack is filled when a subclass calls
		// addActivity itself.
		AppManager.getAppManager().addSubActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Removal comes before super.onDestroy, so it takes the screen out of both AppManager
		// collections and a later finishAllActivity or finishSubActivity no longer touches it.
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}

	/** 查找控件 */
	protected abstract void initViews();

	/** 设置控件内容和监听 */
	protected abstract void initEvents();

	/**
	 * 不带泛型的findViewById：查勘模块的代码按返回View写成，
	 * 例如直接把结果传给PopupWindow.showAtLocation(View, ...)。
	 */
	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}

	public Context getContext() {
		return this;
	}

	protected void startActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	protected void startActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		// A null bundle starts the screen without extras.
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	protected void showShortToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	protected void showLongToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	/** 只带一个“确定”按钮的提示框 */
	protected void showAlertDialog(String title, String message) {
		// The button has no listener, so tapping it only closes the dialog.
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton("确定", null).show();
	}
}
