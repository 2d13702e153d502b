/*
 * Process-wide singleton holding the last image bytes and detected border corners. Setters store
 * the given array references, and getters return them as they are, without copying.
 */
package com.pelrofen.idcardscancaller;

public class ImageState {
	private byte[] imageBytes;
	private int[] detectBorderCorners;
	private static final ImageState state = new ImageState();
	public static ImageState getImageState()
	{
		return state;
	}
	public int[] getDetectBorderCorners() {
		return detectBorderCorners;
	}
	public byte[] getImageBytes() {
		return imageBytes;
	}
	public void setDetectBorderCorners(int[] detectBorderCorners) {
		this.detectBorderCorners = detectBorderCorners;
	}
	public void setImageBytes(byte[] imageBytes) {
		this.imageBytes = imageBytes;
	}
}
