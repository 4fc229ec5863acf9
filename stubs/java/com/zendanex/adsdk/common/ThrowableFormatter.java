// Stand-in for the ad SDK's ThrowableFormatter (missing from the repo): a throwable as log text.
package com.zendanex.adsdk.common;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class ThrowableFormatter {
    private ThrowableFormatter() {
    }

    public static String format(Throwable t) {
        StringWriter out = new StringWriter();
        t.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}
