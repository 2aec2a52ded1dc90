/*
 * Converts one ResultList into a ReadResultList, preferring the first XML read entry and walking
 * it with a pull parser, and falling back to the first plain string entry when no XML is present.
 * The walk tracks general, validation and nested result sections with flags, creates one
 * ReadResult per result element, and fills status, decoded data and symbology from text nodes.
 * Images and graphics come from other entries of the same list, matched by the element's image_id.
 * source and results are fields reset on each parse.
 */
package com.solvilio.reader;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.solvilio.dataman.sdk.ResultFlags;
import com.solvilio.reader.protocol.ResultEntry;
import com.solvilio.reader.protocol.ResultList;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

final class ResultParser {
	private ResultList source;
	private ArrayList<ReadResult> results;

	/**
	 * With neither an XML entry nor a string entry the returned list is empty and its xml is null;
	 * in the string fallback the single result carries only data.
	 */
	ReadResultList parse(ResultList source) throws XmlPullParserException, IOException {
		this.source = source;
		results = new ArrayList<ReadResult>();
		String xml = null;
		List<ResultEntry> xmlItems = findItems(ResultFlags.READ_XML);
		if (xmlItems.isEmpty()) {
			List<ResultEntry> stringItems = findItems(ResultFlags.READ_STRING);
			if (!stringItems.isEmpty()) {
				ReadResult result = new ReadResult();
				result.setData(stringItems.get(0).getText());
				results.add(result);
			}
		} else {
			xml = xmlItems.get(0).getText();
			parseXml(xml);
		}
		return new ReadResultList(results, xml);
	}

	/**
	 * Linear scan that keeps the entries in their original order.
	 */
	private List<ResultEntry> findItems(final ResultFlags flag) {
		List<ResultEntry> entries = new ArrayList<ResultEntry>();
		for (ResultEntry e : source.getEntries()) {
			if (e.getKey().getResultType().equals(flag)) {
				entries.add(e);
			}
		}
		return entries;
	}

	/**
	 * Returns the first entry with both the result type and the id, or null if none matches.
	 */
	private ResultEntry findItem(ResultFlags flag, int id) {
		for (ResultEntry e : source.getEntries()) {
			if (e.getKey().getResultType().equals(flag) && e.getKey().getId() == id) {
				return e;
			}
		}
		return null;
	}

	private void parseXml(String xml) throws XmlPullParserException, IOException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(new StringReader(xml));
		int event = parser.getEventType();
		
		String eltName = null;
		String eltEncoding = null;
		
		StringBuilder xmlBuf = new StringBuilder();
		boolean inGeneral = false;
		boolean inValidation = false;
		boolean inResult = false;
		ReadResult curResult = null;
		ReadResult topResult = null;

		// eltName and eltEncoding hold the most recent start tag, so each TEXT event knows which
		// field its text belongs to.
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				eltName = parser.getName();
				eltEncoding = parser.getAttributeValue(null, "encoding");
				if ("general".equals(eltName)) {
					inGeneral = true;
				} else if ("validation".equals(eltName)) {
					inValidation = true;
				} else if ("result".equals(eltName)) {
					// The first result element becomes the top result and keeps the whole
					// document; each later one is treated as nested and rebuilds its own fragment
					// starting at its own start tag.
					curResult = new ReadResult();
					if (topResult == null) {
						topResult = curResult;
						topResult.setXml(xml);
					} else {
						// nested results collect their own xml fragment
						xmlBuf.setLength(0);
						inResult = true;
					}
					// A missing or non-numeric image_id makes Integer.valueOf throw; that is
					// logged and the result is still added, just without an image or graphics.
					try {
						int id = Integer.valueOf(parser.getAttributeValue(null, "image_id"));
						ResultEntry imgEntry = findItem(ResultFlags.IMAGE, id);
						if (imgEntry != null) {
							try {
								curResult.setImage((Bitmap) imgEntry.getData());
							} catch (Throwable ex) {
								Log.d(getClass().getSimpleName(), "Failed to get image bitmap", ex);
							}
						}
						ResultEntry graphicsEntry = findItem(ResultFlags.IMAGE_GRAPHICS, id);
						if (graphicsEntry != null) {
							curResult.setGraphics(graphicsEntry.getText());
						}
					} catch (Exception ex) {
						Log.d(getClass().getSimpleName(), "Failed to get image_id from result xml", ex);
					}
					results.add(curResult);
				}
				if (inResult) {
					// Rebuilt tags differ slightly from the input: <result image_id="2"> becomes
					// <result image_id="2" >, with attribute values and text HTML-encoded.
					xmlBuf.append("<" + parser.getName() + " ");
					for (int i = 0; i < parser.getAttributeCount(); ++i) {
						xmlBuf.append(parser.getAttributeName(i) + "=\"" + TextUtils.htmlEncode(parser.getAttributeValue(i)) + "\" ");
					}
					xmlBuf.append(">");
				}
				break;
			case XmlPullParser.END_TAG:
				String curName = parser.getName();
				if (inResult) {
					xmlBuf.append("</" + parser.getName() + ">");
				}
				if ("general".equals(curName)) {
					inGeneral = false;
				} else if ("validation".equals(curName)) {
					inValidation = false;
				} else if ("result".equals(curName)) {
					if (inResult) {
						inResult = false;
						curResult.setXml(xmlBuf.toString());
					}
					// After any closing result tag, later text fills the top result again.
					curResult = topResult;
				}
				// Cleared so whitespace between tags is not taken as a field value.
				eltName = null;
				break;
			case XmlPullParser.TEXT:
				if (inResult) {
					xmlBuf.append(TextUtils.htmlEncode(parser.getText()));
				}
				try {
					if (inGeneral) {
						if ("status".equals(eltName)) {
							// Only the exact text GOOD READ counts; anything else, including other
							// case, sets false.
							if ("GOOD READ".equals(parser.getText())) {
								curResult.setGoodRead(true);
							} else {
								curResult.setGoodRead(false);
							}
						} else if ("full_string".equals(eltName)) {
							String txt = parser.getText();
							if (eltEncoding != null && "base64".equals(eltEncoding)) {
								// The decoded bytes are turned into a String with the platform
								// default charset.
								byte[] bytes = Base64.decode(txt.getBytes(), Base64.DEFAULT);
								txt = new String(bytes);
							}
							curResult.setData(txt);
						} else if ("symbology".equals(eltName)) {
						    curResult.setSymbology(toSymbology(parser.getText()));
                        }
					} else if (inValidation) {
						if ("status".equals(eltName) || "error".equals(eltName)) {
						}
					}
				} catch (Exception ex) {
					// Also catches text inside general before any result element, where curResult
					// is still null.
					Log.w(ReadResult.class.getSimpleName(), "Failed to parse xml result value " + eltName + ":" + parser.getText(), ex);
				}
				break;
			}
			event = parser.next();
		}
	}

    /**
     * Apart from the Direct Mark QR alias, matching is exact and case-sensitive against display
     * names: "Code 128" gives C128, and "code 128" gives UNKNOWN.
     */
    private BaseReader.Symbology toSymbology(String name) {
	    if ("Direct Mark QR".equals(name))
	        return BaseReader.Symbology.QR;

        for (BaseReader.Symbology s : BaseReader.Symbology.values()) {
            if (s.getDisplayName().equals(name)) {
                return s;
            }
        }

        return BaseReader.Symbology.UNKNOWN;
    }
}
