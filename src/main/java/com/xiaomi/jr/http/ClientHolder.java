/*
 * Keeps one shared ClientConfigurer in a static field; getClient returns null until setClient
 * runs.
 */
package com.xiaomi.jr.http;

public class ClientHolder {
    private static ClientConfigurer client;

    public static ClientConfigurer getClient() {
        return client;
    }

    public static void setClient(ClientConfigurer client) {
        ClientHolder.client = client;
    }
}
