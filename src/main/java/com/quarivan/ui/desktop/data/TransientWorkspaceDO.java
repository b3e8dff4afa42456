package com.quarivan.ui.desktop.data;

import com.quarivan.commandspace.data.IdentityDO;

/**
 * TransientWorkspaceDO associates a bean name with a payload similar to IdentityDO.
 * 
 * @see com.quarivan.ui.desktop.Desktop
 */
public class TransientWorkspaceDO extends IdentityDO {
	
	/**
	 * A fixed UID. Changing it stops previously written instances from being read back.
	 */
	private static final long serialVersionUID = 1001L;
	
	/**
	 * Transient bean name
	 */
	public String beanName;
	
	/**
	 * Constructs a TransientWorkspaceDO instance with the specified values.
	 * @param beanName The transient bean name
	 * @param topic The topic
	 * @param command The command
	 * @param dataObject The data object
	 */
	public TransientWorkspaceDO(String beanName, String topic, String command, Object dataObject)
	{
		// The third IdentityDO argument is always null here.
		super(topic, command, null, dataObject);
		this.beanName = beanName;
	}
	
	/**
	 * Constructs a TransientWorkspaceDO instance with the specified values
	 * and no topic or command.
	 * @param beanName The transient bean name
	 * @param dataObject The data object
	 */
	public TransientWorkspaceDO(String beanName, Object dataObject)
	{
		// Topic, command and the third IdentityDO argument are all null. Only the payload and bean
		// name are set.
		super(null, null, null, dataObject);
		this.beanName = beanName;
	}
	
}
