// Stand-in for org.xmlkit.parser.XmlReader (an XmlPull reader that throws no checked exceptions),
// which is not served: it hands on to kxml2's KXmlParser and rethrows its errors unchecked.
package org.xmlkit.parser;

import java.io.Reader;

import org.kxml2.io.KXmlParser;

public class XmlReader {

    private final KXmlParser parser = new KXmlParser();

    public void setInput(Reader reader) {
        try {
            parser.setInput(reader);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public int next() {
        try {
            return parser.next();
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public int nextTag() {
        try {
            return parser.nextTag();
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public String nextText() {
        try {
            return parser.nextText();
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public void require(int type, String namespace, String name) {
        try {
            parser.require(type, namespace, name);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public String getName() {
        return parser.getName();
    }
}
