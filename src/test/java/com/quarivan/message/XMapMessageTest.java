/*
 * Tests XMapMessage as an ordered list of named Datum entries: typed adds, conversion of plain
 * string values when read through typed getters, nested messages kept apart from plain data,
 * missing names and values of the wrong type, clearing, and a Java serialization round trip.
 */
package com.quarivan.message;

import static org.junit.Assert.*;

import org.junit.Test;

public class XMapMessageTest
{
	@Test
	public void typedValuesKeepOrderAndConvertFromTransportObjects() throws Exception
	{
		XMapMessage message = new XMapMessage();
		message.addValue("COMMAND", "echoMessage");
		message.addValue("STATUS", 4006);
		message.addValue("IS_OK", true);
		message.addValue("PRICE", 12.5);
		// A second STATUS is appended rather than replacing the first, so seven adds give seven
		// entries, PRICE sits at index 3, and getInt("STATUS") returns the first match, 4006.
		message.addValue("STATUS", 1);
		// As values arrive from a JMS MapMessage: plain objects.
		message.addValue(new Datum("IS_ASYNCH", "true"));
		message.addValue(new Datum("COUNT", "42"));

		assertEquals("echoMessage", message.getString("COMMAND"));
		assertEquals(4006, message.getInt("STATUS"));
		assertEquals(Datum.TYPE_INTEGER, message.getDatum("STATUS").getType());
		assertTrue(message.getBoolean("IS_OK"));
		assertTrue(message.getBoolean("IS_ASYNCH"));
		assertEquals(42, message.getInt("COUNT"));
		assertEquals(7, message.getAllData().length);
		assertEquals("PRICE", message.getAllData()[3].getName());
		assertNotEquals("browse", message.toString());
	}

	@Test
	public void nestedMessagesAreSeparatedFromPlainData()
	{
		XMapMessage row = new XMapMessage();
		row.addValue("SYMBOL", "IBM");
		XMapMessage message = new XMapMessage();
		message.addValue("ROW", row);
		message.addValue("NAME", "table");
		// The cast to Object picks another addValue overload, yet the nested message is still
		// typed TYPE_MAP_MESSAGE and counted with the nested ones.
		message.addValue("ROW2", (Object) new XMapMessage());

		Datum[] nested = message.getAllXMapMessages();
		assertEquals(2, nested.length);
		// Nested messages come back in insertion order and as the same instance that was added.
		assertSame(row, nested[0].getValue());
		assertEquals(Datum.TYPE_MAP_MESSAGE, nested[1].getType());
		Datum[] plain = message.getAllNonXMapMessages();
		assertEquals(1, plain.length);
		assertEquals("NAME", plain[0].getName());
	}

	@Test
	public void missingNameGivesNullOrTypeError()
	{
		XMapMessage message = new XMapMessage();
		message.addValue("SYMBOL", "IBM");
		// getValue and getDatum give null for a missing name, while typed getters throw
		// InvalidTypeException both for a missing name and for a value that does not convert.
		assertNull(message.getValue("PRICE"));
		assertNull(message.getDatum("PRICE"));
		try {
			message.getInt("PRICE");
			fail("missing name");
		} catch (InvalidTypeException expected) {
		}
		try {
			message.getInt("SYMBOL");
			fail("not a number");
		} catch (InvalidTypeException expected) {
		}
		message.clear();
		assertEquals(0, message.getAllData().length);
	}

	@Test
	public void messageSurvivesSerialization() throws Exception
	{
		XMapMessage message = new XMapMessage();
		message.addValue("ROW", new XMapMessage());
		message.addValue("SYMBOL", "IBM");
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		// A round trip through object streams keeps both the plain value and the nested message.
		new java.io.ObjectOutputStream(bytes).writeObject(message);
		XMapMessage copy = (XMapMessage) new java.io.ObjectInputStream(
				new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("IBM", copy.getString("SYMBOL"));
		assertEquals(1, copy.getAllXMapMessages().length);
	}
}
