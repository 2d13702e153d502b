/*
 * Lists the five verification modes, FINGER through LOADING.
 */
package com.norlatix.codepay.verify;

public enum VerifyMode {
    FINGER,
    RING,
    PASSWORD,
    BUTTON,
    LOADING
}
