/*
 * Contract for one multipart part: it writes itself to a stream and exposes its disposition, type
 * and transfer-encoding headers.
 */
package com.norlatix.common.http.multipart;

import java.io.IOException;
import java.io.OutputStream;

public interface MultipartPart {
    void writeTo(OutputStream outputStream) throws IOException;

    Header getContentDisposition();

    Header getContentType();

    Header getContentTransferEncoding();
}
