/*
 * Reply to the login calls. Besides status and message it can carry an access token, a
 * conversation token, an authorization code, a JWT, the login, an email-sending flag, the linked
 * social connections and the agent id. Every field is optional and is filled by the XML mappers;
 * with XStream, socialConnections is read from repeated socialConnection elements with no wrapper
 * element.
 */
package me.zenromex.auth.client.model;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class LoginResponse extends AuthResponse {

    private String accessToken;

    private String conversationToken;

    private String authorizationCode;

    private String jwttoken;

    private String login;

    /**
     * A primitive, so it reads false when the reply omits it, unlike the boxed agentId, which
     * reads null.
     */
    private boolean typeSendingEmail;

    /**
     * Stays null rather than empty when the reply lists no connections, so check it before
     * iterating.
     */
    private List<String> socialConnections;

    private Long agentId;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getConversationToken() {
        return conversationToken;
    }

    public void setConversationToken(String conversationToken) {
        this.conversationToken = conversationToken;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public void setAuthorizationCode(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }

    public String getJwttoken() {
        return jwttoken;
    }

    public void setJwttoken(String jwttoken) {
        this.jwttoken = jwttoken;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public boolean isTypeSendingEmail() {
        return typeSendingEmail;
    }

    public void setTypeSendingEmail(boolean typeSendingEmail) {
        this.typeSendingEmail = typeSendingEmail;
    }

    public List<String> getSocialConnections() {
        return socialConnections;
    }

    public void setSocialConnections(List<String> socialConnections) {
        this.socialConnections = socialConnections;
    }

    public Long getAgentId() {
        return agentId;
    }

    public void setAgentId(Long agentId) {
        this.agentId = agentId;
    }
}
