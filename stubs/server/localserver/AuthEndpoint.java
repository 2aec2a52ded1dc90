package localserver;

import java.util.Locale;

import org.w3c.dom.Element;

import localserver.DataStore.Agent;
import localserver.DataStore.Rec;

/**
 * The auth server (base urlUMovAuth of settings.properties). POST bodies are "data=&lt;xml&gt;"; every
 * reply is XML whose root names the response type, with status (200 on success) and message.
 * Access tokens, authorization codes and JWTs are kept in state/*.properties.
 */
final class AuthEndpoint {

    private final DataStore store;

    AuthEndpoint(DataStore store) {
        this.store = store;
    }

    LocalServer.Reply handle(String method, String path, String body, String accessTokenHeader) {
        if (path.isEmpty()) {
            return LocalServer.Reply.text(200, "OK");
        }
        String[] p = path.substring(1).split("/");
        if ("GET".equals(method)) {
            if (p.length == 3 && p[0].equals("facebook") && p[1].equals("boundUser")) {
                return boundUser(p[2]);
            }
            if (p.length == 2 && p[0].equals("authorization") && p[1].equals("all")) {
                return permissions(accessTokenHeader);
            }
            return LocalServer.Reply.text(404, "Not found");
        }
        String data = body == null ? "" : body;
        if (data.startsWith("data=")) {
            data = data.substring(5);
        }
        Element req = Wire.parseXml(Wire.formDecode(data));
        if (req == null) {
            return xml("authResponse", 400, store.text("auth.badRequest", "Malformed request."), "");
        }
        if (p[0].equals("login") && p.length == 3) {
            return login(p[2], req);
        }
        if (p[0].equals("login") && p.length == 2 && p[1].equals("grantedConversation")) {
            return conversation(req);
        }
        if (p[0].equals("authorization") && p.length == 3) {
            Agent agent = store.session(Wire.xmlText(req, "accessToken"));
            if (agent == null) {
                return invalidToken("loginResponse");
            }
            String code = Wire.randomToken();
            store.setProp(store.globalProps("codes"), code, agent.ws + "\t" + agent.login() + "\t" + p[2].toLowerCase(Locale.ROOT));
            return loginOk(agent, "<authorizationCode>" + code + "</authorizationCode>");
        }
        if (p[0].equals("authorize") && p.length == 3 && p[1].equals("code")) {
            String value = store.getProp(store.globalProps("codes"), String.valueOf(Wire.xmlText(req, "authorizationCode")));
            if (value == null) {
                return invalidToken("loginResponse");
            }
            store.setProp(store.globalProps("codes"), Wire.xmlText(req, "authorizationCode"), null);
            String[] parts = value.split("\t");
            Agent agent = store.agent(parts[0], parts[1]);
            String jwt = Wire.randomToken();
            store.setProp(store.globalProps("jwt"), jwt, parts[0] + "\t" + parts[1]);
            return loginOk(agent, "<jwttoken>" + jwt + "</jwttoken>");
        }
        switch (p[0]) {
            case "signUp":
                return signUp(req, false);
            case "signUpGuestUser":
                return signUp(req, true);
            case "upgradeGuestUser":
                return upgradeGuestUser(req);
            case "changePassword":
                return changePassword(req);
            case "forgotPassword":
                return p.length > 1 ? recoverByCode(req) : forgotPassword(req);
            case "facebook":
                return p.length > 1 ? bindFacebook(req, p[1].equals("bindUser")) : LocalServer.Reply.text(404, "Not found");
            default:
                return LocalServer.Reply.text(404, "Not found");
        }
    }

    private LocalServer.Reply login(String kind, Element req) {
        Agent agent;
        switch (kind) {
            case "umovme":
                agent = store.agent(Wire.xmlText(req, "domain"), Wire.xmlText(req, "login"));
                if (agent == null || !agent.rec.get("password").equals(Wire.xmlText(req, "password"))) {
                    return xml("loginResponse", 401, store.text("auth.invalidLogin", "Invalid workspace, user or password."), "");
                }
                break;
            case "accesstoken":
                agent = store.session(Wire.xmlText(req, "accessToken"));
                if (agent == null) {
                    return invalidToken("loginResponse");
                }
                break;
            case "facebook":
                String bound = store.getProp(store.globalProps("facebook"), String.valueOf(Wire.xmlText(req, "accessToken")));
                agent = bound == null ? null : store.agentByLogin(bound);
                if (agent == null) {
                    return xml("loginResponse", 404, store.text("auth.facebookNotBound", "This Facebook account is not linked to a user."), "");
                }
                break;
            case "firstStep": {
                agent = store.agent(Wire.xmlText(req, "domain"), Wire.xmlText(req, "login"));
                if (agent == null) {
                    return xml("loginResponse", 401, store.text("auth.invalidLogin", "Invalid workspace, user or password."), "");
                }
                String code = String.valueOf(100000 + new java.util.Random().nextInt(900000));
                store.setProp(store.globalProps("verificationCodes"), agent.login(), code);
                // Unlike the real service the reply stands for, no SMS goes out. The code is only
                // written to the agent's requests.log, and it has to be read from there to finish
                // the secondStep login.
                store.logRequest(agent.ws, agent.user(), "verification code sent by SMS", code);
                return xml("loginResponse", 200, "", "<login>" + Wire.xmlEscape(agent.user()) + "</login><typeSendingEmail>false</typeSendingEmail>");
            }
            case "secondStep": {
                agent = store.agent(Wire.xmlText(req, "domain"), Wire.xmlText(req, "login"));
                String code = agent == null ? null : store.getProp(store.globalProps("verificationCodes"), agent.login());
                if (code == null || !code.equals(Wire.xmlText(req, "verificationCode"))) {
                    return xml("loginResponse", 401, store.text("auth.invalidCode", "Invalid verification code."), "");
                }
                store.setProp(store.globalProps("verificationCodes"), agent.login(), null);
                break;
            }
            default:
                return LocalServer.Reply.text(404, "Not found");
        }
        return loginOk(agent, "<accessToken>" + store.newSession(agent) + "</accessToken>");
    }

    private LocalServer.Reply loginOk(Agent agent, String extra) {
        StringBuilder sb = new StringBuilder(extra);
        // The app syncs with the conversation token after a Facebook login: it stands for a session too.
        String conversationToken = agent.id() + "e" + Wire.randomToken();
        store.setProp(store.globalProps("sessions"), conversationToken, agent.ws + "\t" + agent.login());
        sb.append("<conversationToken>").append(conversationToken).append("</conversationToken>");
        // The login without its workspace: the app appends ".<workspace>" itself.
        sb.append("<login>").append(Wire.xmlEscape(agent.user())).append("</login>");
        sb.append("<typeSendingEmail>false</typeSendingEmail>");
        String facebook = null;
        for (java.util.Map.Entry<Object, Object> e : store.props(store.globalProps("facebook")).entrySet()) {
            if (agent.login().equals(e.getValue())) {
                facebook = "facebook";
            }
        }
        if (facebook != null) {
            sb.append("<socialConnection>").append(facebook).append("</socialConnection>");
        }
        sb.append("<agentId>").append(agent.id()).append("</agentId>");
        return xml("loginResponse", 200, "", sb.toString());
    }

    private LocalServer.Reply invalidToken(String root) {
        return xml(root, 401, store.text("auth.invalidToken", "Session expired; please log in again."), "");
    }

    private LocalServer.Reply conversation(Element req) {
        String token = String.valueOf(Wire.xmlText(req, "conversationToken"));
        int e = token.indexOf('e');
        if (e <= 0) {
            return invalidToken("conversationResponse");
        }
        return xml("conversationResponse", 200, "", "<agentId>" + Wire.xmlEscape(token.substring(0, e)) + "</agentId>");
    }

    /** Adds the agent to state/&lt;ws&gt;/35-added.txt, from the first agent of the workspace as template. */
    private LocalServer.Reply signUp(Element req, boolean guest) {
        String ws = Wire.xmlText(req, "domain");
        if (ws == null || !store.workspaces().contains(ws) || store.records(ws, 35).isEmpty()) {
            return xml("signUpResponse", 404, store.text("auth.unknownWorkspace", "Unknown workspace."), "");
        }
        String user = guest ? "guest" + store.nextId(ws, "guest", 1) : Wire.xmlText(req, "login");
        String password = guest ? Wire.randomToken().substring(0, 8) : Wire.xmlText(req, "password");
        if (user == null || user.isEmpty() || password == null || password.isEmpty()) {
            return xml("signUpResponse", 400, store.text("auth.missingData", "User and password are required."), "");
        }
        if (store.agent(ws, user) != null) {
            return xml("signUpResponse", 409, store.text("auth.userExists", "This user already exists."), "");
        }
        Rec rec = store.records(ws, 35).get(0).copy();
        for (int i = 0; i < rec.values.size(); i++) {
            rec.values.set(i, rec.values.get(i).matches("-?[0-9]+") ? "0" : "");
        }
        rec.set("login", user + "." + ws);
        rec.set("password", password);
        rec.set("centralId", String.valueOf(store.nextId(ws, "agent", 700001)));
        rec.set("centralClientId", store.records(ws, 35).get(0).get("centralClientId"));
        rec.set("name", guest ? user : String.valueOf(Wire.xmlText(req, "name")));
        rec.set("email", Wire.xmlText(req, "email"));
        rec.set("city", Wire.xmlText(req, "city"));
        rec.set("state", Wire.xmlText(req, "state"));
        rec.set("alternativeIdentifier", Wire.xmlText(req, "alternativeIdentifier"));
        rec.set("activeToWork", "1");
        store.addRecord(ws, 35, rec);
        Agent agent = store.agent(ws, user);
        String facebookToken = Wire.xmlText(req, "facebookToken");
        if (facebookToken != null && !facebookToken.isEmpty()) {
            store.setProp(store.globalProps("facebook"), facebookToken, agent.login());
        }
        return xml("signUpResponse", 200, "", "<accessToken>" + store.newSession(agent) + "</accessToken>");
    }

    private LocalServer.Reply upgradeGuestUser(Element req) {
        String ws = Wire.xmlText(req, "domain");
        String login = Wire.xmlText(req, "login");
        Agent agent = store.agent(ws, login);
        String password = Wire.xmlText(req, "password");
        if (agent == null) {
            return xml("upgradeGuestUserResponse", 404, store.text("auth.unknownUser", "Unknown user."), "");
        }
        if (password != null && !password.isEmpty()) {
            store.setPassword(agent, password);
        }
        return xml("upgradeGuestUserResponse", 200, "", "");
    }

    private LocalServer.Reply changePassword(Element req) {
        Agent agent = store.session(Wire.xmlText(req, "accessToken"));
        if (agent == null) {
            return invalidToken("changePasswordResponse");
        }
        if (!agent.rec.get("password").equals(Wire.xmlText(req, "currentPassword"))) {
            return xml("changePasswordResponse", 401, store.text("auth.wrongPassword", "The current password is wrong."), "");
        }
        store.setPassword(agent, Wire.xmlText(req, "newPassword"));
        return xml("changePasswordResponse", 200, "", "");
    }

    private LocalServer.Reply forgotPassword(Element req) {
        Agent agent = store.agent(Wire.xmlText(req, "domain"), Wire.xmlText(req, "login"));
        if (agent == null) {
            return xml("passwordRecoverResponse", 404, store.text("auth.unknownUser", "Unknown user."), "");
        }
        String code = String.valueOf(100000 + new java.util.Random().nextInt(900000));
        store.setProp(store.globalProps("recoverCodes"), agent.login(), code);
        // An agent with a cellphone gets the code by SMS (typed on the app), the others by e-mail.
        String cellphone = agent.rec.get("cellphone");
        String sendType = cellphone == null || cellphone.trim().isEmpty() ? "EMAIL" : "SMS";
        // Neither an SMS nor an e-mail is sent, whatever sendType says. The recovery code only
        // lands in the agent's requests.log, and the recoverByCode step expects it from there.
        store.logRequest(agent.ws, agent.user(), "password recovery code sent by " + sendType, code);
        return xml("passwordRecoverResponse", 200, store.text("auth.recover" + sendType, "The recovery code was sent."), "<sendType>" + sendType + "</sendType>");
    }

    private LocalServer.Reply recoverByCode(Element req) {
        Agent agent = store.agent(Wire.xmlText(req, "domain"), Wire.xmlText(req, "login"));
        String code = agent == null ? null : store.getProp(store.globalProps("recoverCodes"), agent.login());
        String password = Wire.xmlText(req, "newPassword");
        if (code == null || !code.equals(Wire.xmlText(req, "code"))) {
            return xml("verificationCodeRecoverResponse", 401, store.text("auth.invalidCode", "Invalid verification code."), "");
        }
        if (password == null || password.isEmpty() || !password.equals(Wire.xmlText(req, "confirmPassword"))) {
            return xml("verificationCodeRecoverResponse", 400, store.text("auth.passwordsDiffer", "The passwords do not match."), "");
        }
        store.setProp(store.globalProps("recoverCodes"), agent.login(), null);
        store.setPassword(agent, password);
        return xml("verificationCodeRecoverResponse", 200, store.text("auth.passwordChanged", "The password was changed."), "");
    }

    private LocalServer.Reply bindFacebook(Element req, boolean bind) {
        Agent agent = store.session(Wire.xmlText(req, "umovmeAccessToken"));
        String social = Wire.xmlText(req, "socialAccessToken");
        if (agent == null || (bind && social == null)) {
            return invalidToken("socialLoginResponse");
        }
        if (!bind) {
            // The client's unbind names only the user: every account bound to that user is unbound.
            for (java.util.Map.Entry<Object, Object> e : store.props(store.globalProps("facebook")).entrySet()) {
                if (agent.login().equals(e.getValue())) {
                    store.setProp(store.globalProps("facebook"), (String) e.getKey(), null);
                }
            }
            return xml("socialLoginResponse", 200, "", "");
        }
        store.setProp(store.globalProps("facebook"), social, agent.login());
        return xml("socialLoginResponse", 200, "", "");
    }

    private LocalServer.Reply boundUser(String facebookId) {
        String login = store.getProp(store.globalProps("facebook"), facebookId);
        return login == null ? xml("facebookUserResponse", 404, store.text("auth.facebookNotBound", "This Facebook account is not linked to a user."), "")
                : xml("facebookUserResponse", 200, "", "");
    }

    /** The workspace's permissions.txt: one "resource = behavior, behavior" line a resource. */
    private LocalServer.Reply permissions(String accessToken) {
        Agent agent = store.session(accessToken);
        if (agent == null) {
            return invalidToken("accessRoleResponse");
        }
        StringBuilder sb = new StringBuilder();
        for (String line : DataStore.readLines(store.file("workspaces/" + agent.ws + "/permissions.txt"))) {
            int eq = line.indexOf('=');
            if (line.trim().startsWith("#") || eq < 0) {
                continue;
            }
            sb.append("<permission><resource>").append(Wire.xmlEscape(line.substring(0, eq).trim())).append("</resource><behaviors>");
            for (String behavior : line.substring(eq + 1).split(",")) {
                if (!behavior.trim().isEmpty()) {
                    sb.append("<behavior>").append(Wire.xmlEscape(behavior.trim())).append("</behavior>");
                }
            }
            sb.append("</behaviors></permission>");
        }
        return xml("accessRoleResponse", 200, "", sb.toString());
    }

    private static LocalServer.Reply xml(String root, int status, String message, String inner) {
        String body = "<" + root + "><status>" + status + "</status><message>" + Wire.xmlEscape(message) + "</message>" + inner + "</" + root + ">";
        return new LocalServer.Reply(status == 200 ? 200 : status, "application/xml; charset=UTF-8", body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
}
