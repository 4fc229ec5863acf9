package com.zendanex.adsdk.utils;

import android.util.Log;

/**
 * 日志类.
 */
public final class Logger {

  private static boolean enabled = false;

  /** 日志級別 */
  private static int level = 8;

  public static boolean isEnabled() {
    return enabled;
  }

  private static boolean isLevelEnabled(int l) {
    return l > level;
  }

  /**
   * debug log with tag.
   * 
   * @param tag TAG
   * @param msg message
   */
  public static void debugTagged(String tag, String msg) {
    if (isLevelEnabled(Log.DEBUG)) {
      Log.d(tag, buildCallerTag() + " " + msg);
    }
    return;
  }

  /**
   * debug log.
   * 
   * @param msg message
   */
  public static void debug(String msg) {
    if (isLevelEnabled(Log.DEBUG)) {
      Log.d("pluto", buildCallerTag() + " " + msg);
    }
    return;
  }

  /**
   * build calling class, method, and line number string.
   * 
   * @return String
   */
  private static String buildCallerTag() {
    StackTraceElement[] traceElements = new Exception().getStackTrace();
    // [0] is buildCallerTag
    // [1] is the Logger method
    // [2] is the caller of the Logger method
    StackTraceElement ste = traceElements[2];
    StringBuffer sb = new StringBuffer();
    sb.append("[");
    sb.append(ste.getFileName());
    sb.append(" | ");
    sb.append(ste.getLineNumber());
    sb.append(" | ");
    sb.append(ste.getMethodName());
    sb.append("]");
    return sb.toString();
  }

  /**
   * error log.
   * 
   * @param msg message
   */
  public static void error(String msg) {
    if (isLevelEnabled(Log.ERROR)) {
      Log.e("pluto", msg);
    }
    return;
  }

}
