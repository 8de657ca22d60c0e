/*
 * Routes java.util.logging loggers through one shared LoggerFileHandler built from a
 * LoggerParameter. init stores the settings and creates the handler. getLogger then attaches that
 * handler to each named logger it returns, applying the configured level and parent-handler flag.
 * A logger obtained before init gets nothing until getLogger is called for it again. Calling init
 * again puts the new handler in place of the old one on every registered logger and closes the old
 * one. getInitParameter hands out a read-only copy of the settings.
 */
package com.talletia.sipphone.logging;

import java.util.Enumeration;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public class LoggerFactory
{
	private static LoggerFileHandler handler;
	private static volatile boolean inited = false;
	private static Level level;
	private static LoggerParameter parameter;

	private LoggerFactory()
	{
	}

	public static synchronized void init(LoggerParameter loggerParameter)
	{
		// parameter and level are replaced before the handler is built, so if construction fails
		// they already hold the new values while handler and inited keep the old ones.
		parameter = loggerParameter;

		level = loggerParameter.getLevel();
		try
		{
			LoggerFileHandler newHandler = new LoggerFileHandler(loggerParameter);
			if (level != null)
			{
				newHandler.setLevel(level);
			}
			LoggerFileHandler oldHandler = handler;
			handler = newHandler;
			// handler is assigned before this volatile write, so a getLogger call that sees inited
			// true also sees the new handler.
			inited = true;
			if (oldHandler != null)
			{
				replaceHandler(oldHandler, newHandler);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Only loggers holding that exact old handler instance are switched. The old handler is closed
	 * once no logger holds it.
	 */
	private static void replaceHandler(Handler oldHandler, Handler newHandler)
	{
		LogManager manager = LogManager.getLogManager();
		Enumeration<String> names = manager.getLoggerNames();
		while (names.hasMoreElements())
		{
			Logger logger = manager.getLogger(names.nextElement());
			if (logger == null)
			{
				continue;
			}
			// Locks the logger as getLogger does, so the two never edit one logger's handlers at
			// the same time.
			synchronized (logger)
			{
				for (Handler h : logger.getHandlers())
				{
					if (h == oldHandler)
					{
						logger.removeHandler(oldHandler);
						logger.addHandler(newHandler);
						break;
					}
				}
			}
		}
		oldHandler.close();
	}

	public static Logger getLogger(Class<?> clazz)
	{
		return getLogger(clazz.getName());
	}

	public static Logger getLogger(String name)
	{
		Logger logger = Logger.getLogger(name);
		synchronized (logger)
		{
			// Before init nothing is attached, and such loggers keep the default JDK handlers.
			if (inited)
			{
				Handler[] handlers = logger.getHandlers();
				boolean contain = false;
				for (int i = 0; i < handlers.length; i++)
				{
					if (handlers[i] == handler)
					{
						contain = true;
						break;
					}
				}
				// A logger that already holds the shared handler is left untouched, so repeated
				// getLogger calls for one name change nothing.
				if (!contain)
				{
					// With parent handlers off, every existing handler is removed so records reach
					// only the shared file handler.
					if (!parameter.isUseParentHandlers())
					{
						for (int i = 0; i < handlers.length; i++)
						{
							logger.removeHandler(handlers[i]);
						}
					}

					if (level != null)
					{
						logger.setLevel(level);
					}

					logger.addHandler(handler);

					logger.setUseParentHandlers(parameter
							.isUseParentHandlers());
				}
			}
		}
		return Logger.getLogger(name);
	}

	static public LoggerParameter getInitParameter()
	{
		return parameter == null ? null : new UnmodifiableLogInitParameter(
				parameter);
	}

	/**
	 * Read-only copy whose setters all throw UnsupportedOperationException; the constructor calls
	 * super.setX because its own overrides would throw.
	 */
	private static class UnmodifiableLogInitParameter extends LoggerParameter
	{

		UnmodifiableLogInitParameter(LoggerParameter param)
		{
			super.setLevel(param.getLevel());
			super.setFileSizeLimit(param.getFileSizeLimit());
			super.setCharsetName(param.getCharsetName());
			super.setPathName(param.getPathName());
			super.setRetentionDay(param.getRetentionDay());
			super.setUseParentHandlers(param.isUseParentHandlers());
		}

		@Override
		public void setLevel(Level level)
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public void setFileSizeLimit(Long fileSizeLimit)
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public void setCharsetName(String charsetName)
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public void setPathName(String pathName)
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public void setRetentionDay(Integer retentionDay)
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public void setUseParentHandlers(boolean isUseParentHandlers)
		{
			throw new UnsupportedOperationException();
		}
	}
}
