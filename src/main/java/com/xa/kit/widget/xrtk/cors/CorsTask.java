/*
 * Runs an NTRIP v1 client on a SimpleTask worker: run connects a socket to the CorsUser's server,
 * sends the GET request with Basic credentials, then loops receiving and sending until the task
 * stops. Before login succeeds, each received chunk is read as the server's text reply (ICY 200
 * OK, 401, or a source table); after that, every chunk goes to the callback as RTCM bytes. At most
 * every two seconds, a GGA sentence built from the callback's position is written back. The socket
 * is created in the constructor and nulled on exit, so each task instance connects only once.
 */
package com.xa.kit.widget.xrtk.cors;

import android.util.Base64;
import android.util.Log;

import com.xa.kit.widget.xrtk.cors.exception.AuthorizeFailException;
import com.xa.kit.widget.xrtk.cors.interfaces.LoginCorsCallBack;
import com.xa.kit.widget.xrtk.cors.model.CorsUser;
import com.xa.kit.widget.xrtk.cors.model.CrossProtocol;
import com.ralranix.agri.protocol.cors.model.GGAInfo;
import com.xa.kit.widget.xrtk.cors.util.NtripHelper;
import com.xa.kit.widget.xrtk.cors.util.StringHelper;
import com.ralranix.agri.common.executor.SimpleTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class CorsTask extends SimpleTask<Integer, String> {
    private CorsUser mCorsUser;
    private Socket mSocket;
    private InputStream mIs;
    private OutputStream mOs;
    /**
     * 0 makes the first onSendingData call pass its two-second check, so a GGA goes out right
     * after the first received chunk.
     */
    private long mStartTime = 0;
    private boolean mAuthorized = false;
    private byte[] mTempData = new byte[1024 * 4];

    private LoginCorsCallBack mCallBack;

    public CorsTask(CorsUser corsUser) {
        mCorsUser = corsUser;
        mSocket = new Socket();
    }

    public CorsUser getCorsUser() {
        return mCorsUser;
    }

    @Override
    protected String run() throws Exception {
        onConnectToCors();
        return null;
    }

    @Override
    protected void onSuccess(String data) {
        super.onSuccess(data);
        // run returns normally only after isRunning turns false, and that end is reported as a
        // disconnect.
        if (mCallBack != null) {
            mCallBack.onDisconnect();
        }
    }

    @Override
    protected void onError(Throwable ex) {
        if (mCallBack != null) {
            mCallBack.onConnectError(ex);
            mCallBack.onDisconnect();
        }
    }

    @Override
    protected void onCancelled() {
        if (mCallBack != null) {
            mCallBack.onDisconnect();
        }
    }

    public void setCallBack(LoginCorsCallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * 连接到服务器
     */
    private void onConnectToCors() throws IOException {
        printLog("cors 连接服务器");
        try {
            String host = mCorsUser.server;
            if (!StringHelper.isNumeric(host.replace(".", ""))) {
                host = InetAddress.getByName(host).getHostAddress();
            }
            InetSocketAddress soc = new InetSocketAddress(host, mCorsUser.port);
            printLog(soc.toString());
            mSocket.connect(soc, 10000);
            if (!mSocket.isConnected()) {
                throw new RuntimeException("socket not connected");
            }
            // 10-second read timeout: if the server sends nothing for that long, read throws and
            // run exits through the finally block.
            mSocket.setSoTimeout(10000);
            mIs = mSocket.getInputStream();
            mOs = mSocket.getOutputStream();

            sendAuthorizationInfo();

            // read blocks, so GGA sending only happens after each received chunk, and at most once
            // per two seconds.
            while (isRunning()) {
                onReceivingData();
                onSendingData();
            }
        } finally {
            if (mIs != null) {
                mIs.close();
            }

            if (mOs != null) {
                mOs.close();
            }

            // Nulling mSocket means this instance cannot connect again; a new CorsTask is needed
            // per session.
            mSocket.close();
            mIs = null;
            mOs = null;
            mSocket = null;
        }
    }

    /**
     * 接收服务器返回的数据
     */
    private void onReceivingData() throws IOException {
        int len = mIs.read(mTempData, 0, 1024 * 4);
        printLog("recv " + len + " bytes");
        // -1 means the server closed the stream; the task is cancelled if still running and
        // nothing is handed on.
        if (len == -1) {
            if (isRunning())
                this.cancel();
            return;
        }
        byte[] temp = new byte[len];
        System.arraycopy(mTempData, 0, temp, 0, len);
        onHandleData(temp);
    }

    /**
     * 处理返回的数据
     */
    private void onHandleData(byte[] cDate) throws IOException {
        printLog("cors receive data=" + new String(cDate));
        if (!mAuthorized) {
            String result = new String(cDate);
            if (result.startsWith("ICY 200 OK")) {
                mAuthorized = true;
                if (mCallBack != null) {
                    mCallBack.onLoginSuccess();
                }
            }
            else if (result.indexOf("401 Unauthorized") > 1) {
                // The text must appear past index 1, e.g. "HTTP/1.0 401 Unauthorized" has it at
                // index 9.
                if (mCallBack != null) {
                    mCallBack.onConnectError(new AuthorizeFailException("用户名或密码错误!"));
                }
                if (isRunning())
                    this.cancel();
            }
            else if (result.startsWith("SOURCETABLE 200 OK")) {
                // Skips 20 chars: the 18-char "SOURCETABLE 200 OK" plus its CRLF.
                String sourceTable = result.substring(20);
                if (mCallBack != null) {
                    mCallBack.onRequestRTCMSource(sourceTable);
                }
                if (isRunning())
                    this.cancel();
            }
        } else {
            // After login, raw bytes go straight to the callback without parsing.
            if (mCallBack != null) {
                mCallBack.onRequestRTCM(cDate);
            }
        }
    }

    /**
     * 发送数据给服务器
     */
    private void onSendingData() throws IOException {
        if (System.currentTimeMillis() - mStartTime < 2 * 1000) return;
        mStartTime = System.currentTimeMillis();
        if (mCallBack != null) {
            GGAInfo ggaInfo = mCallBack.onRequiredGGA();
            String gst = NtripHelper.generateGGAFromLatLon(ggaInfo.getLat(), ggaInfo.getLng()) + "\r\n";
            printLog("sending data=" + gst);
            mOs.write(gst.getBytes());
        }
    }

    /**
     * 发送认证信息给服务器
     */
    private void sendAuthorizationInfo() throws IOException {
        // Only NTRIP_V1 is handled; any other protocol throws before the read loop starts.
        if (mCorsUser.protocol == CrossProtocol.NTRIP_V1) {
            String userAgent = "GET /" + mCorsUser.mountPoint + " HTTP/1.0\r\n" +
                    "User-Agent: NTRIP LefebureAndroidNTRIPClient/20121216\r\n" +
                    "Accept: */*\r\n" +
                    "Connection: close\r\n" +
                    "Authorization: Basic " + toBase64(mCorsUser.username + ":" + mCorsUser.password) + "\r\n";
            printLog("send auth=GET /" + mCorsUser.mountPoint);
            mOs.write(userAgent.getBytes());
        } else {
            throw new RuntimeException("未知协议");
        }
    }

    // CRLF mode also appends the trailing line break that ends the request header
    private String toBase64(String txt) {
        return Base64.encodeToString(txt.getBytes(), Base64.CRLF);
    }

    private void printLog(String log) {
        Log.d("CORS", log);
    }
}
