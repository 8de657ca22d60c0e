/*
 * Builds the case-query dialog: a text box for a registration number plus confirm and cancel
 * buttons that forward taps to listeners set on the builder. create() inflates the layout and
 * stores its text box in the new dialog. It also remembers that dialog in the builder, so
 * getCheckRegistNo() reads what was typed into the most recent one. Buttons pass the dialog with
 * index 0 (checkcase_ok) or 1 (checkcase_cancel) and do not dismiss it.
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
import android.widget.EditText;

import com.renrato.app.R;

/**
 * 案件查询自定义dialog
 * @className CheckCaseDialog
 */
public class CheckCaseDialog extends Dialog {
	private Button checkcase_ok;
	private Button checkcase_cancel;
	/**
	 * Input box of this dialog.
	 */
	private EditText checkcase_registNo;
	public CheckCaseDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	public CheckCaseDialog(Context context) {
		super(context);

	}
	public static class CheckCaseDialogBuilder {

		private Activity context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private View contentView;
		/**
		 * Each create() overwrites this, so a builder that has made two dialogs can read text only
		 * from the second.
		 */
		private CheckCaseDialog createdDialog;

		DialogInterface.OnClickListener mOnClickListener1;
		DialogInterface.OnClickListener mOnClickListener2;

		public CheckCaseDialogBuilder(Activity context) {
			this.context = context;
		}


		/**
		 * set dialog message text
		 * @param str
		 */
		public CheckCaseDialogBuilder setMessage(String str) {
			this.message = str;
			return this;
		}
		
		/**
		 * getText throws Resources.NotFoundException for an unknown id at this call, not at
		 * create().
		 */
		public CheckCaseDialogBuilder setMessage(int resID){
			this.message = context.getText(resID).toString();
			return this;
		}
		
		public CheckCaseDialogBuilder setTitle(int resID){
			this.title = context.getText(resID).toString();
			return this;
		}
		/**
		 * set dialog title message text
		 * @param title
		 * @return
		 */
		public CheckCaseDialogBuilder setTitle(String title){
			this.title = title;
			return this;
		}
		
		public CheckCaseDialogBuilder setContentView(View v){
			this.contentView = v;
			return this;
		}
		
		public CheckCaseDialogBuilder setButton1(DialogInterface.OnClickListener listener) {
			this.mOnClickListener1 = listener;
			return this;
		}
		
		public CheckCaseDialogBuilder setButton2(DialogInterface.OnClickListener listener) {
			this.mOnClickListener2 = listener;
			return this;
		}

		public CheckCaseDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			final CheckCaseDialog dialog = new CheckCaseDialog(context,
					R.style.Dialog);
			dialog.setCanceledOnTouchOutside(false);
			// Stored before returning, so getCheckRegistNo works as soon as create() finishes,
			// even before show().
			createdDialog = dialog;
			View layout = inflater.inflate(R.layout.dialog_checkcase, null);
			// The text box is found on the inflated layout rather than through the dialog, because
			// the layout has not been added to the dialog yet.
			dialog.checkcase_registNo = layout.findViewById(R.id.checkcase_registNo);
			// These are 600 by 450 raw pixels. Because inflation used a null parent, they replace
			// the layout root's own size.
			dialog.addContentView(layout, new ViewGroup.LayoutParams(600, 450));
		    // Without a listener, checkcase_ok gets no click handler at all, so tapping it does
		    // nothing.
		    if (mOnClickListener1 != null) {
		    		((Button) layout.findViewById(R.id.checkcase_ok)).setOnClickListener(new android.view.View.OnClickListener() {
		    			
		    			@Override
		    			public void onClick(View v) {
		    				// Index 0 lets a listener shared by both buttons tell the confirm
		    				// button from cancel, which sends 1.
		    				mOnClickListener1.onClick(dialog, 0);
		    			}
		    		});
		    }
			 if (mOnClickListener2 != null) {
				 ((Button) layout.findViewById(R.id.checkcase_cancel)).setOnClickListener(new android.view.View.OnClickListener() {
					 
					 @Override
					 public void onClick(View v) {
						 mOnClickListener2.onClick(dialog, 1);
					 }
				 });
			 }

			 return dialog;
		}
		
		
		/**
		 * Returns the trimmed registration number, or "" when the box is blank. It throws
		 * NullPointerException if no create() has run yet, and it reads the dialog most recently
		 * created by this builder.
		 */
		public String getCheckRegistNo(){
			return createdDialog.checkcase_registNo.getText().toString().trim();
		}
		}
}
