/*
 * Holds one shared string constant, the module tag prefix.
 */
package com.norlatix.register;

public class RegisterConstants {
    public static final String MODULE_TAG_PREFIX = "UPaySdk_";
}
