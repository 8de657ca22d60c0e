package com.talletia.modp.util.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

/**
 * File log shared by file name. open() returns the same instance for the same file, so the file
 * count and size set on it are kept between open/close pairs. Records below the open level are
 * dropped; when the file reaches getFileSize() MB it is renamed to name.1 (older ones move up to
 * name.N-1) so at most getFileNum() files are kept.
 */
public class Log
{
	private static final int LEVEL_DEBUG = 1;
	private static final int LEVEL_INFO = 2;
	private static final int LEVEL_WARNING = 3;
	private static final int LEVEL_ERROR = 4;
	private static final long MB = 1024L * 1024L;

	private static final Map<String, Log> LOGS = new HashMap<String, Log>();

	private final File file;
	private int openLevel;
	private int fileNum = 1;
	private int fileSize = 1;
	private Writer writer;

	private Log(File file)
	{
		this.file = file;
	}

	/**
	 * 打开日志文件
	 * @param fileName 日志文件全路径
	 * @param level 写入的最低级别，1调试 2信息 3警告 4错误
	 * @return 日志实例，文件名为空时返回null
	 */
	public static synchronized Log open(String fileName, int level)
	{
		if (fileName == null || fileName.length() == 0)
		{
			return null;
		}
		Log log = LOGS.get(fileName);
		if (log == null)
		{
			log = new Log(new File(fileName));
			LOGS.put(fileName, log);
		}
		log.openLevel = level;
		return log;
	}

	public synchronized int getFileNum()
	{
		return fileNum;
	}

	public synchronized void setFileNum(int fileNum)
	{
		this.fileNum = fileNum;
	}

	/**
	 * @return 单个日志文件的最大大小(MB)
	 */
	public synchronized int getFileSize()
	{
		return fileSize;
	}

	public synchronized void setFileSize(int fileSize)
	{
		this.fileSize = fileSize;
	}

	public void debug(String tag, String msg)
	{
		write(LEVEL_DEBUG, "DEBUG", tag, msg);
	}

	public void info(String tag, String msg)
	{
		write(LEVEL_INFO, "INFO", tag, msg);
	}

	public void warning(String tag, String msg)
	{
		write(LEVEL_WARNING, "WARNING", tag, msg);
	}

	public void error(String tag, String msg)
	{
		write(LEVEL_ERROR, "ERROR", tag, msg);
	}

	/**
	 * 关闭日志文件，下次写入时重新打开
	 */
	public synchronized void close()
	{
		if (writer != null)
		{
			try
			{
				writer.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			writer = null;
		}
	}

	private synchronized void write(int level, String levelName, String tag, String msg)
	{
		if (level < openLevel)
		{
			return;
		}
		try
		{
			if (file.length() >= fileSize * MB)
			{
				close();
				rotate();
			}
			if (writer == null)
			{
				File dir = file.getParentFile();
				if (dir != null && !dir.exists())
				{
					dir.mkdirs();
				}
				writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
			}
			writer.write("[" + levelName + "] " + tag + " " + msg + "\r\n");
			writer.flush();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	private void rotate()
	{
		String path = file.getPath();
		if (fileNum <= 1)
		{
			file.delete();
			return;
		}
		new File(path + "." + (fileNum - 1)).delete();
		for (int i = fileNum - 2; i >= 1; i--)
		{
			File older = new File(path + "." + i);
			if (older.exists())
			{
				older.renameTo(new File(path + "." + (i + 1)));
			}
		}
		file.renameTo(new File(path + ".1"));
	}
}
