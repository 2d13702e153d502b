package com.norlatix.counter.model;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

/** The checkout's retain dialog as the server sends it. */
public class RetainActivityInfoTest {

    @Test
    public void theButtonLabelIsKeptAsText() {
        RetainActivityInfo info = new Gson().fromJson(
                "{\"errcode\":200,\"needRetain\":true,\"postButtonText\":\"Keep paying\"}", RetainActivityInfo.class);

        assertEquals("Keep paying", info.postButtonText);
    }
}
