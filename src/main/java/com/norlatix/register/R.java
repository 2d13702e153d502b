package com.norlatix.register;

public final class R {
    private R(){

    }
}
