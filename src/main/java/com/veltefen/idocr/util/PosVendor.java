/*
 * Lists common device makers as constants, each with a brand text and a model text set once in the
 * constructor and returned unchanged by getBrand and getModel.
 */
package com.veltefen.idocr.util;

/**
 * 常见的设备厂商
 */
public enum PosVendor {

    SHENGTENGPOS("Centerm",""),
    LIANDIPOS("LANDI",""),
    HZRPOS("BROADCOM",""),
    WANGPOS("weipass",""),
    SUNMI("SUNMI",""),
    SAMSUNG("samsung",""),
    VIVO("vivo",""),
    HUAWEI("",""),
    ZTE("",""),
    OPPO("oppo",""),
    LG("",""),
    HTC("",""),
    Coolpad("Coolpad",""),
    CMCC("",""),
    HUIYINGPOS("wizarPOS",""),
    Other("Other","");


    private final String brand;
    private final String model;

    PosVendor(String brand,String model){
        this.brand = brand;
        this.model = model;
    }
    public final String getBrand(){
        return brand;
    }
    public final String getModel(){return model; }

}
