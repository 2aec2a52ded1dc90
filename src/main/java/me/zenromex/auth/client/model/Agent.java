/*
 * Holds the user data sent with sign-ups. It has setters but no getters, so its fields are read
 * only by the JAXB field access and the XStream mapping that write it out.
 */
package me.zenromex.auth.client.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Agent {

    private String login;

    private String password;

    private String name;

    private String email;

    private String city;

    private String state;

    private String alternativeIdentifier;

    /**
     * rememberPassword and guest are primitives that default to false, so they are always written,
     * while a String field left null is left out.
     */
    private boolean rememberPassword;

    /**
     * Has no setter; asGuestUser is the only code shown that sets it.
     */
    private boolean guest;

    public void setLogin(String login) {
        this.login = login;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setAlternativeIdentifier(String alternativeIdentifier) {
        this.alternativeIdentifier = alternativeIdentifier;
    }

    public void setRememberPassword(boolean rememberPassword) {
        this.rememberPassword = rememberPassword;
    }

    /**
     * A visitor account: the server gives it its login and password.
     */
    public static Agent asGuestUser() {
        Agent agent = new Agent();
        agent.guest = true;
        return agent;
    }
}
