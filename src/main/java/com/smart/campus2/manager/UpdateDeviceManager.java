/*
 * Fetches a URL with HttpURLConnection on a daemon thread and saves it under the app's files dir.
 * Download starts the thread, which derives the file name, requires a 2xx status, copies the
 * stream in 8 KB chunks while posting each new percentage, then posts OnComplated with the file or
 * OnError with the message. The volatile mCanceled flag, set by cancel from another thread, stops
 * the copy loop, and the thread then deletes the file without a callback. Each posted callback
 * checks for a null listener when it runs.
 */
package com.smart.campus2.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file (device firmware, or an APK for UpdateManager) into the app's files dir,
 * named after the last path segment of the URL. Progress and the result come on the main thread.
 */
public class UpdateDeviceManager {
    private Context mContext;
    private String mUrl;
    private OnDownloadFileListener mListener;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile so a cancel from the main thread is seen by the download thread at its next loop
     * check.
     */
    private volatile boolean mCanceled;

    public UpdateDeviceManager(Context context, String url) {
        mContext = context;
        mUrl = url;
    }

    /**
     * Read when each callback runs on the main thread, so it may be set or replaced after Download
     * starts.
     */
    public void setOnDownloadListener(OnDownloadFileListener listener) {
        mListener = listener;
    }

    /**
     * Starts the download on its own thread. Progress is a percentage and is reported only when the
     * server gives the length.
     */
    public void Download() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                File file = null;
                try {
                    String name = mUrl.substring(mUrl.lastIndexOf('/') + 1);
                    int query = name.indexOf('?');
                    file = new File(mContext.getFilesDir(), query < 0 ? name : name.substring(0, query));
                    HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
                    conn.setConnectTimeout(10 * 1000);
                    conn.setReadTimeout(10 * 1000);
                    // Any non-2xx status fails, e.g. 404 gives OnError with the message "HTTP
                    // 404".
                    if (conn.getResponseCode() / 100 != 2) {
                        int code = conn.getResponseCode();
                        conn.disconnect();
                        throw new IOException("HTTP " + code);
                    }
                    // -1 when the server sends no length, which turns progress off below.
                    long total = conn.getContentLength();
                    InputStream in = conn.getInputStream();
                    OutputStream out;
                    // An existing file of the same name is overwritten; if it cannot be opened,
                    // the stream and connection are closed here, since the finally below is not
                    // yet in force.
                    try {
                        out = new FileOutputStream(file);
                    } catch (IOException e) {
                        in.close();
                        conn.disconnect();
                        throw e;
                    }
                    try {
                        byte[] buffer = new byte[8192];
                        long count = 0;
                        int len;
                        int last = -1;
                        // mCanceled is checked before each read, so a cancel takes effect after at
                        // most one more chunk, or one blocked read of up to ten seconds.
                        while (!mCanceled && (len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            count += len;
                            // Posts only when the whole percentage changes, e.g. 5000 of 100000
                            // bytes gives 5 and later chunks up to 5999 bytes post nothing; count
                            // is long, so count * 100 does not overflow for large files.
                            if (total > 0 && (int) (count * 100 / total) != last) {
                                last = (int) (count * 100 / total);
                                postProgress(last);
                            }
                        }
                    } finally {
                        // The file is closed before the cancel check, so it is released before
                        // being deleted.
                        out.close();
                        in.close();
                        conn.disconnect();
                    }
                    // Even a download that reached the end is discarded if cancel came before this
                    // check.
                    if (mCanceled) {
                        file.delete();
                        return;
                    }
                    // The copy is needed because file is assigned twice and so cannot be captured
                    // by the Runnable.
                    final File done = file;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null)
                                mListener.OnComplated(done);
                        }
                    });
                } catch (final IOException e) {
                    // Removes the partial or empty file; if it was never created, delete just
                    // returns false.
                    if (file != null)
                        file.delete();
                    // getMessage can be null for some IOExceptions and is passed on as is.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null)
                                mListener.OnError(e.getMessage());
                        }
                    });
                }
            }
        };
        // Daemon, so an unfinished download does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Stops a running download; its file is deleted and no further callback comes.
     */
    void cancel() {
        // Package-private; UpdateManager calls it from its cancel button.
        mCanceled = true;
    }

    private void postProgress(final int progress) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null)
                    mListener.OnProgress(progress);
            }
        });
    }

    /**
     * For each Download call at most one of OnComplated and OnError comes, never both.
     */
    public interface OnDownloadFileListener {
        void OnProgress(int progress);

        void OnComplated(File file);

        void OnError(String msg);
    }
}
