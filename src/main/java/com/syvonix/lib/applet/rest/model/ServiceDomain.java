package com.syvonix.lib.applet.rest.model;

import java.io.Serializable;
import java.util.List;

/** The domains an applet may reach, per kind of call: request, socket, download and upload. */
public class ServiceDomain implements Serializable {

    /**
     * Any list may be null; none is checked.
     */
    private final List<String> request;
    private final List<String> socket;
    private final List<String> download;
    private final List<String> upload;

    /**
     * The lists are kept as passed, not copied, so later changes to them show here. For Java
     * serialization to work they must be serializable lists.
     */
    public ServiceDomain(List<String> request, List<String> socket, List<String> download, List<String> upload) {
        this.request = request;
        this.socket = socket;
        this.download = download;
        this.upload = upload;
    }

    public List<String> getRequest() {
        return request;
    }

    public List<String> getSocket() {
        return socket;
    }

    public List<String> getDownload() {
        return download;
    }

    public List<String> getUpload() {
        return upload;
    }
}
