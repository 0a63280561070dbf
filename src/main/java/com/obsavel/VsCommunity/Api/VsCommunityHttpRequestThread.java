/*
 * Runs one encrypted POST for a VsCommunityRequestParam on a worker thread and hands the response
 * text to a ResponseListener. run picks the URL from the param type and action ID and encrypts the
 * serialized data with PayloadEncryptor, using a key from KeyBuilder. It sends the data as
 * application/octet-stream and reads the body through getResponse, which can report each chunk to
 * an optional VSCommunityUI. The listener gets the body on HTTP 200 and an empty string on any
 * other status or on an exception before the callback. Like any Thread, an instance can be started
 * only once.
 */
package com.obsavel.VsCommunity.Api;

import app.log.AppLog;

import com.obsavel.VsCommunity.Api.VSAsyncRequestEntity.ResponseListener;
import com.obsavel.VsCommunity.entity.VsCommunityRequestParam;
import com.obsavel.videoeditor.VideoEditorApplication;

import app.camera.media.UserPrefs;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.dradelor.videoeditor.database.ConfigServer;

import crypto.KeyBuilder;
import crypto.PayloadEncryptor;

/**
 * HttpPost 异步请求
 * 提交数据需要加上Content-Type:"application/octet-stream"
 */
public class VsCommunityHttpRequestThread extends Thread {
    private static final String TAG = "VsCommunityHttpRequestThread";
    public static final int TIME_OUT = 15 * 1000;
    public static final int HTTP_OK = 200;
    // POST请求
    public static final String METHOD_POST = "POST";
    private VsCommunityRequestParam param = null;
    /**
     * Set just before the listener runs, so that an exception thrown from inside the listener does
     * not lead to a second, empty callback from the catch block.
     */
    private boolean isResponseCallBack = false;
    private ResponseListener _responseListener;
    /**
     * Null when the two-argument constructor is used, and then no progress is reported.
     */
    private VSCommunityUI _VideoShowUpdateUI;

    public VsCommunityHttpRequestThread(VsCommunityRequestParam params,
                                        ResponseListener listener) {
        this.param = params;

        _responseListener = listener;
    }

    public VsCommunityHttpRequestThread(VsCommunityRequestParam params,
                                        VSCommunityUI ui, ResponseListener listener) {
        this.param = params;

        _responseListener = listener;
        _VideoShowUpdateUI = ui;
    }

    /**
     * Reads in chunks of up to 1024 bytes and passes each chunk's own length to the UI, not the
     * running total; a 2500-byte body might report 1024, 1024, 452, though a read may return fewer
     * bytes. It decodes with the platform default charset.
     */
    private String getResponse(InputStream inStream)
            throws IOException {

        int count = 0;
        if (inStream == null) {
            AppLog.debug("error", "inStream is null");
            // A null stream gives "", which run relies on for its non-200 branch.
            return "";
        }

        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
            if (_VideoShowUpdateUI != null) {
                _VideoShowUpdateUI.OnVideoShowUpdateUI(len);
            }
            count += len;

            AppLog.debug(TAG + " downLoad size", count + "");
        }
        byte[] data = outStream.toByteArray();
        return new String(data);
    }

    @Override
    public void run() {
        super.run();
        String path = "";
        // Type 0 uses the app server with a "1.0.1" segment, e.g. "/user/login.htm" becomes
        // getAppServer() + "1.0.1/user/login.htm"; any other type uses the zone URL plus the bare
        // action ID.
        if (param.getParam_type() == 0) {
            if (param.getActionID().equals("/shuffleClient/getShuffleInfo.htm")) {//请求广告的域名判断

                // The ad action picks between the normal and the test server by a stored
                // preference and saves the chosen path for other code to read.
                if (UserPrefs.getIsAdUrl(VideoEditorApplication.g())) {
                    path = ConfigServer.getAppServer() + "1.0.1" + param.getActionID();

                } else {
                    path = ConfigServer.getTestAppServer() + "1.0.1" + param.getActionID();

                }
                //广告url保存到全局
                UserPrefs.setIsAdUrlPath(VideoEditorApplication.g(), path);
            } else {//非请求广告的域名管理
                path = ConfigServer.getAppServer() + "1.0.1" + param.getActionID();
            }
        } else {
            // 全局服
            path = ConfigServer.getVSZoneUrl() + param.getActionID();
        }

        try {

            // 生成加密密钥
            final String default_key = "YOUR_PAYLOAD_KEY";
            // Both the derived key and the payload are encoded as UTF-8 bytes before encryption.
            String key = KeyBuilder.createKey(default_key, 3, "UTF-8");
            // 需要提交的数据
            String payload = param.getDataToString();
            // 这是最终要上传的数据
            byte[] transPayload = PayloadEncryptor.encrypt(key.getBytes("UTF-8"), payload.getBytes("UTF-8"));

            URL url = new URL(path);

            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();

            // 如果连接超过TIME_OUT就抛出SocketTimeOut异常
            connection.setConnectTimeout(TIME_OUT);
            // 是否向HttpURLConnection输出，如果是post请求，参数要放在http正文内，因此需要设为true
            connection.setDoOutput(true);
            // 是否从HttpURLConnection读入，默认情况下是true
            connection.setDoInput(true);
            //不进行缓存
            connection.setUseCaches(false);

            connection.setRequestMethod(METHOD_POST);
            // 设置请求头
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Charset", "UTF-8");
            // The length is that of the encrypted bytes, which are the only bytes written.
            connection.setRequestProperty("Content-Length", String.valueOf(transPayload.length));

            connection.setRequestProperty("Content-Type", "application/octet-stream");

            connection.connect();

            DataOutputStream out;
            out = new DataOutputStream(
                    connection.getOutputStream());

            out.write(transPayload);
            out.flush();
            out.close(); // flush and close
            // The status is read only after the body has been written and the stream closed, and
            // this call is what waits for the server's reply.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {//连接成功

                // 服务器返回的数据
                InputStream inStream = connection.getInputStream();

                // available() is only an estimate of unread bytes and serves logging alone.
                AppLog.debug(TAG + " filesize size", inStream.available()
                        + "");
                String response = getResponse(inStream);

                AppLog.debug("input url", response);
                AppLog.info(null, "连接成功，response[" + response + "]");
                if (_responseListener == null) {
                    AppLog.warn(TAG, TAG + " _responseListener error by not init");
                    return;
                } else {
                    isResponseCallBack = true;
                    _responseListener.ResponseCallBack(response);
                }
            } else {

                // getResponse(null) always returns "", so any non-200 status reaches the listener
                // as an empty string.
                String response = getResponse(null);
                AppLog.debug("input url", response);
                AppLog.info(null, "连接失败，response[" + response + "]");
                if (_responseListener == null) {
                    AppLog.warn(TAG, TAG + " _responseListener error by not init");
                    return;
                }
                isResponseCallBack = true;
                _responseListener.ResponseCallBack(response);
            }

        } catch (Exception e) {
            AppLog.warn("ShuffleAdTest", "thread Exception");
            // Gives the caller a single empty-string callback when the failure happened before the
            // listener was invoked.
            if (!isResponseCallBack) {
                AppLog.warn("ShuffleAdTest", "thread Exception ResponseCallBack");
                _responseListener.ResponseCallBack("");
            }
            isResponseCallBack = false;
            e.printStackTrace();
            AppLog.warn(TAG, TAG + " Exception");
        }
    }

}
