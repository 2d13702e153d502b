package com.norlatix.common.base;

/**
 * Marker for a view that a presenter can attach to.
 */
public interface PresentedView {
}
