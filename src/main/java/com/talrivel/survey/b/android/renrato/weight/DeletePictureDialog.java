/*
 * Builds a two-button confirmation dialog for deleting a picture, sized as a fraction of the
 * window dimensions that WindowAttribute reports. The nested builder holds only the two listeners.
 * create() inflates the layout and sizes it. It binds deletepic_ok to the first listener with
 * index 0 and deletepic_cancel to the second with index 1. Taps do not dismiss the dialog, and
 * touches outside it do not cancel it.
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

/**
 * 删除图片
 * @className DeletePictureDialog
 */
public class DeletePictureDialog extends Dialog {
	private Button checkcase_ok;
	private Button checkcase_cancel;
	public DeletePictureDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	public DeletePictureDialog(Context context) {
		super(context);

	}
	/**
	 * Shares its simple name with the builder nested in CheckCaseDialog, so callers that import
	 * both must write DeletePictureDialog.CheckCaseDialogBuilder.
	 */
	public static class CheckCaseDialogBuilder {

		private Activity context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private View contentView;

		DialogInterface.OnClickListener mOnClickListener1;
		DialogInterface.OnClickListener mOnClickListener2;

		public CheckCaseDialogBuilder(Activity context) {
			this.context = context;
		}


		
		public CheckCaseDialogBuilder setButton1(DialogInterface.OnClickListener listener) {
			this.mOnClickListener1 = listener;
			return this;
		}
		
		public CheckCaseDialogBuilder setButton2(DialogInterface.OnClickListener listener) {
			this.mOnClickListener2 = listener;
			return this;
		}

		/**
		 * Returns a DeletePictureDialog showing the delete-picture layout.
		 */
		public DeletePictureDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			final DeletePictureDialog dialog = new DeletePictureDialog(context,
					R.style.Dialog);
			dialog.setCanceledOnTouchOutside(false);
			View layout = inflater.inflate(R.layout.dialog_deletepicture, null);
			// Two WindowAttribute instances are built from the builder's Activity, one for each
			// dimension.
			int width = new WindowAttribute(context).selfwindowWidth();
			int height = new WindowAttribute(context).selfwindowHeight();
			
			// The int cast truncates toward zero. For a 1081 by 1001 window, 1081 * 0.8 = 864.8
			// becomes 864 and 1001 * 0.3 = 300.3 becomes 300.
			int widtha = (int) (width * 0.8);
			int heighta = (int) (height * 0.3);
			
			// The computed sizes are pixels and replace the layout root's XML size, since
			// inflation used a null parent.
			dialog.addContentView(layout, new ViewGroup.LayoutParams(widtha, heighta));
		    // A button whose listener was never set keeps no click handler, so tapping it does
		    // nothing and the dialog stays open.
		    if (mOnClickListener1 != null) {
		    		((Button) layout.findViewById(R.id.deletepic_ok)).setOnClickListener(new android.view.View.OnClickListener() {
		    			
		    			@Override
		    			public void onClick(View v) {
		    				mOnClickListener1.onClick(dialog, 0);
		    			}
		    		});
		    }
			 if (mOnClickListener2 != null) {
				 ((Button) layout.findViewById(R.id.deletepic_cancel)).setOnClickListener(new android.view.View.OnClickListener() {
					 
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
