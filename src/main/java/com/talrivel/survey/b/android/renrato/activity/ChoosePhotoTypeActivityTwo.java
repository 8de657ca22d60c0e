/*
 * Screen for marking the damaged car parts of the current survey case before taking photos.
 * Thirteen part buttons toggle on tap: selecting one turns it red, overlays that part's picture in
 * a shared frame and adds its label to photoTypeList, while deselecting reverses this and deletes
 * the part's database rows for the case. On each resume the selection is rebuilt from the database
 * for the case number read from preferences. Overlays left on screen without a matching row are
 * dropped. The next button saves the list as car-part rows and passes it on to the photo and video
 * screen.
 */
package com.talrivel.survey.b.android.renrato.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivel.survey.b.android.renrato.AppManager;
import com.talrivel.survey.b.android.renrato.BaseActivity;
import com.talrivel.survey.b.android.renrato.DB.DBCarPart;
import com.talrivel.survey.b.android.renrato.model.CarPart;
import com.talrivel.survey.b.android.renrato.utils.BitmapUtils;
import com.talrivel.survey.b.android.renrato.utils.DataUtils;
import com.talrivel.survey.b.android.renrato.utils.DateUtil;
import com.renrato.app.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Handles every click itself; all part buttons, back, next and menu are routed to onClick by
 * initEvents.
 */
public class ChoosePhotoTypeActivityTwo extends BaseActivity implements
        android.view.View.OnClickListener {

    private Button photosurvey_back;
    private Button photosurvey_next;
    /**
     * Frame that stacks one inflated overlay per selected part, each tagged with the trimmed text
     * of its button.
     */
    private FrameLayout photosurvey_phototype;
    /**
     * Tags of overlays found in the frame when onResume ran; choosePhotoType checks it to avoid
     * stacking a second overlay for the same part.
     */
    private List<String> photosurvey_phototype_List;
    private LayoutInflater inflater;
    private RelativeLayout photosurv_rl_title;
    private Button photosurvey_menu;

    /**
     * Labels to photograph, always starting with the two fixed entries added in onResume, followed
     * by one label per selected part without duplicates; the next button needs more than those
     * two.
     */
    private ArrayList<String> photoTypeList;
    /**
     * Database access for car-part rows, created again on each resume.
     */
    private DBCarPart dbCarPart;
    /**
     * Case number from preferences; it is used to query, insert and delete rows, with single
     * quotes doubled wherever it enters a SQL condition.
     */
    private String caseNo;
    private Context context;

    /**
     * Trailing numbers are the part codes matched by removeButton and changeButtonStatus; each
     * button also has a boolean flag below, true while the part is not selected.
     */
    private Button photosurvey_yinqinggai;// 1
    private Button photosurvey_zuoqianchemen;// 2
    private Button photosurvey_zuohouchemen;// 3
    private Button photosurvey_qianbaoxiangang;// 4
    private Button photosurvey_zuoqianyiziban;// 5
    private Button photosurvey_zuohouyiziban;// 6

    private Button photosurvey_cheding;// 7
    private Button photosurvey_houbeixianggai;// 8
    private Button photosurvey_youhouyiziban;// 9
    private Button photosurvey_youqianyiziban;// 10

    private Button photosurvey_houbaoxiangang;// 11
    private Button photosurvey_youqianchemen;// 13
    private Button photosurvey_youhouchemen;// 12
    private TextView photosurvey_titletext;

    private String activityType;// 查勘类别

    // 是否未选中
    private boolean youqianchemen = true;
    private boolean houbaoxiangang = true;
    private boolean youqianyiziban = true;
    private boolean youhouyiziban = true;
    private boolean houbeixianggai = true;
    private boolean cheding = true;
    private boolean zuohouyiziban = true;
    private boolean zuoqianyiziban = true;
    private boolean qianbaoxiangang = true;
    private boolean zuohouchemen = true;
    private boolean zuoqianchemen = true;
    private boolean yinqinggai = true;
    private boolean youhouchemen = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before initEvents, which uses the views and the context it stores.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choosephototype);
        AppManager.getAppManager().addActivity(this);
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {

        // The case number comes from the "config" preferences and defaults to an empty string, so
        // queries then match only rows with an empty case number.
        SharedPreferences sp = getSharedPreferences("config",
                Context.MODE_PRIVATE);
        // Stored for the drawable helpers in initEvents.
        context = getApplicationContext();
        activityType = getIntent().getStringExtra("activityType");
        // 查勘号
        caseNo = sp.getString("caseNumber", "");// 查勘号

        photosurvey_phototype = (FrameLayout) this
                .findViewById(R.id.photosurvey_phototype);
        photosurvey_yinqinggai = (Button) this
                .findViewById(R.id.photosurvey_yinqinggai);
        photosurvey_zuoqianchemen = (Button) this
                .findViewById(R.id.photosurvey_zuoqianchemen);
        photosurvey_zuohouchemen = (Button) this
                .findViewById(R.id.photosurvey_zuohouchemen);
        photosurvey_qianbaoxiangang = (Button) this
                .findViewById(R.id.photosurvey_qianbaoxiangang);
        photosurvey_zuoqianyiziban = (Button) this
                .findViewById(R.id.photosurvey_zuoqianyiziban);
        photosurvey_zuohouyiziban = (Button) this
                .findViewById(R.id.photosurvey_zuohouyiziban);

        photosurvey_cheding = (Button) this
                .findViewById(R.id.photosurvey_cheding);
        photosurvey_houbeixianggai = (Button) this
                .findViewById(R.id.photosurvey_houbeixianggai);
        photosurvey_youhouyiziban = (Button) this
                .findViewById(R.id.photosurvey_youhouyiziban);
        photosurvey_youqianyiziban = (Button) this
                .findViewById(R.id.photosurvey_youqianyiziban);

        photosurvey_houbaoxiangang = (Button) this
                .findViewById(R.id.photosurvey_houbaoxiangang);
        photosurvey_youqianchemen = (Button) this
                .findViewById(R.id.photosurvey_youqianchemen);
        photosurvey_youhouchemen = (Button) this
                .findViewById(R.id.photosurvey_youhouchemen);

        photosurvey_next = (Button) this.findViewById(R.id.photosurvey_next);
        photosurvey_titletext = (TextView) this
                .findViewById(R.id.photosurvey_titletext);
        photosurvey_back = (Button) this.findViewById(R.id.photosurvey_back);
        photosurvey_menu = (Button) this.findViewById(R.id.photosurvey_menu);

        this.photosurv_rl_title = (RelativeLayout) this
                .findViewById(R.id.photosurv_rl_title);
    }

    @Override
    protected void initEvents() {
        // 头部栏的样式获取及设置
        photosurv_rl_title.setBackgroundDrawable(BitmapUtils
                .getBitmapDrawable(R.drawable.main_title_bg, context));
        // The same drawable is passed for both states of the selector, so the next button looks
        // the same when pressed.
        photosurvey_next.setBackgroundDrawable(BitmapUtils.newSelector(context,
                R.drawable.bigbtn_normal, R.drawable.bigbtn_normal));
        photosurvey_titletext
                .setText("拍照查勘");
        // No per-button listeners: onClick tells buttons apart by view id.
        photosurvey_yinqinggai.setOnClickListener(this);
        photosurvey_zuoqianchemen.setOnClickListener(this);
        photosurvey_zuohouchemen.setOnClickListener(this);
        photosurvey_qianbaoxiangang.setOnClickListener(this);
        photosurvey_zuoqianyiziban.setOnClickListener(this);
        photosurvey_zuohouyiziban.setOnClickListener(this);

        photosurvey_cheding.setOnClickListener(this);
        photosurvey_houbeixianggai.setOnClickListener(this);
        photosurvey_youhouyiziban.setOnClickListener(this);
        photosurvey_youqianyiziban.setOnClickListener(this);

        photosurvey_houbaoxiangang.setOnClickListener(this);
        photosurvey_youqianchemen.setOnClickListener(this);
        photosurvey_youhouchemen.setOnClickListener(this);
        photosurvey_next.setOnClickListener(this);
        photosurvey_back.setOnClickListener(this);

        photosurvey_menu.setOnClickListener(this);
    }

    /**
     * Rebuilds the selection state each time the screen becomes visible, so that the buttons, the
     * overlays and photoTypeList match the database rows for the case.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The list is replaced rather than cleared, so its two fixed entries are restored on every
        // resume.
        photoTypeList = new ArrayList<String>();
        photoTypeList.add("45度全景图");
        photoTypeList.add("车架号");
        dbCarPart = new DBCarPart(getApplicationContext());
        photosurvey_phototype_List = new ArrayList<String>();

        try {
            // Records the overlays already on screen, for example after returning from another
            // screen, so that reselecting from the database does not add them again.
            int childCount = photosurvey_phototype.getChildCount();
            Log.i("syso", "photosurvey_phototype*************:" + childCount);
            if (childCount > 0) {
                for (int i = 0; i < childCount; i++) {
                    View childAt = photosurvey_phototype.getChildAt(i);
                    String viewtag = (String) childAt.getTag();
                    // 是否已经存在此view
                    if (!photosurvey_phototype_List.contains(viewtag)) {
                        photosurvey_phototype_List.add(viewtag);
                    }
                }
            }

            // Loads every saved part for this case; the case number has its quotes doubled to stay
            // inside the SQL literal.
            List<CarPart> carParts = dbCarPart.findByCondition(" CaseNo = '"
                    + caseNo.replace("'", "''") + "'");
            System.out.println("carParts:" + carParts.size());
            for (int i = 0; i < carParts.size(); i++) {
                String carPartName = carParts.get(i).getCarPartName();
                // Names already in the list are not added twice, but the button update below still
                // runs for every row.
                if (!photoTypeList.contains(carParts.get(i).getCarPartName())) {
                    photoTypeList.add(carPartName);
                }

                // Only acts when the part's flag is still true, so a part already selected in this
                // activity instance is not styled or overlaid again.
                changeButtonStatus(carParts.get(i).getCarPartCode());
            }

            // Finds overlays that have no label in the rebuilt list. For example, if the frame
            // holds overlays tagged A and B but the rows only give B, A is converted to a code and
            // its button is reset.
            DataUtils dataUtils = new DataUtils();
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < photosurvey_phototype_List.size(); i++) {
                String photoTypeName = photosurvey_phototype_List.get(i);
                if (!photoTypeList.contains(photoTypeName)) {
                    String imageType2code = dataUtils
                            .ImageType2code(photoTypeName);
                    // removeButton resets the flag and removes the overlay and rows, but leaves
                    // the tag in photosurvey_phototype_List because this loop is still walking
                    // that list by index.
                    removeButton(imageType2code);
                    list.add(photoTypeName);
                }
            }
            // Removal is done after the scan so that the index loop above does not skip entries
            // when the list shrinks.
            for (int i = 0; i < list.size(); i++) {
                if (photosurvey_phototype_List.contains(list.get(i))) {
                    photosurvey_phototype_List.remove(list.get(i));
                }
            }
        } catch (Exception e) {
            // Any failure in the rebuild is only printed; the screen stays with whatever state was
            // reached.
            e.printStackTrace();
        }
    }

    // 根据类型编码取消选中对应部位
    private void removeButton(String ImageType) {
        // Maps a code string to its button; an unknown code, including one that ImageType2code
        // could not map, matches no branch and changes nothing.
        if (ImageType.equals("1")) {
            yinqinggai = true;
            removePhotoTypeBack(photosurvey_yinqinggai);// 引擎盖
        } else if (ImageType.equals("2")) {
            zuoqianchemen = true;
            removePhotoTypeBack(photosurvey_zuoqianchemen);// 左前车门
        } else if (ImageType.equals("3")) {
            zuohouchemen = true;
            removePhotoTypeBack(photosurvey_zuohouchemen);// 左后车门
        } else if (ImageType.equals("4")) {
            qianbaoxiangang = true;
            removePhotoTypeBack(photosurvey_qianbaoxiangang);// 前保险杠
        } else if (ImageType.equals("5")) {
            zuoqianyiziban = true;
            removePhotoTypeBack(photosurvey_zuoqianyiziban);// 左前翼子板
        } else if (ImageType.equals("6")) {
            zuohouyiziban = true;
            removePhotoTypeBack(photosurvey_zuohouyiziban);// 左后翼子板
        } else if (ImageType.equals("7")) {
            cheding = true;
            removePhotoTypeBack(photosurvey_cheding);// 车顶
        } else if (ImageType.equals("8")) {
            houbeixianggai = true;
            removePhotoTypeBack(photosurvey_houbeixianggai);// 后备箱盖
        } else if (ImageType.equals("9")) {
            youhouyiziban = true;
            removePhotoTypeBack(photosurvey_youhouyiziban);// 右后翼子板
        } else if (ImageType.equals("10")) {
            youqianyiziban = true;
            removePhotoTypeBack(photosurvey_youqianyiziban);// 右前翼子板
        } else if (ImageType.equals("11")) {
            houbaoxiangang = true;
            removePhotoTypeBack(photosurvey_houbaoxiangang);// 后保险杠
        } else if (ImageType.equals("12")) {
            youhouchemen = true;
            removePhotoTypeBack(photosurvey_youhouchemen);// 右后车门
        } else if (ImageType.equals("13")) {
            youqianchemen = true;
            removePhotoTypeBack(photosurvey_youqianchemen);// 右前车门
        }
    }

    /**
     * Marks the part with the given code as selected only if its flag is still true, using the
     * same picture resources as onClick. Unknown codes and parts already selected are ignored.
     */
    private void changeButtonStatus(String ImageType) {
        if (ImageType.equals("1") && yinqinggai) {
            yinqinggai = false;
            choosePhotoType(R.drawable.phototype_yinqingai,
                    photosurvey_yinqinggai);
        } else if (ImageType.equals("2") && zuoqianchemen) {
            zuoqianchemen = false;
            choosePhotoType(R.drawable.phototype_zuoqianchemen,
                    photosurvey_zuoqianchemen);
        } else if (ImageType.equals("3") && zuohouchemen) {
            zuohouchemen = false;
            choosePhotoType(R.drawable.phototype_zuohouchemen,
                    photosurvey_zuohouchemen);
        } else if (ImageType.equals("4") && qianbaoxiangang) {
            qianbaoxiangang = false;
            choosePhotoType(R.drawable.phototype_qianbaoxiangang,
                    photosurvey_qianbaoxiangang);
        } else if (ImageType.equals("5") && zuoqianyiziban) {
            zuoqianyiziban = false;
            choosePhotoType(R.drawable.phototype_zuoqianyiziban,
                    photosurvey_zuoqianyiziban);
        } else if (ImageType.equals("6") && zuohouyiziban) {
            zuohouyiziban = false;
            choosePhotoType(R.drawable.phototype_zuohouyiziban,
                    photosurvey_zuohouyiziban);
        } else if (ImageType.equals("7") && cheding) {
            cheding = false;
            choosePhotoType(R.drawable.phototype_cheding, photosurvey_cheding);
        } else if (ImageType.equals("8") && houbeixianggai) {
            houbeixianggai = false;
            choosePhotoType(R.drawable.phototype_houbeixianggai,
                    photosurvey_houbeixianggai);
        } else if (ImageType.equals("9") && youhouyiziban) {
            youhouyiziban = false;
            choosePhotoType(R.drawable.phototype_youhouyiziban,
                    photosurvey_youhouyiziban);
        } else if (ImageType.equals("10") && youqianyiziban) {
            youqianyiziban = false;
            choosePhotoType(R.drawable.phototype_youqianyiziban,
                    photosurvey_youqianyiziban);
        } else if (ImageType.equals("11") && houbaoxiangang) {
            houbaoxiangang = false;
            choosePhotoType(R.drawable.phototype_houbaoxianggang,
                    photosurvey_houbaoxiangang);
        } else if (ImageType.equals("12") && youhouchemen) {
            youhouchemen = false;
            choosePhotoType(R.drawable.phototype_youhouchemen,
                    photosurvey_youhouchemen);
        } else if (ImageType.equals("13") && youqianchemen) {
            youqianchemen = false;
            choosePhotoType(R.drawable.phototype_youqianchemen,
                    photosurvey_youqianchemen);
        }
    }

    /**
     * Writes one row per label in photoTypeList, including the two fixed entries, and replaces the
     * case's rows through insertAll with the case number.
     */
    public void saveCarPart() {

        List<CarPart> carPartList = new ArrayList<CarPart>();
        for (int i = 0; i < photoTypeList.size(); i++) {
            String partTypeName = photoTypeList.get(i);
            CarPart carPart = new CarPart();
            // The ID is the label's position in the list, so it restarts at zero on each save.
            carPart.setID(i);
            carPart.setCarPartName(partTypeName);
            // The code is looked up from the label through DataUtils, the reverse of the lookup
            // onResume uses.
            carPart.setCarPartCode(new DataUtils()
                    .ImageType2code(partTypeName));
            carPart.setCaseNo(caseNo);
            carPart.setInputTime(DateUtil.formatDateFull(new Date()));

            carPartList.add(carPart);
        }
        try {
            // A failed insert is only printed; onClick still goes on to the next screen.
            dbCarPart.insertAll(carPartList, caseNo);// 添加拍摄类型。
            Log.i("syso", caseNo);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // Created for every click but only used by the next button.
        Intent intent = new Intent();

        switch (v.getId()) {
            // Also closes the other photo-type activity held by AppManager, then this one.
            case R.id.photosurvey_back:// 返回
                AppManager.getAppManager()
                        .finishActivity(ChoosePhotoTypeActivity.class);
                finish();
                break;
            // Each part case flips its flag: true selects the part through choosePhotoType, false
            // deselects it through removePhotoType, which also deletes its saved rows for the
            // case.
            case R.id.photosurvey_yinqinggai:
                if (yinqinggai) {
                    yinqinggai = false;
                    choosePhotoType(R.drawable.phototype_yinqingai,
                            photosurvey_yinqinggai);
                } else {
                    yinqinggai = true;
                    removePhotoType(photosurvey_yinqinggai);
                }
                break;
            case R.id.photosurvey_zuoqianchemen:
                if (zuoqianchemen) {
                    zuoqianchemen = false;
                    choosePhotoType(R.drawable.phototype_zuoqianchemen,
                            photosurvey_zuoqianchemen);
                } else {
                    zuoqianchemen = true;
                    removePhotoType(photosurvey_zuoqianchemen);
                }
                break;
            case R.id.photosurvey_zuohouchemen:
                if (zuohouchemen) {
                    zuohouchemen = false;
                    choosePhotoType(R.drawable.phototype_zuohouchemen,
                            photosurvey_zuohouchemen);
                } else {
                    zuohouchemen = true;
                    removePhotoType(photosurvey_zuohouchemen);
                }
                break;
            case R.id.photosurvey_qianbaoxiangang:
                if (qianbaoxiangang) {
                    qianbaoxiangang = false;
                    choosePhotoType(R.drawable.phototype_qianbaoxiangang,
                            photosurvey_qianbaoxiangang);
                } else {
                    qianbaoxiangang = true;
                    removePhotoType(photosurvey_qianbaoxiangang);
                }
                break;
            case R.id.photosurvey_zuoqianyiziban:
                if (zuoqianyiziban) {
                    zuoqianyiziban = false;
                    choosePhotoType(R.drawable.phototype_zuoqianyiziban,
                            photosurvey_zuoqianyiziban);
                } else {
                    zuoqianyiziban = true;
                    removePhotoType(photosurvey_zuoqianyiziban);
                }
                break;
            case R.id.photosurvey_zuohouyiziban:
                if (zuohouyiziban) {
                    zuohouyiziban = false;
                    choosePhotoType(R.drawable.phototype_zuohouyiziban,
                            photosurvey_zuohouyiziban);
                } else {
                    zuohouyiziban = true;
                    removePhotoType(photosurvey_zuohouyiziban);
                }
                break;

            case R.id.photosurvey_cheding:
                if (cheding) {
                    cheding = false;
                    choosePhotoType(R.drawable.phototype_cheding,
                            photosurvey_cheding);
                } else {
                    cheding = true;
                    removePhotoType(photosurvey_cheding);
                }
                break;
            case R.id.photosurvey_houbeixianggai:
                if (houbeixianggai) {
                    houbeixianggai = false;
                    choosePhotoType(R.drawable.phototype_houbeixianggai,
                            photosurvey_houbeixianggai);
                } else {
                    houbeixianggai = true;
                    removePhotoType(photosurvey_houbeixianggai);
                }
                break;
            case R.id.photosurvey_youhouyiziban:
                if (youhouyiziban) {
                    youhouyiziban = false;
                    choosePhotoType(R.drawable.phototype_youhouyiziban,
                            photosurvey_youhouyiziban);
                } else {
                    youhouyiziban = true;
                    removePhotoType(photosurvey_youhouyiziban);
                }
                break;
            case R.id.photosurvey_youqianyiziban:
                if (youqianyiziban) {
                    youqianyiziban = false;
                    choosePhotoType(R.drawable.phototype_youqianyiziban,
                            photosurvey_youqianyiziban);
                } else {
                    youqianyiziban = true;
                    removePhotoType(photosurvey_youqianyiziban);
                }
                break;

            case R.id.photosurvey_houbaoxiangang:
                if (houbaoxiangang) {
                    houbaoxiangang = false;
                    choosePhotoType(R.drawable.phototype_houbaoxianggang,
                            photosurvey_houbaoxiangang);
                } else {
                    houbaoxiangang = true;
                    removePhotoType(photosurvey_houbaoxiangang);
                }
                break;
            case R.id.photosurvey_youhouchemen:
                if (youhouchemen) {
                    youhouchemen = false;
                    choosePhotoType(R.drawable.phototype_youhouchemen,
                            photosurvey_youhouchemen);
                } else {
                    youhouchemen = true;
                    removePhotoType(photosurvey_youhouchemen);
                }
                break;
            case R.id.photosurvey_youqianchemen:
                if (youqianchemen) {
                    youqianchemen = false;
                    choosePhotoType(R.drawable.phototype_youqianchemen,
                            photosurvey_youqianchemen);
                } else {
                    youqianchemen = true;
                    removePhotoType(photosurvey_youqianchemen);
                }
                break;
            case R.id.photosurvey_next:
                // A size of two or less means only the two fixed entries are present, so no part
                // was chosen and a toast asks for one.
                if (photoTypeList == null || photoTypeList.size() <= 2) {
                    Toast.makeText(getApplicationContext(), "请选择受损部位",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // Rows are saved before leaving, so that onResume can restore the selection later.
                saveCarPart();

                // The next screen receives the same labels, the fixed entries included, and this
                // activity finishes.
                intent.setClass(this, NewPhototypeandvideoActivity.class);
                intent.putStringArrayListExtra("photoTypeList", photoTypeList);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * Styles the button as selected, shows the part's picture and records the button text as the
     * label; phototype is the drawable resource for the picture.
     */
    private void choosePhotoType(int phototype, Button b) {
        b.setBackgroundResource(R.drawable.phototype_btn_red_bg);// 样式
        ColorStateList redColor = getResources().getColorStateList(R.color.red);// 字体颜色
        b.setTextColor(redColor);// 字体颜色
        String buttonText = b.getText().toString().trim();// 按钮内容
        inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the item's layout parameters come from the frame only once
        // it is added.
        View view = inflater.inflate(R.layout.item_phototype, null);
        ImageView photo_iv = view.findViewById(R.id.photo_iv);

        photo_iv.setImageBitmap(BitmapUtils.readBitMap(
                getApplicationContext(), phototype));
        photo_iv.setScaleType(ImageView.ScaleType.FIT_START);
        // The tag is the key that removePhotoType and onResume use to find this overlay again.
        view.setTag(buttonText);

        // 是否已经存在此view
        if (!photosurvey_phototype_List.contains(buttonText)) {
            // Checks only the tags collected in onResume; selections made since then are not in
            // that list.
            photosurvey_phototype.addView(view);// 将view添加到layout里面去
        }

        // 是否已经存在
        if (!photoTypeList.contains(buttonText)) {
            // Keeps photoTypeList free of duplicates when a part was already loaded from the
            // database.
            photoTypeList.add(buttonText);
        }
    }

    /**
     * Deselect path used during onResume; unlike removePhotoType it leaves
     * photosurvey_phototype_List alone because the caller is iterating it.
     */
    private void removePhotoTypeBack(Button b) {
        int childCount = photosurvey_phototype.getChildCount();
        String buttontag = b.getText().toString().trim();// 按钮内容
        b.setBackgroundResource(R.drawable.phototype_btn_black_bg);
        ColorStateList blackColor = getResources()
                .getColorStateList(R.color.black);
        b.setTextColor(blackColor);// 字体颜色
        // The child count is read before the loop; this is valid only because the loop stops right
        // after removing a view.
        for (int i = 0; i < childCount; i++) {
            View childAt = photosurvey_phototype.getChildAt(i);
            String viewtag = (String) childAt.getTag();// 子View的标签
            // Only the first overlay whose tag equals the button text is removed; if none matches,
            // the button is restyled but no rows are deleted.
            if (viewtag.equals(buttontag)) {
                photoTypeList.remove(viewtag);
                photosurvey_phototype.removeView(childAt);
                // Rows are matched by part name and case number, with quotes doubled for the SQL
                // literal.
                dbCarPart.deleteByCondition("CarPartName = '"
                        + viewtag.replace("'", "''") + "' AND CaseNo = '"
                        + caseNo.replace("'", "''") + "'");
                // Leaving here avoids reading a child index that the removal just shifted.
                break;
            }
        }
    }

    /**
     * Deselect path for a user tap: restyles the button, then drops the part's overlay, its labels
     * in both lists and its saved rows.
     */
    private void removePhotoType(Button b) {

        int childCount = photosurvey_phototype.getChildCount();
        String buttontag = b.getText().toString().trim();// 按钮内容
        b.setBackgroundResource(R.drawable.phototype_btn_black_bg);
        ColorStateList blackColor = getResources()
                .getColorStateList(R.color.black);
        b.setTextColor(blackColor);// 字体颜色
        for (int i = 0; i < childCount; i++) {
            View childAt = photosurvey_phototype.getChildAt(i);
            String viewtag = (String) childAt.getTag();// 子View的标签

            if (viewtag.equals(buttontag)) {
                photoTypeList.remove(viewtag);
                // The tag is also dropped here so that a later selection before the next resume
                // can add its overlay again.
                photosurvey_phototype_List.remove(viewtag);
                photosurvey_phototype.removeView(childAt);
                dbCarPart.deleteByCondition("CarPartName = '"
                        + viewtag.replace("'", "''") + "' AND CaseNo = '"
                        + caseNo.replace("'", "''") + "'");
                // Leaves after the first match, as the cached child count no longer fits the
                // frame.
                break;
            }
        }
    }

}
