package me.zenromex.auth.client.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * The client device's description sent along with a login; the app sends none.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class UserAgent {
}
