/*
 * Feeds framed text to DmccParser one byte at a time, then checks the state after the last byte
 * and the message the parser built.
 */
package com.solvilio.dataman.sdk;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;

public class DmccParserTest {

    private static DmccParser.ParserState feed(DmccParser parser, String data) {
        DmccParser.ParserState state = null;
        for (byte b : data.getBytes(StandardCharsets.ISO_8859_1)) {
            state = parser.parseByte(b);
        }
        return state;
    }

    @Test
    public void resynchronisesAfterGarbageAndStripsEscapesAndChecksum() {
        DmccParser parser = new DmccParser(null);

        // The noise before "||" is skipped; 1 is the checksum type, 5 the command id and 0 the
        // status; the escaped \n and \| become a newline and a bar, and the 0x7F byte after the
        // payload stays out of it.
        DmccParser.ParserState state = feed(parser, "noise||1:5[0]A\\nB\\|C\u007f\r\n");

        assertEquals(DmccParser.ParserState.FOOTER_LF, state);
        assertEquals(5, parser.getMessage().getCommandId());
        assertEquals(StatusCode.NO_ERROR, parser.getMessage().getStatus());
        assertEquals("A\nB|C", parser.getMessage().getPayload());
    }

    @Test
    public void unknownStatusNumberIsKeptAsInvalidStatus() {
        DmccParser parser = new DmccParser(null);

        feed(parser, "||:9[77]\r\n");

        assertEquals(StatusCode.INVALID_STATUS_CODE, parser.getMessage().getStatus());
    }

    @Test
    public void checksumTypeOtherThanZeroOrOneIsAParseError() {
        assertEquals(DmccParser.ParserState.ERROR, feed(new DmccParser(null), "||2:"));
    }

    @Test
    public void responseIdAfterTheCommandIdIsParsed() {
        DmccParser parser = new DmccParser(null);

        assertEquals(DmccParser.ParserState.FOOTER_LF, feed(parser, "||0:5:7[0]OK\r\n"));
        assertEquals(5, parser.getMessage().getCommandId());
        assertEquals(7, parser.getMessage().getResponseId());
    }
}
