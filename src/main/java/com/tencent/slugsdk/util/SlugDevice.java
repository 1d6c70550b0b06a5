/*
 * Collects device and process facts for reporting. The string getters URL-encode build fields in
 * UTF-8, return null on failure, and getDeviceAssembleInfo joins them into one line. getDeviceInfo
 * builds JSON text with the OS and device names, the app's memory class, and CPU times read from
 * /proc by calling android.os.Process.readProcFile through reflection. It also adds private dirty
 * memory summed over the in-game webview process.
 */
package com.tencent.slugsdk.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

public class SlugDevice {

    private static final String TAG = "SlugDevice";
    private static final int PROC_SPACE_TERM = 32;
    private static final int PROC_OUT_LONG = 8192;
    private static final int PROC_OUT_FLOAT = 16384;
    private static final int PROC_PARENS = 512;
    private static final int PROC_COMBINE = 256;

    private static final int PROCESS_STAT_UTIME = 2;
    private static final int PROCESS_STAT_STIME = 3;

    /**
     * Parse format for /proc/<pid>/stat. It has fifteen space-terminated fields, and four of them
     * carry the long-output flag, which matches the four-slot array in getCpuTimeForPid.
     */
    private static final int[] PROCESS_STATS_FORMAT = new int[]{PROC_SPACE_TERM, PROC_SPACE_TERM | PROC_PARENS,
            PROC_SPACE_TERM, PROC_SPACE_TERM, PROC_SPACE_TERM, PROC_SPACE_TERM, PROC_SPACE_TERM,
            PROC_SPACE_TERM, PROC_SPACE_TERM, PROC_SPACE_TERM | PROC_OUT_LONG, PROC_SPACE_TERM, PROC_SPACE_TERM | PROC_OUT_LONG,
            PROC_SPACE_TERM, PROC_SPACE_TERM | PROC_OUT_LONG, PROC_SPACE_TERM | PROC_OUT_LONG};

    /**
     * Parse format for /proc/stat. The first field has no output flag and the next seven do, which
     * matches the seven-slot array in getCpuTotalTime.
     */
    private static final int[] SYSTEM_CPU_FORMAT = new int[]{PROC_SPACE_TERM | PROC_COMBINE, PROC_SPACE_TERM | PROC_OUT_LONG, PROC_SPACE_TERM | PROC_OUT_LONG, PROC_SPACE_TERM | PROC_OUT_LONG,
            PROC_SPACE_TERM | PROC_OUT_LONG, PROC_SPACE_TERM | PROC_OUT_LONG, PROC_SPACE_TERM | PROC_OUT_LONG, PROC_SPACE_TERM | PROC_OUT_LONG};

    private static final int EXTERNAL_STORAGE_REQUEST_CODE = 2017;

    public static String getDeviceBrand() {
        try {
            return URLEncoder.encode(Build.BRAND, "UTF-8");
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        // Returns null when encoding throws, and getDeviceAssembleInfo then shows the text null
        // for this part.
        return null;
    }

    public static String getDeviceModel() {
        try {
            return URLEncoder.encode(getModel(), "UTF-8");
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return null;
    }

    public static String getSystemVersion() {
        try {
            return URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8");
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return null;
    }

    public static String getDeviceAssembleInfo() {
        try {
            // Each part is already URL-encoded, so spaces in the brand or model appear as plus
            // signs. Any null part appears as the word null.
            return "Android " + getSystemVersion() + " " + getDeviceBrand() + " " + getDeviceModel();
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return null;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getDeviceInfo(Activity activity) {
        // The JSON text is returned even after a failure and holds whatever fields were put before
        // the exception.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("osSystem", "android");
            jsonObject.put("osVersion", Build.VERSION.RELEASE);
            jsonObject.put("deviceModel", getModel());
            jsonObject.put("deviceName", getModel());
            jsonObject.put("deviceTradeMark", Build.BRAND);
            jsonObject.put("deviceManufacturer", Build.MANUFACTURER);
            int pid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
            // getMemoryClass is in megabytes, so multiplying by 1024 gives kilobytes. A class of
            // 256 reports 262144.
            jsonObject.put("memoryUpperLimit", am.getMemoryClass() * 1024);
            jsonObject.put("processCpuTime", getCpuTimeForPid(pid));
            jsonObject.put("totalCpuTime", getCpuTotalTime());
            List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = am.getRunningAppProcesses();
            int usedMemory = 0;
            int dalvikMemory = 0;
            int nativeMemory = 0;
            int otherMemory = 0;
            // Sum memory usage of the in-game webview process
            for (ActivityManager.RunningAppProcessInfo ainfo : runningAppProcessInfos)
            {
                // Matches the package name plus the :slugsdk_ingame_webview suffix, ignoring case.
                // If no process matches, every memory sum stays zero.
                if (ainfo.processName.equalsIgnoreCase(activity.getPackageName() + ":slugsdk_ingame_webview"))
                {
                    // Each query passes a single pid, so memInfo[0] is that process's record. The
                    // totals are in kilobytes, as Debug.MemoryInfo reports them.
                    Debug.MemoryInfo[] memInfo = am.getProcessMemoryInfo(new int[] { ainfo.pid });
                    usedMemory += memInfo[0].getTotalPrivateDirty();
                    dalvikMemory += memInfo[0].dalvikPrivateDirty;
                    nativeMemory += memInfo[0].nativePrivateDirty;
                    otherMemory += memInfo[0].otherPrivateDirty;
                }
            }

            jsonObject.put("usedMemory", usedMemory);
            jsonObject.put("dalvikMemory", dalvikMemory);
            jsonObject.put("nativeMemory", nativeMemory);
            jsonObject.put("otherMemory", otherMemory);
        }catch (Exception e)
        {
            SlugLog.e(TAG, e);
        }
        return jsonObject.toString();
    }

    /**
     * Returns the user plus system CPU time of the given process as read from its stat file, or 0
     * when the read fails.
     */
    private static long getCpuTimeForPid(int pid) {
        long utime = 0;
        long stime = 0;
        long[] statsData = new long[4];
        Boolean isSuccess = false;
        try {
            String statsFilePath = "/proc/" + pid + "/stat";
            // Parse the stat file through the hidden Process.readProcFile
            Class<?> procClass = Class.forName("android.os.Process");
            Method readProcFile = procClass.getMethod("readProcFile",
                    new Class<?>[]{String.class,
                            int[].class,
                            String[].class,
                            long[].class,
                            float[].class});
            // readProcFile is invoked on a Process instance created by reflection. Any failure
            // here is logged and leaves isSuccess false.
            Object process = procClass.newInstance();
            isSuccess = (Boolean) readProcFile.invoke(process, new Object[]{ statsFilePath, PROCESS_STATS_FORMAT, null, statsData, null});
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        if (isSuccess) {
            // Indices 2 and 3 select the third and fourth long outputs of PROCESS_STATS_FORMAT,
            // the slots named by PROCESS_STAT_UTIME and PROCESS_STAT_STIME.
            utime = statsData[PROCESS_STAT_UTIME];
            stime = statsData[PROCESS_STAT_STIME];
        }
        // The sum keeps the units of the stat file, with no conversion.
        return (utime + stime);
    }


    /**
     * Returns the sum of the seven numbers that follow the leading label of /proc/stat, or 0 when
     * the read fails.
     */
    private static long getCpuTotalTime() {
        long utime = 0;
        long ntime = 0;
        long stime = 0;
        long itime = 0;
        long iotime = 0;
        long irqtime = 0;
        long softtime = 0;
        long[] statsData = new long[7];
        Boolean isSuccess = false;
        try {
            String statsFilePath = "/proc/stat";
            Class<?> processClass = Class.forName("android.os.Process");
            processClass.getMethods();
            Method readProcFile = processClass.getMethod("readProcFile",
                    new Class<?>[]{String.class,
                            int[].class,
                            String[].class,
                            long[].class,
                            float[].class});
            Object process = processClass.newInstance();

            isSuccess = (Boolean) readProcFile.invoke(process, new Object[]{ statsFilePath, SYSTEM_CPU_FORMAT, null, statsData, null});

        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        // Without a successful read all seven values stay zero, so the total is 0.
        if (isSuccess) {
            utime = statsData[0];
            ntime = statsData[1];
            stime = statsData[2];
            itime = statsData[3];
            iotime = statsData[4];
            irqtime = statsData[5];
            softtime = statsData[6];
        }
        // Adds the user, nice, system, idle, iowait, irq and softirq counts in the order they were
        // read. For example, values 10, 1, 5, 80, 2, 0, 1 give 99.
        return utime + ntime + stime + itime + iotime + irqtime + softtime;
    }

}
