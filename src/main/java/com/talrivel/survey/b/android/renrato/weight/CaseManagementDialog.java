/*
 * Builds a fixed-layout dialog whose three buttons forward taps to listeners supplied by the
 * caller. Callers chain the Builder setters and then call create(). create() inflates the
 * case-management layout, gives it a fixed size and wires only the buttons that have a listener
 * set. Each tap passes the dialog and a fixed which index: 0, 1 or 2. Every create() call makes a
 * new dialog, and its buttons read the Builder's listener fields only when tapped.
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

import com.renrato.app.R;

public class CaseManagementDialog extends Dialog {

	public CaseManagementDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	public CaseManagementDialog(Context context) {
		super(context);
		
	}

	public static class Builder {

		private Activity context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private View contentView;

		DialogInterface.OnClickListener mOnClickListener1;
		DialogInterface.OnClickListener mOnClickListener2;
		DialogInterface.OnClickListener mOnClickListener3;

		public Builder(Activity context) {
			this.context = context;
		}

		/**
		 * set dialog message text
		 * @param str
		 */
		public Builder setMessage(String str) {
			this.message = str;
			return this;
		}
		
		/**
		 * Resolves the string through the Activity at this call, so an unknown resID throws
		 * Resources.NotFoundException here rather than in create().
		 */
		public Builder setMessage(int resID){
			this.message = context.getText(resID).toString();
			return this;
		}
		
		public Builder setTitle(int resID){
			this.title = context.getText(resID).toString();
			return this;
		}
		/**
		 * set dialog title message text
		 * @param title
		 * @return
		 */
		public Builder setTitle(String title){
			this.title = title;
			return this;
		}
		
		public Builder setContentView(View v){
			this.contentView = v;
			return this;
		}
		
		/**
		 * A null listener leaves the casemanage_resetting button with no click handler, so tapping
		 * it does nothing.
		 */
		public Builder setButton1(DialogInterface.OnClickListener listener) {
			this.mOnClickListener1 = listener;
			return this;
		}
		
		public Builder setButton2(DialogInterface.OnClickListener listener) {
			this.mOnClickListener2 = listener;
			return this;
		}
		
		public Builder setButton3(DialogInterface.OnClickListener listener) {
			this.mOnClickListener3 = listener;
			return this;
		}

		/**
		 * Each call returns a new dialog, and the Builder keeps no reference to it.
		 */
		public CaseManagementDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			final CaseManagementDialog dialog = new CaseManagementDialog(context,
					R.style.Dialog);
			// Taps outside the window no longer cancel it, but cancelable keeps its default, so
			// the back key still closes it.
			dialog.setCanceledOnTouchOutside(false);
			// Inflating with a null parent drops the layout root's XML size attributes, which is
			// why explicit LayoutParams are passed next.
			View layout = inflater.inflate(R.layout.dialog_casemanage, null);
			// 600 by 650 are raw pixels, so the dialog's physical size changes with screen
			// density.
			dialog.addContentView(layout, new ViewGroup.LayoutParams(600, 650));
		    // The handler reads the Builder's field when tapped, not a copy, so a later setButton1
		    // call on this Builder changes what this dialog's button runs. Nothing dismisses the
		    // dialog here; the listener must call dismiss() itself.
		    if (mOnClickListener1 != null) {
		    	((Button) layout.findViewById(R.id.casemanage_resetting)).setOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mOnClickListener1.onClick(dialog, 0);
					}
				});
			 }
			 if (mOnClickListener2 != null) {
				 ((Button) layout.findViewById(R.id.casemanage_query)).setOnClickListener(new android.view.View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mOnClickListener2.onClick(dialog, 1);
						}
					});
			 }
			 if (mOnClickListener3 != null) {
				 ((Button) layout.findViewById(R.id.casemanage_cancel)).setOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mOnClickListener3.onClick(dialog, 2);
					}
				 });
			 }

			return dialog;
		}

	}

}
