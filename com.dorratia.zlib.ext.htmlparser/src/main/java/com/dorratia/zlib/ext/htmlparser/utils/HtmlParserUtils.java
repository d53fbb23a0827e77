/*
 * Finds the first descendant of a node that passes a filter. When searching recursively, each
 * child's whole subtree is searched before its next sibling is tested. getFirstTypeInNode builds
 * the filter and always searches recursively, and the starting node itself is never tested.
 */
package com.dorratia.zlib.ext.htmlparser.utils;

import com.dorratia.zlib.ext.htmlparser.filters.NodeClassWithAttributeFilter;

import org.htmlparser.Node;
import org.htmlparser.NodeFilter;
import org.htmlparser.filters.NodeClassFilter;
import org.htmlparser.util.NodeList;

public final class HtmlParserUtils {

    public static Node getFirstTypeInNode(Node parentNode, Class childNodeClass, String attrName, String attrValue) {
        if (parentNode != null && childNodeClass != null) {
            NodeFilter filter              = null;
            // A null name selects the class-only filter, so attrValue is ignored in that case.
            if (attrName == null) {
                filter = new NodeClassFilter(childNodeClass);
            } else {
                filter = new NodeClassWithAttributeFilter(childNodeClass, attrName, attrValue);
            }
            return extractFirstNodeThatMatch(parentNode, filter, true);
        }
        throw new IllegalArgumentException("Illegal arguments.");
    }

    public static Node extractFirstNodeThatMatch(Node parentNode, NodeFilter filter, boolean recursive) {
        if (parentNode != null && filter != null) {
            NodeList children = parentNode.getChildren();

            // A node with a null or empty child list yields null.
            if (children != null && children.size() != 0) {
                final int  size        = children.size();
                Node       tmpNode     = null;
                Node       matchedNode = tmpNode;

                for (int i = 0; i < size; i++) {
                    tmpNode = children.elementAt(i);

                    // Depth-first order: with children A then B, where both A's child C and B
                    // match, C is returned because A's subtree is searched before B is tested.
                    if (filter.accept(tmpNode)) {
                        matchedNode = tmpNode;
                        break;
                    } else if (recursive) {
                        // A subtree with no match sets matchedNode back to null, so the final
                        // return gives null when nothing matched.
                        matchedNode = extractFirstNodeThatMatch(tmpNode, filter, recursive);
                        if (matchedNode != null) {
                            return matchedNode;
                        }
                    }
                }
                return matchedNode;
            }
            return null;
        }
        throw new IllegalArgumentException("Illegal arguments.");
    }
}
