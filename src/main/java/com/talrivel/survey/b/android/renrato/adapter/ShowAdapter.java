package com.talrivel.survey.b.android.renrato.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talrivel.survey.b.android.renrato.activity.ScanPhotoAndVideoActivity;
import com.talrivel.survey.b.android.renrato.model.MobileUploadImgDto;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrato.app.R;

import java.util.ArrayList;
import java.util.List;

public class ShowAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private Context context;
	private List<MobileUploadImgDto> mobileUploadImgDtoList;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ArrayList<String> photoTypeList;
	/**
	 * Index i holds the URI for item i of mobileUploadImgDtoList; it is filled only in the
	 * constructor.
	 */
	private String[] arrs;
	
	public ShowAdapter(Context context,List<MobileUploadImgDto> mobileUploadImgDtoList,ArrayList<String> photoTypeList) {
		this.context = context;
		this.mobileUploadImgDtoList = mobileUploadImgDtoList;	
		//LayoutInflater负责案例化xml
		inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.photoTypeList = photoTypeList;
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_launcher) // resource or drawable
		.showImageForEmptyUri(R.drawable.ic_launcher) // resource or drawable
		.showImageOnFail(R.drawable.ic_launcher) // resource or drawable
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		arrs=new String[mobileUploadImgDtoList.size()];
		// The list must be non-empty, since item 0 is read here. A flag of "1" on that item makes
		// every entry use its video thumbnail path, so a list mixing videos and photos takes the
		// first item's kind for all.
		if (mobileUploadImgDtoList.get(0).getFileFlag().equals("1")) {//视频
			for (int i = 0; i < mobileUploadImgDtoList.size(); i++) {
				arrs[i]="file://"+mobileUploadImgDtoList.get(i).getVideoThumbnailpath();
				Log.i("KKK", "arrs[i]:"+arrs[i]);
			}
			
		}else{//照片
			for (int i = 0; i < mobileUploadImgDtoList.size(); i++) {
				arrs[i]="file://"+mobileUploadImgDtoList.get(i).getImgPath();
			}
			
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final String imgPath = mobileUploadImgDtoList.get(position).getImgPath(); 
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView=inflater.inflate(R.layout.item_show_horizontalgridview, parent,false);
			holder.mTextView=convertView.findViewById(R.id.item_show_horizontalgridview_iv);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		// The click handler reads the path back from this tag; it is the item's getImgPath value
		// even when the thumbnail shown is a video thumbnail.
		holder.mTextView.setTag(imgPath);
		
		/**
		 * 从本地加载图片
		 */
		imageLoader.displayImage(arrs[position], holder.mTextView, options);
		
		holder.mTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String imgPath=(String) holder.mTextView.getTag();
				Intent intent =new Intent(context, ScanPhotoAndVideoActivity.class);
				intent.putStringArrayListExtra("photoTypeList", photoTypeList);
				intent.putExtra("imgPath", imgPath);
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}
	
	
	
	class ViewHolder{
		ImageView mTextView;
	}
	

}
