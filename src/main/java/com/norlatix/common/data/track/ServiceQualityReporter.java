/*
 * Turns an HTTP call's URL, codes, duration and exception into a service-quality event for
 * TrackingUtils.recordServiceQuality. reportResponse and reportException classify the outcome
 * through resolveResultType and then share report, which splits the URL into scheme, host, path
 * and port.
 */
package com.norlatix.common.data.track;

import com.norlatix.common.error.TimeoutException;
import com.xiaomi.onetrack.ServiceQualityEvent;

import java.net.URI;
import java.net.URISyntaxException;

public class ServiceQualityReporter {
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAILED = 1;
    public static final int RESULT_TIMEOUT = 2;

    public static final int DEFAULT_RETRY_COUNT = 0;
    public static final int DEFAULT_STATUS_CODE = 0;

    private ServiceQualityReporter() {
    }

    private static void reportWithException(String httpUrl, int responseCode, int statusCode,
                                            long duration, Exception exception) {
        int resultType = resolveResultType(responseCode, statusCode, exception);
        // Only the simple class name is sent, such as "SocketTimeoutException", not the message.
        String exceptionName = exception == null ? null : exception.getClass().getSimpleName();
        report(httpUrl, responseCode, statusCode, resultType, DEFAULT_RETRY_COUNT, duration,
                exceptionName);
    }

    public static void report(String httpUrl, int responseCode, int statusCode, int resultType,
                              int retryCount, long duration, String exceptionName) {

        // A URL that fails to parse ends the call with no event; a null httpUrl makes the URI
        // constructor throw NullPointerException, which is not caught.
        URI httpUrlUri = null;
        try {
            httpUrlUri = new URI(httpUrl);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        if (httpUrlUri == null) {
            return;
        }
        String scheme = httpUrlUri.getScheme();
        String host = httpUrlUri.getHost();
        String path = httpUrlUri.getPath();
        int port = httpUrlUri.getPort();

        // Any resultType other than RESULT_SUCCESS or RESULT_TIMEOUT, including out-of-range
        // values, is reported as FAILED.
        TrackingUtils.recordServiceQuality(new ServiceQualityEvent.Builder()
                .setScheme(scheme)
                .setHost(host)
                .setPath(path)
                .setPort(port)
                .setResultType(resultType == RESULT_SUCCESS ? ServiceQualityEvent.ResultType.SUCCESS :
                        (resultType == RESULT_TIMEOUT ? ServiceQualityEvent.ResultType.TIMEOUT :
                                ServiceQualityEvent.ResultType.FAILED))
                .setResponseCode(responseCode)
                .setStatusCode(statusCode)
                .setRetryCount(retryCount)
                .setExceptionTag(exceptionName)
                .setDuration(duration)
                .build());
    }

    public static void reportResponse(String httpUrl, int responseCode, int statusCode, long duration) {
        reportWithException(httpUrl, responseCode, statusCode, duration, null);
    }

    public static void reportException(String httpUrl, int responseCode,
                                       Exception exception, long duration) {
        // The status code is fixed at 0, so an exception report can never count as success: it is
        // TIMEOUT for this package's TimeoutException and FAILED otherwise.
        reportWithException(httpUrl, responseCode, DEFAULT_STATUS_CODE, duration, exception);
    }

    private static int resolveResultType(int responseCode, int statusCode, Exception exception) {
        // Success needs both codes at 200; reportResponse(url, 200, 500, 80) therefore records
        // FAILED with no exception tag.
        if (responseCode == 200 && statusCode == 200) {
            return RESULT_SUCCESS;
        }

        if (exception != null && (exception instanceof TimeoutException)) {
            return RESULT_TIMEOUT;
        }

        return RESULT_FAILED;
    }


}
