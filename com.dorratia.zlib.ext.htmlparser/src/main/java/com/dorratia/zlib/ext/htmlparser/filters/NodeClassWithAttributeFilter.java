/*
 * Accepts a node only when it is an instance of the configured class, is a Tag, and carries the
 * named attribute. When an expected value is set, that attribute's value must also be equal to it.
 * The attribute name is upper-cased once at construction, and accept reads all three fields on
 * each call.
 */
package com.dorratia.zlib.ext.htmlparser.filters;

import java.util.Locale;

import org.htmlparser.Attribute;
import org.htmlparser.Node;
import org.htmlparser.NodeFilter;
import org.htmlparser.Tag;

public class NodeClassWithAttributeFilter implements NodeFilter {
    private static final long serialVersionUID = 1L;
    private Class nodeClass;
    private String attributeName;
    private String attributeValue;
    
    public NodeClassWithAttributeFilter(Class nodeClass, String attributeName) {
        this(nodeClass, attributeName, null);
    }

    public NodeClassWithAttributeFilter(Class nodeClass, String attributeName, String attributeValue) {
        this.nodeClass = nodeClass;
        // Upper-casing with Locale.ENGLISH makes the result independent of the default locale; a
        // null name throws here.
        this.attributeName = attributeName.toUpperCase(Locale.ENGLISH);
        this.attributeValue = attributeValue;
    }

    public Class getNodeClass() {
        return nodeClass;
    }

    public void setNodeClass(Class nodeClass) {
        this.nodeClass = nodeClass;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public String getAttributeValue() {
        return attributeValue;
    }

    public void setAttributeValue(String attributeValue) {
        this.attributeValue = attributeValue;
    }

    @Override
    public boolean accept(Node node) {
        boolean accepted = false;
        
        // A null class, or a node that is not an instance of it, leaves accepted false.
        if (nodeClass != null && nodeClass.isAssignableFrom(node.getClass())) {
            if (node instanceof Tag) {
                Tag tag = (Tag)node;
                Attribute attribute = tag.getAttributeEx(attributeName);
                accepted = attribute != null;
                // A null expected value means the attribute only has to be present; otherwise
                // String.equals compares the values case-sensitively.
                if (accepted && attributeValue != null) {
                    accepted = attributeValue.equals(attribute.getValue());
                }
            }
        }

        return accepted;
    }
}
