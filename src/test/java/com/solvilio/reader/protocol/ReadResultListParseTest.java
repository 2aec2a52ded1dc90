package com.solvilio.reader.protocol;

import com.solvilio.dataman.sdk.ResultFlags;
import com.solvilio.reader.ReadResultList;

import org.junit.Test;

import java.util.Date;

import static org.junit.Assert.assertEquals;

public class ReadResultListParseTest {

    private static ResultList listOf(ResultFlags type, String data) {
        ResultList list = new ResultList();
        list.getEntries().add(new ResultEntry(new ResultKey(type, 3), data, new Date()));
        return list;
    }

    @Test
    public void plainReadStringIsUsedWithoutXml() throws Exception {
        ReadResultList results = ReadResultList.parse(listOf(ResultFlags.READ_STRING, "4006381333931"));

        assertEquals(1, results.getCount());
        assertEquals("4006381333931", results.getResult(0).getData());
    }
}
