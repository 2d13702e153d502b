/*
 * Decides which files under an applet's type directory count as old archives for deleteOldApplet.
 * Every file is accepted except a path that contains the current version and md5 followed by one
 * of the current build's archive names.
 */
package com.syvonix.lib.applet.appinfo;

import com.syvonix.lib.applet.rest.model.Package;

import kotlin.text.StringsKt;

import java.io.File;
import java.io.FileFilter;
import java.util.Iterator;
import java.util.List;

// Rejects the archives that belong to the given version and md5.
final class PackageFileFilter implements FileFilter {
    /**
     * Name of the whole-applet archive, appId + ".zip", protected only when there are no packages.
     */
    final String appId;
    final String md5;
    final List packages;
    final String version;

    PackageFileFilter(List packages, String version, String md5, String appId) {
        this.packages = packages;
        this.version = version;
        this.md5 = md5;
        this.appId = appId;
    }

    @Override
    public final boolean accept(File file) {
        // With packages, each package name plus ".zip" is an archive of the current build; for
        // example, version "2.1", md5 "ab" and package "main" protect any path containing
        // "2.1/ab/main.zip".
        if (!(this.packages == null || this.packages.isEmpty())) {
            Object match = null;
            Iterator iterator = this.packages.iterator();
            while (iterator.hasNext()) {
                Object next = iterator.next();
                Package pack = (Package) next;
                String absolutePath;
                if (file != null && (absolutePath = file.getAbsolutePath()) != null && StringsKt.contains((CharSequence) absolutePath, (CharSequence) (this.version + "/" + this.md5 + "/" + pack.getName() + ".zip"), false)) {
                    match = next;
                    break;
                }
            }
            if (match != null) {
                return false;
            }
        } else if (file != null) {
            // Without packages, only appId + ".zip" under version/md5 is protected; for example,
            // "a1.zip" in "2.1/ab/".
            String absolutePath = file.getAbsolutePath();
            if (absolutePath != null && StringsKt.contains((CharSequence) absolutePath, (CharSequence) (this.version + "/" + this.md5 + "/" + this.appId + ".zip"), false)) {
                return false;
            }
        }
        // Reached for non-matching files and for a null file in either branch.
        return true;
    }
}
