/*
 * Checked exception that carries only a text message, shaped like DeviceException.
 */
package app.device;

/**
 * 异常定义
 */
public class ServiceException extends Exception {

    public ServiceException(String msg) {
        super(msg);
    }
}
