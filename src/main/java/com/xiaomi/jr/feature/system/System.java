package com.xiaomi.jr.feature.system;

import com.xiaomi.jr.hybrid.HybridPlugin;
import com.xiaomi.jr.hybrid.annotation.HybridFeature2;

/**
 * The "System" feature; the app adds its own system actions (reminders) in a subclass.
 */
@HybridFeature2("System")
public class System extends HybridPlugin {
}
