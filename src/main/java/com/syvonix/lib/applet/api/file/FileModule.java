/*
 * Routes file events to two handlers: one for path-based work such as reading, writing, copying,
 * directories, zip entries, saved files and document picking, and one for descriptor-style calls
 * such as open, close, stat, truncate, read and write. Names ending in Sync go through the
 * string-returning invoke, and all others go through the callback invoke. Both handlers are built
 * in the constructor from the same context and listener. Activity results are forwarded only to
 * the path-based handler.
 */
package com.syvonix.lib.applet.api.file;

import android.content.Context;
import android.content.Intent;

import com.syvonix.lib.applet.api.ApiListener;
import com.syvonix.lib.applet.api.SyncApi;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.interfaces.ICallback;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public final class FileModule extends SyncApi {

    /**
     * Serves the path-based events and receives every activity result this module sees.
     */
    private final FileModuleHandler fileModuleHandler;

    /**
     * Serves open, close, stat, fstat, truncate, ftruncate, read and write in both their sync and
     * callback forms.
     */
    private final FileDescriptorHandler fileDescriptorHandler;

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data,
                                 @NotNull ICallback callback) {
        // super runs first; the path-based handler then gets every result with the same callback,
        // since no request code is filtered here.
        super.onActivityResult(requestCode, resultCode, data, callback);
        fileModuleHandler.handleActivityResult(requestCode, resultCode, data, callback);
    }

    public FileModule(@NotNull Context context, @NotNull ApiListener apiListener) {
        super(context);
        // Only this handler also receives the module itself, next to the context and listener.
        fileModuleHandler = new FileModuleHandler(context, this, apiListener);
        fileDescriptorHandler = new FileDescriptorHandler(context, apiListener);
    }

    @NotNull
    @Override
    public String[] apis() {
        // The 47 names here each have a case in exactly one invoke switch: the 19 ending in Sync
        // in the string-returning one and the other 28 in the callback one. A new event needs both
        // an entry here and a matching case.
        return new String[]{"saveFile", "removeSavedFile", "getFileInfo", "getSavedFileList",
                "getSavedFileInfo", "openDocument", "chooseMessageFile", "fileToBase64",
                "writeFileSync", "writeFile", "readFileSync", "readFile", "access", "accessSync", "appendFile", "appendFileSync",
                "mkdir", "mkdirSync", "rmdir", "rmdirSync", "rename", "renameSync", "copyFile", "copyFileSync",
                "readdir", "readdirSync", "readZipEntry", "saveFileSync", "unlink", "unlinkSync", "unzip",
                "open", "openSync", "close", "closeSync", "stat", "statSync", "fstat", "fstatSync",
                "truncate", "truncateSync", "ftruncate", "ftruncateSync", "write", "writeSync", "read", "readSync"};
    }

    @Nullable
    @Override
    public String invoke(@NotNull String event, @NotNull JSONObject param) throws JSONException {
        // Logs the whole param object on each call, so any content inside it lands in the trace
        // text.
        FinAppTrace.d("FileModule", "invoke(sync) event=" + event + " param=" + param);
        // Handler results are returned as they are, and nothing here catches, so whatever a
        // handler throws reaches the caller.
        switch (event) {
            case "writeFileSync":
                return fileModuleHandler.writeFileSync(event, param);
            case "readFileSync":
                return fileModuleHandler.readFileSync(event, param);
            case "accessSync":
                return fileModuleHandler.accessSync(event, param);
            case "appendFileSync":
                return fileModuleHandler.appendFileSync(event, param);
            case "mkdirSync":
                return fileModuleHandler.mkdirSync(event, param);
            case "rmdirSync":
                return fileModuleHandler.rmdirSync(event, param);
            case "renameSync":
                return fileModuleHandler.renameSync(event, param);
            case "copyFileSync":
                return fileModuleHandler.copyFileSync(event, param);
            case "readdirSync":
                return fileModuleHandler.readdirSync(event, param);
            case "saveFileSync":
                return fileModuleHandler.saveFileSync(event, param);
            case "unlinkSync":
                return fileModuleHandler.unlinkSync(event, param);
            case "openSync":
                return fileDescriptorHandler.openSync(event, param);
            case "closeSync":
                return fileDescriptorHandler.closeSync(event, param);
            case "statSync":
                return fileDescriptorHandler.statSync(event, param);
            case "fstatSync":
                return fileDescriptorHandler.fstatSync(event, param);
            case "truncateSync":
                return fileDescriptorHandler.truncateSync(event, param);
            case "ftruncateSync":
                return fileDescriptorHandler.ftruncateSync(event, param);
            case "writeSync":
                return fileDescriptorHandler.writeSync(event, param);
            case "readSync":
                return fileDescriptorHandler.readSync(event, param);
        }
        // Unmatched events return null, including callback-only names such as unzip or
        // fileToBase64 if they arrive here.
        return null;
    }

    @Override
    public void invoke(@NotNull String event, @NotNull JSONObject param,
                       @NotNull ICallback callback) {
        // As in the sync path, the whole param object is logged before dispatch.
        FinAppTrace.d("FileModule", "invoke(async) event=" + event + " param=" + param);
        switch (event) {
            case "appendFile":
                fileModuleHandler.appendFile(event, param, callback);
                break;
            case "mkdir":
                fileModuleHandler.mkdir(event, param, callback);
                break;
            case "rmdir":
                fileModuleHandler.rmdir(event, param, callback);
                break;
            case "rename":
                fileModuleHandler.rename(event, param, callback);
                break;
            case "access":
                fileModuleHandler.access(event, param, callback);
                break;
            case "copyFile":
                fileModuleHandler.copyFile(event, param, callback);
                break;
            case "readdir":
                fileModuleHandler.readdir(event, param, callback);
                break;
            case "unzip":
                fileModuleHandler.unzip(event, param, callback);
                break;
            case "unlink":
                fileModuleHandler.unlink(event, param, callback);
                break;
            case "readFile":
                fileModuleHandler.readFile(event, param, callback);
                break;
            case "saveFile":
                fileModuleHandler.saveFile(event, param, callback);
                break;
            case "writeFile":
                fileModuleHandler.writeFile(event, param, callback);
                break;
            case "removeSavedFile":
                fileModuleHandler.removeSavedFile(event, param, callback);
                break;
            case "readZipEntry":
                fileModuleHandler.readZipEntry(event, param, callback);
                break;
            case "getSavedFileList":
                // This handler call takes only the callback; param is not passed on.
                fileModuleHandler.getSavedFileList(callback);
                break;
            case "getSavedFileInfo":
                // Unlike most cases, the event name is not passed to this handler and the two
                // below.
                fileModuleHandler.getSavedFileInfo(param, callback);
                break;
            case "getFileInfo":
                fileModuleHandler.getFileInfo(param, callback);
                break;
            case "openDocument":
                fileModuleHandler.openDocument(param, callback);
                break;
            case "chooseMessageFile":
                fileModuleHandler.chooseMessageFile(event, param, callback);
                break;
            case "fileToBase64":
                fileModuleHandler.fileToBase64(param, callback);
                break;
            case "open":
                fileDescriptorHandler.open(event, param, callback);
                break;
            case "close":
                fileDescriptorHandler.close(event, param, callback);
                break;
            case "stat":
                fileDescriptorHandler.stat(event, param, callback);
                break;
            case "fstat":
                fileDescriptorHandler.fstat(event, param, callback);
                break;
            case "truncate":
                fileDescriptorHandler.truncate(event, param, callback);
                break;
            case "ftruncate":
                fileDescriptorHandler.ftruncate(event, param, callback);
                break;
            case "write":
                fileDescriptorHandler.write(event, param, callback);
                break;
            case "read":
                fileDescriptorHandler.read(event, param, callback);
                break;
            // Unlike the sync path, an unknown event here still receives a response, through
            // onFail.
            default:
                callback.onFail();
                break;
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
