/*
 * JAXB root element asking to upgrade a guest user, carrying the inherited domain plus an agent.
 */
package me.zenromex.auth.client.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class UpgradeGuestUserRequest extends AuthRequest {

    private Agent agent;

    /**
     * JAXB needs a no-arg constructor.
     */
    @Deprecated
    public UpgradeGuestUserRequest() {
    }

    /**
     * The domain goes through the inherited setter, while the agent is stored in this class's own
     * field, which JAXB binds directly.
     */
    public UpgradeGuestUserRequest(String domain, Agent agent) {
        setDomain(domain);
        this.agent = agent;
    }
}
