/*
 * Writes timestamped lines to the "performance" log, but only when the VALROLIX_PERFORMANCE_LOG
 * environment variable, read once at class load, parses as true.
 */
package ch.cydarel.iam.mcast.router;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RouterUtil {

    private final static Log log = LogFactory.getLog("performance");

    private static final boolean shouldLog;

    static {
        String setting = System.getenv("VALROLIX_PERFORMANCE_LOG");
        if (setting == null) {
            setting = "false";
        }
        // parseBoolean accepts "true" in any letter case; an unset variable or any other value
        // gives false.
        shouldLog = Boolean.parseBoolean(setting);
    }

    public static boolean performLogging() {
        return shouldLog;
    }

    public static void performanceLog(String subsystem, String line) {
        if (performLogging()) {
            long time = System.currentTimeMillis();

            // reverify log level
            if (log.isInfoEnabled()) {
                log.info("" + time + ": " + subsystem + (line == null ? "" : "" + line));
            }
        }
    }
}
