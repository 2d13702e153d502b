/*
 * Empty marker type for the views that presenters attach and resume with.
 */
package com.norlatix.sdk.common.base;

public interface IView {
}
