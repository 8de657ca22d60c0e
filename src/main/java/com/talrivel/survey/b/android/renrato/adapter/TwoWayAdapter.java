/*
 * Supplies a horizontal strip of image thumbnails for one list of MobileUploadImgDto records,
 * loading each from its local file with ImageLoader. On a tap it converts the first record's image
 * type code to a type name and stores it under "photoType" in the private "config" preferences. It
 * then opens PreviewFromItemActivity with no extras, so the stored preference is the only data
 * this adapter hands to that activity.
 */
package com.talrivel.survey.b.android.renrato.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talrivel.survey.b.android.renrato.activity.PreviewFromItemActivity;
import com.talrivel.survey.b.android.renrato.model.MobileUploadImgDto;
import com.talrivel.survey.b.android.renrato.utils.DataUtils;
import com.talrivel.survey.b.android.renrato.utils.ImagesUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrato.app.R;

import java.util.List;

public class TwoWayAdapter extends BaseAdapter{
	private Context context;
	private List<MobileUploadImgDto> mobileUploadImgDtoList;
	private LayoutInflater inflater;
	private ImagesUtils imagesUtils;
	private ImageLoader imageLoader;	
	private Bitmap smallBitmap;
	private DataUtils dataUtils;
	private DisplayImageOptions options;
	private Bitmap bitmap;
	private String[] arrs;
	private SharedPreferences sp;
	/**
	 * The Editor is kept for the adapter's lifetime and reused by every tap.
	 */
	private SharedPreferences.Editor edit;
	private ViewHolder holder;
	private String imgPath;
	
	public TwoWayAdapter(Context context,List<MobileUploadImgDto> mobileUploadImgDtoList) {
		this.context = context;
		this.mobileUploadImgDtoList = mobileUploadImgDtoList;
		//LayoutInflater负责案例化xml
		inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imagesUtils = new ImagesUtils(context);
		imageLoader = ImageLoader.getInstance();
		sp = context.getSharedPreferences("config",Context.MODE_PRIVATE);
	    edit = sp.edit();
	    dataUtils = new DataUtils();
		//图片显示样式设置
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
		for (int i = 0; i < mobileUploadImgDtoList.size(); i++) {
			arrs[i]="file://"+mobileUploadImgDtoList.get(i).getImgPath();
			Log.i("KKK", "arrs[i]:"+arrs[i]);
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
		
		// holder is a field, set anew on every call either to a new holder or to the recycled
		// view's tag, and it is used only within this call.
		if (convertView == null) {
			imgPath = mobileUploadImgDtoList.get(position).getImgPath(); 
			holder = new ViewHolder();
			convertView=inflater.inflate(R.layout.item_horizontalgridview, parent,false);
			holder.mTextView=convertView.findViewById(R.id.horizontalgridview_iv);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		/**
		 * 从本地加载图片
		 */
		imageLoader.displayImage(arrs[position], holder.mTextView, options);
		
		holder.mTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(context, PreviewFromItemActivity.class);
				// Every row writes the type of item 0, so all thumbnails in one strip store the
				// same photoType. commit() writes synchronously, so the value is persisted before
				// the activity starts.
				String type =dataUtils.code2ImageType(mobileUploadImgDtoList.get(0).getImgType());
				edit.putString("photoType", type);
				edit.commit();
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}
	
	
	
	class ViewHolder{
		ImageView mTextView;
	}
	

}
