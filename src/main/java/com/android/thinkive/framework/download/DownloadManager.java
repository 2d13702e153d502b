package com.android.thinkive.framework.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.jalvirex.framework.util.EncryptUtil;
import com.android.jalvirex.framework.util.FileUtil;
import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.ThreadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 文件下载：按地址下载到应用文件目录的 download 下，支持断点续传、暂停、继续与取消；
 * 任务按地址登记，各实例共享
 */
public class DownloadManager {
    private static final ConcurrentHashMap<String, DownloadItemBean> ITEMS = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<String, DownloadListener> LISTENERS = new ConcurrentHashMap<>();
    private static DownloadManager sInstance;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient mClient = new OkHttpClient();
    private boolean mIgnoreTotalSize;
    private boolean mSupportBreakpoint = true;
    private boolean mIgnoreSsl;
    private boolean mNeedFileCache = true;

    public DownloadManager(Context context) {
        mContext = context;
    }

    public static synchronized DownloadManager getInstance() {
        if (sInstance == null) sInstance = new DownloadManager(JalvirexInitializer.getInstance().getContext());
        return sInstance;
    }

    public void setIgnoreTotalSize(boolean ignore) {
        mIgnoreTotalSize = ignore;
    }

    public void setSupportBreakpoint(boolean support) {
        mSupportBreakpoint = support;
    }

    public void setIgnoreSsl(boolean ignore) {
        mIgnoreSsl = ignore;
    }

    /** false 时每次重新下载，不用已下载完成的文件 */
    public void setNeedFileCache(boolean needFileCache) {
        mNeedFileCache = needFileCache;
    }

    public DownloadItemBean getDownloadItemInfo(String url) {
        return url == null ? null : ITEMS.get(url);
    }

    private File saveFile(String url) {
        Context context = mContext != null ? mContext : JalvirexInitializer.getInstance().getContext();
        return new File(new File(context.getFilesDir(), "download"), EncryptUtil.encryptToMD5(url));
    }

    /**
     * 开始下载；已下载完成且使用文件缓存时直接回调完成
     *
     * @param breakpoint false 时丢弃未下载完的部分从头下载
     */
    public void startDownloadTask(final String url, final DownloadListener listener, boolean breakpoint) {
        File file = saveFile(url);
        DownloadItemBean item = ITEMS.get(url);
        boolean finished = item != null && item.getStatus() == DownloadStatus.STATUS_FINISHED;
        if (item == null || !mNeedFileCache || (!breakpoint && !finished)) {
            item = new DownloadItemBean();
            item.setUrl(url);
            item.setSavePath(file.getAbsolutePath());
            if (!mNeedFileCache || !breakpoint) FileUtil.deleteFile(file);
            ITEMS.put(url, item);
        }
        item.setIgnoreTotalSize(mIgnoreTotalSize);
        if (listener != null) LISTENERS.put(url, listener);
        if (item.getStatus() == DownloadStatus.STATUS_DOWNLOADING) return;
        if (item.getStatus() == DownloadStatus.STATUS_FINISHED && file.exists()) {
            post(item, DownloadStatus.STATUS_FINISHED, null);
            return;
        }
        run(item);
    }

    public void pauseDownload(String url) {
        DownloadItemBean item = ITEMS.get(url);
        if (item != null && item.getStatus() == DownloadStatus.STATUS_DOWNLOADING) {
            item.setStatus(DownloadStatus.STATUS_PAUSED);
            post(item, DownloadStatus.STATUS_PAUSED, null);
        }
    }

    public void resumeDownload(String url) {
        DownloadItemBean item = ITEMS.get(url);
        if (item != null && item.getStatus() == DownloadStatus.STATUS_PAUSED) {
            post(item, -1, null);
            run(item);
        }
    }

    public void cancelDownload(String url) {
        DownloadItemBean item = ITEMS.remove(url);
        if (item != null) {
            item.setStatus(DownloadStatus.STATUS_CANCELED);
            FileUtil.deleteFile(new File(item.getSavePath()));
            post(item, DownloadStatus.STATUS_CANCELED, null);
        }
    }

    public void deleteDownloadFile(String url, String savePath) {
        if (savePath != null) FileUtil.deleteFile(new File(savePath));
        DownloadItemBean item = ITEMS.get(url);
        if (item != null) item.setFinishedSize(0);
    }

    private void run(final DownloadItemBean item) {
        item.setStatus(DownloadStatus.STATUS_DOWNLOADING);
        post(item, DownloadStatus.STATUS_WAITING, null);
        ThreadManager.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                File file = new File(item.getSavePath());
                file.getParentFile().mkdirs();
                long from = mSupportBreakpoint && file.exists() ? file.length() : 0;
                if (from == 0) FileUtil.deleteFile(file);
                Request.Builder request = new Request.Builder().url(item.getUrl());
                if (from > 0) request.header("Range", "bytes=" + from + "-");
                try (Response response = mClient.newCall(request.build()).execute()) {
                    if (!response.isSuccessful()) throw new java.io.IOException("HTTP " + response.code());
                    boolean partial = response.code() == 206;
                    if (!partial) from = 0;
                    long length = response.body().contentLength();
                    item.setTotalSize(length < 0 ? 0 : from + length);
                    item.setFinishedSize(from);
                    try (InputStream in = response.body().byteStream();
                         OutputStream out = new FileOutputStream(file, partial)) {
                        byte[] buf = new byte[8192];
                        long lastPost = 0;
                        for (int n; (n = in.read(buf)) > 0; ) {
                            if (item.getStatus() != DownloadStatus.STATUS_DOWNLOADING) return;
                            out.write(buf, 0, n);
                            item.setFinishedSize(item.getFinishedSize() + n);
                            long now = System.currentTimeMillis();
                            if (now - lastPost > 200) {
                                lastPost = now;
                                post(item, DownloadStatus.STATUS_DOWNLOADING, null);
                            }
                        }
                    }
                    item.setStatus(DownloadStatus.STATUS_FINISHED);
                    post(item, DownloadStatus.STATUS_FINISHED, null);
                } catch (Exception e) {
                    if (item.getStatus() != DownloadStatus.STATUS_DOWNLOADING) return;
                    item.setStatus(DownloadStatus.STATUS_FAILED);
                    post(item, DownloadStatus.STATUS_FAILED, e.getMessage());
                }
            }
        });
    }

    /** 在主线程回调；event -1 为继续下载 */
    private void post(final DownloadItemBean item, final int event, final String msg) {
        final DownloadListener listener = LISTENERS.get(item.getUrl());
        if (listener == null) return;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (event) {
                    case -1: listener.onDownloadResumed(item); break;
                    case DownloadStatus.STATUS_WAITING: listener.onDownloadStarted(item); break;
                    case DownloadStatus.STATUS_DOWNLOADING: listener.onProgressUpdate(item); break;
                    case DownloadStatus.STATUS_PAUSED: listener.onDownloadPaused(item); break;
                    case DownloadStatus.STATUS_FINISHED: listener.onDownLoadFinished(item); break;
                    case DownloadStatus.STATUS_FAILED: listener.onDownloadFailed(item, msg); break;
                    default: listener.onDownloadCanceled(item); break;
                }
            }
        });
    }
}
