/*
 * Holds the outcome of one command: ids, text, binary data, status and receive time are filled
 * through package-private setters, while code outside the package can read only the response id,
 * text, data and error. A response built from an exception carries just that error, with every
 * other field at its default.
 */
package com.solvilio.dataman.sdk;

public class CommandResponse {

    private int commandId;
    private int responseId;
    private String text;
    private byte[] data;
    private StatusCode status;
    private long timestamp;
    private Exception error;

    CommandResponse() {
    }

    CommandResponse(Exception e) {
        error = e;
    }

    int getCommandId() {
        return commandId;
    }

    void setCommandId(int id) {
        commandId = id;
    }

    public int getResponseId() {
        return responseId;
    }

    void setResponseId(int id) {
        responseId = id;
    }

    public String getText() {
        return text;
    }

    void setText(String text) {
        this.text = text;
    }

    public byte[] getData() {
        return data;
    }

    void setData(byte[] data) {
        this.data = data;
    }

    void setTimestamp(long time) {
        timestamp = time;
    }

    StatusCode getStatus() {
        return status;
    }

    void setStatus(StatusCode status) {
        this.status = status;
    }

    public Exception getError() {
        return error;
    }
}
