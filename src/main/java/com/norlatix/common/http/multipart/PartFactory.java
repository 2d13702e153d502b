/*
 * Builds string and file parts that are ready to write, with form-data defaults. Each builder
 * first clears the new part's headers. It then sets disposition, content type and transfer
 * encoding in that order, which is also the order they are written.
 */
package com.norlatix.common.http.multipart;

import java.io.File;
import java.io.UnsupportedEncodingException;

/**
 * 这是一个工厂类，将stringpart与filepart的创建封装，用户可以直接调用createStringPart或createFilePart方法，
 * 也可以调用createStringPartWithHeaders或createFilePartWithHeaders方法自己设置多部分请求的相应信息。
 */

public class PartFactory {

    /**
     * Example: createStringPart("k", "v") gives Content-Disposition form-data; name="k",
     * Content-Type text/plain; charset=UTF-8 and Content-Transfer-Encoding binary. The body is v
     * followed by CRLF.
     */
    public static StringPart createStringPart(String key, String value) throws UnsupportedEncodingException {
        return PartFactory.createStringPartWithHeaders(key, value, MultipartConstants.FORM_DATA, MultipartConstants.CONTENT_TYPE_TEXT_PLAIN, MultipartConstants.ENCODING_BINARY, MultipartConstants.CHARSET_UTF8);
    }

    public static StringPart createStringPartWithHeaders(String name, String text, String disposition,
                                                         String contentType, String encoding, String charset) throws UnsupportedEncodingException {
        StringPart part = new StringPart(text, charset);
        part.getHeaders().clear();
        part.setFormDisposition(disposition, name);
        part.setTextContentType(contentType, charset);
        part.setContentTransferEncoding(encoding);
        return part;
    }

    public static FilePart createFilePart(File filePath, String key) {
        return createFilePartWithHeaders(filePath, key, MultipartConstants.FORM_DATA, MultipartConstants.CONTENT_TYPE_OCTET_STREAM, MultipartConstants.ENCODING_BINARY);
    }

    public static FilePart createFilePartWithHeaders(File file, String key, String disposition,
                                                     String contentType, String encoding) {
        // Returns null instead of throwing when the file is null or does not exist, so callers
        // must check the result before writing it.
        if (file == null || !file.exists()) {
            return null;
        }
        FilePart part = new FilePart(file);
        part.getHeaders().clear();
        part.setFileDisposition(disposition, key);
        part.setContentType(contentType);
        part.setContentTransferEncoding(encoding);
        return part;
    }
}
