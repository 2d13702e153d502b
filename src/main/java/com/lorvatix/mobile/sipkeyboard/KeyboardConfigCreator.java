/*
 * Rebuilds KeyboardConfig objects from a Parcel through their Parcel constructor, and allocates
 * arrays of them for unparceling.
 */
package com.lorvatix.mobile.sipkeyboard;

import android.os.Parcel;
import android.os.Parcelable;

final class KeyboardConfigCreator implements Parcelable.Creator<KeyboardConfig> {

	@Override
	public KeyboardConfig createFromParcel(Parcel source) {
		return new KeyboardConfig(source);
	}

	@Override
	public KeyboardConfig[] newArray(int size) {
		// Every slot starts as null.
		return new KeyboardConfig[size];
	}
}
