package com.quarivan.ui.desktop.data;

import com.quarivan.ui.desktop.BeanPanel;

/**
 * BeanDropDO is primarily used by Desktop to determine if a Bean is OK to be dropped on
 * a BeanPanel or move from one BeanPanel to another on the same Worksheet.
 * 
 * @see com.quarivan.ui.desktop.Desktop
 */
public class BeanDropDO {
	
	/**
	 * The target beanPanel.
	 */
	public BeanPanel beanPanel;
	
	/**
	 * The Bean class name to drop.
	 */
	public String className;
	
	/**
	 * Constructs a BeanDropDO instance with the specified values.
	 * @param beanPanel The target beanPanel.
	 * @param className The Bean to drop.
	 */
	public BeanDropDO(BeanPanel beanPanel, String className)
	{
		super();
		// Values are stored as passed, with no checks. A null beanPanel or className is kept.
		this.beanPanel = beanPanel;
		this.className = className;
	}
}
