/*
 * Checks ReadResultList.parse on a ResultList holding a single entry: a READ_STRING entry's text
 * becomes the data directly, and a READ_XML entry's full_string becomes the data when it carries
 * no encoding attribute.
 */
package com.solvilio.reader.protocol;

import com.solvilio.dataman.sdk.ResultFlags;
import com.solvilio.reader.ReadResultList;

import org.junit.Test;

import java.util.Date;

import static org.junit.Assert.assertEquals;

public class ReadResultListParseTest {

    private static ResultList listOf(ResultFlags type, String data) {
        ResultList list = new ResultList();
        // The entry is keyed by its result type with 3 as the other key part and stamped with the
        // current time.
        list.getEntries().add(new ResultEntry(new ResultKey(type, 3), data, new Date()));
        return list;
    }

    @Test
    public void plainReadStringIsUsedWithoutXml() throws Exception {
        ReadResultList results = ReadResultList.parse(listOf(ResultFlags.READ_STRING, "4006381333931"));

        assertEquals(1, results.getCount());
        assertEquals("4006381333931", results.getResult(0).getData());
    }

    @Test
    public void xmlResultWithAPlainFullStringKeepsItsData() throws Exception {
        String xml = "<?xml version=\"1.0\"?><result id=\"3\" image_id=\"3\" version=\"1\"><general>"
                + "<status>GOOD READ</status><full_string>4006381333931</full_string></general></result>";
        ReadResultList results = ReadResultList.parse(listOf(ResultFlags.READ_XML, xml));

        assertEquals("4006381333931", results.getResult(0).getData());
    }
}
