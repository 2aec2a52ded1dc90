/*
 * Client for a remote authentication service. Each public operation fills a request model, turns
 * it into a string with xmlEntityBuilder.parse, and sends it through httpClient to a URL built
 * from umovAuthUrl, a path and, when a locale is given, a locale query. The reply body is then
 * turned back into a response by buildResponse. The module string fixed at construction goes into
 * login and authorization URLs and is copied onto several outgoing requests. When a reply cannot
 * be built into a response that carries a status, a freshly created response holding a localized
 * out-of-service message is returned instead, so callers should check successfulResponse before
 * reading results.
 */
package me.zenromex.auth.client;

import java.util.Collections;
import java.util.Map;

import me.zenromex.auth.client.i18n.MessageResolver;
import me.zenromex.auth.client.model.Agent;
import me.zenromex.auth.client.model.AuthRequest;
import me.zenromex.auth.client.model.AuthResponse;
import me.zenromex.auth.client.model.ChangePasswordRequest;
import me.zenromex.auth.client.model.ChangePasswordResponse;
import me.zenromex.auth.client.model.ConversationRequest;
import me.zenromex.auth.client.model.ConversationResponse;
import me.zenromex.auth.client.model.FacebookUserResponse;
import me.zenromex.auth.client.model.LoginRequest;
import me.zenromex.auth.client.model.LoginResponse;
import me.zenromex.auth.client.model.PasswordRecoverRequest;
import me.zenromex.auth.client.model.PasswordRecoverResponse;
import me.zenromex.auth.client.model.SignUpRequest;
import me.zenromex.auth.client.model.SignUpResponse;
import me.zenromex.auth.client.model.SocialLoginRequest;
import me.zenromex.auth.client.model.SocialLoginResponse;
import me.zenromex.auth.client.model.TwoFactorRequest;
import me.zenromex.auth.client.model.UpgradeGuestUserRequest;
import me.zenromex.auth.client.model.UpgradeGuestUserResponse;
import me.zenromex.auth.client.model.UserAgent;
import me.zenromex.auth.client.model.VerificationCodeRecoverRequest;
import me.zenromex.auth.client.model.VerificationCodeRecoverResponse;
import me.zenromex.auth.client.model.authorization.AccessRoleResponse;
import me.zenromex.auth.client.types.AuthenticationType;
import me.zenromex.auth.client.types.ModuleType;

import org.apache.commons.logging.LogFactory;

public class AuthenticationClientImpl implements AuthenticationClient {

    /**
     * Locale for the out-of-service message when an operation takes no locale, as in
     * facebookSignedAgent and grantedConversation.
     */
    private static final String DEFAUL_LANGUAGE = "pt_BR";
    /**
     * Last path segment of the social URL, giving base/type token/bindUser; METHOD_UNBIND_SOCIAL
     * builds base/type token/unbindUser the same way.
     */
    private static final String METHOD_BIND_SOCIAL = "bindUser";
    private static final String METHOD_UNBIND_SOCIAL = "unbindUser";
    /**
     * Logged by validAuthResponse each time a reply is missing or has no status.
     */
    private static final String OUT_OF_SERVICE = "uMov.auth is out of service";

    /**
     * String value of the ModuleType given at construction. It is used in login and authorization
     * URLs, copied onto password, change-password and umovme or Facebook login requests, and
     * preferred over a request's own module in the two-factor steps.
     */
    private String module;
    private String umovAuthUrl;
    /**
     * Serializes outgoing requests with parse and reads replies with build; both directions go
     * through this one instance.
     */
    private XmlEntityBuilder xmlEntityBuilder;
    private HttpClient httpClient;
    private MessageResolver messageResolver;

    public AuthenticationClientImpl(String umovAuthUrl, ModuleType module) {
        // Uses the JAXB-backed builder. The chain ends in the protected constructor by way of the
        // next one, which creates a new HttpClient whose constructor replaces the JVM-wide default
        // HTTPS socket factory.
        this(new XmlEntityBuilderJAXB(), umovAuthUrl, module);
    }

    public AuthenticationClientImpl(XmlEntityBuilder xmlEntityBuilder, String umovAuthUrl,
            ModuleType module) {
        this(xmlEntityBuilder, new HttpClient(), umovAuthUrl, module, new MessageResolver());
    }

    /**
     * Takes every collaborator explicitly, so a subclass can supply its own HTTP client, builder
     * or message resolver; both public constructors end here.
     */
    protected AuthenticationClientImpl(XmlEntityBuilder xmlEntityBuilder, HttpClient httpClient,
            String umovAuthUrl, ModuleType module, MessageResolver messageResolver) {
        super();
        this.xmlEntityBuilder = xmlEntityBuilder;
        this.httpClient = httpClient;
        this.messageResolver = messageResolver;
        setUmovAuthAndModule(umovAuthUrl, module);
    }

    private void setUmovAuthAndModule(String umovAuthUrl, ModuleType module) {
        this.umovAuthUrl = umovAuthUrl;
        // Only the enum's string value is kept. A null module throws NullPointerException here, so
        // construction fails rather than a later request.
        this.module = module.getValue();
    }

    /**
     * ACCESS TOKEN AUTH
     */
    @Override
    public LoginResponse login(String accessToken, String locale) {
        // The stored string is turned back into a ModuleType because this LoginRequest constructor
        // takes the enum.
        LoginRequest loginRequest = new LoginRequest(accessToken, ModuleType.getByValue(module));
        return login(loginRequest, AuthenticationType.ACCESS_TOKEN, locale);
    }

    /**
     * UMOVME AUTH
     */
    @Override
    public LoginResponse loginUmovme(String domain, String login, String password, String locale) {
        // This overload sends no user agent; the request carries a null UserAgent.
        return loginUmovme(domain, login, password, null, locale);
    }

    @Override
    public LoginResponse loginUmovme(LoginRequest request, String locale) {
        return loginUmovme(request.getDomain(), request.getLogin(), request.getPassword(),
                request.getUserAgent(), locale);
    }

    @Override
    public LoginResponse loginFirstStep(TwoFactorRequest requestLogin, String locale) {
        // Overwrites the module on the caller's request object. The client's module wins, and the
        // request's own value is kept only when the client's is null or empty (see getModule).
        requestLogin.setModule(getModule(requestLogin));
        return login(requestLogin, AuthenticationType.FIRST_STEP, locale);
    }

    @Override
    public LoginResponse loginSecondStep(TwoFactorRequest requestLogin, String locale) {
        // Same module rule as the first step; only the authentication type token in the URL
        // differs.
        requestLogin.setModule(getModule(requestLogin));
        return login(requestLogin, AuthenticationType.SECOND_STEP, locale);
    }

    protected LoginResponse loginUmovme(String domain, String login, String password,
            UserAgent userAgent, String locale) {
        LoginRequest loginRequest = buildLoginRequestForUmovme(domain, login, password, userAgent);
        return login(loginRequest, AuthenticationType.UMOVME, locale);
    }

    /**
     * FACEBOOK AUTH
     */
    @Override
    public LoginResponse loginFacebook(String domain, String facebookAccessToken, String locale) {
        LoginRequest loginRequest = buildLoginRequestForFacebook(domain, facebookAccessToken);
        return login(loginRequest, AuthenticationType.FACEBOOK, locale);
    }

    /**
     * Shared by every login variant; only the request contents and the type token in the URL
     * differ. For example, with base B, module value m, a type whose token is t and locale en, the
     * POST goes to B/login/m/t?locale=en and the reply is read as a LoginResponse.
     */
    private LoginResponse login(LoginRequest loginRequest, AuthenticationType type, String locale) {
        String body = httpClient.post(getLoginUrl(type, locale), xmlEntityBuilder.parse(loginRequest));
        return buildLoginResponse(body, locale);
    }

    @Override
    public SignUpResponse signUpWithFacebook(String domain, Agent agent, String facebookToken,
            String locale) {
        SignUpRequest signUpRequest = buildSignUpRequest(domain, facebookToken);
        // buildSignUpRequest sets only the domain and the Facebook token, so the agent has to be
        // attached here before sending.
        signUpRequest.setAgent(agent);
        String body = httpClient.post(getSignUpUrl(locale), xmlEntityBuilder.parse(signUpRequest));
        return buildSignUpResponse(body, locale);
    }

    @Override
    public SignUpResponse signUp(SignUpRequest signUpRequest, String locale) {
        String body = httpClient.post(getSignUpUrl(locale), xmlEntityBuilder.parse(signUpRequest));
        return buildSignUpResponse(body, locale);
    }

    @Override
    public SignUpResponse signUpGuestUser(String domain, Agent agent, String locale) {
        SignUpRequest signUpRequest = new SignUpRequest(domain, agent);
        // Guest sign-up posts to its own signUpGuestUser endpoint, but the reply is read as an
        // ordinary SignUpResponse.
        String body =
                httpClient.post(getSignUpGuestUrl(locale), xmlEntityBuilder.parse(signUpRequest));
        return buildSignUpResponse(body, locale);
    }

    @Override
    public SignUpResponse signUpGuestUser(String domain, String locale) {
        // Uses the agent from Agent.asGuestUser() when the caller supplies none.
        return signUpGuestUser(domain, Agent.asGuestUser(), locale);
    }

    @Override
    public FacebookUserResponse facebookSignedAgent(Long umovId) {
        // Plain GET with the id in the path. Because no locale is taken, a failed reply carries
        // the DEFAUL_LANGUAGE message.
        String body = httpClient.get(getFacebookSignedAgentUrl(umovId));
        return buildFacebookUserResponse(body);
    }

    @Override
    public SocialLoginResponse bindUserSocialAccount(String umovmeAccessToken,
            String socialAccessToken, AuthenticationType type, String locale) {
        SocialLoginRequest request =
                buildSocialLoginBindRequest(umovmeAccessToken, socialAccessToken);
        // The URL is the base, the type's token and bindUser, with no locale query; the locale
        // only chooses the fallback message.
        String body = httpClient.post(getSocialUrl(type.getToken(), METHOD_BIND_SOCIAL),
                xmlEntityBuilder.parse(request));
        return buildSocialLoginResponse(body, locale);
    }

    @Override
    public SocialLoginResponse unbindUserSocialAccount(String umovmeAccessToken,
            AuthenticationType type, String locale) {
        // The unbind request carries only the umovme token and no social token.
        SocialLoginRequest request = buildSocialLoginUnbindRequest(umovmeAccessToken);
        String body = httpClient.post(getSocialUrl(type.getToken(), METHOD_UNBIND_SOCIAL),
                xmlEntityBuilder.parse(request));
        return buildSocialLoginResponse(body, locale);
    }

    @Override
    public String getConversationTokenFrom(LoginResponse loginResponse) {
        // Returns null when the response is missing, has no status, or has a status other than
        // 200; the token is read only from a successful login.
        if (!successfulResponse(loginResponse))
            return null;

        return loginResponse.getConversationToken();
    }

    @Override
    public ConversationResponse grantedConversation(String conversationToken) {
        ConversationRequest conversationRequest = new ConversationRequest(conversationToken);
        // No locale is taken, so a failed reply is explained in DEFAUL_LANGUAGE.
        return buildConversationResponse(
                httpClient.post(getGrantedConversationUrl(), xmlEntityBuilder.parse(conversationRequest)));
    }

    @Override
    public Long getLoggedAgentIdFrom(ConversationResponse response) {
        // Same null rule as getConversationTokenFrom, applied to the conversation reply.
        if (!successfulResponse(response))
            return null;

        return response.getAgentId();
    }

    @Override
    public boolean successfulResponse(AuthResponse authResponse) {
        // Order matters: validAuthResponse first rules out a null response or a null status, which
        // isStatusOk would otherwise dereference. The Boolean constants are unboxed to the
        // primitive return type.
        if (!validAuthResponse(authResponse))
            return Boolean.FALSE;

        if (!isStatusOk(authResponse))
            return Boolean.FALSE;

        return Boolean.TRUE;
    }

    @Override
    public PasswordRecoverResponse forgotPassword(PasswordRecoverRequest passwordRecoverRequest,
            String locale) {
        // Sets the client's module on the caller's object and replaces any module already there;
        // changePasswordByVerificationCode and changePassword do the same.
        passwordRecoverRequest.setModule(module);
        String body = httpClient.post(getForgotPasswordUrl(locale),
                xmlEntityBuilder.parse(passwordRecoverRequest));
        return buildPassowordRecoverResponse(body, locale);
    }

    @Override
    public VerificationCodeRecoverResponse changePasswordByVerificationCode(
            VerificationCodeRecoverRequest verificationCodeRecoverRequest, String locale) {
        verificationCodeRecoverRequest.setModule(module);
        String body = httpClient.post(getRecoverByVerificationCodeUrl(locale),
                xmlEntityBuilder.parse(verificationCodeRecoverRequest));
        return buildVerificationCodeRecoverResponse(body, locale);
    }

    /**
     * AUTHORIZATION
     */
    @Override
    public LoginResponse getAuthorizationCode(ModuleType authorizationModule, String accessToken,
            String locale) {
        LoginRequest loginRequest =
                buildLoginRequestForAuthorizationCode(authorizationModule, accessToken);
        // The client's own module is the source segment and authorizationModule is the target,
        // giving base/authorization/client module/target value followed by the locale query.
        String body = httpClient.post(getAuthorizationUrlForModule(module, authorizationModule, locale),
                xmlEntityBuilder.parse(loginRequest));
        return buildLoginResponse(body, locale);
    }

    @Override
    public LoginResponse authorizeCode(ModuleType authorizationModule,
            String authorizationCode, String locale) {
        // Unlike the code request, this one carries the authorization code, and its URL names only
        // the target module.
        LoginRequest loginRequest =
                buildLoginRequestForAuthorizeCode(authorizationModule, authorizationCode);
        String body = httpClient.post(getAuthorizeCodeUrl(authorizationModule, locale),
                xmlEntityBuilder.parse(loginRequest));
        return buildLoginResponse(body, locale);
    }

    @Override
    public AccessRoleResponse allPermissions(String accessToken, String locale) {
        // The token travels as an umovme-access-token header rather than in a body, and the URL
        // has no locale; the locale only picks the fallback message.
        String body = httpClient.get(getAuthorizationsURL(), allPermissionsHeader(accessToken));
        return buildPermissionsResponse(body, locale);
    }

    private Map<String, String> allPermissionsHeader(String accessToken) {
        // Immutable one-entry map; HttpClient.get copies each entry into a request property.
        return Collections.singletonMap("umovme-access-token", accessToken);
    }

    @Override
    public ChangePasswordResponse changePassword(ChangePasswordRequest request, String locale) {
        request.setModule(module);
        return buildResponse(httpClient.post(getChangePasswordURL(locale),
                xmlEntityBuilder.parse(request)), new ChangePasswordResponse(), locale);
    }

    @Override
    public UpgradeGuestUserResponse upgradeGuestUser(UpgradeGuestUserRequest request, String locale) {
        // No module is set on this request, unlike changePassword.
        return buildResponse(httpClient.post(getUpgradeGuestUserURL(locale),
                xmlEntityBuilder.parse(request)), new UpgradeGuestUserResponse(), locale);
    }

    /**
     * The builders below are protected, so a subclass can override what any request carries
     * without touching the sending logic.
     */
    protected SignUpRequest buildSignUpRequest(String domain, String facebookToken) {
        SignUpRequest signUpRequest = new SignUpRequest();
        signUpRequest.setDomain(domain);
        signUpRequest.setFacebookToken(facebookToken);
        return signUpRequest;
    }

    protected LoginRequest buildLoginRequestForAuthorizationCode(ModuleType authorizationModule,
            String accessToken) {
        // Marks the request with the target module, not the client's own module.
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setAccessToken(accessToken);
        loginRequest.setModuleType(authorizationModule);
        return loginRequest;
    }

    protected LoginRequest buildLoginRequestForAuthorizeCode(ModuleType authorizationModule,
            String authorizationCode) {
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setAuthorizationCode(authorizationCode);
        loginRequest.setModuleType(authorizationModule);
        return loginRequest;
    }

    protected LoginRequest buildLoginRequestForUmovme(String domain, String login,
            String password, UserAgent userAgent) {
        LoginRequest loginRequest = new LoginRequest();
        // Umovme and Facebook login requests carry the client's module string in the body as well
        // as in the URL.
        loginRequest.setModule(module);
        loginRequest.setDomain(domain);
        loginRequest.setLogin(login);
        loginRequest.setPassword(password);
        loginRequest.setUserAgent(userAgent);
        return loginRequest;
    }

    protected LoginRequest buildLoginRequestForFacebook(String domain,
            String facebookAccessToken) {
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setModule(module);
        loginRequest.setDomain(domain);
        // The Facebook token goes in the generic access-token field; only the FACEBOOK type in the
        // URL tells it apart from an access-token login.
        loginRequest.setAccessToken(facebookAccessToken);
        return loginRequest;
    }

    protected SocialLoginRequest buildSocialLoginBindRequest(String umovmeAccessToken,
            String socialAccessToken) {
        SocialLoginRequest request = new SocialLoginRequest();
        request.setUmovmeAccessToken(umovmeAccessToken);
        request.setSocialAccessToken(socialAccessToken);
        return request;
    }

    protected SocialLoginRequest buildSocialLoginUnbindRequest(String umovmeAccessToken) {
        SocialLoginRequest request = new SocialLoginRequest();
        request.setUmovmeAccessToken(umovmeAccessToken);
        return request;
    }

    protected SignUpResponse buildSignUpResponse(String body, String locale) {
        return buildResponse(body, new SignUpResponse(), locale);
    }

    protected LoginResponse buildLoginResponse(String body, String locale) {
        return buildResponse(body, new LoginResponse(), locale);
    }

    private AccessRoleResponse buildPermissionsResponse(String body, String locale) {
        return buildResponse(body, new AccessRoleResponse(), locale);
    }

    /**
     * Takes no locale, so a fallback response carries the DEFAUL_LANGUAGE message.
     */
    protected FacebookUserResponse buildFacebookUserResponse(String body) {
        return buildResponse(body, new FacebookUserResponse());
    }

    protected SocialLoginResponse buildSocialLoginResponse(String body, String locale) {
        return buildResponse(body, new SocialLoginResponse(), locale);
    }

    protected ConversationResponse buildConversationResponse(String body) {
        return buildResponse(body, new ConversationResponse());
    }

    protected PasswordRecoverResponse buildPassowordRecoverResponse(String body, String locale) {
        return buildResponse(body, new PasswordRecoverResponse(), locale);
    }

    protected VerificationCodeRecoverResponse buildVerificationCodeRecoverResponse(String body, String locale) {
        return buildResponse(body, new VerificationCodeRecoverResponse(), locale);
    }

    /**
     * Variant for operations that take no locale; it uses DEFAUL_LANGUAGE for the fallback
     * message.
     */
    protected <T extends AuthResponse> T buildResponse(String body, T response) {
        return buildResponse(body, response, DEFAUL_LANGUAGE);
    }

    /**
     * The passed-in response is only a fallback. When the built object is non-null and has a
     * status, it is returned in its place through an unchecked cast to T, so the builder must
     * produce the type the caller expects. The cast on build also requires the builder's result to
     * be an AuthResponse.
     */
    protected <T extends AuthResponse> T buildResponse(String body, T response, String locale) {
        AuthResponse authResponse = (AuthResponse) xmlEntityBuilder.build(body);
        if (validAuthResponse(authResponse))
            return (T) authResponse;
        // Reached when the built object was null or lacked a status. The fallback receives only a
        // message; none of its other fields are set here.
        return buildMessageOutOfService(response, locale);
    }

    private <T extends AuthResponse> T buildMessageOutOfService(T response, String locale) {
        // The text comes from messageResolver for the given locale, which can be null or
        // DEFAUL_LANGUAGE depending on the caller.
        response.setMessage(messageResolver.getOutOfServiceErrorMessage(locale));
        return response;
    }

    private String getModule(AuthRequest request) {
        // The client module wins when it is non-null and non-empty; otherwise the request's own
        // module is returned, which may itself be null.
        if (module != null && !module.isEmpty())
            return module;
        return request.getModule();
    }

    /**
     * The module parameter hides the field; getAuthorizationCode passes the field in.
     */
    protected String getAuthorizationUrlForModule(String module, ModuleType authorizationModule,
            String locale) {
        return String.format("%s/authorization/%s/%s%s", umovAuthUrl, module,
                authorizationModule.getValue(), getUrlParams(locale));
    }

    protected String getAuthorizeCodeUrl(ModuleType authorizationModule, String locale) {
        return String.format("%s/authorize/code/%s%s", umovAuthUrl, authorizationModule.getValue(),
                getUrlParams(locale));
    }

    private String getChangePasswordURL(String locale) {
        return String.format("%s/changePassword%s", umovAuthUrl, getUrlParams(locale));
    }

    private String getUpgradeGuestUserURL(String locale) {
        return String.format("%s/upgradeGuestUser%s", umovAuthUrl, getUrlParams(locale));
    }

    private String getAuthorizationsURL() {
        return String.format("%s/authorization/all", umovAuthUrl);
    }

    protected String getSignUpUrl(String locale) {
        return String.format("%s/signUp%s", umovAuthUrl, getUrlParams(locale));
    }

    protected String getSignUpGuestUrl(String locale) {
        return String.format("%s/signUpGuestUser%s", umovAuthUrl, getUrlParams(locale));
    }

    protected String getLoginUrl(AuthenticationType auth, String locale) {
        // The format is base/login/module/type token followed by getUrlParams. For example, with a
        // null locale this gives B/login/m/t with no query.
        return String.format("%s/login/%s/%s%s", umovAuthUrl, module, auth.getToken(), getUrlParams(locale));
    }

    protected String getForgotPasswordUrl(String locale) {
        return String.format("%s/forgotPassword%s", umovAuthUrl, getUrlParams(locale));
    }

    protected String getRecoverByVerificationCodeUrl(String locale) {
        return String.format("%s/forgotPassword/recoverByVerificationCode%s", umovAuthUrl, getUrlParams(locale));
    }

    protected String getFacebookSignedAgentUrl(Long umovId) {
        // The id is formatted with %s, so a null id becomes the text null in the path.
        return String.format("%s/facebook/boundUser/%s", umovAuthUrl, umovId);
    }

    protected String getSocialUrl(String auth, String method) {
        // Used for both bind and unbind. For example, token f and method bindUser give
        // B/f/bindUser.
        return String.format("%s/%s/%s", umovAuthUrl, auth, method);
    }

    protected String getGrantedConversationUrl() {
        return String.format("%s/login/grantedConversation", umovAuthUrl);
    }

    protected Boolean validAuthResponse(AuthResponse authResponse) {
        // A reply without a status is treated the same as no reply at all: both are logged as out
        // of service and reported invalid.
        if (authResponse == null || authResponse.getStatus() == null) {
            LogFactory.getLog(getClass()).error(OUT_OF_SERVICE);
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    protected Boolean isStatusOk(AuthResponse authResponse) {
        // Precondition: the status is non-null, which successfulResponse ensures by calling
        // validAuthResponse first. The status is compared with a boxed Integer 200, so it counts
        // as OK only when it is an Integer equal to 200.
        return authResponse.getStatus().equals(200);
    }

    private String getUrlParams(String locale) {
        // A null locale means no query string at all. Any other value, such as en, becomes
        // ?locale=en and is appended as-is without encoding.
        if (locale == null)
            return "";
        return String.format("?locale=%s", locale);
    }

    // The conversation token starts with the agent id, followed by an "e" separator
    protected LoginResponse populateLoginResponseWithAgentId(LoginResponse loginResponse) {
        if (loginResponse == null || loginResponse.getConversationToken() == null) {
            return loginResponse;
        }
        // For a token such as 123e456, split gives 123 and 456, so the id becomes 123. A
        // non-numeric first part makes parseLong throw NumberFormatException.
        Long agentId = Long.parseLong(loginResponse.getConversationToken().split("e")[0]);
        loginResponse.setAgentId(agentId);
        return loginResponse;
    }
}
