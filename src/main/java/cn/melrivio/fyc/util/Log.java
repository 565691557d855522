/*
 * One-line wrappers: they pass a tag and message to android.util.Log at info or error level, or
 * print a message to standard output. The class cannot be instantiated.
 */
package cn.melrivio.fyc.util;

/**
 * 日志：i/e 转给 android.util.Log，out 打到标准输出。
 */
public final class Log {

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}

	public static void out(String msg) {
		System.out.println(msg);
	}

	private Log() {
	}
}
