/*
 * Plain holder of three public strings, with no logic or checks.
 */
package com.norlatix.wallet.api;

public class TextTriple {
    public String primary;
    public String secondary;
    public String tertiary;
}
