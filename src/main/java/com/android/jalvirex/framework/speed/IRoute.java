/*
 * A strategy that picks an address from a config bean and reports speed results to a listener,
 * with options chained through addOptions.
 */
package com.android.jalvirex.framework.speed;

import com.android.jalvirex.framework.config.AddressConfigBean;

/**
 * Стратегия выбора адреса.
 */
 public interface IRoute {
     void route(AddressConfigBean addressConfigBean, SpeedResponseListener responseListener);
     IRoute addOptions(SpeedOptions speedOptions);
 }
