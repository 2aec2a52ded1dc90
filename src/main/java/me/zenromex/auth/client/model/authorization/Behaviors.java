/*
 * Wraps a list of behavior strings so that JAXB, reading fields directly, maps each entry to a
 * repeated <behavior> element under a <behaviors> root. Equality, hashing and the text form all
 * come from the list.
 */
package me.zenromex.auth.client.model.authorization;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "behaviors")
public class Behaviors {

    @XmlElement(name = "behavior", type = String.class)
    private final List<String> behaviors;

    /**
     * Starts with an empty mutable list, because JAXB needs a no-argument constructor to create
     * the object before it fills the field.
     */
    @Deprecated
    public Behaviors() {
        this(new ArrayList<String>());
    }

    public Behaviors(List<String> behaviors) {
        this.behaviors = behaviors;
    }

    /**
     * Returns the held list itself, so any change the caller makes shows up in this object and in
     * its equality.
     */
    public List<String> asList() {
        return behaviors;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Behaviors)) return false;
        Behaviors behaviors1 = (Behaviors) o;
        return Objects.equals(behaviors, behaviors1.behaviors);
    }

    @Override
    public int hashCode() {
        return Objects.hash(behaviors);
    }

    @Override
    public String toString() {
        return "Behaviors{" +
                "behaviors=" + behaviors +
                '}';
    }
}
