/*
 * Builds each preview page from a layout and loads the image only when the page's PathDto flag is
 * set. When a page's path is a video thumbnail, the page gets a play button that opens
 * VideoPlayActivity with the video file's path. getItemPosition returns POSITION_NONE, so after
 * the caller changes the flags and calls notifyDataSetChanged, ViewPager discards and recreates
 * every page. Every page instantiation also runs one DBMobileUploadImg query to decide whether its
 * path belongs to a video.
 */
package com.talrivel.survey.b.android.renrato.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talrivel.survey.b.android.renrato.DB.DBMobileUploadImg;
import com.talrivel.survey.b.android.renrato.activity.VideoPlayActivity;
import com.talrivel.survey.b.android.renrato.model.MobileUploadImgDto;
import com.talrivel.survey.b.android.renrato.model.PathDto;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrato.app.R;

import java.util.List;

/**
 * 大图预览：每页一张照片（或视频缩略图）。只有isshow为true的当前页加载大图，
 * 调用方翻页时改isshow并notifyDataSetChanged，各页随之重建。
 * 视频缩略图页显示播放按钮，点击播放对应视频。
 */
public class PreviewFromItemActivityViewPagerAdapter extends PagerAdapter {

	private List<PathDto> pathDtoList;
	private Context context;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private DBMobileUploadImg dbMobileUploadImg;

	public PreviewFromItemActivityViewPagerAdapter(List<PathDto> pathDtoList, Context context) {
		this.pathDtoList = pathDtoList;
		this.context = context;
		inflater = LayoutInflater.from(context);
		dbMobileUploadImg = new DBMobileUploadImg(context);
		imageLoader = ImageLoader.getInstance();
		// Memory and disk caching are off, so every page rebuild decodes the file again. RGB_565
		// uses 2 bytes per pixel instead of the 4 of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher)
				.cacheInMemory(false)
				.cacheOnDisk(false)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public int getCount() {
		return pathDtoList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// 让notifyDataSetChanged后各页按新的isshow重建
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = inflater.inflate(R.layout.item_previewfromitemactivity, container, false);
		ImageView itemPreviewFromItemActivity_iv = view.findViewById(R.id.ItemPreviewFromItemActivity_iv);
		View itemPreviewFromItemActivity_playVideo = view.findViewById(R.id.ItemPreviewFromItemActivity_playVideo);
		PathDto pathDto = pathDtoList.get(position);
		// Pages without the flag get no displayImage call, so they show only what the layout gives
		// the ImageView.
		if (pathDto.getIsshow()) {
			imageLoader.displayImage(pathDto.getFilepath(), itemPreviewFromItemActivity_iv, options);
		}
		// 视频以缩略图路径出现在列表里，按缩略图路径查出视频文件
		final MobileUploadImgDto video = findVideoByThumbnail(pathDto.getFilepath());
		if (video != null) {
			itemPreviewFromItemActivity_playVideo.setVisibility(View.VISIBLE);
			// The listener captures the final record found for this page, so a tap plays that
			// page's own video.
			itemPreviewFromItemActivity_playVideo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, VideoPlayActivity.class);
					intent.putExtra("mediapath", video.getImgPath());
					context.startActivity(intent);
				}
			});
		} else {
			itemPreviewFromItemActivity_playVideo.setVisibility(View.GONE);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	private MobileUploadImgDto findVideoByThumbnail(String filepath) {
		String path = filepath.startsWith("file://") ? filepath.substring("file://".length()) : filepath;
		try {
			// sqlEscapeString wraps the path in quotes and doubles any single quote inside it, so
			// a path with an apostrophe still forms one literal. FileFlag '1' limits matches to
			// video records.
			List<MobileUploadImgDto> videos = dbMobileUploadImg.queryImageByCondition("FileFlag = '1' and VideoThumbnailpath = "
					+ DatabaseUtils.sqlEscapeString(path));
			// When several records share a thumbnail, only the first is used. A null result, an
			// empty result or an exception all return null, so the page counts as a photo and its
			// play button is hidden.
			if (videos != null && videos.size() > 0) {
				return videos.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
