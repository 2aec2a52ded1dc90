/*
 * Each test starts LocalServer on a port the server picks, over a new copy of the data, and builds
 * a fresh client at its /auth path, so changes one test makes to users or passwords do not carry
 * over. Tests follow whole flows: log in and then use the token; ask for a code, read it from the
 * server's request log and then use it; bind or sign up and then log in. Failures are checked
 * through successfulResponse, the response status and the message, and the server is stopped after
 * each test.
 */
package me.zenromex.auth.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyvavik.umovandroid.AppTestSupport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import localserver.LocalServer;
import me.zenromex.auth.client.i18n.MessageResolver;
import me.zenromex.auth.client.model.Agent;
import me.zenromex.auth.client.model.ChangePasswordRequest;
import me.zenromex.auth.client.model.LoginResponse;
import me.zenromex.auth.client.model.PasswordRecoverRequest;
import me.zenromex.auth.client.model.PasswordRecoverResponse;
import me.zenromex.auth.client.model.SignUpRequest;
import me.zenromex.auth.client.model.SignUpResponse;
import me.zenromex.auth.client.model.TwoFactorRequest;
import me.zenromex.auth.client.model.UpgradeGuestUserRequest;
import me.zenromex.auth.client.model.VerificationCodeRecoverRequest;
import me.zenromex.auth.client.model.authorization.AccessRoleResponse;
import me.zenromex.auth.client.types.AuthenticationType;
import me.zenromex.auth.client.types.ModuleType;
import me.zenromex.auth.client.types.PasswordResetFormType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The auth client as the app builds it (service.AuthService: XStream entities, MOBILE module)
 * against the local server's auth endpoints, over a fresh copy of stubs/data (user ana / 1234 of
 * workspace demo).
 */
public class AuthenticationClientTest {

    /**
     * Passed with every call; the refusal text asserted below is the server's Portuguese message.
     */
    private static final String LOCALE = "pt_BR";

    private String base;
    private AuthenticationClient client;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server choose a free port; start returns the port it bound, which base
        // then carries.
        base = "http://127.0.0.1:" + LocalServer.start(0, AppTestSupport.copyData().toFile());
        client = clientAt(base + "/auth");
    }

    @After
    public void stopServer() {
        // The out-of-service test stops the server itself, so in that test stop runs a second time
        // here.
        LocalServer.stop();
    }

    private static AuthenticationClient clientAt(String url) {
        return new AuthenticationClientImpl(new XmlEntityBuilderXStream(), url, ModuleType.MOBILE);
    }

    /**
     * Fails the test with the server's message when the login is refused, so a later call with a
     * changed password proves that the change took hold; returns the access token.
     */
    private String loginAna(String password) {
        LoginResponse response = client.loginUmovme("demo", "ana", password, LOCALE);
        assertTrue(response.getMessage(), client.successfulResponse(response));
        return response.getAccessToken();
    }

    /** The last code the server sent to the user (by e-mail or SMS), from its request log. */
    private static String lastCodeSentTo(String user) throws Exception {
        File log = new File(LocalServer.getDataDir(), "state/received/demo/" + user + "/requests.log");
        // Matches each line containing "sent by" followed by a line of digits, and the loop keeps
        // the last such code, so a newer code replaces an older one; the result is null when none
        // is found, and reading throws if the log file does not exist.
        Matcher m = Pattern.compile("sent by [^\\n]*\\n(\\d+)").matcher(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    @Test
    public void passwordLoginGivesATokenThatLogsInAgainAndAConversationOfTheAgent() {
        String accessToken = loginAna("1234");

        // The access token alone logs in again and names the user.
        LoginResponse again = client.login(accessToken, LOCALE);
        assertTrue(client.successfulResponse(again));
        assertEquals("ana", again.getLogin());
        assertFalse(again.isTypeSendingEmail());

        String conversation = client.getConversationTokenFrom(again);
        // The conversation token is granted back to agent 1001, ana's agent in the data.
        assertEquals(Long.valueOf(1001), client.getLoggedAgentIdFrom(client.grantedConversation(conversation)));
    }

    @Test
    public void twoStepLoginAsksForTheSmsCodeThenLogsIn() throws Exception {
        TwoFactorRequest first = new TwoFactorRequest();
        first.setDomain("demo");
        first.setLogin("ana");
        // The first step makes the server send a code, which lastCodeSentTo then reads from the
        // log.
        assertTrue(client.successfulResponse(client.loginFirstStep(first, LOCALE)));

        TwoFactorRequest second = new TwoFactorRequest();
        second.setDomain("demo");
        second.setLogin("ana");
        second.setVerificationCode(lastCodeSentTo("ana"));
        LoginResponse response = client.loginSecondStep(second, LOCALE);

        assertTrue(response.getMessage(), client.successfulResponse(response));
        assertNotNull(response.getAccessToken());
    }

    @Test
    public void facebookSignUpBindsTheAccountForFacebookLogin() {
        Agent agent = new Agent();
        agent.setLogin("carla");
        agent.setPassword("s3nha & mais");
        agent.setName("Carla Souza");
        agent.setEmail("carla@demo.local");
        SignUpResponse signUp = client.signUpWithFacebook("demo", agent, "7001", LOCALE);
        assertTrue(signUp.getMessage(), client.successfulResponse(signUp));

        assertTrue(client.successfulResponse(client.loginFacebook("demo", "7001", LOCALE)));
        // The Facebook id given as the string 7001 at sign-up is looked up here as the number
        // 7001.
        assertTrue(client.successfulResponse(client.facebookSignedAgent(7001L)));
        // The password with spaces and '&' travels inside CDATA and is kept as typed.
        assertTrue(client.successfulResponse(client.loginUmovme("demo", "carla", "s3nha & mais", LOCALE)));
    }

    @Test
    public void guestSignUpThenUpgradeGivesTheGuestAPassword() {
        SignUpResponse guest = client.signUpGuestUser("demo", LOCALE);
        assertTrue(guest.getMessage(), client.successfulResponse(guest));
        // The guest's generated login is learned by logging in with its token and is then reused
        // for the upgrade.
        String login = client.login(guest.getAccessToken(), LOCALE).getLogin();

        Agent agent = new Agent();
        agent.setName("Visitante");
        agent.setLogin(login);
        agent.setPassword("nova");
        assertTrue(client.successfulResponse(client.upgradeGuestUser(new UpgradeGuestUserRequest("demo", agent), LOCALE)));

        assertTrue(client.successfulResponse(client.loginUmovme("demo", login, "nova", LOCALE)));
    }

    @Test
    public void forgottenPasswordIsResetWithTheCodeSentByEmail() throws Exception {
        PasswordRecoverRequest recover = new PasswordRecoverRequest();
        recover.setDomain("demo");
        recover.setLogin("ana");
        PasswordRecoverResponse sent = client.forgotPassword(recover, LOCALE);
        assertTrue(client.successfulResponse(sent));
        // The server reports that the code went by e-mail.
        assertEquals(PasswordResetFormType.EMAIL, sent.getSendType());

        VerificationCodeRecoverRequest reset = new VerificationCodeRecoverRequest();
        reset.setDomain("demo");
        reset.setLogin("ana");
        // lastCodeSentTo takes the newest code in the log, which is the one this recovery sent.
        reset.setCode(lastCodeSentTo("ana"));
        reset.setNewPassword("9876");
        reset.setConfirmPassword("9876");
        assertTrue(client.successfulResponse(client.changePasswordByVerificationCode(reset, LOCALE)));

        // loginAna asserts success, so this proves that the reset took effect.
        loginAna("9876");
    }

    @Test
    public void changePasswordNeedsTheCurrentOne() {
        ChangePasswordRequest change = new ChangePasswordRequest();
        change.setAccessToken(loginAna("1234"));
        change.setCurrentPassword("wrong");
        change.setNewPassword("4321");
        // A wrong current password is refused and leaves the password as it was, which the next
        // call relies on.
        assertFalse(client.successfulResponse(client.changePassword(change, LOCALE)));

        change.setCurrentPassword("1234");
        assertTrue(client.successfulResponse(client.changePassword(change, LOCALE)));
        loginAna("4321");
    }

    @Test
    public void authorizationCodeOfAModuleIsTradedForAJwtAndPermissionsAreRead() {
        String accessToken = loginAna("1234");

        LoginResponse code = client.getAuthorizationCode(ModuleType.PAYMENT, accessToken, LOCALE);
        assertTrue(client.successfulResponse(code));
        // The code issued for PAYMENT is exchanged under the same module for a response carrying a
        // JWT.
        LoginResponse jwt = client.authorizeCode(ModuleType.PAYMENT, code.getAuthorizationCode(), LOCALE);
        assertTrue(client.successfulResponse(jwt));
        assertNotNull(jwt.getJwttoken());
        // A code is good for one exchange only.
        assertFalse(client.successfulResponse(client.authorizeCode(ModuleType.PAYMENT, code.getAuthorizationCode(), LOCALE)));

        AccessRoleResponse roles = client.allPermissions(accessToken, LOCALE);
        assertEquals("TASK", roles.getPermissions().get(0).getResource());
        // ana's first permission is on TASK, with VIEW and EXECUTE in that order.
        assertEquals(Arrays.asList("VIEW", "EXECUTE"), roles.getPermissions().get(0).getBehaviors());
    }

    @Test
    public void socialAccountBoundToTheUserLogsInAndUnbindingEndsIt() {
        String accessToken = loginAna("1234");

        // Binds Facebook id 7002 to ana through her access token rather than through a sign-up.
        assertTrue(client.successfulResponse(client.bindUserSocialAccount(accessToken, "7002", AuthenticationType.FACEBOOK, LOCALE)));
        LoginResponse facebook = client.loginFacebook("demo", "7002", LOCALE);
        assertTrue(client.successfulResponse(facebook));
        assertEquals(Arrays.asList("facebook"), facebook.getSocialConnections());

        assertTrue(client.successfulResponse(client.unbindUserSocialAccount(accessToken, AuthenticationType.FACEBOOK, LOCALE)));
        // Once unbound, the same Facebook id no longer logs in.
        assertFalse(client.successfulResponse(client.loginFacebook("demo", "7002", LOCALE)));
    }

    @Test
    public void wrongPasswordGivesTheServersRefusal() {
        LoginResponse response = client.loginUmovme("demo", "ana", "0000", LOCALE);

        assertFalse(client.successfulResponse(response));
        assertEquals(Integer.valueOf(401), response.getStatus());
        assertEquals("Ambiente, usuário ou senha inválidos.", response.getMessage());
        // A refused login carries no conversation token.
        assertNull(client.getConversationTokenFrom(response));
    }

    @Test
    public void clientOfTheTwoArgumentConstructorBuildsItsRequestsWithJaxb() {
        // Without an entity builder the client builds its requests with JAXB, and the same success
        // and refusal must come back as with XStream.
        AuthenticationClient jaxb = new AuthenticationClientImpl(base + "/auth", ModuleType.MOBILE);

        assertNotNull(jaxb.loginUmovme("demo", "ana", "1234", LOCALE).getAccessToken());
        assertEquals("Ambiente, usuário ou senha inválidos.", jaxb.loginUmovme("demo", "ana", "0000", LOCALE).getMessage());
    }

    @Test
    public void serverErrorPageAndUnreachableServerGiveTheOutOfServiceMessage() {
        // The expected text comes from the client's own MessageResolver for the locale, not from
        // the server.
        String outOfService = new MessageResolver().getOutOfServiceErrorMessage(LOCALE);

        // No auth endpoint exists at this path, so the server answers with an error page that the
        // client turns into the out-of-service message.
        LoginResponse errorPage = clientAt(base + "/no-auth-here").loginUmovme("demo", "ana", "1234", LOCALE);
        assertFalse(client.successfulResponse(errorPage));
        assertEquals(outOfService, errorPage.getMessage());

        // With the server stopped, the connection fails and gives the same message, and
        // grantedConversation then yields no agent id either.
        LocalServer.stop();
        LoginResponse unreachable = client.loginUmovme("demo", "ana", "1234", LOCALE);
        assertFalse(client.successfulResponse(unreachable));
        assertEquals(outOfService, unreachable.getMessage());
        assertNull(client.getLoggedAgentIdFrom(client.grantedConversation("1001e0")));
    }

    @Test
    public void signUpKeepsALoginInChineseCharacters() {
        Agent agent = new Agent();
        agent.setLogin("王芳");
        agent.setPassword("1234");
        SignUpResponse signUp = client.signUp(new SignUpRequest("demo", agent), LOCALE);
        assertTrue(signUp.getMessage(), client.successfulResponse(signUp));

        // The login in Chinese characters comes back unchanged through sign-up and token login.
        assertEquals("王芳", client.login(signUp.getAccessToken(), LOCALE).getLogin());
    }
}
