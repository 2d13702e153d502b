/*
 * A multipart part whose body is the bytes of a file on disk, copied in chunks when the part is
 * written. Its setters replace empty values with file defaults: form-data disposition,
 * application/octet-stream type and binary transfer encoding.
 */
package com.norlatix.common.http.multipart;

import com.norlatix.common.data.CryptoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FilePart extends AbstractPart {
    /**
     * Must be non-null. It is opened again on each writeBody call, so the file has to exist when
     * the part is written, not only when it is created.
     */
    protected final File file;

    FilePart(File source) {
        if (source == null) {
            throw new IllegalArgumentException("File may not be null");
        }
        file = source;
    }

    /**
     * For a file named photo.png and the key avatar, this builds form-data; name="avatar";
     * filename="photo.png". With no key, the name comes from CryptoUtils.getFileKey for the file.
     * The key and the file name are inserted as they are, without escaping.
     */
    public void setFileDisposition(String disposition, String key) {
        if (disposition == null || disposition.length() == 0) {
            disposition = MultipartConstants.FORM_DATA;
        }
        StringBuilder sb = new StringBuilder(disposition);
        if (key == null || key.length() == 0) {
            key = CryptoUtils.getFileKey(file);
        }
        sb.append("; name=\"").append(key).append("\"");
        sb.append("; filename=\"").append(file.getName()).append("\"");
        super.setContentDisposition(sb.toString());
    }

    @Override
    public void setContentTransferEncoding(String encoding) {
        if (encoding == null || encoding.length() == 0) {
            encoding = MultipartConstants.ENCODING_BINARY;
        }
        super.setContentTransferEncoding(encoding);
    }

    @Override
    public void setContentType(String contentType) {
        if (contentType == null || contentType.length() == 0) {
            contentType = MultipartConstants.CONTENT_TYPE_OCTET_STREAM;
        }
        super.setContentType(contentType);
    }

    /**
     * Any disposition set here goes through setFileDisposition, so the name and filename
     * parameters are always appended.
     */
    @Override
    public void setContentDisposition(String disposition) {
        setFileDisposition(disposition, null);
    }

    @Override
    public void writeBody(OutputStream output) throws IOException {
        if (output == null) {
            throw new IllegalArgumentException("Output stream may not be null");
        }
        InputStream inputStream = new FileInputStream(file);
        try {
            byte[] buffer = new byte[4096];
            while (true) {
                int length = inputStream.read(buffer);
                if (length == -1) {
                    break;
                }
                output.write(buffer, 0, length);
            }
            output.flush();
        } finally {
            inputStream.close();
        }
    }
}
