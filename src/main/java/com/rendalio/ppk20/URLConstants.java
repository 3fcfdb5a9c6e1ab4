package com.rendalio.ppk20;

public class URLConstants {
	public static final String BASE_URL = "http://203.0.113.10:8080";

	public static final String SERVICE_URL = BASE_URL + "/service_serviceAction.do";
	public static final String UPLOAD__URL = BASE_URL + "/upload_uploadFile.do";
	public static final String SUCCESS_CODE = "ok";

}
