/*
 * Checked exception that carries nothing but a text message.
 */
package app.device;

/**
 * 异常定义
 */
public class DeviceException extends Exception {

    public DeviceException(String msg) {
        super(msg);
    }
}
