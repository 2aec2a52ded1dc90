/*
 * Declares the calls an application makes to the authentication server: logins by token, by domain
 * with login and password, in two steps or through a social account; sign-ups, including guest
 * sign-ups; linking and unlinking social accounts; password recovery and change; authorization
 * codes and permission lists. Each call answers with one of the response models, except the
 * helpers that pull a token or agent id out of an earlier response or test one for success. Most
 * calls take a locale string as their last argument.
 */
package me.zenromex.auth.client;

import me.zenromex.auth.client.model.Agent;
import me.zenromex.auth.client.model.AuthResponse;
import me.zenromex.auth.client.model.ChangePasswordRequest;
import me.zenromex.auth.client.model.ChangePasswordResponse;
import me.zenromex.auth.client.model.ConversationResponse;
import me.zenromex.auth.client.model.FacebookUserResponse;
import me.zenromex.auth.client.model.LoginRequest;
import me.zenromex.auth.client.model.LoginResponse;
import me.zenromex.auth.client.model.PasswordRecoverRequest;
import me.zenromex.auth.client.model.PasswordRecoverResponse;
import me.zenromex.auth.client.model.SignUpRequest;
import me.zenromex.auth.client.model.SignUpResponse;
import me.zenromex.auth.client.model.SocialLoginResponse;
import me.zenromex.auth.client.model.TwoFactorRequest;
import me.zenromex.auth.client.model.UpgradeGuestUserRequest;
import me.zenromex.auth.client.model.UpgradeGuestUserResponse;
import me.zenromex.auth.client.model.VerificationCodeRecoverRequest;
import me.zenromex.auth.client.model.VerificationCodeRecoverResponse;
import me.zenromex.auth.client.model.authorization.AccessRoleResponse;
import me.zenromex.auth.client.types.AuthenticationType;
import me.zenromex.auth.client.types.ModuleType;

public interface AuthenticationClient {

    LoginResponse login(String accessToken, String locale);

    /**
     * Two overloads: this one takes domain, login and password as separate strings, and the next
     * takes them already set on a LoginRequest, whose AuthRequest base also carries domain and
     * module.
     */
    LoginResponse loginUmovme(String domain, String login, String password, String locale);

    LoginResponse loginUmovme(LoginRequest request, String locale);

    /**
     * Both steps take the same TwoFactorRequest type and answer with a LoginResponse.
     */
    LoginResponse loginFirstStep(TwoFactorRequest requestLogin, String locale);

    LoginResponse loginSecondStep(TwoFactorRequest requestLogin, String locale);

    LoginResponse loginFacebook(String domain, String facebookAccessToken, String locale);

    SignUpResponse signUpWithFacebook(String domain, Agent agent, String facebookToken, String locale);

    SignUpResponse signUp(SignUpRequest signUpRequest, String locale);

    /**
     * One overload takes an Agent and one does not; Agent.asGuestUser gives an Agent whose only
     * set field is the guest flag.
     */
    SignUpResponse signUpGuestUser(String domain, Agent agent, String locale);

    SignUpResponse signUpGuestUser(String domain, String locale);

    FacebookUserResponse facebookSignedAgent(Long umovId);

    SocialLoginResponse bindUserSocialAccount(String umovmeAccessToken, String socialAccessToken,
            AuthenticationType type, String locale);

    SocialLoginResponse unbindUserSocialAccount(String umovmeAccessToken, AuthenticationType type,
            String locale);

    /**
     * These three helpers chain by their types: take the conversation token from a LoginResponse,
     * pass it to grantedConversation for a ConversationResponse, then read the agent id from that.
     */
    String getConversationTokenFrom(LoginResponse loginResponse);

    ConversationResponse grantedConversation(String conversationToken);

    Long getLoggedAgentIdFrom(ConversationResponse response);

    /**
     * Takes the common base, so any response model that extends AuthResponse can be passed.
     */
    boolean successfulResponse(AuthResponse authResponse);

    PasswordRecoverResponse forgotPassword(PasswordRecoverRequest passwordRecoverRequest, String locale);

    VerificationCodeRecoverResponse changePasswordByVerificationCode(
            VerificationCodeRecoverRequest verificationCodeRecoverRequest, String locale);

    /**
     * Both calls answer with a LoginResponse, which has an authorizationCode field, so the code
     * from this call has the type authorizeCode takes for the same ModuleType.
     */
    LoginResponse getAuthorizationCode(ModuleType authorizationModule, String accessToken, String locale);

    LoginResponse authorizeCode(ModuleType authorizationModule, String authorizationCode, String locale);

    AccessRoleResponse allPermissions(String accessToken, String locale);

    ChangePasswordResponse changePassword(ChangePasswordRequest request, String locale);

    UpgradeGuestUserResponse upgradeGuestUser(UpgradeGuestUserRequest request, String locale);
}
