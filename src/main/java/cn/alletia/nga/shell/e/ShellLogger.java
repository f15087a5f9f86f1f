/*
 * Static, process-wide logger over android.util.Log that drops messages below a numeric threshold
 * and prefixes the rest with the calling class, method and line. Each public logging method checks
 * isLoggable against currentLevel, builds the text with formatMessage, then writes under the
 * shared tag or, for trace and errorCaller, under the caller location itself. The threshold starts
 * at LEVEL_NONE, so nothing is written until setLevel, setLevelByName or configure lowers it.
 * configure also records per-prefix level names in tagLevels, which lookupLevelByPrefix reads back
 * under the same lock.
 */
package cn.alletia.nga.shell.e;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * This logger implement all logging relative op. This should be stable and can
 * process log of program.
 */
public final class ShellLogger {

  /**
   * A message passes when its level is at least currentLevel, so a threshold of LEVEL_WARN (8)
   * lets warn, error and fatal calls through but drops info (4), debug (2) and trace (1).
   */
  private static final int LEVEL_ALL = 0;
  private static final int LEVEL_TRACE = 1;
  private static final int LEVEL_DEBUG = 2;
  private static final int LEVEL_INFO = 1 << 2;
  private static final int LEVEL_WARN = 1 << 3;
  private static final int LEVEL_ERROR = 1 << 4;
  private static final int LEVEL_FATAL = 1 << 5;
  /**
   * 0xFF is above every message level, so no message passes.
   */
  private static final int LEVEL_NONE = 0xFF;

  private static final String LABEL_TRACE = "TRACE";
  private static final String LABEL_DEBUG = "DEBUG";
  private static final String LABEL_INFO = "INFO";
  private static final String LABEL_WARN = "WARN";
  private static final String LABEL_ERROR = "ERROR";
  private static final String LABEL_FATAL = "FATAL";
  private static final String LABEL_NO_LOG = "NO_LOG";

  private static int currentLevel = LEVEL_NONE;
  private static String tag = "ShellLogger";
  /**
   * Maps a name prefix to a level name such as "DEBUG"; every access synchronizes on the map
   * itself.
   */
  private static final Map<String, String> tagLevels = new HashMap<>();

  public static String currentLevelName() {
    return levelName(currentLevel);
  }

  /**
   * Unknown or null names give -1, which is below every level, so every message then passes
   * isLoggable.
   */
  private static int parseLevel(String level) {
    return LABEL_TRACE.equals(level) ? LEVEL_TRACE
        : LABEL_DEBUG.equals(level) ? LEVEL_DEBUG
            : LABEL_INFO.equals(level) ? LEVEL_INFO
                : LABEL_WARN.equals(level) ? LEVEL_WARN
                    : LABEL_ERROR.equals(level) ? LEVEL_ERROR
                        : LABEL_FATAL.equals(level) ? LEVEL_FATAL
                            : LABEL_NO_LOG.equals(level) ? LEVEL_NONE
                                : -1;
  }

  public static boolean isDebugEnabled() {
    return currentLevel <= LEVEL_DEBUG;
  }

  public static void setTag(String tag) {
    ShellLogger.tag = tag;
  }

  public static void info(String fmt, Object... args) {
    if (isLoggable(LEVEL_INFO)) {
      String message = formatMessage(fmt, args);
      Log.i(tag, String.format("%s %s", callerLocation(), message));
    }
  }

  public static void verbose(String fmt, Object... args) {
    trace(fmt, args);
  }

  public static void trace(String fmt, Object... args) {
    if (isLoggable(LEVEL_TRACE)) {
      String message = formatMessage(fmt, args);
      // The caller location is used as the log tag here instead of the shared tag.
      Log.v(callerLocation(), message);
    }
  }

  public static void warn(String fmt, Object... args) {
    if (isLoggable(LEVEL_WARN)) {
      String message = formatMessage(fmt, args);
      Log.w(tag, String.format("%s %s", callerLocation(), message));
    }
  }

  /**
   * An exact key wins; otherwise the first key that prefixes tag is taken in HashMap iteration
   * order, so which of several matching prefixes applies is not defined. Returns null when nothing
   * matches.
   */
  public static String lookupLevelByPrefix(String tag) {
    synchronized (tagLevels) {
      String level = tagLevels.get(tag);
      if (TextUtils.isEmpty(level)) {
        for (Map.Entry<String, String> entry : tagLevels.entrySet()) {
          if (tag.startsWith(entry.getKey())) {
            level = entry.getValue();
            break;
          }
        }
      }
      return level;
    }
  }

  public static void setLevelByName(String level) {
    currentLevel = parseLevel(level);
    // Written straight through Log.d, so the change is reported even when the new level hides
    // debug output.
    Log.d(tag, "new log level = " + level);
  }

  private static String formatMessage(String fmt, Object... args) {
    if (fmt == null)
      return "";

    // With no arguments the format string is returned as is, so a literal '%' is never
    // interpreted.
    if (args != null && args.length > 0) {
      try {
        return String.format(fmt, args);
      } catch (Exception e) {
        // A bad format is reported and the raw format string is logged rather than failing the
        // caller.
        Log.w(tag, e);
      }
    }

    return fmt;
  }

  public static void setLevel(int level) {
    currentLevel = level;
    Log.d(tag, "new log level = " + levelName(currentLevel));
  }

  public static void errorCaller(String fmt, Object... args) {
    if (isLoggable(LEVEL_FATAL)) {
      String message = formatMessage(fmt, args);
      Log.e(callerLocation(), message);
    }
  }

  /**
   * Returns false only for a null or empty map, and true otherwise even if every entry was
   * skipped. Keys and values must be non-null because they are trimmed.
   */
  public static boolean configure(Map<String, String> conf) {
    String selfTag = ShellLogger.class.getName();
    if (conf == null || conf.isEmpty()) {
      return false;
    }

    for (Map.Entry<String, String> entry : conf.entrySet()) {
      String k = entry.getKey().trim();
      String v = entry.getValue().trim();
      if (TextUtils.isEmpty(k) || TextUtils.isEmpty(v)) {
        continue;
      }

      // A key that prefixes this class's own name, such as its package, also sets the global
      // threshold from its value.
      if (selfTag.startsWith(k)) {
        ShellLogger.setLevelByName(v);
      }

      // Every non-blank pair is stored, whether or not it also set the global level.
      synchronized (tagLevels) {
        tagLevels.put(k, v);
      }
    }
    return true;
  }

  public static void warnThrowable(Throwable e) {
    if (isLoggable(LEVEL_WARN)) {
      Log.w(tag,
          String.format("%s Throwable:\n%s", callerLocation(), Log.getStackTraceString(e)));
    }
  }

  public static void warnThrowableWithMessage(Throwable e, String fmt, Object... args) {
    if (isLoggable(LEVEL_WARN)) {
      String message = formatMessage(fmt, args);
      Log.w(tag, String.format("%s %s\nThrowable:\n%s", callerLocation(), message,
          Log.getStackTraceString(e)));
    }
  }

  public static void errorTag(String fmt, Object... args) {
    if (isLoggable(LEVEL_ERROR)) {
      String message = formatMessage(fmt, args);
      Log.e(tag, String.format("%s %s", callerLocation(), message));
    }
  }

  private static String callerLocation() {
    StackTraceElement[] elems = Thread.currentThread().getStackTrace();
    // Index 4 assumes a fixed number of frames between the stack snapshot and the code that called
    // the public logging method; adding a wrapper layer between them changes which frame is
    // reported.
    int idx = 4;
    StackTraceElement caller = elems[idx];
    String className = caller.getClassName();
    int lastDot = className.lastIndexOf('.');
    if (lastDot >= 0) {
      className = className.substring(lastDot + 1);
    }
    return className + '.' + caller.getMethodName() + '#' + caller.getLineNumber();
  }

  private static boolean isLoggable(int level) {
    return level >= currentLevel;
  }

  public static void debug(String fmt, Object... args) {
    if (isLoggable(LEVEL_DEBUG)) {
      String message = formatMessage(fmt, args);
      Log.d(tag, String.format("%s %s", callerLocation(), message));
    }
  }

  public static void errorThrowable(Throwable e) {
    if (isLoggable(LEVEL_ERROR)) {
      Log.e(tag,
          String.format("%s Throwable:\n%s", callerLocation(), Log.getStackTraceString(e)));
    }
  }

  public static void errorThrowableWithMessage(Throwable e, String fmt, Object... args) {
    if (isLoggable(LEVEL_ERROR)) {
      String message = formatMessage(fmt, args);
      Log.e(tag,
          String.format("%s %s\nThrowable:\n%s", callerLocation(), message,
              Log.getStackTraceString(e)));
    }
  }

  private static String levelName(int level) {
    // LEVEL_ALL reports as TRACE; values matching no constant, such as -1 from parseLevel, give an
    // empty string.
    if (level == LEVEL_ALL || level == LEVEL_TRACE) {
      return LABEL_TRACE;
    }

    if (level == LEVEL_DEBUG) {
      return LABEL_DEBUG;
    }

    if (level == LEVEL_INFO) {
      return LABEL_INFO;
    }

    if (level == LEVEL_WARN) {
      return LABEL_WARN;
    }

    if (level == LEVEL_ERROR) {
      return LABEL_ERROR;
    }

    if (level == LEVEL_FATAL) {
      return LABEL_FATAL;
    }

    if (level == LEVEL_NONE) {
      return LABEL_NO_LOG;
    }
    return "";
  }
}
