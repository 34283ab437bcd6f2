/*
 * Sends debug messages and tags through Timber; start() plants a Loggly tree so later messages
 * also reach Loggly.
 */
package dk.torvino;

import com.github.tony19.timber.loggly.LogglyTree;

import timber.log.Timber;

public class TimberLog {
    static final String LOGGLY_TOKEN = "YOUR_LOGGLY_TOKEN";
    static final boolean LOG_ENABLED = true;

    public static void start() {
        Timber.plant(new LogglyTree(LOGGLY_TOKEN));
    }

    public static void addMessage(String data) {
        try {
            Timber.d(data);
        } catch (Exception e) {
            // If logging the raw text throws, retry with every non-alphanumeric character replaced
            // by an underscore, e.g. "a b!" becomes "a_b_".
            Timber.d(data.replaceAll("[^A-Za-z0-9]", "_"));
        }
    }

    public static void addTag(String class_name) {
        Timber.tag(class_name.replaceAll("[^A-Za-z0-9]", "_"));
    }
}
