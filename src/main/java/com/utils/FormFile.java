/*
 * Holds one file part of a multipart upload. HttpUtil.post writes formname and filename into the
 * part header, contentType as its type, and data as its body.
 */
package com.utils;

/**
 * 上传的文件。
 */
public class FormFile {
	private String filename;
	private byte[] data;
	private String formname;
	private String contentType;

	public FormFile(String filename, byte[] data, String formname,
			String contentType) {
		this.filename = filename;
		// The array is stored as given, not copied.
		this.data = data;
		this.formname = formname;
		this.contentType = contentType;
	}

	public String getFilename() {
		return filename;
	}

	public byte[] getData() {
		return data;
	}

	public String getFormname() {
		return formname;
	}

	public String getContentType() {
		return contentType;
	}
}
