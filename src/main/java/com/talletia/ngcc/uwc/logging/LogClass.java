/*
 * Writes tagged, timestamped entries to a log through the com.talletia.modp Log facility, using
 * one lazily created shared instance. Callers set the file name with setFileName and then call an
 * addLog overload. Each call opens a Log handle for that name, sets its file count and size, and
 * puts a bracketed timestamp before the text. It then writes at info or error level and closes the
 * handle. The Throwable overloads first flatten the exception, its stack and one level of cause
 * into a single string, trimmed to fit the per-write character cap.
 */
package com.talletia.ngcc.uwc.logging;

import com.talletia.modp.util.log.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogClass {
	/**
	 * Shared instance created on the first getLogInstance call, so the file name set through it is
	 * seen by every caller.
	 */
	private static LogClass mLogFile;   
	/**
	 * Null until setFileName is called; writeLogToFile passes it to Log.open and writes nothing
	 * when it is empty.
	 */
	private String fileName;
	/**
	 * getExceptionStackTrace keeps the trace text below this cap, minus the prefix length and 15
	 * characters kept back for the trailing count line.
	 */
	private static final int ODP_LOG_WRITE_MAX_LEN = 974;//ODP日志每次写入的最大字符
	private static final String EMPTY = "";
	/**
	 * Open level passed to Log.open by every addLog overload.
	 */
	private static final int ODP_LOG_OPEN_LEVEL_DEBUG = 1;
	private static final int ODP_LOG_INFO_LEVEL_DEBUG = 1;
	/**
	 * The plain-text addLog writes at info level and both Throwable overloads write at error
	 * level; no public method here passes debug or warning.
	 */
	private static final int ODP_LOG_INFO_LEVEL_INFO = 2;
	private static final int ODP_LOG_INFO_LEVEL_WARNING = 3;
	private static final int ODP_LOG_INFO_LEVEL_ERROR = 4;
/**
 * 获取LogClass实例
 * @return mLogFile
 */
	public static LogClass getLogInstance(){
		// Creates the instance on first use; later calls return the same object.
		if(mLogFile == null){
			mLogFile = new LogClass();
		}
		return mLogFile;
	}

/**
 * 设置日志的文件名
 * @param name 要设置的名字
 */
	public void setFileName(String name){
		fileName = name;
	}
/**
 * 增加日志的信息级别
 * @param logTag 日志的标签
 * @param logStr 记录的日志内容
 */
	public void addLog(String logTag,String logStr){
		writeLogToFile(fileName, ODP_LOG_OPEN_LEVEL_DEBUG, logTag, logStr, ODP_LOG_INFO_LEVEL_INFO);
	}
    
	// 输出日志到文件
	private void writeLogToFile(String filePreName, int fileOpenLevel, String logTag, String logStr, int infoLevel)
	{
		// An empty file name opens no handle and writes nothing.
		if (EMPTY.equals(filePreName))
		{
			return;
		}
		// 取日志文件句柄
		Log loginstance = Log.open(filePreName, fileOpenLevel);
		// A null handle from Log.open drops the entry without any report.
		if (loginstance == null)
		{
			return;
		}
		
		try
		{
			// Each write reapplies the file count and size on the handle, calling the setters only
			// when the current values differ.
			if (loginstance.getFileNum() != 3)
			{
				loginstance.setFileNum(3);
			}
			
			if (loginstance.getFileSize() != 2)
			{
				loginstance.setFileSize(2);
			}
			
			// 增加日志头部时间
			SimpleDateFormat formater = new SimpleDateFormat("'<'yyyy-MM-dd HH:mm:ss:SSS'>'", Locale.US);
			// The text follows the timestamp with no separator, as in <yyyy-MM-dd
			// HH:mm:ss:SSS>message; a new formatter is built on every call.
			StringBuffer datebuf = new StringBuffer();
			datebuf.append(formater.format(new Date()));
			datebuf.append(logStr);
			
			switch (infoLevel)
			{
			case ODP_LOG_INFO_LEVEL_DEBUG://  ODP日志调试级别
				loginstance.debug(logTag, datebuf.toString());
				break;
			
			case ODP_LOG_INFO_LEVEL_INFO://  ODP日志信息级别
				loginstance.info(logTag, datebuf.toString());
				break;
			
			case ODP_LOG_INFO_LEVEL_WARNING://  ODP日志警告级别
				loginstance.warning(logTag, datebuf.toString());
				break;
			
			case ODP_LOG_INFO_LEVEL_ERROR://  ODP日志错误级别
				loginstance.error(logTag, datebuf.toString());
				break;
			
			// An unrecognized level writes nothing, but the handle is still closed.
			default:
				break;
			}
		}
		catch (Exception e)
		{
			// Exceptions raised while writing are printed to standard error rather than thrown to
			// the caller.
			e.printStackTrace();
		}
		finally
		{
			// Runs on every path once a handle was obtained, so each call releases its own handle
			// before returning.
			loginstance.close();
		}
	}
	/**
	 * 增加日志的异常级别
	 * @param logTag 日志的标签
	 * @param logDetailPre 日志详情
	 * @param e 日志异常
	 */
	public void addLog(String logTag, String logDetailPre, Throwable e)
	{
		// The prefix and the flattened exception form one error-level entry; for example, prefix
		// "beginCall" gives "beginCall:" followed by the message and the stack lines.
		String logStr = getExceptionStackTrace(logDetailPre, e);
		writeLogToFile(fileName, ODP_LOG_OPEN_LEVEL_DEBUG, logTag, logStr, ODP_LOG_INFO_LEVEL_ERROR);
	}

	/**
	 * 增加日志的异常级别
	 * @param logTag 日志的标签
	 * @param e 日志异常
	 */
	public void addLog(String logTag, Throwable e)
	{
		// With no prefix, the entry starts with ':' followed directly by the exception text.
		String logStr = getExceptionStackTrace(null, e);
		writeLogToFile(fileName, ODP_LOG_OPEN_LEVEL_DEBUG, logTag, logStr, ODP_LOG_INFO_LEVEL_ERROR);
	}		
	/**
	 * Builds "prefix:message\rframe\rframe..." for e. The cause's message and frames are added
	 * only if every frame of e fit. The text ends with "\r... N more" when frames were dropped.
	 * With a null e it returns the prefix, or an empty string when the prefix is null too.
	 */
	private String getExceptionStackTrace(String logDetailPre, Throwable e)
    {
        // 计算日志前缀字节数
        int logDetailLog = 0;
        if (logDetailPre != null)
        {
            // The prefix length counts against the budget because the prefix is written in the
            // same entry.
            logDetailLog = (int)logDetailPre.length();
        }
        else
        {
            logDetailPre = EMPTY;
        }
        
        if (e != null)
        {
            StringBuffer sb = new StringBuffer();
            int stackTraceInfoLen = 0;
            int noWriteCnt = 0;
            int noWriteCauseCnt = 0;
            
            // 写异常Message
            String eMessage = e.getMessage();
            if (eMessage != null)
            {
                if (sb.length() > 0)
                {
                    stackTraceInfoLen += "\r".length();
                    sb.append("\r");
                }
                
                sb.append(eMessage);
                stackTraceInfoLen += eMessage.length();
            }
    
            // 写异常StackTrace
            StackTraceElement[] steArr = e.getStackTrace();
            if (steArr != null)
            {
                noWriteCnt = steArr.length;
                for (StackTraceElement ste : steArr)
                {
                    String steString = ste.toString();

                    if (steString != null)
                    {
                        // 添加StackTrace后，超过最大长度时，退出
                        stackTraceInfoLen += "\r".length() + steString.length();
                        // The running total covers the message plus every frame so far with its
                        // "\r". With a 9-character prefix the limit is 974-9-15 = 950. The frame
                        // that would bring the total to 950 or more is dropped, and the loop ends
                        // there.
                        if (stackTraceInfoLen >= (ODP_LOG_WRITE_MAX_LEN - logDetailLog
                        		- 15/* "... %d more" 可能出现的最大长度 */))
                        {
                            break;
                        }
                        
                        sb.append("\r" + steString);
                        // noWriteCnt counts the frames not yet written; after the loop it is 0
                        // only when all of them fit.
                        noWriteCnt--;
                    }
                    else
                    {
                        noWriteCnt--;
                    }
                }
            }
            
            // StackTrace全部写完后，尝试写Cause的Message和StackTrace
            if (noWriteCnt == 0)
            {
                // Reached only when all of e's frames fit; otherwise the cause is skipped entirely
                // and noWriteCauseCnt stays 0.
                Throwable eCause = e.getCause();
                if (eCause != null)
                {
                    // 写异常Cause的Message
                    String eMsg = eCause.getMessage();
                    if (eMsg != null)
                    {
                        if (sb.length() > 0)
                        {
                            stackTraceInfoLen += "\r".length();
                            sb.append("\r");
                        }
                        
                        sb.append(eMsg);
                        stackTraceInfoLen += eMsg.length();
                    }
                    
                    // 写异常Cause的StackTrace
                    StackTraceElement[] steCauseArr = eCause.getStackTrace();
                    if (steCauseArr != null)
                    {
                        noWriteCauseCnt = steCauseArr.length;
                        for (StackTraceElement ste : steCauseArr)
                        {
                            String steString = ste.toString();

                            if (steString != null)
                            {
                                // 添加StackTrace后，超过日志最大长度时，退出
                                stackTraceInfoLen += "\r".length() + steString.length();
                                // The cause shares the running total with e, so its frames get
                                // only the budget e left over.
                                if (stackTraceInfoLen >= (ODP_LOG_WRITE_MAX_LEN - logDetailLog
                                		- 15/* "... %d more" 可能出现的最大长度 */))
                                {
                                    break;
                                }
                                
                                sb.append("\r" + steString);
                                noWriteCauseCnt--;
                            }
                            else
                            {
                                noWriteCauseCnt--;
                            }
                        }
                    }
                }
            }
            
            // 日志超过最大长度导致还有异常StackTrace或异常Cause的StackTrace没有写完
            if ((noWriteCnt != 0) || (noWriteCauseCnt != 0))
            {
                // N is the sum of the unwritten frames of e and of its cause; for example, 20
                // frames with 12 written gives "... 8 more", and the cause is skipped.
                sb.append("\r" + String.format("... %d more", noWriteCnt + noWriteCauseCnt));
            }
            
            return logDetailPre + ":" + sb.toString();
        }
        else
        {
            return logDetailPre;
        }
    }
}
