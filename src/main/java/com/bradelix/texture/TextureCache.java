/*
 * Shares loaded textures under string keys, either file paths or source keys, with a reference
 * count per entry. Loading a cached key increments its count; loading a new key uploads through
 * the toolkit's image tracker and stores it with count 1. Releasing decrements, and at zero
 * unloads the native texture and drops the entry, except for pinned paths.
 */
package com.bradelix.texture;

import HSAR.HSARToolkit;
import HSAR.ImageTrackerWrapper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

/**
 * TextureCache can load and remove texture resources, and record it. Loading the same picture multiple times reuses the cached texture.
 */
public class TextureCache {
	/**
	 * File paths and source keys share this one map, so a source key equal to a path reuses that
	 * texture.
	 */
	private static HashMap<String, TextureHandle> textureCache = new HashMap<String, TextureHandle>();
	/**
	 * Paths in this set are skipped by releaseTextures.
	 */
	private static Set<String> pinnedPaths = new HashSet<String>();
	private static ReentrantLock cacheLock = new ReentrantLock();
	private static int loadCounter = 0;
	
	public static Vector<TextureHandle> loadTexturesByPath(Vector<String> filePaths) {
		Vector<TextureHandle> textures = new Vector<TextureHandle>();
		for (String filePath : filePaths) {
				// Each handle returned counts as one reference, which should be matched by one
				// release.
				if (textureCache.containsKey(filePath)) {
					TextureHandle texture = textureCache.get(filePath);
					texture.refCount++;
					textures.add(texture);
				} else {
					TextureHandle texture = new TextureHandle();
					if (!HSARToolkit.instance().mImageTracker.loadTextureByFilePath(filePath, texture)) {
						// On a failed load the caller gets null, not a partial list.
						textures = null;
						break;
					}
					texture.refCount = 1;
					textureCache.put(filePath, texture);
					textures.add(texture);
				}
		}
		return textures;
	}
	
	public static Vector<TextureHandle> loadTexturesByImage(Vector<TextureSource> sources) {
		Vector<TextureHandle> textures = new Vector<TextureHandle>();
		for (TextureSource source : sources) {
			if(textureCache.containsKey(source.getKey())){
				TextureHandle texture = textureCache.get(source.getKey());
				texture.refCount ++;
				textures.add(texture);
			} else {
				TextureHandle texture = new TextureHandle();
				// Uploads the source bytes as RGBA pixels with the source's width and height.
				if (!HSARToolkit.instance().mImageTracker.loadTextureByImageData(source.getData(), source.getWidth(), source.getHeight(), ImageTrackerWrapper.IMAGE_DATA_TYPE_RGBA, texture)) {
					textures = null;
					break;
				}
				texture.refCount = 1;
				textureCache.put(source.getKey(), texture);
				textures.add(texture);
			}
		}
		return textures;
	}
	
	public static void releaseTextures(Vector<String> filePaths) {
		// Runs from last to first; a count of 2 drops to 1 and stays loaded, a count of 1 drops to
		// 0 and is unloaded.
		for (int i = filePaths.size() - 1; i >= 0; --i) {
			String filePath = filePaths.get(i);
			try {
				if (!pinnedPaths.contains(filePath)) {
					// An unknown path throws here, and the exception is caught and printed.
					TextureHandle texture = textureCache.get(filePath);
					texture.refCount--;
					if (texture.refCount == 0) {
						HSARToolkit.instance().mImageTracker.unloadTextureByNativeTextureID(texture.textureId);
						textureCache.remove(filePath);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
