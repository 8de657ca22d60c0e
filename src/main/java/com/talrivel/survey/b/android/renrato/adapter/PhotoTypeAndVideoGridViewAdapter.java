/*
 * Adapts a list of uploaded video records to grid cells that show a thumbnail made from each
 * video's file path plus its duration text, hiding the layout's checkbox and name. Views are
 * recycled through a ViewHolder stored as each view's tag.
 */
package com.talrivel.survey.b.android.renrato.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talrivel.survey.b.android.renrato.model.MobileUploadImgDto;
import com.talrivel.survey.b.android.renrato.weight.MyImageView;
import com.renrato.app.R;

import java.util.List;

public class PhotoTypeAndVideoGridViewAdapter extends BaseAdapter {

    private List<MobileUploadImgDto> mobileVideoList;
    private LayoutInflater inflater;
    private Context context;

    public PhotoTypeAndVideoGridViewAdapter(Context context, List<MobileUploadImgDto> mobileVideoList) {
        this.context = context;
        this.mobileVideoList = mobileVideoList;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mobileVideoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mobileVideoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A holder is allocated on every call, but it is replaced by the tagged one when the view
        // is recycled.
        ViewHolder holder = new ViewHolder();
        MobileUploadImgDto mobileVideo = mobileVideoList.get(position);
        if (view == null) {
            view = inflater.inflate(R.layout.item_videolist,null);
            holder.item_videolist_checkbox = view.findViewById(R.id.item_videolist_checkbox);
            holder.item_videolist_videoName = view.findViewById(R.id.item_videolist_videoName);
            holder.item_videolist_videolength = view.findViewById(R.id.item_videolist_videolength);
            holder.item_videolist_iamge = view.findViewById(R.id.item_videolist_iamge);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }
        // The checkbox and name in item_videolist are hidden on every bind, so a cell shows only
        // the thumbnail and the duration.
        holder.item_videolist_checkbox.setVisibility(View.GONE);
        holder.item_videolist_videoName.setVisibility(View.GONE);
        String duration = mobileVideo.getDuration();
        // The thumbnail is decoded from the video file on every bind, on the calling thread;
        // createVideoThumbnail returns null when no frame can be extracted, and that null is
        // handed to the image view as is.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(mobileVideo.getImgPath(),1);
        // The duration is shown exactly as the record stores it, without formatting.
        holder.item_videolist_videolength.setText(duration);
        holder.item_videolist_iamge.setImageBitmap(bitmap);
        return view;
    }
    class ViewHolder {
        public MyImageView item_videolist_iamge;
        public TextView item_videolist_videolength;
        public TextView item_videolist_videoName;
        public CheckBox item_videolist_checkbox;
    }
}
