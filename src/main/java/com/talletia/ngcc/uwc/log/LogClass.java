/*
 * Appends timestamped text lines to sipapplog.txt under user/log on external storage, through one
 * shared instance. Each addLog call resolves the file afresh, creating folders and file when
 * missing. It then opens a FileWriter, writes one CRLF-ended line and closes the writer. Once the
 * file would reach 1 MiB, the next entry rewrites it from empty. Exception traces are turned into
 * text and written through the untagged addLog.
 */
package com.talletia.ngcc.uwc.log;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogClass {
	private static final String EMPTY = "";

	/**
	 * Shared instance, created on the first getLogInstance call.
	 */
	private static LogClass mLogFile;
	private static final String LOG_FILE_PATH="sipapplog.txt";
	/**
	 * Constant true, so every addLog writes; false would make both forms return at once.
	 */
	private static final boolean LOG_SWITCH = true;
	public static LogClass getLogInstance() {

		if (mLogFile == null)
			mLogFile = new LogClass();
		return mLogFile;
	}

	public void addLog(final String logTag, final String logStr) {
		if (!LOG_SWITCH)
			return;
		// 获得当前系统时间
		SimpleDateFormat formater = new SimpleDateFormat(
				"'<'yyyy-MM-dd HH:mm:ss.SSS'>'", Locale.getDefault());
		// Timestamp with milliseconds wrapped in angle brackets, formatted in the device locale.
		String date = formater.format(new Date());
		// The path is EMPTY when storage is unmounted or unwritable. Any IOException from opening
		// or writing is printed and the entry is lost.
		String filepath = createLogFile();
		FileWriter fw = null;
		try {
			File file = new File(filepath);
			// Only logStr's char count is added, not the date or tag, so the file can go slightly
			// past 1 MiB. For example, a 1,048,000-byte file plus a 600-char entry gives 1,048,600
			// >= 1,048,576, so the file is overwritten.
			if(file.length() + logStr.length() >= 1024*1024){
				fw = new FileWriter(filepath, false);
			}else{
				fw = new FileWriter(filepath, true);	
			}
			fw.write(date);
			fw.write(logTag);
			fw.write(" ");
			fw.write(logStr);
			fw.write("\r\n");
			fw.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}finally{
			// Covers a write that throws before the close above; closing an already closed
			// FileWriter has no effect.
			if(fw != null)
				try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * Same as the tagged form, but the line is the date then the text, with no tag or space.
	 */
	public void addLog(final String logStr) {
		if (!LOG_SWITCH)
			return;
		// 获得当前系统时间
		SimpleDateFormat formater = new SimpleDateFormat(
				"'<'yyyy-MM-dd HH:mm:ss.SSS'>'", Locale.getDefault());
		String date = formater.format(new Date());
		String filepath = createLogFile();
		FileWriter fw = null;
		try {
			File file = new File(filepath);
			if(file.length() + logStr.length() >= 1024*1024){
				fw = new FileWriter(filepath, false);
			}else{
				fw = new FileWriter(filepath, true);	
			}
			fw.write(date);
			fw.write(logStr);
			fw.write("\r\n");
			fw.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}finally{
			if(fw != null)
				try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	private String getSDCardPath() {
		String FILEROOT = null;
		String status = Environment.getExternalStorageState();
		// The root is used only when media is mounted and the directory is writable; anything else
		// yields EMPTY.
		if (Environment.MEDIA_MOUNTED.equals(status)) {
			if (Environment.getExternalStorageDirectory().canWrite()) {
				FILEROOT = Environment.getExternalStorageDirectory().getPath();
			}
		}
		if (FILEROOT == null) {
			FILEROOT = EMPTY;
		}
		return FILEROOT;
	}

	private String createLogFile(){
		String filepath;
		String sdCardPath = getSDCardPath();
		if (sdCardPath.equals(EMPTY)) {
            filepath = EMPTY;
		} else {
			// The full path is the storage root, then user/log, then sipapplog.txt.
			File logFile = new File(sdCardPath + File.separator + "user/log" + File.separator + LOG_FILE_PATH);
		    if(!logFile.exists()) {
		    	File dirFile = logFile.getParentFile();
		    	if (!dirFile.exists()) {
		    		dirFile.mkdirs();
		    	}
		        try {
					// A failure to create the file is only printed; its path is still returned.
					logFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
		    }
		    filepath = logFile.getPath();
		}
	    return filepath;
	}
	
	private String getExceptionStackTrace(Throwable e) {
		StringBuilder stackTrace = new StringBuilder();
		// A null throwable gives an empty string.
		if (e != null) {
			StringWriter sw = null;
			PrintWriter pw = null;
			try {
				sw = new StringWriter();
				pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				stackTrace.append(sw.toString());
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (pw != null) {
					pw.close();
				}
				if (sw != null) {
					try {
						sw.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
		return stackTrace.toString();
	}
	
	public void PrintExceptionStackTrace(final Throwable e) {
		addLog(getExceptionStackTrace(e));
	}
	
	public void PrintExceptionStackTrace(final String comment, final Throwable e) {
		// The comment is joined straight onto the trace, with no separator.
		addLog(comment + getExceptionStackTrace(e));
	}
}
