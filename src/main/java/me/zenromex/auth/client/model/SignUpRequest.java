/*
 * Sign-up request holding an Agent and, optionally, a social token. The two-argument constructor
 * sets the domain through the inherited setter, and the no-arg one serves JAXB and setter-based
 * building.
 */
package me.zenromex.auth.client.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class SignUpRequest extends AuthRequest {

    private String facebookToken;

    private Agent agent;

    public void setFacebookToken(String facebookToken) {
        this.facebookToken = facebookToken;
    }

    public void setAgent(Agent agent) {
        this.agent = agent;
    }

    public SignUpRequest() {
    }

    public SignUpRequest(String domain, Agent agent) {
        setDomain(domain);
        this.agent = agent;
    }
}
