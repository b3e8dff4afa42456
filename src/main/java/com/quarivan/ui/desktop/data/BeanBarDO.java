package com.quarivan.ui.desktop.data;

/**
 * BeanBarDO is primarily used by Desktop to determine if a Bean is OK to drop on
 * a BeanPanel.
 * 
 * @see com.quarivan.ui.desktop.Desktop
 */
public class BeanBarDO {
	
	/**
	 * The Bean's worksheet ID. This is the selected Worksheet's ID
	 * where the Bean resides.
	 */
	public String worksheetID;
	
	/**
	 * The Bean class name to drop.
	 */
	public String className;
	
	/**
	 * True if the Bean exists in a BeanPanel. False, otherwise.
	 */
	public boolean exists;
	
	/**
	 * Constructs a BeanBarDO instance with the specified values.
	 * @param worksheetID The Bean's worksheet ID.
	 * @param className The Bean to drop.
	 * @param exists true if the Bean exists in a BeanPanel.
	 */
	public BeanBarDO(String worksheetID, String className, boolean exists)
	{
		super();
		// Values are stored as passed, with no checks, so a null worksheetID or className is kept.
		this.worksheetID = worksheetID;
		this.className = className;
		this.exists = exists;
	}
}
