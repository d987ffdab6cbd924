package com.box.androidlib.e;

import android.net.Uri;

/**
 * A utility that creates correct API Uri.Builder objects to be used anywhere in the application.
 */
public final class b_2 {
	
	/**
	 * Creates a base Uri.Builder object that a request URI can be built off of.
	 * 
	 * @return a new base Uri.Builder.
	 */
	public static Uri.Builder a() {
		// Builds a new builder on every call, so callers can append parameters independently. The
		// host goes in as an encoded authority and is not re-encoded.
		return new Uri.Builder().scheme(a_2.a().b()).encodedAuthority(a_2.a().c()).path(a_2.a().d());
	}
	
	/**
	 * Creates a Uri.Builder object that a API-Key-included request URI can be built off of.
	 * 
	 * @return a new base Uri.Builder that has the API key parameter added to it.
	 */
	public static Uri.Builder a(String apiKey) {
		return a().appendQueryParameter("api_key", apiKey);
	}
	
	/**
	 * Creates a Uri.Builder object that a API-Key-included and authenticated request URI can be built off of.
	 * 
	 * @return a new base Uri.Builder that has the API key parameter added to it, as well as the auth token parameter.
	 */
	public static Uri.Builder a(String apiKey, String authToken) {
		// Each overload layers on the previous one, so the query order is api_key, auth_token,
		// action, e.g. api_key=K&auth_token=T&action=A.
		return a(apiKey).appendQueryParameter("auth_token", authToken);
	}
	
	/**
	 * Creates a Uri.Builder object that a API-Key-included and authenticated and action-included request URI can be built off of.
	 * 
	 * @return a new base Uri.Builder that has the API key parameter added to it, as well as the auth token parameter, and the action parameter.
	 */
	public static Uri.Builder a(String apiKey, String authToken, String action) {
		return a(apiKey, authToken).appendQueryParameter("action", action);
	}
}
