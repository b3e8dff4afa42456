package com.quarivan.services;

/**
 * ICommandBusDirectory provides a centralized directory of all command buses.
 * It also manages the status information such as the active worksheet ID.
 *
 */
public interface ICommandBusDirectory {

	/**
	 * Returns the active worksheet ID.
	 */
	public String getActiveWorksheetID();

	/**
	 * Returns all internal subjects belonging to the given subject. Internal subjects
	 * are those found in all buses. It does <b>NOT</b> exclude the subject itself.
	 * 
	 * @param subject Subject from which children should be queried.
	 */
	public String[] getInternSubjects(String subject);

	/**
	 * Returns all active internal subjects regardless of the command bus.
	 */
	public String[] getActiveInternSubjects();
	
	/** Returns all child subjects, if any, of the specified subject within the 
	 * specified bus. This is used primarily to discover the individual constituent
	 * subjects from a compounded (stacked) subject.
	 * 
	 * @param subject Bus subject.
	 */
	public String[] getSubjects(String subject);
	
	/** Returns the currently active bus subjects.
	 */
	public String[] getActiveSubjects();
	
	/**
	 * Returns commands associated with the specified subject.
	 * It does <b>NOT</b> include wildcard commands.
	 * <P>
	 * A compound subject is the one that contains multiple subjects.
	 * Separate multiple subjects with the system pattern space
	 * to form a single compound subject. For example, the subjects
	 * <i>asset</i>, <i>liability</i>, and <i>cashflow</i>
	 * form a compound subject <i>asset liability cashflow</i>, and
	 * whose inner subjects are <i>asset</i>, <i>liability</i>,
	 * and <i>cashflow</i>.  
	 * </P>
	 * 
	 * @param subject Subject or compound subject. Use
	 *                system pattern space to form a compound subject.
	 */
	public String[] getCommands(String subject);
	
	/**
	 * Converts an internal subject to the given bus subject.
	 * 
	 * @param internSubject Internal subject
	 */
	public String[] getSubjectsByInternSubject(String internSubject);

	/**
	 * Returns commands from the specified bus that matches the 
	 * specified internal subject. It does <b>NOT</b> include wildcard commands.
	 * 
	 * @param bus Bus subject
	 * @param subject Bus subject
	 */
	public String[] getInternSubjects(String bus, String subject);
	
	/** Returns all active internal subject from the specified bus regardless
	 * of subject.
	 * 
	 * @param bus Bus subject
	 */
	public String[] getActiveInternSubjects(String bus);
	
	/** Returns all bus subject command provider class names.
	 * It gets only the class names of the command providers that
	 * are installed to the specified bus.
	 * 
	 * @param bus Bus subject
	 */
	public String[] getCommandProviderClassNames(String bus);

	/** Returns all active command provider class names.
	 * It gets the class names of the command providers that
	 * are installed to all active buses.
	 * 
	 */
	public String[] getActiveCommandProviderClassNames();

}
