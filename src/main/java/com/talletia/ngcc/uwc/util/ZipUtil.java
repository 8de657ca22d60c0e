/*
 * Packs a file or a whole folder tree into one zip archive, recursing through subfolders and
 * naming each entry by its path from the source's own name down. On an IOException the error is
 * only logged and the partial archive is deleted, so the caller sees no exception, only a missing
 * zip file.
 */
package com.talletia.ngcc.uwc.util;

import com.talletia.ngcc.uwc.logging.LogClass;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 功能： 压缩文件夹
 */
public class ZipUtil
{
	private static final String TAG = ZipUtil.class.getSimpleName();

	/**
	 * 把srcFilePath(文件夹或文件)压缩到zipFilePath，条目名以源文件夹名开头
	 */
	public static void zipFolder(String srcFilePath, String zipFilePath)
	{
		ZipOutputStream zos = null;
		try
		{
			zos = new ZipOutputStream(new FileOutputStream(zipFilePath));
			File src = new File(srcFilePath);
			// Entry names start with the source's own name; a folder logs holding a.txt yields the
			// entries logs/ and logs/a.txt.
			zipFile(src, src.getName(), zos);
			zos.finish();
		}
		catch (IOException e)
		{
			LogClass.getLogInstance().addLog(TAG, "zip folder " + srcFilePath, e);
			new File(zipFilePath).delete();
		}
		finally
		{
			if (zos != null)
			{
				try
				{
					zos.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	private static void zipFile(File file, String entryName, ZipOutputStream zos) throws IOException
	{
		if (file.isDirectory())
		{
			File[] children = file.listFiles();
			// An explicit entry with a trailing slash keeps empty folders in the archive.
			zos.putNextEntry(new ZipEntry(entryName + "/"));
			zos.closeEntry();
			// listFiles gives null when the folder cannot be listed; only the folder's own entry
			// is written then.
			if (children != null)
			{
				for (File child : children)
				{
					zipFile(child, entryName + "/" + child.getName(), zos);
				}
			}
			return;
		}
		InputStream in = new FileInputStream(file);
		try
		{
			zos.putNextEntry(new ZipEntry(entryName));
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1)
			{
				zos.write(buffer, 0, len);
			}
			zos.closeEntry();
		}
		finally
		{
			in.close();
		}
	}
}
