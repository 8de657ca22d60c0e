/*
 * Shows the photos just taken for the current case in two linked pagers: a title pager of photo
 * categories and a body pager of images. initEvents reads the category names passed in the intent
 * and queries the image table for this case, mobile user and those type codes. It reorders the
 * rows so type 14 comes first, then 15, then the rest by numeric type, and builds both the
 * category name list and the image path list from that one order. Page listeners keep the two
 * pagers in step, and isBodyScrolled tells which pager the user is moving. Deleting the shown
 * photo removes its row, then reruns initViews and initEvents to rebuild everything.
 */
package com.talrivel.survey.b.android.renrato.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivel.survey.b.android.renrato.BaseActivity;
import com.talrivel.survey.b.android.renrato.DB.DBMobileUploadImg;
import com.talrivel.survey.b.android.renrato.adapter.PreviewFromItemActivityViewPagerAdapter;
import com.talrivel.survey.b.android.renrato.model.MobileUploadImgDto;
import com.talrivel.survey.b.android.renrato.model.PathDto;
import com.talrivel.survey.b.android.renrato.utils.DataUtils;
import com.talrivel.survey.b.android.renrato.utils.UserDataUtils;
import com.talrivel.survey.b.android.renrato.weight.DeletePictureDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrato.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PreviewFromTakePhotoActivity extends BaseActivity implements View.OnClickListener {

	private ViewPager previewfromtakephoto_viewpager_title; //类别viewpager
	private LinearLayout previewfromtakephoto_title;
	private ViewPager previewfromtakephoto_viewpager_body; //类别对应图片展示viewpager
	private Button previewfromtakephoto_back;
	private Button previewfromtakephoto_delete;
	
	private Context context;
	private LayoutInflater inflater;
	private View titleview;
	private View bodyview;
	private TextView viewpager_tv;
	private ImageView itemPreviewFromItemActivity_iv;
	private Bitmap smallBitmap;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	
	private TakePhotoViewPagerAdapter titleadapter;
	/**
	 * Title pages hold an untitled view at index 0, one labelled view per category, then a
	 * trailing entry, so for n categories the size is n + 2.
	 */
	private ArrayList<View> titleviewList;
	private ArrayList<View> bodyviewList;
	private String caseNumber;
	private String phoneNo;
	private DBMobileUploadImg dbMobileUploadImg;//数据库操作类
	/**
	 * Query rows in display order after the 14/15/rest reordering; body page i shows row i, so
	 * this list and pathDtoList must keep the same length and order.
	 */
	private List<MobileUploadImgDto> MobileUploadImgDtoList;
	private PreviewFromItemActivityViewPagerAdapter activityViewPagerAdapter;
	private DataUtils dataUtils;
	
	//为了判断ViewPager什么时候到达最后一页里面需要的变量
	private boolean pageFlag;
	int TypeIndex = 0;
	/**
	 * Body pager scroll callbacks set this to true and title pager ones set it to false, so the
	 * title listener can tell a swipe on the titles from a move caused by the body.
	 */
	private boolean isBodyScrolled;
	private int lastValue = -1;
	
	private int adapterCurrentPage=0;//当前在哪页   0或者是1或者是比1大的数字
	
	/**
	 * One entry per row of MobileUploadImgDtoList, holding the file URI and whether its check mark
	 * shows; only the selected page has isshow true. initEvents appends to it, so it must be
	 * cleared before a rebuild.
	 */
	private ArrayList<PathDto> pathDtoList = new ArrayList<PathDto>();
	/**
	 * Distinct category names in display order; title pager position p maps to photoTypeList[p]
	 * and to titleviewList[p + 1].
	 */
	private ArrayList<String> photoTypeList; //当前图片所属类别名称的集合
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_previewfromtakephoto);
        this.context=getContext();
        initViews();
        initEvents();
	}

	@Override
	protected void initViews() {
		//初始化
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		UserDataUtils userdateUtils=new UserDataUtils(context);
		phoneNo=userdateUtils.getUserCode();
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		caseNumber = getSharedPreferences("config",Context.MODE_PRIVATE).getString("caseNumber", "");
		
		previewfromtakephoto_viewpager_title = (ViewPager) findViewById(R.id.previewfromtakephoto_viewpager_title);
		previewfromtakephoto_title = (LinearLayout) findViewById(R.id.previewfromtakephoto_title);
		previewfromtakephoto_viewpager_body = (ViewPager) findViewById(R.id.previewfromtakephoto_viewpager_preview);
		previewfromtakephoto_back = (Button) findViewById(R.id.previewfromtakephoto_back);
		previewfromtakephoto_delete = (Button) findViewById(R.id.previewfromtakephoto_delete);		
	}
	
	@Override
	protected void initEvents() {
		//添加按钮触发事件
		previewfromtakephoto_back.setOnClickListener(this);
		previewfromtakephoto_delete.setOnClickListener(this);
		
		//初始化图片类别的viewpager和图片展示的viewpager
		dbMobileUploadImg = new DBMobileUploadImg(context);
		dataUtils = new DataUtils();		
		
		//从上一个activity取出已刚进行按大类拍的照片类别集合
		ArrayList<String> imageTypeList = getIntent().getStringArrayListExtra("photoTypeList");
		
		// Builds the IN list from the category names, each mapped to its type code and quoted; if
		// two names map to 01 and 14 this gives '01','14', and the trailing comma is then cut. The
		// intent list must hold at least one name, because with none substring(0, -1) throws
		// before the try block.
		String codecodition = "";
		for (String photoTypecode : imageTypeList) {
			codecodition+=sqlLiteral(dataUtils.ImageType2code(photoTypecode))+",";
		}
		codecodition = codecodition.substring(0, codecodition.length()-1);
		//判断条件：案件编号 手机编号 类别编号
		String sql = "CaseNo = " + sqlLiteral(caseNumber) + " and Mobile = " + sqlLiteral(phoneNo) +
				" and ImgType in ("+codecodition+")  order by ImgType ASC ";
		Log.i("sql",sql);
		
		try {
			//数据库中查出当前类别及当前案件的所有图片数据
			MobileUploadImgDtoList = dbMobileUploadImg.queryImageByCondition(sql);
			// With no rows the screen closes and the user is told, returning before any pager is
			// built.
			if(MobileUploadImgDtoList==null || MobileUploadImgDtoList.size()<=0){
				finish();
				Toast.makeText(PreviewFromTakePhotoActivity.this, "暂无相关图片", Toast.LENGTH_SHORT).show();
				return;
			}
			
			titleviewList = new ArrayList<View>();
			titleview = inflater.inflate(R.layout.item_viewpager, null);
			titleviewList.add(titleview);
			bodyviewList = new ArrayList<View>();
			
			//对数据库查询出的图片排序：先flag14，再flag15，其余按照图片类别flag从小到大
			photoTypeList = new ArrayList<String>();
			ArrayList<MobileUploadImgDto> otherMobileUploadImgDto = new ArrayList<MobileUploadImgDto>();//其余正常类别照片的集合
			ArrayList<MobileUploadImgDto> flag14List = new ArrayList<MobileUploadImgDto>();
			ArrayList<MobileUploadImgDto> flag15List = new ArrayList<MobileUploadImgDto>();
			// Flag is the numeric type code, used only for grouping and sorting; parseInt throws
			// on a non-numeric ImgType, and the catch below logs it.
			for (int i = 0; i < MobileUploadImgDtoList.size(); i++) {//给每个元素设置flag--方便排序
				MobileUploadImgDtoList.get(i).setFlag(Integer.parseInt(MobileUploadImgDtoList.get(i).getImgType()));
				if(MobileUploadImgDtoList.get(i).getFlag()==14){
					flag14List.add(MobileUploadImgDtoList.get(i));
				}else if(MobileUploadImgDtoList.get(i).getFlag()==15){
					flag15List.add(MobileUploadImgDtoList.get(i));
				}else{
					otherMobileUploadImgDto.add(MobileUploadImgDtoList.get(i));
				}
			}
			// Example: types 03, 14, 01, 15, 14 give flags 3, 14, 1, 15, 14 and end as 14, 14, 15,
			// 1, 3. Only the remaining group is sorted; the 14 and 15 groups keep query order.
			Collections.sort(otherMobileUploadImgDto, new MobileUploadImgDtoComparator());
			MobileUploadImgDtoList.clear();//清空后按顺序重新加入
			//先加入flag14和flag15的
			for (int i = 0; i < flag14List.size(); i++) {
				MobileUploadImgDtoList.add(flag14List.get(i));
			}
			for (int i = 0; i < flag15List.size(); i++) {
				MobileUploadImgDtoList.add(flag15List.get(i));
			}
			for (int i = 0; i < otherMobileUploadImgDto.size(); i++) {
				MobileUploadImgDtoList.add(otherMobileUploadImgDto.get(i));
			}			
			//组织photoTypeList
			for (int i = 0; i < MobileUploadImgDtoList.size(); i++) {
				
				Log.i("MobileUploadImgDtoList",MobileUploadImgDtoList.get(i).getImgType());
				// Rows of one type are now adjacent, so adding a name only when it differs from
				// the previous row's name yields each category once, in display order; for the
				// example above that is the names for 14, 15, 1 and 3.
				if (i == 0) {
					photoTypeList.add(dataUtils.code2ImageType(MobileUploadImgDtoList.get(i).getImgType()));//将类型代码转换成类型名
				} else {
					//imgType前后相同则跳过，不同则将类型名加入photoTypeList
					String imgType = dataUtils.code2ImageType(MobileUploadImgDtoList.get(i).getImgType());
					String imgType2 = dataUtils.code2ImageType(MobileUploadImgDtoList.get(i-1).getImgType());
					
					if (imgType.equals(imgType2))
							continue;
					photoTypeList.add(imgType);//说明不相等，需要加入photoTypeList集合了
				}
			}
			
			for (String str : photoTypeList) {
				//将类型名加入titleview
				titleview = inflater.inflate(R.layout.item_viewpager, null);
				viewpager_tv = titleview.findViewById(R.id.viewpager_tv);
				viewpager_tv.setText(str);
				titleview.setTag(str);

				titleviewList.add(titleview);
			}

			// Appends the last labelled view once more as the trailing entry, giving n + 2
			// entries.
			titleviewList.add(titleview);
			titleadapter = new TakePhotoViewPagerAdapter(titleviewList);
			previewfromtakephoto_viewpager_title.setAdapter(titleadapter);	
			
			//初始化标题ViewPager的默认颜色(让第二个标题默认被选中)
			View view_mid = titleviewList.get(1);			//中间
			View view_right = titleviewList.get(2);		//右边
			TextView tv_mid = view_mid.findViewById(R.id.viewpager_tv);
			TextView tv_right = view_right.findViewById(R.id.viewpager_tv);
			tv_mid.setTextColor(Color.YELLOW);
			tv_right.setTextColor(Color.WHITE);
			
			
			//将图片按照排序后的顺序加入到集合
			for (int i = 0; i < MobileUploadImgDtoList.size(); i++) {
				PathDto pathDto = new PathDto();
				String filepath = "file://"+MobileUploadImgDtoList.get(i).getImgPath();
				pathDto.setFilepath(filepath);
				//为第一张设置标志符，目的是为了让第一张显示为对号打开的状态
				if(i==0){
					pathDto.setIsshow(true);
				}else{
					pathDto.setIsshow(false);
				}
				pathDtoList.add(pathDto);
			}
			
			activityViewPagerAdapter = new PreviewFromItemActivityViewPagerAdapter(pathDtoList, PreviewFromTakePhotoActivity.this);
			previewfromtakephoto_viewpager_body.setAdapter(activityViewPagerAdapter);
			// Listeners are attached only after both adapters are set, since they read the lists
			// and adapters.
			isLastPage();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Quotes a value as a SQL string literal by doubling each single quote, so ab'c becomes
	 * 'ab''c'; a null value becomes the literal 'null' through String.valueOf.
	 */
	private static String sqlLiteral(String value) {
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}
	
	/**
	 * Attaches the listeners that keep the two pagers in step; each rebuild calls it again and
	 * replaces the previous listeners.
	 */
	private void isLastPage() {
		previewfromtakephoto_viewpager_body.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				//记录当前在哪页   0或者是1或者是比1大的数字
				adapterCurrentPage = position;
				//只让当前页显示为选中状态
				for (int i = 0; i < pathDtoList.size(); i++) {
					pathDtoList.get(i).setIsshow(false);
				}
				
				// Clearing every flag first leaves exactly one page marked, the one now selected.
				pathDtoList.get(position).setIsshow(true);
				activityViewPagerAdapter.notifyDataSetChanged();//刷新
				
				//更改标题ViewPager的位置，跟着当前图片的类别走
				if(position==0){
					previewfromtakephoto_viewpager_title.setCurrentItem(0);
					dataUtils.code2ImageType(MobileUploadImgDtoList.get(position).getImgType());
					
				}else if(position<MobileUploadImgDtoList.size()){
					
					// Moves the title pager to this row's category index in photoTypeList;
					// position 0 goes to title 0 because the first row's category is the first
					// name.
					String imgType_current = dataUtils.code2ImageType(MobileUploadImgDtoList.get(position).getImgType());
					
					for (int i = 0; i < photoTypeList.size(); i++) {
						String photoType = photoTypeList.get(i);
						if(imgType_current.equals(photoType)){
							previewfromtakephoto_viewpager_title.setCurrentItem(i);
						}
					}
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// 标记为图片区域滑动
				isBodyScrolled = true;
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				// pageFlag is false while the user drags and true when the pager is idle or
				// settling.
				switch (state) {
				case 0: // 停止滑动 ViewPager
						// 到达最后一个左滑的哪个
					if (previewfromtakephoto_viewpager_body.getCurrentItem() == previewfromtakephoto_viewpager_body.getAdapter().getCount() - 1) {
					}
					// 重新设置pageFlag为true;
					pageFlag = true;
					break;
				case 1: // 正在被滑动
					// 设置pageFlag为false;
					pageFlag = false;
					break;
				case 2: // 正在自动滑向最终位置
					pageFlag = true;
					break;
				default:
					break;
				}
			}
		});

		// 给头部类别上添加滑动监听器
		previewfromtakephoto_viewpager_title.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// 标记为标题区域滑动，判断是自己滑动还是图片滑动后跟随
				isBodyScrolled = false;
			}

			@Override
			public void onPageSelected(int position) {
				changTextColor(position);

				// Title position p names category photoTypeList[p]; the body jumps to the first
				// row with that type code, which is where that category starts since its rows are
				// adjacent.
				if(position<photoTypeList.size()){
					String string = dataUtils.ImageType2code(photoTypeList.get(position));//拿到的是选中行的类别代码
					// When the title moved because the body changed page, isBodyScrolled is still
					// true here, so the body is not moved back.
					boolean isfrist = !isBodyScrolled;//是否由标题栏自身滑动触发
					if (isfrist) {
						//给底部的viewPager也设置对应的currentitem
						for (int i = 0; i < MobileUploadImgDtoList.size(); i++) {
							String imgType = MobileUploadImgDtoList.get(i).getImgType();
							if(imgType.equals(string)){
								previewfromtakephoto_viewpager_body.setCurrentItem(i);
								break;
							}
						}
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}
	
	
	
	// 根据滑动界面改变字体颜色
		@SuppressLint("ResourceAsColor")
		private void changTextColor(int position) {
			// 第一个标题的处理
			if (position == 0) {
				// Position p turns titleviewList[p + 1] yellow, the entry before it green and the
				// one after it white; position 0 has no labelled entry before it, so only indexes
				// 1 and 2 change.
				View view_left = titleviewList.get(0);			//左边
				View view_mid = titleviewList.get(1);			//中间
				View view_right = titleviewList.get(2);		//右边
				TextView tv_mid = view_mid.findViewById(R.id.viewpager_tv);
				TextView tv_right = view_right.findViewById(R.id.viewpager_tv);
				tv_mid.setTextColor(Color.YELLOW);
				tv_right.setTextColor(Color.WHITE);
				
				TextView view = view_left.findViewById(R.id.viewpager_tv);
			} else if((position == (titleviewList.size()-2))){
				
				// Reached when position is n, two below the size; the entry at n, the last
				// category, turns yellow and the one before it green.
				View view_left = titleviewList.get(titleviewList.size()-3);			//左边
				View view_mid = titleviewList.get(titleviewList.size()-2);			//中间
				TextView tv_mid = view_mid.findViewById(R.id.viewpager_tv);
				TextView tv_left = view_left.findViewById(R.id.viewpager_tv);
				tv_mid.setTextColor(Color.YELLOW);
				tv_left.setTextColor(Color.GREEN);
				
			} else {
				//position+1为中间的项，也就是选中的类别
				View view_left = titleviewList.get(position);		//左边
				// Example with position 1: index 1 turns green, index 2 yellow and index 3 white.
				View view_mid = titleviewList.get(position+1);			//中间
				View view_right = null;
				// The right neighbour exists only while position + 2 is inside the list.
				if(position+2<titleviewList.size()){
					view_right = titleviewList.get(position + 2);		//右边
				}

				TextView tv_left = view_left.findViewById(R.id.viewpager_tv);
				TextView tv_mid = view_mid.findViewById(R.id.viewpager_tv);

				if(view_right!= null){
					TextView tv_right = view_right.findViewById(R.id.viewpager_tv);
					// Neighbour colours are set only when the left entry has text.
					if (!TextUtils.isEmpty(tv_left.getText().toString().trim())){
						tv_right.setTextColor(Color.WHITE);
					}
				}

				if (!TextUtils.isEmpty(tv_left.getText().toString().trim())){
					tv_left.setTextColor(Color.GREEN);
				}

				tv_mid.setTextColor(Color.YELLOW);
			}
		}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.previewfromtakephoto_back:
			finish();
			break;
		case R.id.previewfromtakephoto_delete:
			showDeletePictureDialog();
			break;
		}
	}
	/**
	 * Confirmation dialog: button 1 dismisses it and deletes the shown photo, button 2 only
	 * dismisses it.
	 */
	private void showDeletePictureDialog() {
		
		DeletePictureDialog.CheckCaseDialogBuilder builder=new DeletePictureDialog.CheckCaseDialogBuilder(PreviewFromTakePhotoActivity.this);
		builder.setButton1(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				deletePic();
			}
		});
		builder.setButton2(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	
	private void deletePic(){
		// The body pager's current item is the row index, which holds because rows and pages share
		// one order.
		int currentItem = previewfromtakephoto_viewpager_body.getCurrentItem();
		MobileUploadImgDto mobileUploadImgDto = MobileUploadImgDtoList.get(currentItem);
		dbMobileUploadImg.deleteByPath(mobileUploadImgDto.getImgPath());
		//清空集合，重新查询刷新数据
		MobileUploadImgDtoList.clear();
		// pathDtoList must be emptied because initEvents appends to it; otherwise the old paths
		// would stay in front of the new ones.
		pathDtoList.clear();
		//重新调用初始化视图和初始化事件方法
		initViews();
		initEvents();
		// Returns to the last selected page; ViewPager clamps an index past the end to the last
		// page, which happens after deleting the final photo.
		previewfromtakephoto_viewpager_body.setCurrentItem(adapterCurrentPage);
	}
	/**
	 * Orders rows by flag, ascending; equal flags compare as 0, and Collections.sort is stable, so
	 * such rows keep their query order.
	 */
	public static class MobileUploadImgDtoComparator implements Comparator{

		@Override
		public int compare(Object o1, Object o2) {
			MobileUploadImgDto p1=(MobileUploadImgDto) o1;
			MobileUploadImgDto p2=(MobileUploadImgDto) o2;
			
			int result = 0;
			if(p1.getFlag()<p2.getFlag()){
				result = -1;
			}else if(p1.getFlag()==p2.getFlag()){
				result = 0;
			}else if(p1.getFlag()>p2.getFlag()){
				result = 1;
			}
			
			return result;
		}
		
	}		
}
