/*
 * Shows a captured photo with a watermark and, when the user continues, stores it for the case and
 * optionally uploads it before returning to the camera screen. onCreate binds the views, then
 * initEvents reads the case number, the upload flag and the image bytes from the intent extras and
 * displays a watermarked copy. The continue button saves the raw bytes through SavePictureToDB on
 * the calling thread, then either goes back to TakePhotoActivity or calls uploadPicture.
 * uploadPicture uploads on a worker thread and reports each result through UploadResultHandler,
 * which handles it on the main thread and closes this screen.
 */
package com.talrivel.survey.b.android.renrato.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivel.survey.b.android.renrato.BaseActivity;
import com.talrivel.survey.b.android.renrato.DB.DBImage;
import com.talrivel.survey.b.android.renrato.model.MobileUploadImgDto;
import com.talrivel.survey.b.android.renrato.utils.BitmapUtils;
import com.talrivel.survey.b.android.renrato.utils.ImagesUtils;
import com.talrivel.survey.b.android.renrato.utils.PictureUploadUtils;
import com.talrivel.survey.b.android.renrato.utils.SavePictureToDB;
import com.renrato.app.R;

import java.util.List;

/**
 * @ClassName: PreviewActivity
 * @Description: 照片预览界面
 */
public class PreviewActivity extends BaseActivity implements View.OnClickListener {

    private Button preview_back, preview_menu;
    private TextView preview_titletext;
    private ImageView preview_iv;
    private String caseNo;
    /**
     * Raw image bytes from the intent, handed unchanged to SavePictureToDB; the watermark is
     * applied only to the bitmap shown on screen.
     */
    private byte[] imagebytes;
    private Context context;
    private Button preview_goon; // 继续按钮
    private Button preview_retake;// 重拍按钮
    private List<MobileUploadImgDto> mobileUploadImgDtoList;
    /**
     * Created in initEvents, which onCreate calls on the main thread, so the no-argument
     * constructor binds it to the main looper and its toasts and navigation run there.
     */
    private UploadResultHandler uploadResultHandler;
    /**
     * Read with Bundle.getBoolean, so it is false when the caller leaves out the isNeedUpload
     * extra.
     */
    private boolean isNeedUpload; // 是否需要上传照片
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        this.context = getContext();
        initViews();
        initEvents();
    }

    /**
     * 绑定控件
     */
    @Override
    protected void initViews() {
        preview_iv = (ImageView) findViewById(R.id.preview_iv);
        preview_back = (Button) findViewById(R.id.preview_back);
        preview_menu = (Button) findViewById(R.id.preview_menu);
        preview_titletext = (TextView) findViewById(R.id.preview_titletext);
        preview_goon = (Button) findViewById(R.id.preview_goon);
        preview_retake = (Button) findViewById(R.id.preview_retake);

    }

    /**
     * 绑定事件
     */
    @Override
    protected void initEvents() {
        uploadResultHandler = new UploadResultHandler();
        
        RelativeLayout rl_common_title = (RelativeLayout) findViewById(R.id.rl_common_title);
        rl_common_title.setBackgroundDrawable(BitmapUtils.getBitmapDrawable(R.drawable.main_title_bg,this));
        
        preview_titletext.setText("图片预览");
        preview_back.setOnClickListener(this);
        preview_goon.setOnClickListener(this);
        preview_retake.setOnClickListener(this);
        preview_menu.setVisibility(View.GONE);
        /*
         * 接收传过来的值
         */
        Intent intent = this.getIntent();

        // The caller must supply the bytes extra, because decodeByteArray reads imagebytes.length
        // right after.
        Bundle data = intent.getExtras();
        caseNo = data.getString("caseNo");// 案件编号
        isNeedUpload = data.getBoolean("isNeedUpload");
        imagebytes = data.getByteArray("bytes");// 图片字节
        Bitmap bitmap = BitmapFactory.decodeByteArray(imagebytes, 0,
                imagebytes.length);
        // 设置水印图片
        ImagesUtils utils = new ImagesUtils(this);
        // Only this displayed bitmap carries the watermark; imagebytes stays as received.
        Bitmap waterBitmap = utils.setupWaterMarkBitmap(bitmap);
        preview_iv.setImageBitmap(waterBitmap);
    }

    /**
     * 点击的方法事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回按钮
            case R.id.preview_back:
                this.finish();
                break;
            // 继续按钮
            case R.id.preview_goon:
                SavePictureToDB save = new SavePictureToDB(context,caseNo,imagebytes);
                // doInBackground is called directly, so the save runs synchronously on the UI
                // thread and its result string is ready before the branch below.
                String msg = save.doInBackground();
                // A result of 失败 counts as a failed save: the user is told and sent back to the
                // camera with no upload; any other result counts as success.
                if (msg.equals("失败")) {
                    this.showShortToast("储存失败");
                    startActivity(TakePhotoActivity.class);
                    this.finish();
                }else {
                    if(isNeedUpload){
                        uploadPicture();
                    }else {
                        startActivity(TakePhotoActivity.class);
                        this.finish();
                    }
                }
                break;
            // 重拍按钮
            case R.id.preview_retake:
                Intent intent = new Intent(this, TakePhotoActivity.class);
                // Retake passes the case number on so the camera screen keeps working on the same
                // case.
                intent.putExtra("caseNo", caseNo);
                startActivity(intent);
                this.finish();
                break;
        }
    }

    /**
     * 上传图片
     */
    private void uploadPicture() {
        // 查询需要上传的图片
        DBImage db = new DBImage(context);
        String condition;
        // Only the row with the largest ID is queried for upload; e.g. maxId 42 gives the
        // condition ID = '42'.
        int maxId = db.queryMAX();
        try {
            condition = "ID = '" + maxId  + "'";
            mobileUploadImgDtoList = db
                    .queryImageByCondition(condition);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final int size = mobileUploadImgDtoList.size();
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(true); // 可以取消
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle("上传图片");
        // The bar's maximum is the number of rows found, and the worker adds one per processed
        // file, so the bar fills as the loop finishes.
        progressDialog.setMax(size);
        progressDialog.setMessage("正在上传，请稍后。。。。。。");
        progressDialog.show();

        // Uploads run on this background thread; results are handed to uploadResultHandler instead
        // of touching views or toasts from here.
        new Thread(new Runnable() {

            @Override
            public void run() {
                PictureUploadUtils util = new PictureUploadUtils(context);
                for (int i = 0; i < mobileUploadImgDtoList.size(); i++) {
                    String path = mobileUploadImgDtoList.get(i).getImgPath();
                    String imgType = mobileUploadImgDtoList.get(i)
                            .getUploadFlag();
                    String code = util.uploadFile(path);
                    progressDialog.incrementProgressBy(1); // 更新加载条
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("resultCode", code);
                    // i + 1 is summed before the empty string is appended, so the first file
                    // reports count "1" rather than "01".
                    bundle.putString("count", i + 1 + "");
                    msg.setData(bundle);
                    uploadResultHandler.sendMessage(msg);
                }
                progressDialog.dismiss();
            }
        }).start();
    }

    /**
     * @ClassName: UploadResultHandler
     * @Description: 文件上传结果处理Handler
     */
    class UploadResultHandler extends Handler {

        public UploadResultHandler() {
        }

        public UploadResultHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            String code = bundle.getString("resultCode");
            String count = bundle.getString("count");
            if ("1".equals(code)) {
                Toast.makeText(context, "第" + count + "张照片上传成功",
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "第" + count + "张照片上传失败",
                        Toast.LENGTH_SHORT).show();
            }
            // Each message starts TakePhotoActivity and finishes this screen.
            startActivity(TakePhotoActivity.class);
            PreviewActivity.this.finish();
        }

    }
}
