/*
 * Reply listing access permissions. JAXB fills the list from repeated permission elements on
 * unmarshalling, and the getter exposes it.
 */
package me.zenromex.auth.client.model.authorization;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import me.zenromex.auth.client.model.AuthResponse;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class AccessRoleResponse extends AuthResponse {

    /**
     * Each permission is written as its own permission element.
     */
    @XmlElement(name = "permission")
    private List<Permission> permissions;

    /**
     * Returns the field itself, not a copy, so changes the caller makes show in this response.
     */
    public List<Permission> getPermissions() {
        return permissions;
    }
}
