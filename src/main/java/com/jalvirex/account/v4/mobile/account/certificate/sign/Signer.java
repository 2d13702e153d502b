/*
 * Contract for producing signature bytes, which may fail with I/O or security exceptions.
 */
package com.jalvirex.account.v4.mobile.account.certificate.sign;

import java.io.IOException;
import java.security.GeneralSecurityException;

public interface Signer {
	public byte[] sign() throws IOException, GeneralSecurityException;

}
