/*
 * Builds per-case folder paths under external storage, creates those folders when asked, and
 * lists, checks or deletes files in them. Each path getter re-reads the storage root into the
 * shared static sd field. All three create methods go through getVideoPath, so one case's images,
 * videos and thumbnails share a single folder.
 */
package com.talrivel.survey.b.android.renrato.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.Vector;

public class CreateFile
{
	
	/**
	 * Overwritten by each path getter, so it holds only the root from the most recent call.
	 */
	private static File sd;
	
	private static String basePath = "/mobilesurvey/.";
	
	private static String videoPath = "/video/";
	
	private static String imagePath = "/image/";

	/**
	 * 照片存放路径
	 */
	public static String getImagePath(String caseNo)
	{
		sd = Environment.getExternalStorageDirectory();
		// For caseNo "A1" this yields "<root>/mobilesurvey/.A1/", the same string getVideoPath
		// builds.
		return sd.getPath() + basePath + caseNo + "/";
	}
	
	/**
	 * 视频大文件存放路径
	 */
	public static String createImageFolder(String caseNo)
	{
		// Uses the video path, which equals the image path, so this creates the one shared case
		// folder.
		String folderpath = getVideoPath(caseNo);
		File file = new File(folderpath);
		Log.i("KtttttK", "folderpath**************:" + folderpath);
		if (!file.exists())
		{
			// The mkdirs result is not checked, so the path is returned whether or not the folder
			// was created.
			file.mkdirs();
		}
		return folderpath;
	}
	
	
	
	/**
	 * 视频大文件存放路径
	 */
	public static String getVideoPath(String caseNo)
	{
		sd = Environment.getExternalStorageDirectory();
		String folderpath = sd.getPath() + basePath + caseNo + "/";
		
		Log.i("KKK", "folderpath**************:" + folderpath);
		return folderpath;
	}
	
	public static String createVideoFolder(String caseNo)
	{
		String folderpath = getVideoPath(caseNo);
		File file = new File(folderpath);
		if (!file.exists())
		{
			file.mkdirs();
		}
		return folderpath;
	}
	 /** 获得视频文件名列表 */
	 public static Vector<String> getVideoFileName(String fileAbsolutePath)
	 {
		 Vector<String> vecFile = new Vector<String>();
		 File file = new File(fileAbsolutePath);
		 // listFiles returns null when the path is missing or is not a directory; in that case an
		 // empty vector comes back.
		 File[] subFile = file.listFiles();
		 if(null == subFile){
			 return vecFile;
		 }
		 for (int iFileLength = 0; iFileLength < subFile.length; iFileLength++)
		 {
			 // 判断是否为文件夹
			 if (!subFile[iFileLength].isDirectory())
			 {
				 String filename = subFile[iFileLength].getName();
				 // 判断是否为MP4结尾
				 if (filename.trim().toLowerCase().endsWith(".mp4"))
				 {
					 vecFile.add(filename);
				 }
			 }
		 }
		 return vecFile;
	 }
	 public static boolean deleteFile(String filePath, String fileName) {  
		 
	       boolean flag = false;  
	     File file = new File(filePath, fileName);  
	 // 文件存在则进行删除  
	     if (file.exists()) {  
	         flag = file.delete();  
	     }  
	     return flag;  
	 }  
	 
	 public static boolean fileIsExists(String fileFullPath)
	 {
		 try
		 {
			 File f = new File(fileFullPath);
			 if (!f.exists())
			 {
				 return false;
			 }
			 
		 }
		 catch (Exception e)
		 {
			 // Any exception, such as a null path rejected by the File constructor, is reported as
			 // the file not existing.
			 return false;
		 }
		 
		 return true;
		 
	}
	

	/**
	 * 缩略图存放路径
	 */
	public static String createThumbnailFolder(String caseNo)
	{
		String folderpath = getVideoPath(caseNo);
		File file = new File(folderpath);
		if (!file.exists())
		{
			file.mkdirs();
		}
		return folderpath;
	}

}
