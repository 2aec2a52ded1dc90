/*
 * Holds the fields DmccParser fills while reading one message. Each field starts at a default (ids
 * -1, type and mode Unknown, status NO_ERROR, empty payload, empty binary stream), so a field the
 * message never carried keeps that value.
 */
package com.solvilio.dataman.sdk;

import java.io.ByteArrayOutputStream;

/**
 * DMCC protocol message parsed from a byte stream
 */
class ParsedMessage {
    private int commandId = -1;
    private MessageType messageType = MessageType.Unknown;
    private ResponseMode responseMode = ResponseMode.Unknown;
    private int responseId = -1;
    private StatusCode statusCode = StatusCode.NO_ERROR;
    private String payload = "";
    private ByteArrayOutputStream binaryData = new ByteArrayOutputStream();

    ParsedMessage() {
    }

    int getCommandId() {
        return commandId;
    }

    void setCommandId(int id) {
        commandId = id;
    }

    void setMessageType(MessageType type) {
        messageType = type;
    }

    void setResponseMode(ResponseMode mode) {
        responseMode = mode;
    }

    int getResponseId() {
        return responseId;
    }

    void setResponseId(int id) {
        responseId = id;
    }

    StatusCode getStatus() {
        return statusCode;
    }

    /**
     * Scans every StatusCode constant for a matching number; a code with no match, such as 42,
     * becomes INVALID_STATUS_CODE rather than raising an error.
     */
    void setStatusCode(int code) {
        for (StatusCode c : StatusCode.values()) {
            if (c.getCode() == code) {
                statusCode = c;
                return;
            }
        }
        statusCode = StatusCode.INVALID_STATUS_CODE;
    }

    String getPayload() {
        return payload;
    }

    void setPayload(String p) {
        payload = p;
    }

    ByteArrayOutputStream getBinaryData() {
        return binaryData;
    }

    /**
     * DmccParser.beginBinaryData replaces this with a stream sized to the announced length.
     */
    void setBinaryData(ByteArrayOutputStream stream) {
        binaryData = stream;
    }
}
