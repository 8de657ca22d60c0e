/*
 * Shows the photos of one case, taken from the caseNo intent extra, for the signed-in phone user
 * in a grid filtered as all, uploaded or not uploaded, and lets the user select, delete or upload
 * them. Every filter change, delete and upload result goes through setAdapter, which re-queries
 * DBMobileUploadImg, rebuilds pathlist and installs a fresh PictureCenterAdapter; editPicture then
 * swaps in another adapter in edit or view mode. Selections live in the static
 * Constants.SelectImage list, which delete and upload read and this activity clears. Uploads run
 * on a worker thread that reports each file and the end of the batch to uploadPicHandler on the
 * main thread.
 */
package com.talrivel.survey.b.android.renrato.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivel.survey.b.android.renrato.BaseActivity;
import com.talrivel.survey.b.android.renrato.DB.DBCaseInfo;
import com.talrivel.survey.b.android.renrato.DB.DBMobileUploadImg;
import com.talrivel.survey.b.android.renrato.DB.DBUploadFile;
import com.talrivel.survey.b.android.renrato.adapter.PictureCenterAdapter;
import com.talrivel.survey.b.android.renrato.model.MobileUploadImgDto;
import com.talrivel.survey.b.android.renrato.utils.BitmapUtils;
import com.talrivel.survey.b.android.renrato.utils.Constants;
import com.talrivel.survey.b.android.renrato.utils.PictureUploadUtils;
import com.talrivel.survey.b.android.renrato.utils.UserDataUtils;
import com.talrivel.survey.b.android.renrato.weight.DeletePictureDialog;
import com.talrivel.survey.b.android.renrato.weight.IsUpLoadDialog;
import com.renrato.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 照片中心
 */
public class PictureActivity extends BaseActivity implements View.OnClickListener{
	
	//返回键
	private Button picture_back;
	//显示标题
	private TextView picture_titletext;
	//编辑键
	private Button picture_menu;
	//编辑标志
	private boolean IS_EDIT = true;
	//全部布局
	private LinearLayout piccenter_ll_all;
	//已上传布局
	private LinearLayout piccenter_ll_upload;
	//未上传布局
	private LinearLayout piccenter_ll_notupload;
	//全选按钮
	private Button piccenter_allchose;
	//删除按钮
	private Button piccenter_delete;
	//上传按钮
	private Button piccenter_upload;
	//图片网格
	private GridView piccenter_gv;
	//上传结果处理
	private Handler uploadPicHandler;
	//显示编辑及上传控件
	private RelativeLayout rl_delandupload;
	//全部标志
	private int ALL = 1;
	//上传标志
	private int UPLOAD = 2;
	//未上传标志
	private int NOT_UPLOAD = 3;
	//全选标志
    private boolean IS_ALLCHOOSE = false;
	//数据库操作类
    private DBMobileUploadImg dbMobileUploadImg;
    //Adapter适配器
    private PictureCenterAdapter adapter;
    //Mobile
    private String phoneNo;
    //上下文
  	private Context context;
  	//图片数据列表
    private List<MobileUploadImgDto> mobileUploadImgDtoList;
    //上传标志
  	private String imageType;
  	//案件编号
  	private String caseNo;
  	//未上传图片
  	private ImageView iv_notupload;
  	//已上传图片
  	private ImageView iv_upload;
  	//全部图片
 	private ImageView iv_all;
 	
    //图片地址列表
  	private List<String> pathlist;
  	/**
  	 * Used only to read the case status that gates uploading.
  	 */
  	private DBCaseInfo dbCaseInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newpicturecenter);
		dbCaseInfo=new DBCaseInfo(this);
		// initViews must run first: it sets context and phoneNo and finds the views that
		// initEvents wires and queries with.
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		context = getContext();
		phoneNo = new UserDataUtils(context).getUserCode();
		picture_back = (Button) findViewById(R.id.piccenter_back);
		picture_titletext = (TextView) findViewById(R.id.piccenter_titletext);
		picture_menu = (Button) findViewById(R.id.piccenter_menu);
		piccenter_ll_all = (LinearLayout) findViewById(R.id.piccenter_ll_all);
		piccenter_ll_upload = (LinearLayout) findViewById(R.id.piccenter_ll_upload);
		piccenter_ll_notupload = (LinearLayout) findViewById(R.id.piccenter_ll_notupload);
		piccenter_allchose = (Button) findViewById(R.id.piccenter_allchose);
		piccenter_delete = (Button) findViewById(R.id.piccenter_delete);
		piccenter_upload = (Button) findViewById(R.id.piccenter_upload);
		piccenter_gv = (GridView) findViewById(R.id.piccenter_gv);
		rl_delandupload = (RelativeLayout) findViewById(R.id.rl_delandupload);
		iv_all = (ImageView) findViewById(R.id.piccenter_iv_all);
		iv_upload = (ImageView) findViewById(R.id.piccenter_iv_upload);
		iv_notupload = (ImageView) findViewById(R.id.piccenter_iv_notupload);
	}

	@Override
	protected void initEvents() {
		RelativeLayout rl_common_title = (RelativeLayout)findViewById(R.id.rl_common_title);
		rl_common_title.setBackgroundDrawable(BitmapUtils.getBitmapDrawable(R.drawable.main_title_bg,PictureActivity.this));
		
		// The case number is both the title and part of every query filter; a missing extra makes
		// quote produce the literal 'null'.
		caseNo = getIntent().getStringExtra("caseNo");
		picture_titletext.setText(caseNo);
		picture_menu.setText("编辑");
		// 点击事件
		picture_back.setOnClickListener(this);
		picture_menu.setOnClickListener(this);
		piccenter_ll_all.setOnClickListener(this);
		piccenter_ll_upload.setOnClickListener(this);
		piccenter_ll_notupload.setOnClickListener(this);
		piccenter_delete.setOnClickListener(this);
		piccenter_upload.setOnClickListener(this);
		piccenter_allchose.setOnClickListener(this);
		// Starts on the "all" filter: only its marker stays visible and the upload button is
		// hidden, matching switchPic(ALL).
		iv_upload.setVisibility(View.INVISIBLE);
		iv_notupload.setVisibility(View.INVISIBLE);
		dbMobileUploadImg = new DBMobileUploadImg(context);
		// pathlist must exist before the first setAdapter, which clears and refills it.
		pathlist = new ArrayList<String>();
		setAdapter("Mobile = " + quote(phoneNo) + "and caseNo = " + quote(caseNo) + "and FileFlag = '0'");
		piccenter_upload.setVisibility(View.GONE);
		
		// The no-argument Handler binds to the looper of the thread running onCreate, the main
		// thread, so the grid reloads and toasts triggered by the upload thread run there.
		uploadPicHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					Bundle data = msg.getData();
					String resultCode = data.getString("resultCode");
					// count is the 1-based index i + 1 sent by the upload loop; resultCode is "1"
					// or "0", the only codes that loop reports.
					String count = data.getString("count");
					// Both results reload the grid with the not-uploaded filter for this case of
					// this phone, and differ only in the toast text.
					if (resultCode.equals("1")) {
						setAdapter("UploadFlag in ('1', '3') and Mobile = " + quote(phoneNo) + "and FileFlag = '0'" + " and caseNo = " + quote(caseNo));
						Toast.makeText(
								PictureActivity.this, "第" + count + "张图片上传成功",
								Toast.LENGTH_SHORT).show();
					}else{
						setAdapter("UploadFlag in ('1', '3') and Mobile = " + quote(phoneNo) + "and FileFlag = '0'" + " and caseNo = " + quote(caseNo));
						Toast.makeText(
								PictureActivity.this, "第" + count + "张图片上传失败",
								Toast.LENGTH_SHORT).show();
					}
					break;
				case 2:
					// Sent once after the batch; forcing IS_EDIT false makes editPicture take its
					// leave-edit branch, hiding the select-all button and the delete/upload bar.
					IS_EDIT = false;
					editPicture();
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//点击返回键
		case R.id.piccenter_back:
			finish();
			break;
		//点击编辑键
		case R.id.piccenter_menu:
			// Edit mode is offered only when the current filter returned at least one path.
			if (pathlist != null && pathlist.size() > 0) {
				editPicture();
				// On each edit toggle a false IS_ALLCHOOSE is reset to true, so the next
				// select-all press takes the select branch of picAllChoose.
				if (!IS_ALLCHOOSE) {
					IS_ALLCHOOSE = true;
					piccenter_allchose.setText("全选");
				}
			} else {
				Toast.makeText(context, "未发现可编辑的图片", Toast.LENGTH_SHORT).show();
			}
			break;
		//点击全部图片切换
		case R.id.piccenter_ll_all:
			// imageType records the active filter for deletePic and is handed to every adapter; ""
			// and null both mean all.
			imageType = "";
			switchPic(ALL);
			break;
		//点击已上传切换
		case R.id.piccenter_ll_upload:
			imageType = "2";
			switchPic(UPLOAD);
			break;
		//点击未上传切换
		case R.id.piccenter_ll_notupload:
			imageType = "1,3";
			switchPic(NOT_UPLOAD);
			break;
		//点击全选键
		case R.id.piccenter_allchose:
			picAllChoose();
			break;
		//点击删除键
		case R.id.piccenter_delete:
			// Deletion needs a non-empty Constants.SelectImage and asks for confirmation first.
			if (Constants.SelectImage != null && Constants.SelectImage.size() > 0) {
				showDeletePictureDialog();
			}else{
				Toast.makeText(context, "请先选中要删除的图片", Toast.LENGTH_SHORT).show();
			}
			break;
		//点击上传键
		case R.id.piccenter_upload:
			try{
				// Upload is allowed only for case status 1 or 8; any exception from the lookup or
				// status read lands in the catch and shows the failure toast.
				int status=dbCaseInfo.findByPK(caseNo).getCaseStatus();
				Log.i("status",status+
						"+"+caseNo
						);
				if(status==1||status==8){
					checkUpload();
				}else{
					Toast.makeText(context, "该案件还未进行查勘!", Toast.LENGTH_SHORT).show();
					return;
				}
			}catch(Exception e){
				Toast.makeText(context, "上传失败!", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
    
	/**
	 * Wraps the value in single quotes and doubles embedded quotes, e.g. a'b becomes 'a''b'; a
	 * null value becomes the quoted text 'null' through String.valueOf.
	 */
	private static String quote(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	private void checkUpload() {
		//判断后台是否在上传
		SharedPreferences configPref = getSharedPreferences("config", MODE_PRIVATE);
		boolean Uploading = configPref.getBoolean("Uploading", false);
		if(Uploading){
			Toast.makeText(context, "后台正在上传文件，请稍后再试", Toast.LENGTH_SHORT).show();
		}else{
			showIsUploadDialog();
		}
	}

	/**
	 * 全选照片
	 */
	private void picAllChoose() {
		// Rebuilds pathlist from the last query result so the new adapter shows exactly the rows
		// setAdapter loaded.
		pathlist.clear();
		for (MobileUploadImgDto mobileUploadImgDto : mobileUploadImgDtoList) {
			String imgPath = mobileUploadImgDto.getImgPath();
			pathlist.add(imgPath);
		}
		// IS_ALLCHOOSE true means the next press selects: it installs the adapter with mode "2",
		// flips to false and relabels the button; the other branch uses mode "4" and empties
		// Constants.SelectImage.
		if (IS_ALLCHOOSE) {
			Log.i("KKK", "IS_ALLCHOOSE:" + IS_ALLCHOOSE);
			PictureCenterAdapter adapter = new PictureCenterAdapter(this, pathlist, piccenter_gv, "2",imageType);
			piccenter_gv.setAdapter(adapter);
			IS_ALLCHOOSE = false;
			piccenter_allchose.setText("取消");
		} else {
			Log.i("KKK", "IS_ALLCHOOSE:" + IS_ALLCHOOSE);
			PictureCenterAdapter adapter = new PictureCenterAdapter(this, pathlist, piccenter_gv, "4",imageType);
			piccenter_gv.setAdapter(adapter);
			IS_ALLCHOOSE = true;
			piccenter_allchose.setText("全选");
			Constants.SelectImage.clear();
		}
	}

	/**
	 * 删除照片
	 */
	private void deletePic() {
		// Each selected path is deleted by path, so a duplicate in the selection repeats the
		// delete call.
		for (String path : Constants.SelectImage) {
			dbMobileUploadImg.deleteByPath(path);
		}
		// Re-queries with the filter matching imageType: empty or null for all, "2" for uploaded,
		// anything else (the "1,3" tab) for not uploaded.
		if (TextUtils.isEmpty(imageType)) {
			setAdapter("Mobile = " + quote(phoneNo) + "and FileFlag = '0'" + " and caseNo = " + quote(caseNo));
		}else if(imageType.equals("2")){
			setAdapter("UploadFlag = '2'" + "and Mobile = " + quote(phoneNo) + "and FileFlag = '0'" + " and caseNo = " + quote(caseNo));
		}else{
			setAdapter("UploadFlag in ('1', '3')" + "and Mobile = " + quote(phoneNo) + "and FileFlag = '0'" + " and caseNo = " + quote(caseNo));
		}
		// Leaves edit mode, then clears the selection so no deleted path stays selected.
		IS_EDIT = false;
		editPicture();
		Constants.SelectImage.clear();
		Log.i("KKK", "选中的图片****************：" + Constants.SelectImage.size());
		Log.i("KKK", "所有的图片****************：" + pathlist.size());
	}
     
	/**
	 * 删除对话框
	 */
	private void showDeletePictureDialog() {
		DeletePictureDialog.CheckCaseDialogBuilder builder = new DeletePictureDialog.CheckCaseDialogBuilder(this);
		builder.setButton1(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				dialog.dismiss();
				deletePic();
			}
		});
		builder.setButton2(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * 是否上传对话框
	 */
	private void showIsUploadDialog() {
		// Before the confirm dialog appears, each selected path that has a DBUploadFile record
		// loses that record; a failure on one path is printed and the loop goes on.
		DBUploadFile dbUploadFile = new DBUploadFile(context);
		for (String path : Constants.SelectImage) {
			try {
				MobileUploadImgDto mobileUploadImgDto = dbUploadFile.findNameByCondition("ImgPath = " + quote(path));
				if (mobileUploadImgDto != null) {
					dbUploadFile.deleteByPath(path);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		IsUpLoadDialog.IsUpLoadDialogBuilder builder = new IsUpLoadDialog.IsUpLoadDialogBuilder(this);
		builder.setButton1(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				dialog.dismiss();
			}
		});
		builder.setButton2(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				// The selection is checked again when the upload is confirmed; with an empty
				// selection the dialog stays open and a toast is shown.
				if (Constants.SelectImage != null && Constants.SelectImage.size() > 0) {
					showUploadDialog(Constants.SelectImage);
					dialog.dismiss();
				} else {
					Toast.makeText(context,"请选中照片", Toast.LENGTH_SHORT).show();
				}
			}
		});
		builder.create().show();
	}
	
    /**
     * 切换图片
     *
     */
	private void switchPic(int number) {
		// number is ALL, UPLOAD or NOT_UPLOAD (1, 2, 3); only the not-uploaded tab shows the
		// upload button. Any other value changes no marker or data but still leaves edit mode.
		switch (number) {
		case 1:
			iv_all.setVisibility(View.VISIBLE);
			iv_notupload.setVisibility(View.INVISIBLE);
			iv_upload.setVisibility(View.INVISIBLE);
			piccenter_upload.setVisibility(View.GONE);
			setAdapter("Mobile = " + quote(phoneNo) + "and caseNo = " + quote(caseNo) + "and FileFlag = '0'");
			break;
        case 2:
        	iv_all.setVisibility(View.INVISIBLE);
			iv_notupload.setVisibility(View.INVISIBLE);
			iv_upload.setVisibility(View.VISIBLE);
			piccenter_upload.setVisibility(View.GONE);
			setAdapter("UploadFlag = '2'" + " and FileFlag = '0'" + " and Mobile = " + quote(phoneNo) + "and caseNo = " + quote(caseNo));
			break;
		case 3:
			iv_all.setVisibility(View.INVISIBLE);
			iv_notupload.setVisibility(View.VISIBLE);
			iv_upload.setVisibility(View.INVISIBLE);
			piccenter_upload.setVisibility(View.VISIBLE);
			setAdapter("UploadFlag in ('1', '3')" + " and FileFlag = '0'" + " and " + " Mobile = " + quote(phoneNo) + "and caseNo = " + quote(caseNo));
			break;
		default:
			break;
		}
		// Forcing IS_EDIT false makes editPicture leave edit mode, so each tab switch ends in view
		// mode.
		IS_EDIT = false;
		editPicture();
	}
	
	/**
	 * 需要适配器的地址集合
	 */
	private void setAdapter(String condition) {
		// Both lists are emptied first; if the query throws, mobileUploadImgDtoList keeps the
		// emptied old list or null and pathlist stays empty, so the grid shows no photos.
		pathlist.clear();
		if (mobileUploadImgDtoList != null && mobileUploadImgDtoList.size() > 0) {
			mobileUploadImgDtoList.clear();
		}
		try {
			// An empty condition loads every row with findAll; every caller in this activity
			// passes a filter.
			if (TextUtils.isEmpty(condition)) {
				mobileUploadImgDtoList = dbMobileUploadImg.findAll();
			} else {
				mobileUploadImgDtoList = dbMobileUploadImg.queryImageByCondition(condition);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mobileUploadImgDtoList != null && mobileUploadImgDtoList.size() > 0) {
			for (MobileUploadImgDto mobileUploadImgDto : mobileUploadImgDtoList) {
				String imgPath = mobileUploadImgDto.getImgPath();
				pathlist.add(imgPath);
			}
			// Both branches install the same adapter; with no rows the grid gets an empty
			// pathlist.
			adapter = new PictureCenterAdapter(this, pathlist, piccenter_gv,imageType);
			piccenter_gv.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else {
			adapter = new PictureCenterAdapter(this, pathlist, piccenter_gv,imageType);
			piccenter_gv.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}
    
	/**
     * 切换编辑状态
     *
     */
	private void editPicture() {
		// IS_EDIT true means the next call enters edit: this branch shows the edit controls with
		// adapter mode "1", the other hides them with mode "3", and each flips the flag. Callers
		// set it false to force leaving edit mode.
		if (IS_EDIT) {
			picture_menu.setText("完成");
			piccenter_allchose.setVisibility(View.VISIBLE);
			rl_delandupload.setVisibility(View.VISIBLE);
			PictureCenterAdapter adapter = new PictureCenterAdapter(this, pathlist, piccenter_gv, "1",imageType);
			piccenter_gv.setAdapter(adapter);
			IS_EDIT = false;
		} else {
			picture_menu.setText("编辑");
			piccenter_allchose.setVisibility(View.GONE);
			rl_delandupload.setVisibility(View.GONE);
			PictureCenterAdapter adapter = new PictureCenterAdapter(this, pathlist, piccenter_gv, "3",imageType);
			piccenter_gv.setAdapter(adapter);
			IS_EDIT = true;
		}
	}
	
	/**
	 * 上传文件
	 */
	private void showUploadDialog(final List<String> imagepathList) {
		// The bar maximum is fixed from the list size at the time of the call. The loop below
		// reads a copy of the list passed in here, taken at the time of the call.
		final int max = imagepathList.size();
		final List<String> uploadList = new ArrayList<String>(imagepathList);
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
				PictureUploadUtils pictureUploadUtils = new PictureUploadUtils(context);
				Log.i("syso", "Constants.SelectImage.size()********************:"	+ Constants.SelectImage.size());
				for (int i = 0; i < uploadList.size(); i++) {
					String path = uploadList.get(i);
					Log.i("syso", "path********************:" + path);
					// Files upload one by one on this worker thread; only codes "1" and "0"
					// advance the bar and post a what=1 message, so any other code sends nothing.
					String resultCode = pictureUploadUtils.uploadFile(path);
					Log.i("syso", "resultCode********************:" + resultCode);
					if (resultCode.equals("1")) {
						progressDialog.incrementProgressBy(1);
						Message message = new Message();
						message.what = 1;
						Bundle bundle = new Bundle();
						bundle.putString("resultCode", resultCode);
						bundle.putString("count", (i + 1) + "");
						message.setData(bundle);
						uploadPicHandler.sendMessage(message);
					} else if (resultCode.equals("0")) {
						progressDialog.incrementProgressBy(1);
						Message message = new Message();
						message.what = 1;
						Bundle bundle = new Bundle();
						bundle.putString("resultCode", resultCode);
						bundle.putString("count", (i + 1) + "");
						message.setData(bundle);
						uploadPicHandler.sendMessage(message);
					}
				}
				// After the loop the dialog is closed and what=2 tells the handler to leave edit
				// mode.
				progressDialog.dismiss();
				Message message = new Message();
				message.what = 2;
				uploadPicHandler.sendMessage(message);
			}
		}).start();
	}
}
