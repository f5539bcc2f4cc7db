/*
 * Parses the user object out of a login reply into a serialisable value with five string fields.
 * getdata is an instance method that builds and returns a fresh UserEntity and leaves the one it
 * is called on unchanged.
 */
package com.lorsalin.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The logged-in user from users/login, saved serialised by MyActivity.
 */
public class UserEntity implements Serializable {
	/**
	 * A fixed serial version keeps users saved by one build readable by another while the fields
	 * stay the same.
	 */
	private static final long serialVersionUID = 1L;

	private String username = "";
	private String access_token = "";
	private String realname = "";
	private String rank = "";
	private String logo_file = "";

	/** The user in the reply's data; missing fields are "". */
	public UserEntity getdata(String json) {
		JSONObject o = Reply.object(json);
		// When Reply.object gives null, an empty object stands in, so every optString below
		// returns "" instead of failing.
		if (o == null) {
			o = new JSONObject();
		}
		UserEntity user = new UserEntity();
		user.username = o.optString("username");
		user.access_token = o.optString("access_token");
		user.realname = o.optString("realname");
		user.rank = o.optString("rank");
		user.logo_file = o.optString("logo_file");
		return user;
	}

	public String getUsername() {
		return username;
	}

	public String getAccess_token() {
		return access_token;
	}

	public String getRealname() {
		return realname;
	}

	public String getRank() {
		return rank;
	}

	public String getLogo_file() {
		return logo_file;
	}
}
