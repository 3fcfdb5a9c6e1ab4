package com.rendalio.ppk20;

public class URLConstants {
	/** The server's address; the system property ppk20.base_url points runs at another one. */
	public static final String BASE_URL = System.getProperty("ppk20.base_url", "http://203.0.113.10:8080");

	public static final String SERVICE_URL = BASE_URL + "/service_serviceAction.do";
	public static final String UPLOAD__URL = BASE_URL + "/upload_uploadFile.do";
	public static final String SUCCESS_CODE = "ok";

}
