/*
 * Login request carrying credentials as a login and password, an access token or an authorization
 * code, together with a ModuleType and optional user-agent data. Domain and module come from
 * AuthRequest.
 */
package me.zenromex.auth.client.model;

import me.zenromex.auth.client.types.ModuleType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class LoginRequest extends AuthRequest {

    private String login;

    private String password;

    private String accessToken;

    private String authorizationCode;

    /**
     * Kept apart from the inherited String module field; both are written, so each has to be set
     * on its own.
     */
    private ModuleType moduleType;

    /**
     * A nested object; when it is left null, neither mapper writes an element for it.
     */
    private UserAgent userAgent;

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setAuthorizationCode(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }

    public void setModuleType(ModuleType moduleType) {
        this.moduleType = moduleType;
    }

    public UserAgent getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(UserAgent userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * The no-arg constructor serves JAXB and setter-based building.
     */
    public LoginRequest() {
    }

    /**
     * Token-based login: only accessToken and moduleType are set here, and login, password and
     * authorizationCode stay null.
     */
    public LoginRequest(String accessToken, ModuleType moduleType) {
        this.accessToken = accessToken;
        this.moduleType = moduleType;
    }
}
