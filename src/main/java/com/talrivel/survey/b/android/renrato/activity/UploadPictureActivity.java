/*
 * Lists the images still waiting to be uploaded for one case and uploads them one by one on a
 * background thread behind a horizontal progress dialog. The case number comes from the "caseNo"
 * Intent extra, and initViews creates dbImage before onResume calls setAdapter. setAdapter
 * rebuilds selectItems with an empty placeholder at index 0 followed by existing file paths. The
 * upload and count checks rely on that layout. The worker thread posts one message per file to
 * UploadPictureHandler, which shows a toast and calls setAdapter again.
 */
package com.talrivel.survey.b.android.renrato.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivel.survey.b.android.renrato.BaseActivity;
import com.talrivel.survey.b.android.renrato.DB.DBMobileUploadImg;
import com.talrivel.survey.b.android.renrato.adapter.UploadDocumentAdapter;
import com.talrivel.survey.b.android.renrato.model.MobileUploadImgDto;
import com.talrivel.survey.b.android.renrato.model.PolicyDto;
import com.talrivel.survey.b.android.renrato.utils.BitmapUtils;
import com.talrivel.survey.b.android.renrato.utils.CreateFile;
import com.talrivel.survey.b.android.renrato.utils.PictureUploadUtils;
import com.talrivel.survey.b.android.renrato.weight.IsUpLoadDialog;
import com.talrivel.survey.b.android.renrato.weight.SelectPicPopupWindow;
import com.renrato.app.R;

import java.util.ArrayList;
import java.util.List;

public class UploadPictureActivity extends BaseActivity implements
		View.OnClickListener {

	// 后退
	private Button uploaddocument_back;

	private Button uploaddocument_menu;

	private TextView uploaddocument_titletext;

	private SelectPicPopupWindow picPopupWindow;

	private PolicyDto policyDto;
	private GridView uploaddocument_gv;
	private List<MobileUploadImgDto> mobileUploadImgList;
	private ArrayList<String> selectItems;
	private DBMobileUploadImg dbImage;
	private Context context;
	private ImageView uploaddocument_iv;
	private String caseNo;

	private Handler uploadPictureHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uploadpicture);
		policyDto = (PolicyDto) this.getIntent().getSerializableExtra(
				"policyDto");
		caseNo = this.getIntent().getStringExtra("caseNo");
		initViews();
		initEvents();
	}

	/**
	 * 初始化
	 */
	@Override
	protected void initViews() {
		context = this.getContext();
		dbImage = new DBMobileUploadImg(context);
		uploaddocument_back = (Button) this
				.findViewById(R.id.uploaddocument_back);

		uploaddocument_menu = (Button) this
				.findViewById(R.id.uploaddocument_menu);

		uploaddocument_titletext = (TextView) this
				.findViewById(R.id.uploaddocument_titletext);

		uploaddocument_gv = (GridView) this.findViewById(R.id.uploaddocument_gv);
	}

	/**
	 * 对事件进行初始化
	 */
	@Override
	protected void initEvents() {
		// 标题栏背景
		RelativeLayout uploaddocument_title = (RelativeLayout) this
				.findViewById(R.id.uploaddocument_title);

		uploaddocument_title.setBackgroundDrawable(BitmapUtils
				.getBitmapDrawable(R.drawable.main_title_bg, this));

		uploaddocument_back.setOnClickListener(this);
		uploaddocument_menu.setOnClickListener(this);

		uploaddocument_menu.setText("上传");
		uploaddocument_back.setText("取消");
		uploaddocument_titletext.setText("上传单证");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 刷新待上传图片
		setAdapter();

	}

	public void setAdapter() {
		// Pending rows are those for this case with SupplyFlag 1 and uploadFlag 1 or 3. Quotes in
		// caseNo are doubled to keep it inside the literal.
		String condition = " caseNo =" + "'" + String.valueOf(caseNo).replace("'", "''") + "' and SupplyFlag = '1' and uploadFlag in (1,3) ";
		try {
			// If the query throws, the exception is swallowed and selectItems stays empty without
			// its placeholder. The adapter is still set.
			selectItems = new ArrayList<String>();
			mobileUploadImgList = dbImage
					.queryImageByCondition(condition);
			// The empty first entry is the placeholder slot. For example, 3 pending files that all
			// exist give a list of 4.
			selectItems.add("");
			if (mobileUploadImgList != null && mobileUploadImgList.size() > 0) {
				for (MobileUploadImgDto image : mobileUploadImgList) {
					String filePath = image.getImgPath();
					if (CreateFile.fileIsExists(filePath)) {
						selectItems.add(filePath);
					} else {
						// Database rows whose file no longer exists on disk are deleted, so they
						// never reach the grid or the upload thread.
						dbImage.deleteByPath(filePath);
					}
				}

			}
		} catch (Exception e) {
		}
		UploadDocumentAdapter adapter = new UploadDocumentAdapter(this,
				selectItems, caseNo);
		uploaddocument_gv.setAdapter(adapter);
	}

	// 添加事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.uploaddocument_back:
			this.finish();
			break;
		case R.id.uploaddocument_menu:
			// 首项为占位项，故需大于1
			if (selectItems != null && selectItems.size() > 1) {
				showIsUpLoadDialog();
			} else {
				this.showShortToast("请添加需上传图片");
			}
			break;
		default:
			break;
		}
	}

	private void showIsUpLoadDialog() {
		// 点击上传单证弹出框,是否要上传图片
		IsUpLoadDialog.IsUpLoadDialogBuilder builder = new IsUpLoadDialog.IsUpLoadDialogBuilder(
				this);

		builder.setButton1(new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setButton2(new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// This passes the list object current at this moment. Each later setAdapter call
				// assigns a new list to selectItems, so the running thread keeps iterating the
				// original one.
				showUploadDialog(selectItems);
				dialog.dismiss();
			}
		});
		builder.create().show();

	}

	/**
	 * 在子线程中上传图片
	 * 
	 * @param pathList
	 */
	private void showUploadDialog(final List<String> pathList) {
		// Subtracts one for the placeholder. With 4 entries, max is 3, and the thread increments
		// progress once per non-empty path, so it ends at 3.
		int max = pathList.size() - 1;
		// Created on the UI thread with the no-argument constructor, so the handler is bound to
		// the main looper and handleMessage runs where toasts and adapter changes are allowed.
		uploadPictureHandler = new UploadPictureHandler();
		// *********************************显示滚动条进度
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setTitle("上传图片");
		progressDialog.setMax(max);
		progressDialog.setMessage("正在上传，请稍后。");
		progressDialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				PictureUploadUtils pictureUploadUtils = new PictureUploadUtils(
						context);
				for (int i = 0; i < pathList.size(); i++) {
					String filePath = pathList.get(i);
					// The empty placeholder is skipped. count carries the list index, so the first
					// real image reports "1".
					if (!TextUtils.isEmpty(filePath)) {
						String resultCode = pictureUploadUtils
								.uploadFile(filePath);
						// Success and failure post the same message shape. Only the handler
						// distinguishes them, by comparing resultCode with "1".
						if (resultCode.equals("1")) {
							progressDialog.incrementProgressBy(1);
							Message message = new Message();
							Bundle bundle = new Bundle();
							bundle.putString("resultCode", resultCode);
							bundle.putString("count", i + "");
							message.setData(bundle);
							uploadPictureHandler.sendMessage(message);
						} else {
							progressDialog.incrementProgressBy(1);
							Message message = new Message();
							Bundle bundle = new Bundle();
							bundle.putString("resultCode", resultCode);
							bundle.putString("count", i + "");
							message.setData(bundle);
							uploadPictureHandler.sendMessage(message);
						}
					}
				}
				// 上传完成后关闭对话框
				progressDialog.dismiss();
			}
		}).start();
	}

	// ------------------------------------------底部弹出的---------------------------------------------//
	private void showSelectPicPopupWindow() {
		picPopupWindow = new SelectPicPopupWindow(this, clickListener);
		picPopupWindow.showAtLocation(findViewById(R.id.uploaddocument_gv),
				Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0); // 底部
	}

	// 为弹出窗口SelectPicPopupWindow的按钮添加事件，主要是Activity跳转
	private View.OnClickListener clickListener = new View.OnClickListener() {

		Intent intent = new Intent();// 定义公共使用的Intent

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.PicPopupWindow_takepic: // 拍照并保存
				// Unlike the popup in UploadDocumentsActivity, this one passes no policyDto and
				// keeps this screen open. onResume refreshes the grid when the user comes back.
				intent.setClass(context, TakeUploadPhotoActivity.class);
				intent.putExtra("caseNo", caseNo);
				intent.putExtra("isNeedUpload", false);
				startActivity(intent); // 启动Activity
				picPopupWindow.dismiss();
				break;
			case R.id.PicPopupWindow_photoAlbum: // 从手机相册中选取相片
				intent.setClass(context, AlbumActivity.class);
				intent.putExtra("caseNo", caseNo);
				startActivity(intent); // 启动Activity
				picPopupWindow.dismiss();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 处理每张图片的上传结果：提示并刷新列表
	 */
	class UploadPictureHandler extends Handler {

		public UploadPictureHandler() {
		}

		public UploadPictureHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			String resultCode = b.getString("resultCode");
			b.getString("count");
			// Any code other than "1" is reported as a network problem.
			if ("1".equals(resultCode)) {
				// 上传成功
				Toast.makeText(context, "上传图片成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "网络不给力，请检查网络", Toast.LENGTH_SHORT).show();
			}
			// Requeries after every file, so the grid shows whatever the database holds at that
			// moment.
			setAdapter();
		}

	}

}
