/*
 * Parses small XML strings with SimpleDomParser and checks the resulting tree through
 * SimpleDomElement's accessors. One document covers attributes, trimmed text, repeated children
 * and an empty child. The other shows that mismatched tags raise IOException.
 */
package net.fentevio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.IOException;
import java.io.StringReader;

import org.junit.Test;

public class SimpleDomParserTest {

    @Test
    public void parsesTheElementTree() throws IOException {
        SimpleDomElement root = new SimpleDomParser().parse(new StringReader(
                "<device-position id=\"7\">\n  <device-name> Phone 1 </device-name>\n"
                        + "  <latitude>45.5</latitude><empty/><latitude>46</latitude>\n</device-position>"));
        assertEquals("device-position", root.getName());
        assertEquals("7", root.getAttribute("id"));
        // The root holds only whitespace between its children, so its text is null.
        assertNull(root.getText());
        assertEquals("Phone 1", root.getChildText("device-name"));
        // Of the two latitude children, the text of the first is expected.
        assertEquals("45.5", root.getChildText("latitude"));
        assertEquals(2, root.getChildElements("latitude").size());
        // Four children: device-name, both latitude elements and empty.
        assertEquals(4, root.getChildElements().size());
        assertNull(root.getChildText("empty"));
        assertNull(root.getChild("longitude"));
    }

    @Test(expected = IOException.class)
    public void rejectsMalformedXml() throws IOException {
        // The tag b is closed by </a>, so the SAX error surfaces as an IOException.
        new SimpleDomParser().parse(new StringReader("<a><b></a>"));
    }

}
