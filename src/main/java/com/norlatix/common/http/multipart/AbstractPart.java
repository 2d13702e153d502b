/*
 * Holds the headers of one part of a multipart body and writes them out, while subclasses supply
 * the content through writeBody. All header setters build a Header from a string and pass it to
 * HeaderList.setHeader. Setting a header again replaces the earlier one in place and keeps its
 * position. writeWithBoundary prints the dash-dash boundary line and then calls writeTo. writeTo
 * emits each header followed by CRLF, then a blank CRLF line, then the subclass body.
 */
package com.norlatix.common.http.multipart;

import android.text.TextUtils;

import java.io.IOException;
import java.io.OutputStream;

// 继承这个类的各种part负责构造各个多部分请求需要的头部与主要内容
public abstract class AbstractPart implements MultipartPart {
    /**
     * Shared with subclasses and with callers through getHeaders; the order of this list is the
     * order the headers are written to the stream.
     */
    protected HeaderList headers = new HeaderList();

    @Override
    public Header getContentDisposition() {
        return headers.getHeader(MultipartConstants.CONTENT_DISPOSITION);
    }

    @Override
    public Header getContentTransferEncoding() {
        return headers.getHeader(MultipartConstants.CONTENT_TRANSFER_ENCODING);
    }

    public HeaderList getHeaders() {
        return headers;
    }

    @Override
    public Header getContentType() {
        return headers.getHeader(MultipartConstants.CONTENT_TYPE);
    }

    // 构造各个多部分里面的头部和主要内容
    @Override
    public final void writeTo(OutputStream output) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Header h : headers.getHeaders()) {
            sb.append(h.toString()).append(MultipartConstants.CRLF);
        }
        sb.append(MultipartConstants.CRLF);
        output.write(sb.toString().getBytes());
        writeBody(output);
    }

    public void addHeader(Header header) {
        this.headers.setHeader(header);
    }

    public void setTransferEncodingHeader(Header header) {
        this.headers.setHeader(header);
    }

    public void setContentTypeHeader(Header header) {
        this.headers.setHeader(header);
    }

    /**
     * An empty or null value yields a null header, which HeaderList ignores, so an existing header
     * of that name is kept rather than removed.
     */
    public void setContentDisposition(String disposition) {
        Header header = null;
        if (!TextUtils.isEmpty(disposition)) {
            header = new Header(MultipartConstants.CONTENT_DISPOSITION, disposition);
        }
        addHeader(header);
    }

    public void setContentTransferEncoding(String encoding) {
        Header header = null;
        if (!TextUtils.isEmpty(encoding)) {
            header = new Header(MultipartConstants.CONTENT_TRANSFER_ENCODING, encoding);
        }
        setTransferEncodingHeader(header);
    }

    public void setContentType(String contentType) {
        Header header = null;
        if (!TextUtils.isEmpty(contentType)) {
            header = new Header(MultipartConstants.CONTENT_TYPE, contentType);
        }
        setContentTypeHeader(header);
    }

    /**
     * Writes only the opening delimiter for this part; the closing boundary line after the last
     * part is not written by this method.
     */
    public void writeWithBoundary(OutputStream output, String boundary) throws IOException {
        output.write(("--" + boundary + MultipartConstants.CRLF).getBytes());
        writeTo(output);
    }

    protected abstract void writeBody(OutputStream outputStream) throws IOException;
}
