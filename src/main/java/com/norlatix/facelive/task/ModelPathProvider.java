package com.norlatix.facelive.task;

import android.content.Context;

import java.io.File;

/**
 * Where the liveness detector's model file lives: in the app's private files, where the SDK's
 * model is put when it is installed.
 */
public class ModelPathProvider {
    private static final String MODEL_NAME = "meglive_model";

    private ModelPathProvider() {}

    public static String getModelPath(Context context) {
        // Only builds the path; the file is not checked for.
        return new File(context.getFilesDir(), MODEL_NAME).getAbsolutePath();
    }
}
