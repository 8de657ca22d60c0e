/*
 * Lets a screen take an avatar either by camera or from the gallery, through a bottom-sheet
 * dialog. ShowPickDialog stores the caller's handler and starts the chosen activity.
 * onActivityResult then receives the picture: a camera thumbnail is handled at once, while a
 * gallery image is decoded with subsampling on a worker thread. Both paths end in saveIcon, which
 * crops the image, scales it and writes it to a JPEG before messaging the handler.
 */
package com.renrato.app.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.renrato.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 头像上传界面基类：ShowPickDialog 让用户拍照或从相册选图，图片按中心裁成正方形缩小后
 * 存到 iconFile、放进 photoBitmap，然后给传入的 handler 发消息：0 成功，-1 失败
 */
public class BaseUpLoadActivity extends BaseActivity {
	/**
	 * Request codes that let onActivityResult tell a camera result from a gallery result.
	 */
	private static final int REQUEST_CAMERA = 101;
	private static final int REQUEST_ALBUM = 102;
	/** 头像边长（像素） */
	private static final int ICON_SIZE = 200;

	/**
	 * Set only after a successful save; until then both are null, and each new pick replaces the
	 * previous values.
	 */
	protected File iconFile;
	protected Bitmap photoBitmap;
	/**
	 * Each call to ShowPickDialog replaces it; results arriving while it is null are ignored.
	 */
	private Handler mPickHandler;

	/**
	 * 弹出“从相册选择 / 拍照”对话框，结果通过 handler 通知
	 */
	public void ShowPickDialog(Handler handler) {
		mPickHandler = handler;
		// The dialog uses a transparent frame style and is placed at the bottom of the screen
		// further down.
		final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		View view = getLayoutInflater().inflate(R.layout.choose_dialog, null);
		Button albumButton = view.findViewById(R.id.photo);
		albumButton.setText("从相册选择");
		Button cameraButton = view.findViewById(R.id.takepic);
		cameraButton.setText("拍照");
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.photo:
					Intent album = new Intent(Intent.ACTION_PICK);
					album.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(album, REQUEST_ALBUM);
					break;
				case R.id.takepic:
					// Without EXTRA_OUTPUT the camera returns a small bitmap in "data", which is
					// enough for an avatar.
					startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
					break;
				default:
					break;
				}
				// Any tap on the dialog's buttons closes it, whether or not an activity was
				// started.
				dialog.dismiss();
			}
		};
		albumButton.setOnClickListener(click);
		cameraButton.setOnClickListener(click);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Setting y to the display height with full width places the dialog at the bottom edge;
		// onWindowAttributesChanged applies these values to the window.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or one with no stored handler, returns without sending any message, so
		// the caller hears nothing in that case.
		if (resultCode != RESULT_OK || mPickHandler == null) {
			return;
		}
		if (requestCode == REQUEST_CAMERA) {
			// A missing intent or extras bundle gives a null bitmap, which saveIcon reports as
			// failure (-1).
			Bitmap bitmap = data == null || data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
			saveIcon(bitmap);
		} else if (requestCode == REQUEST_ALBUM) {
			final Uri uri = data == null ? null : data.getData();
			// Gallery pictures can be large, so they are decoded off the UI thread.
			new Thread() {
				@Override
				public void run() {
					// saveIcon runs on this worker thread here; Handler.sendEmptyMessage hands the
					// result to the handler's own thread.
					saveIcon(uri == null ? null : decodeUri(uri));
				}
			}.start();
		}
	}

	/**
	 * 按 ICON_SIZE 的两倍左右采样读入，避免大图占满内存
	 */
	private Bitmap decodeUri(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// First pass: inJustDecodeBounds fills in only the width and height, without
			// allocating pixels.
			options.inJustDecodeBounds = true;
			// The stream is opened twice because the bounds pass consumes the first one.
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int sample = 1;
			// The sample size keeps doubling while the halved short side would still be at least
			// 400 (2 × ICON_SIZE). A 3000×4000 photo gives 1500 ≥ 400 (sample 2), then 750 ≥ 400
			// (sample 4), then 375 < 400, so it stops at 4 and decodes 750×1000. An image whose
			// short side is under 800 stays at sample 1.
			while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= ICON_SIZE * 2) {
				sample *= 2;
			}
			// A fresh Options object clears inJustDecodeBounds so that the second pass returns
			// real pixels.
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 中心裁成正方形、缩到 ICON_SIZE，写入 iconFile 后通知 handler
	 */
	private void saveIcon(Bitmap source) {
		if (source == null) {
			mPickHandler.sendEmptyMessage(-1);
			return;
		}
		try {
			// The crop takes the centre square, e.g. a 300×400 image gives side 300 starting at x
			// 0, y 50. It is then scaled to 200×200.
			int side = Math.min(source.getWidth(), source.getHeight());
			Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2,
					(source.getHeight() - side) / 2, side, side);
			photoBitmap = Bitmap.createScaledBitmap(square, ICON_SIZE, ICON_SIZE, true);
			// The file is always user_icon.jpg in the app cache directory, so each save overwrites
			// the last one.
			iconFile = new File(getCacheDir(), "user_icon.jpg");
			FileOutputStream out = new FileOutputStream(iconFile);
			// JPEG at quality 90; a failure while writing the file sends -1 instead of 0.
			photoBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			mPickHandler.sendEmptyMessage(0);
		} catch (Exception e) {
			e.printStackTrace();
			mPickHandler.sendEmptyMessage(-1);
		}
	}

	/**
	 * 提交期间禁用按钮，防止重复提交
	 */
	public void setButtonClickable(boolean clickable, Button button) {
		// Sets both flags so the button neither reacts to taps nor looks active while a submission
		// is in progress.
		button.setClickable(clickable);
		button.setEnabled(clickable);
	}
}
