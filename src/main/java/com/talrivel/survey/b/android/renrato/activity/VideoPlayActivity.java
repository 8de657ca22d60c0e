/*
 * Plays a single video whose location arrives as the "mediapath" intent extra, in a screen locked
 * to portrait. The path is parsed as a URI, and the VideoView gets a standard media controller and
 * starts playing as soon as the views are set up. A title bar with a back button closes the
 * screen.
 */
package com.talrivel.survey.b.android.renrato.activity;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.talrivel.survey.b.android.renrato.BaseActivity;
import com.talrivel.survey.b.android.renrato.utils.BitmapUtils;
import com.renrato.app.R;

public class VideoPlayActivity extends BaseActivity{

    private VideoView videoView;
	private Button videoplay_back;
	private TextView videoplay_titletext;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Sets the orientation before the layout is inflated, so the screen opens in portrait from
      // the start.
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      setContentView(R.layout.videoplayer);
      initViews();
      initEvents();
    }

	@Override
	protected void initViews() {
		// 获取需要播放的视频路径
		String mediapath = getIntent().getStringExtra("mediapath");
		// 找到VideoView控件
		videoView = (VideoView) findViewById(R.id.video_view);
		videoplay_back = (Button) findViewById(R.id.videoplay_back);
		videoplay_titletext = (TextView) findViewById(R.id.videoplay_titletext);
		// 把路径解析成一个URI
		Uri uri = Uri.parse(mediapath);
		// 设置播放器的外观
		videoView.setMediaController(new MediaController(this));
		// 设置播放的路径
		videoView.setVideoURI(uri);
		// 开始播放
		videoView.start();
		// 获取焦点
		videoView.requestFocus();
	}

	@Override
	protected void initEvents() {
		RelativeLayout rl_common_title = (RelativeLayout) findViewById(R.id.rl_common_title);
		rl_common_title.setBackgroundDrawable(BitmapUtils.getBitmapDrawable(R.drawable.main_title_bg, this));	
		videoplay_titletext.setText("视频播放");
		// Finishing the activity ends playback together with the screen.
		videoplay_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
