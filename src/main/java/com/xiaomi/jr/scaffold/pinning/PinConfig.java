package com.xiaomi.jr.scaffold.pinning;

/**
 * 公钥模式下发证书指纹配置
 */
public class PinConfig {

    /**
     * 验证域名表达式
     */
    public static String hostPattern = "*.finance.example";

    /**
     * 主要证书指纹
     */
    public static final String[] primaryPins = new String[]{
            "sha256/ENh4Cn3Dq0rMaNezJaML7URZCmttN2p12zL6whOP4Zc=",
            "sha256/8Rw90Ej3Ttt8RRkrg+WYDS9n7IS03bk5bjP/UXPtaY8=",
            "sha256/Ko8tivDrEjiY90yGasP6ZpBU4jwXvHqVvQI0GS3GNdA="
    };

    /**
     * 后备证书指纹
     */
    public static final String[] backupPins = new String[]{
            "sha256/ap7qVLmIzM7mNsDE1k7hKpD1IsG4c+FTZfe6ACyYMak=",
            "sha256/8Rw90Ej3Ttt8RRkrg+WYDS9n7IS03bk5bjP/UXPtaY8=",
            "sha256/Ko8tivDrEjiY90yGasP6ZpBU4jwXvHqVvQI0GS3GNdA="
    };

    /**
     * 降级备用证书指纹
     */
    public static final String[] fallbackPins = new String[]{
            "sha256/8Rw90Ej3Ttt8RRkrg+WYDS9n7IS03bk5bjP/UXPtaY8=",
            "sha256/Ko8tivDrEjiY90yGasP6ZpBU4jwXvHqVvQI0GS3GNdA="
    };
}
