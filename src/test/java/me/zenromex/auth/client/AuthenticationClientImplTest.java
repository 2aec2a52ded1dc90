package me.zenromex.auth.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

import me.zenromex.auth.client.i18n.MessageResolver;
import me.zenromex.auth.client.model.LoginRequest;
import me.zenromex.auth.client.model.LoginResponse;
import me.zenromex.auth.client.types.ModuleType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AuthenticationClientImplTest {

    private HttpServer server;
    private String reply;
    private String lastPath;
    private String lastData;
    private String url;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            lastPath = exchange.getRequestURI().toString();
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            lastData = URLDecoder.decode(body.toString("ISO-8859-1").replaceFirst("^data=", ""), "UTF-8");
            String answer = reply.contains("wrong") || !lastData.contains("<password>secret</password>")
                    ? "<loginResponse><status>401</status><message>Invalid login</message></loginResponse>" : reply;
            byte[] bytes = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private AuthenticationClient client() {
        return new AuthenticationClientImpl(new XmlEntityBuilderXStream(), url, ModuleType.MOBILE);
    }

    @Test
    public void loginWithGoodPasswordGivesAccessToken() {
        reply = "<loginResponse><status>200</status><accessToken>tok-1</accessToken>"
                + "<conversationToken>42e9f</conversationToken></loginResponse>";
        LoginResponse response = client().loginUmovme("demo", "joe", "secret", "pt_BR");

        assertTrue(client().successfulResponse(response));
        assertEquals("tok-1", response.getAccessToken());
        assertEquals("/login/mobile/umovme?locale=pt_BR", lastPath);
        assertTrue(lastData.contains("<login>joe</login>"));
        assertTrue(lastData.contains("<domain>demo</domain>"));
    }

    @Test
    public void loginWithWrongPasswordGivesServerFailure() {
        reply = "ok";
        LoginResponse response = client().loginUmovme("demo", "joe", "bad", "en");

        assertFalse(client().successfulResponse(response));
        assertFalse(response.isSuccess());
        assertEquals("Invalid login", response.getMessage());
    }

    @Test
    public void unreadableReplyGivesOutOfServiceMessage() {
        reply = "<html>maintenance</html>";
        LoginResponse response = client().loginUmovme("demo", "joe", "secret", "pt_BR");

        assertFalse(client().successfulResponse(response));
        assertEquals(new MessageResolver().getOutOfServiceErrorMessage("pt_BR"), response.getMessage());
    }

    @Test
    public void unsafePasswordIsSentAsEncodedCdata() {
        LoginRequest request = new LoginRequest();
        request.setPassword("a b&c");

        String xml = new XmlEntityBuilderXStream().parse(request);

        assertTrue(xml, xml.contains("<password>%3C![CDATA[a%20b%26c]]%3E</password>"));
    }

    @Test
    public void responseParsingReadsListsAndIgnoresUnknownElements() {
        LoginResponse response = (LoginResponse) new XmlEntityBuilderXStream().build(
                "<loginResponse><status>200</status><socialConnection>facebook</socialConnection>"
                        + "<typeSendingEmail>true</typeSendingEmail><extra>x</extra></loginResponse>");

        assertTrue(response.isSuccess());
        assertEquals("facebook", response.getSocialConnections().get(0));
        assertTrue(response.isTypeSendingEmail());
        assertNull(new XmlEntityBuilderXStream().build(""));
    }

    @Test
    public void moduleTypeIsFoundByItsValueOnly() {
        assertEquals(ModuleType.WEB_ROUTER, ModuleType.getByValue(ModuleType.WEB_ROUTER.getValue()));
        assertNull(ModuleType.getByValue("WEB_ROUTER"));
    }
}
