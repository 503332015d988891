/*
 * Runs copy tasks one at a time on one background thread, taking them in arrival order from a
 * blocking queue. startLoop must run before queued tasks start. The loop checks every 100 ms
 * whether the current task is complete or cancelled; if so it stops that task, blocks on take()
 * for the next one and starts it. addCopyTask refuses a land UID that is already queued or
 * started, and removeCopyTask stops the current task or drops queued ones. stopLoop clears the
 * queue, stops the current task and shuts the executor down, which interrupts a blocked take().
 */
package com.ralranix.geomatics.survey.component.photo.copy;

import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import timber.log.Timber;

public class CopyTaskQueue {
    /**
     * Volatile so that the loop thread sees the false written by stopLoop and leaves its while
     * loop.
     */
    private volatile boolean isRunning = false;
    private ExecutorService mLoop;
    private BlockingQueue<CopyTask> mQueue = new LinkedBlockingQueue<>();
    /**
     * Written by the loop thread and read by the lookup methods; it keeps pointing at a finished
     * task until the next take() replaces it.
     */
    private CopyTask mCurrentTask;

    public CopyTask getCurrentTask() {
        return mCurrentTask;
    }

    public BlockingQueue<CopyTask> getWaitingQueue() {
        return mQueue;
    }

    public synchronized void startLoop() {
        if (isRunning) return;
        isRunning = true;
        mLoop = Executors.newSingleThreadExecutor();
        // Any task added before the loop starts is discarded here.
        mQueue.clear();
        mLoop.execute(() -> {
            Timber.d("loop start");
            while (isRunning) {
                try {
                    if (mCurrentTask == null || mCurrentTask.isComplete() || mCurrentTask.isCancel()) {
                        if (mCurrentTask != null) {
                            // A finished or cancelled task is stopped before the next one is
                            // taken; on the first pass there is nothing to stop.
                            mCurrentTask.stop();
                        }
                        // Blocks while the queue is empty. shutdownNow interrupts it, the catch
                        // prints the error, and the while check then ends the loop because
                        // stopLoop has already cleared isRunning.
                        mCurrentTask = mQueue.take();
                        Timber.d("take task:" + mCurrentTask.getLandUid());
                        mCurrentTask.start();
                    }
                    // While a task runs, this pause sets how often its state is checked.
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public int getSize() {
        return mQueue.size();
    }

    public void stopLoop() {
        if (isRunning) {
            isRunning = false;
            mQueue.clear();
            if (mCurrentTask != null) {
                mCurrentTask.stop();
            }
            Timber.d("loop stop");
        }
        // Runs even when the loop is not running, so a second stop still shuts the executor down.
        if (mLoop != null) {
            mLoop.shutdownNow();
        }
    }

    public synchronized void addCopyTask(CopyTask task) {
        // A UID that is already queued or started is ignored, so each land has at most one pending
        // copy.
        if (findCopyTask(task.getLandUid()) == null) {
            Timber.d("add task" + task.getLandUid());
            try {
                mQueue.put(task);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void removeCopyTask(String landUid) {
        // A matching current task is only stopped, and the loop replaces it on a later check;
        // queued tasks are searched only when the current task does not match.
        if (mCurrentTask != null && mCurrentTask.getLandUid().equals(landUid)) {
            mCurrentTask.stop();
        } else {
            Iterator<CopyTask> iterator = mQueue.iterator();
            while (iterator.hasNext()) {
                CopyTask task = iterator.next();
                if (landUid.equals(task.getLandUid())) {
                    task.stop();
                    iterator.remove();
                }
            }
        }
    }

    public CopyTask findCopyTask(String landUid) {
        // The current task counts only while isStarting() is true, so a finished task with the
        // same UID does not block a new add.
        if (mCurrentTask != null && mCurrentTask.getLandUid().equals(landUid) && mCurrentTask.isStarting()) {
            return mCurrentTask;
        }
        for (CopyTask task : mQueue) {
            if (landUid.equals(task.getLandUid())) {
                return task;
            }
        }
        return null;
    }

    /**
     * Returns 0 for a started current task, the 1-based queue position otherwise, or -1 when the
     * UID is absent; for a queue A, B, C, asking for B gives 2.
     */
    public synchronized int getWaitingNumByUid(String landUid) {
        if (mCurrentTask != null && mCurrentTask.getLandUid().equals(landUid)) {
            if (mCurrentTask.isStarting()) {
                return 0;
            }
        }
        int num = 1;
        for (CopyTask task : mQueue) {
            if (landUid.equals(task.getLandUid())) {
                return num;
            }
            num++;
        }
        return -1;
    }

    public boolean isRunning() {
        return isRunning;
    }
}
