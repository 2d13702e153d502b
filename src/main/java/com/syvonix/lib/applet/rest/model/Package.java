package com.syvonix.lib.applet.rest.model;

import java.io.Serializable;
import java.util.List;

/**
 * One package of an applet as the store describes it: the main package or a subpackage with its
 * root folder, pages and archive (file name, url, md5).
 */
public class Package implements Serializable {

    private String name;
    private String root;
    /**
     * The class is Serializable, so the List stored here must be Serializable too (ArrayList is).
     */
    private List<String> pages;
    private boolean independent;
    private String filename;
    private String fileUrl;
    private String fileMd5;

    public Package(String name, String root, List<String> pages, boolean independent, String filename, String fileUrl, String fileMd5) {
        this.name = name;
        this.root = root;
        this.pages = pages;
        this.independent = independent;
        this.filename = filename;
        this.fileUrl = fileUrl;
        this.fileMd5 = fileMd5;
    }

    public String getName() {
        return name;
    }

    public String getRoot() {
        return root;
    }

    public List<String> getPages() {
        return pages;
    }

    public boolean getIndependent() {
        return independent;
    }

    public String getFilename() {
        return filename;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    @Override
    public String toString() {
        // pages, fileUrl and fileMd5 are left out of this text.
        return "Package(name=" + name + ", root=" + root + ", filename=" + filename + ")";
    }
}
