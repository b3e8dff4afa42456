/*
 * Holds fixed build constants and composes the version strings derived from them. main prints the
 * project name, the version with its build date, the repository tag and the builder name.
 */
package com.quarivan.naf;

public class NafVersion
{
   public static final int major = 1;
   public static final int minor = 0;
   public static final int update = 0;
   public static final String projectName = "naf";
   public static final String build = "8";
   public static final String buildDate = "08-28-2015 09:55:38 AM";
   public static final String builderName = "builder";
   /**
    * Joins the numbers with dots and appends "-B" and the build, giving "1.0.0-B8".
    */
   public static final String VERSION = major + "." + minor + "." + update
         + "-B" + build;

   /**
    * Same form as VERSION with the project name and an underscore in front, giving "naf_1.0.0-B8".
    */
   public static final String REPOSITORY_TAG = projectName + "_" + major + "."
         + minor + "." + update + "-B" + build;

   
   /**
    * Returns the version number string.
    */
   public final static String getVersion()
   {
      return "" + VERSION;
   }
   
   public final static String getProjectName()
   {
    return projectName;
   }
   
   public final static String getBuilderName()
   {
    return builderName;
   }

   public final static String getDistributionName()
   {
      // Produces the same text as REPOSITORY_TAG, since getVersion returns VERSION.
      return projectName + "_" + getVersion();
   }
   
   public final static String getVersionDate()
   {
    // Appends a space and buildDate to VERSION.
    return "" + VERSION + " " + buildDate;
   }
   
   public final static String getRepositoryTag()
   {
    return REPOSITORY_TAG;
   }

   /**
    * Prints out the version information to stdout.
    * 
    * @param argv command line arguments (unused)
    */
   public final static void main(String argv[])
   {
    System.out.println("       Project: "+getProjectName());
    System.out.println("       Version: "+getVersionDate());
    System.out.println("Repository Tag: "+getRepositoryTag());
    System.out.println("      Built by: "+getBuilderName());
   }
}
