package me.zenromex.auth.client;

/**
 * Turns request models into the XML sent as the "data" body, and the server's XML replies back
 * into response models.
 */
public abstract class XmlEntityBuilder {

    public abstract String parse(Object entity);

    /**
     * Returns null when the XML is missing or can't be read.
     */
    public abstract Object build(String xml);
}
