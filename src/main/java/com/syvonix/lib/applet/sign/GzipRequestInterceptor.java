/*
 * Compresses outgoing request bodies with gzip when the request already carries a
 * "Content-Encoding: gzip" header. Other requests pass through unchanged. The body is first
 * wrapped in ChunkedRequestBody, which streams it through a GzipSink with unknown length. It is
 * then fully written into an in-memory Buffer held by GzipRequestBody, so the compressed size
 * becomes a fixed Content-Length.
 */
package com.syvonix.lib.applet.sign;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GzipRequestInterceptor implements Interceptor {

    @NotNull
    @Override
    public Response intercept(@NotNull Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        RequestBody body = request.body();
        // The header is only read, never added or removed, so callers opt in by setting it
        // themselves.
        if (body == null || !"gzip".equals(request.header("Content-Encoding"))) {
            return chain.proceed(request);
        }
        Request gzipRequest = request.newBuilder()
                .method(request.method(), forceContentLength(gzip(body)))
                .build();
        return chain.proceed(gzipRequest);
    }

    private final RequestBody gzip(RequestBody body) {
        return new ChunkedRequestBody(body);
    }

    /**
     * The whole compressed body is held in memory. A body compressing to 2048 bytes reports a
     * contentLength of 2048.
     */
    private final RequestBody forceContentLength(RequestBody requestBody) throws IOException {
        Buffer buffer = new Buffer();
        requestBody.writeTo(buffer);
        return new GzipRequestBody(requestBody, buffer);
    }

    public static final class ChunkedRequestBody extends RequestBody {
        final RequestBody body;

        ChunkedRequestBody(RequestBody body) {
            this.body = body;
        }

        @Override
        @Nullable
        public MediaType contentType() {
            RequestBody body = this.body;
            return body != null ? body.contentType() : null;
        }

        @Override
        public long contentLength() {
            // -1 tells OkHttp the length is unknown.
            return -1L;
        }

        @Override
        public void writeTo(@NotNull BufferedSink sink) throws IOException {
            BufferedSink buffer = Okio.buffer(new GzipSink(sink));
            RequestBody body = this.body;
            if (body != null) {
                body.writeTo(buffer);
            }
            // Closing finishes the gzip stream and writes its trailer; skipping it leaves the
            // output truncated.
            buffer.close();
        }
    }

    public static final class GzipRequestBody extends RequestBody {
        final RequestBody body;
        final Buffer buffer;

        GzipRequestBody(RequestBody body, Buffer buffer) {
            this.body = body;
            this.buffer = buffer;
        }

        @Override
        @Nullable
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return buffer.size();
        }

        @Override
        public void writeTo(@NotNull BufferedSink sink) throws IOException {
            // snapshot copies without consuming the buffer, so repeated writes, such as retries,
            // send the same bytes and contentLength stays correct.
            sink.write(buffer.snapshot());
        }
    }

    public static final class Companion {
        private Companion() {
        }

    }
}
