/*
 * Tracks one transfer's progress. Callers set the total and finished byte counts and the start
 * time, and pass each chunk's size to sampleSpeed. sampleSpeed turns the bytes counted in each
 * window of more than three seconds into a per-second speed. getPercent and getSpeed only read the
 * stored state, and reset returns every field to zero for the next transfer.
 */
package com.ralranix.agri.operation.session.update;

public class UpdateProgress {
    private long totalSize = 0;
    private long finishSize = 0;
    private long startTime = 0;
    private long speedCounter = 0;
    private long speedStart = 0;
    private long lastSpeed = 0;

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getFinishSize() {
        return finishSize;
    }

    public void setFinishSize(long finishSize) {
        this.finishSize = finishSize;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * The multiply uses long before the divide, e.g. 50 of 200 bytes gives 25; with no total size
     * it gives 0.
     */
    public int getPercent() {
        // Nothing clamps the result, so a finished size above the total gives more than 100.
        return totalSize == 0L ? 0 : (int) (finishSize * 100 / totalSize);
    }

    /**
     * Wall-clock milliseconds since startTime; while startTime is still 0 this is the time since
     * the epoch, so set the start time first.
     */
    public long getTimeUsed() {
        return System.currentTimeMillis() - startTime;
    }

    public long getSpeedCounter() {
        return speedCounter;
    }

    public void setSpeedCounter(long speedCounter) {
        this.speedCounter = speedCounter;
    }

    public long getSpeedStart() {
        return speedStart;
    }

    public void setSpeedStart(long speedStart) {
        this.speedStart = speedStart;
    }

    /**
     * Bytes add up over windows longer than 3000 ms; e.g. 600000 bytes over 3000 ms gives 200000
     * per second. With speedStart at 0, the first call closes a huge window, so the first speed is
     * near 0.
     */
    public void sampleSpeed(int value) {
        speedCounter += value;
        if (System.currentTimeMillis() - speedStart > 3000) {
            long diff = System.currentTimeMillis() - speedStart;
            // diff is always above 3000 here, so the zero guard never fires.
            lastSpeed = diff == 0L ? 0 : (long) ((double) speedCounter * 1000 / diff);
            speedCounter = 0;
            speedStart = System.currentTimeMillis();
        }
    }

    public long getSpeed() {
        return lastSpeed;
    }

    /**
     * With speedStart back at 0, the next sampleSpeed closes a window at once, as on a new object.
     */
    public void reset() {
        totalSize = 0;
        finishSize = 0;
        speedCounter = 0;
        speedStart = 0;
        startTime = 0;
        lastSpeed = 0;
    }
}
