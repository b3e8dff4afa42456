/*
 * Reads a parser element's Name attribute and wraps the element in a NafletSchema, built with the
 * PropertySchema of the given PropertyParser when one is supplied.
 */
package com.quarivan.services.message;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class NafletParser
    implements INafletParserNames
{
    private String name;
    private NafletSchema schema = null;
    
    private PropertyParser propertyParser = null;

    public NafletParser(Node nafletParserNode, PropertyParser propertyParser)
    {
        reloadParser(nafletParserNode, propertyParser);
    }
    
    /**
     * The property parser is stored even when the node is null; name and schema are reset first,
     * so a null node leaves both null.
     */
    public void reloadParser(Node nafletParserNode, PropertyParser propertyParser)
    {
        this.propertyParser = propertyParser;
        
        name = null;
        schema = null;
        
        if (nafletParserNode == null) {
            return;
        }
        
        NamedNodeMap map = nafletParserNode.getAttributes();
        
        // NAME
        Attr attr = (Attr) map.getNamedItem("Name");
        if (attr != null) {
            name = attr.getValue();
        }
        
        // Naflet Parser Node
        PropertySchema propertySchema = null;
        if (propertyParser != null) {
            propertySchema = propertyParser.getSchema();
        }
        // The schema receives a null property schema when no property parser was given.
        schema = new NafletSchema(nafletParserNode, propertySchema);
    }

    public NafletSchema getSchema()
    {
        return schema;
    }
}
