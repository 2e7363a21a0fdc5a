/*
 * Downloads a URL into a file with OkHttp on a background thread and relays each stage to the main
 * thread. One shared instance holds the current listener and target file. Calling download cancels
 * any earlier call and replaces the listener. The down method streams the response body to disk
 * and sends start, throttled progress, finish or error messages to a main-looper Handler, which
 * passes them on to the listener. A cancelled call reports no error.
 */
package com.solvefen.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.solvefen.service.DownloadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadUtil {

    private String TAG = this.getClass().getSimpleName();
    /**
     * These message codes are what handleMessage switches on to pick the listener callback.
     */
    private final int startDown = 0;
    private final int progressDown = 1;
    private final int finishDown = 2;
    private final int errorDown = 3;

    /**
     * The handler is bound to the main looper, so every listener callback it makes runs on the UI
     * thread.
     */
    private Handler mhandler = null;


    private static DownloadUtil downloadUtil;
    private final OkHttpClient okHttpClient;
    DownloadCallback listener;
    /**
     * This is volatile because down assigns it on the OkHttp thread and the handler reads it on
     * the main thread.
     */
    volatile File file;

    /**
     * Creates the instance on first use. Later calls return the same object, so all downloads
     * share one client, handler and listener.
     */
    public static DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    private DownloadUtil() {
        okHttpClient = new OkHttpClient();
        mhandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Messages that arrive while no listener is set are dropped.
                if (null == listener) {
                    return;
                }
                switch (msg.what) {
                    case startDown:
                        listener.onStart();
                        Log.e(TAG, "startDown");
                        break;
                    case progressDown:
                        // The int arguments are widened for the callback, e.g. arg1 2048 and arg2
                        // 10240 become onProgress(2048.0f, 10240L).
                        listener.onProgress(msg.arg1, msg.arg2);
                        Log.e(TAG, "progress");
                        break;
                    case finishDown:
                        // This reads the shared file field when the message is handled, not when
                        // it was sent.
                        listener.onFinish(file);
                        Log.e(TAG, "onFinish");
                        break;
                    case errorDown:
                        listener.onError();
                        Log.e(TAG, "error");
                        break;
                    default:
                        break;
                }
            }
        };
    }


    private Call mCall;

    public void download(String url, final String saveDir, final String fileName, DownloadCallback listener) {
        Request request = new Request.Builder().url(url).build();
        // The earlier request is cancelled before the listener is swapped, so that call's failure
        // paths stay silent.
        if (mCall != null) mCall.cancel();
        this.listener = listener;
        mCall = okHttpClient.newCall(request);
        mCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A call cancelled by a newer download reports nothing to that download's listener.
                if (!call.isCanceled()) mhandler.sendEmptyMessage(errorDown);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // On a non-success status the body is closed and an error is sent without calling
                // down, so onStart never fires.
                if (!response.isSuccessful()) {
                    response.close();
                    mhandler.sendEmptyMessage(errorDown);
                    return;
                }
                down(call, response, saveDir, fileName);
            }
        });
    }


    private void down(Call call, Response response, String saveDir, String fileName) {
        // Start is sent before the body is opened, so onStart comes before any error from file
        // setup.
        mhandler.sendEmptyMessage(startDown);
        long lastTime = System.currentTimeMillis();
        long total;
        byte[] buffer = new byte[1024];
        int len;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = response.body().byteStream();
            // This is -1 when the server gives no length, and it is passed on unchanged as total.
            total = response.body().contentLength();
            // The save directory is created with its parents first, and then the field is pointed
            // at the target file inside it.
            file = new File(saveDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(saveDir, fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            // Opening the stream truncates an existing file of the same name, so its old contents
            // are replaced.
            fos = new FileOutputStream(file);
            long sum = 0;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                sum += len;
                //大于1秒刷新
                if (System.currentTimeMillis() - lastTime > 1000) {
                    // Message.obtain takes a message from the platform pool instead of allocating
                    // one for each update.
                    Message message = Message.obtain();
                    message.what = progressDown;
                    message.arg1 = (int) sum;
                    // With the one-second gap, a read lasting 3.5 seconds sends about three
                    // progress messages, and bytes read after the last one are not reported as
                    // progress.
                    message.arg2 = (int) total;
                    mhandler.sendMessage(message);
                    lastTime = System.currentTimeMillis();
                }
            }
            fos.flush();
            // Finish is sent only after every byte is written and flushed, while the streams are
            // still open until the finally block runs.
            mhandler.sendEmptyMessage(finishDown);
        } catch (Exception e) {
            // Any exception while opening, reading or writing ends the download, and an error is
            // reported only if the call was not cancelled.
            if (!call.isCanceled()) mhandler.sendEmptyMessage(errorDown);
        } finally {
            ioClose(is, fos);
        }
    }

    /**
     * Each stream is closed in its own try, so a failure closing the input still lets the output
     * close, and close errors are ignored.
     */
    private void ioClose(InputStream is, FileOutputStream fos) {
        try {
            if (is != null)
                is.close();
        } catch (Exception e) {
        }
        try {
            if (fos != null)
                fos.close();
        } catch (Exception e) {
        }
    }


    /**
     * This posts straight to the main-thread handler with the listener passed in rather than the
     * shared field, and does nothing for a null listener.
     */
    private void downProgress(final DownloadCallback listener, final long pre, final long total) {
        mhandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onProgress(pre, total);
                }
            }
        });
    }


    /**
     * Like downProgress, this runs onStart on the main thread for the given listener only.
     */
    private void downStart(final DownloadCallback listener) {
        mhandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStart();
                }
            }
        });
    }

    private void downError(final DownloadCallback listener) {
        mhandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError();
                }
            }
        });
    }

    /**
     * The file is captured when posting, unlike the finishDown message, which reads the shared
     * field later.
     */
    private void downOK(final DownloadCallback listener, final File file) {
        mhandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFinish(file);
                }
            }
        });
    }

}
