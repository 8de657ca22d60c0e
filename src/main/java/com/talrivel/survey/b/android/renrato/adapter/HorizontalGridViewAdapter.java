/*
 * Binds a list of upload DTOs to a thumbnail grid, one image cell per entry, loaded asynchronously
 * from local files through the shared ImageLoader. The constructor's type picks which path of each
 * DTO is shown for the whole adapter: the picture path for 1, the video thumbnail path for any
 * other value.
 */
package com.talrivel.survey.b.android.renrato.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talrivel.survey.b.android.renrato.model.MobileUploadImgDto;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrato.app.R;

import java.util.List;

/**
 * 单行横向GridView里的缩略图：type为1时显示照片本身，否则显示视频缩略图
 */
public class HorizontalGridViewAdapter extends BaseAdapter {

	/**
	 * Held by reference; the grid shows later changes to the list only after notifyDataSetChanged.
	 */
	private List<MobileUploadImgDto> mobileUploadImgDtoList;
	private Activity activity;
	/**
	 * Fixed for the adapter's lifetime and only compared with 1.
	 */
	private int type;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public HorizontalGridViewAdapter(List<MobileUploadImgDto> mobileUploadImgDtoList, Activity activity, int type) {
		this.mobileUploadImgDtoList = mobileUploadImgDtoList;
		this.activity = activity;
		this.type = type;
		inflater = LayoutInflater.from(activity);
		imageLoader = ImageLoader.getInstance();
		// Unlike the album grid, thumbnails are cached on disk as well as in memory; RGB_565
		// halves memory per pixel and EXIF orientation is applied.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public int getCount() {
		return mobileUploadImgDtoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mobileUploadImgDtoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row view and its holder are reused, so the image view is looked up once per created
		// row view.
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_horizontalgridview, parent, false);
			holder = new ViewHolder();
			holder.horizontalgridview_iv = convertView.findViewById(R.id.horizontalgridview_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MobileUploadImgDto mobileUploadImgDto = mobileUploadImgDtoList.get(position);
		String path = type == 1 ? mobileUploadImgDto.getImgPath() : mobileUploadImgDto.getVideoThumbnailpath();
		imageLoader.displayImage("file://" + path, holder.horizontalgridview_iv, options);
		return convertView;
	}

	class ViewHolder {
		ImageView horizontalgridview_iv;
	}

}
