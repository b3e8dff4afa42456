/*
 * Writes and reads Properties, raw bytes and Java-serialized objects through streams, file paths
 * and URLs. Object methods go through serialize, which turns an object into an in-memory byte
 * array, and through the deserialize overloads, which rebuild it from bytes or from a stream. URL
 * targets are written as local files named by the URL's file part, while URL sources are read
 * through openStream. read and open close the input they are given, openProperties(InputStream)
 * leaves it open, and methods taking an OutputStream flush it but leave closing to the caller.
 */
package com.quarivan.services.impl;

import com.quarivan.services.IPersistenceManager;
import com.quarivan.ui.desktop.Workspace;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Properties;

public class PersistenceManagerImpl implements IPersistenceManager {
	
	/* (non-Javadoc)
	 * @see com.quarivan.services.IPersistenceManager#saveProperties(java.io.OutputStream, java.util.Properties)
	 */
	public void saveProperties(OutputStream os, Properties properties) 
	throws IOException {
		if (properties == null)
			throw new IOException(
				"PersistenceManager: Cannot save IOException object.");

		// Even with a null comment, store writes its timestamp comment line before the entries.
		properties.store(os, null);
		os.flush();
	}
	
	/* (non-Javadoc)
	 * @see com.quarivan.services.IPersistenceManager#write(java.io.OutputStream, byte[])
	 */
	public void write(OutputStream os, byte[] data)
	throws IOException
	{
		// A null stream or null data is rejected with IOException before anything is written.
		if (os == null)
			throw new IOException(
				"PersistenceManager: OutputStream cannot be null. write() aborted");
		else if (data == null)
			throw new IOException(
				"PersistenceManager: Data cannot be null. write() aborted.");
			os.write(data);
			os.flush();
	}
	
	/* (non-Javadoc)
	 * @see com.quarivan.services.IPersistenceManager#save(java.io.OutputStream, java.lang.Object)
	 */
	public void save(OutputStream os, Object obj)
	throws IOException
	{
		if (os == null)
			throw new IOException(
				"PersistenceManager: OutputStream cannot be null. save() aborted.");
		else if (obj == null)
			throw new IOException(
				"PersistenceManager: Object cannot be null. save() aborted.");
			// Serialization finishes in memory first, so an object that cannot be serialized
			// throws before any byte reaches the stream.
			byte[] data = serialize(obj);
			write(os, data);
	}

	/* (non-Javadoc)
	 * @see com.quarivan.services.IPersistenceManager#saveProperties(java.lang.String, java.util.Properties)
	 */
	public void saveProperties(String filePath, Properties properties) 
	throws IOException {
		if (properties == null)
			throw new IOException(
				"PersistenceManager: Cannot save null object.");

		FileOutputStream fos = null;
		try {
			// The file is created or truncated here, and the finally block closes it even when
			// store fails.
			fos = new FileOutputStream(filePath);
			properties.store(fos, null);
			fos.flush();
		} finally {
			if (fos != null) {
				fos.close();
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.quarivan.services.IPersistenceManager#save(java.lang.String, java.lang.Object)
	 */
	public void save(String filePath, Object obj) 
	throws IOException
	{
		if (obj == null)
			throw new IOException(
				"PersistenceManager: Cannot save null object.");

		// Serializing before the file is opened means a serialization failure leaves an existing
		// file untouched.
		byte[] data = serialize(obj);

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(filePath);
			fos.write(data);
			fos.flush();
		} finally {
			if (fos != null) {
				fos.close();
			}
		}

	}

	/* (non-Javadoc)
	 * @see com.quarivan.services.IPersistenceManager#saveProperties(java.net.URL, java.util.Properties)
	 */
	public void saveProperties(URL url, Properties properties) 
	throws IOException
	{
		if (properties == null)
				throw new IOException(
					"PersistenceManager: Cannot save null object.");
	
			FileOutputStream fos = null;
			try {
				// getFile returns the path and query part of the URL, which is then opened as a
				// local file path; the protocol and host play no part.
				fos = new FileOutputStream(url.getFile());
				properties.store(fos, null);
				fos.flush();
			} finally {
				if (fos != null) {
					fos.close();
				}
			}
		}

	/* (non-Javadoc)
	 * @see com.quarivan.services.IPersistenceManager#write(java.net.URL, byte[])
	 */
	public void write(URL url, byte[] data) 
	throws IOException
	{
			if (url == null)
				throw new IOException(
					"PersistenceManager: URL cannot be null. write() aborted.");
			else if (data == null)
				throw new IOException(
					"PersistenceManager: Data cannot be null. write() aborted.");
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(url.getFile());
				fos.write(data);
				fos.flush();
			} finally {
				if (fos != null) {
					fos.close();
				}
			}
		}

	/* (non-Javadoc)
	 * @see com.quarivan.services.IPersistenceManager#save(java.net.URL, java.lang.Object)
	 */
	public void save(URL url, Object obj) 
	throws IOException
	{
		if (obj == null)
			throw new IOException(
				"PersistenceManager: Cannot save null object.");
	
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(url.getFile());
			byte[] data = serialize(obj);
			fos.write(data);
			fos.flush();
		} finally {
			if (fos != null) {
				fos.close();
			}
		}

	}

	/* (non-Javadoc)
	 * @see com.quarivan.services.IPersistenceManager#openProperties(java.io.InputStream)
	 */
	public Properties openProperties(InputStream is)
	throws IOException, ClassNotFoundException
	{
		if (is == null)
			throw new IOException(
				"PersistenceManager: Cannot open null InputStream.");
	
		Properties properties = new Properties();
		// The stream is left open for the caller to close.
		properties.load(is);

		return properties;
	}

	/* (non-Javadoc)
	 * @see com.quarivan.services.IPersistenceManager#read(java.io.InputStream)
	 */
	public byte[] read(InputStream is)
	throws IOException
	{
		if (is == null)
			throw new IOException(
				"PersistenceManager: Cannot open null InputStream.");

		try {
			int bufferSize = 10000;
			byte[] buffer = new byte[bufferSize];
			byte[] data = new byte[0];
			int pos = 0;
			int size;
			// Each chunk of up to 10000 bytes is appended by copying into a new, longer array. A
			// 25000-byte stream read as 10000, 10000 and 5000 bytes grows data to 10000, 20000 and
			// then 25000 bytes. An empty stream returns a zero-length array.
			while ((size = is.read(buffer, 0, bufferSize)) != -1) {
				byte[] newData = new byte[data.length + size];
				System.arraycopy(data, 0, newData, 0, data.length);
				pos = data.length;
				System.arraycopy(buffer, 0, newData, pos, size);
				data = newData;
			}
			return data;
		} finally {
			// The input is closed here even when a read fails, so callers hand ownership of the
			// stream to this method.
			if (is != null) {
				is.close();
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.quarivan.services.IPersistenceManager#open(java.io.InputStream)
	 */
	public Object open(InputStream is)
	throws IOException, ClassNotFoundException
	{
		if (is == null)
			throw new IOException(
				"PersistenceManager: Cannot open null InputStream.");

		return deserialize(is);
	}

	/* (non-Javadoc)
	 * @see com.quarivan.services.IPersistenceManager#openProperties(java.net.URL)
	 */
	public Properties openProperties(URL url)
	throws IOException
	{
		if (url == null)
			throw new IOException(
				"PersistenceManager: Cannot open null URL.");

			Properties properties = new Properties();
			InputStream is = null;
			try {
				is = url.openStream();
				// The stream opened above is closed in the finally block whatever load does.
				properties.load(is);
			} finally {
				if (is != null) {
					is.close();
				}
			}
			return properties;
	}

	/* (non-Javadoc)
	 * @see com.quarivan.services.IPersistenceManager#read(java.net.URL)
	 */
	public byte[] read(URL url)
	throws IOException
	{
		InputStream is = url.openStream();
		// read closes the stream opened here.
		return read(is);
	}

	/* (non-Javadoc)
	 * @see com.quarivan.services.IPersistenceManager#open(java.net.URL)
	 */
	public Object open(URL url)
	throws IOException , ClassNotFoundException
	{
		byte[] data = read(url);
		
		// The whole URL content is buffered before it is deserialized from the byte array.
		return deserialize(data, 0, data.length);
	}
	
	/**
	 * Saves the workspace under the specified unique file name.
	 * @param userID the user ID
	 * @param fileName the unique file name under which to save the workspace.
	 * @param workspace the workspace object to be saved.
	 */
	public void saveWorkspace(String userID, String fileName, 
		Workspace workspace) {

	}
	
	/**
	 * Opens the workspace associated with the specified 
	 * userID and fileName.
	 * @param userID the user ID
	 * @param fileName the unique file name under which the workspace was
	 *                 saved.
	 * @return Workspace. Returns null if file does not exist.
	 */
	public Workspace openWorkspace(String userID, String fileName)
	{
		return null;
	}
	
	public byte[] serialize(Object obj) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The flush is needed before toByteArray, because ObjectOutputStream buffers data that
		// would otherwise be missing from the array.
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(obj);
		oos.flush();
		byte[] array = baos.toByteArray();
		baos.close();
		return array;
	}

	public Object deserialize(byte array[]) throws IOException, ClassNotFoundException
	{
		return deserialize(array, 0, array.length);
	}
	
	public Object deserialize(byte array[], int offset, int length)
		throws IOException, ClassNotFoundException
	{
		// A null array yields null rather than an exception.
		if (array == null) {
			return null;
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(array, offset, length);
		ObjectInputStream ois = new ObjectInputStream(bais);
		Object obj = ois.readObject();
		bais.close();
		return obj;
	}	
	
	public Object deserialize(InputStream is) throws IOException, ClassNotFoundException
	{
		ObjectInputStream ois = new ObjectInputStream(is);
		Object obj = ois.readObject();
		// Closing the object stream also closes the caller's stream, so open(InputStream) consumes
		// its argument.
		ois.close();
		return obj;
	}	

	/**
	 * Returns the list of directories in the specified dirPath. Returns null or
	 * zero length array if the specified dirPath does not have directories.
	 * 
	 * @param dirPath
	 *            Directory path.
	 */
	public String[] getDirectoryList(String dirPath)
	{
		return null;
	}
}
