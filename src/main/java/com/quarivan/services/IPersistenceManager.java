/*
 * Declares saving and loading of Properties, raw bytes and objects through file paths, URLs and
 * streams, plus workspace save and open and in-memory byte-array serialization. File paths are
 * accepted only for saving; reading goes through a URL or an InputStream.
 */
package com.quarivan.services;

import com.quarivan.ui.desktop.Workspace;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Properties;

public interface IPersistenceManager {
	// ==========================================================================
	// FILE OPERATIONS
	// ==========================================================================
	
	// ==================
	// WRITE (SAVE) FILES
	// ==================
	public void	saveProperties(String filepath, Properties parProperties)
	throws IOException;
	public void	write(OutputStream parOutputStream, byte[] parBAArray)
	throws IOException;
	public void	save(String filepath, Object parObject)
	throws IOException;
	
	// ===================================
	// WRITE (SAVE) FILES USING URL FORMAT
	// ===================================
	public void saveProperties(URL url, Properties properties)
	throws IOException;
	public void write(URL url, byte[] bytes)
	throws IOException;
	public void save(URL url, Object pdo)
	throws IOException;
	
	public void saveProperties(OutputStream out, Properties properties)
	throws IOException;
	public void save(OutputStream out, Object pdo)
	throws IOException;
	
	// ==================
	// READ OPEN() FILES
	// ==================
	public Properties openProperties(URL url) throws IOException;
	public byte[] read(URL url) throws IOException;
	public Object open(URL url) throws IOException, ClassNotFoundException;
	/**
	 * Unlike its URL counterpart, the stream form of openProperties also declares
	 * ClassNotFoundException, so callers must catch it.
	 */
	public Properties openProperties(InputStream in) 
			throws IOException, ClassNotFoundException;
	public byte[] read(InputStream in) throws IOException;
	public Object open(InputStream in) 
			throws IOException, ClassNotFoundException;

	/**
	 * Workspaces are saved by user name and workspace key but opened by domain and user name;
	 * neither call declares a checked exception.
	 */
	public void saveWorkspace(String username, String workspaceKey, Workspace workspace);
	public Workspace openWorkspace(String domain, String userName);
	
	// ==========================================================================
	// OBJECT SERIALIZATION
	// ==========================================================================
	public byte[] serialize(Object pdo) throws IOException;
	/**
	 * Object reads, here and in both open methods, declare ClassNotFoundException because
	 * rebuilding an object needs its class to be loadable.
	 */
	public Object deserialize(byte[] barray) 
			throws IOException, ClassNotFoundException;

}
