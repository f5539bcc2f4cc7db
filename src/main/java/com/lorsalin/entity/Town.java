/*
 * Holds a district's display name and its code, both set once in the constructor and only read
 * afterwards.
 */
package com.lorsalin.entity;

/**
 * A district (区/县) of the region list; its 6-digit code is what the lists and forms send.
 */
public class Town {
	private String name;
	private String code;

	public Town(String name, String code) {
		this.name = name;
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}
}
