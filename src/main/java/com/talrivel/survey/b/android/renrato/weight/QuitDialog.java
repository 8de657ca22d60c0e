/*
 * Builds a confirm/cancel dialog from the dialog_quit layout through the nested builder. The
 * caller registers up to two DialogInterface listeners, then calls create(). create() inflates the
 * layout into a QuitDialog with the Dialog style, sizes it from the window dimensions, and turns
 * button clicks into listener calls. The dialog passes itself as the DialogInterface argument,
 * with 0 for the confirm button and 1 for the cancel button.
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

public class QuitDialog extends Dialog {

    //确定按钮
    private Button checkcase_ok;
    //取消按钮
    private Button checkcase_cancel;


    public QuitDialog(Context context, int theme) {
        super(context, theme);
    }

    public QuitDialog(Context context) {
        super(context);
    }

    /**
     * Needs an Activity because create() uses it as the dialog's context and to read the window
     * size.
     */
    public static class QuitDialogBuilder {
        private View contentView;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private Activity context;

        public QuitDialogBuilder(Activity context) {
            this.context = context;
        }

        /**
         * Each may stay null. That button then gets no click handler from create().
         */
        DialogInterface.OnClickListener mOnClickListener1;
        DialogInterface.OnClickListener mOnClickListener2;

        public QuitDialogBuilder setButton1(
                DialogInterface.OnClickListener listener) {
            mOnClickListener1 = listener;
            return this;
        }

        public QuitDialogBuilder setButton2(
                DialogInterface.OnClickListener listener) {
            mOnClickListener2 = listener;
            return this;
        }

        /**
         * Each call builds a new dialog. The listeners are looked up when a button is clicked, so
         * setButton1 or setButton2 called after create() still changes what an existing dialog
         * calls.
         */
        public QuitDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Touching outside the dialog cannot close it, and nothing here dismisses it on a
            // button click, so the listeners must call dismiss themselves.
            final QuitDialog dialog = new QuitDialog(context, R.style.Dialog);
            //不可向外取消
            dialog.setCanceledOnTouchOutside(false);
            //使用上面风格
            View layout = inflater.inflate(R.layout.dialog_quit, null);
            //获取屏幕长宽信息
            int width = new WindowAttribute(context).selfwindowWidth();
            int height = new WindowAttribute(context).selfwindowHeight();
            // The casts truncate. With a 1080 by 1920 window the content becomes 864 wide and 576
            // high.
            int widtha = (int) (width * 0.8);
            int heighta = (int) (height * 0.3);
            //设置长宽
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    widtha, heighta));

            //确定按钮事件
            if (mOnClickListener1 != null) {
                ((Button) layout.findViewById(R.id.deletepic_ok))
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Passes 0 so a listener shared by both buttons can tell confirm
                                // from cancel.
                                mOnClickListener1.onClick(dialog, 0);
                            }
                        });
            }

            //取消按钮事件
            if (mOnClickListener2 != null) {
                ((Button) layout.findViewById(R.id.deletepic_cancel))
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Passes 1 for the cancel button.
                                mOnClickListener2.onClick(dialog, 1);
                            }
                        });
            }


            return dialog;
        }


    }
}
