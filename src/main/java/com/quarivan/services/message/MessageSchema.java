/*
 * Builds lookup tables from a DOM schema element. Each Messages child sets carried-over defaults
 * and holds Message and dbMessage elements, which become partitions keyed by their ContextName. A
 * BusinessRules child yields rule class partitions, keyed by every message context they list, and
 * rule chain partitions, keyed by their first rule name. The constructor and setSchemaNode both
 * call reloadSchema, which clears every table and default before rebuilding, so the getters
 * reflect only the latest node. Partitions keep a reference back to the schema and resolve
 * properties through it, from their own properties to the Messages properties to the schema
 * properties.
 */
package com.quarivan.services.message;

import com.quarivan.message.IRule;
import com.quarivan.message.MRL;
import com.quarivan.message.MalformedMRLException;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Holds the parsed tables and defaults for one schema element; the nested partition classes read
 * their attributes from the element they are built from.
 */
public class MessageSchema
    implements IMessageParserNames, IMessageSchema
{
    /**
     * Root element read by reloadSchema; when null, every table stays empty.
     */
    private Node schemaNode;
    private String name;
    /**
     * Found through the schema element's PropertiesName attribute; it is the last level of every
     * property lookup chain.
     */
    private Properties schemaProperties = null;
    /**
     * Taken from the last Messages element that has a PropertiesName while a PropertySchema is
     * present; CommonMessagePartition.getProperty reads this field directly at call time.
     */
    private Properties messagesProperties = null;
    private DataObjectSchema dataObjectSchema;
    private PropertySchema propertySchema;
    /**
     * Keyed by ContextName; a later Message element with the same context name replaces the
     * earlier one.
     */
    private HashMap messageMap = new HashMap(30, 0.8f);
    private HashMap dbMessageMap = new HashMap(30, 0.8f);
    /**
     * One RuleClass partition is stored under each of its message context names, so values() and
     * getRuleClassPartitions can hold the same partition several times.
     */
    private HashMap ruleClassMap = new HashMap(10, 0.8f);
    /**
     * Keyed by the first name in a chain's RuleContextNames, which applyRules matches against a
     * rule class Name.
     */
    private HashMap ruleChainMap = new HashMap(5, 0.8f);
  
    // These are set to the default values of the previous
    // "Messages" Node when the "Messages" Node changes. These are
    // normally used only by "Message" Nodes.
    // These are also used by "DBMessage" Nodes.
    private String defaultMessageConnectionPoolName;
    private String defaultDBMessageConnectionPoolName;
    private String defaultAdapter;
    /**
     * Keeps its earlier value, or null, when a later MRL attribute cannot be parsed.
     */
    private MRL defaultRootLocatorMRL;
    /**
     * Codes: 1 QuarivanXMapMessage, 2 XMLNode, 3 JMSMessage, 0 for any other value or when no
     * Messages node sets it.
     */
    private short defaultConversionType;

    /**
     * Both collaborators are assigned before setSchemaNode, because reloadSchema and the partition
     * constructors read them through the getters.
     */
    public MessageSchema(Node schemaNode, DataObjectSchema dataObjectSchema, PropertySchema propertySchema)
    {
        this.dataObjectSchema = dataObjectSchema;
        this.propertySchema = propertySchema;
        setSchemaNode(schemaNode);
    }
    
    /**
     * Replacing the node rebuilds every table at once; partitions built earlier are not updated.
     */
    public void setSchemaNode(Node schemaNode)
    {
        this.schemaNode = schemaNode;
        reloadSchema();
    }

    /**
     * Rebuilds the tables from schemaNode. A null node leaves the tables empty and the name,
     * defaults and properties unset.
     */
    public void reloadSchema()
    {
        // Reset
        name = null;
        defaultAdapter = null;
        defaultRootLocatorMRL = null;
        defaultMessageConnectionPoolName = null;
        defaultDBMessageConnectionPoolName = null;
        defaultConversionType = 0;
        schemaProperties = null;
        messagesProperties = null;
        // Arrays returned earlier by the getters are separate copies, so clearing here does not
        // empty them.
        messageMap.clear();
        dbMessageMap.clear();
        ruleClassMap.clear();
        ruleChainMap.clear();
        
        if (schemaNode == null) {
            return;
        }
        
        NamedNodeMap map = schemaNode.getAttributes();
        // A missing Name attribute leaves the name null.
        Attr attr = (Attr) map.getNamedItem("Name");
        if (attr != null) {
            name = attr.getValue();
        }
        
        // The same local variable is reused later for each Messages element's PropertiesName.
        String propertiesName = null;
        attr = (Attr) map.getNamedItem("PropertiesName");
        if (attr != null) {
            propertiesName = attr.getValue();
        }
        
        // Collect the "Messages" and "BusinessRules" nodes
        ArrayList messagesList = new ArrayList(4);
        // When several BusinessRules children exist, only the last one is processed.
        Node businessRulesNode = null;
        Node propertiesNode = null;
        for (Node node = schemaNode.getFirstChild(); node != null; node = node.getNextSibling())
        {
            String nodeName = node.getNodeName();
            
            // getNodeName gives the full element name, and text or comment nodes report names
            // starting with '#', so those children match neither branch.
            if (nodeName.equals("Messages"))
            {
                messagesList.add(node);
            }
            else if (nodeName.equals("BusinessRules")) {
                businessRulesNode = node;
            }
        }
        
        if (propertySchema != null) {
            schemaProperties = propertySchema.getProperties(propertiesName);
        }

        // Process Messages node
        Node[] messagesNodes = (Node[]) messagesList.toArray(new Node[0]);
        if (messagesNodes.length > 0)
        {
            for (int i = 0; i < messagesNodes.length; i++)
            {
                Node messagesNode = messagesNodes[i];
                
                // Set the default values which will be used in creating a new CommonMessagePartition
                // instance whenever the default values are not defined.
                map = messagesNode.getAttributes();
                // The pool names change only when the attribute is present. For example, if the
                // first Messages has MessagePoolName="A" and the second has none, Message elements
                // under the second still default to "A".
                attr = (Attr) map.getNamedItem("MessagePoolName");
                if (attr != null) {
                    defaultMessageConnectionPoolName = attr.getValue();
                }
                attr = (Attr) map.getNamedItem("JDBCPoolName");
                if (attr != null) {
                    defaultDBMessageConnectionPoolName = attr.getValue();
                }
                attr = (Attr) map.getNamedItem("Adapter");
                if (attr != null)
                {
                    defaultAdapter = attr.getValue();
                }
                // A malformed spec prints its stack trace and leaves the previous default in
                // place.
                attr = (Attr) map.getNamedItem("MRL");
                if (attr != null) {
                    String defaultMRLSpec = attr.getValue();
                    try {
                        defaultRootLocatorMRL = new MRL(defaultMRLSpec.trim());
                    } catch (MalformedMRLException ex) {
                        ex.printStackTrace();
                    }
                }
                // Any unrecognised value resets the default to 0. Unlike the partitions, there is
                // no code 4 for "DataObject" at this level.
                attr = (Attr) map.getNamedItem("ConversionType");
                if (attr != null) {
                    if (attr != null)
                    {
                        String tmpStr = attr.getValue();
                        if (tmpStr.equals("QuarivanXMapMessage")) {
                            defaultConversionType = 1;
                        }
                        else if (tmpStr.equals("XMLNode")) {
                            defaultConversionType = 2;
                        }
                        else if (tmpStr.equals("JMSMessage")) {
                            defaultConversionType = 3;
                        }
                        else {
                            defaultConversionType = 0;
                        }
                    }
                }
                // Each Messages element that has this attribute replaces the stored properties, so
                // after the loop they belong to the last such element.
                attr = (Attr) map.getNamedItem("PropertiesName");
                if (attr != null) {
                    propertiesName = attr.getValue();
                    if (propertySchema != null) {
                        messagesProperties = propertySchema.getProperties(propertiesName);
                    }
                }
    

                // again, notice that we are examining the messagesNode, not
                // the schemaNode anymore.
                for (Node node = messagesNode.getFirstChild(); node != null; node = node.getNextSibling())
                {
                    String nodeName = node.getNodeName();

                    if (nodeName.equals("Message"))
                    {
                        // The partition receives the pool name default that is in effect at this
                        // point in the loop.
                        MessagePartition messagePartition = new MessagePartition(node, this, defaultMessageConnectionPoolName);

                        messageMap.put(messagePartition.getContextName(), messagePartition);
                    }
                    else if (nodeName.equals("dbMessage"))
                    {
                        DBMessagePartition dbMessagePartition = new DBMessagePartition(node, this, defaultDBMessageConnectionPoolName);

                        dbMessageMap.put(dbMessagePartition.getContextName(), dbMessagePartition);
                    }
                }
            }
        }
        
        // Process business rules node
        if (businessRulesNode != null) {
            HashMap rulesMap = new HashMap();
            
            for (Node node = businessRulesNode.getFirstChild(); node != null; node = node.getNextSibling())
            {
                String nodeName = node.getNodeName();

                if (nodeName.equals("RuleClass"))
                {
                    RuleClassPartition ruleClassPartition = new RuleClassPartition(node, this);
                    // Every listed context maps to this partition; a later RuleClass that lists
                    // the same context replaces it.
                    String[] names = ruleClassPartition.getMessageContextNames();
                    for (int i = 0; i < names.length; i++) {
                        ruleClassMap.put(names[i], ruleClassPartition);
                    }
                    rulesMap.put(ruleClassPartition.getName(), ruleClassPartition);
                }
                else if (nodeName.equals("RuleChain")) {
                    RuleChainPartition ruleChainPartition = new RuleChainPartition(node, this);
                    // A chain with RuleContextNames="validate,enrich" is stored under "validate";
                    // a chain that lists no names is not stored.
                    String[] names = ruleChainPartition.getRuleNames();
                    if (names.length > 0) {
                        ruleChainMap.put(names[0], ruleChainPartition);
                    }
                }
            }          
        }
    }

    /**
     * Builds Properties from the Name and Value attributes of the node's children; returns null
     * for a null node or one that has no children.
     */
    private static Properties createProperties(Node propertiesNode)
    {
        if (propertiesNode == null)
        {
            return null;
        }
        
        // The count includes text nodes, so a node that holds only whitespace produces an empty
        // Properties object rather than null.
        if (propertiesNode.getChildNodes().getLength() > 0) {
            Properties properties = new Properties();
            for (Node node = propertiesNode.getFirstChild(); node != null; node = node.getNextSibling()) {
                setProperty(node, properties);
            }
            return properties;
        }
        else {
            return null;
        }
    }

    /**
     * Skips an element that lacks either the Name or the Value attribute.
     */
    private static void setProperty(Node node, Properties properties)
    {
        NamedNodeMap map = node.getAttributes();

        Attr attr = (Attr) map.getNamedItem("Name");
        if (attr == null) {
            return;
        }
        String name = attr.getValue();

        attr = (Attr) map.getNamedItem("Value");
        if (attr == null) {
            return;
        }
        String value = attr.getValue();

        // A later child with the same Name overwrites the earlier value.
        properties.setProperty(name, value);
    }
    
    public DataObjectSchema getDataObjectSchema()
    {
        return dataObjectSchema;
    }

    public PropertySchema getPropertySchema()
    {
        return propertySchema;
    }

    /**
     * Looks in the Message table first, so a context name registered in both tables resolves to
     * the Message partition.
     */
    public CommonMessagePartition getCommonMessagePartition(String contextName)
    {
        CommonMessagePartition partition = (CommonMessagePartition) messageMap.get(contextName);
               
        if (partition == null)
        {
            partition = (CommonMessagePartition) dbMessageMap.get(contextName);
        }

        return partition;
    }

    public MessagePartition getMessagePartition(String contextName)
    {
        return (MessagePartition) messageMap.get(contextName);
    }

    /**
     * Returns a new array on each call, in the map's hash order.
     */
    public MessagePartition[] getMessagePartitions()
    {
        Collection collection = messageMap.values();
        return (MessagePartition[]) collection.toArray(new MessagePartition[0]);
    }

    public DBMessagePartition getDBMessagePartition(String contextName)
    {
        return (DBMessagePartition) dbMessageMap.get(contextName);
    }

    public DBMessagePartition[] getDBMessagePartitions()
    {
        Collection collection = dbMessageMap.values();
        return (DBMessagePartition[]) collection.toArray(new DBMessagePartition[0]);
    }

    public RuleClassPartition getRuleClassPartition(String contextName)
    {
        return (RuleClassPartition)ruleClassMap.get(contextName);
    }

    public RuleClassPartition[] getRuleClassPartitions()
    {
        Collection collection = ruleClassMap.values();
        return (RuleClassPartition[]) collection.toArray(new RuleClassPartition[0]);
    }

    /**
     * The key is the first rule name of a chain, not the chain's Name attribute.
     */
    public RuleChainPartition getRuleChainPartition(String contextName)
    {
        return (RuleChainPartition) ruleChainMap.get(contextName);
    }
    
    public RuleChainPartition[] getRuleChainPartitions()
    {
        Collection collection = ruleChainMap.values();
        return (RuleChainPartition[]) collection.toArray(new RuleChainPartition[0]);
    }
    
    public String getName()
    {
        return name;
    }

    public String getDefaultAdapter()
    {
        return defaultAdapter;
    }

    public MRL getDefaultRootLocatorMRL()
    {
        return defaultRootLocatorMRL;
    }

    public short getDefaultConversionType()
    {
        return defaultConversionType;
    }

    /**
     * Consults only the schema-level properties; returns null when there are none.
     */
    public String getProperty(String name)
    {
        if (schemaProperties == null || name == null) {
            return null;
        }
        return schemaProperties.getProperty(name);
    }
    
    /**
     * Checks the last Messages properties first, then falls back to the schema-level properties.
     */
    public String getMessagesProperty(String name)
    {
        if (name == null) {
            return null;
        }
        String value = null;
        
        // Check the "Messages" node.
        if (messagesProperties != null) {
            value = messagesProperties.getProperty(name);
        }
        
        // If not found check the "Schema" node.
        if (value == null) {
            value = getProperty(name);
        }
        
        return value;
    }

    /**
     * Returns the message as passed when no rule class is registered for the context, or when no
     * chain is keyed by that rule class's Name.
     */
    public Object applyRules(String contextName, Object message)
    {
        RuleClassPartition ruleClassPartition = (RuleClassPartition)ruleClassMap.get(contextName);
        if (ruleClassPartition == null) {
            return message;
        }
        RuleChainPartition ruleChainPartition = (RuleChainPartition)ruleChainMap.get(ruleClassPartition.getName());
        if (ruleChainPartition == null) {
            return message;
        }
        String[] ruleNames = ruleChainPartition.getRuleNames();
        
        
        return message;
    }
    
    /**
     * Partition for a Message element, adding a pool name, topic, reply context and operation to
     * the common attributes.
     */
    public static class MessagePartition extends CommonMessagePartition
    {
        private String connectionPoolName;
        private String topic;
        private String replyContextName;
        private String operation;
        
        public MessagePartition(Node messageNode, MessageSchema schema, String defaultConnectionPoolName)
        {
            super(messageNode, schema, MRL.MT_MESSAGE);

            // attributes
            NamedNodeMap map = messageNode.getAttributes();
            Attr attr;
            attr = (Attr) map.getNamedItem("MessagePoolName");
            if (attr != null) {
                connectionPoolName = attr.getValue();
            }
            // The pool name stays null when neither the element nor the enclosing Messages
            // defaults supply one.
            if (connectionPoolName == null) {
                connectionPoolName = defaultConnectionPoolName;
            }
            attr = (Attr) map.getNamedItem("Topic");
            if (attr != null) {
                topic = attr.getValue();
            }
            attr = (Attr) map.getNamedItem("Topic");
            if (attr != null) {
                topic = attr.getValue();
            }
            attr = (Attr) map.getNamedItem("ReplyContextName");
            if (attr != null) {
                replyContextName = attr.getValue();
            }
            attr = (Attr) map.getNamedItem("Operation");
            if (attr != null) {
                operation = attr.getValue();
            }
        }

        public String getConnectionPoolName()
        {
            return connectionPoolName;
        }
        
        public String getTopic()
        {
            return topic;
        }
        
        public String getReplyContextName()
        {
            return replyContextName;
        }
        
        public String getOperation()
        {
            return operation;
        }
    }


    /**
     * Partition for a dbMessage element; its JDBC pool name falls back to the default passed in.
     */
    public static class DBMessagePartition extends CommonMessagePartition
    {
        private String connectionPoolName;
        private String adapter;
        private String sql;

        public DBMessagePartition(Node dbMessageNode, MessageSchema schema, String defaultConnectionPoolName)
        {
            super(dbMessageNode, schema, MRL.MT_DBMESSAGE);

            // attributes
            NamedNodeMap map = dbMessageNode.getAttributes();
            Attr attr;
            attr = (Attr) map.getNamedItem("JDBCPoolName");
            if (attr != null) {
                connectionPoolName = attr.getValue();
            }
            if (connectionPoolName == null) {
                connectionPoolName = defaultConnectionPoolName;
            }
            attr = (Attr) map.getNamedItem("SQL");
            if (attr != null) {
                sql = attr.getValue();
            }
        }

        public String getConnectionPoolName()
        {
            return connectionPoolName;
        }
        
        public String getSQL()
        {
            return sql;
        }
    }

    
    /**
     * Reads the attributes shared by Message, dbMessage, RuleClass and RuleChain elements, and
     * keeps the schema so property lookups can fall back through it.
     */
    public static class CommonMessagePartition
    {
        protected MessageSchema schema;
        private short messageType;
        private String adapter;
        private String attributes;
        private String contextName;
        /**
         * Code 1 is QuarivanXMapMessage, 2 is XMLNode, 3 is JMSMessage and 4 is DataObject; an
         * absent or unrecognised value gives 0.
         */
        private short conversionType;
        private String dataObjectName;
        private boolean mapFields = false;
        private boolean implementsDataObject = false;

        private MRL rootLocatorMRL = null;

        // user supplied properties
        private Properties properties = null;

        /**
         * Stays null when there is no DataObjectName, no data object schema, or the lookup finds
         * nothing; the data object methods below depend on it.
         */
        private DataObjectSchema.DataObjectPartition dataObjectPartition = null;

        public CommonMessagePartition(Node messageNode, MessageSchema schema, short messageType)
        {
            this.schema = schema;
            this.messageType = messageType;
            
            // attributes
            NamedNodeMap map = messageNode.getAttributes();
            Attr attr;
            attr = (Attr) map.getNamedItem("Adapter");
            if (attr != null)
            {
                adapter = attr.getValue();
            }
            attr = (Attr) map.getNamedItem("Attributes");
            if (attr != null)
            {
                attributes = attr.getValue();
            }
            attr = (Attr) map.getNamedItem("ConversionType");
            if (attr != null)
            {
                String tmpStr = attr.getValue();
                if (tmpStr.equals("QuarivanXMapMessage")) {
                    conversionType = 1;
                }
                else if (tmpStr.equals("XMLNode")) {
                    conversionType = 2;
                }
                else if (tmpStr.equals("JMSMessage")) {
                    conversionType = 3;
                }
                else if (tmpStr.equals("DataObject")) {
                    conversionType = 4;
                }
                else {
                    conversionType = 0;
                }
            }
            // The data object partition gives the fields of DataObject conversions and of
            // MapFields.
            attr = (Attr) map.getNamedItem("DataObjectName");
            if (attr != null)
            {
                dataObjectName = attr.getValue();
                // The lookup runs during construction, so the data object schema must already hold
                // its partitions when this schema loads.
                DataObjectSchema dataObjectSchema = schema.getDataObjectSchema();
                if (dataObjectSchema != null) {
                    dataObjectPartition = dataObjectSchema.getDataObjectPartition(dataObjectName);
                }
            }            
            attr = (Attr) map.getNamedItem("ContextName");
            if (attr != null)
            {
                contextName = attr.getValue();
            }            
            // A malformed MRL prints its stack trace and leaves rootLocatorMRL null.
            attr = (Attr) map.getNamedItem("MRL");
            if (attr != null) {
                String val = attr.getValue();
                if (val != null) {
                    try {
                        rootLocatorMRL = new MRL(val.trim());
                    } catch (MalformedMRLException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // Only a case-insensitive "true" enables mapping; any other value leaves it false.
            attr = (Attr) map.getNamedItem("MapFields");
            if (attr != null) {
                String val = attr.getValue();
                if (val.equalsIgnoreCase("True")) {
                    mapFields = true;
                }
            }
            // The element's own properties are loaded only when the schema has a PropertySchema.
            attr = (Attr) map.getNamedItem("PropertiesName");
            if (attr != null) {
                String val = attr.getValue();
                if (schema.getPropertySchema() != null) {
                    properties = schema.getPropertySchema().getProperties(val);
                }
            }
        }
        
        
        public short getMessageType()
        {
            return messageType;
        }

        public String getAdapter()
        {
            return adapter;
        }
        
        public String getAttributes()
        {
            return attributes;
        }
                 
        public String getContextName()
        {
            return contextName;
        }
        
        public MRL getRootLocatorMRL()
        {
            return rootLocatorMRL;
        }

        public short getConversionType()
        {
            return conversionType;
        }

        public boolean isMapFields()
        {
            return mapFields;
        }
        
        /**
         * Resolves from the element's own properties, then the Messages properties, then the
         * schema properties. For example, a key defined on both this element and the schema
         * returns this element's value.
         */
        public String getProperty(String name)
        {
            if (name == null) {
                return null;
            }
            String value = null;
            
            // Check this "Message" or "DBMessage" node.
            if (properties != null) {
                value = properties.getProperty(name);
            }
            
            // If not found check the "Messages" node.
            if (value == null) {
                // Read at call time, so after a reload this reflects the Messages properties of
                // the current schema state.
                if (schema.messagesProperties != null) {
                    value = schema.messagesProperties.getProperty(name);
                }
                
                // If not found check the "Schema" node.
                if (value == null) {
                    value = schema.getProperty(name);
                }
            }
            
            return value;
        }


        /**
         * Returns null unless a data object partition was resolved, which requires a known
         * DataObjectName.
         */
        public DataObjectSchema.FieldPartition[] getFieldPartitions()
        {
            if (dataObjectPartition == null) {
                return null;
            }
            return dataObjectPartition.getFieldPartitions();
        }

        /**
         * Returns null when no data object partition was resolved.
         */
        public Object getDataObjectClass()
        {
            if (dataObjectPartition == null) {
                return null;
            }
            return dataObjectPartition.getDataObjectClass();
        }

        /**
         * Returns null without a resolved partition; any instantiation exceptions from the
         * partition reach the caller.
         */
        public Object createDataObject()
            throws InstantiationException, IllegalAccessException
        {
            if (dataObjectPartition == null) {
                return null;
            }
            return dataObjectPartition.createDataObject();
        }

        /**
         * Delegates to the data object partition and returns false when none was resolved.
         */
        public boolean isImplementsDataObject()
        {
            if (dataObjectPartition == null) {
                return false;
            }
            return dataObjectPartition.isImplementsDataObject();
        }

        /**
         * Precondition: a data object partition was resolved. Reflection exceptions from the
         * partition reach the caller.
         */
        public void setMethodProperty(Object dataObject, String property, String value)
            throws InvocationTargetException, IllegalAccessException
        {
            dataObjectPartition.setMethodProperty(dataObject, property, value);
        }
        
        public Object getMethodProperty(Object dataObject, String property)
            throws InvocationTargetException, IllegalAccessException
        {
            return dataObjectPartition.getMethodProperty(dataObject, property);
        }
    }
    
    
    /**
     * Recursive tree of field definitions; each element child of a field element becomes a child
     * FieldPartition.
     */
    public static class FieldPartition
    {
        private String name;
        private String doName;
        private FieldPartition[] fieldPartitions;

        public FieldPartition(Node field)
        {
            // With a null node, the name, DOName and child array all stay null.
            if (field == null) {
                return;
            }

            // attributes
            NamedNodeMap map = field.getAttributes();
            Attr attr;
            attr = (Attr) map.getNamedItem("Name");
            if (attr != null) {
                name = attr.getValue();
            }
            attr = (Attr) map.getNamedItem("DOName");
            if (attr != null) {
                doName = attr.getValue();
            }
            
            // children
            ArrayList children = new ArrayList();
            for (Node child = field.getFirstChild(); child != null; child = child.getNextSibling())
            {
                // Only element nodes are followed, so whitespace text between fields adds no
                // children; recursion depth equals the nesting depth.
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    children.add(new FieldPartition(child));
                }
            }
            // A field with no element children gets an empty array, not null.
            fieldPartitions = (FieldPartition[]) children.toArray(new FieldPartition[0]);
        }
        

        public String getName()
        {
            return name;
        }
        
        public String getDOName()
        {
            return doName;
        }
        
        public FieldPartition[] getChildFieldPartitions()
        {
            return fieldPartitions;
        }
    }


    /**
     * Partition for a RuleClass element; it optionally instantiates the named IRule class and
     * lists the message contexts it applies to.
     */
    public static class RuleClassPartition extends CommonMessagePartition
    {
        private String name;
        private String className;
        private String[] messageContextNames;
        private IRule rule = null;

        public RuleClassPartition(Node ruleClassNode, MessageSchema schema)
        {
            super(ruleClassNode, schema, MRL.MT_RULE_CLASS);
            
            // attributes
            NamedNodeMap map = ruleClassNode.getAttributes();
            Attr attr;
            attr = (Attr) map.getNamedItem("Name");
            if (attr != null) {
                name = attr.getValue();
            }
            attr = (Attr) map.getNamedItem("ClassName");
            if (attr != null) {
                className = attr.getValue();
            }
            attr = (Attr) map.getNamedItem("MessageContextNames");
            if (attr != null) {
                // StringTokenizer skips empty tokens and does not trim, so "a,,b" yields "a" and
                // "b", while "a, b" yields "a" and " b".
                StringTokenizer st = new StringTokenizer(attr.getValue(), ",");
                messageContextNames = new String[st.countTokens()];
                int i = 0;
                while (st.hasMoreTokens()) {
                    messageContextNames[i++] = st.nextToken();
                }
            }
            else {
                messageContextNames = new String[0];
            }
            
            // getInterfaces returns only the interfaces the class declares directly, so the rule
            // is created only when IRule is named in the class's own implements clause.
            if (className != null) {
                // Determine if the class implements IRule
                try {
                    Class cls = Class.forName(className);
                    Class[] interfaces = cls.getInterfaces();
                    for (int i = 0; i < interfaces.length; i++) {
                        if (interfaces[i] == IRule.class) {
                            // Needs an accessible no-argument constructor; any failure is printed
                            // to the console and leaves rule null.
                            rule = (IRule) cls.newInstance();
                            break;
                        }
                    }
                } catch (ClassNotFoundException ex) {
                    System.out.println("Rule Class Undefined: " + ex.getMessage());
                } catch (Exception ex) {
                    System.err.println("Exception while creating a rule class: " + ex.getMessage());
                }
            }
        }

        public String getName()
        {
            return name;
        }

        public String getClassName()
        {
            return className;
        }

        public String[] getMessageContextNames()
        {
            return messageContextNames;
        }
        
        /**
         * Without an instantiated rule, the message comes back unchanged; otherwise the rule
         * receives this partition's Name, not the context name argument.
         */
        public Object applyRule(String messageContextName, Object message)
        {
            if (rule == null) {
                return message; // bypass if not implemented
            }
            return rule.applyRule(name, message);
        }
    }


    /**
     * Partition for a RuleChain element, holding the ordered rule names from RuleContextNames.
     */
    public static class RuleChainPartition extends CommonMessagePartition
    {
        private String name;
        private String[] ruleNames;

        public RuleChainPartition(Node ruleChainNode, MessageSchema schema)
        {
            super(ruleChainNode, schema, MRL.MT_RULE_CHAIN);
            
            // attributes
            NamedNodeMap map = ruleChainNode.getAttributes();
            Attr attr;
            attr = (Attr) map.getNamedItem("Name");
            if (attr != null) {
                name = attr.getValue();
            }
            attr = (Attr) map.getNamedItem("RuleContextNames");
            if (attr != null) {
                // Split the same way as MessageContextNames: empty tokens are dropped and
                // whitespace is kept.
                StringTokenizer st = new StringTokenizer(attr.getValue(), ",");
                ruleNames = new String[st.countTokens()];
                int i = 0;
                while (st.hasMoreTokens()) {
                    ruleNames[i++] = st.nextToken();
                }
            }
            else {
                ruleNames = new String[0];
            }
        }

        public String getName()
        {
            return name;
        }

        public String[] getRuleNames()
        {
            return ruleNames;
        }
        
        public IRule[] getRules()
        {
            return null;
        }
        
        public Object chainRules(Object message)
        {
            return null;
        }
        
    }

}
