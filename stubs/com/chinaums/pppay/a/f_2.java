// Stand-in for the ChinaUMS pay plug-in's (obfuscated) pay request: a = the order data, b = the
// pay channel. Not the vendor's code.
package com.chinaums.pppay.a;

public class f_2 {
    public String a;
    public String b;
}
