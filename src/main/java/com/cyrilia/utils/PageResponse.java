/*
 * Pairs an HTTP status code with either an HTML string or a body InputStream. Each constructor
 * sets one and leaves the other null. Whoever reads the stream closes it, as
 * ImageUtils.downloadBitmapToSD does.
 */
package com.cyrilia.utils;

import java.io.InputStream;

public class PageResponse {

	private int statusCode;
	private String html;
	private InputStream inputStream;
	
	public PageResponse(String html, int statusCode) {
		this.statusCode = statusCode;
		this.html = html;
	}
	
	public PageResponse(InputStream inputStream, int statusCode) {
		this.statusCode = statusCode;
		this.inputStream = inputStream;
	}
	
	public int getStatusCode() {
		return statusCode;
	}

	public String getHtml() {
		return html;
	}

	public InputStream getInputStream() {
		return inputStream;
	}
	
	public void setInputStream(InputStream is){
		inputStream = is;
	}

	
}
