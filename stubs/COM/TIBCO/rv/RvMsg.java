/*
 * Stand-in for TIBCO Rendezvous 5's RvMsg (COM.TIBCO.rv): an ordered list of named values. See
 * RvSession.
 */
package COM.TIBCO.rv;

import java.util.ArrayList;

public class RvMsg
{
	private final ArrayList<Object[]> fields = new ArrayList<Object[]>();

	public void append(String name, Object value)
	{
		fields.add(new Object[] { name, value });
	}

	public String toString()
	{
		StringBuffer buffer = new StringBuffer("{");
		for (int i = 0; i < fields.size(); i++) {
			buffer.append(i == 0 ? "" : ", ").append(fields.get(i)[0]).append('=').append(fields.get(i)[1]);
		}
		return buffer.append('}').toString();
	}
}
