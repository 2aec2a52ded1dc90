/*
 * Wraps a single conversation token for the server. The field has no getter and is set only by the
 * one-argument constructor, so the XML mappers are its only readers.
 */
package me.zenromex.auth.client.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ConversationRequest {

    private String conversationToken;

    /**
     * JAXB needs a no-arg constructor.
     */
    @Deprecated
    public ConversationRequest() {
    }

    public ConversationRequest(String conversationToken) {
        this.conversationToken = conversationToken;
    }
}
