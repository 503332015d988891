/*
 * Process-wide holder of one upload queue and one copy queue, together with the photo directory
 * paths. Callers get the singleton from getInstance, call initDir to create the directories, then
 * call start() to launch both queue loops. Add, remove, find and position calls are forwarded by
 * land UID to the matching queue. stop() halts both loops, which clears their queues and stops
 * their current tasks.
 */
package com.ralranix.geomatics.survey.component.photo.upload;

import com.xa.xdk.common.Res;
import com.ralranix.geomatics.survey.component.photo.copy.CopyTask;
import com.ralranix.geomatics.survey.component.photo.copy.CopyTaskQueue;

import java.io.File;
import java.util.Objects;

import timber.log.Timber;

public class TaskQueueManager {
    public static final String XAG_DIR = "xag";
    public static final String CAMERA_DIR = "camera";
    public static final String PHOTOS_DIR = "photos";

    /**
     * Computed when the class loads; if getExternalFilesDir returns null, requireNonNull throws
     * and the class fails to initialize.
     */
    public static final String BASE_DIR = Objects.requireNonNull(Res.INSTANCE.getContext().getExternalFilesDir(XAG_DIR)).getAbsolutePath();
    public static final String BASE_CAMERA_DIR = BASE_DIR + File.separator + CAMERA_DIR;
    /**
     * Gives BASE_DIR/camera/photos.
     */
    public static final String AERIAL_PHOTO_DIR = BASE_CAMERA_DIR + File.separator + PHOTOS_DIR;
    private static TaskQueueManager INSTANCE;
    private UploadTaskQueue mUploadTaskQueue;
    private CopyTaskQueue mCopyTaskQueue;

    private TaskQueueManager() {
        mUploadTaskQueue = new UploadTaskQueue();
        mCopyTaskQueue = new CopyTaskQueue();
    }

    public static TaskQueueManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new TaskQueueManager();
        }
        return INSTANCE;
    }

    /**
     * mkdir creates only one level, so the parents are created first; each result is ignored.
     */
    public void initDir() {
        File baseFile = new File(BASE_DIR);
        if (!baseFile.exists()) {
            baseFile.mkdir();
        }

        File camera = new File(BASE_CAMERA_DIR);
        if (!camera.exists()) {
            camera.mkdir();
        }

        File aerialPhoto = new File(AERIAL_PHOTO_DIR);
        if (!aerialPhoto.exists()) {
            aerialPhoto.mkdir();
        }
    }

    public UploadTaskQueue getUploadTaskQueue() {
        return mUploadTaskQueue;
    }

    public CopyTaskQueue getmCopyTaskQueue() {
        return mCopyTaskQueue;
    }

    /**
     * True only when the copy loop runs and at least one task is still waiting. The task being
     * copied has left the queue, so a lone running task gives false.
     */
    public Boolean onCoping() {
        return mCopyTaskQueue.isRunning() && mCopyTaskQueue.getSize() > 0;
    }

    public void addUploadTask(UploadTask task) {
        mUploadTaskQueue.addUploadTask(task);
    }

    public void removeUploadTask(String landUid) {
        mUploadTaskQueue.removeUploadTask(landUid);
    }

    public UploadTask findUploadTask(String landUid) {
        return mUploadTaskQueue.findUploadTask(landUid);
    }

    public void addCopyTask(CopyTask task) {
        mCopyTaskQueue.addCopyTask(task);
    }

    public void removeCopyTask(String landUid) {
        mCopyTaskQueue.removeCopyTask(landUid);
    }

    public CopyTask findCopyTask(String landUid) {
        return mCopyTaskQueue.findCopyTask(landUid);
    }

    /**
     * Returns 0 when the task is running, its 1-based queue position when waiting, or -1 when
     * absent.
     */
    public int getCopyWaitingNumByUid(String landUid) {
        return mCopyTaskQueue.getWaitingNumByUid(landUid);
    }

    public int getUploadWaitingNumByUid(String landUid) {
        return mUploadTaskQueue.getWaitingNumByUid(landUid);
    }

    /**
     * Both loops skip restarting, and create no new executor, if already running.
     */
    public void start() {
        Timber.d("upload loop start");
        mUploadTaskQueue.startLoop();
        mCopyTaskQueue.startLoop();
    }

    /**
     * Stops the upload loop before the copy loop.
     */
    public void stop() {
        Timber.d("upload loop stop");
        mUploadTaskQueue.stopLoop();
        mCopyTaskQueue.stopLoop();
    }


}
