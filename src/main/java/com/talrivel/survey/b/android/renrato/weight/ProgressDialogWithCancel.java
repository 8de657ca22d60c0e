/*
 * Shows a progress dialog with an animated loading image, a message and a cancel button that
 * reports taps to an interface supplied by the caller. Callers create it with createDialog, which
 * sets the content view. They then call setMessage to fill in the text and bind the cancel button,
 * and setCancelInterface before that button is tapped. The animation is started from
 * onWindowFocusChanged.
 */
package com.talrivel.survey.b.android.renrato.weight;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrato.app.R;

/**
 * 自定义的带有取消按钮的ProgressDialog
 *
 */
public class ProgressDialogWithCancel extends Dialog {
    /**
     * Set only by the one-argument constructor; createDialog uses the themed constructor, so this
     * stays null there.
     */
    private Context context = null;
    private Button cancelBtn;
    private ProgressOnClickCancelBtn cancelInterface;
    public ProgressDialogWithCancel(Context context){
        super(context);
        this.context = context;
    }

    public ProgressDialogWithCancel(Context context, int theme) {
        super(context, theme);
    }
    // 传入一个Context参数，用自定义的样式创建居中显示的dialog
    public static ProgressDialogWithCancel createDialog(Context context){
        ProgressDialogWithCancel customProgressDialog = new ProgressDialogWithCancel(context,R.style.ProgressDialog);
        // The content must be set here, because setMessage and onWindowFocusChanged look views up
        // with findViewById.
        customProgressDialog.setContentView(R.layout.dialog_progressdialog_cancel);
        customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        return customProgressDialog;
    }
    // 窗口焦点变化时启动加载动画
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Returns early when the content has no view with this id, for example a dialog made with
        // a plain constructor and never given content.
        ImageView imageView = findViewById(R.id.loadingImageView);
        if (imageView == null){
            return;
        }
        // Runs on every focus change and restarts the animation. The loadingImageView must have
        // an AnimationDrawable background, or this throws.
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
        animationDrawable.start();
    }
    /**
     * 标题（不做处理，直接返回dialog）
     * @param strTitle
     * @return
     */
    public ProgressDialogWithCancel
    setTitile(String strTitle){
        // The title is ignored and this dialog is returned.
        return this;
    }
    
    
    /**
     * message提示语，并绑定取消按钮
     * @param strMessage
     * @return
     */
    public ProgressDialogWithCancel setMessage(String strMessage){
        TextView tvMsg = findViewById(R.id.id_tv_loadingmsg);
        
        if (tvMsg != null){
        	tvMsg.setText(strMessage);
        }
        // The lookup has no null check, so setMessage needs content that contains dialog_cancel.
        // Each call replaces the previous click handler.
        cancelBtn = findViewById(R.id.dialog_cancel);
        cancelBtn.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reads the interface when tapped, so setCancelInterface may come after setMessage
				// but must come before the user taps cancel. The dialog itself is not dismissed
				// here.
				cancelInterface.onClickCancelBtn();
			}
		});
        return this;
    }
    public interface ProgressOnClickCancelBtn{
    	public void onClickCancelBtn();
    }
    public void setCancelInterface(ProgressOnClickCancelBtn cancelInterface) {
		this.cancelInterface = cancelInterface;
	}
}
