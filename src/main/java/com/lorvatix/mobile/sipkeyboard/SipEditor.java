/*
 * Operations the keyboard calls on its input field: text changes, visibility, validation and key
 * positions.
 */
package com.lorvatix.mobile.sipkeyboard;

public interface SipEditor {

	public void setText(String text);

	public void show();

	public void hide();

	public void dismiss();

	public boolean validate(String text);

	public void clear();

	public void deleteLast();

	public int[] getKeyPositions();

}
