/*
 * Request for a password change, identified by an access token rather than a login, carrying the
 * current and the new password; domain and module come from AuthRequest.
 */
package me.zenromex.auth.client.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ChangePasswordRequest extends AuthRequest {

    private String accessToken;

    private String currentPassword;

    private String newPassword;

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setCurrentPassword(String currentPassword) {
        this.currentPassword = currentPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
