/*
 * Routes WebView resource requests. URLs with the custom native prefix are turned into a path
 * under the app's files directory, rejected if that path resolves outside it, offered first to the
 * WebViewUrlFilter singleton, and otherwise served from the local file or, failing that, from the
 * packaged assets. Any other URL goes through the filter only, and a filter result is fetched over
 * a URL connection. The dispatcher is a lazily created singleton whose base directory is read from
 * the initializer's context at construction, so that context must be ready before the first
 * getInstance call. A null response means nothing was produced for the request.
 */
package com.android.jalvirex.framework.hybrid;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.jalvirex.framework.util.Log;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebViewUrlDispatcher implements IDispatch {

    /**
     * Absolute files-directory path, always ending with a separator so relative asset paths can be
     * appended directly.
     */
    private String fileDir;
    private static WebViewUrlDispatcher mDispatcher;

    private WebViewUrlDispatcher() {
        fileDir = JalvirexInitializer.getInstance().getContext().getFilesDir().getPath() + File.separator;
    }

    private WebResourceResponse dispatchSelfProtocolUrl(@NonNull String originalUrl) {
        WebResourceResponse webResourceResponse = null;
        String mimeType = getMineTypeWithUrl(originalUrl);
        String assetUrl = originalUrl.replace("thinkivenative://", "");
        int firstWellIndex = assetUrl.indexOf("#!/");
        int lastQuestionIndex = assetUrl.lastIndexOf("?");
        if (firstWellIndex != -1) {
            //去掉 "#!/"之后的参数
            assetUrl = assetUrl.substring(0, assetUrl.lastIndexOf("#!/"));
        } else if (lastQuestionIndex != -1) {
            //去掉 "？"之后的参数
            assetUrl = assetUrl.substring(0, assetUrl.lastIndexOf("?"));
        }
        try {
            String assetPath = fileDir + assetUrl;
            Log.w(String.format("assetUrl : %s  filePath : %s", assetUrl, assetPath));
            // Canonical paths resolve ".." segments, so a URL like "../other/x" lands outside the
            // files directory and gets null here.
            if (!isInsideFileDir(new File(assetPath))) {
                Log.w("自定义协议：" + originalUrl + "<<<<<>>>>>>路径超出 data 目录 ！！！");
                return null;
            }
            // The filter sees a file URL for the resolved path, so a redirect it returns takes
            // priority over both the local file and the asset.
            webResourceResponse = doUrlFilter("file://" + assetPath);
            if (webResourceResponse != null) {
                Log.w(assetPath + "<<<<<>>>>  有过滤结果，载入过滤完成的资源");
                return webResourceResponse;
            }
            File dataFile = new File(assetPath);
            if (dataFile.exists()) {
                Log.w(assetPath + "<<<<<>>>>  data 目录下有该资源，载入 file 资源");
                webResourceResponse = fileToWebResource(mimeType, dataFile);
            } else {
                Log.w(assetPath + "<<<<<>>>> data 目录下没有有该资源，载入 asset 资源");
                // The stripped relative path is reused as the asset name, so assets mirror the
                // layout under the files directory.
                webResourceResponse = new WebResourceResponse(mimeType, "UTF-8", JalvirexInitializer.getInstance().getContext().getAssets().open(assetUrl));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("自定义协议：" + originalUrl + "<<<<<>>>>>>派发行为发生异常异常 ！！！");
        }
        return webResourceResponse;
    }

    private boolean isInsideFileDir(@NonNull File file) throws IOException {
        String basePath = new File(fileDir).getCanonicalPath();
        // The trailing separator stops a sibling directory whose name merely starts with the same
        // text from passing the prefix check.
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    private WebResourceResponse doUrlFilter(@NonNull String originalUrl) {
        WebResourceResponse resource = null;
        String url;
        // Only the part after the last "?" is dropped; the stripped URL is what WebViewUrlFilter
        // matches on.
        int index = originalUrl.lastIndexOf("?");
        if (index != -1) {
            // 去掉url中的参数
            url = originalUrl.substring(0, originalUrl.lastIndexOf("?"));
        } else {
            url = originalUrl;
        }
        String filePath = WebViewUrlFilter.getInstance().filter(url);
        // An empty or null filter result means no redirect, and the method returns null.
        if (!TextUtils.isEmpty(filePath)) {
            resource = getWebResourceResponseWithUrlConnection(filePath);
        }
        return resource;
    }

    private WebResourceResponse fileToWebResource(@NonNull String mimeType, @NonNull File dataFile) {
        WebResourceResponse webResourceResponse = null;
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(dataFile);
            // The stream is handed to the response and not closed here; a missing file leaves the
            // result null.
            webResourceResponse = new WebResourceResponse(mimeType, "UTF-8", inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return webResourceResponse;
    }

    public static WebViewUrlDispatcher getInstance() {
        if (mDispatcher == null) {
            mDispatcher = new WebViewUrlDispatcher();
        }
        return mDispatcher;
    }

    /**
     * Checks run in order on the lowercased URL and stop at the first substring hit, so
     * "page.json" matches ".js" and gets "text/javascript", and ".html" matches ".htm"; anything
     * unmatched also falls back to "text/javascript".
     */
    private String getMineTypeWithUrl(@NonNull String url) {
        String mimeType = "text/javascript";
        url = url.toLowerCase();
        if (url.contains(".js")) {
            mimeType = "text/javascript";
        } else if (url.contains(".htm")) {
            mimeType = "text/html";
        } else if (url.contains(".css")) {
            mimeType = "text/css";
        } else if (url.contains(".png")) {
            mimeType = "image/png";
        } else if (url.contains(".gif")) {
            mimeType = "image/gif";
        } else if (url.contains(".jpg") || url.contains(".jpeg")) {
            mimeType = "image/jpeg";
        } else if (url.contains(".mp3")) {
            mimeType = "audio/mpeg";
        } else if (url.contains(".mp4")) {
            mimeType = "video/mpeg";
        }
        return mimeType;
    }

    private WebResourceResponse getWebResourceResponseWithUrlConnection(@NonNull String url) {
        WebResourceResponse response = null;
        try {
            URL serviceUrl = new URL(url);
            HttpURLConnection httpURLConnection = (HttpURLConnection) serviceUrl.openConnection();
            httpURLConnection.setConnectTimeout(10000);
            httpURLConnection.setReadTimeout(100000); // milliseconds
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setRequestMethod("GET");
            // Any status other than 200 leaves the response null.
            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Parameters after the first ";" are dropped, so "text/html; charset=utf-8"
                // becomes "text/html"; the charset passed on is always "UTF-8".
                String contentType = TextUtils.isEmpty(httpURLConnection.getContentType()) ? "text/javascript" : httpURLConnection.getContentType();
                String[] split = contentType.split(";");
                if (split.length > 1) {
                    contentType = split[0];
                }
                InputStream inputStream = httpURLConnection.getInputStream();
                response = new WebResourceResponse(contentType, "UTF-8", inputStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    public WebResourceResponse dispatchUrl(@NonNull String url) {
        WebResourceResponse response;
        // Only URLs starting with the custom prefix reach the files-directory and asset lookup;
        // every other URL is answered by the filter or not at all.
        if (url.startsWith("thinkivenative://")) {
            //自定义协议处理
            response = dispatchSelfProtocolUrl(url);
        } else {
            //其他url走过滤器
            response = doUrlFilter(url);
        }
        return response;
    }

}
