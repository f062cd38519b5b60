/*
 * Tracks progress through a fixed interval as a fraction. Each iterate adds the elapsed time
 * divided by the interval, then wraps into [0,1) when looping or stops at 1 otherwise.
 */
package org.nortavo.livewallpapertulips.common;

public class RotatingTimer {
    private float interval;
    private double timer;
    private boolean isLooping = false;

    public RotatingTimer(float interval) {
        this.interval = interval;
        timer = 0;
        isLooping = true;
    }

    public RotatingTimer(float interval, boolean isLooping) {
        this.interval = interval;
        timer = 0;
        this.isLooping = isLooping;
    }

    public float getTimer() {
        return (float) timer;
    }

    public float iterate(long now, long lastUpdate) {
        // Example: with interval 2000, a now minus lastUpdate of 500 adds 0.25, and a looping
        // timer at 0.9 becomes 1.15 % 1.0 = 0.15.
        timer += ((double) now - (double) lastUpdate) / interval;

        if (isLooping)
            timer = timer % 1.0;
        else if (timer > 1.0)
            timer = 1.0;


        return (float) timer;
    }

    public void reset()
    {
        timer = 0;
    }

    /**
     * Values outside [0,1] are ignored and the timer keeps its value.
     */
    public void setTimer(double d) {
        if (d <= 1.0 && d >= 0.0)
            timer = d;
    }

    public void setInterval(float f) {
        interval = f;
    }
}
