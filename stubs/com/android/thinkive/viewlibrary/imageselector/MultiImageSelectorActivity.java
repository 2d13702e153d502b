/* Stand-in for the securities framework's view library (com.android.thinkive.viewlibrary, not served by
 * Maven Central): the image selector. The camera (scene_mode 0) is a device and is not rebuilt: that
 * scene ends with RESULT_CANCELED. Other scenes pick one image through the system picker, copy it to the
 * cache folder and hand back its "path" with the request's "serverAddr" and "fileName". Cropping and
 * compression are looks of the real selector and are not done. */
package com.android.thinkive.viewlibrary.imageselector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MultiImageSelectorActivity extends Activity {
    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getIntExtra("scene_mode", 2) == 0) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        File copy = new File(getCacheDir(), "selected_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } catch (IOException | RuntimeException e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent()
                .putExtra("path", copy.getAbsolutePath())
                .putExtra("multi", false)
                .putExtra("serverAddr", getIntent().getStringExtra("serverAddr"))
                .putExtra("fileName", getIntent().getStringExtra("fileName")));
        finish();
    }
}
