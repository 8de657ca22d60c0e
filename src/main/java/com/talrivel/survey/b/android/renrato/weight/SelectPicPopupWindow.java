/*
 * Builds a popup window that shows three photo-source buttons from the
 * popupwindow_selectpicpopupwindow layout. The cancel button dismisses the popup. The album and
 * camera buttons both call the one listener passed in, so that listener must tell them apart by
 * the clicked View. The popup gets a transparent background, a fixed height and the full width of
 * its parent.
 */
package com.talrivel.survey.b.android.renrato.weight;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.renrato.app.R;

public class SelectPicPopupWindow extends PopupWindow {

    private Button picPopupWindow_cancel;
    private Button picPopupWindow_photoAlbum;
    private Button picPopupWindow_takepic;
    private View view;

    /**
     * The caller still has to show the popup, for example with showAtLocation, after construction.
     */
    public SelectPicPopupWindow(Activity context, OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.popupwindow_selectpicpopupwindow, null);
        this.setContentView(view);


        picPopupWindow_cancel = view.findViewById(R.id.PicPopupWindow_cancel);
        picPopupWindow_photoAlbum = view.findViewById(R.id.PicPopupWindow_photoAlbum);
        picPopupWindow_takepic = view.findViewById(R.id.PicPopupWindow_takepic);


        // 取消按钮
        picPopupWindow_cancel.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // 销毁弹出框
                dismiss();
            }
        });

        //相册按钮
        picPopupWindow_photoAlbum.setOnClickListener(itemsOnClick);
        //拍照按钮
        picPopupWindow_takepic.setOnClickListener(itemsOnClick);

        // 0x00000 is 0, a fully transparent color, so only the layout's own drawing shows.
        ColorDrawable dw = new ColorDrawable(0x00000);
        this.setBackgroundDrawable(dw);

        // This is 400 pixels, not density-independent units, so the popup looks shorter on denser
        // screens.
        this.setHeight(400);
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
    }

}
