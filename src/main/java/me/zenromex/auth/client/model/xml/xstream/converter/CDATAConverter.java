/*
 * Serializes String values for XStream. When StringToXML finds an unsafe character, the whole
 * value is percent-escaped and wrapped in a CDATA marker whose angle brackets are escaped too;
 * otherwise the value is written as it is. Reading returns the raw element text without unescaping
 * it, so an escaped value reads back in its escaped form.
 */
package me.zenromex.auth.client.model.xml.xstream.converter;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import me.zenromex.auth.client.model.xml.StringToXML;

public class CDATAConverter implements Converter {

    private final StringToXML stringToXML;

    public CDATAConverter() {
        stringToXML = new StringToXML();
    }

    @Override
    public void marshal(Object source,
                        HierarchicalStreamWriter writer,
                        MarshallingContext context) {
        String string = (String) source;
        if (stringToXML.shouldEncode(string)) {
            writer.setValue("%3C![CDATA[" + stringToXML.encode(string) + "]]%3E");
        } else {
            writer.setValue(string);
        }
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader,
                            UnmarshallingContext context) {
        return reader.getValue();
    }

    @Override
    public boolean canConvert(Class type) {
        // Accepts String and any subtype of it; because String is final, that means String alone.
        return String.class.isAssignableFrom(type);
    }
}
