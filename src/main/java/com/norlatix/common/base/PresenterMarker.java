/*
 * Empty marker interface that PresenterBase implements to tag presenters.
 */
package com.norlatix.common.base;

public interface PresenterMarker {
}
