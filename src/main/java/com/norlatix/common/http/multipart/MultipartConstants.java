/*
 * String constants for building multipart bodies: header names, connection and transfer values,
 * charset names, content-transfer-encoding values, media types, and the CRLF and dash-dash
 * delimiters.
 */
package com.norlatix.common.http.multipart;

/**
 * 多部分请求中需要用到的常量
 */
public class MultipartConstants {
    // Header
    public static final String CONTENT_TRANSFER_ENCODING = "Content-Transfer-Encoding";
    public static final String CONTENT_DISPOSITION = "Content-Disposition";
    public static final String CONTENT_LENGTH = "Content-Length";
    public static final String CONTENT_TYPE = "Content-Type";

    // Connection
    public static final String CONNECTION_CLOSE = "Close";
    public static final String CONNECTION_KEEP_ALIVE = "Keep-Alive";
    public static final String TRANSFER_CHUNKED = "chunked";
    public static final String IDENTITY = "identity";

    // Charset
    public static final String CHARSET_UTF8 = "UTF-8";
    public static final String CHARSET_UTF16 = "UTF-16";
    public static final String CHARSET_US_ASCII = "US-ASCII";
    public static final String CHARSET_ASCII = "ASCII";
    public static final String CHARSET_ISO_8859_1 = "ISO-8859-1";

    // Encoding
    public static final String ENCODING_BASE64 = "base64";
    public static final String ENCODING_8BIT = "8bit";
    /**
     * The transfer encoding FilePart uses when given an empty value, and the one PartFactory
     * passes by default.
     */
    public static final String ENCODING_BINARY = "binary";

    // Media types
    public static final String DEFAULT_CHARSET = CHARSET_UTF8;
    public static final String ALT_CHARSET_US_ASCII = CHARSET_US_ASCII;
    /**
     * The default Content-Type for FilePart when none is given. CONTENT_TYPE_TEXT_PLAIN below
     * plays the same role for StringPart.
     */
    public static final String CONTENT_TYPE_OCTET_STREAM = "application/octet-stream";
    public static final String CONTENT_TYPE_TEXT_PLAIN = "text/plain";

    // Parameters
    public static final String CHARSET_PARAM = "; charset=";
    /**
     * The fallback disposition for both part kinds. CHARSET_PARAM just above goes between the
     * media type and the charset name, as in text/plain; charset=UTF-8.
     */
    public static final String FORM_DATA = "form-data";

    // Other parameters
    public static final String CONTENT_TYPE_OCTET_STREAM_ALT = "application/octet-stream";

    // Multi-part
    public static final String CRLF = "\r\n";
    /**
     * Placed before the boundary to form a delimiter line. AbstractPart writes the same two dashes
     * as a literal.
     */
    public static final String TWO_HYPHENS = "--";
}
