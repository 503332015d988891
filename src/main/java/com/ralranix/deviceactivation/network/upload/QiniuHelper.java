/*
 * Builds the single configured Qiniu UploadManager that callers reach through
 * getInstance().mUpLoadManager. The constructor ensures a Download folder exists, then sets up a
 * FileRecorder so chunked uploads can resume from saved state. It also sets up a key generator
 * that names each saved record. Both go into a Configuration with chunk size, timeouts, HTTPS,
 * zone and URL rewrite.
 */
package com.ralranix.deviceactivation.network.upload;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.Recorder;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.persistent.FileRecorder;
import com.qiniu.android.utils.UrlSafeBase64;
import com.ralranix.cloud.util.HostMapping;
import com.ralranix.deviceactivation.util.ActivationUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class QiniuHelper {
    public UploadManager mUpLoadManager;
    Recorder recorder = null;

    private static QiniuHelper INSTANCE;
    /**
     * Created lazily on the first call and reused after that.
     */
    public static QiniuHelper getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new QiniuHelper();
        }
        return INSTANCE;
    }

    public QiniuHelper() {
        // Starting directory only; once createTempFile succeeds, it is replaced by that temp
        // file's parent directory.
        String sfPath= ActivationUtil.INSTANCE.getApp().getExternalFilesDir("").getAbsolutePath() + File.separator + "Download";
        try {
            File file = new File(sfPath);
            if(!file.exists())
            {
                file.mkdirs();
            }
            // If this throws, sfPath keeps the Download path, recorder stays null and the
            // exception is only printed.
            File writeFile = File.createTempFile("qiniu_xxxx", ".tmp");
            //上传状态持久化文件存放在临时文件所在的目录
            sfPath = writeFile.getParent();
            recorder = new FileRecorder(sfPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Effectively final copy, so the anonymous key generator can capture the chosen directory.
        String finalSfPath = sfPath;
        KeyGenerator keyGen = new KeyGenerator() {
            /**
             * 记录文件的 Key : key_._反转后的文件路径
             */
            public String gen(String key, File file) {

                // Example: key a with file /x/y.jpg gives a_._gpj.y/x/.
                String path = key + "_._" + new StringBuffer(file.getAbsolutePath()).reverse();

                // Record file inside the recorder directory, named by the URL-safe Base64 form of
                // that key.
                File f = new File(finalSfPath, UrlSafeBase64.encodeToString(path));
                try {
                    // A missing file or read error is only printed; the generated key is returned
                    // either way.
                    BufferedReader reader = new BufferedReader(new FileReader(f));
                    try {
                        while (reader.readLine() != null) ;
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            reader.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                return path;
            }
        };
        // With these values, a 3 MiB file goes up in six 512 KiB chunks, while a 1 MiB file uses a
        // form upload.
        Configuration config = new Configuration.Builder().
                /**
                 * chunkSize:分片上传时的分片大小，单位为byte。
                 */
                        chunkSize(512 * 1024)
                /**
                 * putThreshhold:启用分片上传的临界点，
                 * 即当文件大小大于此临界点时使用分片上传，否则使用form直传。单位为byte。
                 */
                .
                        putThreshhold(1024 * 1024).
                connectTimeout(10).useHttps(true). // connect timeout, in seconds
                /**
                 * responseTimeout:响应超时时间，单位为second。
                 */
                        responseTimeout(60).
        /**
         * recorder: 实现断点上传所需要用到的记录器。
         */
                        recorder(recorder).
                /**
                 * recorderKeyGen: 实现断点上传所需要用到的纪录key生成器。
                 */
                        recorder(recorder, keyGen).
                /**
                 * zone: 上传使用的存储区域。
                 */
                        zone(FixedZone.zone0).
                // the HostMapping setting, as in the app's other HTTP clients
                        urlConverter(HostMapping::rewrite).build();
        mUpLoadManager = new UploadManager(config);
    }
}
