package com.norlatix.fingerprint.keystore;

import java.security.PublicKey;

public class TidaPublicKey extends TidaKey implements PublicKey {
}
