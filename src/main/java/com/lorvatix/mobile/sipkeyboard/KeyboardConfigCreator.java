package com.lorvatix.mobile.sipkeyboard;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for KeyboardConfig.
 */
final class KeyboardConfigCreator implements Parcelable.Creator<KeyboardConfig> {

	@Override
	public KeyboardConfig createFromParcel(Parcel paramParcel) {
		return new KeyboardConfig(paramParcel);
	}

	@Override
	public KeyboardConfig[] newArray(int paramInt) {
		return new KeyboardConfig[paramInt];
	}
}
