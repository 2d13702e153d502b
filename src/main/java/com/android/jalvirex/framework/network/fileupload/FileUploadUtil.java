/*
 * Builds the multipart body and the per-block token for one upload request, and counts the blocks
 * for a given size. Each part starts with two dashes plus the boundary that httpUploadFile puts in
 * its Content-Type header, and the body ends with that boundary followed by a trailing "--". The
 * token is a digest computed over the same field values that the body carries.
 */
package com.android.jalvirex.framework.network.fileupload;

import com.android.jalvirex.framework.util.EncryptUtil;

import java.io.ByteArrayOutputStream;

public class FileUploadUtil {
    /**
     * 构造请求体
     */
    public static byte[] buildBody(String fileName, String fileMd5, long totalBlock, int currBlockSeq, byte[] blockData, String fileToken) {
        // Parts go in a fixed order, fileName, fileMD5, totalBlock, sequenceNo, blockData,
        // fileToken, followed by the end marker; if a write throws, the bytes written so far are
        // still returned.
        ByteArrayOutputStream boss = new ByteArrayOutputStream();
        try {
            boss.write(buildFormItem("fileName", fileName));

            boss.write(buildFormItem("fileMD5", fileMd5));

            boss.write(buildFormItem("totalBlock", totalBlock + ""));

            boss.write(buildFormItem("sequenceNo", currBlockSeq + ""));

            boss.write(buildFileItem("blockData", fileName, blockData));

            boss.write(buildFormItem("fileToken", fileToken));

            boss.write(buildHttpUploadDataEnd());
        } catch (Exception e) {
        }
        byte[] data = boss.toByteArray();
        try {
            boss.close();
        } catch (Exception e) {
        }
        return data;
    }

    /**
     * 构造文件请求体
     */
    private static byte[] buildFileItem(String fieldName, String fileName, byte[] fileData) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Unlike a form item, this part carries a filename, and its raw bytes follow under an
        // application/octet-stream header.
        sb.append("Content-Disposition: form-data; name=\"" + fieldName + "\"; " + "filename=\"" + fileName + "\"");
        ByteArrayOutputStream boss = new ByteArrayOutputStream();
        boss.write(("------WebKitFormBoundaryUFNaH6losNxu4xDq" + "\r\n" + sb.toString() + "\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes());
        boss.write(fileData);
        boss.write("\r\n".getBytes());
        byte[] data = boss.toByteArray();
        try {
            boss.close();
        } catch (Exception e) {
        }
        return data;
    }

    /**
     * 构造token
     */
    public static String buildFileToken(String fileName, String fileMd5, long totalBlock, int currBlockSeq, byte[] blockData) throws Exception {
        // The token covers the app key, the same field values as the body, and the raw block
        // bytes, so changing any of them changes the token.
        String appKey = BigFileUploadService.mAppKey;
        ByteArrayOutputStream boss = new ByteArrayOutputStream();
        // The name=value pairs are joined with no separator; getBytes() here uses the platform
        // default charset.
        boss.write(("appKey=" + appKey + "fileName=" + fileName + "fileMD5=" + fileMd5 + "totalBlock=" + totalBlock + "sequenceNo=" + currBlockSeq + "blockData=").getBytes());
        boss.write(blockData);
        byte[] bytes = boss.toByteArray();
        try {
            boss.close();
        } catch (Exception e) {
        }
        return EncryptUtil.encryptToMD5(bytes);
    }

    /**
     * 构造键值对请求体
     */
    private static byte[] buildFormItem(String fieldName, String fieldValue) {
        StringBuilder strBuilder = new StringBuilder();
        // The value follows a blank line as plain text, ended by CRLF.
        strBuilder.append("Content-Disposition: form-data; " + "name=\"" + fieldName + "\"");
        return ("------WebKitFormBoundaryUFNaH6losNxu4xDq" + "\r\n" + strBuilder.toString() + "\r\n\r\n" + fieldValue + "\r\n").getBytes();
    }

    /**
     * 构造请求体结束符
     */
    private static byte[] buildHttpUploadDataEnd() {
        return ("------WebKitFormBoundaryUFNaH6losNxu4xDq--" + "\r\n").getBytes();
    }

    /**
     * 计算总块数
     */
    public static long getTotalBlock(long dataBytesSize, int blockSize) {
        // Ceiling division: 2,500,000 / 1,048,576 gives 2 with remainder 402,848, so 3; exactly
        // 2,097,152 gives 2.
        long result = dataBytesSize / blockSize;
        result = dataBytesSize % blockSize > 0 ? result + 1 : result;
        return result;
    }

}
