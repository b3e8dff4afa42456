package com.quarivan.util.ant;

/**
 * Reads the version of a version class such as com.quarivan.naf.NafVersion.
 */
public class VersionTask
{
	/**
	 * The version that a version class reports through its static getVersion().
	 */
	public static class VersionData
	{
		private String version;

		public VersionData(String className) throws ReflectiveOperationException
		{
			Class cls = Class.forName(className);
			version = String.valueOf(cls.getMethod("getVersion").invoke(null));
		}

		public String getVersion()
		{
			return version;
		}
	}
}
