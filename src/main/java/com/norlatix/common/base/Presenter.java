package com.norlatix.common.base;

/**
 * A screen's presenter, as the screens that create one name it.
 */
public interface Presenter extends Presenter2 {
}
