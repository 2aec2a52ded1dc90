/*
 * Minimal HTTP helper over HttpURLConnection that posts a string body or issues a GET, optionally
 * with headers, and returns the whole reply body as one string. Each call opens a fresh
 * connection, sets the method, writes the body for POST, forces the request with getResponseCode,
 * then reads the error stream if there is one and the normal stream otherwise. Every I/O failure
 * is logged through commons-logging and becomes a null return instead of an exception. Creating an
 * instance also replaces the default HTTPS socket factory for the whole JVM.
 */
package me.zenromex.auth.client;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.commons.logging.LogFactory;

public class HttpClient {

    private static final String HTTP = "http";
    private static final String HTTPS = "https";
    /**
     * Reply bytes are decoded as UTF-8.
     */
    private static final Charset DEFAULT_AUTH_CHARSET = Charset.forName("UTF-8");

    /**
     * Setup failures are printed and swallowed, so the object is still usable when the TLS context
     * could not be installed.
     */
    public HttpClient() {
        try {
            setupToTrustSelfSignedCertificate();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    private static void setupToTrustSelfSignedCertificate() throws KeyManagementException,
            NoSuchAlgorithmException {
        applySSLSocket();
    }

    private static void applySSLSocket() throws NoSuchAlgorithmException, KeyManagementException {
        // Initializing with null key and trust managers and a new SecureRandom uses the platform
        // defaults. The resulting factory becomes the default for every HttpsURLConnection created
        // afterwards in this JVM, not only for this client's connections.
        SSLContext sc = SSLContext.getInstance("TLS");
        sc.init(null, null, new SecureRandom());

        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
    }

    public String post(String url, String body) {
        HttpURLConnection connection = connectionFor(url, "POST");
        if (connection == null)
            return null;
        // Output must be enabled before requestFor asks the connection for its output stream.
        connection.setDoOutput(true);
        return requestFor(body, connection);
    }

    public String get(String url) {
        HttpURLConnection connection = connectionFor(url, "GET");
        if (connection == null)
            return null;
        return getResponseFor(connection);
    }

    public String get(String url, Map<String, String> headers) {
        HttpURLConnection connection = connectionFor(url, "GET");
        if (connection == null)
            return null;
        // Each entry becomes a request property; an entry whose key is already set replaces the
        // earlier value.
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        return getResponseFor(connection);
    }

    private HttpURLConnection connectionFor(String url, String method) {
        try {
            URL javaUrl = new URL(url);
            return openConnection(javaUrl, url, method);
        } catch (MalformedURLException e) {
            // A malformed URL is logged, and the null return makes the public methods return null
            // without sending anything.
            logErrorMessage(String.format("Malformed url: %s", url), e);
        }
        return null;
    }

    private HttpURLConnection openConnection(URL javaUrl, String url, String method) {
        try {
            HttpURLConnection connection = (HttpURLConnection) javaUrl.openConnection();
            setRequestMethod(connection, url, method);
            return connection;
        } catch (IOException e) {
            logErrorMessage(String.format("Connection url output is unavailable: %s", url), e);
        }
        return null;
    }

    private void setRequestMethod(HttpURLConnection connection, String url, String method) {
        try {
            // https is checked first because http is a prefix of it. A URL with neither prefix
            // keeps the connection's default method, and a ProtocolException is logged while the
            // connection is still returned.
            if (url.startsWith(HTTPS))
                ((HttpsURLConnection) connection).setRequestMethod(method);
            else if (url.startsWith(HTTP))
                connection.setRequestMethod(method);
        } catch (ProtocolException e) {
            logErrorMessage(String.format("Invalid request method: %s", method), e);
        }
    }

    private String requestFor(String body, HttpURLConnection connection) {
        DataOutputStream writer = null;
        try {
            writer = new DataOutputStream(connection.getOutputStream());
            // The body is sent as data= followed by the body with no encoding; writeBytes writes
            // only the low byte of each char.
            writer.writeBytes(String.format("data=%s", body));
            writer.flush();
            // The response is read inside the try, before the finally block closes the writer.
            return getResponseFor(connection);
        } catch (IOException e) {
            logErrorMessage("Connection request output is unavailable", e);
        } finally {
            try {
                if (writer != null)
                    writer.close();
            } catch (IOException e) {
                logErrorMessage("Can't close DataOutputStream writer", e);
            }
        }
        return null;
    }

    private String getResponseFor(HttpURLConnection connection) {
        InputStream reader = null;
        try {
            // getResponseCode sends the request and waits for the status. After that,
            // getErrorStream is non-null when the server answered with an error status and a body,
            // so error replies are returned as text just like successful ones.
            connection.getResponseCode();
            reader = connection.getErrorStream();
            if (reader == null)
                reader = connection.getInputStream();
            return readInputResponse(reader);
        } catch (IOException e) {
            logErrorMessage("Connection response input is unavailable", e);
        } finally {
            try {
                if (reader != null)
                    reader.close();
            } catch (IOException e) {
                logErrorMessage("Can't close InputStream", e);
            }
        }
        return null;
    }

    private String readInputResponse(InputStream inputStream) throws IOException {
        BufferedReader buffer = new BufferedReader(
                new InputStreamReader(inputStream, DEFAULT_AUTH_CHARSET));
        StringBuilder builder = new StringBuilder();
        String line;
        // readLine drops line terminators, so a multi-line reply comes back joined into one line
        // with no separators.
        while ((line = buffer.readLine()) != null)
            builder.append(line);
        return builder.toString();
    }

    private void logErrorMessage(String message, Throwable e) {
        LogFactory.getLog(getClass()).error(message, e);
    }
}
