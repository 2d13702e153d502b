package com.syvonix.lib.applet.api.file;

import com.syvonix.lib.applet.modules.common.CommonKt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.syvonix.lib.applet.api.ApisManager;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.interfaces.IBridge;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.model.Event;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The file-system APIs of an applet screen, called as the service calls them: through the screen's
 * API dispatch, answers coming back to the bridge under the call's callback id. The screen is
 * started directly, behind the licence check that a start from the host must pass first.
 */
@RunWith(RobolectricTestRunner.class)
public class FileApisTest {

    private final Map<String, JSONObject> answers = new HashMap<>();

    private final IBridge bridge = new IBridge() {
        @Override public void invoke(String event, String params, String callbackId) { }
        @Override public String invoke(String event, String params) { return null; }
        @Override public void publish(String viewIds, String event, String params) { }
        @Override public void webInvoke(String viewIds, String event, String params) { }
        @Override public void webPublish(String viewIds, String event, String params) { }
        @Override public void webCallback(String callbackId, String result) { }
        @Override public void callback(String callbackId, String params) {
            try {
                answers.put(callbackId, new JSONObject(params));
            } catch (Exception e) {
                throw new AssertionError(params, e);
            }
        }
    };

    private static FinAppHomeActivity screen(String appId) {
        FinAppInfo info = new FinAppInfo();
        info.setAppId(appId);
        ActivityController<FinAppHomeActivity> controller = Robolectric.buildActivity(FinAppHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FinAppHomeActivity.class)
                        .putExtra(FinAppHomeActivity.EXTRA_FIN_APP_INFO, CommonKt.getGSon().toJson(info)));
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        return controller.create().get();
    }

    private JSONObject call(ApisManager apis, String name, JSONObject params) {
        String id = String.valueOf(answers.size() + 1);
        apis.invokeApi(new Event(name, params.toString(), id), bridge);
        JSONObject answer = answers.get(id);
        assertTrue("no answer to " + name, answer != null);
        return answer;
    }

    @Test
    public void writtenUserFileIsReadBackAndOnlyUserDataIsWritable() throws Exception {
        ApisManager apis = screen("fs1").finAppletContainer.getApisManager();
        JSONObject write = new JSONObject(apis.invokeSyncApi(new Event("writeFileSync",
                new JSONObject().put("filePath", "finfile://usr/a.txt").put("data", "héllo").toString())));
        assertEquals("writeFileSync:ok", write.getString("errMsg"));
        call(apis, "appendFile", new JSONObject().put("filePath", "finfile://usr/a.txt").put("data", "!"));

        JSONObject read = call(apis, "readFile", new JSONObject().put("filePath", "finfile://usr/a.txt").put("encoding", "utf8"));
        assertEquals("readFile:ok", read.getString("errMsg"));
        assertEquals("héllo!", read.getString("data"));

        assertEquals("writeFile:fail permission denied, open finfile://tmp_1.txt", call(apis, "writeFile",
                new JSONObject().put("filePath", "finfile://tmp_1.txt").put("data", "x")).getString("errMsg"));
        assertEquals("readFile:fail no such file or directory, open finfile://usr/none.txt", call(apis, "readFile",
                new JSONObject().put("filePath", "finfile://usr/none.txt")).getString("errMsg"));
        assertEquals("nope:fail not supported", call(apis, "nope", new JSONObject()).getString("errMsg"));
        // an API without a synchronous form is refused when called synchronously
        assertEquals("request:fail not supported", new JSONObject(apis.invokeSyncApi(new Event("request", "{}")))
                .getString("errMsg"));
    }

    @Test
    public void tempFileSavedIsListedAndRemoved() throws Exception {
        FinAppHomeActivity activity = screen("fs2");
        ApisManager apis = activity.finAppletContainer.getApisManager();
        File temp = new File(activity.getMAppConfig().getMiniAppTempPathWithUserId(activity), "tmp_42.txt");
        Files.write(temp.toPath(), "data".getBytes(StandardCharsets.UTF_8));

        JSONObject saved = call(apis, "saveFile", new JSONObject().put("tempFilePath", "finfile://tmp_42.txt"));
        assertEquals("finfile://store_42.txt", saved.getString("savedFilePath"));
        assertTrue(!temp.exists());
        JSONObject list = call(apis, "getSavedFileList", new JSONObject());
        assertEquals(1, list.getJSONArray("fileList").length());
        assertEquals("finfile://store_42.txt", list.getJSONArray("fileList").getJSONObject(0).getString("filePath"));
        assertEquals(4, list.getJSONArray("fileList").getJSONObject(0).getInt("size"));
        assertEquals("8d777f385d3dfec8815d20f7496026dc", call(apis, "getFileInfo",
                new JSONObject().put("filePath", "finfile://store_42.txt")).getString("digest"));

        assertEquals("removeSavedFile:ok", call(apis, "removeSavedFile",
                new JSONObject().put("filePath", "finfile://store_42.txt")).getString("errMsg"));
        assertEquals(0, call(apis, "getSavedFileList", new JSONObject()).getJSONArray("fileList").length());
    }

    @Test
    public void directoriesAndDescriptors() throws Exception {
        ApisManager apis = screen("fs3").finAppletContainer.getApisManager();
        assertEquals("mkdir:ok", call(apis, "mkdir", new JSONObject().put("dirPath", "finfile://usr/d/e")
                .put("recursive", true)).getString("errMsg"));
        // the service's USER_DATA_PATH, the user-data root
        assertEquals("[\"d\"]", call(apis, "readdir", new JSONObject().put("dirPath", "finfile://usr")).getJSONArray("files").toString());
        assertEquals("stat:ok", call(apis, "stat", new JSONObject().put("path", "finfile://usr")).getString("errMsg"));
        String fd = new JSONObject(apis.invokeSyncApi(new Event("openSync",
                new JSONObject().put("filePath", "finfile://usr/d/e/f.txt").put("flag", "w+").toString()))).getString("data");
        JSONObject write = call(apis, "write", new JSONObject().put("fd", fd).put("data", "abc").put("encoding", "utf8"));
        assertEquals("write:ok", write.getString("errMsg"));
        call(apis, "close", new JSONObject().put("fd", fd));

        assertEquals("[\"f.txt\"]", call(apis, "readdir", new JSONObject().put("dirPath", "finfile://usr/d/e"))
                .getJSONArray("files").toString());
        assertEquals("rmdir:fail directory not empty", call(apis, "rmdir",
                new JSONObject().put("dirPath", "finfile://usr/d")).getString("errMsg"));
        assertEquals("rmdir:ok", call(apis, "rmdir", new JSONObject().put("dirPath", "finfile://usr/d")
                .put("recursive", true)).getString("errMsg"));
        assertEquals("access:fail no such file or directory finfile://usr/d", call(apis, "access",
                new JSONObject().put("path", "finfile://usr/d")).getString("errMsg"));
    }

    @Test
    public void tempFileIsReadThroughItsDescriptorAndAFolderIsNotOpenedForWriting() throws Exception {
        FinAppHomeActivity activity = screen("fs6");
        ApisManager apis = activity.finAppletContainer.getApisManager();
        File temp = new File(activity.getMAppConfig().getMiniAppTempPathWithUserId(activity), "tmp_r.txt");
        Files.write(temp.toPath(), "data".getBytes(StandardCharsets.UTF_8));
        String fd = call(apis, "open", new JSONObject().put("filePath", "finfile://tmp_r.txt").put("flag", "r")).getString("fd");
        JSONObject read = call(apis, "read", new JSONObject().put("fd", fd).put("arrayBufferLength", 4).put("length", 4));
        assertEquals("read:ok", read.getString("errMsg"));
        assertEquals(4, read.getInt("bytesRead"));
        assertEquals("ZGF0YQ==", read.getString("base64")); // "data"

        call(apis, "mkdir", new JSONObject().put("dirPath", "finfile://usr/d"));
        assertEquals("open:fail", call(apis, "open", new JSONObject().put("filePath", "finfile://usr/d")
                .put("flag", "w")).getString("errMsg"));
    }

    @Test
    public void chosenFileComesBackAsATempFileOfTheCall() throws Exception {
        FinAppHomeActivity activity = screen("fs4");
        ApisManager apis = activity.finAppletContainer.getApisManager();
        apis.invokeApi(new Event("chooseMessageFile", "{\"count\":1}", "7"), bridge);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertTrue(answers.isEmpty());

        File picked = new File(activity.getCacheDir(), "picked.txt");
        Files.write(picked.toPath(), "chosen".getBytes(StandardCharsets.UTF_8));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        JSONObject answer = answers.get("7");
        assertEquals("chooseMessageFile:ok", answer.getString("errMsg"));
        JSONObject temp = answer.getJSONArray("tempFiles").getJSONObject(0);
        assertEquals(6, temp.getInt("size"));
        assertEquals("chosen", call(apis, "readFile", new JSONObject().put("filePath", temp.getString("path"))
                .put("encoding", "utf8")).getString("data"));
    }

    @Test
    public void zipIsReadAndUnpackedOnlyInsideTheTargetFolder() throws Exception {
        FinAppHomeActivity activity = screen("fs5");
        ApisManager apis = activity.finAppletContainer.getApisManager();
        File usr = new File(activity.getMAppConfig().getUserDataFileAbsolutePath(activity, "finfile://usr/"));
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(new File(usr, "p.zip").toPath()))) {
            zip.putNextEntry(new ZipEntry("a.txt"));
            zip.write("inside".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("../evil.txt"));
            zip.write("outside".getBytes(StandardCharsets.UTF_8));
        }
        JSONObject entries = call(apis, "readZipEntry", new JSONObject().put("filePath", "finfile://usr/p.zip")
                .put("entries", new org.json.JSONArray().put(new JSONObject().put("path", "a.txt").put("encoding", "utf8"))))
                .getJSONObject("entries");
        assertEquals("inside", entries.getJSONObject("a.txt").getString("data"));

        assertEquals("unzip:ok", call(apis, "unzip", new JSONObject().put("zipFilePath", "finfile://usr/p.zip")
                .put("targetPath", "finfile://usr")).getString("errMsg"));
        assertTrue(new File(usr, "a.txt").isFile());
        assertTrue(!new File(usr.getParentFile(), "evil.txt").exists());
        assertEquals("unzip:fail permission denied, open \"finfile://tmp_out\"", call(apis, "unzip",
                new JSONObject().put("zipFilePath", "finfile://usr/p.zip").put("targetPath", "finfile://tmp_out")).getString("errMsg"));
    }
}
