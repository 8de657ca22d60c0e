/*
 * Renders a View into a bitmap of the given size, scales it to 380 pixels wide with height kept in
 * proportion, and turns it grayscale; imageFactory chains these steps. zoomImage and changeImageb
 * each recycle the bitmap they are given, so a caller must not use a bitmap after passing it to
 * either.
 */
package com.talrivel.survey.b.android.renrato.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

public class ChangeImages {

	
	private static final double PIXELWIDTH=380.0;//转换图片的目标宽度
	
	private  View view;
	private  int width;
	private  int heigh;
	private  String registNo;
	private  String taskNo;

		
	
	
	public ChangeImages(View view,int width,int heigh,String registNo,String taskNo){
		this.view=view;
		this.width=width;
		this.heigh=heigh;
		this.registNo=registNo;
		this.taskNo=taskNo;
		
	}

	/**
	 * 将view转换成bitmap
	 */
	private Bitmap getBitMap(View view)throws Exception{
            // 创建对应大小的bitmap
            Bitmap bitmap = Bitmap.createBitmap(width, heigh, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Measuring with EXACTLY and calling layout lets the view be drawn at exactly width x
            // heigh even if it was never laid out on screen.
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(heigh, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, width, heigh);
            view.draw(canvas);
            return bitmap;
		
		}
	
	
	
	/**
			 * 
			 * @param bgimage 原bitmap
			 * @param newWidth 目标宽度
			 * @param newHeight 目标高度
			 */
			public static Bitmap zoomImage(Bitmap bgimage, double newWidth,double newHeight) { 
				  // 获取图片的宽和高
				  float width = bgimage.getWidth(); 
				  float height = bgimage.getHeight(); 
				  // 创建操作图片的用的矩阵对象 
				  Matrix matrix = new Matrix(); 
				  // 计算缩放比例 
				  float scaleWidth = ((float)newWidth / width); 
				  float scaleHeight = ((float)newHeight / height); 
				  
				  // 缩放图片动作 
				  matrix.postScale(scaleWidth, scaleHeight); 
				  
				  Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int)width,(int) height, matrix, true); 
				  recycleBitmap(bgimage);
				  return bitmap;
					          
				 }

			
	
	/**
	 * 将bitmap变成黑白的。
	 * @param bm2 原bitmap
	 * @return 转换后的bitmap
	 */
	public static Bitmap changeImageb(Bitmap bm2)throws Exception
	{
		// 图像的高度
		int pich = bm2.getHeight();
		// 图像的宽度
		int picw = bm2.getWidth();
		//创建新的bitmap对象
		Bitmap  bm1 = Bitmap.createBitmap(picw, pich,Bitmap.Config.ARGB_8888);
		int a[] = new int[picw * pich];
		for (int y = 0; y < pich; y++) {
			for (int x = 0; x < picw; x++) {
				int index = y * picw + x;
				int R = (a[index] >> 16) & 0xff;
				int B = (a[index] >> 8) & 0xff;
				int G = a[index] & 0xff;
				R = 0xff | R;
				B = 0xff | B;
				G = 0xff | G;
				// Gray is 0.3 red + 0.59 green + 0.11 blue with alpha kept: a pixel of (200, 100,
				// 50) gives 60 + 59 + 5 = 124 in all three channels.
				int aa = (bm2.getPixel(x, y) & 0xff000000) >> 24;
				int r = (int) (((bm2.getPixel(x, y) & 0xff0000) >> 16) * 0.3);
				int g = (int) (((bm2.getPixel(x, y) & 0xff00) >> 8) * 0.59);
				int b = (int) ((bm2.getPixel(x, y) & 0x0000ff) * 0.11);
				int result = r + g + b;
				a[index] = aa << 24 | result << 16 | result << 8 | result;
			}
		}
		// The whole pixel array is written in one call, with stride picw matching the row layout
		// used for index.
		bm1.setPixels(a, 0, picw, 0, 0, picw, pich);
		recycleBitmap(bm2);
		return bm1;
	}
            
	
	/**
	 * 生产出最终的图片
	 */
	private  Bitmap imageFactory()throws Exception{
		Bitmap bitmapf=getBitMap(view);
		// Height keeps the view's aspect ratio at the target width: a 760x1000 view gives 380/760
		// x 1000 = 500.
		double newheigh=(PIXELWIDTH/width)*heigh;
		 return  changeImageb(zoomImage(bitmapf,PIXELWIDTH,newheigh));
		
	}
	
	/**
	 * 回收bitmap
	 */
	private static void recycleBitmap(Bitmap bp) {
		// Skips null and already-recycled bitmaps, since recycling twice is unnecessary.
		if (null != bp && !bp.isRecycled()) {
			bp.recycle();
		}
	}
	
		

}
