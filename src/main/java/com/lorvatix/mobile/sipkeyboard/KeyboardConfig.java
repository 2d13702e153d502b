/*
 * Carries the settings for a keyboard and its input field as plain mutable fields, and flattens
 * part of them into an Android Parcel. writeToParcel and the Parcel constructor are a pair: the
 * constructor must read values back in exactly the order they were written. KeyboardConfigCreator,
 * held in CREATOR, calls that constructor when a Parcel is unpacked. Fields that writeToParcel
 * skips keep their declared defaults in any copy rebuilt from a Parcel. Setters store references
 * as given, so lists and arrays passed in stay shared with the caller.
 */
package com.lorvatix.mobile.sipkeyboard;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.List;

public final class KeyboardConfig implements Parcelable {

	/**
	 * These initializers run before the Parcel constructor's body too, so a field the Parcel never
	 * carries comes back with exactly its value here.
	 */
	private int layoutType = 2;
	private int initialState = 0;
	private boolean visible = true;
	private String hint = null;
	private String title = null;

	private int offset = 0;

	private int height = 100;
	private int rowCount = 1;
	private int padding = 0;
	private boolean autoShow = false;

	private boolean showSymbol = false;
	private boolean showNumber = false;

	private boolean showDecimal = false;

	/**
	 * Enum fields travel as their ordinal, with -1 for null. Reordering the constants of
	 * CharRestriction, KeyboardType or KeyboardTheme therefore changes what an already written
	 * Parcel decodes to.
	 */
	private CharRestriction restriction = CharRestriction.NONE;
	private boolean bottomPadded = false;
	private KeyboardType keyboardType = KeyboardType.QWERT_KEYBOARD;
	private KeyboardTheme theme = KeyboardTheme.LIGHT;

	/**
	 * This default is an immutable empty list, so add on the value from getCustomKeys throws
	 * UnsupportedOperationException. That stays true until a mutable list is set or the object
	 * comes from a Parcel, where createStringArrayList yields an ArrayList.
	 */
	private List<String> customKeys = Collections.emptyList();
	/**
	 * Boxed, so null is a legal value; writeValue and readValue carry it through a Parcel, null
	 * included.
	 */
	private Boolean allowEmpty = true;
	private int cursorPos = 0;

	/**
	 * Not written to the Parcel, so a copy rebuilt from one always reports true here.
	 */
	private boolean fullScreen = true;


	/**
	 * Any of these arrays may be null. writeIntArray records null as a length of -1, and
	 * createIntArray turns that back into null.
	 */
	private int[] rowOffsets;
	private int[] columnOffsets;
	private int[] keyWidths;
	private int[] keyHeights;
	private int[] keyGaps;
	private int[] keyOrder;
	private int[] keyTypes;

	/**
	 * transient only affects Java serialization; writeToParcel skips this field as well, so a
	 * Parcel round trip returns it as null.
	 */
	private transient String tag;

	private String sessionId;
	private String nonce;


	/**
	 * Reached through KeyboardConfigCreator. Parcel values carry no names, so one missing, extra
	 * or reordered read shifts every later field. An ordinal beyond an enum's range throws
	 * ArrayIndexOutOfBoundsException from values().
	 */
	protected KeyboardConfig(Parcel in) {
		this.visible = (in.readByte() != 0);
		this.layoutType = in.readInt();
		this.initialState = in.readInt();
		this.hint = in.readString();
		this.title = in.readString();
		this.offset = in.readInt();
		this.height = in.readInt();
		this.rowCount = in.readInt();
		this.padding = in.readInt();
		this.autoShow = (in.readByte() != 0);
		this.showSymbol = (in.readByte() != 0);
		this.showDecimal = (in.readByte() != 0);
		int restrictionOrdinal = in.readInt();

		// -1 restores null; any other value indexes the constants, so a written 2 becomes
		// ONLY_LETTER.
		this.restriction = ((restrictionOrdinal == -1) ? null : CharRestriction.values()[restrictionOrdinal]);
		this.bottomPadded = (in.readByte() != 0);
		int keyboardTypeOrdinal = in.readInt();
		// For example, a written 3 becomes IDENTITY_KEYBOARD and 0 becomes QWERT_KEYBOARD.
		this.keyboardType = ((keyboardTypeOrdinal == -1) ? null : KeyboardType.values()[keyboardTypeOrdinal]);

		this.sessionId = in.readString();
		this.nonce = in.readString();
		this.rowOffsets = in.createIntArray();
		this.columnOffsets = in.createIntArray();
		this.keyWidths = in.createIntArray();
		this.keyHeights = in.createIntArray();
		this.keyGaps = in.createIntArray();
		this.keyOrder = in.createIntArray();
		this.keyTypes = in.createIntArray();
		int themeOrdinal = in.readInt();
		// For example, 0 becomes DARK and 1 becomes LIGHT.
		this.theme = ((themeOrdinal == -1) ? null : KeyboardTheme.values()[themeOrdinal]);
		this.customKeys = in.createStringArrayList();
		// readValue returns a Boolean or null, matching the writeValue call in writeToParcel.
		this.allowEmpty = ((Boolean)in.readValue(Boolean.class.getClassLoader()));
		this.cursorPos = in.readInt();
	}

	/**
	 * May be null after setRestriction(null) or when the Parcel held -1 for this field.
	 */
	public final CharRestriction getRestriction() {
		return this.restriction;
	}

	public final void setHeight(int height) {
		this.height = height;
	}

	public final void setRestriction(CharRestriction restriction) {
		this.restriction = restriction;
	}

	public final void setTheme(KeyboardTheme theme) {
		this.theme = theme;
	}

	public final void setKeyboardType(KeyboardType keyboardType) {
		this.keyboardType = keyboardType;
	}

	public final void setAllowEmpty(Boolean allowEmpty) {
		this.allowEmpty = allowEmpty;
	}

	public final void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * Keeps the caller's list itself, so later changes to that list show through getCustomKeys and
	 * the next writeToParcel.
	 */
	public final void setCustomKeys(List<String> customKeys) {
		this.customKeys = customKeys;
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Keeps the caller's array rather than a copy; the other int-array setters behave the same
	 * way.
	 */
	public final void setRowOffsets(int[] rowOffsets) {
		this.rowOffsets = rowOffsets;
	}

	public final KeyboardType getKeyboardType() {
		return this.keyboardType;
	}

	public final void setOffset(int offset) {
		this.offset = offset;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final void setAutoShow(boolean autoShow) {
		this.autoShow = autoShow;
	}

	public final void setColumnOffsets(int[] columnOffsets) {
		this.columnOffsets = columnOffsets;
	}

	public final void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	public final void setHint(String hint) {
		this.hint = hint;
	}

	public final void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	public final void setKeyWidths(int[] keyWidths) {
		this.keyWidths = keyWidths;
	}

	public final boolean isVisible() {
		return this.visible;
	}

	public final String getTitle() {
		return this.title;
	}

	public final void setPadding(int padding) {
		this.padding = padding;
	}

	public final void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public final void setShowSymbol(boolean showSymbol) {
		this.showSymbol = showSymbol;
	}

	public final void setKeyHeights(int[] keyHeights) {
		this.keyHeights = keyHeights;
	}

	/**
	 * Zero declares that the flattened form holds no file descriptors.
	 */
	@Override
	public final int describeContents() {
		return 0;
	}

	public final String getHint() {
		return this.hint;
	}

	public final void setCursorPos(int cursorPos) {
		this.cursorPos = cursorPos;
	}

	public final void setNonce(String nonce) {
		this.nonce = nonce;
	}

	/**
	 * The flag is never written to the Parcel, so a rebuilt copy reads false whatever was set
	 * here.
	 */
	public final void setShowNumber(boolean showNumber) {
		this.showNumber = showNumber;
	}

	public final void setKeyGaps(int[] keyGaps) {
		this.keyGaps = keyGaps;
	}

	public final int getHeight() {
		return this.height;
	}

	public final void setShowDecimal(boolean showDecimal) {
		this.showDecimal = showDecimal;
	}

	public final void setKeyOrder(int[] keyOrder) {
		this.keyOrder = keyOrder;
	}

	public final int getOffset() {
		return this.offset;
	}

	public final void setBottomPadded(boolean bottomPadded) {
		this.bottomPadded = bottomPadded;
	}

	public final void setKeyTypes(int[] keyTypes) {
		this.keyTypes = keyTypes;
	}

	public final int getRowCount() {
		return this.rowCount;
	}

	public final int getPadding() {
		return this.padding;
	}

	public final boolean isAutoShow() {
		return this.autoShow;
	}

	public final boolean isFullScreen() {
		return this.fullScreen;
	}

	public final boolean isShowSymbol() {
		return this.showSymbol;
	}

	public final boolean isShowNumber() {
		return this.showNumber;
	}

	public final boolean isShowDecimal() {
		return this.showDecimal;
	}

	public final boolean isBottomPadded() {
		return this.bottomPadded;
	}

	public final KeyboardTheme getTheme() {
		return this.theme;
	}

	public final List<String> getCustomKeys() {
		return this.customKeys;
	}

	public final int getCursorPos() {
		return this.cursorPos;
	}

	/**
	 * Starts from the field defaults; every setting then comes from the setters.
	 */
	public KeyboardConfig() {
	}

	/**
	 * Writes fields in a fixed order that the Parcel constructor reads back, so a new field must
	 * be added at the same position in both. Booleans go out as one byte each, 1 for true and 0
	 * for false. The flags argument is not read.
	 */
	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		dest.writeByte((byte)(this.visible ? 1 : 0));
		dest.writeInt(this.layoutType);
		dest.writeInt(this.initialState);
		dest.writeString(this.hint);
		dest.writeString(this.title);
		dest.writeInt(this.offset);
		dest.writeInt(this.height);
		dest.writeInt(this.rowCount);
		dest.writeInt(this.padding);
		dest.writeByte((byte)(this.autoShow ? 1 : 0));
		dest.writeByte((byte)(this.showSymbol ? 1 : 0));
		dest.writeByte((byte)(this.showDecimal ? 1 : 0));

		// For example, ONLY_DIGITAL writes 1 and a null restriction writes -1.
		dest.writeInt(this.restriction == null ? -1 : this.restriction.ordinal());
		dest.writeByte((byte)(this.bottomPadded ? 1 : 0));
		dest.writeInt(this.keyboardType == null ? -1 : this.keyboardType.ordinal());

		dest.writeString(this.sessionId);
		dest.writeString(this.nonce);
		dest.writeIntArray(this.rowOffsets);
		dest.writeIntArray(this.columnOffsets);
		dest.writeIntArray(this.keyWidths);
		dest.writeIntArray(this.keyHeights);
		dest.writeIntArray(this.keyGaps);
		dest.writeIntArray(this.keyOrder);
		dest.writeIntArray(this.keyTypes);

		dest.writeInt(this.theme == null ? -1 : this.theme.ordinal());
		// writeStringList also records a null list, which createStringArrayList then returns as
		// null.
		dest.writeStringList(this.customKeys);
		dest.writeValue(this.allowEmpty);
		dest.writeInt(this.cursorPos);
	}

	/**
	 * The secure field's settings (SipEditText); like showNumber they stay out of the Parcel.
	 */
	private boolean accessibilityOn = false;
	private boolean encryptMode = false;
	private int encryptParameter = 0;
	private int outputValueType = 2;
	private boolean lastCharacterShown = false;
	private boolean complete = false;
	private boolean buttonClickSound = false;
	private boolean keyAnimation = true;
	private boolean keyFeedback = false;
	private boolean outsideDisappear = true;
	/**
	 * Both lengths are stored as given, with no range check between them.
	 */
	private int passwordMinLength = 0;
	private int passwordMaxLength = 0;
	private int errorLanguage = 0;
	private String inputRegex = null;
	private String serverRandom = "";
	/**
	 * Like customKeys, this default is an immutable empty list until a setter replaces it.
	 */
	private List<String> keywords = Collections.emptyList();

	public final boolean isAccessibilityOn() {
		return accessibilityOn;
	}

	public final void setAccessibilityOn(boolean accessibilityOn) {
		this.accessibilityOn = accessibilityOn;
	}

	public final boolean isEncryptMode() {
		return encryptMode;
	}

	public final void setEncryptMode(boolean encryptMode) {
		this.encryptMode = encryptMode;
	}

	/** The cipher type of the encrypted output (SipCryptor.encryptInput). */
	public final int getEncryptParameter() {
		return encryptParameter;
	}

	public final void setEncryptParameter(int encryptParameter) {
		this.encryptParameter = encryptParameter;
	}

	/** 1: hex, otherwise Base64 (SipCryptor). */
	public final int getOutputValueType() {
		return outputValueType;
	}

	public final void setOutputValueType(int outputValueType) {
		this.outputValueType = outputValueType;
	}

	/** The same setting as isLastCharacterShown: the last typed character shows for a moment. */
	public final boolean isLastInputVisible() {
		return lastCharacterShown;
	}

	public final boolean isLastCharacterShown() {
		return lastCharacterShown;
	}

	public final void setLastCharacterShown(boolean lastCharacterShown) {
		this.lastCharacterShown = lastCharacterShown;
	}

	/** Set by the keyboard: the input has reached the minimum length. */
	public final boolean isComplete() {
		return complete;
	}

	public final void setComplete(boolean complete) {
		this.complete = complete;
	}

	public final boolean hasButtonClickSound() {
		return buttonClickSound;
	}

	public final void setHasButtonClickSound(boolean buttonClickSound) {
		this.buttonClickSound = buttonClickSound;
	}

	public final boolean isKeyAnimation() {
		return keyAnimation;
	}

	public final void setKeyAnimation(boolean keyAnimation) {
		this.keyAnimation = keyAnimation;
	}

	public final boolean isKeyFeedback() {
		return keyFeedback;
	}

	public final void setKeyFeedback(boolean keyFeedback) {
		this.keyFeedback = keyFeedback;
	}

	public final boolean isOutsideDisappear() {
		return outsideDisappear;
	}

	public final void setOutsideDisappear(boolean outsideDisappear) {
		this.outsideDisappear = outsideDisappear;
	}

	public final int getPasswordMinLength() {
		return passwordMinLength;
	}

	public final void setPasswordMinLength(int passwordMinLength) {
		this.passwordMinLength = passwordMinLength;
	}

	/** 0: no limit. */
	public final int getPasswordMaxLength() {
		return passwordMaxLength;
	}

	public final void setPasswordMaxLength(int passwordMaxLength) {
		this.passwordMaxLength = passwordMaxLength;
	}

	public final int getErrorLanguage() {
		return errorLanguage;
	}

	public final void setErrorLanguage(int errorLanguage) {
		this.errorLanguage = errorLanguage;
	}

	public final String getInputRegex() {
		return inputRegex;
	}

	public final void setInputRegex(String inputRegex) {
		this.inputRegex = inputRegex;
	}

	public final String getServerRandom() {
		return serverRandom;
	}

	public final void setServerRandom(String serverRandom) {
		this.serverRandom = serverRandom;
	}

	public final List<String> getKeywords() {
		return keywords;
	}

	public final void setKeywords(List<String> keywords) {
		this.keywords = keywords;
	}

	/** The scramble rule of the keys, the restriction under the secure field's name. */
	public final CharRestriction getDisorderType() {
		return restriction;
	}

	/** The theme under the secure field's name. */
	public final KeyboardTheme getDisplayMode() {
		return theme;
	}

	/**
	 * Android finds this public static field by name when it unparcels a KeyboardConfig.
	 */
	public static final Parcelable.Creator<KeyboardConfig> CREATOR;

	static {
            // Builds the creator once at class load and keeps it in CREATOR.
            CREATOR = new KeyboardConfigCreator();
	}

}
