package com.pelmerio;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

/** For tests of work that runs on worker threads and reports back on the main looper. */
public final class MainLooper {
    private MainLooper() {
    }

    /** Runs the main looper until done holds; fails after 10 s. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
