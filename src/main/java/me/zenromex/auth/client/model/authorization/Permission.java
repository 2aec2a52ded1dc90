/*
 * Pairs a resource name with a Behaviors wrapper built from a plain list, mapped by JAXB through
 * its fields to a <permission> element. Callers pass and read a List<String>, while the wrapper
 * gives the behaviors their own nested element. Equality compares the resource and the wrapped
 * list contents.
 */
package me.zenromex.auth.client.model.authorization;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "permission")
public class Permission {

    private final static String EMPTY = "";

    private final String resource;
    private final Behaviors behaviors;

    /**
     * Uses an empty resource and an empty immutable list so that JAXB can create the object before
     * it sets the fields.
     */
    @Deprecated
    public Permission() {
        this(EMPTY, Collections.<String>emptyList());
    }

    public Permission(String resource, List<String> behaviors) {
        this.resource = resource;
        // The list is wrapped, not copied, so later changes to the caller's list are visible
        // through getBehaviors.
        this.behaviors = new Behaviors(behaviors);
    }

    public String getResource() {
        return resource;
    }

    public List<String> getBehaviors() {
        return behaviors.asList();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Permission)) return false;
        Permission that = (Permission) o;
        return Objects.equals(resource, that.resource) &&
                Objects.equals(behaviors, that.behaviors);
    }

    @Override
    public int hashCode() {
        return Objects.hash(resource, behaviors);
    }

    @Override
    public String toString() {
        return "Permission{" +
                "resource='" + resource + '\'' +
                ", behaviors=" + behaviors +
                '}';
    }
}
