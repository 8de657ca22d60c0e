/*
 * Backs a list of local image paths in which position 0 is always an "add picture" tile and every
 * later position shows the image at that path. Tapping the add tile opens a SelectPicPopupWindow
 * whose buttons go to clickListener, which starts the take-photo or album screen for caseNo.
 * Tapping a photo opens AlbumPreviewActivity for it. Its delete button removes the path's database
 * record and then the list entry, and refreshes the list.
 */
package com.talrivel.survey.b.android.renrato.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.talrivel.survey.b.android.renrato.DB.DBMobileUploadImg;
import com.talrivel.survey.b.android.renrato.activity.AlbumActivity;
import com.talrivel.survey.b.android.renrato.activity.AlbumPreviewActivity;
import com.talrivel.survey.b.android.renrato.activity.TakeUploadPhotoActivity;
import com.talrivel.survey.b.android.renrato.weight.MyImageView;
import com.talrivel.survey.b.android.renrato.weight.SelectPicPopupWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.renrato.app.R;

import java.util.List;

public class UploadDocumentAdapter extends BaseAdapter {

	/**
	 * Held by reference, so deletes remove entries from the caller's list; index 0 is treated as
	 * the add tile whatever string it holds.
	 */
	private List<String> list;
	private Activity context;
	private LayoutInflater inflater;
	/**
	 * Created anew on each tap of the add tile; clickListener dismisses it, which relies on that
	 * tap having set it first.
	 */
	private SelectPicPopupWindow picPopupWindow;
	private DisplayImageOptions options;
	private String caseNo;
	public UploadDocumentAdapter(Activity context, List<String> list,String caseNo) {
		this.context = context;
		this.list = list;
		this.caseNo=caseNo;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Loading, empty and failed states all show the launcher icon; RGB_565 uses 2 bytes per
		// pixel instead of 4 for ARGB_8888, halving bitmap memory.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		final String path = "file://" + list.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.item_uploaddocument, null);
			viewHolder = new ViewHolder();
			viewHolder.uploaddocument_iv = convertView.findViewById(R.id.item_uploaddocument_iv);
			viewHolder.delbutton = convertView.findViewById(R.id.item_uploaddocument_delete);
			// Attached once per inflated view, so it reads the position from the button's tag,
			// which is reset on every bind; a recycled row therefore deletes the entry it
			// currently shows.
			viewHolder.delbutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = (Integer) v.getTag();
					String path=list.get(pos);
					DBMobileUploadImg dbImage =new DBMobileUploadImg(context);
					dbImage.deleteByPath(path);
					list.remove(pos);
					notifyDataSetChanged();
				}
			});
			
			convertView.setTag(viewHolder);
			
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Cancelling first stops a load started while this recycled view showed a photo from
		// finishing and replacing the add icon.
		if(position == 0){
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.uploaddocument_iv);
			viewHolder.uploaddocument_iv.setImageResource(R.drawable.icon_addpic_focused);
			viewHolder.delbutton.setVisibility(View.GONE);
			final ViewHolder holder=viewHolder;
			viewHolder.uploaddocument_iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					picPopupWindow = new SelectPicPopupWindow(context,
							clickListener);
					picPopupWindow.showAtLocation(holder.uploaddocument_iv, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			
				}
			});
			
		}else{
			// The tag carries this bind's position to the delete listener attached when the view
			// was inflated.
			viewHolder.delbutton.setVisibility(View.VISIBLE);
			viewHolder.delbutton.setTag(position);
			ImageLoader.getInstance().displayImage(path,
					viewHolder.uploaddocument_iv, options,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});
			// Reassigned on every bind because it captures this bind's position; the preview
			// receives the bare path under the extra "string".
			viewHolder.uploaddocument_iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String string=list.get(position);
					Intent intent=new Intent(context, AlbumPreviewActivity.class);
					intent.putExtra("string", string);
					context.startActivity(intent);
					
				}
			});
		
		}
		
		return convertView;
	}
	
	// 为弹出窗口实现监听类
	private View.OnClickListener clickListener = new View.OnClickListener() {

		// Built once with the listener and reused; setClass retargets it for each button.
		Intent intent = new Intent();
		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			// Take-photo passes the case number with isNeedUpload set to false; the album branch
			// passes only the case number; both close the popup after starting the screen.
			case R.id.PicPopupWindow_takepic:// 拍照
				intent.setClass(context, TakeUploadPhotoActivity.class);
				intent.putExtra("caseNo", caseNo);
				intent.putExtra("isNeedUpload", false);
				context.startActivity(intent);
				picPopupWindow.dismiss();
				break;
			case R.id.PicPopupWindow_photoAlbum:// 进入手机相册
				intent.setClass(context, AlbumActivity.class);
				intent.putExtra("caseNo", caseNo);
				context.startActivity(intent);
				picPopupWindow.dismiss();
				break;

			default:
				break;
			}
		}
	};
	
	public static class ViewHolder {
		public MyImageView uploaddocument_iv;
		public Button delbutton;
    }


  

	
}
