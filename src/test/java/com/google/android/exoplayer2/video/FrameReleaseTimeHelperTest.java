/*
 * Checks how FrameReleaseTimeHelper adjusts release times. The first six frames after start pass
 * through unchanged, and later ones are replaced by an estimate on an even frame grid. A drift
 * over 20 ms re-syncs, and with a context the times snap to vsync sampled on a ChoreographerOwner
 * thread.
 */
package com.google.android.exoplayer2.video;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FrameReleaseTimeHelperTest {

    private static final long FRAME_US = 33333;
    private static final long BASE_NS = 5_000_000_000L;
    /**
     * Repeats every nine frames, so release(i) carries up to 2 ms of noise around the ideal grid.
     */
    private static final long[] JITTER_NS = {0, 2_000_000, -1_500_000, 1_000_000, -2_000_000, 500_000, 1_800_000, -900_000, 1_200_000};

    private static long release(int frame) {
        // For frame 1: 5,000,000,000 + 33,333,000 + 2,000,000 = 5,035,333,000 ns.
        return BASE_NS + frame * FRAME_US * 1000 + JITTER_NS[frame % JITTER_NS.length];
    }

    private static FrameReleaseTimeHelper syncedOver(int frames) {
        FrameReleaseTimeHelper helper = new FrameReleaseTimeHelper();
        helper.start();
        for (int i = 0; i < frames; i++) helper.adjustReleaseTime(i * FRAME_US, release(i));
        return helper;
    }

    @Test
    public void passesTimesThroughUntilSixFramesThenEstimates() {
        FrameReleaseTimeHelper helper = new FrameReleaseTimeHelper();
        helper.start();
        for (int i = 0; i < 6; i++) {
            assertEquals(release(i), helper.adjustReleaseTime(i * FRAME_US, release(i)));
        }
        for (int i = 6; i < 9; i++) {
            // The estimate drops the jitter: frame 6, fed with +1,800,000 ns, comes back as
            // exactly 5,199,998,000.
            assertEquals(BASE_NS + i * FRAME_US * 1000, helper.adjustReleaseTime(i * FRAME_US, release(i)));
        }
    }

    @Test
    public void driftOverTwentyMillisecondsResyncs() {
        FrameReleaseTimeHelper helper = syncedOver(9);
        long onTime = BASE_NS + 9 * FRAME_US * 1000;
        assertEquals(onTime, helper.adjustReleaseTime(9 * FRAME_US, onTime + 20_000_000));
        // A drift of exactly 20 ms still gets the estimate; one nanosecond more passes through and
        // starts a new sync.
        assertEquals(onTime + 20_000_001, helper.adjustReleaseTime(9 * FRAME_US, onTime + 20_000_001));
        // re-synced: the next frame passes through again
        assertEquals(release(10), helper.adjustReleaseTime(10 * FRAME_US, release(10)));

        helper = syncedOver(3);
        long shift = 25_000_000;
        for (int i = 3; i < 9; i++) {
            assertEquals(release(i) + shift, helper.adjustReleaseTime(i * FRAME_US, release(i) + shift));
        }
        // re-synced on frame 3 before six frames had passed, so the estimate starts from there
        assertEquals(release(3) + shift + 6 * FRAME_US * 1000, helper.adjustReleaseTime(9 * FRAME_US, release(9) + shift));
    }

    private static void runSampler() {
        // Moves the fake clock and runs the sampler thread's looper, so a vsync time is recorded
        // before adjustReleaseTime is called.
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().startsWith("ChoreographerOwner")) shadowOf(looper).idle();
        }
    }

    @Test
    public void snapsToVsyncWhileStarted() {
        FrameReleaseTimeHelper helper = new FrameReleaseTimeHelper(RuntimeEnvironment.getApplication());
        helper.start();
        runSampler();
        long interval = 16_666_666;
        long first = helper.adjustReleaseTime(0, BASE_NS);
        long second = helper.adjustReleaseTime(16_667, BASE_NS + interval);
        assertNotEquals(BASE_NS, first);
        // The snapped time lies within half an interval of a point 80% of an interval before the
        // requested time.
        assertTrue(Math.abs(first + interval * 80 / 100 - BASE_NS) <= interval / 2);
        assertEquals(interval, second - first);

        helper.stop();
        runSampler();
        // After stop no snapping applies, and the raw time comes back.
        assertEquals(BASE_NS + 2 * interval, helper.adjustReleaseTime(33_333, BASE_NS + 2 * interval));
    }
}
