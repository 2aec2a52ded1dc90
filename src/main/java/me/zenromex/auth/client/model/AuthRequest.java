/*
 * Base of the request models that carry a module and a domain; each subclass inherits both fields,
 * and the XML mappers write them along with the subclass's own fields.
 */
package me.zenromex.auth.client.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class AuthRequest {

    /**
     * A plain String, separate from the ModuleType field that LoginRequest adds.
     */
    private String module;

    private String domain;

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }
}
