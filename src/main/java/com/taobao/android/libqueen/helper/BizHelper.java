/*
 * Buffers analytics events in memory and uploads them in batches as one JSON body to a remote log
 * endpoint, tagged with device, app and session details. stat appends an event and, when no upload
 * is pending, schedules upload two seconds later through ExecutorHelper, so events arriving in
 * between join the same batch. upload swaps the buffer out under the class lock, builds the body
 * with getStatTags, and posts it through RequestHelper. On failure it puts the events back while
 * the buffer stays within 1000 entries. getDeviceUUID keeps a per-device id in a properties file
 * on external storage, caching it in memory and writing a new one with delayed retries.
 */
package com.taobao.android.libqueen.helper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.text.TextUtils;

import com.taobao.android.libqueen.util.ContextManager;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BizHelper {

    private static final String URL = "https://aliyun-queen-log.cn-shenzhen.log.aliyuncs.com/logstores/https_log/track";
    private static final String DEBUG_URL = "https://aliyun-queen-log.cn-shenzhen.log.aliyuncs.com/logstores/testing_https_log/track";
    /**
     * Cap checked only when a failed batch is put back; events added by stat are not limited by
     * it.
     */
    private static final int MAX_RECORD_NUM = 1000;
    private static final boolean DEBUG = false;
    /**
     * Random id made once per process, on the first tag build, and sent as the sid tag.
     */
    private static String sSessionId;
    private static ArrayList<OneLog> sBufferList = new ArrayList<>();
    /**
     * True while no upload is scheduled; stat clears it when it schedules one, and upload sets it
     * again once it has taken the buffer.
     */
    private static boolean sHasUpload = true;
    /**
     * Every stat call overwrites this, so the endpoint choice follows the isDebug flag of the
     * latest event before upload runs.
     */
    private static boolean sUseDebugServer = false;
    /**
     * Records one event stamped with the current wall-clock time in milliseconds. The buffer and
     * the flag change only under the class lock, so calls from several threads add to one batch.
     */
    public static void stat(String event, String args, boolean isDebug) {
        sUseDebugServer = isDebug;
        OneLog log = new OneLog();
        log.event = event;
        log.stm = System.currentTimeMillis();
        log.args = args;
        // Only one delayed upload is scheduled at a time; later logs are batched into it
        boolean scheduleUpload = false;
        synchronized (BizHelper.class) {
            sBufferList.add(log);
            if (sHasUpload) {
                scheduleUpload = true;
                sHasUpload = false;
            }
        }
        // The task is submitted outside the lock; for example, three calls within two seconds
        // produce one scheduled upload carrying all three events.
        if (scheduleUpload) {
            ExecutorHelper.getInstance().submitDelay(new Runnable() {
                @Override
                public void run() {
                    upload();
                }
            }, 2000);
        }
    }

    private static void upload() {
        final ArrayList<OneLog> tmpList;
        synchronized (BizHelper.class) {
            // Swapping in a new list lets stat keep adding while this batch is serialized, and
            // resetting the flag lets the next stat call schedule another upload.
            tmpList = sBufferList;
            sBufferList = new ArrayList<>();
            sHasUpload = true;
        }
        if (tmpList != null && tmpList.size() > 0) {
            try {
                JSONObject body = new JSONObject();
                body.put("__topic__", "");
                body.put("__source__", "");
                JSONArray logs = new JSONArray();
                body.put("__logs__", logs);

                for (OneLog oneLog : tmpList) {
                    JSONObject logJson = new JSONObject();
                    logJson.put("event", oneLog.event);
                    // The timestamp is sent as a string, not as a JSON number.
                    logJson.put("stm", String.valueOf(oneLog.stm));
                    logJson.put("args", oneLog.args);
                    logs.put(logJson);
                }

                Map<String, String> tags = getStatTags();
                JSONObject jsonTags = new JSONObject();
                for (Map.Entry<String, String> entry : tags.entrySet()) {
                    jsonTags.put(entry.getKey(), entry.getValue());
                }
                body.put("__tags__", jsonTags);
                String bodyStr = body.toString();

                Map<String, String> header = new HashMap<>();
                header.put("x-log-apiversion", "0.6.0");
                // The raw size header is the character count of the serialized JSON string.
                header.put("x-log-bodyrawsize", String.valueOf(bodyStr.length()));

                RequestHelper.getInstance().post(sUseDebugServer ? DEBUG_URL : URL, header, bodyStr, new RequestHelper.IRequestListener() {
                    @Override
                    public void onSuccess(int status, String response) {
                    }

                    @Override
                    public void onFail(int code) {
                        // Put the failed logs back for the next upload, unless the buffer would grow too large
                        synchronized (BizHelper.class) {
                            // Example: with 400 new events buffered, a failed batch of 700 is
                            // dropped because 1100 exceeds 1000, while a batch of 600 is appended
                            // behind the newer events. Events put back go out only with the next
                            // upload, which a later stat call schedules.
                            if (sBufferList.size() + tmpList.size() <= MAX_RECORD_NUM) {
                                sBufferList.addAll(tmpList);
                            }
                        }
                    }
                });
            } catch (JSONException e) {
                // If building the body fails, the batch already taken from the buffer is lost.
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns an empty map when no context is registered; an exception partway through keeps the
     * tags gathered so far.
     */
    private static Map<String, String> getStatTags() {
        Map<String, String> tags = new HashMap<>();
        try {
            Context context = ContextManager.getContext();
            if (context == null) {
                return tags;
            }
            tags.put("appid", context.getPackageName());
            tags.put("appname", getAppName());
            tags.put("br", Build.BRAND);
            tags.put("mo", Build.MODEL);
            tags.put("logv", "v1.0");
            tags.put("os", "android");
            tags.put("osv", String.valueOf(Build.VERSION.SDK_INT));
            tags.put("sdkv", "1.3.1-official-pro");
            tags.put("per", checkWriteFilePermission() ? "1" : "0");
            tags.put("sid", getSessionId());
            tags.put("uid", getDeviceUUID());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tags;
    }

    private static String generateNewId() {
        // Gives a 32-character hex string with the dashes removed.
        return UUID.randomUUID().toString().replace("-", "" );
    }

    private static String getSessionId() {
        if (sSessionId == null) {
            sSessionId = generateNewId();
        }
        return sSessionId;
    }

    private static final String UUID_PROP = "UUID";
    private static final String UUID_DIR = "AlivcData";
    private static final String UUID_FILE = "alivc_data.txt";
    private static String sDeviceUUID;
    private static int sWriteUUIDCount;
    private static final int MAX_WRITE_COUNT = 10;
    /**
     * Synchronized so that concurrent first calls load or create a single id; once a non-empty
     * value is cached, it is returned at once.
     */
    public synchronized static String getDeviceUUID() {
        if (!TextUtils.isEmpty(sDeviceUUID)) {
            return sDeviceUUID;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), UUID_DIR);
        File file = new File(dir, UUID_FILE);
        // A missing directory is created; if that fails, the file is not read and a new id is
        // generated below.
        boolean isSdcardExists = dir.exists() || dir.mkdir();
        if (isSdcardExists) {
            try {
                Properties properties = new Properties();
                FileReader reader = new FileReader(file);
                properties.load(reader);
                reader.close();
                // Any read error, including a missing file, is ignored and leaves the id empty,
                // which leads to a new id below.
                sDeviceUUID = properties.getProperty(UUID_PROP);
            } catch (Throwable e) {
            }
        }
        if (TextUtils.isEmpty(sDeviceUUID)) {
            sDeviceUUID = UUID.randomUUID().toString().replace("-", "");
            // Resetting the counter gives each newly generated id a fresh budget of write
            // attempts.
            sWriteUUIDCount = 0;
            writeUUIDToFile(file, sDeviceUUID);
        }
        return sDeviceUUID;
    }

    private static void writeUUIDToFile(final File file, final String uuid) {
        if (file != null && !TextUtils.isEmpty(uuid)) {
            // Each attempt runs three seconds after it is scheduled, on the executor rather than
            // on the caller's thread.
            ExecutorHelper.getInstance().submitDelay(new Runnable() {
                @Override
                public void run() {
                    boolean hasWrite = false;
                    try {
                        boolean fileExists = file.exists() || file.createNewFile();
                        Properties properties = new Properties();
                        properties.setProperty(UUID_PROP, uuid);
                        if (fileExists) {
                            FileWriter writer = new FileWriter(file);
                            properties.store(writer, null);
                            writer.close();
                            hasWrite = true;
                        }
                    } catch (Throwable e) {
                    }
                    // Retry with a delay until written or the attempt limit is reached
                    sWriteUUIDCount++;
                    // Example: if every write fails, attempts stop after the tenth, about thirty
                    // seconds after the first was scheduled.
                    if (!hasWrite && sWriteUUIDCount < MAX_WRITE_COUNT) {
                        writeUUIDToFile(file, uuid);
                    }
                }
            }, 3000);
        }
    }


    /**
     * One buffered event, holding its name, capture time in milliseconds and a free-form argument
     * string, all serialized by upload.
     */
    private static class OneLog {
        String event;
        long stm;
        String args;
    }

    /**
     * Returns false when no context is registered; upload sends the result as the per tag, "1" or
     * "0".
     */
    public static boolean checkWriteFilePermission() {
        boolean hasPermission = false;
        Context context = ContextManager.getContext();
        if (context != null) {
            hasPermission = context.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
        }
        return hasPermission;
    }

    /**
     * Resolves the application's label resource id to a string. It returns null on any exception,
     * such as a null context or a label that is not a resource.
     */
    public synchronized static String getAppName() {
        String appName = null;
        try {
            Context context = ContextManager.getContext();
            int id = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0)
                    .applicationInfo.labelRes;
            appName = context.getResources().getString(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }
}
