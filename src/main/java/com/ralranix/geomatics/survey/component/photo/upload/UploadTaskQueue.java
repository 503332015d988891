/*
 * Runs upload tasks one at a time on a single-thread executor, fed from a blocking queue in
 * arrival order. The methods that change the queue are protected and reached through
 * TaskQueueManager. The loop replaces the current task once it is complete or cancelled: it stops
 * that task, blocks on take() for the next one, starts it and pauses 100 ms. Tasks whose land UID
 * is already queued or started are refused. stopLoop clears the queue, stops the current task,
 * then shuts the executor down, interrupting a blocked take().
 */
package com.ralranix.geomatics.survey.component.photo.upload;

import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import timber.log.Timber;

public class UploadTaskQueue {
    private volatile boolean isRunning = false;
    /**
     * Unbounded, so put() in addUploadTask does not wait for space.
     */
    private BlockingQueue<UploadTask> mQueue;
    private ExecutorService mLoop;
    /**
     * Written by the loop thread and read by the lookup methods; it keeps pointing at a finished
     * task until take() replaces it.
     */
    private UploadTask mCurrentTask;

    public UploadTask getCurrentTask() {
        return mCurrentTask;
    }

    public UploadTaskQueue() {
        mQueue = new LinkedBlockingQueue<>();
    }

    /**
     * loop不可重复启动
     */
    protected synchronized void startLoop() {
        if (isRunning) return;
        isRunning = true;
        mLoop = Executors.newSingleThreadExecutor();
        // Any task added before the loop starts is discarded here.
        mQueue.clear();
        mLoop.execute(() -> {
            Timber.d("loop start");
            while (isRunning) {
                if (mCurrentTask == null || mCurrentTask.isComplete() || mCurrentTask.isCancel()) {
                try {
                    if (mCurrentTask != null) {
                        mCurrentTask.stop();
                    }
                    // Blocks while the queue is empty; only InterruptedException is caught, and
                    // after printing it the loop re-checks isRunning.
                    mCurrentTask = mQueue.take();
                    Timber.d("take task:" + mCurrentTask.getLandUid());
                    mCurrentTask.start();
                    Thread.sleep(100);
                }catch (InterruptedException e){
                    e.printStackTrace();
                }

                }
            }
        });
    }

    /**
     * loop停止时，清空queue并且停止current
     */
    protected void stopLoop() {
        if (isRunning) {
            mQueue.clear();
            if (mCurrentTask != null) {
                mCurrentTask.stop();
            }
            // Cleared after the queue is emptied and the current task stopped, so the loop exits
            // at its next check.
            isRunning = false;
            Timber.d("loop stop");
        }
        mLoop.shutdownNow();
    }

    public BlockingQueue<UploadTask> getWaitingQueue() {
        return mQueue;
    }

    protected synchronized void addUploadTask(UploadTask task) {
        // One entry per land UID while it is queued or started; repeated adds are ignored.
        if (findUploadTask(task.getLandUid()) == null) {
            try {
                mQueue.put(task);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Timber.d("add task" + task.getLandUid());
        }
    }

    protected synchronized void removeUploadTask(String landUid) {
        Timber.d("remove task" + landUid);
        // A matching current task is only stopped and remains current until the loop sees it
        // complete or cancelled.
        if (mCurrentTask != null && mCurrentTask.getLandUid().equals(landUid)) {
            mCurrentTask.stop();
        } else {
            Iterator<UploadTask> iterator = mQueue.iterator();
            while (iterator.hasNext()) {
                UploadTask task = iterator.next();
                if (landUid.equals(task.getLandUid())) {
                    task.stop();
                    iterator.remove();
                }
            }
        }
    }

    protected UploadTask findUploadTask(String landUid) {
        // The current task counts only while isStart() is true, so a finished task does not block
        // re-adding its UID.
        if (mCurrentTask != null && mCurrentTask.getLandUid().equals(landUid) && mCurrentTask.isStart()) {
            return mCurrentTask;
        }
        for (UploadTask task : mQueue) {
            if (landUid.equals(task.getLandUid())) {
                return task;
            }
        }
        return null;
    }

    /**
     * For a queue A, B, C, asking for C gives 3; a started current task gives 0, and an unknown
     * UID gives -1.
     */
    protected synchronized int getWaitingNumByUid(String landUid) {
        if (mCurrentTask != null && mCurrentTask.getLandUid().equals(landUid)) {
            if (mCurrentTask.isStart()) {
                return 0;
            }
        }
        int num = 1;
        for (UploadTask task : mQueue) {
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
