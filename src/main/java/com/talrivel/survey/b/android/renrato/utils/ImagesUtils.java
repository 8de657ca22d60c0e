/*
 * Bitmap helpers for rendering a view to an image, scaling, grayscale conversion, sampled
 * decoding, and stamping photos or video frames with a time, location and logo. The view
 * constructor sets the fields that getBitMap and imageFactory read. The Context constructor
 * supplies the context the watermark methods need for the logo resource and LocationUtils. The
 * scaling and grayscale helpers recycle their input, so callers must treat the passed bitmap as
 * gone.
 */
package com.talrivel.survey.b.android.renrato.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.format.Time;
import android.view.View;
import android.view.View.MeasureSpec;

import com.talrivel.survey.b.android.renrato.GPS.LocationUtils;
import com.renrato.app.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImagesUtils {
	private String registNo;
	private String taskNo;
	private View view;
	private Context context;
	private int width;
	private int heigh;
	/**
	 * Scaled logo kept across watermark calls; the photo path builds it once per instance.
	 */
	private  Bitmap zoomImage;
	/**
	 * Logo as read from resources; zoomImage recycles it right after scaling, so it stays non-null
	 * but recycled.
	 */
	private  Bitmap logobm;
	private static final double PIXELWIDTH=380;
	public ImagesUtils(View view, int width, int heigh,String registNo,String taskNo) {
		this.view = view;
		this.width = width;
		this.heigh = heigh;
		this.registNo = registNo;
		this.taskNo = taskNo;
	}
	public ImagesUtils(Context context) {
		this.context = context;
	}
	/** 
	* 得到bitmap
	*/ 
	private Bitmap getBitMap(View view) throws Exception{
		// Measuring and laying out at exactly width by heigh makes the view render at that size
		// regardless of its on-screen layout.
		Bitmap bitmap = Bitmap.createBitmap(width, heigh, Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(heigh, MeasureSpec.EXACTLY));
		view.layout(0, 0, width, heigh);
		view.draw(canvas);
		return bitmap;
	}
	/** 
	* 缩放到指定宽高，并回收原图
	*/ 
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth,
			double newHeight) {
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		Matrix matrix = new Matrix();
		// Independent x and y factors keep the aspect ratio only if the caller does; for example,
		// 760x1000 to 380x500 gives 0.5 on both axes.
		float scaleWidth =(float) newWidth / width;
		float scaleHeight = (float) newHeight / height;
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int)width, (int)height,
				matrix, true);
		// The source is recycled here, so a caller must not draw or read it after this returns.
		recycleBitmap(bgimage);
		return bitmap;
	}
	/** 
	* 不需要缩小时调用
	*/ 
	public static Bitmap zoomImage2(Bitmap bgimage) {
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidth = 1;
		float scaleHeight = 1;
		// With both factors at 1 this yields a same-size copy, which lets the source be recycled
		// while the result stays usable.
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int)width,(int) height,
				matrix, true);
		recycleBitmap(bgimage);
		return bitmap;
	}
	
	/** 
	* 图片转化灰色
	*/ 
	public static Bitmap changeImageb(Bitmap bm2) throws Exception {
		int pich = bm2.getHeight();
		int picw = bm2.getWidth();
		Bitmap bm1 = Bitmap.createBitmap(picw, pich, Config.ARGB_8888);
		int R, G, B, A, pixel;
		int[] pix = new int[picw * pich];
		for (int y = 0; y < pich; ++y)
			for (int x = 0; x < picw; ++x) {
				int index = y * picw + x;
				int r = (pix[index] >> 16) & 0xff;
				int g = (pix[index] >> 8) & 0xff;
				int b = pix[index] & 0xff;
				A = (bm2.getPixel(x, y) & 0xff000000) >> 24;
				// The 0.3/0.59/0.11 weights give a luminance value that is copied into all three
				// channels. For example, (200,100,50) gives 60+59+5=124, so the pixel becomes
				// (124,124,124).
				R = (int) (((bm2.getPixel(x, y) & 0x00ff0000) >> 16) * 0.3);
				G = (int) (((bm2.getPixel(x, y) & 0x0000ff00) >> 8) * 0.59);
				B = (int) (((bm2.getPixel(x, y)) & 0x000000ff) * 0.11);
				pixel = R + G + B;
				// The >> 24 shift sign-extends A, but shifting it back with << 24 restores the
				// original top byte, so alpha is kept.
				pixel = pixel | (A << 24) | (pixel << 16) | (pixel << 8);
				pix[index] = pixel;
			}
		bm1.setPixels(pix, 0, picw, 0, 0, picw, pich);
		recycleBitmap(bm2);
		return bm1;
	}

	
	/** 
	* 合成图片的方法
	*/ 
	private Bitmap imageFactory() throws Exception{
		//获取bitmap
		Bitmap bitmapf=getBitMap(view);
		//转化灰色
		double newheigh = PIXELWIDTH / width * heigh;
		// Height is scaled by the same ratio as width; a 760x1000 render becomes 380x500 before
		// grayscale conversion.
		bitmapf = changeImageb(zoomImage(bitmapf, PIXELWIDTH, newheigh));
		return bitmapf;
	}
	/** 
	* 图片的分辨率的处理
	*/ 
	public static Bitmap getSmallBitmap(String filePath) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// 先只读取图片宽高
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = calculateInSampleSize(options, 480, 800);// 计算获取新的采样率
		options.inJustDecodeBounds = false;
		// The second decode allocates at the reduced size; with inSampleSize 4, a 2000x3000 image
		// decodes to about 500x750.
		return BitmapFactory.decodeFile(filePath, options);
	}
	/** 
	* 计算图片的分辨率的方法
	*/ 
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		final int height = options.outHeight; // 获取原始图片宽高
		int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) { // 判断如果图片长或宽大于需求长宽，则对原始图片进行缩放
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// The smaller of the two rounded ratios wins. For example, 3000 wide by 1600 tall
			// against 480x800 gives ratios 6 and 2, so 2. An image within both limits keeps 1.
			if (heightRatio < widthRatio) {
				inSampleSize = heightRatio;
			} else {
				inSampleSize = widthRatio;
			}

		}

		return inSampleSize;
	}
	
	
	/** 
	* 回收图片
	*/ 
	private static void recycleBitmap(Bitmap bitmap){
		if(bitmap!=null&&!(bitmap.isRecycled())){
			bitmap.recycle();
		}
	}
	
	/** 
	* 为图片加上水印
	*/ 
	public Bitmap setupWaterMarkBitmap(Bitmap waterMarkBitmap){
		Time t = new Time(); // 获取当前时间
		t.setToNow();
		int w = waterMarkBitmap.getWidth();
		int h = waterMarkBitmap.getHeight();
		// RGB_565 has no alpha channel, so transparent areas of the source come out opaque.
		Bitmap bmpTemp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);// 构建一个新的bmp,用来存放原图片和水印
		Canvas canvas = new Canvas(bmpTemp); // 构建canvas
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG
				| Paint.DEV_KERN_TEXT_FLAG);// 创建绘图工具，并去除毛刺
		// 活动颜色和字体
		Typeface font = Typeface.create("宋体", Typeface.BOLD);
		p.setColor(Color.YELLOW);
		p.setTypeface(font);
		p.setTextSize(20);
		p.setDither(true);
		// 画水印

		canvas.drawBitmap(waterMarkBitmap, 0, 0, p);
		// 写时间
		// 获取时间并格式化
		StringBuffer strtime = new StringBuffer("");
		strtime.append(t.year);
		strtime.append(".");
		// Time.month is zero-based, hence the +1. Month and day are not zero-padded, while hour,
		// minute and second are, so 9:05:07 prints as 09:05:07.
		strtime.append(t.month + 1);
		strtime.append(".");
		strtime.append(t.monthDay);
		strtime.append("  ");
		if (t.hour < 10) {
			strtime.append("0" + t.hour);

		} else {
			strtime.append(t.hour);

		}
		strtime.append(":");

		if (t.minute < 10) {
			strtime.append("0" + t.minute);

		} else {
			strtime.append(t.minute);

		}
		strtime.append(":");

		if (t.second < 10) {
			strtime.append("0" + t.second);

		} else {
			strtime.append(+t.second);

		}

		LocationUtils locationUtils = new LocationUtils(context);
		String location = "Gps(" + locationUtils.getLocation() + ")";
		// 水印 图标
		if (logobm == null) {
			logobm = readBitMap(context, R.drawable.taibao_photo_icon);
			zoomImage = zoomImage(logobm, w/3, h/10);
		}
		// The logo sits at (w/20, h/35) with size w/3 by h/10; a 1200x900 frame gives 400x90 at
		// (60, 25).
		canvas.drawBitmap(zoomImage, w / 20, h / 35, null);
		// The text offsets are fixed pixels from the right and bottom edges, so on a bitmap
		// narrower than 290 pixels the location text starts left of the canvas.
		canvas.drawText(strtime.toString(), w - 250, h - 40, p);// 在源图片（资源）的右下角添加文字
		// 位置
		canvas.drawText(location, w - 290, h - 20, p);// 在源图片（资源）的右下角添加文字
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return bmpTemp;
	}
	
	
	/** 
	* 为视频水印做的方法
	*/ 
     public Bitmap setupVideoWaterMarkBitmap(Bitmap waterMarkBitmap){
    	 Time t = new Time(); // 获取当前时间
 		t.setToNow();
 		int w = waterMarkBitmap.getWidth();
 		int h = waterMarkBitmap.getHeight();
 		Bitmap bmpTemp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);// 构建一个新的bmp,用来存放原图片和水印
 		Canvas canvas = new Canvas(bmpTemp); // 构建canvas
 		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG
 				| Paint.DEV_KERN_TEXT_FLAG);// 创建绘图工具，并去除毛刺
 		// 活动颜色和字体
 		Typeface font = Typeface.create("宋体", Typeface.BOLD);
 		p.setColor(Color.YELLOW);
 		p.setTypeface(font);
 		p.setTextSize(20);
 		p.setDither(true);
 		// 画水印

 		canvas.drawBitmap(waterMarkBitmap, 0, 0, p);
 		// 写时间
 		// 获取时间并格式化
 		StringBuffer strtime = new StringBuffer("");
 		strtime.append(t.year);
 		strtime.append(".");
 		strtime.append(t.month + 1);
 		strtime.append(".");
 		strtime.append(t.monthDay);
 		strtime.append("  ");
 		if (t.hour < 10) {
 			strtime.append("0" + t.hour);

 		} else {
 			strtime.append(t.hour);

 		}
 		strtime.append(":");

 		if (t.minute < 10) {
 			strtime.append("0" + t.minute);

 		} else {
 			strtime.append(t.minute);

 		}
 		strtime.append(":");

 		if (t.second < 10) {
 			strtime.append("0" + t.second);

 		} else {
 			strtime.append(+t.second);

 		}

 		LocationUtils locationUtils = new LocationUtils(context);
 		String location = "Gps(" + locationUtils.getLocation() + ")";
 		// 水印 图标；zoomImage会回收logobm，回收后需重新读取
		if (logobm == null || logobm.isRecycled()) {
			logobm = readBitMap(context, R.drawable.taibao_photo_icon);
		}
		
		// Unlike the photo path, the logo is rescaled to each frame's size on every call, which
		// recycles logobm again each time.
		zoomImage = zoomImage(logobm, w/3, h/10);
 		p.setTextSize(20);// 修改视频水印字体
 		// The text is drawn before the logo here, so where the two overlap, the logo covers the
 		// text.
 		canvas.drawText(strtime.toString(), w - 250, h - 40, p);// 在源图片（资源）的右下角添加文字
 		// 位置
 		canvas.drawText(location, w - 290, h - 20, p);// 在源图片（资源）的右下角添加文字
 		canvas.drawBitmap(zoomImage, w / 20, h / 35, null);
 		canvas.save(Canvas.ALL_SAVE_FLAG);
 		canvas.restore();
 		return bmpTemp;
     }
     
     
     /** 
 	* 读取本地资源的图片
 	*/ 
     public static Bitmap readBitMap(Context context, int resId){
         BitmapFactory.Options opt = new BitmapFactory.Options();
         // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha.
         opt.inPreferredConfig = Bitmap.Config.RGB_565; 
         opt.inPurgeable = true;
         opt.inInputShareable = true;
         //获取资源图片
         InputStream is = context.getResources().openRawResource(resId);
         try {
             return BitmapFactory.decodeStream(is,null,opt);
         } finally {
             closeStream(is);
         }
     }
    
     public static Bitmap readPathBitMap(String path) throws FileNotFoundException{
         BitmapFactory.Options opt = new BitmapFactory.Options();
         opt.inPreferredConfig = Bitmap.Config.RGB_565; 
         opt.inPurgeable = true;
         opt.inInputShareable = true;
         //获取文件图片
         InputStream is = new FileInputStream(path);
         try {
             return BitmapFactory.decodeStream(is,null,opt);
         } finally {
             closeStream(is);
         }
     }

     private static void closeStream(InputStream is) {
         try {
             is.close();
         } catch (IOException e) {
         }
     }
}
