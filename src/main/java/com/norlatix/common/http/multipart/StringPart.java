/*
 * A multipart part holding a fixed text value, encoded once in the constructor. Its setters fall
 * back to form-data and text/plain when given empty values, and setTextContentType adds a charset
 * parameter to the content type.
 */
package com.norlatix.common.http.multipart;

import android.text.TextUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class StringPart extends AbstractPart {
    /**
     * The encoded text plus a trailing CRLF, so the body already ends its line before the next
     * boundary.
     */
    private byte[] content;

    /**
     * A null charset means UTF-8. An unknown charset name throws UnsupportedEncodingException here
     * rather than at write time. The charset used for these bytes is separate from the one later
     * written in Content-Type, so both should get the same value, as PartFactory does.
     */
    StringPart(String source, String charset) throws UnsupportedEncodingException {
        if (source == null) {
            throw new IllegalArgumentException("Source string may not be null");
        }
        if (charset == null) {
            charset = MultipartConstants.DEFAULT_CHARSET;
        }
        content = (source + MultipartConstants.CRLF).getBytes(charset);
    }

    /**
     * For key k this yields form-data; name="k". An empty key leaves only the disposition type,
     * with no name parameter.
     */
    public void setFormDisposition(String disposition, String key) {
        if (disposition == null || disposition.length() == 0) {
            disposition = MultipartConstants.FORM_DATA;
        }
        StringBuilder stringBuilder = new StringBuilder(disposition);
        if (!TextUtils.isEmpty(key)) {
            stringBuilder.append("; name=\"").append(key).append("\"");
        }
        setContentDisposition(stringBuilder.toString());
    }

    /**
     * Example: with (null, null) the header becomes text/plain; charset=UTF-8.
     */
    public void setTextContentType(String contentType, String charset) {
        if (contentType == null || contentType.length() == 0) {
            contentType = MultipartConstants.CONTENT_TYPE_TEXT_PLAIN;
        }
        if (charset == null || charset.length() == 0) {
            charset = MultipartConstants.DEFAULT_CHARSET;
        }
        // The value built here is never empty, so the fallback in setContentType does not apply to
        // it.
        setContentType(new StringBuilder(contentType).append(MultipartConstants.CHARSET_PARAM).append(charset).toString());
    }

    @Override
    public void setContentType(String contentType) {
        if (contentType == null || contentType.length() == 0) {
            contentType = MultipartConstants.CONTENT_TYPE_TEXT_PLAIN;
        }
        super.setContentType(contentType);
    }

    @Override
    public void setContentDisposition(String disposition) {
        if (disposition == null || disposition.length() == 0) {
            disposition = MultipartConstants.FORM_DATA;
        }
        super.setContentDisposition(disposition);
    }

    @Override
    public void setContentTransferEncoding(String encoding) {
        if (encoding == null || encoding.length() == 0) {
            // An empty encoding falls back to 8bit here, while the factory passes binary by
            // default.
            encoding = MultipartConstants.ENCODING_8BIT;
        }
        super.setContentTransferEncoding(encoding);
    }

    @Override
    public void writeBody(OutputStream output) throws IOException {
        if (output == null) {
            throw new IllegalArgumentException("Output stream may not be null");
        }
        output.write(content);
        output.flush();
    }
}
