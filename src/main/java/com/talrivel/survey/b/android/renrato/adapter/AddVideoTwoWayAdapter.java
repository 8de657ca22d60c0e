/*
 * Shows recorded videos as horizontal thumbnails in a TwoWayView. Each thumbnail carries a
 * duration label, opens VideoPlayActivity with the item's image path when tapped, and has a delete
 * button. Thumbnail URIs are built once in the constructor from each item's thumbnail path, and
 * getView loads them through the shared Universal Image Loader instance with memory and disk
 * caching. Deleting goes through a confirmation dialog that removes the file, its database row and
 * the list entry. It then builds a new adapter on the same list and sets it on the TwoWayView,
 * which rebuilds the thumbnail array.
 */
package com.talrivel.survey.b.android.renrato.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivel.survey.b.android.renrato.DB.DBMobileUploadImg;
import com.talrivel.survey.b.android.renrato.activity.VideoPlayActivity;
import com.talrivel.survey.b.android.renrato.model.MobileUploadImgDto;
import com.talrivel.survey.b.android.renrato.utils.ImagesUtils;
import com.talrivel.survey.b.android.renrato.weight.DeletePictureDialog;
import com.talrivel.survey.b.android.renrato.weight.MyImageView;
import com.talrivel.survey.b.android.renrato.weight.TwoWayView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrato.app.R;

import java.io.File;
import java.util.List;

public class AddVideoTwoWayAdapter extends BaseAdapter {
	private Activity context;
	private List<MobileUploadImgDto> videoList;
	private LayoutInflater inflater;
	private Bitmap smallBitmap;
	private String imgPath;
	/**
	 * Holds the item most recently bound in getView; the click handlers read the path from the
	 * thumbnail's tag rather than from this field.
	 */
	private MobileUploadImgDto mobileUploadImgDto;
	private ImagesUtils imagesUtils;
	private DBMobileUploadImg dbMobileUploadImg;
	private TwoWayView twoway;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
    /**
     * These are file URIs indexed like videoList and filled only in the constructor. The array
     * does not follow later changes in the list's size, and the delete handler replaces the
     * adapter instead of notifying this one.
     */
    private String[] videopaths;

	public AddVideoTwoWayAdapter(Activity context,
			List<MobileUploadImgDto> videoList, TwoWayView twoway) {
		this.context = context;
		this.videoList = videoList;
		this.twoway = twoway;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imagesUtils = new ImagesUtils(context);
		dbMobileUploadImg = new DBMobileUploadImg(context);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				// 设置图片下载期间显示的图片
				.showImageOnLoading(R.drawable.ic_launcher)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.ic_launcher)
				// 设置图片加载或解码过程中发生错误显示的图片
				.showImageOnFail(R.drawable.ic_launcher)
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisk(true)
				// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.considerExifParams(true)
				// 设置图片以如何的编码方式显示
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();// 构建完成
		
    	videopaths = new String[videoList.size()];
    	for (int i = 0; i < videoList.size(); i++) {
    		videopaths[i] = "file://"+videoList.get(i).getVideoThumbnailpath();
		}
	}

	@Override
	public int getCount() {
		return videoList.size();
	}

	@Override
	public Object getItem(int position) {
		return videoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			imgPath = videoList.get(position).getImgPath();
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_videolis_twot, parent,
					false);
			viewHolder.item_videolist_iamge = (MyImageView) convertView
					.findViewById(R.id.item_videolist_iamge);
			viewHolder.item_videolist_checkbox = (CheckBox) convertView
					.findViewById(R.id.item_videolist_checkbox);
			viewHolder.item_videolist_videoName = (TextView) convertView
					.findViewById(R.id.item_videolist_videoName);
			viewHolder.item_videolist_videolength = (TextView) convertView
					.findViewById(R.id.item_videolist_videolength);
			viewHolder.item_videolist_delete = convertView.findViewById(R.id.video_delete);
			// This tag is overwritten further down on every bind, so a reused row does not keep
			// the path of the item it was first inflated for.
			viewHolder.item_videolist_iamge.setTag(imgPath);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		mobileUploadImgDto = videoList.get(position);
		// The checkbox and the name are hidden and the delete button is shown on every bind, so
		// every row, new or reused, ends in the same layout state.
		viewHolder.item_videolist_checkbox.setVisibility(View.GONE);
		viewHolder.item_videolist_videoName.setVisibility(View.GONE);
		viewHolder.item_videolist_delete.setVisibility(View.VISIBLE);
		String strtime = mobileUploadImgDto.getDuration();
		// Both click handlers read the path stored in this tag, not the field, so they act on
		// whatever item the row shows when it is tapped.
		viewHolder.item_videolist_iamge.setTag(mobileUploadImgDto.getImgPath());
		viewHolder.item_videolist_videolength.setText(strtime);
		
		// The anonymous listeners below need this final copy of the holder to capture.
		final ViewHolder holder = viewHolder;

		viewHolder.item_videolist_iamge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mediapath = (String) holder.item_videolist_iamge.getTag();
				Log.i("KKK", "点击的路径**************:" + mediapath);
				Intent intent=new Intent(context,VideoPlayActivity.class);
				intent.putExtra("mediapath", mediapath);  
				context.startActivity(intent);
			}});
		
		// The position captured here is the index the dialog later removes from videoList, and it
		// is paired with the path read from the tag at click time.
		viewHolder.item_videolist_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mediapath = (String) holder.item_videolist_iamge.getTag();
				showDeletePictureDialog(position, mediapath);
			}
		});
		
        // videopaths is read with the same position as videoList, so the two must have matching
        // lengths for every position the view asks for.
        imageLoader.displayImage(videopaths[position], viewHolder.item_videolist_iamge, options);
		return convertView;
	}
	
    /**
     * On confirm, the dialog deletes the file at mediaPath if it is a regular file and removes its
     * database record by that same path. It then removes the list entry at position and sets a new
     * adapter built on the shortened list, so the thumbnail URIs are computed again. The second
     * button only closes the dialog.
     */
    private void showDeletePictureDialog(final int position , final String mediaPath) {
    	DeletePictureDialog.CheckCaseDialogBuilder builer=new DeletePictureDialog.CheckCaseDialogBuilder(context);
    	builer.setButton1(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Log.i("KKK", "删除的路径**************:" + mediaPath);
				Log.i("KKK", "删除的position**************:" + position);
					File file = new File(mediaPath);
				    if (file.isFile() && file.exists()) {
				    	file.delete();
				    }
					dbMobileUploadImg.deleteByPath(mediaPath);//从数据库中删除
					videoList.remove(position);// 从视频列表中删除
					AddVideoTwoWayAdapter addvideo_twoWayAdapter = new AddVideoTwoWayAdapter(context, videoList, twoway);
					twoway.setAdapter(addvideo_twoWayAdapter);
			}
		});
    	builer.setButton2(new DialogInterface.OnClickListener() {		
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
    	builer.create().show();
	}

	class ViewHolder {
		public CheckBox item_videolist_checkbox;// 是否选中
		public ImageView item_videolist_iamge;// 视频缩略图
		public ImageView item_videolist_delete ;//删除视频
		public TextView item_videolist_videoName;// 视频名称
		public TextView item_videolist_videolength;// 视频文件时长
	}
}
