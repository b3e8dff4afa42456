package com.quarivan.util.ant;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Path;

/**
 * Ant task that reads the last build number from a manifest section and publishes the old and next
 * numbers as project properties.
 */
public class JarVersionTask extends Task
{
	private String mPrefix = "build.", mManifestFile = "MANIFEST.MF";
	private String mName = "Name", mProjectName, mBuildDate, mClassName = "VersionClass", mSourceDir;
	
	/**
	 *  Creates a new instance of JarVersionTask
	 */
	public JarVersionTask()
	{
	}
	
	/**
	 *  Create 4 build properties to be used in the version control code.
	 *  <p>
	 *  build.version.manifest   -   The version number from the version class
	 *  <br>
	 *  build.version.date   -   The build date
	 *  <br>
	 *  build.version   -   The version that the currently compiled jar files will become
	 *  <br>
	 *  build.version.old   -   The current version
	 * 
	 *  @exception   BuildException   If the version data or the manifest cannot be read
	 */
	public void execute() throws BuildException
	{
		int nextVersion, version;
		
		try {
			VersionTask.VersionData Data = new VersionTask.VersionData(mClassName);
			mBuildDate = getTodaysDate();
			
			// A relative path is resolved against the process working directory, not the Ant
			// project base directory.
			File aFile = new File(mManifestFile);
			version = 0;
			
			// If we have a manifest file with old data ...
			if (aFile.exists()) {
				FileInputStream mffis = new FileInputStream(aFile);
				Manifest mf;
				try {
					mf = new Manifest(mffis);
				} finally {
					mffis.close();
				}
					
				Attributes attrib = mf.getMainAttributes();
				
				String manifestVersion = attrib.getValue(new Attributes.Name("Manifest-Version"));
				String antVersion = attrib.getValue(new Attributes.Name("Ant-Version"));
				String createdBy = attrib.getValue(new Attributes.Name("Created-By"));
				
				Map map = mf.getEntries();
				// The named section must exist. Otherwise the getValue calls below throw, and the
				// build fails with a BuildException.
				Attributes sectionAttributes = (Attributes) map.get(mProjectName + "-" + mName);
				
				String className, specificationVersion, jarVendor, jarProject, jarBuildVersion, jarBuildVendor;
				className = sectionAttributes.getValue(new Attributes.Name("Specification-Title"));
				specificationVersion = sectionAttributes.getValue(new Attributes.Name("Specification-Version"));
				jarVendor = sectionAttributes.getValue(new Attributes.Name("Specification-Vendor"));
				jarProject = sectionAttributes.getValue(new Attributes.Name("Implementation-Title"));
				jarBuildVersion = sectionAttributes.getValue(new Attributes.Name("Implementation-Version"));
				jarBuildVendor = sectionAttributes.getValue(new Attributes.Name("Implementation-Vendor"));
				// Implementation-Version must be a plain decimal integer. For example, "41" gives
				// version.old 41 and version 42, while a non-numeric value fails the build.
				version = Integer.parseInt(jarBuildVersion);
			}
	
			nextVersion = version + 1;
	
			// With the default prefix these become build.version.manifest, build.version.date,
			// build.version.old and build.version.
			setProperty("version.manifest", Data.getVersion());
			setProperty("version.date", mBuildDate);
			setProperty("version.old", version + "");
			setProperty("version", nextVersion + "");
		} catch (java.io.IOException err) {
			throw new BuildException(err);
		} catch (Exception err) {
			throw new BuildException(err);
		}
	}
	
	
	/**
	 *  Sets the Prefix attribute of the JarVersionTask object
	 * 
	 *  @param  pPrefix  The new Prefix value
	 */
	public void setPrefix(String pPrefix) {
		// null restores "build.", and a trailing dot is added when absent. For example, " rel"
		// becomes "rel.", giving properties like rel.version.
		mPrefix = pPrefix;		
		
		if (mPrefix == null) {
			mPrefix = "build.";
		}
		mPrefix = mPrefix.trim();
		if (!mPrefix.endsWith(".")) {
			mPrefix = mPrefix + ".";
		}
	}  
	
		
	/**
	 *  Gets the current date and time in the string format: MM-dd-yyyy hh:mm:ss a
	 *  @return   The current date and time
	 */
	private String getTodaysDate()
	{
		Calendar cal = Calendar.getInstance();
		// hh is a 12-hour clock, so the trailing a (AM/PM marker) is needed to tell morning from
		// afternoon.
		SimpleDateFormat sf = new SimpleDateFormat("MM-dd-yyyy hh:mm:ss a");
		return sf.format(cal.getTime());
	}
	
	
	/**
	 *  Sets the Project attribute of the JarVersionTask object
	 * 
	 *  @param  pProjectName
	 */
	public void setProject(String pProjectName) {
		mProjectName = pProjectName;		
	}  
	
	/**
	 *  Sets the Srcdir attribute of the JarVersionTask object
	 * 
	 *  @param  pDir
	 */
	public void setSrcdir(org.apache.tools.ant.types.Path pDir) {
		mSourceDir = pDir.toString();		
	}  

	
	/**
	 *  Sets the ManifestFile attribute of the JarVersionTask object
	 * 
	 *  @param  manifestFile
	 */
	public void setManifestFile(String manifestFile)
	{
		mManifestFile = manifestFile;		
	}

	
	/**
	 *  Sets the Name attribute of the JarVersionTask object
	 * 
	 *  @param  name
	 */
	public void setName(String name)
	{
		mName = name;		
	}

	/**
	 *  Sets the ClassName attribute of the JarVersionTask object
	 * 
	 *  @param  pClassName
	 */
	public void setClass(String pClassName) {
		mClassName = pClassName;		
	}

	/**
	 *  Sets a build property, prefixed with the Prefix attribute
	 * 
	 *  @param  pName         The property name, without prefix
	 *  @param  pValue        The new Property value
	 */
	private void setProperty(String pName, String pValue) {
		// setNewProperty leaves a property that is already defined unchanged, so values set
		// earlier in the build win.
		getProject().setNewProperty(mPrefix + pName, pValue);
	}
	
}
