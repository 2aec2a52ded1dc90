/*
 * Base of the reply models, holding the status code and message read from the server's XML, with
 * isSuccess as the test for a good reply.
 */
package me.zenromex.auth.client.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class AuthResponse {

    /**
     * Boxed, so a reply without a status element leaves it null, which isSuccess treats as
     * failure.
     */
    private Integer status;

    private String message;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Only status 200 counts as a success.
     */
    public boolean isSuccess() {
        // For example, status 201 or a null status both give false.
        return status != null && status.intValue() == 200;
    }
}
