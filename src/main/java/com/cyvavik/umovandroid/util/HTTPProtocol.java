package com.cyvavik.umovandroid.util;

/**
 * Class used to get the protocol (http or https). It takes into consideration the
 * "use secure" parameter and whether the url is ip based: ip-based urls always use http.
 *
 * In addition, it contains the method to generate the final url, based on parameters
 */
public class HTTPProtocol {

    private String url;
    private Boolean useSecure;

    public HTTPProtocol(String url, Boolean useSecure) {
        this.url = getURLWithoutProtocol(url);
        this.useSecure = useSecure;
    }

    private String getURLWithoutProtocol(String url) {
        if (url != null) {
            if (url.contains("http://")) {
                url = url.substring("http://".length());
            } else if (url.contains("https://")) {
                url = url.substring("https://".length());
            }
        }

        return url;
    }

    /**
     * Null or empty url yields "", so the complete URL is then just port and endpoint.
     */
    public String getProtocol() {
        if ((url != null) && (!url.equals(""))) {
            if (useSecureConnection()) {
                return "https://";
            } else {
                return "http://";
            }
        } else {
            return "";
        }
    }

    /**
     * useSecure must not be null, since it is unboxed here. IP-based urls always get http.
     */
    public boolean useSecureConnection() {
        boolean isURLipBased = (new IPValidate()).isIPAddress(url);
        return ((useSecure) && (!isURLipBased));
    }

    public String getCompleteURLWithProtocol(Integer port, String endpoint) {
        String protocol = getProtocol();
        String portStr = "";
        String endpointWithBar = "";

        if (!useSecureConnection()) {
            if (port != null) {
                portStr = ":" + port;
            }
        }

        if (endpoint != null) {
            if (endpoint.length() > 0) {
                endpointWithBar = "/" + endpoint;
            }
        }

        return protocol + url + portStr + endpointWithBar;
    }

    /**
     * Protocol and url only, with no port or endpoint.
     */
    public String getURLWithProtocol() {
        return getCompleteURLWithProtocol(null, null);
    }
}
