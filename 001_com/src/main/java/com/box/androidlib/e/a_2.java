package com.box.androidlib.e;

public final class a_2 {
	private static a_2 m;
	/**
	 * Static and never assigned in this class, so k() always returns 0.
	 */
	private static int l = 0;
	/**
	 * Three endpoint groups follow, each a scheme, host and path: API calls, uploads, then
	 * downloads. All fields are private with no setters.
	 */
	private String a = "https";
	private String b = "www.box.net";
	private String c = "/api/1.0/rest";
	private String d = "https";
	private String e = "upload.box.net";
	private String f = "/api/1.0/";
	private String g = "https";
	private String h = "www.box.net";
	private String i = "/api/1.0/download/";
	private String j = "BoxAndroidLibrary";
	/**
	 * Never changed in this class, so m() always returns false.
	 */
	private boolean k = false;
	
	private a_2() {
	}
	
	/**
	 * Creates the single instance on the first call and returns the same one afterwards.
	 */
	public static a_2 a() {
		if (m == null) {
			m = new a_2();
		}
		return m;
	}
	
	/** Gets the scheme to use for API requests (e.g. "https"). */
	public String b() {
		return a;
	}
	
	/** Gets the host to use for API requests (e.g. "www.box.net"). */
	public String c() {
		return b;
	}
	
	/** Gets the path, excluding hostname, that should be used when making API requests (e.g. "/api/1.0/rest"). */
	public String d() {
		return c;
	}
	
	/** Gets the scheme to use for upload requests (e.g. "https"). */
	public String e() {
		return d;
	}
	
	/** Gets the host to use for upload requests (e.g. "upload.box.net"). */
	public String f() {
		return e;
	}
	
	/** Gets the path, excluding hostname, that should be used when uploading files (e.g. "/api/1.0/"). */
	public String g() {
		return f;
	}
	
	/** Gets the scheme to use for download requests (e.g. "https"). */
	public String h() {
		return g;
	}
	
	/** Gets the host to use for download requests (e.g. "www.box.net"). */
	public String i() {
		return h;
	}
	
	/** Gets the path, excluding hostname, that should be used when downloading files (e.g. "/api/1.0/download/"). */
	public String j() {
		return i;
	}
	
	/** Gets the API version number. */
	public int k() {
		return l;
	}
	
	/** Gets the application name that is included in the user-agent when making API requests. */
	public String l() {
		return j;
	}
	
	/** Gets the flag indicating whether to debug API requests or not. */
	public boolean m() {
		return k;
	}
	
}
