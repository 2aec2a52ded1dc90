/*
 * Maps auth models to and from XML with XStream over a DOM driver. The constructor sets all shared
 * state once: default security that admits only the model package tree, lenient reading of unknown
 * elements, a CDATA converter, an element alias for each request and response model, and three
 * implicit collections. parse writes any object with that mapping. build reads a reply back and
 * returns null on blank input or any runtime failure. The aliases are the element names used in
 * both directions, so they must match what the server sends and expects.
 */
package me.zenromex.auth.client;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import me.zenromex.auth.client.model.Agent;
import me.zenromex.auth.client.model.AuthResponse;
import me.zenromex.auth.client.model.ChangePasswordRequest;
import me.zenromex.auth.client.model.ChangePasswordResponse;
import me.zenromex.auth.client.model.ConversationRequest;
import me.zenromex.auth.client.model.ConversationResponse;
import me.zenromex.auth.client.model.FacebookUserResponse;
import me.zenromex.auth.client.model.LoginRequest;
import me.zenromex.auth.client.model.LoginResponse;
import me.zenromex.auth.client.model.PasswordRecoverRequest;
import me.zenromex.auth.client.model.PasswordRecoverResponse;
import me.zenromex.auth.client.model.SignUpRequest;
import me.zenromex.auth.client.model.SignUpResponse;
import me.zenromex.auth.client.model.SocialLoginRequest;
import me.zenromex.auth.client.model.SocialLoginResponse;
import me.zenromex.auth.client.model.TwoFactorRequest;
import me.zenromex.auth.client.model.UpgradeGuestUserRequest;
import me.zenromex.auth.client.model.UpgradeGuestUserResponse;
import me.zenromex.auth.client.model.UserAgent;
import me.zenromex.auth.client.model.VerificationCodeRecoverRequest;
import me.zenromex.auth.client.model.VerificationCodeRecoverResponse;
import me.zenromex.auth.client.model.authorization.AccessRoleResponse;
import me.zenromex.auth.client.model.authorization.Behaviors;
import me.zenromex.auth.client.model.authorization.Permission;
import me.zenromex.auth.client.model.xml.xstream.converter.CDATAConverter;

import org.apache.commons.logging.LogFactory;

/**
 * The XML mapping of the auth models: each model is written under its alias below, each field
 * under its own name. Strings with unsafe characters go out through the CDATAConverter.
 */
public class XmlEntityBuilderXStream extends XmlEntityBuilder {

    private final XStream xstream;

    public XmlEntityBuilderXStream() {
        xstream = new XStream(new DomDriver());
        // Default security rejects types that are not listed, so the wildcard on the next line is
        // what lets the model classes be read; "**" also matches subpackages such as
        // model.authorization.
        XStream.setupDefaultSecurity(xstream);
        xstream.allowTypesByWildcard(new String[] {"me.zenromex.auth.client.model.**"});
        // Replies may carry elements the models lack; without this, fromXML would throw on them
        // and build would return null.
        xstream.ignoreUnknownElements();
        xstream.registerConverter(new CDATAConverter());

        // Request aliases become the root element names of what parse writes, for example
        // <loginRequest> for a LoginRequest.
        xstream.alias("agent", Agent.class);
        xstream.alias("userAgent", UserAgent.class);
        xstream.alias("loginRequest", LoginRequest.class);
        xstream.alias("twoFactorRequest", TwoFactorRequest.class);
        xstream.alias("signUpRequest", SignUpRequest.class);
        xstream.alias("socialLoginRequest", SocialLoginRequest.class);
        xstream.alias("conversationRequest", ConversationRequest.class);
        xstream.alias("passwordRecoverRequest", PasswordRecoverRequest.class);
        xstream.alias("verificationCodeRecoverRequest", VerificationCodeRecoverRequest.class);
        xstream.alias("changePasswordRequest", ChangePasswordRequest.class);
        xstream.alias("upgradeGuestUserRequest", UpgradeGuestUserRequest.class);

        // Response aliases decide which class fromXML builds: a reply rooted at <loginResponse>
        // becomes a LoginResponse.
        xstream.alias("authResponse", AuthResponse.class);
        xstream.alias("loginResponse", LoginResponse.class);
        xstream.alias("signUpResponse", SignUpResponse.class);
        xstream.alias("socialLoginResponse", SocialLoginResponse.class);
        xstream.alias("conversationResponse", ConversationResponse.class);
        xstream.alias("facebookUserResponse", FacebookUserResponse.class);
        xstream.alias("passwordRecoverResponse", PasswordRecoverResponse.class);
        xstream.alias("verificationCodeRecoverResponse", VerificationCodeRecoverResponse.class);
        xstream.alias("changePasswordResponse", ChangePasswordResponse.class);
        xstream.alias("upgradeGuestUserResponse", UpgradeGuestUserResponse.class);
        xstream.alias("accessRoleResponse", AccessRoleResponse.class);
        xstream.alias("permission", Permission.class);
        // Implicit collections drop the wrapper element, so each <socialConnection> child of
        // <loginResponse> is added as a String to socialConnections.
        xstream.addImplicitCollection(LoginResponse.class, "socialConnections", "socialConnection", String.class);
        // Each <permission> child, aliased above, goes straight into
        // AccessRoleResponse.permissions.
        xstream.addImplicitCollection(AccessRoleResponse.class, "permissions", Permission.class);
        // Behaviors.behaviors is filled from repeated <behavior> string elements.
        xstream.addImplicitCollection(Behaviors.class, "behaviors", "behavior", String.class);
    }

    @Override
    public String parse(Object entity) {
        return xstream.toXML(entity);
    }

    @Override
    public Object build(String xml) {
        if (xml == null || xml.trim().isEmpty())
            return null;
        try {
            // XStream reports malformed XML, unknown aliases and blocked types as runtime
            // exceptions, which is why the catch is this broad.
            return xstream.fromXML(xml);
        } catch (RuntimeException e) {
            LogFactory.getLog(getClass()).error(String.format("Can't read auth response: %s", xml), e);
            return null;
        }
    }
}
