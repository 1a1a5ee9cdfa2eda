/*
 * Base for one HTTP request. Subclasses fill nameValuePair, supply a URL and parse the response,
 * while the task carries its method, result code, error text and a flag saying whether observers
 * are told when it finishes. Callers hand a task to HttpTaskQueue through sendTask, or park it
 * with add2PendTask. A queue worker executes the task, and parseRspBody routes the body to
 * parseJson or parseUnknow according to resultDataType. The result code and error message start as
 * OK and empty, and are overwritten by the server and network callbacks or by the queue on
 * failure.
 */
package com.melnetor.swm.http;

import android.text.TextUtils;

import com.melnetor.swm.common.CommonUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONException;

public abstract class HttpTask {
    protected static final String TAG = "HttpTask";
    /**
     * 请求参数name-value队
     */
    protected HashMap<String, Object> nameValuePair = new LinkedHashMap<String, Object>();

    /**
     * 请求方法
     */
    protected HttpMethod method = HttpMethod.POST;

    /**
     * 任务完成后的返回码
     */
    private ResultCode resultCode = ResultCode.OK;

    /**
     * 当发生异常时的信息
     */
    private String errorMsg = "";

    /**
     * 服务器返回数据的类型，默认为JSON。
     */
    protected ResultDataType resultDataType = ResultDataType.JSON;

    /**
     * 任务ID
     */
    protected int taskId = CommonUtils.getTaskId();

    /**
     * 自任务执行后是否通知上层类
     */
    protected volatile boolean isNotifyUI = true;

    /**
     * 调用者信息
     */
    private Object caller = null;

    public void setCaller(Object caller) {
        this.caller = caller;
    }

    public Object getCaller() {
        return caller;
    }

    /**
     * 返回请求方法
     *
     * @return method
     */
    public HttpMethod getMethod() {
        return method;
    }

    /**
     * 重置返回码。可重用Task时可以调用
     */
    protected void reset() {
        // Only the code goes back to OK; errorMsg keeps the text of a previous run until something
        // overwrites it.
        this.resultCode = ResultCode.OK;
    }

    /**
     * 发送任务，任务会被放入任务队列中等待执行。
     *
     * @see HttpTaskQueue#addTask(HttpTask)
     */
    protected void sendTask(HttpTask task) {
        // The task argument is queued, not necessarily this; addTask may fail it at once with
        // NO_NET, which also notifies observers.
        HttpTaskQueue.getInstance().addTask(task);
    }

    /**
     * 把任务放入挂起队列中，此队列中的任务不会被立即执行。
     */
    protected void add2PendTask(HttpTask task) {
        HttpTaskQueue.getInstance().addTask2Pend(task);
    }

    /**
     * @return the urlString的参数部分，以"&"为分隔。
     */
    public String getParams() {
        // Entries come out in insertion order because nameValuePair is a LinkedHashMap. Values are
        // appended through string conversion without URL-encoding, so a null value becomes null.
        // Example: reqsn=3 then src=android gives reqsn=3&src=android.
        Iterator<String> iter = nameValuePair.keySet().iterator();
        StringBuilder params = new StringBuilder();
        String key;
        while (iter.hasNext()) {
            key = iter.next();
            if (!TextUtils.isEmpty(key)) {
                params.append(key).append("=")
                        .append(nameValuePair.get(key));
            }
            if (iter.hasNext()) {
                params.append("&");
            }
        }

        return params.toString();
    }

    public abstract String getUrl();

    public ResultCode getResultCode() {
        return resultCode;
    }

    public void setResultCode(ResultCode resultCode) {
        this.resultCode = resultCode;
    }

    public int getTaskId() {
        return taskId;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    /**
     * 服务器错误。用户可重写父类的些方法从而实现自己的策略。
     */
    public void onServerError() {
        // Subclasses may override this to handle a server failure differently.
        resultCode = ResultCode.ERROR;
        errorMsg = "服务器错误";
    }


    /**
     * 网络异常。用户可重写父类的些方法从而实现自己的策略。
     */
    public void onNetException() {
        resultCode = ResultCode.NET_EXCEPTION;
        errorMsg = "网络异常";
    }

    /**
     * 此方法请不要重写，若要改变服务器返回的数据类型，请修改变量resultDataType
     */
    public final void parseRspBody(String httpRspData) throws JSONException {
        // XML and RC4R bodies match neither branch, so nothing parses them and the result code
        // stays as it was.
        if (resultDataType == ResultDataType.JSON) {

            parseJson(httpRspData);
        } else if (resultDataType == ResultDataType.UNKNOW) {
            parseUnknow(httpRspData);
        }
    }

    /**
     * 未知类型的数据
     */
    protected void parseUnknow(String data) {

    }

    /**
     * 自定义的POST包体，默认为null
     */
    protected byte[] getPostBody() {
        // ImDummyTask overrides this to send its own bytes.
        return null;
    }

    /**
     * 解析返回的JSON数据，生成对象，供上层类使用。
     */
    protected abstract void parseJson(String httpRspData) throws JSONException;

    protected enum ResultDataType {
        /**
         * 表示返回的数据类型为XML
         */
        XML,

        /**
         * 表示返回的数据类型为JSON
         */
        JSON,

        /**
         * 表示返回的数据类型为未知类型，需要阅读者自己处理数据
         */
        UNKNOW,

        /**
         * 表示返回的数据是RC4加密结果
         */
        RC4R,

    }

    public static enum ResultCode {
        /**
         * IMTask.parseError stores the server's code in ERROR through setCode, which returns the
         * same constant so it can be chained into setResultCode.
         */
        OK(200), ERROR(400), NET_EXCEPTION(300), NO_NET(301);

        private int code;

        ResultCode(int code) {
            this.code = code;
        }

        public ResultCode setCode(int code) {
            this.code = code;
            return this;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Http通信方法枚举。
     */
    public static enum HttpMethod {
        GET, POST
    }
}
