/*
 * Builds a tree of SimpleDomElements from an XML stream using a SAX parser. startElement creates
 * each element and attaches it to the innermost open element, characters collects text for that
 * element, and endElement trims the text and stores it. Two stacks, open elements and their text
 * buffers, are pushed and popped together so they stay aligned. Any parse error reaches the caller
 * as an IOException.
 */
package net.fentevio.util;

import java.io.IOException;
import java.io.Reader;
import java.util.LinkedList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an XML document into a tree of SimpleDomElements and returns its root. An element's text
 * is its own character data, trimmed; an element without any keeps null.
 */
public class SimpleDomParser {

    public SimpleDomElement parse(final Reader in) throws IOException {
        // Stack of open elements; its last entry is the innermost open element and becomes the
        // parent of the next element that starts.
        final LinkedList<SimpleDomElement> open = new LinkedList<SimpleDomElement>();
        // One buffer per open element, kept in step with the open stack. Text goes only to the
        // innermost buffer, so a parent keeps just its own pieces: for "<p>a<b>x</b>c</p>", p gets
        // "ac" and b gets "x".
        final LinkedList<StringBuilder> texts = new LinkedList<StringBuilder>();
        // A one-slot array, because the anonymous handler cannot assign a local variable; it stays
        // null until the first element starts.
        final SimpleDomElement[] root = new SimpleDomElement[1];
        DefaultHandler handler = new DefaultHandler() {

            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) {
                // The qName is used as the name, which is the tag as written, including any
                // prefix.
                SimpleDomElement element = new SimpleDomElement(qName);
                for (int i = 0; i < attributes.getLength(); i++) {
                    element.setAttribute(attributes.getQName(i), attributes.getValue(i));
                }
                // An empty stack means no element is open, so this is the document element.
                if (open.isEmpty()) {
                    root[0] = element;
                }
                else {
                    open.getLast().addChildElement(element);
                }
                open.addLast(element);
                texts.addLast(new StringBuilder());
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                // Skips any character data reported while no element is open, since there is no
                // buffer to hold it.
                if (!texts.isEmpty()) {
                    texts.getLast().append(ch, start, length);
                }
            }

            @Override
            public void endElement(String uri, String localName, String qName) {
                // Whitespace-only text, such as indentation between children, trims to empty and
                // is stored as null.
                String text = texts.removeLast().toString().trim();
                open.removeLast().setText(text.length() > 0 ? text : null);
            }
        };
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(in), handler);
        }
        catch (SAXException e) {
            // Malformed input is turned into an IOException with the SAXException as cause, so
            // callers handle a single exception type.
            throw new IOException("Not a well-formed XML document", e);
        }
        catch (ParserConfigurationException e) {
            throw new IOException(e);
        }
        return root[0];
    }

}
