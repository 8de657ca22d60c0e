/*
 * Shows a swipeable preview of one case's stored photos and videos for the current user, opening
 * at the item whose path arrives in the intent. initViews reads the type list and path from the
 * intent and the case number from the "config" preferences, then queries DBMobileUploadImg. It
 * orders the rows as type 14, then type 15, then the other types sorted, then videos, and feeds
 * one PathDto per row to the pager adapter. It also sets the initial "index/total" counter.
 * initEvents must run after initViews, since it reads the pager's current item and pathDtoList;
 * each page change moves the shown flag and recomputes the counter in setBottomValue using the
 * shared position, direction and page fields.
 */
package com.talrivel.survey.b.android.renrato.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivel.survey.b.android.renrato.AppManager;
import com.talrivel.survey.b.android.renrato.BaseActivity;
import com.talrivel.survey.b.android.renrato.DB.DBMobileUploadImg;
import com.talrivel.survey.b.android.renrato.adapter.PreviewFromItemActivityViewPagerAdapter;
import com.talrivel.survey.b.android.renrato.model.MobileUploadImgDto;
import com.talrivel.survey.b.android.renrato.model.PathDto;
import com.talrivel.survey.b.android.renrato.utils.BitmapUtils;
import com.talrivel.survey.b.android.renrato.utils.DataUtils;
import com.talrivel.survey.b.android.renrato.utils.UserDataUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrato.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ScanPhotoAndVideoActivity extends BaseActivity {
    private ViewPager scanphotoandvideo_viewpager;


    /**
     * Flattened list behind the pager; index i here matches index i of pathDtoList and the pager
     * page, which the page listener and setBottomValue rely on.
     */
    private List<MobileUploadImgDto> mobileUploadImgDtoLsit;
    private TextView scanphotoandvideo_titletext;
    private Button scanphotoandvideo_back;
    private TextView scanphotoandvideo_type;


    private LayoutInflater inflater;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private TextView scanphotoandvideo_id;
    private View inflate;
    private boolean pageFlag;
    private ArrayList<View> viewlist;
    //记录页面上的位置
    private int position;
    private Context context;

    /**
     * One entry per row of mobileUploadImgDtoLsit, in the same order; isshow is true on just the
     * selected entry once a page has been selected.
     */
    private ArrayList<PathDto> pathDtoList = new ArrayList<PathDto>();

    //标志是否向右滑动
    private boolean rightScrolled;
    /**
     * Both are static, so they are shared by every instance of this activity, and a new instance
     * starts with the values the last one left.
     */
    private static int scrollState;
    private static int preSelectedPage = 0;
    /**
     * Index of the most recently selected page, copied to preSelectedPage when the scroll state
     * changes.
     */
    private int NewPosition = 0;
    private boolean isClick = false;
    /**
     * Lets onPageSelected guess the swipe direction only on the first selection; later directions
     * come from onPageScrolled.
     */
    private boolean isFirst = true;
    private String FileFlag;
    private DBMobileUploadImg dbMobileUploadImg;
    private String caseNo;
    private String phoneNo;
    private ArrayList<String> photoTypeList;
    private PreviewFromItemActivityViewPagerAdapter activityViewPagerAdapter;
    private DataUtils dataUtils;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanphotoandvideo);
        AppManager.getAppManager().addActivity(this);// 将页面放入管理器中
        imageLoader = ImageLoader.getInstance();

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_launcher)
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();


        // initViews must come first: initEvents reads the current item that initViews set and uses
        // the adapter it created.
        initViews();
        initEvents();
    }


    @Override
    protected void initViews() {
        context = getContext();
        viewlist = new ArrayList<View>();
        // Used as the Mobile column value in every query below, so only this user's rows are
        // shown.
        phoneNo = new UserDataUtils(context).getUserCode();

        //接收传过来的图片类型集合
        photoTypeList = getIntent().getStringArrayListExtra("photoTypeList");
        //接收传过来的图片路径
        final String imgPath = getIntent().getStringExtra("imgPath");


        dbMobileUploadImg = new DBMobileUploadImg(context);
        scanphotoandvideo_back = (Button) findViewById(R.id.scanphotoandvideo_back);
        scanphotoandvideo_titletext = (TextView) findViewById(R.id.scanphotoandvideo_titletext);
        scanphotoandvideo_viewpager = (ViewPager) findViewById(R.id.scanphotoandvideo_viewpager);
        scanphotoandvideo_type = (TextView) findViewById(R.id.scanphotoandvideo_type);
        scanphotoandvideo_id = (TextView) findViewById(R.id.scanphotoandvideo_id);
        scanphotoandvideo_titletext.setText("取证确认");

        scanphotoandvideo_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });


        SharedPreferences preferences = getSharedPreferences("config",
                Context.MODE_PRIVATE);

        // Defaults to an empty case number when none was saved, and the queries then filter on
        // that value.
        caseNo = preferences.getString("caseNumber", "");

        try {
            dataUtils = new DataUtils();
            String codecodition = "";
            // Each type name is mapped to its code and quoted, so codes 14 and 15 build
            // "'14','15',"; a null photoTypeList throws here and the catch below leaves the pager
            // without an adapter.
            for (String photoTypecode : photoTypeList) {
                codecodition = codecodition + DatabaseUtils.sqlEscapeString(String.valueOf(dataUtils.ImageType2code(photoTypecode))) + ",";
            }

            //去掉最后一个逗号
            codecodition = codecodition.substring(0, codecodition.length() - 1);

            // The same filter is saved under "uploadCondition" before querying, so whatever reads
            // that key uses the identical condition; commit writes it synchronously.
            String conditon = "CaseNo = " + DatabaseUtils.sqlEscapeString(String.valueOf(caseNo)) + " and Mobile = " + DatabaseUtils.sqlEscapeString(String.valueOf(phoneNo)) + " and ImgType in (" + codecodition + ")  ORDER BY ImgType desc ";
            SharedPreferences.Editor edit = preferences.edit();
            edit.putString("uploadCondition", conditon);
            edit.commit();
            mobileUploadImgDtoLsit = dbMobileUploadImg.queryImageByCondition(conditon);

            final ArrayList<MobileUploadImgDto> tempMobileUploadImgDto = new ArrayList<MobileUploadImgDto>();
            final ArrayList<MobileUploadImgDto> mobileUploadImgDto14 = new ArrayList<MobileUploadImgDto>();
            final ArrayList<MobileUploadImgDto> mobileUploadImgDto15 = new ArrayList<MobileUploadImgDto>();

            for (int i = 0; i < mobileUploadImgDtoLsit.size(); i++) {
                // ImgType is parsed as an integer, so an empty or non-numeric type in this result
                // throws and ends initViews early.
                mobileUploadImgDtoLsit.get(i).setFlag(Integer.parseInt(mobileUploadImgDtoLsit.get(i).getImgType()));
                if (mobileUploadImgDtoLsit.get(i).getFlag() == 14) {
                    mobileUploadImgDto14.add(mobileUploadImgDtoLsit.get(i));
                } else if (mobileUploadImgDtoLsit.get(i).getFlag() == 15) {
                    mobileUploadImgDto15.add(mobileUploadImgDtoLsit.get(i));
                } else {
                    tempMobileUploadImgDto.add(mobileUploadImgDtoLsit.get(i));
                }
            }

            // Only the group that is neither 14 nor 15 is re-sorted; the 14 and 15 groups keep the
            // query's ImgType desc order.
            Collections.sort(tempMobileUploadImgDto, new PreviewFromTakePhotoActivity.MobileUploadImgDtoComparator());
            // The list is rebuilt in place as 14s, then 15s, then the sorted rest, so pager
            // indices follow this order.
            mobileUploadImgDtoLsit.clear();

            for (int i = 0; i < mobileUploadImgDto14.size(); i++) {
                mobileUploadImgDtoLsit.add(mobileUploadImgDto14.get(i));
            }
            for (int i = 0; i < mobileUploadImgDto15.size(); i++) {
                mobileUploadImgDtoLsit.add(mobileUploadImgDto15.get(i));
            }
            for (int i = 0; i < tempMobileUploadImgDto.size(); i++) {
                mobileUploadImgDtoLsit.add(tempMobileUploadImgDto.get(i));
            }


            // Video rows (FileFlag '1') are appended after all images, so they always occupy the
            // last pages.
            List<MobileUploadImgDto> videoList = dbMobileUploadImg.queryImageByCondition("caseNo = " + DatabaseUtils.sqlEscapeString(String.valueOf(caseNo)) + " and FileFlag = '1' and Mobile = " + DatabaseUtils.sqlEscapeString(String.valueOf(phoneNo)));
            if (videoList != null) {
                if (videoList.size() > 0) {
                    mobileUploadImgDtoLsit.addAll(videoList);
                }
            }


            //根据imgPath查询出imgType类型
            MobileUploadImgDto queryImageByImagePath = dbMobileUploadImg.queryImageByImagePath(imgPath);
            String imgType = queryImageByImagePath.getImgType();

            //根据imgType查询出该类型的集合
            dataUtils = new DataUtils();
            dataUtils.ImageType2code(imgType);
            // Rows of the opened item's type, used to find its 1-based rank within that type for
            // the counter.
            List<MobileUploadImgDto> MobileUploadImgDtos = dbMobileUploadImg.queryImageByCondition("caseNo = " + DatabaseUtils.sqlEscapeString(String.valueOf(caseNo)) + " and ImgType = " + DatabaseUtils.sqlEscapeString(String.valueOf(imgType)) + " and Mobile = " + DatabaseUtils.sqlEscapeString(String.valueOf(phoneNo)));

            // An empty type means the opened item is a video, so the rank is taken within
            // videoList; if the path is not found, position stays 0 and the counter keeps its
            // layout text.
            if (TextUtils.isEmpty(imgType)) {//证明当前页为视频
                scanphotoandvideo_type.setText("视频");
                for (int i = 0; i < videoList.size(); i++) {
                    String path = videoList.get(i).getImgPath();
                    if (imgPath.equals(path)) {//证明原来的路径是该集中的位置
                        // For example, if the path is the third of five matches the counter reads
                        // "3/5" and position becomes 3.
                        scanphotoandvideo_id.setText((i + 1) + "/" + videoList.size());
                        position = (i + 1);
                        break;
                    }
                }
            } else {
                scanphotoandvideo_type.setText(dataUtils.code2ImageType(imgType));
                for (int i = 0; i < MobileUploadImgDtos.size(); i++) {
                    String path = MobileUploadImgDtos.get(i).getImgPath();
                    if (imgPath.equals(path)) {//证明原来的路径是该集中的位置
                        scanphotoandvideo_id.setText((i + 1) + "/" + MobileUploadImgDtos.size());
                        position = (i + 1);
                        break;
                    }
                }
            }


            List<String> pathDtoList_latypath = new ArrayList<String>();
            for (int i = 0; i < mobileUploadImgDtoLsit.size(); i++) {
                FileFlag = mobileUploadImgDtoLsit.get(i).getFileFlag();
                PathDto pathDto = new PathDto();
                if (FileFlag.equals("1")) {
                    String videoThumbnailpath = "file://" + mobileUploadImgDtoLsit.get(i).getVideoThumbnailpath();
                    pathDto.setFilepath(videoThumbnailpath);
                } else {
                    String imgePath = "file://" + mobileUploadImgDtoLsit.get(i).getImgPath();
                    pathDto.setFilepath(imgePath);
                }
                // Only the first row starts marked as shown, even when the pager then opens
                // elsewhere, because the page listener is attached later in initEvents and does
                // not see this jump.
                if (i == 0) {
                    pathDto.setIsshow(true);
                } else {
                    pathDto.setIsshow(false);
                }

                pathDtoList.add(pathDto);

            }
            activityViewPagerAdapter = new PreviewFromItemActivityViewPagerAdapter(pathDtoList,ScanPhotoAndVideoActivity.this);

            scanphotoandvideo_viewpager.setAdapter(activityViewPagerAdapter);

            // Opens the pager on the row whose image path equals the incoming path; with no match
            // it stays on page 0.
            for (int i = 0; i < mobileUploadImgDtoLsit.size(); i++) {
                String path = mobileUploadImgDtoLsit.get(i).getImgPath();
                if (imgPath.equals(path)) {//证明原来的路径是该集中的位置
                    scanphotoandvideo_viewpager.setCurrentItem(i);
                    break;
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void initEvents() {
        RelativeLayout scanphotoandvideo_title = (RelativeLayout) findViewById(R.id.scanphotoandvideo_title);
        scanphotoandvideo_title.setBackgroundDrawable(BitmapUtils.getBitmapDrawable(R.drawable.main_title_bg,
                ScanPhotoAndVideoActivity.this));

        // Captured once, after initViews set the starting page, and used only for the first
        // direction guess.
        final int old_currentItem = scanphotoandvideo_viewpager.getCurrentItem();
        scanphotoandvideo_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            @Override
            public void onPageSelected(int position) {
                // Clears every flag and marks just the selected page, then notifies the adapter so
                // it redraws with the new flags.
                for (int i = 0; i < pathDtoList.size(); i++) {
                    pathDtoList.get(i).setIsshow(false);
                }
                pathDtoList.get(position).setIsshow(true);
                activityViewPagerAdapter.notifyDataSetChanged();

                NewPosition = position;

                //判断滑动的方向
                int new_currentItem = scanphotoandvideo_viewpager.getCurrentItem();
                //滑动过程中需要保存一个变量position,所以这里是先声明一个标记...
                if (isFirst) {
                    // On the first selection, a higher index than the starting page counts as
                    // rightScrolled; isFirst then blocks this branch.
                    if (new_currentItem > old_currentItem) {//证明是左划
                        rightScrolled = true;
                    } else {
                        rightScrolled = false;
                    }
                    isFirst = false;
                }


                setBottomValue(NewPosition);

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // While dragging, ViewPager reports the left page of the pair on screen: settled
                // on 4 and dragging to 5 reports 4, equal to preSelectedPage, so rightScrolled is
                // true; dragging to 3 reports 3, so it is false.
                if (positionOffsetPixels != 0) {
                    if (scrollState == ViewPager.SCROLL_STATE_DRAGGING) {
                        if (preSelectedPage == position) {
                            rightScrolled = true;
                        } else {
                            rightScrolled = false;
                        }
                    }

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Records the state and the settled page so onPageScrolled can compare against
                // them.
                if (!isClick) {
                    scrollState = state;
                    preSelectedPage = NewPosition;
                }
            }


        });
    }

    /**
     * Recomputes the counter for pageIndex by stepping the shared position from the previous page,
     * so it assumes a one-page move; the query runs in doInBackground and the labels update in
     * onPostExecute.
     */
    private void setBottomValue(final int pageIndex) {
        // Copies the direction at call time so later scroll callbacks do not change it for this
        // task.
        final boolean scrolledRight = rightScrolled;
        new AsyncTask<Void, HashMap<String, String>, HashMap<String, String>>() {
            private String code2ImageType;
            private int size;
            private HashMap<String, String> hashMap;

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected HashMap<String, String> doInBackground(Void... params) {
                try {
                    DataUtils dataUtils = new DataUtils();
                    final String imgType_current = mobileUploadImgDtoLsit.get(pageIndex).getImgType();
                    String Image_Type = dataUtils.code2ImageType(imgType_current);//返回值为类型
                    // size is the count of rows of the current page's type for this case and user,
                    // the total shown after the slash.
                    List<MobileUploadImgDto> MobileUploadImgDtos = dbMobileUploadImg.queryImageByCondition("caseNo = " + DatabaseUtils.sqlEscapeString(String.valueOf(caseNo)) + " and ImgType = " + DatabaseUtils.sqlEscapeString(String.valueOf(imgType_current)) + " and Mobile = " + DatabaseUtils.sqlEscapeString(String.valueOf(phoneNo)));

                    hashMap = new HashMap<String, String>();
                    size = MobileUploadImgDtos.size();

                    // The first page always resets the counter to 1.
                    if (pageIndex == 0) {
                        position = 1;
                    } else {
                        String imgType_last = mobileUploadImgDtoLsit.get(pageIndex - 1).getImgType();
                        String currentImageType_current = dataUtils.code2ImageType(imgType_last);
                        String fileFlag = mobileUploadImgDtoLsit.get(pageIndex - 1).getFileFlag();
                        // The previous row is an image: the same type steps position by one, and
                        // going back from 1 wraps to size, because it means entering a group from
                        // its end (position 1 in the next group, back onto the last of five gives
                        // 5); a different type resets to 1.
                        if (fileFlag.equals("0")) {
                            //说明上一个位置的不是视频
                            if (TextUtils.isEmpty(imgType_last)) {
                                //说明上一个位置是视频
                                position = 1;
                            } else {
                                //说明上一个位置是图片
                                //如果上一个位置的集合类型和当前位置的集合类型是相同的
                                if (imgType_current.equals(imgType_last)) {
                                    if (scrolledRight) {
                                        position = position + 1;
                                    } else {
                                        if (position != 1) {
                                            position = position - 1;

                                        } else {
                                            position = size;
                                        }
                                    }

                                } else {
                                    //上一个位置的集合类型和当前位置的集合类型不同
                                    if (!imgType_current.equals(imgType_last)) {
                                        position = 1;
                                    }
                                }

                            }

                        } else if (fileFlag.equals("1")) {
                            //说明上一个位置是视频,

                            if (scrolledRight) {
                                // When the previous row is a video the position just steps by one
                                // each way without wrapping; any other FileFlag value leaves
                                // position unchanged.
                                position = position + 1;
                            } else {
                                position = position - 1;
                            }
                        }
                    }

                    String current = mobileUploadImgDtoLsit.get(pageIndex).getImgType();
                    //证明是视频
                    if (TextUtils.isEmpty(current)) {
                        code2ImageType = "视频";
                    } else {
                        code2ImageType = Image_Type;
                    }

                    hashMap.put("position", position + "");
                    hashMap.put("imgType", code2ImageType);
                    hashMap.put("size", size + "");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return hashMap;
            }

            @Override
            protected void onPostExecute(HashMap<String, String> result) {

                // Runs on the UI thread and writes the type label and the "position/size" counter
                // only when all three values were computed.
                if (result!=null && result.size()>0){
                    String imgType = result.get("imgType");
                    String position = result.get("position");
                    String size = result.get("size");
                    Log.i("syso","imgType:"+imgType+"position:"+position+"size:"+size);
                    scanphotoandvideo_type.setText(imgType);
                    scanphotoandvideo_id.setText(position+"/"+size);
                }
            }
        }.execute();
    }

}
