package com.android.foundation.ui.helper;

import com.android.foundation.FNTimestamp;
import com.android.foundation.util.FNTimeUtil;

/**
 * The server's clock, kept as its distance from the device's clock.
 */
public class FNClockTask {

    private static final FNClockTask instance = new FNClockTask();
    private Long offsetMillis;

    public static FNClockTask getInstance() {
        return instance;
    }

    /**
     * Sets the clock to the server's time, given in the server's format.
     */
    public void startClock(Object serverTime) {
        FNTimestamp time = FNTimeUtil.getTimestamp(String.valueOf(serverTime));
        offsetMillis = time != null ? time.getTime() - System.currentTimeMillis() : null;
    }

    public void stopClock() {
        offsetMillis = null;
    }
}
