/*
 * An ordered list of headers that keeps one entry per name, with names compared ignoring case.
 * setHeader and addHeader both replace a matching entry in place or append a new one at the end,
 * and both ignore null.
 */
package com.norlatix.common.http.multipart;

import android.text.TextUtils;

import java.util.ArrayList;

public class HeaderList {
    /**
     * getHeaders returns this list itself, so anything added through it is not checked by the
     * one-entry-per-name rule.
     */
    private ArrayList<Header> headers = new ArrayList();

    public void clear() {
        headers.clear();
    }

    public void removeHeader(Header header) {
        if (header == null) {
            return;
        }
        headers.remove(header);
    }

    public void setHeader(Header header) {
        if (header == null) {
            return;
        }
        for (int i = 0; i < headers.size(); i++) {
            if (headers.get(i).getName().equalsIgnoreCase(header.getName())) {
                headers.set(i, header);
                return;
            }
        }
        headers.add(header);
    }

    public void addHeader(Header header) {
        if (header == null) {
            return;
        }
        setHeader(header);
    }

    public ArrayList<Header> getHeaders() {
        return headers;
    }

    /**
     * Returns the first header whose name matches ignoring case. Returns null for an empty name or
     * when no header matches.
     */
    public Header getHeader(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        for (Header header : headers) {
            if (name.equalsIgnoreCase(header.getName())) {
                return header;
            }
        }
        return null;
    }
}
