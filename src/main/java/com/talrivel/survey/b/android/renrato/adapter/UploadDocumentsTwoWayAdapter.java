package com.talrivel.survey.b.android.renrato.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talrivel.survey.b.android.renrato.model.MobileUploadImgDto;
import com.talrivel.survey.b.android.renrato.utils.DataUtils;
import com.talrivel.survey.b.android.renrato.utils.ImagesUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrato.app.R;

import java.util.List;

//扩充BaseAdapter建立图库上传的数据适配器

public class UploadDocumentsTwoWayAdapter extends BaseAdapter {

	private List<MobileUploadImgDto> mobileUploadImgDtoList;
	private LayoutInflater inflater;
	private String imgPath;
	private Context context;
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;

	/**
	 * A single field overwritten by every getView call, so it only ever refers to the most
	 * recently bound row.
	 */
	private ViewHolder holder;
	private Bitmap smallBitmap;
	private Bitmap bitmap;
	private DataUtils dataUtils;
	private ImagesUtils imagesUtils;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private String[] arrs;

	// 构造函数，在新建UploadDocumentsTwoWayAdapter时，传入mobileUploadImgDto的列表数据
	public UploadDocumentsTwoWayAdapter(Context context,
			List<MobileUploadImgDto> mobileUploadImgDtoList) {
		this.context = context;
		this.mobileUploadImgDtoList = mobileUploadImgDtoList;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imagesUtils = new ImagesUtils(context);
		imageLoader = ImageLoader.getInstance();
		sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		edit = sp.edit();
		dataUtils = new DataUtils();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// 构造默认加载图片列表

		arrs = new String[mobileUploadImgDtoList.size()];
		for (int i = 0; i < mobileUploadImgDtoList.size(); i++) {
			arrs[i] ="file://"+ mobileUploadImgDtoList.get(i).getImgPath();
			Log.i("KKK", "arrs[i]:" + arrs[i]);
		}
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
		if (convertView == null) {
			imgPath = mobileUploadImgDtoList.get(position).getImgPath();
			holder = new ViewHolder();
			// Passing the parent with false gives the row the parent's layout params without
			// attaching it; the grid adds it itself.
			convertView = inflater.inflate(R.layout.item_horizontalgridview,
					parent, false);
			holder.mTextView = (ImageView) convertView
					.findViewById(R.id.horizontalgridview_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Runs on every bind, new or recycled, so a reused view is given the current position's
		// image.
		imageLoader.displayImage(arrs[position], holder.mTextView, options);
		return convertView;
	}

	class ViewHolder {
		ImageView mTextView;
	}

}
