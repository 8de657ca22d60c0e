package com.renrato.app.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.talrivel.survey.b.android.renrato.DB.DBPrpMobileSendMessage;
import com.talrivel.survey.b.android.renrato.MainActivity;
import com.talrivel.survey.b.android.renrato.activity.InfomationTypeActivity;
import com.talrivel.survey.b.android.renrato.model.MobileSendMessageDto;
import com.talrivel.survey.b.android.renrato.utils.NetWorkUtils;
import com.talrivel.survey.b.android.renrato.utils.UserDataUtils;
import com.renrato.app.R;
import com.renrato.app.callback.OnResponseListener;
import com.renrato.app.facade.servlet.IBusinessManager;
import com.renrato.app.ui.activity.GuideActivity;
import com.renrato.app.ui.activity.HomeActivity;
import com.renrato.app.ui.activity.InvitationActivity;
import com.renrato.app.ui.activity.LinkWebActivity;
import com.renrato.app.ui.activity.MyClientActivity;
import com.renrato.app.ui.activity.OrderQueryActivity;
import com.renrato.app.ui.activity.PropertyActivity;
import com.renrato.app.ui.activity.ScoreRandActivity;
import com.renrato.app.ui.activity.TakeInsuranceActivity;
import com.renrato.app.ui.activity.TaskCenterActivity;
import com.renrato.app.view.ImageCycleView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tab1 extends MBaseFragment {
    private ImageCycleView mImageCycleView;
    private LinearLayout mCustomSpace = null;
    private RelativeLayout SpeedToubaoRe, UsingTipsRe;
    private RelativeLayout re_jfpm, re_kyjf, re_ljjf;
    private TextView TotalIntegal, validIntegral;
    private RelativeLayout mInvitation, myOrder, daylyTask, myclient;
    private View v;
    private RelativeLayout chakan;
    private PullToRefreshScrollView pullSrcroll;
    /**
     * 轮播图
     */
    private List<Map<String, String>> pictureUrlList;
    /**
     * 返回的结果
     */
    private Map<String, Object> resurltMap;
    private List<String> picList;
    private List<String> linkList = new ArrayList<String>();
    private Context context;
    private int noReadNumuber = 0;
    private String flag;
    private String uid = "";
    private ImageView taskIm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        initview(inflater);
        initListener();
        if (flag.equals("1")) {
            getInfomationForMain();
        }
        try {
            initData();
        } catch (Exception e) {
            mActivity.showToast("返回数据异常", 2000);
        }
        return v;
    }

    /**
     * 首页铃铛随进入获取数据
     */
    private void getInfomationForMain() {
        new AsyncTask<Void, Void, String>() {
            protected void onPreExecute() {
                super.onPreExecute();
            }

            ;

            @Override
            protected String doInBackground(Void... params) {
                return new NetWorkUtils(context)
                        .getInfomationFromNet("1", "");
            }

            protected void onPostExecute(String result) {

                if (null != result && result.equals("网络连接失败")) {
                    Toast.makeText(context, "网络连接超时", 0).show();
                } else if (null != result && result.equals("交互成功")) {
                    //获取当前未读消息条数
                    DBPrpMobileSendMessage dbPrpMobileSendMessage = new DBPrpMobileSendMessage(
                            context);
                    try {
                        List<MobileSendMessageDto> sendMessageList = dbPrpMobileSendMessage.findByCondition("IsRead = '0' and LoginMobile = '" + uid + "'");
                        noReadNumuber = sendMessageList.size();
                        if (noReadNumuber == 0) {
                            mActivity.point.setText("0");
                        } else {
                            mActivity.point.setText(noReadNumuber + "");
                        }

                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                } else if (null != result && result.equals("交互失败")) {
                    Toast.makeText(context, "网络连接失败，请重新或联系管理员",
                            0).show();
                }
            }

            ;
        }.execute();
    }

    private void initScroll() {
        pullSrcroll = (PullToRefreshScrollView) v
                .findViewById(R.id.pullSrcroll);
        // 设置模式
        pullSrcroll.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // 设置监听事件
        pullSrcroll
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
                    public void onRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        getCarousePicData();
                    }
                });

    }

    /**
     * 发起投保
     */
    protected void TouBao() {
        IBusinessManager.IOrderMananer mManager = mActivity.mBusinessManager
                .getInterface(IBusinessManager.ID_ORDERMANANER);
        mManager.getToubaoUrl(new OnResponseListener() {
            @Override
            public void onResponse(boolean isSuccess, int what, Object obj) {
                String webUrl = (String) obj;
                // 跳转到投保页
                Intent in = new Intent();
                in.setClass(mActivity, TakeInsuranceActivity.class);
                in.putExtra("nextUrl", webUrl);
                mActivity.startActivity(in);
            }

        }, mActivity.getLocalUser().getUserName(), mActivity.getLocalUserId());
    }

    /**
     * 投保之前进行校验
     */
    protected void checkedBefre() {
        mActivity.showLoadProgressDilog("", "", true, true);
        IBusinessManager.IOrderMananer mManager = mActivity.mBusinessManager
                .getInterface(IBusinessManager.ID_ORDERMANANER);
        mManager.checkedBeforeInsure(new OnResponseListener() {
            @Override
            public void onResponse(boolean isSuccess, int what, Object obj) {
                if (isSuccess) {
                    TouBao();// 可以投保
                } else {
                    mActivity.showHtmlDialog(obj.toString());
                }
                mActivity.dismissProgressDialog();
            }
        }, mActivity.getLocalUserId());
    }

    private void initview(LayoutInflater inflater) {
        SharedPreferences data = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
        flag = data.getString("flag", "0");
        v = inflater.inflate(R.layout.fragmen_1st_02, null);

        mActivity.titleBar.setVisibility(View.VISIBLE);
        mActivity.btTitleRight.setVisibility(View.INVISIBLE);
        mActivity.btTitleLeft.setVisibility(View.INVISIBLE);

        mCustomSpace = v.findViewById(R.id.custom_space);

        SpeedToubaoRe = v.findViewById(R.id.SpeedToubaoRe);
        UsingTipsRe = v.findViewById(R.id.UsingTipsRe);

        re_jfpm = v.findViewById(R.id.re_jfpm);
        re_kyjf = v.findViewById(R.id.re_kyjf);
        re_ljjf = v.findViewById(R.id.re_ljjf);

        mInvitation = v.findViewById(R.id.InvitationRe);
        myOrder = v.findViewById(R.id.myOrderRe);
        daylyTask = v.findViewById(R.id.DaylyTaskRe);
        myclient = v.findViewById(R.id.ClientRe);

        chakan = v.findViewById(R.id.chakan);
        TotalIntegal = v.findViewById(R.id.scoreText);
        validIntegral = v.findViewById(R.id.scoreKeyongValue);
        mImageCycleView = v.findViewById(R.id.icv_topView);


        if (flag.equals("1")) {
            mActivity.notification.setVisibility(View.VISIBLE);
            mActivity.point.setVisibility(View.VISIBLE);
            chakan.setVisibility(View.VISIBLE);
        } else {
            mActivity.notification.setVisibility(View.GONE);
            mActivity.point.setVisibility(View.GONE);
            chakan.setVisibility(View.INVISIBLE);
        }
        context = getActivity().getApplicationContext();
        uid = new UserDataUtils(context).getUserCode();
        initScroll();

    }

    private void initScroll(List<String> piclis, List<String> linklis) {
        List<ImageCycleView.ImageInfo> list = new ArrayList<ImageCycleView.ImageInfo>();
        for (int i = 0; i < piclis.size(); i++) {
            list.add(new ImageCycleView.ImageInfo(piclis.get(i), "", linklis.get(i)));
        }

        mImageCycleView.setOnPageClickListener(new ImageCycleView.OnPageClickListener() {
            @Override
            public void onClick(View imageView, ImageCycleView.ImageInfo imageInfo) {
                if ("tuijian"
                        .equals(imageInfo.value.toString())) {
                    Intent mIn = new Intent(mActivity,
                            InvitationActivity.class);
                    mActivity.startActivity(mIn);
                } else if (!"".equals(imageInfo.value.toString())) {
                    Intent mIn = new Intent(mActivity,
                            LinkWebActivity.class);
                    mIn.putExtra("linkUrl", imageInfo.value.toString());
                    mIn.putExtra("title", "活动咨询");
                    mActivity.startActivity(mIn);
                }
            }
        });
        if (list.size()>0){
            mImageCycleView.loadData(list, mActivity);
        }

    }

    private void initListener() {
        mActivity.notification.setOnClickListener(mClickListener);
        chakan.setOnClickListener(mClickListener);
        mInvitation.setOnClickListener(mClickListener);
        myOrder.setOnClickListener(mClickListener);
        daylyTask.setOnClickListener(mClickListener);
        myclient.setOnClickListener(mClickListener);
        SpeedToubaoRe.setOnClickListener(mClickListener);
        UsingTipsRe.setOnClickListener(mClickListener);

        re_jfpm.setOnClickListener(mClickListener);
        re_ljjf.setOnClickListener(mClickListener);
        re_kyjf.setOnClickListener(mClickListener);
        // 动态注册广播
        IntentFilter mFilter = new IntentFilter();

        mFilter.addAction("com.sinosoft.amobilesurvey.ListenMessageNumber");
        getActivity().registerReceiver(mReceiver, mFilter);
    }


    private void initData() {
        if (((HomeActivity) mActivity).getDataCarouselPictures() != null) {
            resurltMap = (Map<String, Object>) ((HomeActivity) mActivity)
                    .getDataCarouselPictures();
            if (null == resurltMap) {
                mActivity
                        .showToast("oops！当前系统出现未知的错误，请稍后重新尝试操作！",
                                2000);
                return;
            } else {
                setData();
            }

        } else {
            getCarousePicData();
        }

        mActivity.setTitle("", "创盈平台");

        // 累计积分
        TotalIntegal.setText(mActivity.getLocalUser().getTotalIntegal());
        // 可用积分
        validIntegral.setText(mActivity.getLocalUser().getValidIntegral());

    }

    private void getCarousePicData() {
        // 初始化业务类接口IO

        IBusinessManager.ISystemManager mSystemManager = mActivity.mBusinessManager
                .getInterface(IBusinessManager.ID_SYSTEM_MANAGER);
        mActivity.showLoadProgressDilog("", "", true, true);
        mSystemManager.getCarouselPictures(new OnResponseListener() {

            @Override
            public void onResponse(boolean isSuccess, int what, Object obj) {
                pullSrcroll.onRefreshComplete();
                mActivity.dismissProgressDialog();
                // 失败或者成功
                if (!isSuccess) {
                    mActivity.showToast((String) obj, 2000);

                } else {

                    resurltMap = (Map<String, Object>) obj;
                    if (null == resurltMap) {
                        mActivity
                                .showToast(
                                        "oops！当前系统出现未知的错误，请稍后重新尝试操作！",
                                        2000);
                    } else {
                        //接口成功后解析数据 并赋值
                        setData();
                    }
                }
            }
        }, "1", mActivity.getLocalUser().getProvinceCode());
    }

    /**
     * 给页面赋值
     */
    @SuppressWarnings("unchecked")
    protected void setData() {

        pictureUrlList = (List<Map<String, String>>) (null == resurltMap.get("pictureUrlList") ? new ArrayList<Object>(): resurltMap.get("pictureUrlList"));
        picList = new ArrayList<String>();
        linkList = new ArrayList<String>();
        for (int i = 0; i < pictureUrlList.size(); i++) {
            linkList.add(pictureUrlList.get(i).get("linkUrl"));
            picList.add (pictureUrlList.get(i).get("pictureUrl"));
        }
        initScroll(picList, linkList);
    }


    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // 任务中心
                case R.id.DaylyTaskRe:
                    mActivity.startActivityForResult(new Intent(mActivity, TaskCenterActivity.class), HomeActivity.REQUEST_TASK_CENTER_CODE);
                    break;
                case R.id.myOrderRe:
                    mActivity.startActivity(new Intent(mActivity, OrderQueryActivity.class));
                    break;
                case R.id.InvitationRe:
                    mActivity.startActivity(new Intent(mActivity, InvitationActivity.class));
                    break;
                case R.id.ClientRe:
                    mActivity.startActivity(new Intent(mActivity, MyClientActivity.class));
                    break;
                case R.id.SpeedToubaoRe://快速投保
                    checkedBefre();
                    break;
                case R.id.UsingTipsRe://使用技巧
                    mActivity.startActivity(new Intent(mActivity, GuideActivity.class));
                    break;
                case R.id.chakan://消息查看
                    mActivity.startActivity(new Intent(mActivity, MainActivity.class));
                    break;
                case R.id.re_ljjf://累计积分----跳转到账户信息
                    Intent in = new Intent();
                    in.setClass(mActivity, PropertyActivity.class);
                    mActivity.startActivityForResult(in, HomeActivity.REQUEST_PROPERTY_CODE);
                    break;
                case R.id.re_kyjf://可用积分----跳转到账户信息
                    Intent in2 = new Intent();
                    in2.setClass(mActivity, PropertyActivity.class);
                    mActivity.startActivityForResult(in2, HomeActivity.REQUEST_PROPERTY_CODE);
                    break;
                case R.id.re_jfpm://积分排名
                    mActivity.startActivity(new Intent(mActivity, ScoreRandActivity.class));
                    break;
                case R.id.iv_right_icon://铃铛
                    //获取资讯
                    getInfomation();
                    break;
                default:
                    break;
            }
        }

        private void getInfomation() {
            new AsyncTask<Void, Void, String>() {
                protected void onPreExecute() {
                    super.onPreExecute();
                    mActivity.showLoadProgressDilog("", "", true, false);
                }

                ;

                @Override
                protected String doInBackground(Void... params) {
                    return new NetWorkUtils(context)
                            .getInfomationFromNet("1", "");
                }

                protected void onPostExecute(String result) {
                    mActivity.dismissProgressDialog();
                    if (null != result && result.equals("网络连接失败")) {
                        Toast.makeText(context, "网络连接超时", 0).show();
                    } else if (null != result && result.equals("交互成功") && getActivity() != null) {
                        startActivity(new Intent(context,
                                InfomationTypeActivity.class));
                    } else if (null != result && result.equals("交互失败")) {
                        Toast.makeText(context, "网络连接失败，请重试或联系管理员",
                                0).show();
                    }
                }

                ;
            }.execute();
        }
    };

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    "com.sinosoft.amobilesurvey.ListenMessageNumber")) {
                if (noReadNumuber == 0) {
                    mActivity.point.setText("0");
                } else {
                    mActivity.point.setText(String.valueOf(++noReadNumuber));
                }

            }
        }
    };

    //刷新未读消息条数
    @Override
    public void onResume() {
        DBPrpMobileSendMessage dbPrpMobileSendMessage = new DBPrpMobileSendMessage(
                context);
        try {
            List<MobileSendMessageDto> sendMessageList = dbPrpMobileSendMessage.findByCondition("IsRead = '0' and LoginMobile = '" + uid + "'");
            noReadNumuber = sendMessageList.size();
            if (noReadNumuber == 0) {
                mActivity.point.setText("0");
            } else {
                mActivity.point.setText(noReadNumuber + "");
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(mReceiver);
        super.onDestroyView();
    }

}
