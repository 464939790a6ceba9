/*
 * Static logging facade over android.util.Log that drops every message unless the shared isShowLog
 * switch is on. The switch starts off, and only switchLog changes it. The one-argument methods log
 * under the settable default tag. The tag-taking methods also skip null messages. Any Exception or
 * Error raised while logging is caught and handed to printStackTrace, which swallows its own
 * failures, so a logging problem is not thrown back to the caller.
 */
package cn.alvirex.fenqi.utils;

import android.util.Log;

public class Slog {
	/** 日志开关 true开启日志，false关闭日志*/
	private static boolean isShowLog = false;

	public static boolean canShow() {
		return isShowLog;
	}

	/**
	 * Prints e's trace only when logging is on and e is non-null. Anything thrown while printing
	 * is discarded, so a failure here cannot escape back through the logging methods' catch
	 * blocks.
	 */
	public static void printStackTrace(Throwable e) {
		isShowLog = canShow();
		if (isShowLog && e != null) {
			try {
				e.printStackTrace();
			}catch (IllegalArgumentException e0) {
			} catch (Exception e1) {
			} catch (Error e2) {
			}
		}
	}

	
	
	/**
	 * 默认log Tag
	 */
	private static String TAG = "YMJ";

	/**
	 * Unlike the tag-taking overloads, the one-argument methods pass msg to Log as is, without a
	 * null check.
	 */
	public static void v(String msg) {
		isShowLog = canShow();
		if (isShowLog) {
			try {
				Log.v(Slog.TAG, msg);
			} catch (Exception e) {
				printStackTrace(e);
			} catch (Error e) {
				printStackTrace(e);
			}
		}
	}

	public static void i(String msg) {
		isShowLog = canShow();
		if (isShowLog) {
			try {
				Log.i(Slog.TAG, msg);
			} catch (Exception e) {
				printStackTrace(e);
			} catch (Error e) {
				printStackTrace(e);
			}
		}
	}

	public static void d(String msg) {
		isShowLog = canShow();
		if (isShowLog) {
			try {
				Log.d(Slog.TAG, msg);
			} catch (Exception e) {
				printStackTrace(e);
			} catch (Error e) {
				printStackTrace(e);
			}
		}
	}
	
	public static void w(String msg) {
		isShowLog = canShow();
		if (isShowLog) {
			try {
				Log.w(Slog.TAG, msg);
			} catch (Exception e) {
				printStackTrace(e);
			} catch (Error e) {
				printStackTrace(e);
			}
		}
	}

	public static void e(String msg) {
		isShowLog = canShow();
		if (isShowLog) {
			try {
				Log.e(Slog.TAG, msg);
			} catch (Exception e) {
				printStackTrace(e);
			} catch (Error e) {
				printStackTrace(e);
			}
		}
	}

	public static void v(String tag, String msg) {
		isShowLog = canShow();
		if (isShowLog && null != msg) {
			try {
				Log.v(tag, msg);
			} catch (Exception e) {
				printStackTrace(e);
			} catch (Error e) {
				printStackTrace(e);
			}
		}
	}

	public static void i(String tag, String msg) {
		isShowLog = canShow();
		if (isShowLog && null != msg) {
			try {
				Log.i(tag, msg);
			} catch (Exception e) {
				printStackTrace(e);
			} catch (Error e) {
				printStackTrace(e);
			}
		}
	}

	/**
	 * Logs the string form of any object by concatenating it with an empty string, so an Integer
	 * 42 logs as "42". A null object is skipped before conversion.
	 */
	public static void i(String tag, Object msg) {
		isShowLog = canShow();
		if (isShowLog && null != msg) {
			try {
				Log.i(tag, "" + msg);
			} catch (Exception e) {
				printStackTrace(e);
			} catch (Error e) {
				printStackTrace(e);
			}
		}
	}
	
	public static void d(String tag, String msg) {
		isShowLog = canShow();
		if (isShowLog && null != msg) {
			try {
				Log.d(tag, msg);
			} catch (Exception e) {
				printStackTrace(e);
			} catch (Error e) {
				printStackTrace(e);
			}
		}
	}
	
	public static void w(String tag, String msg) {
		isShowLog = canShow();
		if (isShowLog && null != msg) {
			try {
				Log.w(tag, msg);
			} catch (Exception e) {
				printStackTrace(e);
			} catch (Error e) {
				printStackTrace(e);
			}
		}
	}

	public static void e(String tag, String msg) {
		isShowLog = canShow();
		if (isShowLog && null != msg) {
			try {
				Log.e(tag, msg);
			} catch (Exception e) {
				printStackTrace(e);
			} catch (Error e) {
				printStackTrace(e);
			}
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		isShowLog = canShow();
		if (isShowLog && null != msg) {
			try {
				Log.e(tag, msg, tr);
			} catch (Exception e) {
				printStackTrace(e);
			} catch (Error e) {
				printStackTrace(e);
			}
		}
	}

	public static String getTAG() {
		return TAG;
	}

	/**
	 * Changes the tag used only by the one-argument methods; the overloads that take a tag are
	 * unaffected.
	 */
	public static void setTAG(String tAG) {
		TAG = tAG;
	}

	/**
	 * 日志开关
	 */
	public static void switchLog(boolean mode) {
		isShowLog = mode;
	}
}
