/*
 * Queries the media store in the background for every image path, newest first, and groups the
 * paths by parent folder in first-seen order. The grid therefore lists folders by their latest
 * image, and each folder's path list stays newest first. The background task builds its own map;
 * the result replaces albumList on the UI thread before the adapter is refreshed. Tapping a cell
 * passes that folder's paths and the incoming case number on to SelectPictureActivity.
 */
package com.talrivel.survey.b.android.renrato.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivel.survey.b.android.renrato.BaseActivity;
import com.talrivel.survey.b.android.renrato.utils.BitmapUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrato.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 手机相册：把手机里的图片按所在文件夹分组，每个文件夹一格（封面、文件夹名、张数）。
 * 点一个文件夹，带着该文件夹的图片路径（"data"）和案件号（"caseNo"）进入SelectPictureActivity选图。
 */
public class AlbumActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Button album_back;
	private Button album_menu;
	private TextView album_titletext;
	private GridView album_gv;
	/**
	 * Taken from the starting intent and only handed on to SelectPictureActivity; null when the
	 * intent carries none.
	 */
	private String caseNo;
	/**
	 * Read by the grid adapter and the click handler, and replaced only in onPostExecute on the UI
	 * thread.
	 */
	private List<Album> albumList = new ArrayList<Album>();
	private AlbumAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		caseNo = getIntent().getStringExtra("caseNo");
		album_back = (Button) findViewById(R.id.album_back);
		album_menu = (Button) findViewById(R.id.album_menu);
		album_titletext = (TextView) findViewById(R.id.album_titletext);
		album_gv = (GridView) findViewById(R.id.album_gv);
	}

	@Override
	protected void initEvents() {
		RelativeLayout rl_common_title = (RelativeLayout) findViewById(R.id.rl_common_title);
		// setBackgroundDrawable is the older name of setBackground.
		rl_common_title.setBackgroundDrawable(BitmapUtils.getBitmapDrawable(R.drawable.main_title_bg, this));
		album_titletext.setText("相册");
		album_menu.setVisibility(View.INVISIBLE);
		album_back.setOnClickListener(this);
		adapter = new AlbumAdapter();
		album_gv.setAdapter(adapter);
		album_gv.setOnItemClickListener(this);
		loadAlbums();
	}

	/**
	 * 在后台查询媒体库里的全部图片（新的在前），按所在文件夹分组
	 */
	private void loadAlbums() {
		new AsyncTask<Void, Void, List<Album>>() {
			@Override
			protected List<Album> doInBackground(Void... params) {
				// LinkedHashMap keeps folders in the order their first, and therefore newest,
				// image appears.
				Map<String, Album> albums = new LinkedHashMap<String, Album>();
				// Only the file path column is read; sorting by DATE_MODIFIED descending makes
				// each album's first path its newest picture.
				Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Images.Media.DATA }, null, null,
						MediaStore.Images.Media.DATE_MODIFIED + " desc");
				// A null cursor leaves the map empty, which leads to the empty-album toast.
				if (cursor != null) {
					while (cursor.moveToNext()) {
						String path = cursor.getString(0);
						if (path == null) {
							continue;
						}
						File parent = new File(path).getParentFile();
						// The folder's absolute path is the key, so same-named folders in
						// different places stay separate albums; paths without a parent share the
						// empty key and an empty name.
						String folder = parent == null ? "" : parent.getAbsolutePath();
						Album album = albums.get(folder);
						if (album == null) {
							album = new Album();
							album.name = parent == null ? "" : parent.getName();
							albums.put(folder, album);
						}
						// For example /sdcard/DCIM/a.jpg and /sdcard/DCIM/b.jpg end up in one
						// album named DCIM holding two paths.
						album.paths.add(path);
					}
					cursor.close();
				}
				return new ArrayList<Album>(albums.values());
			}

			@Override
			protected void onPostExecute(List<Album> result) {
				// Swapping the contents here, on the UI thread, means the adapter never sees a
				// half-built list.
				albumList.clear();
				albumList.addAll(result);
				adapter.notifyDataSetChanged();
				if (albumList.isEmpty()) {
					showShortToast("相册中没有图片");
				}
			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.album_back:
			// The back button only closes this screen; other ids are ignored.
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, SelectPictureActivity.class);
		// The album's own path list goes out as a string-array-list extra, in newest-first order.
		intent.putStringArrayListExtra("data", albumList.get(position).paths);
		intent.putExtra("caseNo", caseNo);
		startActivity(intent);
	}

	/**
	 * 一个相册（文件夹）：名称和其中的图片路径
	 */
	private static class Album {
		String name;
		/**
		 * Never empty once the album is in albumList, because an album is created only together
		 * with its first path, so getView can read index 0.
		 */
		ArrayList<String> paths = new ArrayList<String>();
	}

	private class AlbumAdapter extends BaseAdapter {

		private LayoutInflater inflater = LayoutInflater.from(AlbumActivity.this);
		private ImageLoader imageLoader = ImageLoader.getInstance();
		/**
		 * Thumbnails are cached in memory only and decoded as RGB_565 to halve memory per pixel.
		 * They are rotated by EXIF orientation, and the launcher icon shows while loading or on
		 * failure.
		 */
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher)
				.cacheInMemory(true)
				.cacheOnDisk(false)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		@Override
		public int getCount() {
			return albumList.size();
		}

		@Override
		public Object getItem(int position) {
			return albumList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// The row view is inflated once and then reused, so its three child views are looked
			// up only when the row is first created.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_albumgridview, parent, false);
				holder = new ViewHolder();
				holder.group_image = convertView.findViewById(R.id.group_image);
				holder.group_title = convertView.findViewById(R.id.group_title);
				holder.group_count = convertView.findViewById(R.id.group_count);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Album album = albumList.get(position);
			holder.group_title.setText(album.name);
			holder.group_count.setText(Integer.toString(album.paths.size()));
			// 封面用文件夹里最新的一张
			imageLoader.displayImage("file://" + album.paths.get(0), holder.group_image, options);
			return convertView;
		}

		class ViewHolder {
			ImageView group_image;
			TextView group_title;
			TextView group_count;
		}
	}

}
