/*
 * Casts the incoming message to LastSaleDO, appends " post" to its price text and returns that
 * same changed object as the rule's result.
 */
package com.quarivan.examples.client.rules;

import com.quarivan.examples.client.data.LastSaleDO;
import com.quarivan.message.IRule;

public class LastSalePostRule implements IRule
{

	@Override
	public String getRuleName()
	{
		return "LastSalePostRule";
	}

	@Override
	public Object applyRule(String context, Object message)
	{
		// A message of any other type fails here with a ClassCastException.
		LastSaleDO data = (LastSaleDO) message;
		data.setPrice(data.getPrice() + " post");

		return data;
	}

}
