/*
 * Plain bean of the auth reply. retCode is kept as a string, not a number, so a check must compare
 * text such as "0"; the token and apis stay null until set.
 */
package com.bradelix.data;

/**
 * The auth reply: retCode "0" grants the app its api addresses and a token.
 */
public class OauthModel {
	private String retCode;
	private String token;
	private Apis apis;

	public String getRetCode() {
		return retCode;
	}

	public void setRetCode(String retCode) {
		this.retCode = retCode;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public Apis getApis() {
		return apis;
	}

	public void setApis(Apis apis) {
		this.apis = apis;
	}
}
