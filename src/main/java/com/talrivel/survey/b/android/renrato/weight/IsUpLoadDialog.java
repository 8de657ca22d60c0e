/*
 * Builds a two-button dialog asking whether to upload, sized to 70% of the window width and 30% of
 * its height as WindowAttribute reports them. Callers chain the builder setters and then create().
 * create() inflates the layout, applies the size and forwards button taps to the stored listeners,
 * passing the dialog and an index. Here the first listener is tied to isupload_cancel and the
 * second to isupload_ok.
 */
package com.talrivel.survey.b.android.renrato.weight;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.talrivel.survey.b.android.renrato.utils.WindowAttribute;
import com.renrato.app.R;

public class IsUpLoadDialog extends Dialog {
	private Button checkcase_ok;
	private Button checkcase_cancel;
	public IsUpLoadDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	public IsUpLoadDialog(Context context) {
		super(context);

	}
	public static class IsUpLoadDialogBuilder {

		private Activity context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private View contentView;

		DialogInterface.OnClickListener mOnClickListener1;
		DialogInterface.OnClickListener mOnClickListener2;

		public IsUpLoadDialogBuilder(Activity context) {
			this.context = context;
		}


		/**
		 * set dialog message text
		 * @param str
		 */
		public IsUpLoadDialogBuilder setMessage(String str) {
			this.message = str;
			return this;
		}
		
		/**
		 * Throws Resources.NotFoundException at this call if resID names no string.
		 */
		public IsUpLoadDialogBuilder setMessage(int resID){
			this.message = context.getText(resID).toString();
			return this;
		}
		
		public IsUpLoadDialogBuilder setTitle(int resID){
			this.title = context.getText(resID).toString();
			return this;
		}
		/**
		 * set dialog title message text
		 * @param title
		 * @return
		 */
		public IsUpLoadDialogBuilder setTitle(String title){
			this.title = title;
			return this;
		}
		
		public IsUpLoadDialogBuilder setContentView(View v){
			this.contentView = v;
			return this;
		}
		
		public IsUpLoadDialogBuilder setButton1(DialogInterface.OnClickListener listener) {
			this.mOnClickListener1 = listener;
			return this;
		}
		
		public IsUpLoadDialogBuilder setButton2(DialogInterface.OnClickListener listener) {
			this.mOnClickListener2 = listener;
			return this;
		}

		public IsUpLoadDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			final IsUpLoadDialog dialog = new IsUpLoadDialog(context,
					R.style.Dialog);
			// Outside taps are ignored, but cancelable is left at its default, so the back key can
			// still cancel the dialog.
			dialog.setCanceledOnTouchOutside(false);
			View layout = inflater.inflate(R.layout.dialog_isupload, null);
			int width = new WindowAttribute(context).selfwindowWidth();
			int height = new WindowAttribute(context).selfwindowHeight();
			
			// For a 1001 by 1001 window, 1001 * 0.7 = 700.7 truncates to 700 and 1001 * 0.3 =
			// 300.3 truncates to 300.
			int widtha = (int) (width * 0.7);
			int heighta = (int) (height * 0.3);
			
			dialog.addContentView(layout, new ViewGroup.LayoutParams(widtha, heighta));
		    // setButton1 therefore serves the cancel button and receives index 0. Swapping these
		    // ids would change which action callers' listeners run.
		    if (mOnClickListener1 != null) {
		    		((Button) layout.findViewById(R.id.isupload_cancel)).setOnClickListener(new android.view.View.OnClickListener() {
		    			@Override
		    			public void onClick(View v) {
		    				mOnClickListener1.onClick(dialog, 0);
		    			}
		    		});
		    }
			 // setButton2 serves the ok button and receives index 1. The dialog stays open after
			 // the tap unless the listener dismisses it.
			 if (mOnClickListener2 != null) {
				 ((Button) layout.findViewById(R.id.isupload_ok)).setOnClickListener(new android.view.View.OnClickListener() {
					 
					 @Override
					 public void onClick(View v) {
						 mOnClickListener2.onClick(dialog, 1);
					 }
				 });
			 }

			 return dialog;
		}
		
		
		}
}
