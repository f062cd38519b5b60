package org.nortavo.livewallpapertulips.common;

/**
 * Keyframe animation stored as framesCount poses in one model: a timer in 0..1 picks the pose to
 * start from, the next pose (the last one wraps to the first) and the blend between them.
 */
public class CombinedAnimation {
    private final int framesCount;
    private int start;
    private int end;
    private float currentCoeff;

    public CombinedAnimation(int framesCount) {
        this.framesCount = framesCount;
    }

    public void animate(float timer) {
        float position = timer * framesCount;
        start = Math.min((int) position, framesCount - 1);
        end = (start + 1) % framesCount;
        currentCoeff = position - start;
    }

    public int getFramesCount() {
        return framesCount;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public float getCurrentCoeff() {
        return currentCoeff;
    }
}
