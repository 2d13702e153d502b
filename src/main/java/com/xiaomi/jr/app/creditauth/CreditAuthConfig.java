/*
 * Holds one shared constant, publicKey, a fixed string that other classes read statically without
 * creating an instance.
 */
package com.xiaomi.jr.app.creditauth;

public class CreditAuthConfig {
    public final static String publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAu6rwwf6L4T9zsiXKnTd+TO9dfUX5KU9YWDu7OGW5b/9wzcqIui95PDncEArFNQC33ULlIbRrZu2g6VYkf3ztemFbCetOBhv7caZt/TtmUCi3Ll8oXFfjZ7fce53grkRRVD37tbfDsgH589lRlslA20kXiAxPeb+9jumOl5Wn+Ukimx16A1sA/gdj900+i2g/bfosg2JjgZnmpgCHXCFLr2cEU9x44pOnqpr1y+2liRQWWWrf7pb9HwjIyP/8YvaPxbWA8mpPhS1odtur9qYnm5JUmW53U7UuFNwwFyFTxWfQinAKNkhM8m6yeLST6e4hDqgCE81LkEDzzpqAYnEm6wIDAQAB";
}
