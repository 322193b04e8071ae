/*
 * Wraps a HashMap of string keys and values so entries can be added in one chained expression;
 * instances come only from the static create methods.
 */
package com.pelbeza.andlib.tools;

import java.util.HashMap;

public class ChainMap{
	private HashMap<String, String> map = null;
	
	private ChainMap(String key, String value){
		this();
		map.put(key, value);
	}
	
	private ChainMap(){
		map = new HashMap<String, String>();
	}
	
	public ChainMap put(String key, String value){
		map.put(key, value);
		return this;
	}
	
	/**
	 * Returns the live backing map, so its changes and later put or clear calls show through each
	 * other.
	 */
	public HashMap<String, String> map(){
		return map;
	}
	
	public void clear(){
		map.clear();
	}
	
	public static ChainMap create(String key, String value){
		return new ChainMap(key, value);
	}
	
	public static ChainMap create(){
		return new ChainMap();
	}
}
