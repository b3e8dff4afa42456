/*
 * Stand-in for Sun's old XML parser (com.sun.xml.parser.Resolver, Project X), which no
 * repository serves. Only the members XMLEditor calls: it opens the input for XmlDocument.
 */
package com.sun.xml.parser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import org.xml.sax.InputSource;

public class Resolver
{
	/**
	 * Input source reading the file, with its URI as the system id.
	 */
	public static InputSource createInputSource(File file) throws IOException
	{
		InputSource input = new InputSource(new FileInputStream(file));
		input.setSystemId(file.toURI().toString());
		return input;
	}

	/**
	 * Input source reading the URL. With checkType the charset of the served MIME type, if
	 * any, becomes the input's encoding.
	 */
	public static InputSource createInputSource(URL url, boolean checkType) throws IOException
	{
		URLConnection conn = url.openConnection();
		InputSource input = new InputSource(conn.getInputStream());
		input.setSystemId(url.toString());
		String type = conn.getContentType();
		if (checkType && type != null) {
			int i = type.toLowerCase().indexOf("charset=");
			if (i >= 0) {
				input.setEncoding(type.substring(i + 8).replace("\"", "").trim());
			}
		}
		return input;
	}
}
