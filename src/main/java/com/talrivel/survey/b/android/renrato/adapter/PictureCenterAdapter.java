/*
 * Binds a grid of local image paths to cells that each hold a thumbnail and a checkbox, and keeps
 * the static Constants.SelectImage collection in step with what is checked. The edit string picks
 * the mode: when it is empty or "3", a tap opens PreviewFromPicture, and with any other value a
 * tap toggles the cell's selection. Mode "2" selects every path up front, and mode "4" starts from
 * an empty selection. Because the selection lives in Constants, it outlives the adapter and is
 * shared with any other code that reads Constants.SelectImage.
 */
package com.talrivel.survey.b.android.renrato.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.talrivel.survey.b.android.renrato.DB.DBMobileUploadImg;
import com.talrivel.survey.b.android.renrato.activity.PreviewFromPicture;
import com.talrivel.survey.b.android.renrato.utils.Constants;
import com.talrivel.survey.b.android.renrato.weight.MyImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.renrato.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PictureCenterAdapter extends BaseAdapter{
	private List<String> list;
	private GridView mGridView;
	/**
	 * Updated by every cell's measure callback, so it holds the size of the most recently measured
	 * cell.
	 */
	private Point mPoint = new Point(0, 0);
	private Context context;
    /**
     * These options show the launcher icon while loading, for an empty URI and on failure, cache
     * in memory and on disk, and honour EXIF orientation. They also decode as RGB_565, which takes
     * two bytes per pixel instead of the four of ARGB_8888.
     */
    private DisplayImageOptions options;//相册内图片的显示样式
    private String imageType;
	protected LayoutInflater mInflater;
	private HashMap<String, Boolean> mSelectMap=new HashMap<String, Boolean>() ;
	private List<String> selectlist = new ArrayList<String>();
	private String edit;//是否显示全选
	private DBMobileUploadImg dbMobileUploadImg;
	private Button button;

	/**
	 * Leaves edit null and dbMobileUploadImg unset, so cells behave as in preview mode: taps open
	 * PreviewFromPicture and checkbox visibility stays as the layout defines it.
	 */
	public PictureCenterAdapter(Context context,List<String> list, GridView mGridView,String imageType){
		this.list = list;
		this.mGridView = mGridView;
		this.imageType = imageType;
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_launcher) // resource or drawable
		.showImageForEmptyUri(R.drawable.ic_launcher) // resource or drawable
		.showImageOnFail(R.drawable.ic_launcher) // resource or drawable
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

public PictureCenterAdapter(Context context,List<String> list,GridView mGridView, String edit,String imageType){
		
		this.list = list;
		this.mGridView = mGridView;
		this.edit = edit;
		this.context = context;
		this.imageType = imageType;
		 this.mInflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_launcher) // resource or drawable
		.showImageForEmptyUri(R.drawable.ic_launcher) // resource or drawable
		.showImageOnFail(R.drawable.ic_launcher) // resource or drawable
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		dbMobileUploadImg = new DBMobileUploadImg(context);
		// Mode "4" starts a fresh selection, and mode "2" pre-selects every path in list; the
		// contains check keeps each path at most once, so building a "2" adapter twice adds
		// nothing new.
		if (!TextUtils.isEmpty(edit)) {
			if(edit.equals("4")){
				Constants.SelectImage.clear();
			}
			if(edit.equals("2")){
				for (int i = 0; i < list.size(); i++) {
					if(!Constants.SelectImage.contains(list.get(i))){
						Log.i("KKK", "调用了PictureCenterAdapter**********************");
						Constants.SelectImage.add(list.get(i));
					}
				}
				
			}
		}
		
		
	}
	
	@Override
	public int getCount() {
		return this.list.size();
	}
	
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**   图片的时候在本方法获得  **/
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final String path = "file://"+list.get(position);
		final ViewHolder holder;
		 
		 
		if (convertView == null){
			convertView = mInflater.inflate(R.layout.item_piccenter, null);
			holder=new ViewHolder();
			holder.mImageView = convertView.findViewById(R.id.item_piccenter_iamge);
			holder.mCheckBox = convertView.findViewById(R.id.item_piccenter_checkbox);
			holder.mImageView.setOnMeasureListener(new MyImageView.OnMeasureListener() {
				@Override
				public void onMeasureSize(int width, int height) {
					mPoint.set(width, height);
				}
			});
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
			// A recycled cell first shows the placeholder background, so the previous item's
			// bitmap is not seen while the new one loads.
			holder.mImageView.setImageResource(R.drawable.picandvideo_bg);
		}
		holder.mImageView.setTag(path);
		 
		// The listener is replaced before any setChecked call below, so state changes made while
		// binding reach the listener for this position, never the one left from the item the
		// recycled view showed before. Each such change then only adds a path that is absent or
		// removes one that is present.
		holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.i("KKK", position+"**********************"+isChecked);
				if (isChecked) {
					String imgPath=list.get(position);
					 // In every mode the listener keeps the shared list in step with the box.
					 if(!Constants.SelectImage.contains(imgPath)){
						 Log.i("KKK", "调用了onCheckedChanged**********************");
						 Constants.SelectImage.add(imgPath);
					 }
				}else{
					String imgPath=list.get(position);
					 if(Constants.SelectImage.contains(imgPath)){
						 Constants.SelectImage.remove(imgPath);
					 }
				}
			}
		});
		 
		if (!TextUtils.isEmpty(edit)) {
			if (edit.equals("1")) {//选择上传时
				holder.mCheckBox.setVisibility(View.VISIBLE);
			}else if (edit.equals("2")) {
				Log.i("KKK", "调用了全选");
				holder.mCheckBox.setVisibility(View.VISIBLE);
				holder.mCheckBox.setChecked(Constants.SelectImage.contains(list.get(position)));
			}else if (edit.equals("3")) {
				// In mode "3", each row bind empties the whole shared selection, not just
				// this row's entry.
				Constants.SelectImage.clear();
				
				holder.mCheckBox.setChecked(false);
				holder.mCheckBox.setVisibility(View.GONE);
			}else if (edit.equals("4")) {

				holder.mCheckBox.setVisibility(View.VISIBLE);
			}
		}
		
		 
		 holder.mImageView.setOnClickListener(new View.OnClickListener() {
			 
			@Override
			public void onClick(View v) {
				// In preview mode the intent carries the raw path, its index in list and
				// imageType. In every other mode a tap flips the checkbox, and setChecked also
				// fires the change listener, which makes the same add or remove, so the contains
				// checks stop a duplicate entry.
				if(TextUtils.isEmpty(edit) || edit.equals("3")){
					Intent intent =new Intent(context, PreviewFromPicture.class);
					intent.putExtra("imgPath", list.get(position));
					intent.putExtra("position", position);
					intent.putExtra("imageType", imageType);
					context.startActivity(intent);
				}else{
					boolean isChecked = holder.mCheckBox.isChecked();
					if (isChecked){
							holder.mCheckBox.setChecked(false);
							
							if (Constants.SelectImage.contains(list.get(position))) {//缓存已经包含了这个数据
								Constants.SelectImage.remove(list.get(position));
							}
						}else{
							holder.mCheckBox.setChecked(true);
							if (!Constants.SelectImage.contains(list.get(position))) {
								Log.i("KKK", "调用了**********************");
								Constants.SelectImage.add(list.get(position));
								
							}
						}
				}
				
			}
		});
		
		// Whatever the mode did above, the box finally shows whether this path is in the shared
		// selection; for example, in mode "3" the selection was just cleared, so the box stays
		// unchecked.
		holder.mCheckBox.setChecked(	Constants.SelectImage.contains(list.get(position))?Constants.SelectImage.contains(list.get(position)):false	);
		// The empty listener callbacks leave ImageLoader's default behaviour, with failures
		// showing the launcher icon set in options.
		ImageLoader.getInstance().displayImage(path, holder.mImageView, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				 
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				
			}
		}, new ImageLoadingProgressListener() {
			@Override
			public void onProgressUpdate(String imageUri, View view, int current, int total) {}
		});
		return convertView;
	}
	
	public static class ViewHolder{
		public MyImageView mImageView;
		public CheckBox mCheckBox;
		public FrameLayout fl_item;
	}
	
	public List<String> getSelectItems(){
		
		
		
		return this.selectlist;
	}
	
	
}
