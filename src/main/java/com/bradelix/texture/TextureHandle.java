package com.bradelix.texture;

/**
 * The texture handle has texture ID, width and height of texture.
 *
 */
public class TextureHandle {
	/**
	 * refCount counts cache loads not yet released. The texture is unloaded at zero.
	 */
	public int width, height;
	public int textureId;
	
	//It's for texture cache use,
	public int refCount;
}
