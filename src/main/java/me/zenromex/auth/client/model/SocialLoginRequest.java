/*
 * Pairs the account's own access token with a social access token, in the order
 * bindUserSocialAccount takes them. Unlike most requests it does not extend AuthRequest, so it
 * carries no domain or module.
 */
package me.zenromex.auth.client.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class SocialLoginRequest {

    private String umovmeAccessToken;

    private String socialAccessToken;

    public void setUmovmeAccessToken(String umovmeAccessToken) {
        this.umovmeAccessToken = umovmeAccessToken;
    }

    public void setSocialAccessToken(String socialAccessToken) {
        this.socialAccessToken = socialAccessToken;
    }
}
