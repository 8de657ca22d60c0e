/*
 * Mutable settings read by LoggerFactory.init and LoggerFileHandler: level, size limit, charset,
 * folder, retention days and parent-handler flag. The size, charset and retention defaults here
 * match the fallbacks LoggerFileHandler uses when a getter returns null, so setting one of them to
 * null behaves like the default.
 */
package com.talletia.sipphone.logging;

import java.util.logging.Level;

public class LoggerParameter
{
	public static final long DEFAULT_FILESIZE_LIMIT = 1024 * 1024 * 5;
	public static final int DEFAULT_RETENTION_DAY = 2;
	public static final String DEFAULT_CHARSET = "UTF-8";
	public static final boolean DEFAULT_USE_PARENT_HANDLERS = true;

	/**
	 * Null by default, meaning neither the handler nor the loggers get an explicit level.
	 */
	private Level level;
	private Long fileSizeLimit = DEFAULT_FILESIZE_LIMIT;
	private String charsetName = DEFAULT_CHARSET;
	/**
	 * No default; a null path makes LoggerFileHandler write under the filesystem root.
	 */
	private String pathName;
	private Integer retentionDay = DEFAULT_RETENTION_DAY;
	/**
	 * false makes LoggerFactory remove a logger's existing handlers and stop it forwarding records
	 * to parent loggers.
	 */
	private boolean isUseParentHandlers = DEFAULT_USE_PARENT_HANDLERS;

	public Level getLevel()
	{
		return level;
	}

	public void setLevel(Level level)
	{
		this.level = level;
	}

	public Long getFileSizeLimit()
	{
		return fileSizeLimit;
	}

	public void setFileSizeLimit(Long fileSizeLimit)
	{
		this.fileSizeLimit = fileSizeLimit;
	}

	public String getCharsetName()
	{
		return charsetName;
	}

	public void setCharsetName(String charsetName)
	{
		this.charsetName = charsetName;
	}

	public String getPathName()
	{
		return pathName;
	}

	public void setPathName(String pathName)
	{
		this.pathName = pathName;
	}

	public Integer getRetentionDay()
	{
		return retentionDay;
	}

	public void setRetentionDay(Integer retentionDay)
	{
		this.retentionDay = retentionDay;
	}

	public boolean isUseParentHandlers()
	{
		return isUseParentHandlers;
	}

	public void setUseParentHandlers(boolean isUseParentHandlers)
	{
		this.isUseParentHandlers = isUseParentHandlers;
	}

}
