package com.ralranix.agri.protocol.cors;

import android.util.Base64;
import android.util.Log;

import com.ralranix.agri.common.executor.SimpleTask;
import com.ralranix.agri.protocol.cors.exception.AuthorizeFailException;
import com.ralranix.agri.protocol.cors.interfaces.LoginCorsCallBack;
import com.ralranix.agri.protocol.cors.model.CorsUser;
import com.ralranix.agri.protocol.cors.model.CrossProtocol;
import com.ralranix.agri.protocol.cors.model.GGAInfo;
import com.ralranix.agri.protocol.cors.util.NtripHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * NTRIP v1 client session with a CORS caster, run as a task. It logs in to the user's mount point;
 * on "ICY 200 OK" it streams the correction (RTCM) bytes to the callback and reports the position
 * (GGA) every 2 s; on "SOURCETABLE 200 OK" it hands the caster's source table to the callback and
 * ends. The callback hears onDisconnect when the session ends, however it ends.
 */
public class CorsTask2 extends SimpleTask<Integer, String> {
    private static final String TAG = "CORS";
    private static final long HEARTBEAT_INTERVAL = 2000;
    private static final int CONNECT_TIMEOUT = 10000;

    private final CorsUser mCorsUser;
    private LoginCorsCallBack mCallBack;
    private long mLastHeartbeatTime = 0;
    private final byte[] mTempData = new byte[1024 * 16];

    public CorsTask2(CorsUser corsUser) {
        mCorsUser = corsUser;
    }

    public CorsUser getCorsUser() {
        return mCorsUser;
    }

    public void setCallBack(LoginCorsCallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    protected String run() throws Exception {
        if (mCorsUser.protocol != CrossProtocol.NTRIP_V1) {
            throw new IllegalArgumentException("unsupported protocol: " + mCorsUser.protocol);
        }
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(mCorsUser.server, mCorsUser.port), CONNECT_TIMEOUT);
            socket.setSoTimeout(CONNECT_TIMEOUT);
            InputStream is = socket.getInputStream();
            OutputStream os = socket.getOutputStream();
            sendAuthorization(os);
            String status = readLine(is);
            Log.d(TAG, "caster: " + status);
            if (status == null) {
                throw new IOException("caster closed the connection");
            } else if (status.startsWith("ICY 200 OK")) {
                if (mCallBack != null) mCallBack.onLoginSuccess();
                streamRtcm(socket, is, os);
            } else if (status.startsWith("SOURCETABLE 200 OK")) {
                readSourceTable(is);
            } else if (status.contains("401")) {
                throw new AuthorizeFailException("用户名或密码错误!");
            } else {
                throw new IOException("caster refused: " + status.trim());
            }
        }
        return "";
    }

    @Override
    protected void onSuccess(String data) {
        super.onSuccess(data);
        if (mCallBack != null) mCallBack.onDisconnect();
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
        if (mCallBack != null) mCallBack.onDisconnect();
    }

    private void streamRtcm(Socket socket, InputStream is, OutputStream os) throws IOException {
        while (socket.isConnected() && isRunning()) {
            if (System.currentTimeMillis() - mLastHeartbeatTime >= HEARTBEAT_INTERVAL) {
                mLastHeartbeatTime = System.currentTimeMillis();
                GGAInfo gga = mCallBack != null ? mCallBack.onRequiredGGA() : null;
                if (gga != null) {
                    String sentence = NtripHelper.generateGGAFromLatLon(gga.getLat(), gga.getLng()) + "\r\n";
                    os.write(sentence.getBytes());
                    os.flush();
                }
            }
            int len;
            try {
                len = is.read(mTempData, 0, mTempData.length);
            } catch (SocketTimeoutException e) {
                continue;
            }
            if (len < 0) {
                Log.d(TAG, "recv EOF");
                return;
            }
            if (len > 0 && mCallBack != null) {
                byte[] rtcm = new byte[len];
                System.arraycopy(mTempData, 0, rtcm, 0, len);
                mCallBack.onRequestRTCM(rtcm);
            }
        }
    }

    private void readSourceTable(InputStream is) throws IOException {
        StringBuilder table = new StringBuilder();
        String line;
        while ((line = readLine(is)) != null) {
            table.append(line);
            if (line.startsWith("ENDSOURCETABLE")) break;
        }
        if (mCallBack != null) mCallBack.onRequestRTCMSource(table.toString());
    }

    /** One CRLF-terminated line, the CRLF included; null at end of stream. */
    private static String readLine(InputStream is) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int previous = -1;
        int b;
        while ((b = is.read()) != -1) {
            line.write(b);
            if (previous == '\r' && b == '\n') break;
            previous = b;
        }
        return line.size() == 0 ? null : new String(line.toByteArray());
    }

    private void sendAuthorization(OutputStream os) throws IOException {
        String credentials = Base64.encodeToString(
                (mCorsUser.username + ":" + mCorsUser.password).getBytes(), Base64.NO_WRAP);
        String request = "GET /" + mCorsUser.mountPoint + " HTTP/1.0\r\n" +
                "User-Agent: NTRIP AndroidNTRIPClient\r\n" +
                "Accept: */*\r\n" +
                "Connection: close\r\n" +
                "Authorization: Basic " + credentials + "\r\n" +
                "\r\n";
        Log.d(TAG, "login to mount point /" + mCorsUser.mountPoint);
        os.write(request.getBytes());
        os.flush();
    }
}
