package localserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import localserver.DataStore.Agent;
import localserver.DataStore.Rec;

/**
 * The sync server: &lt;base&gt;/uMovServer/uMovServer.exe/&lt;type&gt;?agelogin=&amp;agesen=&amp;stat=&amp;size=&amp;compacta=&amp;token=&amp;pacote=.
 * Type 50 takes the app's upload (package 1) and answers packages of entities; 60 answers the
 * package count; 21 takes the task conference; 30 answers an online query; 99 answers the
 * connectivity test.
 */
final class SyncEndpoint {

    private final DataStore store;
    private final String host;
    private final int port;
    /** The packages of the last type 50 reply of each agent, fetched one by one with pacote=n. */
    private final Map<String, List<String>> pending = new HashMap<String, List<String>>();

    SyncEndpoint(DataStore store, String host, int port) {
        this.store = store;
        this.host = host;
        this.port = port;
    }

    LocalServer.Reply handle(int type, Map<String, String> q, String body) {
        if (type == 99) {
            return LocalServer.Reply.text(200, "OK");
        }
        boolean gzip = "S".equals(q.get("compacta")) && type != 30 && type != 60;
        Agent agent = authenticate(q);
        if (agent == null) {
            String refused = Wire.entity(1, "0", store.text("sync.invalidLogin", "Invalid login or password."), "1") + "-";
            return type == 50 ? reply(refused, gzip) : LocalServer.Reply.text(type == 30 ? 200 : 403, refused);
        }
        String key = agent.ws + "/" + agent.login();
        int stat = parseInt(q.get("stat"), 2);
        switch (type) {
            case 50: {
                int pacote = parseInt(q.get("pacote"), 1);
                if (pacote <= 1) {
                    store.logRequest(agent.ws, agent.user(), "sync 50 stat=" + stat, body);
                    String stream = buildReply(agent, stat, body == null ? "" : body);
                    synchronized (pending) {
                        pending.put(key, split(stream, parseInt(q.get("size"), 200000)));
                    }
                }
                List<String> packages;
                synchronized (pending) {
                    packages = pending.get(key);
                }
                if (packages == null || pacote > packages.size()) {
                    return LocalServer.Reply.text(404, "No package " + pacote);
                }
                return reply(packages.get(pacote - 1) + (pacote < packages.size() ? "+" : "-"), gzip);
            }
            case 60: {
                List<String> packages;
                synchronized (pending) {
                    packages = pending.get(key);
                }
                return LocalServer.Reply.text(200, Wire.entity(100, String.valueOf(packages == null ? 0 : packages.size()), ""));
            }
            case 21:
                store.logRequest(agent.ws, agent.user(), "sync 21 (task conference)", body);
                keepSections(agent, body);
                return LocalServer.Reply.text(200, "");
            case 30:
                store.logRequest(agent.ws, agent.user(), "online query", body);
                return LocalServer.Reply.text(200, onlineQuery(agent, body == null ? "" : body));
            default:
                return LocalServer.Reply.text(404, "Unknown request type " + type);
        }
    }

    private static LocalServer.Reply reply(String data, boolean gzip) {
        byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
        // Raw gzip, with no Content-Encoding: the app gunzips the body itself.
        return new LocalServer.Reply(200, "text/plain; charset=ISO-8859-1", gzip ? Wire.gzip(bytes) : bytes);
    }

    /** By the auth server's access token, or by agelogin ("user.ws") and agesen. */
    private Agent authenticate(Map<String, String> q) {
        String token = q.get("token");
        if (token != null && !token.isEmpty() && !"null".equals(token)) {
            return store.session(token);
        }
        Agent agent = store.agentByLogin(Wire.formDecode(q.get("agelogin")));
        if (agent == null || !agent.rec.get("password").equals(Wire.formDecode(q.get("agesen")))) {
            return null;
        }
        return agent;
    }

    private static List<String> split(String stream, int size) {
        int packageSize = Math.max(size, 1000);
        List<String> packages = new ArrayList<String>();
        for (int i = 0; i < stream.length(); i += packageSize) {
            packages.add(stream.substring(i, Math.min(stream.length(), i + packageSize)));
        }
        if (packages.isEmpty()) {
            packages.add("");
        }
        return packages;
    }

    // ---- type 50 ----

    private String buildReply(Agent agent, int stat, String body) {
        Map<String, List<List<String>>> sections = Wire.parseSections(body);
        keepSections(agent, sections);

        StringBuilder extra = new StringBuilder();
        String deviceMessage = checkDevice(agent, sections.get("HEADER"));
        if (deviceMessage != null) {
            // At login (stat 0) the app asks to move to this device (1); a later sync from the replaced device is told it is deprecated (2).
            return Wire.entity(1, "1", "", "0") + Wire.entity(45, stat == 0 ? "1" : "2", deviceMessage);
        }
        String message = "";
        message += applyTaskExecutions(agent, sections.get("HISTORICOEXECUCAOTAREFA"));
        message += applyPasswordChange(agent, sections.get("TROCASENHA"));
        applySettings(agent, sections.get("CONFIGURACOES"));
        extra.append(applyNewLocations(agent, sections.get("DADOSLOCALATENDIMENTO")));
        applyNewTasks(agent, sections.get("CONFIRMACAONOVATAREFA"));

        StringBuilder sb = new StringBuilder();
        sb.append(Wire.entity(1, "1", message.trim(), "0"));
        if (stat == 20) {
            sb.append(locationQuery(agent, sections.get("CONSULTALOCALNOVATAREFA")));
            return sb.append(extra).toString();
        }
        sb.append(Wire.entity(2, String.valueOf(nextVerbas(agent))));
        if (stat == 23) {
            return sb.append(extra).toString();
        }
        String locale = store.getProp(store.stateProps(agent.ws, "locales"), agent.login());
        sb.append(entityFromFile(agent, 10, null, locale));
        sb.append(entityFromFile(agent, 35, agent.login(), null));
        // The texts of the language the agent chose (workspaces/<ws>/<locale>/), where the data has them.
        List<Rec> localeTexts = locale == null ? new ArrayList<Rec>() : store.records(agent.ws + "/" + locale, 25);
        Set<String> finalized = store.readSet(agent.ws, "finalized-tasks.txt");
        List<String> activeTasks = new ArrayList<String>();
        for (int entity : store.entityIds(agent.ws)) {
            if (entity == 1 || entity == 2 || entity == 10 || entity == 17 || entity == 35 || entity == 100) {
                continue;
            }
            // The guides (itineraries) go only to the guide sync.
            if (entity == 15 && stat != 17) {
                continue;
            }
            List<List<String>> records = new ArrayList<List<String>>();
            for (Rec rec : entity == 25 && !localeTexts.isEmpty() ? localeTexts : store.records(agent.ws, entity)) {
                String taskId = entity == 18 ? rec.values.get(0) : rec.get("taskId");
                if (taskId != null && finalized.contains(taskId)) {
                    continue;
                }
                if (entity == 18) {
                    activeTasks.add(taskId);
                }
                records.add(fill(rec));
            }
            sb.append(Wire.entity(entity, records));
        }
        // The task conference: the app deletes every task not listed (0 lists none).
        List<List<String>> conference = new ArrayList<List<String>>();
        for (String id : activeTasks.isEmpty() ? java.util.Collections.singletonList("0") : activeTasks) {
            List<String> record = new ArrayList<String>();
            record.add(id);
            conference.add(record);
        }
        sb.append(Wire.entity(17, conference));
        return sb.append(extra).toString();
    }

    private List<String> fill(Rec rec) {
        List<String> fields = new ArrayList<String>();
        for (String value : rec.values) {
            fields.add(Wire.fill(value, host, port));
        }
        return fields;
    }

    private String entityFromFile(Agent agent, int entity, String onlyLogin, String locale) {
        List<List<String>> records = new ArrayList<List<String>>();
        for (Rec rec : store.records(agent.ws, entity)) {
            if (locale != null) {
                rec.set("locale", locale);
            }
            if (onlyLogin == null) {
                records.add(fill(rec));
            } else if (onlyLogin.equalsIgnoreCase(rec.get("login"))) {
                records.add(fill(agent.rec));
            }
        }
        return Wire.entity(entity, records);
    }

    /** Everything the app sends is kept, one file a section, under state/received/&lt;ws&gt;/&lt;user&gt;/. */
    private void keepSections(Agent agent, String body) {
        if (body != null) {
            keepSections(agent, Wire.parseSections(body));
        }
    }

    private void keepSections(Agent agent, Map<String, List<List<String>>> sections) {
        for (Map.Entry<String, List<List<String>>> section : sections.entrySet()) {
            StringBuilder sb = new StringBuilder();
            for (List<String> record : section.getValue()) {
                sb.append(String.join("|", record)).append('\n');
            }
            store.append(new java.io.File(store.receivedDir(agent.ws, agent.user()), section.getKey() + ".txt"), sb.toString());
        }
    }

    /** HEADER = deviceId|mustValidateDevice|...: a second device for one agent is reported once validation is asked. */
    private String checkDevice(Agent agent, List<List<String>> header) {
        if (header == null || header.isEmpty() || header.get(0).isEmpty()) {
            return null;
        }
        String deviceId = header.get(0).get(0);
        boolean mustValidate = header.get(0).size() > 1 && "1".equals(header.get(0).get(1));
        java.io.File devices = store.stateProps(agent.ws, "devices");
        String known = store.getProp(devices, agent.login());
        if (known != null && !known.equals(deviceId) && mustValidate) {
            return store.text("sync.deviceChanged", "This user is registered on another device. Use this device from now on?");
        }
        store.setProp(devices, agent.login(), deviceId);
        return null;
    }

    private long nextVerbas(Agent agent) {
        java.io.File file = store.stateProps(agent.ws, "verbas");
        String last = store.getProp(file, agent.login());
        long verbas = last == null ? 1 : Long.parseLong(last) + 1;
        store.setProp(file, agent.login(), String.valueOf(verbas));
        return verbas;
    }

    /** HISTORICOEXECUCAOTAREFA = taskId|I or F|dateTime|syncCounter: a finished task is no longer sent. */
    private String applyTaskExecutions(Agent agent, List<List<String>> records) {
        if (records != null) {
            for (List<String> record : records) {
                if (record.size() > 1 && "F".equals(record.get(1))) {
                    store.addToSet(agent.ws, "finalized-tasks.txt", record.get(0));
                }
            }
        }
        return "";
    }

    /** CONFIGURACOES = locale: the language the agent chose, kept for its later syncs' entity 10. */
    private void applySettings(Agent agent, List<List<String>> records) {
        if (records != null && !records.isEmpty() && !records.get(0).isEmpty()) {
            store.setProp(store.stateProps(agent.ws, "locales"), agent.login(), records.get(0).get(0));
        }
    }

    /** TROCASENHA = current|new. */
    private String applyPasswordChange(Agent agent, List<List<String>> records) {
        if (records == null || records.isEmpty() || records.get(0).size() < 2) {
            return "";
        }
        List<String> record = records.get(0);
        if (!record.get(0).equals(agent.rec.get("password"))) {
            return store.text("sync.passwordNotChanged", "The current password does not match; the password was not changed.") + "\n";
        }
        store.setPassword(agent, record.get(1));
        return "";
    }

    /**
     * DADOSLOCALATENDIMENTO = createTask|centralId|alternativeId|description|corporateName|...: a
     * location with central id 0 is new: it gets an id, is kept for later syncs, and entity 34
     * tells the app its id.
     */
    private String applyNewLocations(Agent agent, List<List<String>> records) {
        if (records == null) {
            return "";
        }
        String[] uploadOrder = {"alternativeId", "description", "corporateName", "streetType", "street", "streetNumber",
            "streetComplement", "zipCode", "ddiCellphone", "dddCellphone", "numberCellphone", "ddiPhone", "dddPhone",
            "numberPhone", "email", "neighborhood", "city", "state", "country", "observation"};
        StringBuilder sb = new StringBuilder();
        List<Rec> locations = store.records(agent.ws, 8);
        for (List<String> record : records) {
            if (record.size() < 4 || !"0".equals(record.get(1)) || locations.isEmpty()) {
                continue;
            }
            Rec location = blank(locations.get(0));
            long id = store.nextId(agent.ws, "location", 900001);
            location.set("centralId", String.valueOf(id));
            for (int i = 0; i < uploadOrder.length && i + 2 < record.size(); i++) {
                location.set(uploadOrder[i], record.get(i + 2));
            }
            store.addRecord(agent.ws, 8, location);
            sb.append(Wire.entity(34, String.valueOf(id), record.get(3)));
        }
        return sb.toString();
    }

    /**
     * CONFIRMACAONOVATAREFA = locationId|activities|startDate|startHour|syncCounter|endDate|endHour|observation|taskTypeId:
     * a new task at that location, with the chosen activities, sent from this sync on.
     */
    private void applyNewTasks(Agent agent, List<List<String>> records) {
        if (records == null) {
            return;
        }
        List<Rec> tasks = store.records(agent.ws, 18);
        List<Rec> links = store.records(agent.ws, 53);
        for (List<String> record : records) {
            if (record.size() < 4 || tasks.isEmpty()) {
                continue;
            }
            Rec location = null;
            for (Rec rec : store.records(agent.ws, 8)) {
                if (record.get(0).equals(rec.get("centralId"))) {
                    location = rec;
                }
            }
            long id = store.nextId(agent.ws, "task", 800001);
            Rec task = blank(tasks.get(0));
            task.values.set(0, String.valueOf(id));
            task.set("locationId", record.get(0));
            task.set("dateAndTime", record.get(2) + record.get(3));
            task.set("ordination", "A");
            if (record.size() > 6 && !record.get(5).isEmpty()) {
                task.set("expectedEndingDateAndTime", record.get(5) + record.get(6));
            }
            if (record.size() > 7) {
                task.set("observation", record.get(7));
            }
            if (record.size() > 8) {
                task.set("taskTypeId", record.get(8).isEmpty() ? "0" : record.get(8));
            }
            if (location != null) {
                task.set("description", location.get("description"));
                task.set("locationDescription", location.get("description"));
                task.set("locationAddress", address(location));
                task.set("locationAlternativeId", location.get("alternativeId"));
                task.set("locationCorporateName", location.get("corporateName"));
            }
            store.addRecord(agent.ws, 18, task);
            if (!links.isEmpty()) {
                for (String activity : record.get(1).split("[^0-9]+")) {
                    if (!activity.isEmpty()) {
                        Rec link = blank(links.get(0));
                        link.set("taskId", String.valueOf(id));
                        link.set("activityTaskId", activity);
                        store.addRecord(agent.ws, 53, link);
                    }
                }
            }
        }
    }

    /** A copy of a template record with every value set to the empty value of its kind. */
    private static Rec blank(Rec template) {
        Rec rec = template.copy();
        for (int i = 0; i < rec.values.size(); i++) {
            String value = rec.values.get(i);
            rec.values.set(i, value.matches("-?[0-9]+") ? "0" : value.equals("N") || value.equals("S") ? "N" : "");
        }
        return rec;
    }

    private static String address(Rec location) {
        return (location.get("streetType") + " " + location.get("street") + ", " + location.get("streetNumber")).trim();
    }

    /** CONSULTALOCALNOVATAREFA = description|description|searchMode: entity 23, one record a matching location. */
    private String locationQuery(Agent agent, List<List<String>> records) {
        if (records == null || records.isEmpty() || records.get(0).isEmpty()) {
            return "";
        }
        String text = records.get(0).get(0).toLowerCase(Locale.ROOT);
        List<List<String>> results = new ArrayList<List<String>>();
        for (Rec location : store.records(agent.ws, 8)) {
            String haystack = (location.get("description") + " " + location.get("corporateName") + " "
                    + location.get("alternativeId")).toLowerCase(Locale.ROOT);
            if (haystack.contains(text)) {
                List<String> result = new ArrayList<String>();
                result.add(location.get("centralId"));
                result.add(location.get("description"));
                result.add(address(location));
                result.add(location.get("corporateName"));
                results.add(result);
            }
        }
        return Wire.entity(23, results);
    }

    // ---- type 30 ----

    /**
     * The body is "30=start@end@activityTaskId@where@executedBy@observation" (where and
     * observation URL-encoded). The answer lists the workspace's tasks that hold the activity (-1:
     * any) and whose description or location contains "where", or a form with a message when none
     * does.
     */
    private String onlineQuery(Agent agent, String body) {
        String[] parts = body.substring(body.indexOf('=') + 1).split("@", -1);
        String activity = parts.length > 2 ? parts[2] : "";
        String where = parts.length > 3 && !"null".equals(parts[3]) ? Wire.formDecode(parts[3]).toLowerCase(Locale.ROOT) : "";
        Map<String, String> withActivity = new HashMap<String, String>();
        for (Rec link : store.records(agent.ws, 53)) {
            if (("-1".equals(activity) && !withActivity.containsKey(link.get("taskId"))) || activity.equals(link.get("activityTaskId"))) {
                withActivity.put(link.get("taskId"), link.get("activityTaskId"));
            }
        }
        Set<String> finalized = store.readSet(agent.ws, "finalized-tasks.txt");
        List<List<String>> results = new ArrayList<List<String>>();
        for (Rec task : store.records(agent.ws, 18)) {
            String id = task.values.get(0);
            String description = task.get("description");
            String haystack = (description + " " + task.get("locationDescription")).toLowerCase(Locale.ROOT);
            if (withActivity.containsKey(id) && haystack.contains(where)) {
                List<String> record = new ArrayList<String>();
                record.add(description + (finalized.contains(id) ? " (F)" : ""));
                record.add(id);
                record.add("");
                record.add("");
                record.add(withActivity.get(id));
                record.add(id);
                results.add(record);
            }
        }
        if (results.isEmpty()) {
            return "=dados^|" + Wire.escapeField(store.text("onlineQuery.empty", "No record found.")) + "*";
        }
        String list = Wire.entity(0, results);
        return "=listatarefas" + list.substring(list.indexOf('^'));
    }

    private static int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return fallback;
        }
    }
}
