/*
 * Names the XML elements and attributes used to list naflets.
 */
package com.quarivan.services.message;

public interface INafletParserNames extends IParserNames
{
	String ID_NAFLET_PARSER = "Naflets";

	String ID_NAFLET = "Naflet";
	String ID_NAFLET_BEAN_NAME = "ClassName";
	String ID_NAFLET_ENABLED = "Enabled";
}
