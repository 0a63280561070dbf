/*
 * Builds and queues one HTTP request per action ID and sends each JSON reply to the callback
 * registered for that ID. putParam stamps a request ID on the caller's BaseRequestParam, wraps it
 * in a VsCommunityRequestParam and stores it in RequestParamTable. It then calls initParam, which
 * registers the callback and builds an unstarted VsCommunityHttpRequestThread in
 * requestThreadTable. sendRequest must come later with the same action ID, because it is what
 * starts that thread. All tables are static, so each action ID holds at most one pending request,
 * and a newer putParam replaces an older one that was never sent.
 */
package com.obsavel.VsCommunity.Api;

import app.log.AppLog;
import app.log.BaseAlertDialog;

import android.content.Context;

import com.obsavel.VsCommunity.entity.BaseRequestParam;
import com.obsavel.VsCommunity.entity.VsCommunityRequestParam;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VSCommunityRequest {
    protected static final String TAG = "VSCommunityRequest";
    /**
     * Maps an action ID to the callback most recently registered for it; a later registration for
     * the same ID replaces the earlier one.
     */
    public static HashMap<String, VSApiInterFace> callbackTable = new HashMap<>();
    public static HashMap<String, VsCommunityRequestParam> RequestParamTable = new HashMap<>();
    /**
     * Shared scratch slot that every dispatch overwrites, so it only ever holds the callback of
     * the latest reply.
     */
    private static VSApiInterFace _ApiInterFaceCallBack;
    private static VsCommunityHttpRequestThread mCommunityHttpRequestThread;
    /**
     * Holds built but unstarted threads by action ID; sendRequest removes an entry as it starts
     * it, so each thread is started at most once from there.
     */
    private static HashMap<String, VsCommunityHttpRequestThread> requestThreadTable = new HashMap<>();
    private static BaseAlertDialog progressDialog;
    private static VSCommunityRequest _CommunityRequest;
    /**
     * Set by both putParam overloads and read by sendRequest for its network check.
     */
    public static Context mContext;
    public static final int show_pd = 0x000003e8;
    public static final int cancel_pd = 0x000003e9;

    /**
     * 添加接口回调指针到哈希表中
     *
     * @param actionID 接口ID
     * @param face     回调接口
     */
    private static void addcallbackTable(String actionID, VSApiInterFace face) {
        // The remove before put has the same net effect as a plain put, which already replaces an
        // existing entry.
        if (callbackTable.get(actionID) != null) {
            callbackTable.remove(actionID);
        }
        callbackTable.put(actionID, face);
    }

    /**
     * Routes by the actionId found in the reply body, not by the ID the request was queued under;
     * if no callback is registered for that ID, the reply is dropped without notice.
     */
    private static void doCallBack(String resultActionID, int retCode, String jsonString) {
        if (callbackTable.size() == 0) {
            return;
        }

        _ApiInterFaceCallBack = callbackTable.get(resultActionID);

        if (_ApiInterFaceCallBack == null) {
            return;
        }

        _ApiInterFaceCallBack.VideoShowActionApiCallBake(resultActionID,
                retCode, jsonString);
    }

    /**
     * Creates the instance on first call and then returns the same one; it holds no state of its
     * own, since every table is static.
     */
    public static VSCommunityRequest getInstance() {
        if (_CommunityRequest == null) {
            _CommunityRequest = new VSCommunityRequest();
        }
        return _CommunityRequest;
    }

    /**
     * 启动异步请求接口
     * @param actionID  接口协议ID
     * @param face 接口回调
     */
    public static void initParam(final String actionID, VSApiInterFace face) {
        addcallbackTable(actionID, face);
        // Reads the param that putParam stored under actionID, so that entry must exist before
        // this call.
        mCommunityHttpRequestThread = new VsCommunityHttpRequestThread(RequestParamTable.get(actionID),
                new VSAsyncRequestEntity.ResponseListener() {
                    @Override
                    public void ResponseCallBack(String jsonStr) {
                        try {
                            AppLog.debug(TAG, "ResponseCallBack为" + jsonStr);
                            // Null or empty text is what the thread passes on a non-200 status or
                            // an exception; the callback registered under actionID then gets an
                            // empty ID, code 0 and an empty body.
                            if (jsonStr == null || jsonStr.length() == 0) {
                                _ApiInterFaceCallBack = callbackTable.get(actionID);
                                _ApiInterFaceCallBack.VideoShowActionApiCallBake(
                                        "", 0, "");
                            } else {
                                JSONObject jobj = new JSONObject(jsonStr);
                                // retCode is read as a string and parsed, e.g.
                                // {"actionId":"/user/login.htm","retCode":"1"} calls the login
                                // callback with 1 and the full JSON text.
                                doCallBack(jobj.getString("actionId"),
                                        Integer.valueOf(jobj.getString("retCode")), jsonStr);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        // Replaces any unsent thread for the same ID, and that older thread is then never started.
        requestThreadTable.put(actionID, mCommunityHttpRequestThread);
    }

    /**
     * 启动异步请求接口
     * @param param  请求基本参数
     * @param context 调用的Activity 上下文
     * @param face 请求回调函数
     */
    public void putParam(BaseRequestParam param, Context context, VSApiInterFace face) {
        if (param == null) {
            try {
                throw new NullPointerException("VSCommunityRequest request param is null");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mContext = context;
        AppLog.debug("LoadingDialog call ", "show()" + param.getActionId());
        // The ID is stamped on the caller's param before it is wrapped, so it travels inside the
        // serialized payload.
        param.setRequestId(VSCommunityUtils.getRequestID(context));
        VsCommunityRequestParam communityRequestParam = new VsCommunityRequestParam();
        communityRequestParam.setActionID(param.getActionId());
        communityRequestParam.setData(param);
        communityRequestParam.setParam_type(param.getParam_type());
        //记录下每次最新登陆请求的id
        if (communityRequestParam.getActionID().equals("/user/login.htm") ||
                communityRequestParam.getActionID().equals("/user/register.htm")) {
            // Only this overload also persists the login or register request ID in shared
            // preferences; the progress overload sets only the session value.
            VsCommunityKeySharedPreferences.put(context, "xvideoshoweditor_LoginID", param.getRequestId());
            VscUserinfoSession.setLoginRequestId(param.getRequestId());
        }
        if (RequestParamTable.get(communityRequestParam.getActionID()) != null) {
            RequestParamTable.remove(communityRequestParam.getActionID());
        }

        // Must be stored before initParam, which reads it back by action ID to build the thread.
        RequestParamTable.put(communityRequestParam.getActionID(), communityRequestParam);
        initParam(communityRequestParam.getActionID(), face);
    }

    /**
     * 开启线程启动请求
     */
    public void sendRequest(String actionID) {
        VsCommunityHttpRequestThread thread = requestThreadTable.get(actionID);
        // If the connectivity check fails, the thread stays in the table and a later sendRequest
        // with the same ID can still start it.
        if (thread != null && VSCommunityUtils.isConnectNetWork(mContext, false)) {
            // Removing the entry before start keeps a repeated call from starting the same Thread
            // twice, which would throw IllegalThreadStateException.
            requestThreadTable.remove(actionID);
            thread.start();
        }
    }

    /**
     * 设置回调，显示进度
     */
    public static void initParam(final String actionID, final VSCommunityUI ui, VSApiInterFace face) {
        addcallbackTable(actionID, face);

        // Passing ui lets the thread report every chunk it reads while downloading the reply; the
        // reply handling below matches the plain overload.
        mCommunityHttpRequestThread = new VsCommunityHttpRequestThread(RequestParamTable.get(actionID),
                ui, new VSAsyncRequestEntity.ResponseListener() {

            @Override
            public void ResponseCallBack(String jsonStr) {

                try {
                    if (jsonStr == null || jsonStr.length() == 0) {
                        _ApiInterFaceCallBack = callbackTable.get(actionID);
                        _ApiInterFaceCallBack.VideoShowActionApiCallBake("",
                                0, "");
                    } else {
                        JSONObject jobj = new JSONObject(jsonStr);
                        doCallBack(jobj.getString("actionId"),
                                Integer.valueOf(jobj.getString("retCode")), jsonStr);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        requestThreadTable.put(actionID, mCommunityHttpRequestThread);
    }


    /**
     * 显示进度
     */
    public void putParam(BaseRequestParam param, Context context,
                         VSCommunityUI ui, VSApiInterFace face) {
        // Same flow as the plain overload, except that it ends in the UI-aware initParam.
        mContext = context;
        param.setRequestId(VSCommunityUtils.getRequestID(context));
        VsCommunityRequestParam communityRequestParam = new VsCommunityRequestParam();
        communityRequestParam.setActionID(param.getActionId());
        communityRequestParam.setData(param);
        communityRequestParam.setParam_type(param.getParam_type());

        if (communityRequestParam.getActionID().equals("/user/login.htm") ||
                communityRequestParam.getActionID().equals("/user/register.htm")) {
            VscUserinfoSession.setLoginRequestId(param.getRequestId());
        }
        if (RequestParamTable.get(communityRequestParam.getActionID()) != null) {
            RequestParamTable.remove(communityRequestParam.getActionID());
        }

        RequestParamTable.put(communityRequestParam.getActionID(), communityRequestParam);
        initParam(communityRequestParam.getActionID(), ui, face);


    }

}
