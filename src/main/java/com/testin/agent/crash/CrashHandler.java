/*
 * Collects crash reports and posts them to the "/cpi/crash" endpoint, saving them locally through
 * CrashSerializer when they cannot be sent. As the uncaught-exception callback, it sends the stack
 * trace from a helper thread while the crashing thread waits on the volatile reported flag, which
 * submitCrash sets once it has saved or posted the record. It then hands control to
 * externalHandler if one is set, or else to the handler that was installed before this one.
 * submitCrash puts the new record and any stored, unsent payload into one JSON array.
 * reportException is a separate fire-and-forget path that posts an SDK-internal exception's stack
 * trace.
 */
package com.testin.agent.crash;

import android.content.Context;
import android.text.TextUtils;

import com.testin.agent.TestinUncaughtExceptionHandler;
import com.testin.agent.data.CrashRecord;
import com.testin.agent.data.CrashStore;
import com.testin.agent.model.ReportPayload;
import com.testin.agent.util.CrashSerializer;
import com.testin.agent.util.DeviceUtil;
import com.testin.agent.util.NetworkUtil;
import com.testin.agent.util.SystemUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 崩溃处理器
 *
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Created lazily without synchronization, so the context from the first getInstance call is
     * kept and later contexts are ignored.
     */
    private static CrashHandler instance;
    /**
     * When set, uncaughtException calls it after a 2-second pause and skips defaultHandler.
     */
    public static TestinUncaughtExceptionHandler externalHandler;// 外部handler
    /**
     * Set by the sending thread and polled by sendCrashSync, which clears it before each send.
     */
    volatile boolean reported = false;
    /**
     * Only sendCrashAsync reads this flag; while it is true, asynchronous sends are skipped.
     */
    boolean stopped = false;
    Context context;
    /**
     * Captured in the constructor, so it holds whichever handler was installed before this one was
     * created.
     */
    private Thread.UncaughtExceptionHandler defaultHandler; // 系统默认的UncaughtException处理类

    private CrashHandler(Context ctx) {
        context = ctx;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static CrashHandler getInstance(Context ctx) {
        if (instance == null) {
            instance = new CrashHandler(ctx);
        }
        return instance;
    }

    /**
     * 提交崩溃详情到服务器
     *
     * @param record 崩溃项
     */
    private void submitCrash(CrashRecord record) {
        ReportPayload newPayload = new ReportPayload();
        CrashStore store = new CrashStore(context);
        // The stored payload is loaded before the network check so that it can be sent in the same
        // request as the new record.
        ReportPayload oldPayload = store.loadPayload();
        // If the device is offline, or reporting is limited to Wi-Fi and Wi-Fi is not connected,
        // the record is saved for a later send and the waiting sender is released at once.
        if (!NetworkUtil.isNetworkAvailable(context) || (!SystemUtil.isWifiConnected() && AgentConfig.config.isReportOnlyWifi())) {
            CrashSerializer.saveRecord(context, record);// 保存崩溃
            reported = true;
            return;
        }
        // Type 10 is sent as "submit" and 11, the type uncaughtException uses, as "exception"; any
        // other type leaves the payload's type and data unset.
        switch (record.getType()) {
            case 10:// 提交crash
                newPayload.setType("submit");
                newPayload.setData(CrashSerializer.serializeSubmit(record));
                break;
            case 11:// 未捕获的异常
                newPayload.setType("exception");
                newPayload.setData(CrashSerializer.serializeException(record));
                break;
        }

        JSONArray jsonArray = new JSONArray();
        jsonArray.put(newPayload.toJson()); // 把本次的数据放在第一个数组
        if (oldPayload != null) {
            // 如果有未上传的，也放进去
            jsonArray.put(oldPayload.toJson());
        }

        try {
            SystemUtil.recordTime(null);

            final int curVer = DeviceUtil.getAppVersionCode(context);
            final String url = NetworkUtil.buildUrl("/cpi/crash");
            // The post is synchronous, so this thread blocks until the server replies.
            String response = HttpUtil.post(url, jsonArray.toString(), "submore", curVer);//同步
            // An empty reply counts as a failure and the record is saved; the finally block still
            // releases reported.
            if (TextUtils.isEmpty(response)) {
                CrashSerializer.saveRecord(context, record);// 保存崩溃到本地持久化文件
                return;
            }
            JSONObject resultJson = new JSONObject(response);
            // When "en" is 0, only the stored payload needs marking, because the new record was
            // never saved. Any other value saves the new record and marks the stored payload
            // failed. A reply without "en" throws and is handled by the catch below.
            switch (resultJson.getInt("en")) {
                case 0:
                    if (oldPayload != null) {
                        store.markSent(-1);
                    }
                    break;
                default:
                    // 上传未成功，保存到本地
                    CrashSerializer.saveRecord(context, record);
                    if (oldPayload != null) {
                        store.markFailed(-1);
                    }
                    break;
            }
        } catch (Exception e) {
            // Any exception, including unparsable JSON, saves the record and posts the exception
            // itself through reportException.
            CrashSerializer.saveRecord(context, record);
            CrashHandler.reportException(e);
        } finally {
            // Runs on each exit from the try block, which ends sendCrashSync's wait loop.
            reported = true;
        }
    }

    /*
     * 异常捕获
     */
    public static void reportException(Exception ex) {
        // The post is sent only when Wi-Fi-only reporting is off or Wi-Fi is connected, and the
        // network is available. Every error is swallowed, so this method never throws into its
        // caller.
        try {
            if (SystemUtil.isWifiConnected() || !AgentConfig.config.isReportOnlyWifi()) {
                JSONObject data = new JSONObject();
                data.put("et", SystemUtil.getStackTraceString(ex));
                String jsonStr = data.toString();
                if (NetworkUtil.isNetworkAvailable(AgentConfig.appContext)) {
                    String url = NetworkUtil.buildUrl("/cpi/crash");
                    HttpUtil.post(url, jsonStr, "sdkcatch", 30000);
                }
            }
        } catch (Exception e) {
        }
    }

    /*
     * 崩溃上报
     */
    public void sendCrashSync(int type, String crashDetail,
                              String business_name) {
        // Without a context nothing can be stored or sent, so the problem is reported instead and
        // the method returns without waiting.
        if (context == null) {
            reportException(new Exception("mContext is null"));
            return;
        }

        SystemUtil.recordTime(null);
        // Cleared before the thread starts so that a true value left by an earlier send does not
        // end the wait at once.
        reported = false;
        SendCrashTh th = new SendCrashTh(type, crashDetail, business_name);
        th.start();
        // Polls every millisecond until submitCrash sets the flag, so the calling thread, usually
        // the crashing one, stays blocked while the record is saved or sent.
        while (!reported) {
            try {
                Thread.sleep(1);
            } catch (Exception e) {
                reportException(e);
            }
        }
    }

    /**
     * Runs the same submitCrash on a separate thread but returns at once, without waiting on
     * reported.
     */
    public void sendCrashAsync(int type, String crashDetail, String business_name) {
        if (context == null || stopped)
            return;
        SystemUtil.recordTime(null);
        AsyncSendThread thread = new AsyncSendThread(type, crashDetail, business_name);
        thread.start();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // A crash of the reporter's own sending thread is not sent again.
        if (thread instanceof SendCrashTh) {
            // Killing its own process here means the handlers below are not reached for this
            // thread.
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            // Sends with type 11, which submitCrash serializes as an "exception" payload, and
            // returns only after the record has been saved or posted.
            sendCrashSync(11, SystemUtil.getStackTraceString(throwable), "");
        }
        if (externalHandler != null) {
            // 如果用户写了UncaughtExceptionHandler，则执行用户的Handler之前，先执行上报动作
            try {
                Thread.sleep(2000);
            } catch (Exception e) {
                reportException(e);
            }
            // The external handler receives neither the thread nor the throwable, only the call.
            externalHandler.testinUncaughtException();
        } else if (defaultHandler != null) {
            // 如果没有用户的Handler，则执行默认的Handler
            defaultHandler.uncaughtException(thread, throwable);
        }
    }

    /**
     * uncaughtException checks for this type to recognize a crash of the reporter's own sending
     * thread.
     */
    class SendCrashTh extends Thread {
        private int mCrashType;
        private String mCrashDetail;
        private String mBizName;

        public SendCrashTh(int crashType, String detail, String bizName) {
            mCrashType = crashType;
            mCrashDetail = detail;
            mBizName = bizName;
        }

        @Override
        public void run() {
            CrashRecord record = CrashSerializer.createRecord(mCrashType, mCrashDetail, mBizName);
            submitCrash(record);
        }
    }

    /**
     * Does the same work as SendCrashTh, but because it is a different type, a crash on this
     * thread is reported like any other crash.
     */
    class AsyncSendThread extends Thread {

        private int mCrashType;
        private String mCrashDetail;
        private String mBizName;

        public AsyncSendThread(int crashType, String detail, String bizName) {
            mCrashType = crashType;
            mCrashDetail = detail;
            mBizName = bizName;
        }

        @Override
        public void run() {
            CrashRecord record = CrashSerializer.createRecord(mCrashType, mCrashDetail, mBizName);
            submitCrash(record);

        }

    }

}
