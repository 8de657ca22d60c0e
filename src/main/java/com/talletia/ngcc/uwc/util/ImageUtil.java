/*
 * Reads a photo's shooting time and GPS position from its EXIF data and stamps them as white,
 * shadowed text in the picture's lower-left corner. getPictureTime and getPictureGPS produce the
 * two strings that drawTextToBitmap takes. drawTextToBitmap decodes the file, draws on a mutable
 * copy and writes the result back over the same path as JPEG.
 */
package com.talletia.ngcc.uwc.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 功能： 在照片上写入拍摄时间和GPS位置
 */
public class ImageUtil
{
	private static final String SHOW_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String EXIF_FORMAT = "yyyy:MM:dd HH:mm:ss";

	/**
	 * 拍摄时间：取EXIF中的时间，没有时取文件修改时间，格式yyyy-MM-dd HH:mm:ss
	 */
	public static String getPictureTime(String pathname) throws IOException
	{
		SimpleDateFormat showFormat = new SimpleDateFormat(SHOW_FORMAT, Locale.getDefault());
		// EXIF keeps the time as yyyy:MM:dd HH:mm:ss, so a present tag is reparsed with
		// EXIF_FORMAT and rewritten in SHOW_FORMAT.
		String exifTime = new ExifInterface(pathname).getAttribute(ExifInterface.TAG_DATETIME);
		if (exifTime != null)
		{
			try
			{
				// The English locale keeps the digits parseable whatever the device locale is; a
				// malformed tag falls through to the file time below.
				return showFormat.format(new SimpleDateFormat(EXIF_FORMAT, Locale.ENGLISH).parse(exifTime));
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}
		}
		// Fallback is the file's last-modified time, which File.lastModified reports as 0 (the
		// epoch) when the file does not exist.
		return showFormat.format(new Date(new File(pathname).lastModified()));
	}

	/**
	 * GPS位置："纬度,经度"，照片没有位置信息时返回空串
	 */
	public static String getPictureGPS(String pathname) throws IOException
	{
		float[] latLong = new float[2];
		// getLatLong fills latLong with latitude, then longitude, in decimal degrees, and returns
		// false when the tags are absent.
		if (new ExifInterface(pathname).getLatLong(latLong))
		{
			// The English locale keeps the decimal separator a dot; for example 1.5 and -2.25
			// become "1.500000,-2.250000".
			return String.format(Locale.ENGLISH, "%.6f,%.6f", latLong[0], latLong[1]);
		}
		return "";
	}

	/**
	 * 把时间和GPS两行文字画在照片左下角并写回原文件
	 * @return 写好的图片路径，图片无法解码时返回null
	 */
	public static String drawTextToBitmap(Context context, String pathname, String time, String gps) throws IOException
	{
		Bitmap source = BitmapFactory.decodeFile(pathname);
		// decodeFile gives null for an unreadable or non-image file, and the file is then left
		// untouched.
		if (source == null)
		{
			return null;
		}
		// A Canvas needs a mutable bitmap, so the decoded one is copied as mutable ARGB_8888 and
		// the source is freed at once.
		Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
		source.recycle();

		float density = context.getResources().getDisplayMetrics().density;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		// Text size is the larger of 16dp and 1/40 of the width; a 4000-pixel-wide photo on a
		// density-3 screen gets max(48, 100) = 100 px.
		paint.setTextSize(Math.max(16 * density, bitmap.getWidth() / 40f));
		paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);

		Canvas canvas = new Canvas(bitmap);
		float margin = paint.getTextSize() / 2;
		float lineHeight = paint.getFontSpacing();
		// y starts as the baseline of the bottom line, so the GPS line sits lowest and the time
		// one font spacing above it; with no GPS the time takes the bottom line.
		float y = bitmap.getHeight() - margin;
		if (gps != null && gps.length() > 0)
		{
			canvas.drawText(gps, margin, y, paint);
			y -= lineHeight;
		}
		if (time != null && time.length() > 0)
		{
			canvas.drawText(time, margin, y, paint);
		}

		// Overwrites the source file at JPEG quality 90; finally closes the stream and frees the
		// bitmap even if compression throws.
		FileOutputStream out = new FileOutputStream(pathname);
		try
		{
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		}
		finally
		{
			out.close();
			bitmap.recycle();
		}
		return pathname;
	}
}
