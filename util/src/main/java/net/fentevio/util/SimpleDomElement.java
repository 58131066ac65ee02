/*
 * Minimal in-memory element tree in which each node has a name, optional text, a map of attributes
 * and an ordered list of children. Name lookups scan the children in insertion order and compare
 * names with equals. getChildElements with no argument returns the live internal list, so changes
 * to it change the element.
 */
package net.fentevio.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SimpleDomElement {

    private String name;
    private String text;
    private HashMap<String, String> attributes;
    private LinkedList<SimpleDomElement> childElements;

    public SimpleDomElement(final String name) {
        this.name = name;
        this.attributes = new HashMap<String, String>();
        this.childElements = new LinkedList<SimpleDomElement>();
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(final String text) {
        this.text = text;
    }

    public String getAttribute(final String name) {
        return attributes.get(name);
    }

    public void setAttribute(final String name, final String value) {
        attributes.put(name, value);
    }

    /**
     * Attributes iterate in HashMap order, not in the order they were set.
     */
    public Iterator iterateAttributes() {
        return attributes.entrySet().iterator();
    }

    public void addChildElement(SimpleDomElement element) {
        childElements.add(element);
    }

    public List getChildElements() {
        return childElements;
    }

    public Iterator iterateChildElements() {
        return childElements.iterator();
    }

    public List getChildElements(final String name) {
        List<SimpleDomElement> result = new LinkedList<SimpleDomElement>();
        for (SimpleDomElement child : childElements) {
            // Matching is case-sensitive, and a child whose name is null throws
            // NullPointerException here.
            if (child.getName().equals(name)) {
                result.add(child);
            }
        }
        return result;
    }

    /**
     * Returns the first matching child in insertion order, or null if none matches.
     */
    public SimpleDomElement getChild(final String name) {
        for (SimpleDomElement child : childElements) {
            if (child.getName().equals(name))
                return child;
        }
        return null;
    }

    /**
     * Returns null both when no child matches and when the matching child has no text.
     */
    public String getChildText(final String name) {
        SimpleDomElement child = getChild(name);
        if (child == null) {
            return null;
        }
        return child.getText();
    }

}
