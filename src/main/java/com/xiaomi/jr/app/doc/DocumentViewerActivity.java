/*
 * Shows a document given by URL inside this screen. Start launches it with the URL, MIME type and
 * a guessed file name. On create it checks whether the X5 reader core is ready, waiting for
 * initialisation through a weakly held callback if not. It then loads the document: it reuses the
 * file at the export path if one exists, otherwise downloads it there, then opens it. If the core
 * is not ready at that point, the file is handed to an external app and the screen closes. Loading
 * and error views are toggled around the download, and the error view's retry button reruns the
 * load.
 */
package com.xiaomi.jr.app.doc;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsReaderView;
import com.xiaomi.jr.app.R;
import com.xiaomi.jr.base.view.LoadingErrorView;
import com.xiaomi.jr.common.activity.ActivityStateChecker;
import com.xiaomi.jr.common.utils.AppInfoUtils2;
import com.xiaomi.jr.common.utils.ResultCallback;
import com.xiaomi.jr.common.utils.FileUtils;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.ThreadUtils;
import com.xiaomi.jr.common.utils.Utils;
import com.xiaomi.jr.deeplink.DeeplinkUtils;
import com.xiaomi.jr.http.download.FileDownloader;
import com.xiaomi.jr.permission.NeedPermission;
import com.xiaomi.jr.scaffold.BaseActivity;
import com.xiaomi.jr.scaffold.helpers.ExportFiles;
import com.xiaomi.jr.scaffold.helpers.FileUris;
import com.xiaomi.jr.ui.TitleHelper;

import java.io.File;
import java.lang.ref.WeakReference;

public class DocumentViewerActivity extends BaseActivity {
    private static final String EXTRA_FILE_NAME = "file_name";
    private TbsReaderView tbsReaderView;
    private Uri pendingUri;
    private OpenResultCallback loadCallback;

    /**
     * The file name is guessed now from the URL, content disposition and MIME type, and passed as
     * an extra, so the load step need not guess it again. The new-task flag lets a non-activity
     * context start this screen.
     */
    public static void start(Context context, String url, String mimeType, String contentDisposition) {
        Intent intent = new Intent(context, DocumentViewerActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, mimeType);
        intent.putExtra(EXTRA_FILE_NAME, URLUtil.guessFileName(url, contentDisposition, mimeType));
        context.startActivity(intent);
    }

    /**
     * Returns the text after the last dot, so "report.v2.pdf" gives "pdf". A path with no dot, or
     * an empty or null path, gives an empty string, and a trailing dot also yields an empty
     * string.
     */
    private String getFileExtension(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        int index = filePath.lastIndexOf('.');
        if (index < 0) {
            return "";
        }
        return filePath.substring(index + 1);
    }

    /**
     * Holds the activity only weakly so that a pending reader initialisation does not keep a
     * finished screen in memory. It ignores the boolean result. It loads either way, and
     * openDocument re-checks readiness and falls back to an external app if the core still is not
     * ready.
     */
    private static final class OpenResultCallback implements ResultCallback<Boolean> {
        private WeakReference<DocumentViewerActivity> activityRef;

        public OpenResultCallback(DocumentViewerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onResult(Boolean result) {
            // Liveness is checked before posting and the reference is checked again inside the
            // posted task, since the activity may be collected in between.
            if (activityRef.get() != null && ActivityStateChecker.isActivityAlive(activityRef.get())) {
                ThreadUtils.post(() -> {
                    if (activityRef.get() != null) {
                        activityRef.get().hideLoading();
                        activityRef.get().loadDocument();
                    }
                });
            }
        }
    }

    /**
     * The reader opens the file only when preOpen accepts its extension. The menu items are added
     * regardless, so "more" and "save" stay usable.
     */
    private void openDocument(String tbsPath) {
        if (QbSdkManager.isX5Ready(getApplicationContext())) {
            initReader();
            Bundle bundle = new Bundle();
            bundle.putString("filePath", tbsPath);
            String tbsTempDir = getTbsTempDir();
            if (tbsTempDir != null) {
                // The "tempPath" value is the files directory itself. getTbsTempDir's result only
                // decides whether this key is set at all.
                bundle.putString("tempPath", getFilesDir().getAbsolutePath());
            } else {
                MifiLog.w("create tbs temp directory failed.");
            }
            if (tbsReaderView.preOpen(getFileExtension(tbsPath), false)) {
                tbsReaderView.openFile(bundle);
            }
            Uri uri = FileUris.getFileUri(getApplicationContext(), tbsPath);
            TitleHelper.addMenuItems(this, null, null,
                    R.drawable.ic_menu_more, v -> openExternally(uri),
                    R.drawable.ic_menu_save, v -> saveFile(tbsPath));
        } else {
            openExternally(FileUris.getFileUri(getApplicationContext(), tbsPath));
            finish();
        }
    }

    private void initReader() {
        // The reader view is created once and reused on later opens, such as after a retry, so the
        // container does not get a second copy.
        if (tbsReaderView == null) {
            ViewGroup container = findViewById(R.id.doc_reader_wrapper);
            tbsReaderView = new TbsReaderView(this,
                    (i, o, o1) -> MifiLog.d("params: " + i + ", " + o + ", " + o1));
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            container.addView(tbsReaderView, layoutParam);
        }
    }

    /**
     * Returns null only when the directory is missing and mkdir fails. An existing directory is
     * returned as is.
     */
    private String getTbsTempDir() {
        File dir = new File(getFilesDir(), "tbs_temp");
        if (!dir.exists()) {
            boolean result = dir.mkdir();
            if (!result) {
                return null;
            }
        }
        return dir.getAbsolutePath();
    }

    private void openExternally(Uri fileUri) {
        Intent openFileIntent = new Intent(Intent.ACTION_VIEW);
        // The MIME type comes from the launching intent, not from the file.
        openFileIntent.setDataAndType(fileUri, getIntent().getType());
        FileUris.grantWeChatPermission(fileUri, this, openFileIntent);
        // Only the most recent URI is remembered, and onDestroy revokes the grant on it.
        pendingUri = fileUri;
        // When no app can handle the intent, a long toast tells the user no viewer was found.
        if (!DeeplinkUtils.startActivity(this, openFileIntent)) {
            Utils.showToast(this,
                    getResources().getString(R.string.document_viewer_not_found), Toast.LENGTH_LONG);
        }
    }

    @NeedPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    private void saveFile(String filePath) {
        if (filePath == null) {
            return;
        }
        String documentPath =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
        String prefix =
                AppInfoUtils2.getAppPrefix(getApplicationContext());
        // The app prefix keeps copies apart. For example, ".../report.pdf" is saved as
        // "<prefix>_report.pdf" in the public Documents directory, and the toast shows that full
        // path.
        String targetName = prefix + "_" + new File(filePath).getName();
        String targetFile = documentPath + File.separator + targetName;
        FileUtils.copy(filePath, targetFile);
        Utils.showToast(this, getString(R.string.download_to_folder_hint) + targetFile, Toast.LENGTH_LONG);
    }

    private void downloadFile(String url, String targetPath) {
        MifiLog.d("Downloading file " + url + " to " + targetPath);
        showLoading();
        // Clearing any earlier error view first means a retry does not show the old error over the
        // loading view.
        resetErrorView();
        ThreadUtils.executeWithCallback(() -> FileDownloader.download(url, targetPath),
                result -> {
                    // The download finishes asynchronously, so the result is dropped if the screen
                    // has gone in the meantime.
                    if (!ActivityStateChecker.isActivityAlive(this)) {
                        return;
                    }
                    if (result) {
                        hideLoading();
                        openDocument(targetPath);
                    } else {
                        MifiLog.e("Download file " + url + " failed");
                        showErrorView();
                    }
                });
    }

    private void initQbSdk() {
        boolean sdkInitialized = QbSdkManager.isX5Ready(getApplicationContext());
        if (MifiLog.ENABLED) {
            MifiLog.d("qbSdkInited: " + sdkInitialized + ". canLoad=" + QbSdk.canLoadX5(getApplicationContext())
                    + ", coreInit=" + QbSdk.isTbsCoreInited());
        }
        if (sdkInitialized) {
            loadDocument();
        } else {
            showLoading();
            loadCallback = new OpenResultCallback(this);
            QbSdkManager.initX5(getApplicationContext(), 10000, loadCallback);
        }
    }

    /**
     * Without data there is nothing to load, and only an error is logged. Only URLs starting with
     * "http", which covers "https", are fetched. Any other scheme leaves the screen as it is.
     */
    private void loadDocument() {
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri == null) {
            MifiLog.e("No document url specified!");
            return;
        }
        String url = uri.toString();
        String fileName = intent.getStringExtra(EXTRA_FILE_NAME);
        if (TextUtils.isEmpty(fileName)) {
            fileName = URLUtil.guessFileName(url, null, null);
        }
        // The target path depends only on the file name, so a second view of the same name reuses
        // the downloaded file without fetching it again.
        String targetPath = ExportFiles.getExportPath(getApplicationContext(), fileName);

        if (url.startsWith("http")) {
            if (new File(targetPath).exists()) {
                openDocument(targetPath);
            } else {
                downloadFile(url, targetPath);
            }
        }
    }

    private void resetErrorView() {
        LoadingErrorView errorView = findViewById(R.id.page_error_view);
        errorView.reset();
    }

    private void hideLoading() {
        findViewById(R.id.loading_view).setVisibility(View.GONE);
    }

    private void showErrorView() {
        LoadingErrorView errorView = findViewById(R.id.page_error_view);
        // Retry reruns the whole load, which checks for the cached file before downloading again.
        errorView.setRetryButton(R.string.retry, v -> reloadPage());
        errorView.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
    }

    @Override
    public void reloadPage() {
        loadDocument();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_viewer);
        // A single space keeps the title bar from showing the default label.
        setTitle(" ");
        initQbSdk();
    }

    @Override
    protected void onDestroy() {
        // The reader exists only if a document was opened with the core ready, hence the null
        // check.
        if (tbsReaderView != null) {
            tbsReaderView.onStop();
        }
        if (pendingUri != null) {
            FileUris.revokeWeChatPermission(this, pendingUri);
        }
        // Dropping the callback reference here means only the callback's own weak reference
        // remains.
        loadCallback = null;
        super.onDestroy();
    }
}
