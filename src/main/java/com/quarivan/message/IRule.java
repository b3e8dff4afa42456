package com.quarivan.message;

/**
 * IRule defines a rule that is applied to a request and returns the
 * possibly transformed request.
 */

public interface IRule {
	/** Returns the name of the rule */
	public String getRuleName();

	/**
	 * The returned object takes the place of the request; it may be the same instance.
	 */
	public Object applyRule(String attributes, Object request);
}
