/*
 * Sends a JSON array of report data to a backend report endpoint without blocking the caller. The
 * URL is built on the calling thread: a base address passed through SlugConfigService.toBackend,
 * followed by query parameters from MinProgramUtil.getRequestParams. The POST itself runs on a
 * one-thread pool through SlugUtil.request, with the body supplied by getParameter. The response
 * is read fully and only logged, and failures are only logged, so the caller gets no result or
 * error back.
 */
package com.tencent.slugsdk.minprogram;

import com.tencent.slugsdk.config.SlugConfigService;
import com.tencent.slugsdk.util.SlugException;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

public class MinProgramReport {
    private static final String TAG = "MinProgramReport";

    public static void report(final JSONArray params, final SlugMiniProgramActivity context) {
        try {
            SlugLog.i(TAG, "start MinProgramReport report");
            // An empty builder is passed in for getRequestParams to use while building the query
            // string.
            StringBuilder requestParams = new StringBuilder();
            // An exception while building the URL is caught below, and then nothing is queued.
            final String url = SlugConfigService.toBackend("https://api.example/mini_program/api/v1/report?")
                    + MinProgramUtil.getRequestParams(context, context.miniProgramAppid, requestParams);
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    SlugUtil.request(url, "POST", null, new SlugUtil.RequestCallback() {
                        @Override
                        public void successCallback(InputStream inputStream) throws IOException, SlugException {
                            SlugLog.i(TAG, "report successCallback");
                            InputStreamReader isr = null;
                            BufferedReader reader = null;
                            try {
                                isr = new InputStreamReader(inputStream);
                                reader = new BufferedReader(isr);
                                StringBuilder result = new StringBuilder();
                                String line = null;
                                // Lines are concatenated without separators, so the logged result
                                // loses its line breaks.
                                while ((line = reader.readLine()) != null) {
                                    result.append(line);
                                }
                                SlugLog.i(TAG, "report result:" + result.toString());
                            } catch (Exception e) {
                                SlugLog.e(TAG, e);
                            } finally {
                                // Each close is guarded separately, so a failure closing one
                                // reader still lets the next reader and the raw stream be closed.
                                if (isr != null) {
                                    try {
                                        isr.close();
                                    } catch (Exception e) {
                                        SlugLog.e(TAG, e);
                                    }
                                }
                                if (reader != null) {
                                    try {
                                        reader.close();
                                    } catch (Exception e) {
                                        SlugLog.e(TAG, e);
                                    }
                                }
                                if (inputStream != null) {
                                    try {
                                        inputStream.close();
                                    } catch (Exception e) {
                                        SlugLog.e(TAG, e);
                                    }
                                }
                            }
                        }

                        @Override
                        public void failedCallback(String errMessage) {
                            SlugLog.e(TAG, "report failedCallback message:" + errMessage);
                        }

                        @Override
                        public String getParameter() throws IOException, SlugException {
                            String strParams = null;
                            try {
                                SlugLog.i(TAG, "start getParameter");
                                // With null params the body string stays null and is handed to
                                // SlugUtil.request as-is.
                                if (params != null) {
                                    strParams = params.toString();
                                }
                                SlugLog.i(TAG, "strParams:" + strParams);
                            } catch (Exception e) {
                                SlugLog.e(TAG, e);
                            }
                            return strParams;
                        }
                    });
                }
            };
            threadPool.execute(runnable);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Core size 0 with an unbounded queue means tasks are queued, and at most one worker thread
     * exists. Reports are therefore sent one at a time in submission order, and the thread exits
     * after one idle second. The static field is initialized when the class loads, before report
     * can run.
     */
    private static ThreadPoolExecutor threadPool = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>());
}
