/*
 * Opens a bundle's descriptor files from the app's assets, under a per-bundle folder inside the
 * manifest directory.
 */
package com.norlatix.core.internal;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class AssetManifestSource implements ManifestSource {

    private final AssetManager assets;

    public AssetManifestSource(Context context) {
        assets = context.getAssets();
    }

    /**
     * 获取Bundle的MANIFEST描述文件
     */
    @Override
    public InputStream openManifest(String bundleName) throws IOException {
        // For a bundle named walletcore the path is manifest/walletcore/MANIFEST.MF; a missing
        // asset makes AssetManager throw IOException, and the caller closes the stream.
        return assets.open(BundleConstants.MANIFEST_DIR + File.separator + bundleName + File.separator
                        + BundleConstants.MANIFEST_FILE);
    }

    /**
     * 获取Bundle的plugin.xml描述文件
     */
    @Override
    public InputStream openPluginXml(String bundleName) throws IOException {
        return assets.open(BundleConstants.MANIFEST_DIR + File.separator + bundleName + File.separator
                        + BundleConstants.PLUGIN_XML_FILE);
    }

}
