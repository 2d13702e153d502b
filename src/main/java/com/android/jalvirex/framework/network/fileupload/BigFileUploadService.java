/*
 * Uploads a byte array to a server in fixed-size blocks, sending one multipart POST per block, and
 * saves resume state in preferences under keys prefixed by the content digest. Each public upload
 * method starts a thread that calls the private uploadFile. That method reports any saved progress
 * once, then loops: it picks a sequence number, slices that block, builds the token and body with
 * FileUploadUtil, and sends them through httpUploadFile until the server answers -1 or fails.
 * callbackProgress both notifies the listener and persists progress, so it needs KEY_HEADER set
 * first. Block size and app key are static and shared, while getInstance returns a new object each
 * time.
 */
package com.android.jalvirex.framework.network.fileupload;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.jalvirex.framework.util.EncryptUtil;
import com.android.jalvirex.framework.util.FileUtil;
import com.android.jalvirex.framework.util.PreferencesUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class BigFileUploadService {

    /**
     * Read on every loop pass and shared by all instances; block n starts at byte
     * (n-1)*BLOCK_SIZE.
     */
    private static int      BLOCK_SIZE       = 1024 * 1024;
    /**
     * The current content digest, set at the start of the private uploadFile and used as the
     * prefix of every preferences key, including those callbackProgress writes.
     */
    private        String   KEY_HEADER;
    /**
     * Read by FileUploadUtil.buildFileToken for every block, so it should be set through
     * initContext before uploading.
     */
    public  static String   mAppKey;
    /**
     * Stays null until the first private uploadFile call on this instance; once set, saved
     * progress is not reported again.
     */
    private        UploadProgressBean progressBean;
    
    /**
     * Clamps uploadByte to totalByte, so an overshoot from whole-block counting becomes exactly
     * 1.0: with 2,500,000 total and 1,048,576-byte blocks, a passed 3,145,728 turns into
     * 2,500,000.
     */
    private void callbackProgress(long totalByte, long uploadByte, OnUploadProgressFunc uploadProgressFunc) {
        if (uploadByte > totalByte) {
            uploadByte = totalByte;
        }
        float progress = uploadByte == totalByte ? 1.0f : (uploadByte * 1.0f) / totalByte;
        UploadProgressBean uploadProgressBean = new UploadProgressBean();
        uploadProgressBean.setBytesTotal(totalByte);
        uploadProgressBean.setBytesLoaded(uploadByte);
        uploadProgressBean.setProgress(progress);
        if (uploadProgressFunc != null) {
            uploadProgressFunc.onProgress(uploadProgressBean);
        }

        // These two values are what the first call of the private uploadFile reads back to report
        // resumed progress.
        PreferencesUtil.putLong(JalvirexInitializer.getInstance().getContext(), KEY_HEADER + "_file_upload_bytes_loaded", uploadByte);
        PreferencesUtil.putFloat(JalvirexInitializer.getInstance().getContext(), KEY_HEADER + "_file_upload_progress", progress);
    }

    /**
     * Not a singleton: each call gives fresh KEY_HEADER and progressBean state.
     */
    public static BigFileUploadService getInstance() {
        return new BigFileUploadService();
    }

    /**
     * Writes the prebuilt body in one POST and turns a 200 JSON reply into a FileUploadResp; a
     * non-200 status or any exception gives null instead.
     */
    private FileUploadResp httpUploadFile(String url, byte[] bodyData) {
        DataOutputStream  outputStream    = null;
        InputStream       httpInputStream = null;
        InputStreamReader streamReader    = null;
        BufferedReader    reader          = null;
        FileUploadResp    result          = null;
        try {
            URL urlObj = new URL(url);
            HttpURLConnection con = (HttpURLConnection) urlObj.openConnection();
            // 设置允许输入、输出，不使用Cache
            con.setDoInput(true);
            // The request body is written only after output is enabled.
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setConnectTimeout(30000);// 连接超时为30秒
            con.setReadTimeout(30000); // 读取超时为30秒
            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");
            // This boundary has to match the one FileUploadUtil writes before each part and in the
            // closing line.
            con.setRequestProperty("Content-Type", "multipart/form-data" + ";boundary=" + "----WebKitFormBoundaryUFNaH6losNxu4xDq");
            con.setRequestProperty("Content-Length", bodyData.length + "");
            outputStream = new DataOutputStream(con.getOutputStream());
            outputStream.write(bodyData);
            outputStream.flush();
            
            int status = con.getResponseCode();
            // Any other status leaves result null, which the caller reports as a server error.
            if (status == HttpURLConnection.HTTP_OK) {
                // 得到输入流并转换成json串
                httpInputStream = con.getInputStream();
                streamReader = new InputStreamReader(httpInputStream);
                reader = new BufferedReader(streamReader);
                StringBuffer sb = new StringBuffer();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                String jsonStr = sb.toString();
                // Expects {"code","msg","data":{"nextSequenceNo","filePath"}}; optInt gives 0 for
                // a missing code, which the caller treats as success, and a missing data object
                // makes the next lines throw, so null is returned.
                JSONObject jResp = new JSONObject(jsonStr);
                int code = jResp.optInt("code");
                String msg = jResp.optString("msg");
                JSONObject data = jResp.optJSONObject("data");
                int nextSequenceNo = data.optInt("nextSequenceNo");
                String filePath = data.optString("filePath");
                result = new FileUploadResp();
                result.setCode(code);
                result.setMsg(msg);
                result.setFilePath(filePath);
                result.setNextSequenceNo(nextSequenceNo);
            }
            
            return result;
        } catch(Exception e) {
        } finally {
            // The streams are closed in the finally block whether the method returns early or
            // throws.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                }
            }
            
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            
            if (streamReader != null) {
                try {
                    streamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            
            if (httpInputStream != null) {
                try {
                    httpInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        return null;
    }

    /**
     * Example: 512 becomes 1024, while 2048 is kept.
     */
    public static void initBlockSize(int size) {
        BLOCK_SIZE = (size >= 1024) ? size : 1024;
    }

    public static void initContext(String appKey) {
        BigFileUploadService.mAppKey = appKey;
    }
    
    /**
     * Reads the whole file into memory on a new thread and resumes from saved state by passing
     * sequence -1.
     */
    public void uploadFile(String url, String filePath, OnCallBackFunc callBackFunc, OnUploadProgressFunc uploadProgressFunc) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] fileDatas = FileUtil.readFileByteArray(filePath);
                    String fileName = FileUtil.getFileName(filePath);
                    uploadFile(url, fileDatas, fileName, -1 ,callBackFunc, uploadProgressFunc);
                    // After a successful read, the private method reports its own outcome, so the
                    // read-error path below is skipped.
                    return;
                } catch (Exception e) {
                }
                // A read failure sends an all-zero progress bean, then a code -1 response.
                if (uploadProgressFunc != null) {
                    uploadProgressFunc.onProgress(new UploadProgressBean());
                }
                if (callBackFunc == null) {
                    return;
                }
                FileUploadResp errorMsg = new FileUploadResp();
                errorMsg.setCode(-1);
                errorMsg.setMsg("文件读取异常");
                callBackFunc.onCallback(errorMsg);
            }
        }).start();
    }
    
    /**
     * Like uploadFile, but the bytes are already in memory, so there is no read step.
     */
    public void uploadFileData(final String url, final byte[] fileDatas, final String fileName, final OnCallBackFunc callBackFunc, final OnUploadProgressFunc uploadProgressFunc) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                uploadFile(url, fileDatas, fileName, -1 ,callBackFunc, uploadProgressFunc);
            }
        }).start();
    }
    
    /**
     * Sends one block and then loops for the next block, all on the same thread. Callbacks run on
     * that worker thread, not the UI thread.
     */
    private void uploadFile(String url, byte[] fileDatas, String fileName, int sequenceNo, OnCallBackFunc callBackFunc, OnUploadProgressFunc uploadProgressFunc) {
        // Null or empty data produces no request, only a zero progress bean and a code -1
        // response.
        if (fileDatas == null || fileDatas.length == 0) {
            if (uploadProgressFunc != null) {
                uploadProgressFunc.onProgress(new UploadProgressBean());
            }
            if (callBackFunc != null) {
                FileUploadResp errorMsg = new FileUploadResp();
                errorMsg.setCode(-1);
                errorMsg.setMsg("文件内容不可为空!");
                callBackFunc.onCallback(errorMsg);
            }
            return;
        }
        try {
            // Saved state is keyed by the content digest, not the path or name, so the same bytes
            // resume under any file name.
            String fileMD5      = EncryptUtil.encryptToMD5(fileDatas);
            KEY_HEADER = fileMD5;
            
            // Only the first call on an instance reports the saved progress. Later calls skip this
            // because the field is already set.
            if (progressBean == null) {
                progressBean = new UploadProgressBean();
                // Content never seen, or uploaded to completion, reads back as 0 and 0.0.
                long lastBytesLoaded = PreferencesUtil.getLong(JalvirexInitializer.getInstance().getContext(), KEY_HEADER + "_file_upload_bytes_loaded", 0L);
                float lastProgress = PreferencesUtil.getFloat(JalvirexInitializer.getInstance().getContext(), KEY_HEADER + "_file_upload_progress", 0.0f);
                progressBean.setBytesTotal(fileDatas.length);
                progressBean.setBytesLoaded(lastBytesLoaded);
                progressBean.setProgress(lastProgress);
                if (uploadProgressFunc != null) {
                    uploadProgressFunc.onProgress(progressBean);
                }
            }
            
            // One pass per block: while the server answers with a next sequence number, the loop
            // sends that block.
            while (true) {
                // Ceiling division: 2,500,000 bytes with 1,048,576-byte blocks gives 3 blocks.
                long totalBlock     = FileUploadUtil.getTotalBlock(fileDatas.length, BLOCK_SIZE);
            
                // On the first pass, -1 means the saved next number is used, with 1 as the
                // default; later passes use the server's number carried in sequenceNo.
                int currSequenceNo  = sequenceNo == -1 ? PreferencesUtil.getInt(JalvirexInitializer.getInstance().getContext(), KEY_HEADER + "_file_upload_next_sequence_no", 1) : sequenceNo;
                byte[] blockData    = FileUtil.getByteBlock(fileDatas, (currSequenceNo - 1) * BLOCK_SIZE, BLOCK_SIZE);
                String fileToken    = FileUploadUtil.buildFileToken(fileName, fileMD5, totalBlock, currSequenceNo, blockData);
                byte[] bodyData     = FileUploadUtil.buildBody(fileName, fileMD5, totalBlock, currSequenceNo, blockData, fileToken);
                FileUploadResp resp = httpUploadFile(url, bodyData);
                if (resp != null) {
                    if (resp.getCode() == 0) {
                        if (resp.getNextSequenceNo() != -1) {
                            // Progress counts whole blocks sent: after block 1 of the
                            // 2,500,000-byte example this is 1,048,576 bytes, about 0.419.
                            callbackProgress(fileDatas.length, BLOCK_SIZE * currSequenceNo, uploadProgressFunc);
                            // Saving the server's number before continuing lets an interrupted run
                            // start again at that block.
                            PreferencesUtil.putInt(JalvirexInitializer.getInstance().getContext(), KEY_HEADER + "_file_upload_next_sequence_no", resp.getNextSequenceNo());
                            sequenceNo = resp.getNextSequenceNo();
                            continue;
                        } else {
                            callbackProgress(fileDatas.length, fileDatas.length, uploadProgressFunc);
                            // Finished, so nothing is left to resume: a later upload of the same
                            // content starts again at the first block, from no progress.
                            PreferencesUtil.putInt(JalvirexInitializer.getInstance().getContext(), KEY_HEADER + "_file_upload_next_sequence_no", 1);
                            // The server's -1 marks the last block, so the saved state is reset to
                            // block 1 with no progress.
                            PreferencesUtil.putLong(JalvirexInitializer.getInstance().getContext(), KEY_HEADER + "_file_upload_bytes_loaded", 0L);
                            PreferencesUtil.putFloat(JalvirexInitializer.getInstance().getContext(), KEY_HEADER + "_file_upload_progress", 0.0f);
                            if (callBackFunc != null) {
                                callBackFunc.onCallback(resp);
                            }
                        }
                    } else {
                        // A nonzero code passes the server's reply through and keeps the saved
                        // state, so a retry starts again at the same block.
                        if (callBackFunc != null) {
                            callBackFunc.onCallback(resp);
                        }
                    }
                } else {
                    // A null reply keeps the saved state as well, and is reported as a code -1
                    // response.
                    if (callBackFunc != null) {
                        FileUploadResp errorMsg = new FileUploadResp();
                        errorMsg.setCode(-1);
                        errorMsg.setMsg("服务器响应异常");
                        callBackFunc.onCallback(errorMsg);
                    }
                }
                // Only the continue above repeats the loop; every other outcome ends the upload
                // here.
                break;
            }
        } catch (Exception e) {
            // Any exception in the try, including one thrown by listener code, becomes a single
            // code -1 callback.
            if (callBackFunc != null) {
                FileUploadResp errorMsg = new FileUploadResp();
                errorMsg.setCode(-1);
                errorMsg.setMsg("代码出现异常");
                callBackFunc.onCallback(errorMsg);
            }
        }
    }
}
