package com.xiaomi.jr.feature.data;

import com.xiaomi.jr.hybrid.HybridPlugin;
import com.xiaomi.jr.hybrid.annotation.HybridFeature2;

/**
 * The "Data" feature; the app adds its own data actions in a subclass.
 */
@HybridFeature2("Data")
public class Data extends HybridPlugin {
}
