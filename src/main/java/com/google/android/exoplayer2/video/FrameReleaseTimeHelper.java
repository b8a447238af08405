package com.google.android.exoplayer2.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Choreographer;
import android.view.Display;
import android.view.WindowManager;

/**
 * Calculates release times for frames.
 */
@TargetApi(16)
public final class FrameReleaseTimeHelper {

  private final VsyncSampler vsyncSampler;

  private final long frameIntervalNs;
  private final long releaseOffset;
  private final boolean vsyncEnabled;

  private long lastReleaseTime;
  private long previousInputTime;
  private long previousReleaseTime;
  private long syncInputTime;
  private long syncOffsetTime;
  private long framesSinceSync;
  private boolean isSynced;

  public FrameReleaseTimeHelper() {
    // Without a Context there is no refresh rate and no vsync sampling, so the -1 interval and
    // offset are never used because vsyncSampler stays null.
    this(-1.0, false);
  }

  public FrameReleaseTimeHelper(Context context) {
    this(getDefaultRefreshRate(context), true);
  }

  private FrameReleaseTimeHelper(double refreshRateHint, boolean vsyncEnabled) {
    this.vsyncEnabled = vsyncEnabled;
    if (vsyncEnabled) {
      vsyncSampler = VsyncSampler.getInstance();
      // The interval comes from the display refresh rate, e.g. 60 Hz gives 1e9 / 60 = 16,666,666
      // ns. Releasing 80% of it early gives an offset of 13,333,332 ns.
      frameIntervalNs = (long) (1000000000d / refreshRateHint);
      releaseOffset = (frameIntervalNs * 80) / 100;
    } else {
      vsyncSampler = null;
      frameIntervalNs = -1;
      releaseOffset = -1;
    }
  }

  /**
   * Should be called before the helper is used.
   * If the helper is enabled then it will register to start receiving vsync callbacks.
   */
  public void start() {
    // Forces the next adjustReleaseTime call to re-anchor the sync point.
    isSynced = false;
    if (vsyncEnabled) {
      vsyncSampler.register();
    }
  }

  /**
   * Should be called when the helper is no longer needed. If the helper is enabled then it will
   * unregister to stop receiving vsync callbacks.
   */
  public void stop() {
    if (vsyncEnabled) {
      vsyncSampler.unregister();
    }
  }

  /**
   * Called when a synchronized state is entered.
   */
  protected void onSynced() {
    // Do nothing.
  }

  /**
   * Adjusts a frame release time so as to align the frame with a vsync event.
   *
   * @param inputTimeUs The frame presentation time, in microseconds.
   * @param unadjustedReleaseTimeNs The unadjusted release time of the frame, in nanoseconds.
   * @return The adjusted frame release time, in nanoseconds.
   */
  public long adjustReleaseTime(long inputTimeUs, long unadjustedReleaseTimeNs) {
    long inputTimeNs = inputTimeUs * 1000;
    long adjustedFrameTimeNs;
    long adjustedReleaseTimeNs;

    if (isSynced) {
      // A repeated call for the same input time is the same frame, so it does not advance the
      // frame count or the previous estimate.
      if (inputTimeUs != previousInputTime) {
        framesSinceSync++;
        previousReleaseTime = lastReleaseTime;
      }
      // Fewer than 6 frames since the sync point give too noisy an average interval.
      if (framesSinceSync < 6) {
        // Too few frames since the last sync to estimate the frame interval, so the unadjusted
        // release time is used.
        if (isDriftTooLarge(inputTimeNs, unadjustedReleaseTimeNs)) {
          isSynced = false;
        }
        adjustedReleaseTimeNs = unadjustedReleaseTimeNs;
        adjustedFrameTimeNs = inputTimeNs;
      } else {
        // Calculate the average frame interval since the last sync.
        long frameTimeInterval = (inputTimeNs - syncInputTime) / framesSinceSync;
        // Estimate the frame time as the previous frame time plus one frame interval.
        long estimatedReleaseTimeNs = previousReleaseTime + frameTimeInterval;
        if (isDriftTooLarge(estimatedReleaseTimeNs, unadjustedReleaseTimeNs)) {
          // The estimate is too far off, so fall back to the unadjusted release time and re-sync.
          isSynced = false;
          adjustedReleaseTimeNs = unadjustedReleaseTimeNs;
          adjustedFrameTimeNs = inputTimeNs;
        } else {
          // Moves the estimated frame time from the input timeline onto the release timeline,
          // using the sync anchor pair.
          adjustedReleaseTimeNs = syncOffsetTime + estimatedReleaseTimeNs - syncInputTime;
          adjustedFrameTimeNs = estimatedReleaseTimeNs;
        }
      }
    } else {
      adjustedReleaseTimeNs = unadjustedReleaseTimeNs;
      adjustedFrameTimeNs = inputTimeNs;
    }

    // Re-anchors on this frame, either on first use or after drift or reset.
    if (!isSynced) {
      syncInputTime = inputTimeNs;
      syncOffsetTime = unadjustedReleaseTimeNs;
      framesSinceSync = 0;
      isSynced = true;
      onSynced();
    }
    previousInputTime = inputTimeUs;
    // This stores the frame-timeline value, not the returned release time, because the next
    // estimate adds an interval to it.
    lastReleaseTime = adjustedFrameTimeNs;

    // Snap to vsync.
    if (vsyncSampler != null && vsyncSampler.vsyncTime != 0) {
      // Subtracting the offset makes the release land 80% of an interval before the chosen vsync.
      return snapToFrameGrid(adjustedReleaseTimeNs, vsyncSampler.vsyncTime, frameIntervalNs)
          - releaseOffset;
    } else {
      return adjustedReleaseTimeNs;
    }
  }

  /**
   * Drift is how far the elapsed release time since sync differs from the elapsed frame time. The
   * limit is 20,000,000 ns, which is 20 ms.
   */
  private boolean isDriftTooLarge(long estimatedReleaseTimeNs, long unadjustedReleaseTimeNs) {
    long elapsedFrameTimeNs = estimatedReleaseTimeNs - syncInputTime;
    return Math.abs(unadjustedReleaseTimeNs - syncOffsetTime - elapsedFrameTimeNs) > 20000000;
  }

  @SuppressWarnings("deprecation")
  private static float getDefaultRefreshRate(Context context) {
    Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
        .getDefaultDisplay();
    return display.getRefreshRate();
  }

  /**
   * Pull a frame time towards the corresponding vsync frame time.
   */
  private static long snapToFrameGrid(long frameTime, long vsyncTime, long frameIntervalNs) {
    // This is the grid point nearest vsyncTime in the direction of frameTime, e.g. vsync 1000,
    // interval 100, frame 1250 gives 1200. Division truncates toward zero, so frames before
    // vsyncTime land at or after frameTime, hence the branch below.
    long vsyncFrameOffset = vsyncTime + (frameTime - vsyncTime) / frameIntervalNs * frameIntervalNs;
    long floorVsyncTime;
    long ceilVsyncTime;
    if (frameTime <= vsyncFrameOffset) {
      floorVsyncTime = vsyncFrameOffset - frameIntervalNs;
      ceilVsyncTime = vsyncFrameOffset;
    } else {
      floorVsyncTime = vsyncFrameOffset;
      ceilVsyncTime = vsyncFrameOffset + frameIntervalNs;
    }

    long snappedTime = floorVsyncTime;
    // On a tie the earlier vsync wins.
    if (ceilVsyncTime - frameTime < frameTime - floorVsyncTime) {
      snappedTime = ceilVsyncTime;
    }
    return snappedTime;
  }

  /**
   * Samples display vsync timestamps.
   */
  private static final class VsyncSampler implements Handler.Callback, Choreographer.FrameCallback {

    /**
     * A single sampler is shared by all helpers. Registrations are counted, so one callback serves
     * them all.
     */
    private static final VsyncSampler INSTANCE = new VsyncSampler();

    /**
     * This field is written on the owner thread and read on whatever thread adjusts release times.
     */
    public volatile long vsyncTime;

    private final Handler handler;
    private final HandlerThread choreographerOwnerThread;

    private Choreographer choreographer;
    private int handlerRegisterCount;

    public static VsyncSampler getInstance() {
      return INSTANCE;
    }

    private VsyncSampler() {
      choreographerOwnerThread = new HandlerThread("ChoreographerOwner:Handler");
      choreographerOwnerThread.start();
      handler = new Handler(choreographerOwnerThread.getLooper(), this);
      // Choreographer.getInstance binds to the calling thread's Looper, so it must run on this
      // thread. Handler messages run in order, so this init always precedes any register message.
      handler.sendEmptyMessage(0);
    }

    private void initChoreographer() {
      choreographer = Choreographer.getInstance();
    }

    private void addCallback() {
      // Counting happens only on the handler thread, so no locking is needed. Only the first
      // registrant posts the callback.
      handlerRegisterCount++;
      if (handlerRegisterCount == 1) {
        choreographer.postFrameCallback(this);
      }
    }

    private void removeCallback() {
      handlerRegisterCount--;
      if (handlerRegisterCount == 0) {
        choreographer.removeFrameCallback(this);
        // Clearing this turns off snapping in adjustReleaseTime.
        vsyncTime = 0;
      }
    }

    public void register() {
      handler.sendEmptyMessage(1);
    }

    public void unregister() {
      handler.sendEmptyMessage(2);
    }

    @Override
    public void doFrame(long vsyncTimeNs) {
      this.vsyncTime = vsyncTimeNs;
      // The vsync phase is resampled every 500 ms, not every frame.
      choreographer.postFrameCallbackDelayed(this, 500);
    }

    @Override
    public boolean handleMessage(Message message) {
      switch (message.what) {
        case 0: {
          initChoreographer();
          return true;
        }
        case 1: {
          addCallback();
          return true;
        }
        case 2: {
          removeCallback();
          return true;
        }
        default: {
          return false;
        }
      }
    }

  }

}
