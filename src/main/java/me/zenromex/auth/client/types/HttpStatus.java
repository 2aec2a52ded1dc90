/*
 * Ties an HTTP status code to the words used for the same outcome in three settings: login,
 * binding and conversation. Each constant carries all four values, and the getters only read them.
 * The enum offers no lookup from a code or a message back to a constant.
 */
package me.zenromex.auth.client.types;

public enum HttpStatus {
    OK(200, "authenticated", "bound", "granted"),
    NOT_FOUND(404, "notfound", "not_found", "nofound"),
    UNAUTHORIZED(401, "unauthorized", "unbound", "denied");

    /**
     * Set once by the constructor and never changed afterwards.
     */
    private Integer statusCode;
    private String loginStatusMessage;
    private String boundStatusMessage;
    private String conversationStatusMessage;

    private HttpStatus(Integer statusCode,
                       String loginStatusMessage,
                       String boundStatusMessage,
                       String conversationStatusMessage) {
        this.statusCode = statusCode;
        this.loginStatusMessage = loginStatusMessage;
        this.boundStatusMessage = boundStatusMessage;
        this.conversationStatusMessage = conversationStatusMessage;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public String getLoginStatusMessage() {
        return loginStatusMessage;
    }

    public String getBoundStatusMessage() {
        return boundStatusMessage;
    }

    public String getConversationStatusMessage() {
        return conversationStatusMessage;
    }
}
