package me.zenromex.auth.client.types;

/**
 * The modules the auth server grants access to; the value is the path segment it is known by.
 */
public enum ModuleType {
    MOBILE("mobile"),
    SERVICES("services"),
    PAYMENT("payment"),
    WEB_ROUTER("webrouter"),
    MANAGEMENT_PANEL("managementpanel"),
    PROXY_CONNECTOR("proxyconnector");

    private String value;

    private ModuleType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static ModuleType getByValue(String value) {
        for (ModuleType moduleType : values()) {
            if (moduleType.getValue().equals(value)) {
                return moduleType;
            }
        }
        return null;
    }
}
