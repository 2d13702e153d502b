package com.syvonix.lib.applet.rest.model;

/** The extra part of a gray-release request: the SDK's platform. */
public class Exp {

    /**
     * Every instance carries "android", and nothing can set another value.
     */
    private final String platform = "android";
}
