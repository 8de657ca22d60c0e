/*
 * Shows one row per entry of typeList, with a photo type name, a horizontal strip of that type's
 * images read from the local image database, and buttons to take a photo or show an example. The
 * case number is read once from the "config" preferences in the constructor. Each bind converts
 * the type name with DataUtils and queries DBMobileUploadImg for rows matching that caseNo and
 * ImgType. The adapter also listens to the scrolling of strips that have images. A position tag on
 * each strip lets it save the first visible image and its left offset into the matching POJOData,
 * and getView restores them when the row is bound again.
 */
package com.talrivel.survey.b.android.renrato.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivel.survey.b.android.renrato.DB.DBMobileUploadImg;
import com.talrivel.survey.b.android.renrato.activity.PreviewFromItemActivity;
import com.talrivel.survey.b.android.renrato.activity.TakePhotoActivity;
import com.talrivel.survey.b.android.renrato.model.MobileUploadImgDto;
import com.talrivel.survey.b.android.renrato.utils.DataUtils;
import com.talrivel.survey.b.android.renrato.weight.POJOData;
import com.talrivel.survey.b.android.renrato.weight.TwoWayView;
import com.renrato.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 新的拍摄机影像ListAdapter
 * 
 */
public class NewPhototypeandvideoActivityListAdapter extends BaseAdapter implements TwoWayView.OnScrollListener {


	private Activity context;
	private List<POJOData> mVerticalList;
	private TwoWayView addvideo_mTwoWayView;
	//四种item的枚举类型
	public static final int ItemType_takepic = 0;//拍照
	public static final int ItemType_continueadd = 1;//点击继续添加
	public static final int ItemType_addvideo = 2;//添加视频
	public static final int ItemType_docunmentconfirm = 3;//确认提交
	
	LayoutInflater inflater;
	private List<String> strings;
	private ArrayList<String> photoTypeList;
	private List<Integer> typeList;
	private String iamgeType;
	private HashMap<String, List<MobileUploadImgDto>> mobileUploadImgDtoMap;
	private View.OnClickListener addVideoLisener;
	private List<MobileUploadImgDto> videoList;
	private List<MobileUploadImgDto> mobileUploadImgDtoList;
	private SharedPreferences sp;
	private String caseNo;
	private DBMobileUploadImg dbMobileUploadImg;
	private DataUtils dataUtils;
	private TakePicViewHolder takePicViewHolder;
	private ContinueAddViewHolder continueAddViewHolder;
	
	private AddVideoViewHolder addVideoViewHolder;
	private DocunmentConfirmViewHolder confirmViewHolder;
	private Button new_phototypeandvideo_continueAdd;
	private Button new_phototypeandvideo_addVideo;
	private Button new_phototypeandvideo_docunmentConfirm;

	public NewPhototypeandvideoActivityListAdapter(Activity context,
			List<POJOData> mVerticalList, ArrayList<String> photoTypeList,
			List<Integer> typeList, View.OnClickListener addVideoLisener,
			List<MobileUploadImgDto> videoList) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mVerticalList = mVerticalList;
		this.photoTypeList = photoTypeList;
		this.typeList = typeList;
		this.addVideoLisener = addVideoLisener;
		this.videoList = videoList;
		strings = new ArrayList<String>();
		sp = context
				.getSharedPreferences("config", context.MODE_PRIVATE);
		// The case number is fixed when the adapter is built, so later preference changes are not
		// seen; an empty string is used when none is stored.
		caseNo = sp.getString("caseNumber", "");
		dataUtils = new DataUtils();
		dbMobileUploadImg = new DBMobileUploadImg(context);
		mobileUploadImgDtoMap = new HashMap<String, List<MobileUploadImgDto>>();

	}

	@Override
	public int getCount() {
		// The row count comes from typeList, but getView indexes photoTypeList and mVerticalList
		// with the same position, so both need at least as many entries as typeList.
		return typeList.size();
	}

	@Override
	public Object getItem(int position) {
		return typeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		getItemViewType(position); // 获取item的类型
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_new_phototypeandvideo, null);
			takePicViewHolder = new TakePicViewHolder();
			takePicViewHolder.mTwoWayView = (TwoWayView) convertView
					.findViewById(R.id.mTwoWayView);
			takePicViewHolder.new_item_tv_phototype = (TextView) convertView
					.findViewById(R.id.new_item_tv_phototype);
			takePicViewHolder.item_new_takephoto_btn = (Button) convertView
					.findViewById(R.id.item_new_takephoto_btn);
			takePicViewHolder.item_new_example_btn = (Button) convertView
					.findViewById(R.id.item_new_example_btn);
			convertView.setTag(takePicViewHolder);
		} else {
			takePicViewHolder = (TakePicViewHolder) convertView.getTag();
		}
		iamgeType = photoTypeList.get(position);
		takePicViewHolder.new_item_tv_phototype.setText(iamgeType);
		// The database is queried on every bind, and the result replaces any earlier map entry for
		// this type name; because of this put, the containsKey check below passes for every row,
		// and a null result from a failed query still hides the strip.
		mobileUploadImgDtoMap.put(iamgeType, getImageList(iamgeType));
		// The strip is hidden first so that a recycled row which showed images for another type
		// does not keep them when this type has none.
		takePicViewHolder.mTwoWayView.setVisibility(View.GONE);
		if (mobileUploadImgDtoMap.containsKey(iamgeType)) {
			mobileUploadImgDtoList = mobileUploadImgDtoMap.get(iamgeType);
			if (mobileUploadImgDtoList != null && mobileUploadImgDtoList.size() > 0) {
				takePicViewHolder.mTwoWayView.setVisibility(View.VISIBLE);
				takePicViewHolder.mTwoWayView.setOnScrollListener(this);
				takePicViewHolder.twoWayAdapter = new TwoWayAdapter(context,
						mobileUploadImgDtoList);
				takePicViewHolder.mTwoWayView.setAdapter(takePicViewHolder.twoWayAdapter);
			}
		}
		takePicViewHolder.item_new_takephoto_btn
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						//拍照
						Intent intent = new Intent(context,
								TakePhotoActivity.class);
						// Only the full list of types is passed; unlike the tapped row's type, no
						// selected type goes with the intent.
						intent.putStringArrayListExtra("photoTypeList",
								photoTypeList);
						context.startActivity(intent);

					}
				});
		takePicViewHolder.item_new_example_btn
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 示例按钮的点击事件
						Toast.makeText(context, "陈奕迅", Toast.LENGTH_SHORT).show();

					}
				});
		// The position tag is how onScrollStateChanged, shared by every strip, finds the POJOData
		// that a scrolled strip belongs to.
		takePicViewHolder.mTwoWayView.setTag(position);
		takePicViewHolder.mTwoWayView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						Intent intent = new Intent(context,
								PreviewFromItemActivity.class);
						// The preview gets the case number and this row's type; the index of the
						// tapped image (arg2) is not put on the intent.
						intent.putExtra("caseNo", caseNo);

						intent.putExtra("photoType",
								photoTypeList.get(position));
						context.startActivity(intent);
					}
				});
		// Restores the first visible image and its left pixel offset saved by
		// onScrollStateChanged, so a strip keeps its scroll position after its row is recycled and
		// bound again.
		takePicViewHolder.mTwoWayView.setSelectionFromOffset(mVerticalList.get(position).getIndex(), mVerticalList.get(position).getOffSet());
		
		return convertView;
	}
	
	class TakePicViewHolder {
        TwoWayView mTwoWayView;
        TwoWayAdapter twoWayAdapter;
        TextView new_item_tv_phototype;
        Button item_new_takephoto_btn;
        Button item_new_example_btn;
    }

	@Override
	public void onScrollStateChanged(TwoWayView view, int scrollState) {
		// 2: fling
		if (scrollState != 2) {
			// Save the position and left offset.
			int index = view.getFirstVisiblePosition();
			View v = view.getChildAt(0);
			int left = (v == null) ? 0 : v.getLeft();
			mVerticalList.get((Integer) view.getTag()).setIndex(index);
			mVerticalList.get((Integer) view.getTag()).setOffSet(left);
		}
	}

	@Override
	public void onScroll(TwoWayView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	private List<MobileUploadImgDto> getImageList(String string) {
		// The display name is converted to its stored code before querying; on any exception the
		// stack trace is printed and null is returned, which getView treats like having no images.
		String imageType = dataUtils.ImageType2code(string);
		List<MobileUploadImgDto> imageByCondition = null;
		try {
			imageByCondition = dbMobileUploadImg
					.queryImageByCondition("caseNo = " + "'" + escapeSql(caseNo) + "'"
							+ " and " + "ImgType = " + "'" + escapeSql(imageType) + "'");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return imageByCondition;
	}

	// Doubles single quotes so a value cannot break out of its SQL string literal
	private static String escapeSql(String value) {
		// For example "O'Neil" becomes "O''Neil"; null is returned unchanged, and string
		// concatenation then writes the word null between the quotes.
		return value == null ? null : value.replace("'", "''");
	}

	class ContinueAddViewHolder {
        Button new_phototypeandvideo_continueAdd;	
    }
	
	class AddVideoViewHolder {
		AddVideoTwoWayAdapter addvideo_twoWayAdapter;
		Button new_phototypeandvideo_addVideo;
		TwoWayView addvideo_TwoWayView;
	}
	
	class DocunmentConfirmViewHolder {
		Button new_phototypeandvideo_docunmentConfirm;
	}
}
