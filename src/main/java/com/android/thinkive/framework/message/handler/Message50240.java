/*
 * Opens a document in TkReaderActivity, downloading it first when needed, and relays the reader's
 * result back to the caller as message 50241. handlerMessage registers a TkCallbackManager
 * callback, copies the display options into fields and picks a path. A non-pdf suffix always
 * downloads through loadReader1. A pdf or empty suffix reuses a finished download or starts
 * loadReader. MyDownloadListener drives one shared DownloadDialog and calls openReader on
 * completion. When the reader reports back, sendToH5 forwards its flag. All fields hold the last
 * handled message's values, and downloads still running read them.
 */
package com.android.thinkive.framework.message.handler;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.jalvirex.framework.activity.TkReaderActivity;
import com.android.thinkive.framework.download.DownloadDialog;
import com.android.thinkive.framework.download.DownloadItemBean;
import com.android.thinkive.framework.download.DownloadListener;
import com.android.thinkive.framework.download.DownloadManager;
import com.android.thinkive.framework.download.DownloadStatus;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.message.MessageService;
import com.android.thinkive.framework.message.TkCallbackManager;
import com.android.jalvirex.framework.util.FormatUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Message50240 implements IMessageHandler {


    private String url;
    private String title;
    /**
     * Options from the message, read later by openReader; a second message before a download
     * finishes replaces them.
     */
    private String titleColor, statusColor, btnMode, suffix, readTime, okBtnReadText, okBtnReadTextColor, okBtnReadTimerTextColor, okBtnReadBgColor, okBtnReadTimerBgColor, hasContentLen;
    private Context mContext;
    private DownloadDialog mDownloadDialog;
    private String mCallbackId;

    private void loadReader(String url, String title) {
        DownloadManager manager = new DownloadManager(JalvirexInitializer.getInstance().getContext());
        // needContentLen "0" (the default) keeps the total size in use for progress; any other
        // value ignores it.
        manager.setIgnoreTotalSize(!"0".equals(hasContentLen));
        manager.startDownloadTask(url, new MyDownloadListener(title, url), false);
    }

    /**
     * Same as loadReader except that the file cache is turned off; handlerMessage uses it for
     * non-pdf suffixes.
     */
    private void loadReader1(String url, String title) {
        DownloadManager manager = new DownloadManager(JalvirexInitializer.getInstance().getContext());
        manager.setNeedFileCache(false);
        manager.setIgnoreTotalSize(!"0".equals(hasContentLen));
        manager.startDownloadTask(url, new MyDownloadListener(title, url), false);
    }

    /**
     * Carries the title and url of one download; the dialog it drives is the outer field, shared
     * by all downloads of this handler.
     */
    class MyDownloadListener implements DownloadListener {
        String title;
        String url;

        public MyDownloadListener(String title, String url) {
            this.url = url;
            this.title = title;
        }

        @Override
        public void onProgressUpdate(DownloadItemBean downloadItemBean) {
            if (downloadItemBean == null) {
                return;
            }
            // An unknown total (0 or less) is replaced by the bytes finished so far.
            if (downloadItemBean.getTotalSize() <= 0) {
                downloadItemBean.setTotalSize(downloadItemBean.getFinishedSize());
            }
            // Progress is shown only when total size is not ignored and the total is positive; a
            // total still 0 after the line above (nothing finished yet) returns here.
            if (downloadItemBean.isIgnoreTotalSize() || (!downloadItemBean.isIgnoreTotalSize() && downloadItemBean.getTotalSize() <= 0)) {
                return;
            }
            // For example, 512 bytes of 2048 gives 512*100/2048 = 25; the multiply is done in long
            // before the cast.
            int progress = downloadItemBean.getTotalSize() <= 0 ? 0 : (int) (downloadItemBean.getFinishedSize() * 100 / downloadItemBean.getTotalSize());
            long finishedSize = downloadItemBean.getFinishedSize();
            long totalSize = downloadItemBean.getTotalSize();

            if (mDownloadDialog != null) {
                mDownloadDialog.setTitleContent("下载中...");
                mDownloadDialog.setProgressBarVaule(progress);
                StringBuilder sb = new StringBuilder();
                sb.append("已完成: ");
                sb.append(FormatUtil.getAppSize(finishedSize));
                sb.append("/");
                sb.append(FormatUtil.getAppSize(totalSize));
                mDownloadDialog.setDownLoadFinishedSize(sb.toString());
                mDownloadDialog.setDownloadPercent(FormatUtil.getPercent(finishedSize, totalSize));
            }
        }

        @Override
        public void onDownloadStarted(DownloadItemBean downloadItemBean) {
            // The dialog is created on the first start and then reused; it is never set back to
            // null.
            if (mDownloadDialog == null) {
                mDownloadDialog = new DownloadDialog(mContext, url);
                mDownloadDialog.setProgressBarMax(100);
                mDownloadDialog.setProgressBarVaule(0);
                mDownloadDialog.show();
            }
        }

        @Override
        public void onDownLoadFinished(DownloadItemBean downloadItemBean) {
            // 如果弹框在展示,就隐藏
            if (mDownloadDialog.isShowing()) {
                mDownloadDialog.dismiss();
            }
            // Opens the reader on the saved file with the title this listener was created with.
            String downloadPath = downloadItemBean.getSavePath();
            openReader(downloadPath, title);
        }

        @Override
        public void onDownloadFailed(DownloadItemBean downloadItemBean, String msg) {
            // On failure the dialog stays open with a failure title and button text, and the
            // reader is not opened.
            if (null != mDownloadDialog) {
                mDownloadDialog.setTitleContent("下载失败");
                mDownloadDialog.setRightButtonContent("我知道了");
            }
        }

        @Override
        public void onDownloadCanceled(DownloadItemBean downloadItemBean) {
            if (null != mDownloadDialog && mDownloadDialog.isShowing()) {
                mDownloadDialog.dismiss();
            }
        }

        @Override
        public void onDownloadPaused(DownloadItemBean downloadItemBean) {
        }

        @Override
        public void onDownloadResumed(DownloadItemBean downloadItemBean) {
        }
    }

    private void openReader(String filePath, String titles) {
        // 打开本地的pdf文档
        int times = 0;
        try {
            // A readTime that is not an integer leaves times at 0.
            times = Integer.valueOf(readTime);
        } catch (Exception e) {

        }
        Intent intent = new Intent(mContext, TkReaderActivity.class);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        // The pdf MIME type is set only for an empty suffix or "pdf" in any case; other suffixes
        // get no type.
        if (TextUtils.isEmpty(suffix) || "pdf".equalsIgnoreCase(suffix)) {
            intent.setType("application/pdf");
        }
        intent.putExtra("filePath", filePath);
        intent.putExtra("title", titles);
        intent.putExtra("titleColor", titleColor);
        intent.putExtra("statusColor", statusColor);
        intent.putExtra("btnMode", btnMode);
        intent.putExtra("suffix", suffix);
        intent.putExtra("okBtnReadText", okBtnReadText);
        intent.putExtra("okBtnReadTextColor", okBtnReadTextColor);
        intent.putExtra("okBtnReadTimerTextColor", okBtnReadTimerTextColor);
        intent.putExtra("okBtnReadBgColor", okBtnReadBgColor);
        intent.putExtra("okBtnReadTimerBgColor", okBtnReadTimerBgColor);
        // Passes times + 1, so readTime "5" becomes 6 and a missing or invalid value becomes 1.
        intent.putExtra("readTime", times + 1);
        // Lets the reader report back through the listener registered in handlerMessage.
        intent.putExtra("callbackId", mCallbackId);
        mContext.startActivity(intent);
    }

    private void sendToH5(String flag, AppMessage appMessage) {
        JSONObject backInfo = new JSONObject();
        try {
            backInfo.put("flag", flag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sets the id to 50241 before both callbacks, so the native and JS callbacks see 50241
        // rather than 50240.
        appMessage.setMsgId(50241);
        MessageManager.getInstance().onNativeCallback(appMessage, backInfo);

        MessageManager.getInstance().onJsAsynCallback(appMessage, backInfo);

        // 移除当前消息的处理器
        MessageService.getInstance().removeMsgHandler(appMessage.getMsgId() + "");
    }

    @Override
    public String handlerMessage(Context c, final AppMessage appMessage) {
        mContext = c;

        // The returned id travels to the reader in the intent; when the reader calls back, the
        // "flag" extra is forwarded to H5 with the original message.
        mCallbackId = TkCallbackManager.getInstance().register(new TkCallbackManager.OnCallbackListener<Intent>() {
            @Override
            public void onCallback(Intent data, Map params) {
                String flag = data.getStringExtra("flag");
                sendToH5(flag, appMessage);
            }
        });
        JSONObject content = appMessage.getContent();
        url = content.optString("url");
        title = content.optString("title");
        titleColor = content.optString("titleColor", "#FFFFFF");
        statusColor = content.optString("statusColor", "#3E6193");
        btnMode = content.optString("btnMode", "0");
        readTime = content.optString("readTime", "0");
        okBtnReadText = content.optString("okBtnReadText");
        okBtnReadTextColor = content.optString("okBtnReadTextColor", "#ffffff");
        okBtnReadTimerTextColor = content.optString("okBtnReadTimerTextColor", "#ffffff");
        // The button backgrounds default to the status color, which is itself "#3E6193" when
        // absent.
        okBtnReadBgColor = content.optString("okBtnReadBgColor", statusColor);
        okBtnReadTimerBgColor = content.optString("okBtnReadTimerBgColor", statusColor);
        suffix = content.optString("suffix", "");
        hasContentLen = content.optString("needContentLen", "0");
        if (!TextUtils.isEmpty(url)) {
            // This check is case-sensitive, so a suffix such as "PDF" takes the loadReader1 path
            // while openReader still gives it the pdf type.
            if (!TextUtils.isEmpty(suffix) && !"pdf".equals(suffix)) {
                loadReader1(url, title);
            } else {
                String path = null;
                // A download of this url already finished in the DownloadManager singleton opens
                // at once, with no dialog and no new download.
                DownloadItemBean downloadItemInfo = DownloadManager.getInstance().getDownloadItemInfo(url);
                if (downloadItemInfo != null && downloadItemInfo.getStatus() == DownloadStatus.STATUS_FINISHED) {
                    path = downloadItemInfo.getSavePath();
                    openReader(path, title);
                } else {
                    loadReader(url, title);
                }
            }
        } else {
            // Both branches return -5024001; only the message differs between the pdf and non-pdf
            // cases.
            if (!TextUtils.isEmpty(suffix) && !"pdf".equals(suffix)) {
                return MessageManager.getInstance().buildMessageReturn(-5024001, "文件链接不能为空", null);
            } else {
                return MessageManager.getInstance().buildMessageReturn(-5024001, "pdf文件链接不能为空", null);
            }

        }

        return MessageManager.getInstance().buildMessageReturn(1, null, null);
    }

}
