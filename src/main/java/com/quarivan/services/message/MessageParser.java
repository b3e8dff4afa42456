package com.quarivan.services.message;

import com.quarivan.message.MRL;
import com.quarivan.message.XMapMessage;

import java.util.HashMap;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Holds message schemas read from a MessageParser configuration node, keyed by schema name. Also
 * caches one adapter per combination of schema name, adapter class and host:port.
 */
public class MessageParser implements IMessageParserNames
{

	private HashMap schemaMap;
	private HashMap adapterMap = new HashMap(10, 0.75f);
	private String defaultSchemaName;
	private String name;
	private DataObjectParser dataObjectParser;
	private PropertyParser propertyParser;

	public MessageParser(Node messageParserNode, DataObjectParser dataObjectParser, PropertyParser propertyParser)
	{
		reloadParser(messageParserNode, dataObjectParser, propertyParser);
	}

	/**
	 * Returns the default rootLocatorMRL. The default rootLocatorMRL is
	 * determined as follows:
	 * <ol>
	 * <li>The "rootLocatorMRL" from CommonMessagePartition in
	 * MessageSchema if specified</li>
	 * <li>The "defaultRootLocatorMRL" from MessageSchema if specified</li>
	 * </ol>
	 * 
	 * @param context
	 *            Context, i.e., /root, /mygroup etc.
	 * @return The default root locator MRL. Null if the default schema is
	 *         not found.
	 */
	public MRL getDefaultRootLocatorURL(String context)
	{
		MessageSchema schema = getDefaultSchema();
		if (schema == null) {
			return null;
		}
		MessageSchema.CommonMessagePartition partition = schema.getCommonMessagePartition(context);
		// A root locator set on the context's partition takes precedence. The schema-wide default
		// is used only when the partition gives none.
		MRL mrl = partition == null ? null : partition.getRootLocatorMRL();
		if (mrl == null) {
			return schema.getDefaultRootLocatorMRL();
		}
		return mrl;
	}
	
	/**
	 * Returns the XMapMessage for the specified schema name and message.
	 * Message parsing is not implemented; this always returns null.
	 * @param schemaName Schema name
	 * @param context Namespace context
	 * @param message Message
	 */
	public XMapMessage getMapMessage(String schemaName, String context, Object message)
	{
		MessageSchema schema = (MessageSchema)schemaMap.get(schemaName);
		if (schema == null) {
			return null;
		}
		
		return null;
	}

	/**
	 * Returns the adapter instance associated with the specified schema name
	 * and MRL. It returns null if the adapter has not been previously created
	 * by createAdapter().
	 * 
	 * @param schemaName
	 *            The schema name
	 * @param mrl
	 *            The MRL
	 * @return null if the adapter has not been previously created by
	 *         createAdapter()
	 * @see #createAdapter(String, MRL)
	 */
	public IMessageAdapter getAdapter(String schemaName, MRL mrl)
	{
		if (mrl == null) {
			return null;
		}
		String context = mrl.getContext();
		String adapterClassName = getAdapterClassName(schemaName, context);
		if (adapterClassName == null) {
			return null;
		}
		// This key must be built exactly as in createAdapter, otherwise cached adapters are never
		// found. Example: schema "S", class "a.B", host "h" and port 80 give "S.a.B.h:80".
		String adapterHashKey = schemaName + "." + adapterClassName + "." + mrl.getHost() + ":" + mrl.getPort();
		return (IMessageAdapter) adapterMap.get(adapterHashKey);
	}

	/**
	 * Returns the adapter associated with the specified schema name and MRL. It
	 * returns null if the adapter type cannot be found based on the context
	 * (namespace) of the MRL. This method also checks if the adapter has been
	 * previously created in order to prevent unnecessary object creations.
	 * 
	 * @param schemaName
	 *            The schema name
	 * @param mrl
	 *            The MRL
	 * @return Returns null if adapter type not found based on MRL
	 */
	public IMessageAdapter createAdapter(String schemaName, MRL mrl)
	{
		if (mrl == null) {
			return null;
		}
		String context = mrl.getContext();
		String adapterClassName = getAdapterClassName(schemaName, context);
		if (adapterClassName == null) {
			return null;
		}
		
		// Create adapter hash key based on the following components:
		//    -- schema name
		//    -- adapter class name
		//    -- host
		//    -- port
		String adapterHashKey = schemaName + "." + adapterClassName + "." + mrl.getHost() + ":" + mrl.getPort();
		// Reuses a cached adapter, so repeated calls with the same key share one instance.
		IMessageAdapter adapter = (IMessageAdapter) adapterMap.get(adapterHashKey);
		if (adapter == null) {
			try {
				MessageSchema messageSchema = getSchema(schemaName);
				// The class is loaded by name and needs a public no-arg constructor. Any failure
				// is only printed and nothing is cached. When loading or instantiation fails, null
				// is returned.
				Class adapterClass = Class.forName(adapterClassName);
				adapter = (IMessageAdapter) adapterClass.newInstance();
				// The schema is set before caching, so every cached adapter has had setSchema
				// called.
				adapter.setSchema(messageSchema);
				adapterMap.put(adapterHashKey, adapter);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return adapter;
	}

	/**
	 * Removes the adapter associated with the specified schema name and MRL
	 * from this MessageParser. It does nothing if the adapter does not exist.
	 * 
	 * @see IMessageAdapter
	 */
	public void removeAdapter(String schemaName, MRL mrl)
	{
		if (mrl == null) {
			return;
		}
		String context = mrl.getContext();
		String adapterClassName = getAdapterClassName(schemaName, context);
		if (adapterClassName == null) {
			return;
		}
		String adapterHashKey = schemaName + "." + adapterClassName + "." + mrl.getHost() + ":" + mrl.getPort();
		// Only drops the cache entry; the next createAdapter builds a fresh instance.
		adapterMap.remove(adapterHashKey);
	}

	/**
	 * Returns null for a null context, an unknown schema or a missing partition. The partition's
	 * adapter overrides the schema's default adapter.
	 */
	private String getAdapterClassName(String schemaName, String context)
	{
		if (context == null) {
			return null;
		}
		MessageSchema messageSchema = getSchema(schemaName);
		if (messageSchema == null) {
			return null;
		}
		MessageSchema.CommonMessagePartition partition = messageSchema.getCommonMessagePartition(context);
		if (partition == null) {
			return null;
		}
		String adapterClassName = partition.getAdapter();
		if (adapterClassName == null) {
			adapterClassName = messageSchema.getDefaultAdapter();
		}
		return adapterClassName;
	}

	public void reloadParser(Node messageParserNode, DataObjectParser dataObjectParser, PropertyParser propertyParser)
	{
		this.dataObjectParser = dataObjectParser;
		this.propertyParser = propertyParser;
		// Reloading restores the default schema name and discards all cached adapters. getAdapter
		// returns null until createAdapter runs again.
		defaultSchemaName = "DefaultSchema";
		adapterMap = new HashMap(10, 0.75f);
		if (messageParserNode == null) {
			// An empty map keeps getSchema and the adapter lookups returning null instead of
			// failing on a null map.
			schemaMap = new HashMap(1, 1.0f);
			return;
		}
		NamedNodeMap map = messageParserNode.getAttributes();
		Attr attr = (Attr) map.getNamedItem("Name");
		if (attr != null) {
			name = attr.getValue();
		}
		attr = (Attr) map.getNamedItem("DefaultSchemaName");
		if (attr != null) {
			defaultSchemaName = attr.getValue();
		}

		// The child count includes non-element nodes, so it is an upper bound on the number of
		// schemas. With load factor 1.0 the map never resizes while filling.
		schemaMap = new HashMap(messageParserNode.getChildNodes().getLength(), 1.0f);
		MessageSchema schema;
		DataObjectSchema dataObjectSchema = null;
		PropertySchema propertySchema = null;
		if (dataObjectParser != null) {
			dataObjectSchema = dataObjectParser.getSchema();
		}
		if (propertyParser != null) {
			propertySchema = propertyParser.getSchema();
		}
		for (Node node = messageParserNode.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				schema = new MessageSchema(node, dataObjectSchema, propertySchema);
				// A later schema with the same name replaces an earlier one.
				schemaMap.put(schema.getName(), schema);
			}
		}
	}
	
	public String getDefaultSchemaName()
	{
		return defaultSchemaName;
	}
	
	public MessageSchema getDefaultSchema()
	{
		return getSchema(defaultSchemaName);
	}
	
	public MessageSchema getSchema(String name)
	{
		return (MessageSchema)schemaMap.get(name);
	}

}
