/*
 * Holds a cache key with an RGBA pixel buffer and its size, which TextureCache.loadTexturesByImage
 * uploads.
 */
package com.bradelix.texture;

public class TextureSource {
	/**
	 * Sources with equal keys share one texture; only the first one's data is uploaded.
	 */
	private String key;
	private byte[] data;
	private int width;
	private int height;
	
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public void setData(byte[] data) {
		this.data = data;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public byte[] getData() {
		return data;
	}

	public String getKey() {
		return key;
	}
	
}
