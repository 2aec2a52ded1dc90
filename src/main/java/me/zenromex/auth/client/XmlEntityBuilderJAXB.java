/*
 * Maps auth models to and from XML with JAXB: parse marshals any model by its own runtime class,
 * and build unmarshals a reply against a fixed set of response classes. Both methods log through
 * commons-logging and return null rather than throwing when JAXB fails.
 */
package me.zenromex.auth.client;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import me.zenromex.auth.client.model.AuthResponse;
import me.zenromex.auth.client.model.ChangePasswordResponse;
import me.zenromex.auth.client.model.ConversationResponse;
import me.zenromex.auth.client.model.FacebookUserResponse;
import me.zenromex.auth.client.model.LoginResponse;
import me.zenromex.auth.client.model.PasswordRecoverResponse;
import me.zenromex.auth.client.model.SignUpResponse;
import me.zenromex.auth.client.model.SocialLoginResponse;
import me.zenromex.auth.client.model.UpgradeGuestUserResponse;
import me.zenromex.auth.client.model.VerificationCodeRecoverResponse;
import me.zenromex.auth.client.model.authorization.AccessRoleResponse;

import org.apache.commons.logging.LogFactory;

/**
 * JAXB flavour of the builder, for hosts that ship a JAXB runtime (not Android).
 */
public class XmlEntityBuilderJAXB extends XmlEntityBuilder {

    /**
     * The reply context is built from this list, so a reply's root element must match the root
     * name of one of these classes, and a new response model has to be added here before build can
     * read it.
     */
    private static final Class<?>[] RESPONSES = {AuthResponse.class, LoginResponse.class,
            SignUpResponse.class, SocialLoginResponse.class, ConversationResponse.class,
            FacebookUserResponse.class, PasswordRecoverResponse.class,
            VerificationCodeRecoverResponse.class, ChangePasswordResponse.class,
            UpgradeGuestUserResponse.class, AccessRoleResponse.class};

    @Override
    public String parse(Object entity) {
        try {
            StringWriter writer = new StringWriter();
            // A fresh context is made per call from the entity's runtime class, so any
            // @XmlRootElement model can be written without being registered.
            JAXBContext.newInstance(entity.getClass()).createMarshaller().marshal(entity, writer);
            return writer.toString();
        } catch (JAXBException e) {
            LogFactory.getLog(getClass()).error("Can't write auth request", e);
            return null;
        }
    }

    @Override
    public Object build(String xml) {
        // Null or blank input returns null before JAXB sees it.
        if (xml == null || xml.trim().isEmpty())
            return null;
        try {
            return JAXBContext.newInstance(RESPONSES).createUnmarshaller().unmarshal(new StringReader(xml));
        } catch (JAXBException e) {
            LogFactory.getLog(getClass()).error(String.format("Can't read auth response: %s", xml), e);
            return null;
        }
    }
}
