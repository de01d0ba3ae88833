/*
 * Writes level-tagged messages to logcat and, when file logging is on, to a daily text file opened
 * in append mode. Each file-bound entry is also posted to a shared Handler. The enabled flags and
 * the handler are static, so they are shared by every instance. The writer belongs to one
 * instance, and applyConfig opens or closes it. Each level method checks the flags when it is
 * called, so a later config change affects messages logged afterwards.
 */
package org.zalrotec.spongyjones.logging;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

import org.zalrotec.spongyjones.util.CodecUtils;

/**
 * Utility class for logging messages.
 */
public class LogManager {

	private String fileNamePrefix;
	/**
	 * Static: a call to setLogcatEnabled on any instance switches logcat output for all instances.
	 */
	private static boolean logcatEnabled = false;
	private static boolean fileEnabled = false;
	/**
	 * Null means no file output; writeEntry then only posts to the handler.
	 */
	private PrintWriter writer;
	private static Handler handler;

	public LogManager(String fileNamePrefix) {
		this.fileNamePrefix = fileNamePrefix;
	}

	private void writeEntry(String text, Throwable t) {
		if (text == null)
			return;
		try {
			if (writer != null) {
				// Locking on the writer stops lines from concurrent threads from interleaving
				// within one entry.
				synchronized (writer) {
					// Each entry starts with CRLF, then a timestamp in the pattern yyyyMMdd
					// HHmmss, the thread name in brackets, and the text.
					writer.write("\r\n" + CodecUtils.getFormattedDate("yyyyMMdd HHmmss") + " [" + Thread.currentThread().getName() + "] : " + text);
					if (t != null)
						t.printStackTrace(writer);
					writer.flush();
				}
			}
			if (handler != null) {
				try {
					// The text travels in the message's data bundle under the key MESSAGE.
					Message msg = handler.obtainMessage(901);
					Bundle bundle = new Bundle();
					bundle.putString("MESSAGE", text);
					msg.setData(bundle);
					handler.sendMessage(msg);
				} catch (Throwable t2) {
					// After any failure to post, the shared handler is dropped, so no later entry
					// tries again.
					handler = null;
				}
			}
		} catch (Throwable t2) {
		}
	}

	private void applyConfig(boolean logcat, boolean file) {
		logcatEnabled = logcat;
		fileEnabled = file;
		try {
			if (!fileEnabled && writer != null) {
				writer.close();
				writer = null;
			}
			if (fileEnabled && writer == null) {
				// With prefix "spongy", the name is "spongy_" plus the current yyyyMMdd date plus
				// ".txt", under /sdcard/. Append mode means repeated opens on the same day extend
				// one file.
				File f = new File("/sdcard/",
						fileNamePrefix + "_" + CodecUtils.getFormattedDate("yyyyMMdd") + ".txt");
				writer = new PrintWriter(new FileWriter(f, true));
			}
		} catch (Exception e) {
			// On failure the file flag stays true but there is no writer, so entries then only
			// reach the handler.
			writer = null;
		}
	}

	private void writeLine(String s) {
		writeEntry(s, null);
	}

	public void setLogcatEnabled(boolean on) {
		// Always passes false for file output, so this call also closes any open log file.
		applyConfig(on, false);
	}

	/**
	 * Log a debug message.
	 * 
	 * @param s the message text
	 */
	public void debug(String s) {
		s = "[DEBUG] " + s;
		if (logcatEnabled)
			Log.d("LogManager", s);
		if (fileEnabled)
			writeLine(s);
	}

	/**
	 * Log an information message.
	 * 
	 * @param s the message text
	 */
	public void info(String s) {
		s = "[INFO] " + s;
		if (logcatEnabled)
			Log.i("LogManager", s);
		if (fileEnabled)
			writeLine(s);
	}

	/**
	 * Log a warning message.
	 * 
	 * @param s the message text
	 */
	public void warn(String s) {
		s = "[WARN] " + s;
		if (logcatEnabled)
			Log.w("LogManager", s);
		if (fileEnabled)
			writeLine(s);
	}

	/**
	 * Log an error message.
	 * 
	 * @param s the message text
	 */
	public void error(String s) {
		s = "[ERROR] " + s;
		if (logcatEnabled)
			Log.e("LogManager", s);
		if (fileEnabled)
			writeLine(s);
	}
}
