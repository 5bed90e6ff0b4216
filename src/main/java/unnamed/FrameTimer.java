package unnamed;

/**
 * Measures the time between consecutive frames.
 */
public final class FrameTimer {
    /** Sampling window length in milliseconds. */
    private int intervalMs;

    /** Number of ticks accumulated in the current window. */
    private int frameCount;

    /** Timestamp (System.currentTimeMillis()) when the current window started. */
    private long windowStart;

    /** Timestamp of the last tick call. */
    private long lastTick;

    /** Duration of the last frame in milliseconds. */
    public int delta;

    /**
     * Window length is fixed at 1000 ms.
     */
    public FrameTimer() { intervalMs = 1000; reset(); }

    /** Resets all internal counters and timestamps. */
    public final void reset() { frameCount = 0; windowStart = lastTick = System.currentTimeMillis(); delta = 0; }

    /** Returns the duration of the last frame in milliseconds. */
    public final int elapsed() { return delta; }

    /**
     * Advances the internal timer by one frame.
     * Call this once per iteration of the game loop.
     */
    public final void tick() {
        long now = System.currentTimeMillis();
        // Milliseconds since the previous tick, or since reset() for the first tick after it.
        delta = (int)(now - lastTick);
        lastTick = now;
        frameCount++;
        // Only strictly more than intervalMs restarts the window: a tick 1001 ms in restarts it,
        // 1000 ms does not.
        if(now - windowStart > intervalMs) { frameCount = 0; windowStart = now; }
    }
}
