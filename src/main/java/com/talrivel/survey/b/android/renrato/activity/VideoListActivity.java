/*
 * Shows the video files on disk for one case number as a grid, with an edit mode for selecting and
 * deleting them. The case number comes from the launching intent and is shown as the title.
 * getVideoList also sets videoPath, so it must run before any adapter is built, because every
 * adapter receives that path. The menu button switches between view and edit mode by replacing the
 * adapter. Deleting removes each selected file from disk and its matching database row, then
 * rebuilds the grid from the files left on disk.
 */
package com.talrivel.survey.b.android.renrato.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivel.survey.b.android.renrato.BaseActivity;
import com.talrivel.survey.b.android.renrato.DB.DBMobileUploadImg;
import com.talrivel.survey.b.android.renrato.adapter.VideoListActivityAdapter;
import com.talrivel.survey.b.android.renrato.utils.BitmapUtils;
import com.talrivel.survey.b.android.renrato.utils.CreateFile;
import com.talrivel.survey.b.android.renrato.weight.DeletePictureDialog;
import com.renrato.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class VideoListActivity extends BaseActivity implements
		View.OnClickListener,AbsListView.OnScrollListener{
	private Button videolist_back, videolist_menu,videolist_delete;
	private TextView videolist_titletext;
	private GridView videolist_gv;
	/**
	 * True means the grid is in normal view mode and the next menu tap enters edit mode; false
	 * means edit mode is active.
	 */
	private boolean IS_EDITOR = true;
	private List<String> videoList;
	private VideoListActivityAdapter adapter;
	private String caseNo;
	private DBMobileUploadImg dbMobileUploadImg;
	private RelativeLayout videolist_rl_delandupload;
	/**
	 * Folder of the current case's videos; assigned as a side effect of getVideoList.
	 */
	private String videoPath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videolist);
		caseNo = getIntent().getStringExtra("caseNo");
		this.dbMobileUploadImg = new DBMobileUploadImg(this);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		videolist_back = (Button) findViewById(R.id.videolist_back);
		videolist_titletext = (TextView) findViewById(R.id.videolist_titletext);
		videolist_menu = (Button) findViewById(R.id.videolist_menu);
		videolist_gv = (GridView) findViewById(R.id.videolist_gv);
		videolist_rl_delandupload = (RelativeLayout) findViewById(R.id.videolist_rl_delandupload);
		videolist_delete = (Button) findViewById(R.id.videolist_delete);
	}

	@Override
	protected void initEvents() {
		RelativeLayout rl_common_title = (RelativeLayout) findViewById(R.id.videolist_ll);
		rl_common_title.setBackgroundDrawable(BitmapUtils.getBitmapDrawable(
				R.drawable.main_title_bg, this));
		videolist_titletext.setText(caseNo);
		videolist_menu.setText("编辑");
		videolist_back.setOnClickListener(this);
		videolist_menu.setOnClickListener(this);
		videolist_delete.setOnClickListener(this);
		
		// Must come before the adapter below, which reads videoPath that this call assigns.
		this.videoList = this.getVideoList();
		
		adapter = new VideoListActivityAdapter(videoList, videoPath, this,
				false);
		videolist_gv.setAdapter(adapter);
		videolist_gv.setOnScrollListener(this);
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.videoList = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.videolist_back:
			finish();
			break;
		case R.id.videolist_menu:
			// An empty or null list keeps the screen out of edit mode and shows a notice instead.
			if (videoList == null || videoList.size()<=0) {
				Toast.makeText(this, "未发现可编辑的视频", Toast.LENGTH_SHORT).show();
			} else {
				showVideoEditor();
			}
			break;
		case R.id.videolist_delete:
			// Selections live in the adapter, so only an adapter built in edit mode is expected to
			// return any.
			List<String> selectItems = adapter.getSelectItems();
			if (selectItems == null || selectItems.size() == 0) {
				Toast.makeText(this, "请先选中要删除的视频", Toast.LENGTH_SHORT)
						.show();
			} else {
				showDeletePictureDialog();
			}
			break;
		}
	}

	/**
	 * The first button confirms and runs deleteVideo; the second only closes the dialog.
	 */
	private void showDeletePictureDialog() {
		DeletePictureDialog.CheckCaseDialogBuilder builder = new DeletePictureDialog.CheckCaseDialogBuilder(
				VideoListActivity.this);
		builder.setButton1(new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				deleteVideo();
			}
		});
		builder.setButton2(new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		DeletePictureDialog picturedialog = builder.create();
		picturedialog.show();
	}

	/**
	 * For each selected name, the file is removed from videoPath and the row whose ImgName matches
	 * is deleted. Single quotes are doubled so that a name such as it's.mp4 becomes the SQL
	 * literal 'it''s.mp4'. The grid is then reloaded from disk and returned to view mode.
	 */
	private void deleteVideo() {
		List<String> selectItems = adapter.getSelectItems();
		String vName = "";
		DBMobileUploadImg dbMobileUploadImg = new DBMobileUploadImg(VideoListActivity.this);
		for (String vString : selectItems) {
			CreateFile.deleteFile(videoPath, vString);
			vName = vString;
			// 删除数据库中该视频对应的记录（单引号转义）
			dbMobileUploadImg.delete("ImgName = '"+vName.replace("'", "''")+"'");
			Log.i("KKK",vName+"***************");
		}
		// Reloads from disk instead of removing the names from the list, so the grid shows only
		// files that still exist.
		videoList = getVideoList();
		adapter = new VideoListActivityAdapter(videoList, videoPath, this,
				false);
		videolist_gv.setAdapter(adapter);		
		adapter.notifyDataSetChanged();
		videolist_menu.setText("编辑");
		videolist_rl_delandupload.setVisibility(View.GONE);
		// Resets the mode together with the button text and hidden bar, so the next menu tap
		// enters edit mode again.
		IS_EDITOR = true;
	}
	/**
	 * Each toggle builds a new adapter with the edit flag set to match the mode; any earlier
	 * selection is dropped with the old adapter.
	 */
	private void showVideoEditor() {
		if (IS_EDITOR) {
			IS_EDITOR = false;
			videolist_menu.setText("完成");
			adapter = new VideoListActivityAdapter(videoList, videoPath, this,
					true);
			videolist_gv.setAdapter(adapter);			
			videolist_rl_delandupload.setVisibility(View.VISIBLE);
		} else {
			IS_EDITOR = true;
			videolist_menu.setText("编辑");
			VideoListActivityAdapter adapternew = adapter = new VideoListActivityAdapter(videoList, videoPath,
					this, false);	
			videolist_gv.setAdapter(adapternew);			
			videolist_rl_delandupload.setVisibility(View.GONE);
		}
	}

	public List<String> getVideoList() {
		List<String> videoLists = new ArrayList<String>();
		// Reads the case number from the intent again instead of the caseNo field, and stores the
		// folder in videoPath for later adapters and deletes.
		videoPath = CreateFile.getVideoPath(getIntent().getStringExtra("caseNo"));
		Log.i("KKK", "videoPath************:" + videoPath);
		Vector<String> videoFileNameS = CreateFile.getVideoFileName(videoPath);
		for (String videoFile:videoFileNameS) {
			videoLists.add(videoFile);
		}
		return videoLists;
	}
	

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The adapter is marked busy only during a fling and released when the grid is idle or
		// dragged by touch; the redraw below lets it update the visible cells.
		switch (scrollState) {
 		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			adapter.setFlagBusy(false);
 			break;
 		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
 			adapter.setFlagBusy(false);
 			break;
 		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
 			adapter.setFlagBusy(true);
 			break;
	 		default:
	 			break;
		}
		adapter.notifyDataSetChanged();
	}
	@Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }
}
