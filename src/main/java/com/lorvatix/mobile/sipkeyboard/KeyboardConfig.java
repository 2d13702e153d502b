package com.lorvatix.mobile.sipkeyboard;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.List;

/**
 * Keyboard settings passed between components as a Parcelable.
 */
public final class KeyboardConfig implements Parcelable {

	/**
	 * Defaults apply only to the no-argument constructor; the Parcel constructor overwrites them.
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

	private CharRestriction restriction = CharRestriction.NONE;
	private boolean bottomPadded = false;
	private KeyboardType keyboardType = KeyboardType.QWERT_KEYBOARD;
	private KeyboardTheme theme = KeyboardTheme.LIGHT;

	private List<String> customKeys = Collections.emptyList();
	/**
	 * Boxed so it can be null and is parcelled with writeValue.
	 */
	private Boolean allowEmpty = true;
	private int cursorPos = 0;

	private boolean fullScreen = true;


	/**
	 * The layout arrays may be null; writeIntArray and createIntArray carry null through.
	 */
	private int[] rowOffsets;
	private int[] columnOffsets;
	private int[] keyWidths;
	private int[] keyHeights;
	private int[] keyGaps;
	private int[] keyOrder;
	private int[] keyTypes;

	/**
	 * Transient and never parcelled, so it is lost across a Parcel round trip.
	 */
	private transient String tag;

	private String sessionId;
	private String nonce;


	/**
	 * Reads fields in exactly the order writeToParcel writes them; any change to one needs the
	 * same change in the other.
	 */
	protected KeyboardConfig(Parcel paramParcel) {
		this.visible = (paramParcel.readByte() != 0);
		this.layoutType = paramParcel.readInt();
		this.initialState = paramParcel.readInt();
		this.hint = paramParcel.readString();
		this.title = paramParcel.readString();
		this.offset = paramParcel.readInt();
		this.height = paramParcel.readInt();
		this.rowCount = paramParcel.readInt();
		this.padding = paramParcel.readInt();
		this.autoShow = (paramParcel.readByte() != 0);
		this.showSymbol = (paramParcel.readByte() != 0);
		this.showDecimal = (paramParcel.readByte() != 0);
		// Enums travel as ordinals with -1 meaning null, e.g. ONLY_LETTER is 2.
		int i1 = paramParcel.readInt();

		// An ordinal outside values() throws ArrayIndexOutOfBoundsException.
		this.restriction = ((i1 == -1) ? null : CharRestriction.values()[i1]);
		this.bottomPadded = (paramParcel.readByte() != 0);
		int i2 = paramParcel.readInt();
		this.keyboardType = ((i2 == -1) ? null : KeyboardType.values()[i2]);

		// Session id and nonce sit between the enums and the arrays, matching the write order.
		this.sessionId = paramParcel.readString();
		this.nonce = paramParcel.readString();
		this.rowOffsets = paramParcel.createIntArray();
		this.columnOffsets = paramParcel.createIntArray();
		this.keyWidths = paramParcel.createIntArray();
		this.keyHeights = paramParcel.createIntArray();
		this.keyGaps = paramParcel.createIntArray();
		this.keyOrder = paramParcel.createIntArray();
		this.keyTypes = paramParcel.createIntArray();
		int i3 = paramParcel.readInt();
		this.theme = ((i3 == -1) ? null : KeyboardTheme.values()[i3]);
		// showNumber, fullScreen and tag are not in the Parcel and come back as their defaults.
		this.customKeys = paramParcel.createStringArrayList();
		// Read with readValue to match writeValue, which keeps null distinct from false.
		this.allowEmpty = ((Boolean)paramParcel.readValue(Boolean.class.getClassLoader()));
		this.cursorPos = paramParcel.readInt();
	}

	public final CharRestriction getRestriction() {
		return this.restriction;
	}

	public final void setHeight(int paramInt) {
		this.height = paramInt;
	}

	public final void setRestriction(CharRestriction paramCharRestriction) {
		this.restriction = paramCharRestriction;
	}

	public final void setTheme(KeyboardTheme paramKeyboardTheme) {
		this.theme = paramKeyboardTheme;
	}

	public final void setKeyboardType(KeyboardType paramKeyboardType) {
		this.keyboardType = paramKeyboardType;
	}

	public final void setAllowEmpty(Boolean paramBoolean) {
		this.allowEmpty = paramBoolean;
	}

	public final void setTag(String paramString) {
		this.tag = paramString;
	}

	/**
	 * The list is stored as given, not copied.
	 */
	public final void setCustomKeys(List<String> paramList) {
		this.customKeys = paramList;
	}

	public final void setVisible(boolean paramBoolean) {
		this.visible = paramBoolean;
	}

	/**
	 * The array setters store the caller's array, so later changes by the caller show here.
	 */
	public final void setRowOffsets(int[] paramArrayOfInt) {
		this.rowOffsets = paramArrayOfInt;
	}

	public final KeyboardType getKeyboardType() {
		return this.keyboardType;
	}

	public final void setOffset(int paramInt) {
		this.offset = paramInt;
	}

	public final void setTitle(String paramString) {
		this.title = paramString;
	}

	public final void setAutoShow(boolean paramBoolean) {
		this.autoShow = paramBoolean;
	}

	public final void setColumnOffsets(int[] paramArrayOfInt) {
		this.columnOffsets = paramArrayOfInt;
	}

	public final void setRowCount(int paramInt) {
		this.rowCount = paramInt;
	}

	public final void setHint(String paramString) {
		this.hint = paramString;
	}

	public final void setFullScreen(boolean paramBoolean) {
		this.fullScreen = paramBoolean;
	}

	public final void setKeyWidths(int[] paramArrayOfInt) {
		this.keyWidths = paramArrayOfInt;
	}

	public final boolean isVisible() {
		return this.visible;
	}

	public final String getTitle() {
		return this.title;
	}

	public final void setPadding(int paramInt) {
		this.padding = paramInt;
	}

	public final void setSessionId(String paramString) {
		this.sessionId = paramString;
	}

	public final void setShowSymbol(boolean paramBoolean) {
		this.showSymbol = paramBoolean;
	}

	public final void setKeyHeights(int[] paramArrayOfInt) {
		this.keyHeights = paramArrayOfInt;
	}

	/**
	 * No file descriptors are parcelled, so there are no special contents.
	 */
	@Override
	public final int describeContents() {
		return 0;
	}

	public final String getHint() {
		return this.hint;
	}

	public final void setCursorPos(int paramInt) {
		this.cursorPos = paramInt;
	}

	public final void setNonce(String paramString) {
		this.nonce = paramString;
	}

	public final void setShowNumber(boolean paramBoolean) {
		this.showNumber = paramBoolean;
	}

	public final void setKeyGaps(int[] paramArrayOfInt) {
		this.keyGaps = paramArrayOfInt;
	}

	public final int getHeight() {
		return this.height;
	}

	public final void setShowDecimal(boolean paramBoolean) {
		this.showDecimal = paramBoolean;
	}

	public final void setKeyOrder(int[] paramArrayOfInt) {
		this.keyOrder = paramArrayOfInt;
	}

	public final int getOffset() {
		return this.offset;
	}

	public final void setBottomPadded(boolean paramBoolean) {
		this.bottomPadded = paramBoolean;
	}

	public final void setKeyTypes(int[] paramArrayOfInt) {
		this.keyTypes = paramArrayOfInt;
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
	 * Leaves all fields at their declared defaults.
	 */
	public KeyboardConfig() {
	}

	@Override
	public final void writeToParcel(Parcel paramParcel, int paramInt) {
		paramParcel.writeByte((byte)(this.visible ? 1 : 0));
		paramParcel.writeInt(this.layoutType);
		paramParcel.writeInt(this.initialState);
		paramParcel.writeString(this.hint);
		paramParcel.writeString(this.title);
		paramParcel.writeInt(this.offset);
		paramParcel.writeInt(this.height);
		paramParcel.writeInt(this.rowCount);
		paramParcel.writeInt(this.padding);
		paramParcel.writeByte((byte)(this.autoShow ? 1 : 0));
		paramParcel.writeByte((byte)(this.showSymbol ? 1 : 0));
		paramParcel.writeByte((byte)(this.showDecimal ? 1 : 0));

		// Null enums are written as -1 so the reader can restore null.
		paramParcel.writeInt(this.restriction == null ? -1 : this.restriction.ordinal());
		paramParcel.writeByte((byte)(this.bottomPadded ? 1 : 0));
		paramParcel.writeInt(this.keyboardType == null ? -1 : this.keyboardType.ordinal());

		paramParcel.writeString(this.sessionId);
		paramParcel.writeString(this.nonce);
		paramParcel.writeIntArray(this.rowOffsets);
		paramParcel.writeIntArray(this.columnOffsets);
		paramParcel.writeIntArray(this.keyWidths);
		paramParcel.writeIntArray(this.keyHeights);
		paramParcel.writeIntArray(this.keyGaps);
		paramParcel.writeIntArray(this.keyOrder);
		paramParcel.writeIntArray(this.keyTypes);

		paramParcel.writeInt(this.theme == null ? -1 : this.theme.ordinal());
		paramParcel.writeStringList(this.customKeys);
		paramParcel.writeValue(this.allowEmpty);
		paramParcel.writeInt(this.cursorPos);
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
	private int passwordMinLength = 0;
	private int passwordMaxLength = 0;
	private int errorLanguage = 0;
	private String inputRegex = null;
	private String serverRandom = "";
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

	public static final Parcelable.Creator<KeyboardConfig> CREATOR;

	static {
            // Builds the creator once at class load and keeps it in CREATOR.
            CREATOR = new KeyboardConfigCreator();
	}

}
