// Stand-in for timber-loggly's LogglyTree (a Timber tree that ships log lines to the Loggly
// service): it keeps the token and sends nothing out.
package com.github.tony19.timber.loggly;

import timber.log.Timber;

public class LogglyTree extends Timber.Tree {
    final String token;

    public LogglyTree(String token) {
        this.token = token;
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
    }
}
