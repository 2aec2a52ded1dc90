package localserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import localserver.DataStore.Agent;
import localserver.DataStore.Rec;

/**
 * The other peers: media upload (SalvarFoto/MontarFoto), GPS positions, the business API, the
 * public API, remote ECA connectors, the payment API and page, the web router and management
 * panel pages, and plain files.
 */
final class PeerEndpoints {

    private final DataStore store;
    private final String host;
    private final int port;

    PeerEndpoints(DataStore store, String host, int port) {
        this.store = store;
        this.host = host;
        this.port = port;
    }

    // ---- media: chunks appended to state/received/<ws>/<user>/media/<key>.part ----

    LocalServer.Reply saveMediaPart(Map<String, String> q, byte[] chunk) {
        Agent agent = store.agentByLogin(q.get("AGE_LOGIN"));
        if (agent == null) {
            return mediaReply(false, 0, store.text("media.unknownAgent", "Unknown agent."));
        }
        int expected = parseInt(q.get("TAMANHO_BLOCO"), chunk.length);
        if (chunk.length < expected) {
            return mediaReply(false, chunk.length, store.text("media.partial", "Part of the block arrived; send it again."));
        }
        long sum = 0;
        for (byte b : chunk) {
            sum += b;
        }
        if (q.get("CHECKSUM") != null && !q.get("CHECKSUM").isEmpty() && parseLong(q.get("CHECKSUM")) != sum) {
            return mediaReply(false, 0, store.text("media.checksum", "Checksum mismatch; send the block again."));
        }
        File part = mediaFile(agent, q, "part");
        if ("1".equals(q.get("BLOCO_FOTO"))) {
            part.delete();
        }
        store.append(part, chunk);
        return mediaReply(true, chunk.length, "");
    }

    LocalServer.Reply assembleMedia(Map<String, String> q) {
        Agent agent = store.agentByLogin(q.get("AGE_LOGIN"));
        if (agent == null) {
            return mediaReply(false, 0, store.text("media.unknownAgent", "Unknown agent."));
        }
        File part = mediaFile(agent, q, "part");
        if (!part.exists()) {
            return mediaReply(false, 0, store.text("media.noParts", "No block of this media arrived."));
        }
        String extension = q.get("EXTENSAO") == null || q.get("EXTENSAO").isEmpty() ? "bin" : q.get("EXTENSAO");
        File media = mediaFile(agent, q, extension);
        media.delete();
        if (!part.renameTo(media)) {
            return mediaReply(false, 0, store.text("media.failed", "The media could not be stored."));
        }
        store.logRequest(agent.ws, agent.user(), "media " + media.getName(), media.length() + " bytes");
        // An assembled media is done with: the app then drops it from its queue.
        return mediaReply(true, (int) media.length(), "", true);
    }

    private File mediaFile(Agent agent, Map<String, String> q, String extension) {
        String key = ("task" + q.get("TAR_COD") + "_survey" + q.get("PES_COD") + "_media" + q.get("FOTO_COD") + "_"
                + q.get("IDENTIFICADOR")).replaceAll("[^A-Za-z0-9_.-]", "_");
        return new File(store.receivedDir(agent.ws, agent.user()), "media/" + key + "." + extension);
    }

    private static LocalServer.Reply mediaReply(boolean status, int bytes, String message) {
        return mediaReply(status, bytes, message, false);
    }

    private static LocalServer.Reply mediaReply(boolean status, int bytes, String message, boolean excludeImage) {
        return LocalServer.Reply.json(200, "{\"status\":" + status + ",\"bytesReceived\":" + bytes + ",\"message\":\""
                + Wire.jsonEscape(message) + "\",\"excludeImage\":" + excludeImage + "}");
    }

    // ---- GPS: "data={"coordinates":[...]}" kept in gps.txt; "S|n" accepts them ----

    LocalServer.Reply gps(String login, String body) {
        Agent agent = store.agentByLogin(login);
        if (agent == null) {
            return LocalServer.Reply.text(200, "N|" + store.text("gps.unknownAgent", "Unknown agent."));
        }
        String data = body.startsWith("data=") ? body.substring(5) : body;
        store.append(new File(store.receivedDir(agent.ws, agent.user()), "gps.txt"), data + "\n");
        int count = 0;
        Matcher m = Pattern.compile("\"latitude\"").matcher(data);
        while (m.find()) {
            count++;
        }
        return LocalServer.Reply.text(200, "S|" + count);
    }

    // ---- business API: rows answered one by one, id <taskId or agentId>_<date> ----

    LocalServer.Reply business(String path, String authorization, String body) {
        String[] jwt = jwt(authorization);
        if (jwt == null) {
            return LocalServer.Reply.json(401, "{\"code\":401,\"processResult\":[]}");
        }
        Agent agent = store.agent(jwt[0], jwt[1]);
        store.append(new File(store.receivedDir(agent.ws, agent.user()), "business" + path.replace('/', '_') + ".json"), body + "\n");
        StringBuilder sb = new StringBuilder("{\"code\":200,\"processResult\":[");
        Matcher rows = Pattern.compile("\\{[^{}]*\\}").matcher(body);
        boolean first = true;
        while (rows.find()) {
            String row = rows.group();
            String owner = jsonValue(row, path.startsWith("/task") ? "taskId" : "agentId");
            String date = jsonValue(row, "date");
            if (owner == null || date == null) {
                continue;
            }
            sb.append(first ? "" : ",").append("{\"id\":\"").append(Wire.jsonEscape(owner + "_" + date)).append("\",\"success\":true}");
            first = false;
        }
        return LocalServer.Reply.json(200, sb.append("]}").toString());
    }

    private String[] jwt(String authorization) {
        if (authorization == null) {
            return null;
        }
        String token = authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : authorization.trim();
        String value = store.getProp(store.globalProps("jwt"), token);
        return value == null ? null : value.split("\t");
    }

    private static String jsonValue(String row, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*(\"([^\"]*)\"|-?[0-9.]+)").matcher(row);
        if (!m.find()) {
            return null;
        }
        return m.group(2) != null ? m.group(2) : m.group(1);
    }

    // ---- public API: <api.url>/<token>/<endpoint>.xml, body data=<xml> ----

    LocalServer.Reply api(String path, String body) {
        int slash = path.indexOf('/');
        String ws = slash < 0 ? null : store.text("api.token." + path.substring(0, slash), null);
        if (ws == null) {
            return LocalServer.Reply.xml(401, "<result><errors>" + Wire.xmlEscape(store.text("api.invalidToken", "Invalid API token.")) + "</errors></result>");
        }
        String endpoint = path.substring(slash + 1);
        String xml = Wire.formDecode(body.startsWith("data=") ? body.substring(5) : body);
        store.logRequest(ws, "_api", "api " + endpoint, xml);
        if (endpoint.equals("agent.xml")) {
            return apiCreateAgent(ws, Wire.parseXml(xml));
        }
        if (endpoint.startsWith("agent/alternativeIdentifier/")) {
            return apiUpdateAgent(ws, Wire.formDecode(endpoint.substring("agent/alternativeIdentifier/".length()).replace(".xml", "")), Wire.parseXml(xml));
        }
        if (Wire.parseXml(xml) == null) {
            return LocalServer.Reply.xml(400, "<result><errors>" + Wire.xmlEscape(store.text("api.badRequest", "Malformed request.")) + "</errors></result>");
        }
        // itineraryAgent.xml, serviceLocal.xml, batch/schedules.xml: kept for later checks.
        store.append(new File(store.stateDir(ws), "api-" + endpoint.replace('/', '_')), xml + "\n");
        return LocalServer.Reply.xml(endpoint.startsWith("batch/") ? 200 : 201, "<result><errors></errors></result>");
    }

    private LocalServer.Reply apiCreateAgent(String ws, org.w3c.dom.Element agentXml) {
        String login = Wire.xmlText(agentXml, "login");
        String password = Wire.xmlText(agentXml, "password");
        List<Rec> agents = store.records(ws, 35);
        if (login == null || login.isEmpty() || agents.isEmpty()) {
            return LocalServer.Reply.xml(400, "<result><errors>" + Wire.xmlEscape(store.text("api.missingLogin", "The agent needs a login.")) + "</errors></result>");
        }
        if (store.agent(ws, login) != null) {
            return LocalServer.Reply.xml(409, "<result><errors>" + Wire.xmlEscape(store.text("auth.userExists", "This user already exists.")) + "</errors></result>");
        }
        Rec rec = agents.get(0).copy();
        for (int i = 0; i < rec.values.size(); i++) {
            rec.values.set(i, rec.values.get(i).matches("-?[0-9]+") ? "0" : "");
        }
        rec.set("login", login + "." + ws);
        rec.set("password", password == null ? "" : password);
        rec.set("centralId", String.valueOf(store.nextId(ws, "agent", 700001)));
        rec.set("centralClientId", agents.get(0).get("centralClientId"));
        rec.set("name", Wire.xmlText(agentXml, "name"));
        rec.set("email", Wire.xmlText(agentXml, "email"));
        rec.set("alternativeIdentifier", Wire.xmlText(agentXml, "alternativeIdentifier"));
        rec.set("activeToWork", "1");
        store.addRecord(ws, 35, rec);
        return LocalServer.Reply.xml(201, "<result><errors></errors></result>");
    }

    private LocalServer.Reply apiUpdateAgent(String ws, String alternativeIdentifier, org.w3c.dom.Element agentXml) {
        for (Rec rec : store.records(ws, 35)) {
            if (alternativeIdentifier.equals(rec.get("alternativeIdentifier"))) {
                String password = Wire.xmlText(agentXml, "password");
                if (password != null && !password.isEmpty()) {
                    store.setPassword(new Agent(ws, rec), password);
                }
                return LocalServer.Reply.xml(200, "<result><errors></errors></result>");
            }
        }
        return LocalServer.Reply.xml(404, "<result><errors>" + Wire.xmlEscape(store.text("api.unknownAgent", "No agent has this alternative identifier.")) + "</errors></result>");
    }

    // ---- remote ECA connectors: <data>/eca/<name>.xml answers, the request is kept ----

    LocalServer.Reply eca(String name, String authorization, String body) {
        File dir = store.file("state/received/eca");
        dir.mkdirs();
        store.append(new File(dir, name.replaceAll("[^A-Za-z0-9_.-]", "_") + ".log"),
                "Authorization: " + authorization + "\n" + body + "\n\n");
        File answer = store.file("eca/" + name.replaceAll("[^A-Za-z0-9_./-]", "_").replace("..", "_") + ".xml");
        if (!answer.exists()) {
            return LocalServer.Reply.xml(404, "<result><code>404</code><type>0</type><message>" + Wire.xmlEscape(store.text("eca.unknown", "Unknown connector."))
                    + "</message><entries></entries></result>");
        }
        String xml = new String(DataStore.readBytes(answer), StandardCharsets.UTF_8);
        // ${field:name} in the answer takes the text of that element of the request.
        org.w3c.dom.Element request = Wire.parseXml(body);
        Matcher m = Pattern.compile("\\$\\{field:([A-Za-z0-9_]+)\\}").matcher(xml);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String value = Wire.xmlText(request, m.group(1));
            m.appendReplacement(sb, Matcher.quoteReplacement(Wire.xmlEscape(value == null ? "" : value)));
        }
        m.appendTail(sb);
        return LocalServer.Reply.xml(200, Wire.fill(sb.toString(), host, port));
    }

    // ---- payment: the request is kept, the page shows it; nothing is ever charged here ----

    LocalServer.Reply paymentRequest(String authorization, String json) {
        String value = authorization == null ? null : store.getProp(store.globalProps("codes"), authorization.trim());
        if (value == null || !value.endsWith("\tpayment")) {
            return LocalServer.Reply.json(401, "{\"error\":\"unauthorized\",\"message\":\""
                    + Wire.jsonEscape(store.text("payment.unauthorized", "Payment authorization refused.")) + "\"}");
        }
        String token = Wire.randomToken();
        File dir = store.file("state/payments");
        dir.mkdirs();
        store.append(new File(dir, token + ".json"), json);
        String requestId = jsonValue(json, "paymentRequestId");
        // A request without an order identifier gets a new one.
        if (requestId == null || requestId.isEmpty()) {
            requestId = String.valueOf(store.nextId(value.split("\t")[0], "payment", 700001));
        }
        return LocalServer.Reply.json(201, "{\"success\":true,\"message\":\"\",\"paymentToken\":\"" + token + "\",\"paymentRequestId\":\""
                + Wire.jsonEscape(requestId == null ? "" : requestId) + "\"}");
    }

    LocalServer.Reply paymentPage(String token) {
        File file = token == null ? null : store.file("state/payments/" + token.replaceAll("[^A-Za-z0-9]", "") + ".json");
        if (file == null || !file.exists()) {
            return LocalServer.Reply.text(404, store.text("payment.unknown", "Unknown payment."));
        }
        String json = new String(DataStore.readBytes(file), StandardCharsets.UTF_8);
        String value = jsonValue(json, "value");
        String description = jsonValue(json, "description");
        return LocalServer.Reply.html("<html><body><h1>" + Wire.htmlEscape(store.text("payment.title", "Payment")) + "</h1><p>"
                + Wire.htmlEscape(description == null ? "" : description) + "</p><p>" + Wire.htmlEscape(value == null ? "" : value)
                + "</p><p>" + Wire.htmlEscape(store.text("payment.pending", "Payment pending: not paid.")) + "</p></body></html>");
    }

    // ---- web router and management panel: the workspace's tasks and their state ----

    LocalServer.Reply page(String path, Map<String, String> q) {
        String ws = q.get("client");
        if (ws == null || !store.workspaces().contains(ws)) {
            ws = store.workspaces().isEmpty() ? null : store.workspaces().get(0);
        }
        StringBuilder sb = new StringBuilder("<html><body><h1>").append(Wire.htmlEscape(path.startsWith("/panel")
                ? store.text("panel.title", "Management panel") : store.text("webrouter.title", "Route"))).append("</h1><ul>");
        if (ws != null) {
            Set<String> finalized = store.readSet(ws, "finalized-tasks.txt");
            for (Rec task : store.records(ws, 18)) {
                String id = task.values.get(0);
                sb.append("<li>").append(Wire.htmlEscape(id + " - " + task.get("description") + " - " + task.get("locationAddress")))
                        .append(finalized.contains(id) ? " [" + Wire.htmlEscape(store.text("panel.finished", "finished")) + "]" : "").append("</li>");
            }
        }
        return LocalServer.Reply.html(sb.append("</ul></body></html>").toString());
    }

    // ---- an online query's result: /historicals/<taskId>/<token>/<activityId>, the task and its state ----

    LocalServer.Reply historical(String[] parts) {
        String taskId = parts[0];
        String activityId = parts.length > 2 ? parts[2] : "";
        for (String ws : store.workspaces()) {
            for (Rec task : store.records(ws, 18)) {
                if (!task.values.get(0).equals(taskId)) {
                    continue;
                }
                StringBuilder sb = new StringBuilder("<html><body><h1>").append(Wire.htmlEscape(task.get("description"))).append("</h1><p>")
                        .append(Wire.htmlEscape(task.get("locationAddress"))).append("</p>");
                for (Rec activity : store.records(ws, 11)) {
                    if (activity.values.get(0).equals(activityId)) {
                        sb.append("<p>").append(Wire.htmlEscape(activity.get("description"))).append("</p>");
                    }
                }
                if (store.readSet(ws, "finalized-tasks.txt").contains(taskId)) {
                    sb.append("<p>").append(Wire.htmlEscape(store.text("panel.finished", "finished"))).append("</p>");
                }
                return LocalServer.Reply.html(sb.append("</body></html>").toString());
            }
        }
        return LocalServer.Reply.text(404, "Not found");
    }

    // ---- files ----

    LocalServer.Reply file(String name) {
        if (name.contains("..")) {
            return LocalServer.Reply.text(404, "Not found");
        }
        File file = store.file("files/" + name);
        if (!file.isFile()) {
            return LocalServer.Reply.text(404, "Not found");
        }
        String lower = name.toLowerCase(Locale.ROOT);
        String type = lower.endsWith(".png") ? "image/png" : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
                : lower.endsWith(".html") ? "text/html; charset=UTF-8" : "application/octet-stream";
        return new LocalServer.Reply(200, type, DataStore.readBytes(file));
    }

    private static int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return fallback;
        }
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return Long.MIN_VALUE;
        }
    }
}
