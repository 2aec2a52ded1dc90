package com.solvilio.reader.protocol;

import com.solvilio.dataman.sdk.ResultFlags;
import com.solvilio.reader.ReadResultList;

import org.junit.Test;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ReadResultListParseTest {

    private static ResultList listOf(ResultFlags type, String data) {
        ResultList list = new ResultList();
        list.getEntries().add(new ResultEntry(new ResultKey(type, 3), data, new Date()));
        return list;
    }

    private static String resultXml(String status, String base64) {
        return "<?xml version=\"1.0\"?>\r\n<result id=\"3\" image_id=\"3\" version=\"1\">\r\n<general>\r\n"
                + "<status>" + status + "</status>\r\n<full_string encoding=\"base64\">" + base64 + "</full_string>\r\n"
                + "<symbology>QR</symbology>\r\n<decode_time>0</decode_time>\r\n</general>\r\n</result>\r\n";
    }

    @Test
    public void goodReadXmlGivesItsDecodedString() throws Exception {
        ReadResultList results = ReadResultList.parse(listOf(ResultFlags.READ_XML, resultXml("GOOD READ", "Q09ERS0xMjM=")));

        assertEquals(1, results.getCount());
        assertTrue(results.getResult(0).getGoodRead());
        assertEquals("CODE-123", results.getResult(0).getData());
    }

    @Test
    public void badReadIsNotGood() throws Exception {
        ReadResultList results = ReadResultList.parse(listOf(ResultFlags.READ_XML, resultXml("BAD READ", "")));

        assertEquals(1, results.getCount());
        assertFalse(results.getResult(0).getGoodRead());
    }

    @Test
    public void plainReadStringIsUsedWithoutXml() throws Exception {
        ReadResultList results = ReadResultList.parse(listOf(ResultFlags.READ_STRING, "4006381333931"));

        assertEquals(1, results.getCount());
        assertEquals("4006381333931", results.getResult(0).getData());
    }
}
