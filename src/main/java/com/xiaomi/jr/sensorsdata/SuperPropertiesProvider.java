package com.xiaomi.jr.sensorsdata;

import org.json.JSONObject;

/**
 * 动态公共属性提供者。
 */
public interface SuperPropertiesProvider {

    /**
     * 提供动态公共属性。
     *
     * @return 以json的格式提供需要提供的属性
     */
    JSONObject getDynamicSuperProperties();

}
