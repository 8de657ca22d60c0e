/*
 * Lists the given photo types, one row each, with a take-photo button, an example button and a
 * single-row grid of images inside a HorizontalScrollView. The grid appears when the local image
 * database holds images of that type for the current case. Each bind reads the case number from
 * the "config" preferences, converts the type name with DataUtils and queries DBMobileUploadImg,
 * then sizes the grid so all images sit in one horizontally scrolling row. Tapping an image stores
 * the row's type under "photoType" in the same preferences and then starts
 * PreviewFromItemActivity, with no extras on the intent.
 */
package com.talrivel.survey.b.android.renrato.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivel.survey.b.android.renrato.DB.DBMobileUploadImg;
import com.talrivel.survey.b.android.renrato.activity.PreviewFromItemActivity;
import com.talrivel.survey.b.android.renrato.activity.TakePhotoActivity;
import com.talrivel.survey.b.android.renrato.model.MobileUploadImgDto;
import com.talrivel.survey.b.android.renrato.utils.DataUtils;
import com.renrato.app.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoTypeAndVideoActivityAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<String> photoTypeList;
	private Activity activity;
	private String caseNo;

	public PhotoTypeAndVideoActivityAdapter(Activity activity,ArrayList<String> photoTypeList) {
		this.activity = activity;
		this.photoTypeList = photoTypeList;
		this.inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return photoTypeList.size();
	}

	@Override
	public Object getItem(int position) {
		return photoTypeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Declared final so the click listeners created below can capture this row's type.
		final String photoType = photoTypeList.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_phototypeandvideo,
					null);
			holder = new ViewHolder();
			holder.item_tv_phototype = (TextView) convertView
					.findViewById(R.id.item_tv_phototype);
			holder.item_takephoto_btn = (Button) convertView
					.findViewById(R.id.item_takephoto_btn);
			holder.item_example_btn = (Button) convertView
					.findViewById(R.id.item_example_btn);
			holder.item_hsv = (HorizontalScrollView) convertView
					.findViewById(R.id.item_hsv);
			holder.item_gridview = (GridView) convertView
					.findViewById(R.id.item_gridview);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.item_tv_phototype.setText(photoType
				);
		holder.item_takephoto_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity ,TakePhotoActivity.class);
				intent.putStringArrayListExtra("photoTypeList",photoTypeList);
				activity.startActivity(intent);
			}
		});
		holder.item_example_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
        // Re-read on every bind, so a changed case number shows on the next bind; the database
        // helper and DataUtils are also created anew for each row.
        caseNo = activity.getSharedPreferences("config",Context.MODE_PRIVATE).getString("caseNumber", "");
        DBMobileUploadImg dbMobileUploadImg = new DBMobileUploadImg(activity);
		dataUtils = new DataUtils();
        List<MobileUploadImgDto> mobileUploadImgDtoList;
        try {
            String type2code = dataUtils.ImageType2code(photoType);
            // Both values are escaped because they are placed inside quoted SQL string literals.
            mobileUploadImgDtoList = dbMobileUploadImg
                    .queryImageByCondition("caseNo = " + "'"
                            + escapeSql(caseNo) + "'" + " and "
                            + "ImgType = " + "'"
                            + escapeSql(type2code) + "'");
            if (mobileUploadImgDtoList != null && mobileUploadImgDtoList.size() > 0) {
                holder.item_hsv.setVisibility(View.VISIBLE);
                HorizontalGridViewAdapter horizontalGridViewAdapter = new HorizontalGridViewAdapter(mobileUploadImgDtoList, activity,1);
                holder.item_gridview.setAdapter(horizontalGridViewAdapter);
                int size = mobileUploadImgDtoList.size();
                DisplayMetrics dm = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                float densityPixels = dm.density; //系统密度
                // One column per image, each 110 dp wide in pixels, so the grid never wraps and
                // the scroll view scrolls it sideways; e.g. 3 images at density 2.0 give a 660 px
                // wide grid with 200 px columns and 10 px spacing. The height stays at 300 px and
                // is not scaled by density.
                int w_screen = (int) (size*110 * densityPixels);
                int columnWidth = (int) (100* densityPixels);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w_screen,300);
                holder.item_gridview.setLayoutParams(params);
                holder.item_gridview.setColumnWidth(columnWidth);
                holder.item_gridview.setHorizontalSpacing(10);
                holder.item_gridview.setStretchMode(GridView.NO_STRETCH);
                holder.item_gridview.setNumColumns(size);
            } else {
                holder.item_hsv.setVisibility(View.GONE);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        holder.item_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity,PreviewFromItemActivity.class);
                SharedPreferences sp = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                // commit writes the type before the activity starts; the type travels only through
                // preferences, and the tapped image's position is not passed on.
                edit.putString("photoType", photoType);
                edit.commit();
                activity.startActivity(intent);
            }
        });
		return convertView;
	}

    // Doubles single quotes so a value cannot break out of its SQL string literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    private DataUtils dataUtils;

    class ViewHolder {
		public TextView item_tv_phototype;
		public Button item_takephoto_btn;
		public Button item_example_btn;
		public HorizontalScrollView item_hsv;
		public GridView item_gridview;
	}
}
