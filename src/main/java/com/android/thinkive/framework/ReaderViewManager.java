/*
 * Shows a local document either embedded in a caller's view group or in QbSdk's own file reader.
 * Callers set the path with fromFile or fromFilePath, may call setParams, then call loadTo, which
 * falls back to QbSdk.openFileReader when config tbsWordOpenMode is "1", no parent is given, the
 * X5 core is not initialized, or the reader view cannot pre-open the file type. destroy closes the
 * reader, clears state and drops the singleton.
 */
package com.android.thinkive.framework;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.android.jalvirex.framework.config.ConfigManager;
import com.android.jalvirex.framework.view.MyReaderView;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.ValueCallback;

import java.io.File;
import java.util.HashMap;

public class ReaderViewManager {
    @SuppressLint({"StaticFieldLeak"})
    private static ReaderViewManager mInstance;
    private Context mContext;
    private String mFilePath;
    private HashMap<String, String> mParams;
    private MyReaderView readerView;

    private String getFileType(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        // Text after the last dot: "report.pdf" gives "pdf", and a path with no dot is returned
        // whole, since lastIndexOf gives -1 and substring starts at 0.
        return filePath.substring(filePath.lastIndexOf(".") + 1);
    }

    /**
     * Lazily created; destroy sets the instance to null, so a later call builds a fresh manager.
     */
    public static ReaderViewManager getInstance() {
        if (mInstance == null) {
            synchronized (ReaderViewManager.class) {
                if (mInstance == null) {
                    mInstance = new ReaderViewManager();
                }
            }
        }
        return mInstance;
    }

    public void destroy() {
        Context context = this.mContext;
        if (context != null) {
            QbSdk.closeFileReader(context);
        }
        this.mContext = null;
        this.mParams = null;
        this.mFilePath = null;
        mInstance = null;
    }

    public ReaderViewManager fromFile(File file) {
        this.mFilePath = file.getAbsolutePath();
        return this;
    }

    public ReaderViewManager fromFilePath(String filePath) {
        this.mFilePath = filePath;
        return this;
    }

    public void loadTo(Context context, ViewGroup parent) {
        this.mContext = context;
        // A null context is still stored, but nothing is opened.
        if (context != null) {
            Activity activity = null;
            String tbsWordOpenMode = ConfigManager.getInstance().getSystemConfigValue("tbsWordOpenMode", "0");
            this.readerView = new MyReaderView(context);
            // The view is built and asked to pre-open the extension before the mode is checked, so
            // it exists even when the fallback is chosen and is then discarded.
            boolean canOpenFile = this.readerView.preOpen(getFileType(this.mFilePath), false);
            if ("1".equals(tbsWordOpenMode) || parent == null || !JalvirexInitializer.getInstance().isX5CoreInit() || !canOpenFile) {
                this.readerView = null;
                // Default reader params apply only when setParams was not called, and they stay on
                // the instance until destroy.
                if (this.mParams == null) {
                    this.mParams = new HashMap();
                    this.mParams.put("style", "1");
                    this.mParams.put("local", "true");
                }
                QbSdk.openFileReader(this.mContext, this.mFilePath, this.mParams, new ValueCallback<String>() {
                    public void onReceiveValue(String s) {
                        // On any of these close or hand-off events, an Activity context is
                        // finished and the reader is closed.
                        if ("fileReaderClosed".equals(s) || "TbsReaderDialogClosed".equals(s) || "open QB".equals(s)) {
                            if (ReaderViewManager.this.mContext instanceof Activity) {
                                ((Activity) ReaderViewManager.this.mContext).finish();
                            }
                            QbSdk.closeFileReader(ReaderViewManager.this.mContext);
                        }
                    }
                });
                return;
            }
            // A non-Activity context passes a null activity to the view.
            if (!(this.mContext instanceof Activity)) {
                activity = null;
            } else {
                activity = (Activity) this.mContext;
            }
            // Embedded path: the view gets the activity and file, then attaches itself to parent.
            this.readerView.setActivity(activity).fromFile(new File(this.mFilePath)).loadTo(parent);
        }
    }

    public ReaderViewManager setParams(HashMap<String, String> params) {
        this.mParams = params;
        return this;
    }
}
