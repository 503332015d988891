/*
 * Builds one shared Qiniu UploadManager for resumable uploads. Files over 1 MB go up in 512 KB
 * chunks, and progress is stored by a FileRecorder in the system temp directory, so an interrupted
 * upload can resume. The KeyGenerator names each progress record from the upload key and the
 * reversed file path. Every upload URL is passed through mapHost, which applies the app's
 * HostMapping interceptor without sending a request. getInstance creates the helper on first call
 * and returns the same one afterwards.
 */
package com.ralranix.geomatics.survey.component.photo.upload;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.Recorder;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.persistent.FileRecorder;
import com.qiniu.android.utils.UrlSafeBase64;
import com.xa.xdk.common.Res;
import com.ralranix.cloud.util.HostMapping;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class QiniuHelper {
    /**
     * Public so that callers can upload through this one configured manager.
     */
    public UploadManager mUpLoadManager;
     private static QiniuHelper INSTANCE;
     /**
      * Stays null when the temp file cannot be created, and the configuration then receives a null
      * recorder.
      */
     Recorder recorder = null;
     public static QiniuHelper getInstance(){
         if(INSTANCE == null){
             INSTANCE = new QiniuHelper();
         }
         return INSTANCE;
     }

    /**
     * Qiniu's own HTTP client does not carry the app's interceptors: each upload address goes
     * through the app's HostMapping setting as the app's clients' requests do (unchanged while it
     * is unset). The last interceptor answers itself, so nothing is sent here.
     */
    private static final OkHttpClient HOST_MAPPER = new OkHttpClient.Builder()
            .addInterceptor(HostMapping.INSTANCE)
            .addInterceptor(chain -> new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                    .code(204).message("mapped").body(ResponseBody.create(new byte[0], null)).build())
            .build();

    /**
     * The final interceptor builds its response from the request it was given, so mapped.request()
     * holds the URL as HostMapping left it. A malformed URL or an I/O error returns the input
     * unchanged.
     */
    static String mapHost(String url) {
        try (Response mapped = HOST_MAPPER.newCall(new Request.Builder().url(url).build()).execute()) {
            return mapped.request().url().toString();
        } catch (IOException | IllegalArgumentException e) {
            return url;
        }
    }

    public QiniuHelper() {
        /*
         * 文件记录器
         * 防止上传失败网络不好的情况下，大文件下次上传可以从上次的地方开始，而不用重最开始上传
         */
        String dirPath;
        // Used only when creating the temp file fails; otherwise the next lines replace it.
        dirPath= Res.INSTANCE.getContext().getExternalFilesDir("").getAbsolutePath() + File.separator + "Download";
        try {
            // Created only to learn the temp directory from its parent; the file itself is not
            // used.
            File cacheTempFile = File.createTempFile("qiniu_xxxx", ".tmp");
            dirPath = cacheTempFile.getParent();
            recorder = new FileRecorder(dirPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String dirPath1 = dirPath;
        KeyGenerator mKeyGenerator = new KeyGenerator() {
            @Override
            public String gen(String key, File file) {
                // For key "k" and path "/a/b.jpg" the result is "k_._gpj.b/a/".
                String keyStr = key + "_._" + new StringBuffer(file.getAbsolutePath()).reverse();
                // Points at the progress record that FileRecorder would hold under the base64 form
                // of the key. Reading it does not affect the return value, and on a first upload
                // the missing file is printed and ignored.
                File recorderFile = new File(dirPath1, UrlSafeBase64.encodeToString(keyStr));
                try {
                    BufferedReader reader = new BufferedReader(new FileReader(recorderFile));
                    try {
                        while (reader.readLine() != null) {
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            reader.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (FileNotFoundException e){
                    e.printStackTrace();
                }
                return keyStr;
            }
        };
        Configuration config = new Configuration.Builder()
                .chunkSize(512 * 1024)        // 分片上传时，每片的大小
                .putThreshhold(1024 * 1024)   // 启用分片上传阀值
                .connectTimeout(10)           // 链接超时(秒)
                .useHttps(true)               // 是否使用https上传域名
                .responseTimeout(60)          // 服务器响应超时(秒)
                .recorder(recorder)             // recorder分片上传时，已上传片记录器
                .recorder(recorder, mKeyGenerator)    // keyGen 分片上传时，生成标识符，用于片记录器区分是那个文件的上传记录
                .zone(FixedZone.zone0)        // 设置区域，指定不同区域的上传域名、备用域名、备用IP。
                .urlConverter(QiniuHelper::mapHost)
                .build();
        // 重用uploadManager
        mUpLoadManager = new UploadManager(config);

    }
}
