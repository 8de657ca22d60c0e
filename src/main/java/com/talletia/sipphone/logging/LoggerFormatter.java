/*
 * A java.util.logging Formatter that writes one line per record: timestamp, level, thread ID,
 * logger name and the formatted message, followed by the throwable's stack trace when there is
 * one.
 */
package com.talletia.sipphone.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * One line per record: "yyyy-MM-dd HH:mm:ss.SSS LEVEL [thread] logger - message", followed by
 * the stack trace of the record's throwable if there is one.
 */
public class LoggerFormatter extends Formatter
{
	private static final String LINE_SEPARATOR = System.getProperty("line.separator", "\n");

	/**
	 * SimpleDateFormat is not thread-safe; format is synchronized so that this single shared
	 * instance is used by one thread at a time.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

	@Override
	public synchronized String format(LogRecord record)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(dateFormat.format(new Date(record.getMillis())));
		sb.append(' ').append(record.getLevel().getName());
		sb.append(" [").append(record.getThreadID()).append("] ");
		sb.append(record.getLoggerName());
		// formatMessage applies the record's parameters and resource bundle to the raw message.
		sb.append(" - ").append(formatMessage(record));
		sb.append(LINE_SEPARATOR);

		if (record.getThrown() != null)
		{
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			record.getThrown().printStackTrace(pw);
			pw.close();
			sb.append(sw.toString());
		}
		return sb.toString();
	}
}
