package com.norlatix.common.task;

/**
 * Empty class.
 */
public class Placeholder {
}
