/*
 * Single-method callback that is handed a result string through returnDate.
 */
package com.example.zxjt108.ui.activity.urlInterface;

/**
 * H5交互监听器接口
 */

public interface ISendToH5Listener {
    void returnDate(String resultJson);
}
