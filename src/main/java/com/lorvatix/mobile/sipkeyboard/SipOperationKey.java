/*
 * Names the operation keys: done, delete, the switches and all. No behavior is attached here.
 */
package com.lorvatix.mobile.sipkeyboard;

@androidx.annotation.Keep
public enum SipOperationKey {
	SIP_OPERATION_KEY_ALL,
	SIP_OPERATION_KEY_DONE,
	SIP_OPERATION_KEY_DELETE,
	SIP_OPERATION_KEY_SWITCH_SYMBOL,
	SIP_OPERATION_KEY_SWITCH_LETTER,
	SIP_OPERATION_KEY_SWITCH_UPPER,
}
