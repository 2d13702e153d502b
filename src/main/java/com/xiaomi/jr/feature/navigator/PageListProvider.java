/*
 * Contract for supplying page names; NavigatorHelper.listPageNames forwards to it.
 */
package com.xiaomi.jr.feature.navigator;

import java.util.List;

public interface PageListProvider {

    List<String> getPageNames();
}
