/*
 * Holds two shared string key constants, UDEVID and ERROR_MSG, for callers to reuse.
 */
package app.device;

/**
 * Keys Collections
 */
public class DeviceKeys {
	public static final String KEY_UDEVID = "UDEVID";
	public static final String KEY_ERROR_MSG = "ERROR_MSG";
}
