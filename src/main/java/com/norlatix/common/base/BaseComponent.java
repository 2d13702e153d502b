package com.norlatix.common.base;

/**
 * A part of a screen that follows the lifecycle of the activity or fragment it decorates.
 */
public interface BaseComponent {
}
