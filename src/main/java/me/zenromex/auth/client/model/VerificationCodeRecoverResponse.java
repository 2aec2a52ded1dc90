/*
 * JAXB root element for a verification-code recovery reply; all bound content comes from
 * AuthResponse.
 */
package me.zenromex.auth.client.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class VerificationCodeRecoverResponse extends AuthResponse {
}
