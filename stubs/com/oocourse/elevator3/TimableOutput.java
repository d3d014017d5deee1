// Stand-in for the outside input/output package com.oocourse.elevator3: timestamped output.
package com.oocourse.elevator3;

import java.util.Locale;

public class TimableOutput {
    private static long startTime = System.currentTimeMillis();

    public static void initStartTimestamp() {
        startTime = System.currentTimeMillis();
    }

    /**
     * Prints one whole line, e.g. "[   1.2040]OPEN-5-3", with the seconds since initStartTimestamp.
     */
    public static synchronized void println(Object object) {
        double seconds = (System.currentTimeMillis() - startTime) / 1000.0;
        System.out.println(String.format(Locale.ROOT, "[%10.4f]%s", seconds, object));
        System.out.flush();
    }
}
