package com.norlatix.sdk;

/**
 * Pays an order in instalments, in the wallet app or on the web page.
 */
public interface ICreditInstallment extends INorlatix {
}
