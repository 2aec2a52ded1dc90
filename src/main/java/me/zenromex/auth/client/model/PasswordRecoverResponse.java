/*
 * Reply to a password recovery. sendType holds a PasswordResetFormType read from the reply and
 * stays null when that element is absent.
 */
package me.zenromex.auth.client.model;

import me.zenromex.auth.client.types.PasswordResetFormType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class PasswordRecoverResponse extends AuthResponse {

    private PasswordResetFormType sendType;

    public PasswordResetFormType getSendType() {
        return sendType;
    }

    public void setSendType(PasswordResetFormType sendType) {
        this.sendType = sendType;
    }
}
