/*
 * Builds a dialog with a text field and confirm/cancel buttons from the dialog_reassignment
 * layout. The nested builder works like a fluent builder: the caller sets listeners, calls
 * create(), and later reads the typed text with getReassignment(). create() sizes the content to
 * 80% of the window width and half its height. It maps the two buttons to listener calls with
 * which values 0 and 1, and it stores the inflated EditText in the builder so its text can be read
 * after a click.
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

import com.talrivel.survey.b.android.renrato.utils.WindowAttribute;
import com.renrato.app.R;

public class ReassignmentDialog extends Dialog {

    /**
     * Input field of this dialog. Each builder keeps the field of the dialog it created last,
     * and getReassignment() reads from that dialog.
     */
    private EditText dialogReassignment_Reassignment;
    //确定按钮
    private Button dialogReassignment_ok;
    //取消按钮
    private Button dialogReassignment_cancel;
    private Context context;
    private DialogInterface.OnClickListener mOnClickListener1;
    private DialogInterface.OnClickListener mOnClickListener2;

    public ReassignmentDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public ReassignmentDialog(Context context) {
        super(context);
    }

    /**
     * Not thread-bound by itself, but create() must run on a thread that may inflate views and
     * build dialogs.
     */
    public static class ReassignmentDialogBuilder {
        private EditText dialogReassignment_Reassignment;
        private View contentView;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private Activity context;


        /**
         * The Activity is used to resolve text resources, inflate the layout and measure the
         * window.
         */
        public ReassignmentDialogBuilder(Activity context) {
            this.context = context;
        }


        public ReassignmentDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * The resource text is converted to a String, so styled text loses its styling.
         */
        public ReassignmentDialogBuilder setMessage(int message) {
            this.message = context.getText(message).toString();
            return this;
        }

        /**
         * Resolves the string resource right away against the Activity, and drops any styling as
         * setMessage(int) does.
         */
        public ReassignmentDialogBuilder setTitle(int title) {
            this.title = context.getText(title).toString();
            return this;
        }

        public ReassignmentDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ReassignmentDialogBuilder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * Either may be null. That button then gets no click handler from create().
         */
        DialogInterface.OnClickListener mOnClickListener1;
        DialogInterface.OnClickListener mOnClickListener2;

        public ReassignmentDialogBuilder setButton1(
                DialogInterface.OnClickListener listener) {
            mOnClickListener1 = listener;
            return this;
        }

        public ReassignmentDialogBuilder setButton2(
                DialogInterface.OnClickListener listener) {
            mOnClickListener2 = listener;
            return this;
        }

        /**
         * Touching outside the dialog cannot close it, and no button dismisses it here, so the
         * listeners must call dismiss themselves.
         */
        public ReassignmentDialog create() {
            final LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ReassignmentDialog dialog = new ReassignmentDialog(context, R.style.Dialog);

            //不可向外取消
            dialog.setCanceledOnTouchOutside(false);
            //使用上面风格
            View layout = inflater.inflate(R.layout.dialog_reassignment, null);
            // Overwritten on each create(), so getReassignment() reads from the latest dialog
            // only.
            dialogReassignment_Reassignment = layout.findViewById(R.id.dialogReassignment_Reassignment);
            //获取屏幕长宽信息
            int width = new WindowAttribute(context).selfwindowWidth();
            int height = new WindowAttribute(context).selfwindowHeight();
            int widtha = (int) (width * 0.8);
            // The casts truncate. A 1281 by 1920 window gives 1024 by 960.
            int heighta = (int) (height * 0.5);
            //设置长宽
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    widtha, heighta));

            //确定按钮事件
            if (mOnClickListener1 != null) {
                ((Button) layout.findViewById(R.id.dialogReassignment_ok))
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The listener receives this dialog and 0. It can call
                                // getReassignment() on the builder to read the input at this
                                // point.
                                mOnClickListener1.onClick(dialog, 0);
                            }
                        });
            }

            //取消按钮事件
            if (mOnClickListener2 != null) {
                ((Button) layout.findViewById(R.id.dialogReassignment_cancel))
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The listener receives this dialog and 1 for cancel.
                                mOnClickListener2.onClick(dialog, 1);
                            }
                        });
            }


            return dialog;
        }

        /**
         * Valid only after create() has run; before that the field is null and this throws
         * NullPointerException. Leading and trailing whitespace is dropped, so blank input returns
         * "".
         */
        public String getReassignment() {
            return dialogReassignment_Reassignment.getText().toString().trim();
        }

    }
}
