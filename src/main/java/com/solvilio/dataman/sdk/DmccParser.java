/*
 * Turns DMCC bytes, fed one at a time to parseByte, into a ParsedMessage by means of a state
 * machine. The header is two bars, an optional checksum-type digit, an optional ':' command id,
 * ':' response id and ';' response-mode flag, then '>' for a command or a bracketed status code
 * for a response. After the header, the payload is collected with backslash escapes undone until
 * CR LF ends it. After the footer, beginBinaryData can announce raw bytes, which then arrive
 * through parseByte or appendBinary until the announced count is reached. A finished or failed
 * message is dropped by the automatic reset on the next parseByte call, so getMessage must be read
 * before more bytes are fed.
 */
package com.solvilio.dataman.sdk;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

class DmccParser {
    /**
     * Each state names the last element consumed; for example, HEADER_COLON2 means a second colon
     * has just been read, and a response id, ';', '>' or '[' may follow.
     */
    enum ParserState {
        EMPTY,
        ERROR,
        AT_HEADER_END,
        AT_MESSAGE_END,
        HEADER_BAR1,
        HEADER_BAR2,
        HEADER_CHECKSUM_TYPE,
        HEADER_COLON1,
        HEADER_COMMAND_ID,
        HEADER_SEMICOLON,
        HEADER_RESP_MODE_FLAG,
        HEADER_COMMAND_END,
        PAYLOAD,
        CHECKSUM,
        FOOTER_CR,
        FOOTER_LF,
        HEADER_COLON2,
        HEADER_RESPONSE_ID,
        STATUS_OPEN_BRACKET,
        STATUS_CODE,
        STATUS_CLOSE_BRACKET,
        BINARY_DATA,
        HEADER_FIRST_NUM
    }

    // The message created from the byte stream so far
    private ParsedMessage message = new ParsedMessage();
    // Internal parsing state
    private ParserState state;
    // Optional logger for parse diagnostics
    private DebugLogger logger;

    /**
     * US-ASCII is used both to classify header bytes and to decode the finished payload.
     */
    private Charset charset = Charset.forName("US-ASCII");
    /**
     * Collects the digits of the header number being read; it is cleared before the command id,
     * response id and status code, and reset clears it too, so checksum-type digits start from an
     * empty token.
     */
    private StringBuilder token = new StringBuilder();

    // Payload byte sequence
    private List<Byte> payloadBytes = new ArrayList<>();
    // Detected checksum type
    private ChecksumType checksumType;
    // Detected checksum
    private byte checksum;
    // Flag to indicate whether the next payload byte should be escaped
    private Boolean escaped;
    // Accumulated count of remaining bytes needed to complete a binary data block
    private int remainingBinary;
    /**
     * Set only by setSequence and zeroed by every reset, including the automatic one at the start
     * of parseByte, so a value set while the parser is EMPTY is cleared by the next byte.
     */
    private int sequence;

    /**
     * reset runs first so every field starts from its initial value; the logger may be null, which
     * logMessage tolerates.
     */
    DmccParser(DebugLogger logger) {
        reset();
        this.logger = logger;
    }

    /**
     * This method can be called anytime to get the accumulated data, independent
     * of parser state value.
     */
    ParsedMessage getMessage() {
        return message;
    }

    ParserState getState() {
        return state;
    }

    int getSequence() {
        return sequence;
    }

    void setSequence(int seq) {
        sequence = seq;
    }

    void reset() {
        checksumType = ChecksumType.NoChecksum;
        // A fresh ParsedMessage replaces the old one instead of clearing it, so an object obtained
        // earlier from getMessage keeps its content.
        message = new ParsedMessage();
        setState(ParserState.EMPTY);
        token.setLength(0);
        escaped = false;
        payloadBytes.clear();
        checksum = 0;
        remainingBinary = 0;
        sequence = 0;
    }

    /**
     * Consumes one byte and returns the resulting state; e.g. '||1:5>ab' followed by CR LF gives
     * checksumType XorAtFooter, command id 5, type Command, checksum 'b' and payload 'a', and ends
     * in FOOTER_LF.
     */
    ParserState parseByte(byte b) {
        resetIfFinished();
        // The decoded char is used only to test for digits and punctuation, while the raw byte b
        // is what gets stored; bytes 0x80 and above decode to the replacement character, which is
        // never a digit.
        char c = new String(new byte[]{b}, charset).charAt(0);

        switch (state) {
            case EMPTY:
                // After a stray byte such as the 'x' in 'x||', the parser sets ERROR and drops
                // that byte; the next '|' triggers the automatic reset and is parsed from EMPTY.
                if (b == '|') {
                    setState(ParserState.HEADER_BAR1);
                } else {
                    reportUnexpectedByte(true, b);
                }
                break;
            case HEADER_BAR1:
                if (b == '|') {
                    setState(ParserState.HEADER_BAR2);
                } else {
                    reportUnexpectedByte(false, b);
                }
                break;
            case HEADER_BAR2:
                // A digit right after the bars is the checksum type; without one, checksumType
                // stays NoChecksum, as set by reset.
                if (Character.isDigit(c)) {
                    token.append(c);
                    setState(ParserState.HEADER_FIRST_NUM);
                } else if (c == ':') {
                    setState(ParserState.HEADER_COLON1);
                } else if (c == ';') {
                    setState(ParserState.HEADER_SEMICOLON);
                } else if (c == '>') {
                    setState(ParserState.HEADER_COMMAND_END);
                } else if (c == '[') {
                    message.setMessageType(MessageType.Response);
                    setState(ParserState.STATUS_OPEN_BRACKET);
                } else {
                    reportParseError(String.format("invalid character after second bar: 0x%02X", b));
                }
                break;
            case HEADER_FIRST_NUM:
                if (Character.isDigit(c)) {
                    token.append(c);
                } else {
                    // Only the exact strings '0' and '1' are accepted, so '||10:' or '||01:' stops
                    // in ERROR, and the terminating byte is then not examined.
                    if (parseChecksumType(token.toString())) {
                        if (c == ':') {
                            setState(ParserState.HEADER_COLON1);
                        } else if (c == ';') {
                            setState(ParserState.HEADER_SEMICOLON);
                        } else if (c == '>') {
                            message.setMessageType(MessageType.Command);
                            setState(ParserState.HEADER_COMMAND_END);
                        } else if (c == '[') {
                            message.setMessageType(MessageType.Response);
                            setState(ParserState.STATUS_OPEN_BRACKET);
                        } else {
                            reportParseError(String.format("invalid character after header number: 0x%02X", b));
                        }
                    }
                }
                break;
            case HEADER_COLON1:
                if (Character.isDigit(c)) {
                    // The token may still hold checksum-type digits at this point, so it is
                    // cleared before the command id starts.
                    token.setLength(0);
                    token.append(c);
                    setState(ParserState.HEADER_COMMAND_ID);
                } else if (c == ':') {
                    setState(ParserState.HEADER_COLON2);
                } else if (c == ';') {
                    setState(ParserState.HEADER_SEMICOLON);
                } else if (c == '>') {
                    message.setMessageType(MessageType.Command);
                    setState(ParserState.HEADER_COMMAND_END);
                } else if (c == '[') {
                    message.setMessageType(MessageType.Response);
                    setState(ParserState.STATUS_OPEN_BRACKET);
                } else {
                    reportParseError(String.format("invalid character after header colon: 0x%02X", b));
                }
                break;
            case HEADER_COLON2:
                if (Character.isDigit(c)) {
                    token.setLength(0);
                    token.append(c);
                    setState(ParserState.HEADER_RESPONSE_ID);
                } else if (c == ';') {
                    setState(ParserState.HEADER_SEMICOLON);
                } else if (c == '>') {
                    message.setMessageType(MessageType.Command);
                    setState(ParserState.HEADER_COMMAND_END);
                } else if (c == '[') {
                    message.setMessageType(MessageType.Response);
                    setState(ParserState.STATUS_OPEN_BRACKET);
                } else {
                    reportParseError(String.format("invalid character after header colon: 0x%02X", b));
                }
                break;
            case HEADER_COMMAND_ID:
                if (Character.isDigit(c)) {
                    token.append(c);
                } else {
                    if (parseCommandId(token.toString())) {
                        if (c == ':') {
                            setState(ParserState.HEADER_COLON2);
                        } else if (c == ';') {
                            setState(ParserState.HEADER_SEMICOLON);
                        } else if (c == '>') {
                            message.setMessageType(MessageType.Command);
                            setState(ParserState.HEADER_COMMAND_END);
                        } else if (c == '[') {
                            message.setMessageType(MessageType.Response);
                            setState(ParserState.STATUS_OPEN_BRACKET);
                        } else {
                            reportParseError(String.format("invalid character after command id: 0x%02X", b));
                        }
                    }
                }
                break;
            case HEADER_SEMICOLON:
                // The response-mode flag is a single '1' or '0' and must be followed by '>', so it
                // can appear only in command headers.
                if (c == '1') {
                    message.setResponseMode(ResponseMode.Send);
                    setState(ParserState.HEADER_RESP_MODE_FLAG);
                } else if (c == '0') {
                    message.setResponseMode(ResponseMode.DoNotSend);
                    setState(ParserState.HEADER_RESP_MODE_FLAG);
                } else {
                    reportParseError(String.format("invalid character after command id: 0x%02X", b));
                }
                break;
            case HEADER_RESPONSE_ID:
                if (Character.isDigit(c)) {
                    token.append(c);
                } else {
                    if (parseResponseId(token.toString())) {
                        if (c == ';') {
                            setState(ParserState.HEADER_SEMICOLON);
                        } else if (c == '>') {
                            message.setMessageType(MessageType.Command);
                            setState(ParserState.HEADER_COMMAND_END);
                        } else if (c == '[') {
                            message.setMessageType(MessageType.Response);
                            setState(ParserState.STATUS_OPEN_BRACKET);
                        } else {
                            reportParseError(String.format("invalid character after response id: 0x%02X", b));
                        }
                    }
                }
                break;
            case HEADER_RESP_MODE_FLAG:
                if (c == '>') {
                    message.setMessageType(MessageType.Command);
                    setState(ParserState.HEADER_COMMAND_END);
                } else {
                    reportParseError(String.format("invalid character after response mode flag: 0x%02X", b));
                }
                break;
            // The byte after '>' is already payload and goes to handlePayloadByte in the same
            // call, so a backslash or CR there is treated as an escape or footer as usual.
            case HEADER_COMMAND_END:
                setState(ParserState.PAYLOAD);
                handlePayloadByte(b);
                break;
            case STATUS_OPEN_BRACKET:
                if (Character.isDigit(c)) {
                    token.setLength(0);
                    token.append(c);
                    setState(ParserState.STATUS_CODE);
                } else {
                    reportParseError(String.format("invalid character after opening bracket: 0x%02X", b));
                }
                break;
            case STATUS_CODE:
                if (Character.isDigit(c)) {
                    token.append(c);
                } else {
                    // An unknown status number is not a parse error here;
                    // ParsedMessage.setStatusCode maps it to INVALID_STATUS_CODE. A terminator
                    // other than ']' does fail.
                    if (parseStatusCode(token.toString())) {
                        if (c == ']') {
                            setState(ParserState.STATUS_CLOSE_BRACKET);
                        } else {
                            reportParseError(String.format("invalid character in status code: 0x%02X", b));
                        }
                    }
                }
                break;
            case STATUS_CLOSE_BRACKET:
                setState(ParserState.PAYLOAD);
                handlePayloadByte(b);
                break;
            // These states swallow bytes, but resetIfFinished resets only AT_MESSAGE_END, so the
            // parser stays in FOOTER_LF until beginBinaryData, setState or reset moves it on.
            case FOOTER_LF:
            case AT_MESSAGE_END:
                break;
            case PAYLOAD:
            case FOOTER_CR:
                handlePayloadByte(b);
                break;
            // Binary bytes are stored raw with no unescaping, and each one counts down
            // remainingBinary.
            case BINARY_DATA:
                appendBinaryByte(b);
                break;
            default:
                reportParseError(String.format("invalid parser state: %s", state.toString()));
                break;
        }
        return state;
    }

    void setState(ParserState newState) {
        state = newState;
    }

    /**
     * A positive length opens a stream with that capacity and routes later bytes to it; a length
     * of zero or less finishes the message at once.
     */
    void beginBinaryData(int length) {
        if (length > 0) {
            remainingBinary = length;
            message.setBinaryData(new ByteArrayOutputStream(remainingBinary));
            setState(ParserState.BINARY_DATA);
        } else {
            setState(ParserState.AT_MESSAGE_END);
        }
    }

    /**
     * A chunk larger than what remains is refused as a whole and sets ERROR. For example, after
     * beginBinaryData(10), chunks of 4 and 6 end in AT_MESSAGE_END, while 4 then 7 fails on the
     * second chunk. Without a preceding beginBinaryData the count is 0, so any non-empty chunk
     * fails.
     */
    void appendBinary(byte[] binaryData, int offset, int length) {
        if (remainingBinary < length) {
            setState(ParserState.ERROR);
        } else {
            message.getBinaryData().write(binaryData, offset, length);
            remainingBinary -= length;
            if (remainingBinary == 0) {
                setState(ParserState.AT_MESSAGE_END);
            }
        }
    }

    private Boolean parseChecksumType(String s) {
        if (s.equals("0")) {
            checksumType = ChecksumType.NoChecksum;
        } else if (s.equals("1")) {
            checksumType = ChecksumType.XorAtFooter;
        } else {
            reportParseError(String.format("invalid checksum type: %s", s));
            return false;
        }
        return true;
    }

    /**
     * Each parse helper stores the value on success. A digit string too large for an int, such as
     * '3000000000', throws NumberFormatException and becomes a parse error, and returning false
     * makes the caller skip the terminating byte.
     */
    private Boolean parseCommandId(String s) {
        try {
            message.setCommandId(Integer.parseInt(s));
            return true;
        } catch (NumberFormatException e) {
            reportParseError(String.format("invalid command id: %s", s));
        }
        return false;
    }

    private Boolean parseResponseId(String s) {
        try {
            message.setResponseId(Integer.parseInt(s));
            return true;
        } catch (NumberFormatException e) {
            reportParseError(String.format("invalid response id: %s", s));
        }
        return false;
    }

    private Boolean parseStatusCode(String s) {
        try {
            message.setStatusCode(Integer.parseInt(s));
            return true;
        } catch (NumberFormatException e) {
            reportParseError(String.format("invalid status code: %s", s));
        }
        return false;
    }

    /**
     * A backslash sets escaped, and the next byte decides the result: a second backslash stores
     * one backslash; n, r, t, '"' and '|' store their characters; any other byte keeps both the
     * backslash and the byte and is logged. For example, a\tb stores a, TAB, b.
     */
    private void handlePayloadByte(byte b) {
        switch (b) {
            case '\r':
                // The first CR is not stored and only marks the start of a footer; once in
                // FOOTER_CR, a further CR is stored as data.
                if (state == ParserState.FOOTER_CR) {
                    payloadBytes.add(b);
                } else {
                    // A backslash pending before a raw CR has no escape meaning, so it is stored
                    // literally.
                    if (escaped) {
                        payloadBytes.add((byte) '\\');
                        escaped = false;
                    }
                    setState(ParserState.FOOTER_CR);
                }
                break;
            case '\n':
                if (state == ParserState.FOOTER_CR) {
                    // reached the end of the message
                    setState(ParserState.FOOTER_LF);

                    // The checksum is taken from the decoded bytes, so it is the last byte after
                    // unescaping; an empty payload reports a missing checksum byte instead.
                    if (checksumType == ChecksumType.XorAtFooter) {
                        if (payloadBytes.size() < 1) {
                            reportParseError("missing checksum byte");
                        } else {
                            checksum = payloadBytes.get(payloadBytes.size() - 1);
                            payloadBytes.remove(payloadBytes.size() - 1);
                        }
                    }

                    // In that error case, reportParseError has already switched the state to
                    // ERROR, so the payload is not published and stays empty.
                    if (state != ParserState.ERROR) {
                        message.setPayload(new String(toByteArray(payloadBytes), charset));
                        payloadBytes.clear();
                    }
                } else {
                    // An LF that does not follow a CR is ordinary payload data.
                    payloadBytes.add(b);
                }
                break;
            case '\\':
                if (escaped) {
                    payloadBytes.add(b);
                    escaped = false;
                } else {
                    escaped = true;
                }
                break;
            default:
                if (escaped) {
                    switch (b) {
                        case '"':
                            payloadBytes.add((byte) '"');
                            break;
                        case 'n':
                            payloadBytes.add((byte) '\n');
                            break;
                        case 'r':
                            payloadBytes.add((byte) '\r');
                            break;
                        case 't':
                            payloadBytes.add((byte) '\t');
                            break;
                        case '|':
                            payloadBytes.add((byte) '|');
                            break;
                        default:
                            payloadBytes.add((byte) '\\');
                            payloadBytes.add(b);

                            logMessage(
                                    "DMCC parser",
                                    String.format("invalid escaped character: '%d', accepted as '\\%d'", b, b));
                    }
                    escaped = false;
                } else {
                    payloadBytes.add(b);
                }
                break;
        }
    }

    private void appendBinaryByte(byte b) {
        message.getBinaryData().write(b);
        --remainingBinary;
        if (remainingBinary == 0) {
            setState(ParserState.AT_MESSAGE_END);
        }
    }

    private void resetIfFinished() {
        // start over after a finished message or an error
        if (state == ParserState.EMPTY || state == ParserState.AT_MESSAGE_END) {
            reset();
        }
        // An error is cleared on the byte after it, so the faulty byte is gone and the current
        // byte is parsed from EMPTY.
        if (state == ParserState.ERROR) {
            reset();
        }
    }
    /**
     * Bytes below 0x20, and bytes 0x80 and up (which are negative as signed bytes), print in hex
     * form, e.g. <0x0A>; other bytes print as themselves. The flag only picks the word first or
     * second.
     */
    private void reportUnexpectedByte(Boolean expectFirst, byte b) {
        reportParseError(String
                .format("unexpected byte: %s (%s | is expected)",
                        (b < 0x20 ?
                                String.format("<0x%02X>", b) : (new String(new byte[]{b}, charset))),
                        (expectFirst ? "first" : "second")));
    }

    private void reportParseError(String s) {
        logMessage("DMCC parser", String.format("parse error: %s", s));
        setState(ParserState.ERROR);
    }

    /**
     * Output happens only when a logger is present and enabled; the parser state is not affected
     * either way.
     */
    private void logMessage(String module, String message) {
        if (logger != null && logger.isEnabled())
            logger.logMessage(module, message);
    }

    private byte[] toByteArray(List<Byte> list) {
        byte[] bytes = new byte[list.size()];
        int i = 0;
        for (Byte b : list) {
            bytes[i++] = b;
        }
        return bytes;
    }

}
