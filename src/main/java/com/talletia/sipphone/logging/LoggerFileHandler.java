/*
 * Writes formatted log records to daily files named SipPhoneJar_yyyyMMdd.log in the configured
 * folder, rotating them by size and by day. Three calendars hold today's start, today's end and
 * the cutoff for expired files. publish checks each record against the byte count in MeteredStream
 * and against todayEnd. rotate closes the stream, then either renames the full file or moves the
 * day window forward, and reopens through openFile. LogFileNameFilter reads the same calendars and
 * has several listing modes, so each listing sets its mode first.
 */
package com.talletia.sipphone.logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.logging.ErrorManager;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoggerFileHandler extends StreamHandler
{
	private File currentFile;
	private File logFolder;
	private String logFilePrefix;
	private MeteredStream meter;
	private long limit;

	private Calendar todayBegin = Calendar.getInstance();
	private Calendar todayEnd = Calendar.getInstance();
	private Calendar overdueDay = Calendar.getInstance();

	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd",
			Locale.getDefault());
	private LogFileNameFilter logFileNameFilter;

	public LoggerFileHandler(LoggerParameter parameter) throws IOException,
			SecurityException
	{
		// Each calendar starts at the moment of construction, so the first window is the day the
		// handler was created; todayEnd is set to that day's last millisecond.
		todayBegin.set(Calendar.HOUR_OF_DAY, 0);
		todayBegin.set(Calendar.MINUTE, 0);
		todayBegin.set(Calendar.SECOND, 0);
		todayBegin.set(Calendar.MILLISECOND, 0);

		todayEnd.set(Calendar.HOUR_OF_DAY, 23);
		todayEnd.set(Calendar.MINUTE, 59);
		todayEnd.set(Calendar.SECOND, 59);
		todayEnd.set(Calendar.MILLISECOND, 999);

		overdueDay.set(Calendar.HOUR_OF_DAY, 0);
		overdueDay.set(Calendar.MINUTE, 0);
		overdueDay.set(Calendar.SECOND, 0);
		overdueDay.set(Calendar.MILLISECOND, 0);

		configure(parameter);
		openFile();
	}

	private void configure(LoggerParameter parameter)
	{
		// A null limit means 5 MiB. A negative limit becomes 0, which turns off size rotation in
		// publish.
		limit = parameter.getFileSizeLimit() == null ? 1024 * 1024 * 5
				: parameter.getFileSizeLimit();
		if (limit < 0)
		{
			limit = 0;
		}

		setFormatter(new LoggerFormatter());

		try
		{
			setEncoding(parameter.getCharsetName() == null ? "UTF-8"
					: parameter.getCharsetName());
		}
		catch (Exception ex)
		{
			reportError(null, ex, ErrorManager.GENERIC_FAILURE);
		}

		// A null path falls back to the filesystem root.
		String pathName = parameter.getPathName() == null ? "/" : parameter
				.getPathName();
		logFolder = new File(pathName);

		// Must be set before the LogFileNameFilter below is created, because its pattern is built
		// from this prefix.
		logFilePrefix = "SipPhoneJar";

		// The cutoff is midnight today minus the retention days. With 2 on day D the cutoff is
		// D-2, and only files dated strictly before it are deleted, so D-2, D-1 and D are kept.
		overdueDay.add(Calendar.DATE, -(parameter.getRetentionDay() == null ? 2
				: parameter.getRetentionDay()));

		logFileNameFilter = new LogFileNameFilter();
	}

	private void ensureLogFolder()
	{
		if (logFolder.exists())
		{
			// A plain file at the folder path is deleted and replaced by a directory. If deletion
			// fails the error is reported and openFile carries on.
			if (logFolder.isFile())
			{
				if (logFolder.delete())
				{
					logFolder.mkdirs();
				}
				else
				{
					reportError(null,
							new IOException(
									"Log folder already exists, it's a file and try to delete it failed."),
							ErrorManager.OPEN_FAILURE);
				}
			}
		}
		else
		{
			logFolder.mkdirs();
		}

	}

	private void cleanOverDueFiles()
	{
		logFileNameFilter.setWorkMode(LogFileNameFilter.OVERDUE_FILES);
		File[] logFiles = logFolder.listFiles(logFileNameFilter);
		// listFiles returns null when the folder cannot be listed, and then nothing is cleaned.
		// Failed deletes are ignored.
		if (logFiles == null)
		{
			return;
		}
		for (int i = 0; i < logFiles.length; i++)
		{
			logFiles[i].delete();
		}
	}

	private File getCurrentFile()
	{
		// Cached until rotate clears it. Otherwise today's plain dated file is reused if present,
		// so a restart appends to it; if not, a name is built from todayBegin.
		if (currentFile != null)
		{
			return currentFile;
		}

		logFileNameFilter.setWorkMode(LogFileNameFilter.CURRENT_FILE);
		File[] logFiles = logFolder.listFiles(logFileNameFilter);

		if (logFiles.length > 0)
		{
			currentFile = logFiles[0];
		}
		else
		{
			currentFile = new File(logFolder, logFilePrefix + '_'
					+ dateFormat.format(todayBegin.getTime()) + ".log");
		}

		return currentFile;
	}

	private void openFile()
	{
		ensureLogFolder();
		cleanOverDueFiles();
		try
		{
			File file = getCurrentFile();
			// Opens in append mode and starts the counter at the file's current length, so the
			// size limit includes bytes written before this handler opened it.
			meter = new MeteredStream(new FileOutputStream(getCurrentFile(),
					true), file.length());
			setOutputStream(meter);

		}
		catch (Exception e)
		{
			reportError(null, e, ErrorManager.OPEN_FAILURE);
		}
	}

	/**
	 * isDay true moves the day window forward and deletes expired files. isDay false renames the
	 * current file to today's next .oldN name, freeing the dated name for openFile to create
	 * again.
	 */
	private synchronized void rotate(boolean isDay)
	{
		Level oldLevel = getLevel();
		setLevel(Level.OFF);

		super.close();
		if (!isDay)
		{
			logFileNameFilter.setWorkMode(LogFileNameFilter.TODAY_OLD_FILES);
			String[] files = logFolder.list(logFileNameFilter);

			// The new sequence is one above the highest one today: old1 and old3 present gives
			// old4, and none gives old1.
			int biggest = 0;
			for (int i = 0; files != null && i < files.length; i++)
			{
				int seq = logFileNameFilter.getLogFileSeq(files[i]);

				if (seq > biggest)
				{
					biggest = seq;
				}
			}

			currentFile.renameTo(new File(logFolder, logFilePrefix + '_'
					+ dateFormat.format(todayBegin.getTime()) + ".old"
					+ (biggest + 1) + ".log"));
		}
		else
		{
			// Moves the window forward day by day until it covers the current time, and the
			// triggering record goes into the new file.
			do
			{
				todayBegin.add(Calendar.DATE, 1);
				todayEnd.add(Calendar.DATE, 1);
				overdueDay.add(Calendar.DATE, 1);
			}
			while (todayEnd.getTimeInMillis() < System.currentTimeMillis());
			cleanOverDueFiles();
		}

		// Clearing the cache makes getCurrentFile look up or build today's file name again.
		currentFile = null;
		openFile();

		setLevel(oldLevel);
	}

	public synchronized void publish(LogRecord record)
	{
		if (isLoggable(record))
		{
			// Size is checked first, so when both limits apply only the size rotation runs, and
			// the day rotation happens on the next record.
			if (limit > 0 && meter.written >= limit)
			{
				rotate(false);
			}
			else if (record.getMillis() > todayEnd.getTimeInMillis())
			{
				rotate(true);
			}

			super.publish(record);
			// Flushing after every record keeps the file contents and the byte count current.
			flush();
		}
	}

	/**
	 * Counts the bytes passed to the file so publish can compare them with limit; the count starts
	 * at the file's existing length.
	 */
	private class MeteredStream extends OutputStream
	{
		OutputStream out;
		long written;

		MeteredStream(OutputStream out, long written)
		{
			this.out = out;
			this.written = written;
		}

		public void write(int b) throws IOException
		{
			out.write(b);
			written++;
		}

		public void write(byte buff[]) throws IOException
		{
			out.write(buff);
			written += buff.length;
		}

		public void write(byte buff[], int off, int len) throws IOException
		{
			out.write(buff, off, len);
			written += len;
		}

		public void flush() throws IOException
		{
			out.flush();
		}

		public void close() throws IOException
		{
			out.close();
		}
	}

	private class LogFileNameFilter implements FilenameFilter
	{
		static final int ALL_FILES = 0;
		static final int OVERDUE_FILES = 1;
		static final int CURRENT_FILE = 2;
		static final int TODAY_OLD_FILES = 3;

		/**
		 * Matches SipPhoneJar_yyyyMMdd.log and SipPhoneJar_yyyyMMdd.oldN.log. Group 1 is the date,
		 * group 2 the whole .oldN part, and group 3 the number N.
		 */
		private Pattern namePattern = Pattern.compile(logFilePrefix
				+ "_(\\d{8})(\\.old(\\d+))?\\.log");

		private int workMode;

		public boolean accept(File dir, String name)
		{
			boolean accepted = false;
			Matcher nameMatcher = namePattern.matcher(name);

			if (nameMatcher.matches())
			{
				switch (workMode)
				{
				case ALL_FILES:
					accepted = true;
					break;

				case OVERDUE_FILES:
					try
					{
						Date date = dateFormat.parse(nameMatcher.group(1));

						// Accepts only files dated strictly before the overdueDay cutoff.
						if (overdueDay.getTime().compareTo(date) > 0)
						{
							accepted = true;
						}
					}
					catch (ParseException e)
					{
						reportError(null, e, ErrorManager.GENERIC_FAILURE);
					}
					break;

				case TODAY_OLD_FILES:
					try
					{
						Date date = dateFormat.parse(nameMatcher.group(1));

						// Is log file created today?
						if (date.compareTo(todayBegin.getTime()) >= 0
								&& date.compareTo(todayEnd.getTime()) <= 0
								&& nameMatcher.group(2) != null)
						{
							accepted = true;
						}
					}
					catch (ParseException e)
					{
						reportError(null, e, ErrorManager.GENERIC_FAILURE);
					}

					break;

				case CURRENT_FILE:
					try
					{
						Date date = dateFormat.parse(nameMatcher.group(1));

						// Is log file created today and not an old file?
						if (date.compareTo(todayBegin.getTime()) >= 0
								&& date.compareTo(todayEnd.getTime()) <= 0
								&& nameMatcher.group(2) == null)
						{
							accepted = true;
						}
					}
					catch (ParseException e)
					{
						reportError(null, e, ErrorManager.GENERIC_FAILURE);
					}

					break;
				}
			}

			return accepted;
		}

		/**
		 * Extract seq number.
		 * 
		 * @return -1 if the file is not a old log
		 */
		public int getLogFileSeq(String name)
		{
			int seq = -1;
			Matcher m = namePattern.matcher(name);
			if (m.matches())
			{
				String s = m.group(3);
				if (s != null)
				{
					seq = Integer.parseInt(s, 10);
				}
			}

			return seq;
		}

		public void setWorkMode(int workMode)
		{
			this.workMode = workMode;
		}
	}
}
