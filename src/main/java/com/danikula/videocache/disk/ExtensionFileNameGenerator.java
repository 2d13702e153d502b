/*
 * Builds a cache file name for a URL from the MD5 of the whole URL, computed by ProxyCacheUtils,
 * plus the URL's own extension when a short one ends it.
 */
package com.danikula.videocache.disk;

import android.text.TextUtils;

import com.danikula.videocache.ProxyCacheUtils;

/**
 * Creates name of file for url as source url contains some extension.
 */
public class ExtensionFileNameGenerator implements FileNameGenerator {

    /** 最大扩展名长度*/
    private static final int MAX_EXTENSION_LENGTH = 4;

    private String extractExtension(String url) {
        int dotIndex = url.lastIndexOf('.');  //最后一个点的位置
        int slashIndex = url.lastIndexOf('/');  //最后一个斜杠的位置
        String extension = "";
        //...../[file]./... 点后面是文件名称，不留后缀
        if (dotIndex != -1 && dotIndex > slashIndex && dotIndex + 2 + MAX_EXTENSION_LENGTH > url.length()) {
            extension = url.substring(dotIndex + 1, url.length());
        }
        return extension;
    }

    @Override
    public String generate(String url) {
        String extension = extractExtension(url);
        String name = ProxyCacheUtils.computeMD5(url);
        //有后缀名才加后缀
        return !TextUtils.isEmpty(extension) ? name + "." + extension : name;
    }
}
