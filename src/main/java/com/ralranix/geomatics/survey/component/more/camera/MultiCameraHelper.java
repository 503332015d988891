/*
 * Wraps a native multispectral routine. setData fills the public MultiMsg with a matrix, ROI and
 * warp mode, then logs it. init checks the Warpfine folder under TaskQueueManager.BASE_DIR and
 * hands the absolute paths of four warpfine TIFF files to the native compute. Missing inputs raise
 * a RuntimeException before native code is reached.
 */
package com.ralranix.geomatics.survey.component.more.camera;

import com.ralranix.agri.operation.session.util.JsonUtils;
import com.ralranix.geomatics.repository.model.camera.MultiMsg;
import com.ralranix.geomatics.survey.component.photo.upload.TaskQueueManager;

import java.io.File;

import timber.log.Timber;

public class MultiCameraHelper {
    static {
        // Runs once when the class is initialised. If the library cannot be loaded, class
        // initialisation fails with UnsatisfiedLinkError.
        System.loadLibrary("multispectral-lib");
    }

    public MultiMsg msg;

    public MultiCameraHelper() {
        msg = new MultiMsg();
    }

    private File[] getFilePathList() {
        String path = TaskQueueManager.BASE_DIR + File.separator + "Warpfine";
        File file = new File(path);
        if (file.exists() && file.isDirectory()) {
            return file.listFiles();
        }

        // Null means the folder is missing or not a directory. listFiles can also return null on
        // its own.
        return null;
    }

    public void setData(double[] m, int[] ROI, int WarpMode) {
        msg.setROI(ROI);
        msg.setM(m);
        msg.setWarpmode(WarpMode);
        // The whole message is serialised with the shared Gson after every update, so the log
        // shows the full current state.
        Timber.d(JsonUtils.INSTANCE.getGson().toJson(msg));
    }

    public void init() {
        File[] lists = getFilePathList();

        // This requires at least four entries of any name. Only the next check confirms the exact
        // file names.
        if (null != lists && lists.length > 3) {
            Timber.d(lists[0].getAbsolutePath());
            Timber.d(lists[1].getAbsolutePath());
            Timber.d(lists[2].getAbsolutePath());
            Timber.d(lists[3].getAbsolutePath());
        } else {
            throw new RuntimeException("照片不存在");
        }

        String path = TaskQueueManager.BASE_DIR + File.separator + "Warpfine";
        File f0 = new File(path + File.separator + "warpfine_0.tiff");
        File f1 = new File(path + File.separator + "warpfine_1.tiff");
        File f2 = new File(path + File.separator + "warpfine_2.tiff");
        File f3 = new File(path + File.separator + "warpfine_3.tiff");
        if (f0.exists() && f1.exists() && f2.exists() && f3.exists()) {
            compute(f0.getAbsolutePath(), f1.getAbsolutePath(), f2.getAbsolutePath(), f3.getAbsolutePath());
        } else {
            throw new RuntimeException("照片不存在");
        }
    }

    public native void compute(String p0, String p1, String p2, String p3);
}
