package com.meltadex.ly.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * Carries the camera's status map between screens in an Intent.
 */
public class SerializableMap implements Serializable {
	private Map<Integer, Integer> map;

	public Map<Integer, Integer> getMap() {
		return map;
	}

	public void setMap(Map<Integer, Integer> map) {
		this.map = map;
	}
}
