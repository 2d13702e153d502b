package com.xiaomi.jr.hybrid;

/**
 * The name some features use for {@link HybridMode}: HybridFeature.Mode is HybridMode.Mode.
 */
public interface HybridFeature extends HybridMode {
}
