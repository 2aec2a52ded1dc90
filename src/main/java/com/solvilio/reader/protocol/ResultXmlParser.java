/*
 * Extracts the ids that ResultCollector uses to link responses. parseResults reads the id,
 * image_id and version attributes of every result element in a result XML. parseSvg reads the id
 * of the root svg element and the ids of its direct g children. Both walk the document through
 * XmlReader, a thin wrapper over XmlPullParser that tracks element depth. Both swallow any parse
 * error and return whatever was collected before it.
 */
package com.solvilio.reader.protocol;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashSet;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

final class ResultXmlParser {

    static class ParsedResult {
        public HashSet<Integer> resultIds = new HashSet<>();
        public HashSet<Integer> imageIds = new HashSet<>();
        public int version = -1;
    }

    static class ParsedImage {
        public int imageId = -1;
        public HashSet<Integer> graphicsIds = new HashSet<>();
    }

    private static class XmlReader {
        /**
         * -1 before any element is reached; 0 at the root's start tag, 1 at a direct child.
         */
        int depth = -1;
        private XmlPullParser parser;

        public XmlReader(String xml) throws XmlPullParserException {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            parser = factory.newPullParser();
            parser.setInput(new StringReader(xml));
        }

        /**
         * Moves to the next start tag with the given name, at any depth. The first call examines
         * the current event instead of advancing, and later calls step past the element found last
         * time. Depth goes up on each start tag and down on each end tag, and the method returns
         * false at the end of the document.
         */
        public boolean seekElement(String name) throws XmlPullParserException, IOException {
            int eventType;
            if (depth > -1)
                eventType = parser.next();
            else
                eventType = parser.getEventType();

            while(eventType != XmlPullParser.END_DOCUMENT){
                if (eventType == XmlPullParser.START_TAG) {
                    String elementName = parser.getName();
                    ++depth;
                    if (elementName.equals(name)) {
                        return true;
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    --depth;
                }
                eventType = parser.next();
            }
            return false;
        }

        public String getAttribute(String name) {
            return parser.getAttributeValue(null, name);
        }

        /**
         * Returns null when the attribute is missing or is not an integer, because Integer.valueOf
         * throws and the exception is swallowed.
         */
        public Integer getIntAttribute(String name) {
            try {
                String val = getAttribute(name);
                return Integer.valueOf(val);
            } catch (Exception ignored) {}
            return null;
        }
    };

    // used by the ResultCollector

    public static ParsedResult parseResults(String resultsXml) {
        final String elementResult = "result";
        ParsedResult parsedResults = new ParsedResult();
        XmlReader reader;
        // Holds the first positive result id seen, used below as a fallback image id.
        int anyImageId = -1;
        try {
            reader = new XmlReader(resultsXml);
            while (reader.seekElement(elementResult)) {
                Integer id = reader.getIntAttribute("id");
                if (id != null && id > 0) {
                    parsedResults.resultIds.add(id);
                    if (anyImageId <= 0)
                        anyImageId = id;
                }
                Integer imageId = reader.getIntAttribute("image_id");
                if (imageId != null && imageId > 0) {
                    parsedResults.imageIds.add(imageId);
                }
                // If several result elements carry a version, the last one wins.
                Integer version = reader.getIntAttribute("version");
                if (version != null) {
                    parsedResults.version = version;
                }
            }
        } catch (Exception ignored) {
        }


        // No version attribute means version 1. If result ids were found but no image ids, the
        // first positive result id is used as the image id; for example, <result id="4"/> gives
        // imageIds {4}.
        if (parsedResults.version == -1) { // ver. 1
            parsedResults.version = 1;
            // without image ids, the first result id stands for the image id
            if (parsedResults.resultIds.size() > 0 && 0 == parsedResults.imageIds.size()) {
                parsedResults.imageIds.add(anyImageId);
            }
        } else {
            // Versions 2 and 3 pass silently; any other value is only logged, and the result is
            // still returned.
            switch (parsedResults.version) {
                case 2: // ver. 2
                case 3: // ver. 3
                    break;
                default:
                    Log.w(ResultXmlParser.class.getSimpleName(), "Unexpected result xml version");
            }
        }
        return parsedResults;
    }

    static ParsedImage parseSvg(String svgXml) {
        final String elementSvg = "svg";
        final String elementGraphics = "g";

        ParsedImage parsedImage = new ParsedImage();
        int imageId = -1;

        try {
            XmlReader reader = new XmlReader(svgXml);
            if (reader.seekElement(elementSvg)) {
                // Only a root svg element, at depth 0, supplies the image id; a missing or
                // non-numeric id leaves it at -1.
                if (reader.depth == 0) {
                    try {
                        imageId = Integer.valueOf(reader.getAttribute("id"));
                    } catch (Exception ignored) {
                    }
                }
                // ids that fail to parse are skipped, the scan goes on
                while (reader.seekElement(elementGraphics)) {
                    // Only g elements directly under the root, at depth 1, are read; nested groups
                    // are skipped.
                    if (reader.depth == 1) {
                        try {
                            parsedImage.graphicsIds.add(Integer.valueOf(reader.getAttribute("id")));
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }

        // Only a positive id is kept; otherwise imageId stays -1.
        if (imageId > 0) {
            parsedImage.imageId = imageId;
        } else {
            parsedImage.graphicsIds.size();
        }

        // Logs a warning, but the graphics ids are still returned.
        if (parsedImage.imageId <= 0) {
            Log.w(ResultXmlParser.class.getSimpleName(), "Bogus DataMan SVG detected: lacks image_id");
        }

        return parsedImage;
    }

    private ResultXmlParser(){}
}
