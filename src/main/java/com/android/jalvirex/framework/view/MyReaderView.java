/*
 * Wraps a file-reader view in a fluent setup. Callers set a file with fromFile or fromFilePath,
 * and optionally an activity, before calling loadTo. loadTo attaches the view to a container and
 * opens the stored path. Opening passes the path and a temp directory under the app's external
 * files dir to the base reader. On detach, the reader is closed and stopped.
 */
package com.android.jalvirex.framework.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.android.thinkive.framework.JalvirexInitializer;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;

/**
 * 腾讯tbs文件阅读器
 */
public class MyReaderView extends TbsReaderView {

    private Activity mActivity;
    private String mFilePath;

    public MyReaderView(Context context) {
        // Every reader callback action is ignored.
        super(context, new ReaderCallback() {
            @Override
            public void onCallBackAction(Integer integer, Object o, Object o1) {

            }
        });
    }

    private String getFileType(String filePath) {
        String str = "";
        if (TextUtils.isEmpty(filePath))
            return str;
        // Returns the text after the last dot, so "doc/a.pdf" gives "pdf". With no dot,
        // lastIndexOf gives -1 and the whole path is returned.
        int i = filePath.lastIndexOf(".");
        str = filePath.substring(i + 1);
        return str;
    }

    // 打开文件
    private void openFile(String filePath) {
        Bundle bundle = new Bundle();
        bundle.putString("filePath", filePath);
        String fileTempPath = "";
        File externalFilesDir = JalvirexInitializer.getInstance().getContext().getExternalFilesDir(null);
        // If the external files dir is unavailable, tempPath stays an empty string.
        if (externalFilesDir != null) {
            fileTempPath = externalFilesDir.getPath() + File.separator + "TbsReaderViewTempPath";
            File file = new File(fileTempPath);
            if (!file.exists()) {
                file.mkdir();
            }
        }
        bundle.putString("tempPath", fileTempPath);
        openFile(bundle);
    }


    public MyReaderView fromFile(File file) {
        mFilePath = file.getAbsolutePath();
        return this;
    }

    public MyReaderView fromFilePath(String filePath) {
        mFilePath = filePath;
        return this;
    }

    public MyReaderView setActivity(Activity activity) {
        mActivity = activity;
        return this;
    }

    public void loadTo(ViewGroup viewGroup) {
        if (viewGroup != null) {
            viewGroup.addView(this);
        }
        // Without a path set, loadTo only attaches an empty view.
        if (!TextUtils.isEmpty(mFilePath)) {
            openFile(mFilePath);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Closes the reader when the view leaves the window so it is not left open after removal.
        QbSdk.closeFileReader(getContext());
        onStop();
    }
}
