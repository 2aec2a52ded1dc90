/*
 * Request to recover access with a verification code: the login, the code, and the new password
 * entered twice. Field access means JAXB writes these four fields directly. Only setters exist, so
 * values go in and are marshalled, never read back here.
 */
package me.zenromex.auth.client.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class VerificationCodeRecoverRequest extends AuthRequest {

    private String login;

    private String code;

    private String newPassword;

    private String confirmPassword;

    public void setLogin(String login) {
        this.login = login;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setConfirmPassword(String confirmPassword) {
        this.confirmPassword = confirmPassword;
    }
}
