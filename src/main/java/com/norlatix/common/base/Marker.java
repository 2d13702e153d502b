package com.norlatix.common.base;

/**
 * 标识用的空接口
 */
public interface Marker {
	//空，无内容
}
