/*
 * Drives the settings screen. At startup it reads stored flags through SettingDataUtils to set the
 * on/off toggles and the resolution label, then sends every row and button click to one shared
 * listener, which flips toggles, opens dialogs or starts other screens. The resolution dialog
 * stores the user's pick, steps down to a lower resolution when the camera lacks the chosen
 * preview size, and hands the result to SipPreference and the shared client. Logout runs from a
 * bottom-sheet dialog: it unregisters on a background executor, stops services, clears the
 * password and lock state and opens the login screen. onResume refreshes the cache size and the
 * lock switch on each return.
 */
package com.renrato.app.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivel.survey.b.android.renrato.utils.ListenNetStateService;
import com.talrivel.survey.b.android.renrato.utils.SettingDataUtils;
import com.talrivel.survey.b.android.renrato.utils.UploadPicAndVideoService;
import com.renrato.app.R;
import com.renrato.app.application.RenraToApplication;
import com.renrato.app.bitmap.cach.ImageFileCache;
import com.renrato.app.callback.OnResponseListener;
import com.renrato.app.facade.servlet.IBusinessManager;
import com.renrato.app.util.DataCleanManager;
import com.renrato.app.util.GetFileSizeUtil;
import com.renrato.app.view.MagicTextView;
import com.renrato.app.web.httpshell.Web;
import com.talletia.ngcc.uwc.UwcClient;
import com.talletia.ngcc.uwc.service.UserPhoneService;
import com.talletia.ngcc.uwc.view.CameraView;
import com.talletia.ngcc.uwc.view.SipPreference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * mPreferencesManager, mBusinessManager, showToast, exitApp, setTitle and setTitleBack are used
 * here but not declared in this class, so they come from BaseActivity or its superclasses.
 */
public class SettingActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // initView must run before initEvents, because initEvents attaches listeners to the views
        // initView looks up; the other order would throw a NullPointerException on the first
        // setOnClickListener.
        initView();
        initEvents();
    }

    /**
     * Each row is sent to mClickListener and told apart there by view id.
     */
    private RelativeLayout item18, item19, item21, item22, item23;// 设置界面的选项
    private Button setPwd;
    /**
     * Holds the stored resolution label, for example "720P", "VGA" or "CIF", and is reread from
     * storage each time the resolution row is tapped.
     */
    private String videoPx;
    /**
     * Raw stored flags: "1" means on, and any other value, null included, counts as off.
     */
    private String saveVideoFlag;
    private String imageFailFlag;
    private String imageSuccessFlag;
    private MagicTextView clearValue;
    private RelativeLayout setting_saveSuccess;
    private RelativeLayout setting_saveVideo;
    private Button setting_btn_saveSuccess;
    private Button setting_btn_saveVideo;
    private TextView setting_resolution;
    private RelativeLayout setting_rl_resolution;
    private RelativeLayout re_duihuan;
    private Button logoutBt;

    /**
     * These mirror the stored flags so that a toggle can flip without reading storage again; the
     * initial true is always overwritten in initEvents.
     */
    private Boolean IS_SAVE_FAIL = true;
    private Boolean IS_SAVE_SUCCESS = true;
    private Boolean IS_SAVE_VIDEO = true;

    private RenraToApplication application;
    private UwcClient client;

    private void initView() {
        setTitle(null, "设置");
        setTitleBack(null);
        // 读取用户身份标识（结果未使用）
        this.getSharedPreferences("config",
                Context.MODE_PRIVATE).getString("flag", "null");

        // 初始化界面上的各个元素
        item18 = findViewById(R.id.item18);
        item21 = findViewById(R.id.item21);
        item22 = findViewById(R.id.item22);
        item23 = findViewById(R.id.item23);
        item19 = findViewById(R.id.item19);

        setting_saveSuccess = findViewById(R.id.setting_rl_saveSuccess);
        setting_saveVideo = findViewById(R.id.setting_rl_saveVideo);
        setting_rl_resolution = findViewById(R.id.setting_rl_resolution);

        setting_btn_saveSuccess = findViewById(R.id.setting_btn_saveSuccess);
        setting_btn_saveVideo = findViewById(R.id.setting_btn_saveVideo);
        setting_resolution = findViewById(R.id.setting_resolution);
        re_duihuan = findViewById(R.id.re_duihuan);
        logoutBt = findViewById(R.id.logout);

        TextView version = findViewById(R.id.versionValue);
        clearValue = findViewById(R.id.clearValue);
        // Shows the package versionName with a V prefix, so versionName 2.3 is shown as "V2.3".
        version.setText("V" + Web.getAppPackageInfo(this).versionName);

        setPwd = findViewById(R.id.switch1);
        application = RenraToApplication.getInstance();
        // The application-wide client is shared with the resolution dialog, which queries camera
        // sizes and sets video parameters, and with logout, which unregisters.
        client = application.getClient();

    }

    private void initEvents() {
        item18.setOnClickListener(mClickListener);
        item19.setOnClickListener(mClickListener);
        item21.setOnClickListener(mClickListener);
        item22.setOnClickListener(mClickListener);
        item23.setOnClickListener(mClickListener);
        setting_btn_saveSuccess.setOnClickListener(mClickListener);
        setting_btn_saveVideo.setOnClickListener(mClickListener);
        setting_saveSuccess.setOnClickListener(mClickListener);
        setting_saveVideo.setOnClickListener(mClickListener);
        setting_rl_resolution.setOnClickListener(mClickListener);

        logoutBt.setOnClickListener(mClickListener);
        re_duihuan.setOnClickListener(mClickListener);

        // Each read builds a fresh SettingDataUtils on the application context, so nothing is
        // cached between reads.
        imageSuccessFlag = new SettingDataUtils(getApplicationContext())
                .getImageSuccessFlag();

        imageFailFlag = new SettingDataUtils(getApplicationContext())
                .getImagefailFlag();
        saveVideoFlag = new SettingDataUtils(getApplicationContext())
                .getSavevideoFlag();

        // 保存成功的图片
        if ("1".equals(imageSuccessFlag)) {
            // The field and the button drawable are set together here, so changeBackGround's first
            // tap flips from the stored state.
            IS_SAVE_SUCCESS = true;
            setting_btn_saveSuccess.setBackgroundResource(R.drawable.on);

        } else {
            IS_SAVE_SUCCESS = false;
            setting_btn_saveSuccess.setBackgroundResource(R.drawable.off);
        }

        // 未上传的图片
        if ("1".equals(imageFailFlag)) {
            IS_SAVE_FAIL = true;
        } else {
            IS_SAVE_FAIL = false;
        }
        // 保存成功的视频
        if ("1".equals(saveVideoFlag)) {
            IS_SAVE_VIDEO = true;
            setting_btn_saveVideo.setBackgroundResource(R.drawable.on);

        } else {
            IS_SAVE_VIDEO = false;
            setting_btn_saveVideo.setBackgroundResource(R.drawable.off);
        }

        // 分辨率
        videoPx = new SettingDataUtils(getApplicationContext()).getVideopx();
        // The stored label is shown unchanged, so a value saved as "VGA" appears as "VGA".
        setting_resolution.setText(videoPx);

        // The lock switch has three cases. If a lock is set and the switch is on, the tap turns it
        // off and hides item19. If a lock is set and the switch is off, the tap turns it on and
        // shows item19. If no lock is set, the tap opens SetPasswordActivity without changing the
        // switch, and onResume redraws it on return.
        setPwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPreferencesManager.getLockIfWork()
                        && mPreferencesManager.getSwitch()) {
                    setPwd.setBackgroundResource(R.drawable.off);
                    item19.setVisibility(View.GONE);
                    mPreferencesManager.setSwitch(false);
                } else if (mPreferencesManager.getLockIfWork()
                        && !mPreferencesManager.getSwitch()) {
                    setPwd.setBackgroundResource(R.drawable.on);
                    item19.setVisibility(View.VISIBLE);
                    mPreferencesManager.setSwitch(true);
                } else if (!mPreferencesManager.getLockIfWork()) {
                    Intent in = new Intent(SettingActivity.this,
                            SetPasswordActivity.class);
                    startActivity(in);
                }
            }
        });

    }


    // 处理点击事件
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The row id and the button id of each toggle both go to changeBackGround, so tapping
            // either one flips the same flag.
            switch (v.getId()) {
                case R.id.item19:
                    Intent in = new Intent(SettingActivity.this,
                            SetPasswordActivity.class);
                    startActivity(in);
                    break;
                case R.id.item18:
                    Intent in2 = new Intent(SettingActivity.this,
                            ResetPwdActivity.class);
                    startActivity(in2);
                    break;
                case R.id.re_duihuan:
                    // ShowPickDialog type 0 makes the two buttons open the exchange-password
                    // screens; type 1 turns the second button into logout and the first into a
                    // plain dismiss.
                    ShowPickDialog("找回兑换密码", "修改兑换密码", 0);
                    break;
                case R.id.logout:
                    ShowPickDialog("取消", "注销当前账户", 1);
                    break;
                case R.id.setting_rl_saveSuccess:// 保存自动上传成功的图片
                    changeBackGround(v.getId());
                    break;
                case R.id.setting_btn_saveSuccess:
                    changeBackGround(v.getId());
                    break;
                case R.id.setting_rl_saveVideo:
                    // 保存自动上传成功的视频
                    changeBackGround(v.getId());
                    break;
                case R.id.setting_btn_saveVideo:
                    changeBackGround(v.getId());
                    break;
                case R.id.setting_rl_resolution:
                    videoPx = new SettingDataUtils(getApplicationContext()).getVideopx();
                    // A missing or unrecognised stored value leaves select at 0, so the dialog
                    // then preselects the 720P entry.
                    int select = 0;
                    if ("720P".equals(videoPx)) {
                        select = 0;
                    } else if ("VGA".equals(videoPx)) {
                        select = 1;
                    } else if ("CIF".equals(videoPx)) {
                        select = 2;
                    }
                    // One instance handles both radio taps and the confirm button, so the index
                    // chosen by a radio tap is still there when confirm is pressed.
                    ButtonOnClick buttonOnClick = new ButtonOnClick(select);
                    new AlertDialog.Builder(SettingActivity.this, 3)
                            .setTitle("请选择视频分辨率")
                            .setSingleChoiceItems(new String[]{"720P—1280*720", "VGA—640*480", "CIF—352*288"}, select, buttonOnClick)
                            .setPositiveButton("确定", buttonOnClick).setNegativeButton("取消", null).show();
                    break;
                case R.id.item21:
                    try {

                        // If the displayed size is not a plain number, parseDouble throws into the
                        // catch, and cleanExternalCache is then skipped because it comes after.
                        clearValue.setValueReduce(Double.parseDouble(clearValue.getText().toString()));
                        DataCleanManager.cleanExternalCache(SettingActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.item22:
                    Intent intent = new Intent(SettingActivity.this,
                            AgreementActivity.class);
                    startActivity(intent);
                    break;
                case R.id.item23:// 检查更新操作
                    CheckVsersion();
                    break;

                default:
                    break;
            }

        }

    };

    /**
     * Holds the selected option index across the dialog's callbacks; it starts at the preselected
     * entry, so pressing confirm without tapping an item keeps the current resolution.
     */
    private class ButtonOnClick implements android.content.DialogInterface.OnClickListener {

        private int index;    //表示选项的索引
        public ButtonOnClick(int index) {
            this.index = index;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Radio taps pass which ≥ 0 and only record the index. The confirm button passes -1,
            // which is DialogInterface.BUTTON_POSITIVE. The cancel button has a null listener and
            // never arrives here.
            if (which >= 0) {
                index = which;
            } else if (which == -1) {
                // The label and SettingDataUtils get the user's pick before the camera check
                // below, so they keep it even when the value sent to the client is downgraded.
                if (index == 0) {
                    setting_resolution.setText("720P");
                    new SettingDataUtils(getApplicationContext()).saveVideoPx("720P");
                } else if (index == 1) {
                    setting_resolution.setText("VGA");
                    new SettingDataUtils(getApplicationContext()).saveVideoPx("VGA");
                } else if (index == 2) {
                    setting_resolution.setText("CIF");
                    new SettingDataUtils(getApplicationContext()).saveVideoPx("CIF");
                }
                new SettingDataUtils(getApplicationContext()).saveVideoPx(setting_resolution.getText().toString());

                // The index goes through a numeric code to a name, for example index 1 → 12 →
                // "VGA", or index 0 → 13 → "720P".
                int resol = 11;
                if (index == 0) {
                    resol = 13;
                } else if (index == 1) {
                    resol = 12;
                } else if (index == 2) {
                    resol = 11;
                }
                String resolution = "";
                switch (resol) {
                    case 11:
                        resolution = "CIF";
                        break;
                    case 12:
                        resolution = "VGA";
                        break;
                    case 13:
                        resolution = "720P";
                        break;
                }
                // Stays 0 only when no size in the fallback chain is supported by the camera.
                int resolutionInt = 0;

                // 摄像头不支持所选分辨率时依次降级
                if (resolution.equals("720P")) {
                    // The checks run in order and each can pass to the next. If 720P is picked and
                    // the camera lists only 640x480, resolution becomes "VGA", the VGA check
                    // passes and resolutionInt is 12. If none match, resolution ends as "CIF" with
                    // resolutionInt 0.
                    if (!isSupportCameraSize(CameraView.HIGHT_RESOLUTION_WIDTH, CameraView.HIGHT_RESOLUTION_HEIGHT)) {
                        resolution = "VGA";
                    } else {
                        resolutionInt = 13;
                    }
                }
                if (resolution.equals("VGA")) {
                    if (!isSupportCameraSize(CameraView.MIDDLE_RESOLUTION_WIDTH, CameraView.MIDDLE_RESOLUTION_HEIGHT)) {
                        resolution = "CIF";
                    } else {
                        resolutionInt = 12;
                    }
                }
                if (resolution.equals("CIF")) {
                    if (!isSupportCameraSize(CameraView.LOW_RESOLUTION_WIDTH, CameraView.LOW_RESOLUTION_HEIGHT)) {
                        // Duration 1 is Toast.LENGTH_LONG; when this toast shows, resolution is
                        // still "CIF" and is sent to the client below anyway.
                        Toast.makeText(getApplicationContext(), "视频组件不支持此分辨率，请联系管理员", 1).show();
                    } else {
                        resolutionInt = 11;
                    }
                }
                SipPreference pre = SipPreference.getInstance(SettingActivity.this);
                // SipPreference gets the numeric code (13, 12, 11, or 0 when unsupported), while
                // the client below gets the name.
                pre.setResolutionType(resolutionInt);

                //sip库里面设置分辨率
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("resolution", resolution);
                // The frame rate is always sent as "5", whatever resolution is chosen.
                map.put("fps", "5");
                client.setVideoParam(map);
            }
        }

        //判断sip库返回的分辨率里面有没有选择的分辨率
        private boolean isSupportCameraSize(int width, int height) {
            // Returns true only for an exact width and height match; an empty size list gives
            // false.
            boolean res = false;
            // Camera 0 is queried each time; the list must not be null, or sizes.size() throws.
            List<Camera.Size> sizes = client.getCameraSupportPreviewSizes(0);
            for (int i = 0; i < sizes.size(); i++) {
                if (width == sizes.get(i).width && height == sizes.get(i).height) {
                    res = true;
                    break;
                }
            }
            return res;
        }
    }

    /**
     * 改变变量的值，同时修改前端页面
     *
     * @param id
     */
    private void changeBackGround(int id) {
        // Each row and button pair flips one field, swaps the button drawable and stores "0" or
        // "1", the same values initEvents reads back on the next launch.
        switch (id) {
            case R.id.setting_rl_saveSuccess:
                if (IS_SAVE_SUCCESS) {
                    IS_SAVE_SUCCESS = false;
                    setting_btn_saveSuccess.setBackgroundResource(R.drawable.off);
                    new SettingDataUtils(getApplicationContext()).saveImageSuccessFlag("0");
                } else {
                    IS_SAVE_SUCCESS = true;
                    setting_btn_saveSuccess.setBackgroundResource(R.drawable.on);
                    new SettingDataUtils(getApplicationContext()).saveImageSuccessFlag("1");
                }
                break;
            case R.id.setting_btn_saveSuccess:
                if (IS_SAVE_SUCCESS) {
                    IS_SAVE_SUCCESS = false;
                    setting_btn_saveSuccess.setBackgroundResource(R.drawable.off);
                    new SettingDataUtils(getApplicationContext()).saveImageSuccessFlag("0");
                } else {
                    IS_SAVE_SUCCESS = true;
                    setting_btn_saveSuccess.setBackgroundResource(R.drawable.on);
                    new SettingDataUtils(getApplicationContext()).saveImageSuccessFlag("1");
                }
                break;
            case R.id.setting_rl_saveVideo:
                if (IS_SAVE_VIDEO) {
                    IS_SAVE_VIDEO = false;
                    setting_btn_saveVideo.setBackgroundResource(R.drawable.off);
                    new SettingDataUtils(getApplicationContext()).saveVideoFlag("0");
                } else {
                    IS_SAVE_VIDEO = true;
                    setting_btn_saveVideo.setBackgroundResource(R.drawable.on);
                    new SettingDataUtils(getApplicationContext()).saveVideoFlag("1");
                }
                break;
            case R.id.setting_btn_saveVideo:
                if (IS_SAVE_VIDEO) {
                    IS_SAVE_VIDEO = false;
                    setting_btn_saveVideo.setBackgroundResource(R.drawable.off);
                    new SettingDataUtils(getApplicationContext()).saveVideoFlag("0");
                } else {
                    IS_SAVE_VIDEO = true;
                    setting_btn_saveVideo.setBackgroundResource(R.drawable.on);
                    new SettingDataUtils(getApplicationContext()).saveVideoFlag("1");
                }
                break;

            default:
                break;
        }
    }

    public static final int xiangdeng = 1;
    public static final int buxiangdeng = 2;

    @Override
    protected void onResume() {
        // Runs after onCreate and again on every return, so changes made in SetPasswordActivity or
        // by clearing the cache show here.
        super.onResume();
        try {
            // The size of the ImageFileCache directory is formatted in MB for clearValue; if
            // either call throws, the old text stays.
            long size = GetFileSizeUtil.getInstance().readfileSize(
                    ImageFileCache.getDirectory());

            String sizeStr = GetFileSizeUtil.getInstance().formatSizeInMb(size);
            clearValue.setText(sizeStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The switch shows on only when a lock is set and the switch flag is true, the same
        // condition the switch's click handler tests first.
        if (mPreferencesManager.getLockIfWork() && mPreferencesManager.getSwitch()) {
            setPwd.setBackgroundResource(R.drawable.on);
            item19.setVisibility(View.VISIBLE);
        } else {
            setPwd.setBackgroundResource(R.drawable.off);
            item19.setVisibility(View.GONE);
        }


    }

    /**
     * 检测版本更新
     */
    private void CheckVsersion() {
        // Sends the installed versionCode as a string and compares it with the server's answer in
        // the callback.
        final IBusinessManager.ISystemManager mSystemManager = mBusinessManager.getInterface(IBusinessManager.ID_SYSTEM_MANAGER);

        PackageInfo info = Web.getAppPackageInfo(this);
        final int Current_versionCode = info.versionCode;
        mSystemManager.getAppversion(new OnResponseListener() {

            @Override
            public void onResponse(boolean isSuccess, int what, Object obj) {
                if (isSuccess) {

                    // The response object is cast to a string map; an object of another type would
                    // throw ClassCastException here.
                    Map<String, String> retrurnMap = (Map<String, String>) obj;

                    String version = retrurnMap.get("version");
                    String downloadUrl = retrurnMap.get("downloadUrl");
                    String minVersion = retrurnMap.get("minVersion");

                    // Example: installed 5, version "7", minVersion "3" gives 5 < 7 and shows the
                    // prompt; installed 7 with the same answer shows the up-to-date toast.
                    int versionCode = Integer.parseInt(version);
                    int minVersionCode = Integer.parseInt(minVersion);


                    // The update prompt appears when the installed code is below the latest one
                    // or below minVersion. Every other case shows "当前是最新版本". parseInt throws
                    // on a missing or non-numeric version or minVersion.
                    if (Current_versionCode < versionCode || Current_versionCode < minVersionCode) {
                        showUpdateDialog(downloadUrl, false, "发现新版本，是否立即更新？");
                    } else {
                        showToast("当前是最新版本", 2000);
                    }

                } else {
                    showToast("版本检测失败！", 2000);
                }
            }
        }, String.valueOf(Current_versionCode));


    }

    /**
     * 添加一个更新提示的对话框
     */
    public void showUpdateDialog(final String downloadUrl) {
        // Pressing update opens downloadUrl with ACTION_VIEW, so the system chooses which app
        // handles the link; cancel only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
        builder.setTitle("提示！");
        builder.setMessage("发现新的版本，是否立即升级？");
        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                Uri uri = Uri.parse(downloadUrl);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * text1 goes on the R.id.photo button and text2 on R.id.takepic; both share one
     * DialogOnClickListener that carries ty.
     */
    public void ShowPickDialog(String text1, String text2, int ty) {
        Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        View view = getLayoutInflater().inflate(R.layout.choose_dialog, null);
        Button PositiveButton = view.findViewById(R.id.photo);
        PositiveButton.setText(text1);
        Button NegativeButton = view.findViewById(R.id.takepic);
        NegativeButton.setText(text2);
        PositiveButton.setOnClickListener(new DialogOnClickListener(dialog, ty));
        NegativeButton.setOnClickListener(new DialogOnClickListener(dialog, ty));
        // Uses the transparent frame style and a full-width, content-height layout so the chooser
        // fills the screen width.
        dialog.setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // Setting wl.y to the display height pushes the window down against the bottom edge.
        int y = getWindowManager().getDefaultDisplay().getHeight();
        wl.y = y;
        wl.width = ViewGroup.LayoutParams.FILL_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(wl);
        // Touching outside closes the dialog without calling either listener.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


    /**
     * type 0 handles the exchange-password choices and type 1 handles logout.
     */
    class DialogOnClickListener implements View.OnClickListener {
        /**
         * Tags the unregister message; wasHandler2 only acts on this what value.
         */
        public static final int UNREGISTER_WASS = 49;
        private Dialog dialog;
        private int type;

        public DialogOnClickListener(Dialog dia, int ty) {
            dialog = dia;
            type = ty;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.photo:
                    // With type 1 the first button only falls through to the dismiss below.
                    if (type == 0) {
                        Intent in = new Intent(SettingActivity.this,
                                GetBackExchangePwdActivity.class);
                        startActivity(in);
                    }
                    break;
                case R.id.takepic:
                    if (type == 0) {
                        Intent in = new Intent(SettingActivity.this,
                                ResetExchangePwdActivity.class);
                        startActivity(in);
                    } else {
                        // Logout order: unregister (queued on a background executor, so it may
                        // finish after the login screen starts), stop the user phone service, stop
                        // the network and upload services, close the other activities, clear the
                        // password and lock, reset Uploading, then open login.
                        unRegister(); // 1-清除注册信息
                        stopListeServer();// 2-停止视频服务

                        Intent intent = new Intent(SettingActivity.this, ListenNetStateService.class);
                        stopService(intent);
                        Intent service = new Intent(SettingActivity.this, UploadPicAndVideoService.class);
                        stopService(service);
                        // 关掉所有另外的activity
                        exitApp();
                        // Clearing the lock flag means the lock switch shows off on the next visit
                        // to this screen, and tapping it opens SetPasswordActivity.
                        mPreferencesManager.setUserPwd("");
                        mPreferencesManager.setLockIfWork(false);
                        SharedPreferences preferences = getSharedPreferences(
                                "config", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences
                                .edit();
                        editor.putBoolean("Uploading", false);
                        // commit writes synchronously, so Uploading is false before LoginActivity
                        // starts.
                        editor.commit();

                        // 跳转到登录界面
                        Intent in = new Intent(SettingActivity.this,
                                LoginActivity.class);
                        startActivity(in);
                    }
                    break;

                default:
                    break;
            }
            // Runs after every branch, so any tap on either button closes the dialog.
            dialog.dismiss();

        }


        // 停止视频服务
        private void stopListeServer() {
            System.out.println("..停止视频服务..");
            Intent intent = new Intent(getApplicationContext(),
                    UserPhoneService.class);
            stopService(intent);
        }

        // 取消注册
        private void unRegister() {
            // client.unregist runs on the application's executor instead of the UI thread, and the
            // handler is told when it returns.
            application.getExec().execute(new Runnable() {

                @Override
                public void run() {
                    client.unregist();
                    Message message = wasHandler2.obtainMessage();
                    message.what = UNREGISTER_WASS;
                    wasHandler2.sendMessage(message);

                }
            });
        }

        /**
         * The Handler(Callback) constructor binds to the looper of the thread building this
         * listener, which is the UI thread in ShowPickDialog, so handleMessage only logs there.
         */
        private Handler wasHandler2 = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case UNREGISTER_WASS:
                        Log.d("MainActivity", "clear regis tel info");
                        break;
                }
                return true;
            }
        });


    }
}
