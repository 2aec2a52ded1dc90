package localserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

/**
 * The server's files. The data folder holds:
 * <ul>
 * <li>server.properties: texts the server answers with and the public API tokens;</li>
 * <li>workspaces/&lt;ws&gt;/NN-name.txt: the records of entity NN sent by the sync ("name = value" lines in
 * wire order, "---" after each record);</li>
 * <li>files/: files served under /files/;</li>
 * <li>eca/&lt;name&gt;.xml: the results of the remote ECA connectors;</li>
 * <li>state/: written by the server: what the app changed (state/&lt;ws&gt;/...) and what it sent
 * (state/received/&lt;ws&gt;/&lt;user&gt;/...).</li>
 * </ul>
 * Every method is synchronized: the HTTP server runs handlers on several threads.
 */
final class DataStore {

    private final File root;

    DataStore(File root) {
        this.root = root;
    }

    File getRoot() {
        return root;
    }

    File file(String path) {
        return new File(root, path);
    }

    File stateDir(String ws) {
        File dir = new File(root, "state/" + ws);
        dir.mkdirs();
        return dir;
    }

    File receivedDir(String ws, String user) {
        File dir = new File(root, "state/received/" + ws + "/" + user);
        dir.mkdirs();
        return dir;
    }

    synchronized List<String> workspaces() {
        List<String> result = new ArrayList<String>();
        String[] names = new File(root, "workspaces").list();
        if (names != null) {
            Arrays.sort(names);
            for (String name : names) {
                if (new File(root, "workspaces/" + name).isDirectory()) {
                    result.add(name);
                }
            }
        }
        return result;
    }

    /** Entity ids for which the workspace (or its state) has records, in ascending order. */
    synchronized List<Integer> entityIds(String ws) {
        TreeMap<Integer, Boolean> ids = new TreeMap<Integer, Boolean>();
        for (File dir : new File[] {new File(root, "workspaces/" + ws), new File(root, "state/" + ws)}) {
            String[] names = dir.list();
            if (names == null) {
                continue;
            }
            for (String name : names) {
                Integer id = entityIdOf(name);
                if (id != null) {
                    ids.put(id, true);
                }
            }
        }
        return new ArrayList<Integer>(ids.keySet());
    }

    private static Integer entityIdOf(String fileName) {
        int i = 0;
        while (i < fileName.length() && Character.isDigit(fileName.charAt(i))) {
            i++;
        }
        if (i == 0 || !fileName.endsWith(".txt") || i >= fileName.length() || fileName.charAt(i) != '-') {
            return null;
        }
        return Integer.valueOf(fileName.substring(0, i));
    }

    /** The records of one entity: the shipped ones, then the ones the server added. */
    synchronized List<Rec> records(String ws, int entity) {
        List<Rec> result = new ArrayList<Rec>();
        for (File dir : new File[] {new File(root, "workspaces/" + ws), new File(root, "state/" + ws)}) {
            String[] names = dir.list();
            if (names == null) {
                continue;
            }
            Arrays.sort(names);
            for (String name : names) {
                Integer id = entityIdOf(name);
                if (id != null && id == entity) {
                    result.addAll(readRecords(new File(dir, name)));
                }
            }
        }
        return result;
    }

    static List<Rec> readRecords(File file) {
        List<Rec> result = new ArrayList<Rec>();
        Rec current = new Rec();
        for (String line : readLines(file)) {
            String trimmed = line.trim();
            if (trimmed.startsWith("#") || trimmed.isEmpty()) {
                continue;
            }
            if (trimmed.equals("---")) {
                result.add(current);
                current = new Rec();
                continue;
            }
            int eq = line.indexOf('=');
            if (eq < 0) {
                continue;
            }
            current.add(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
        }
        if (!current.names.isEmpty()) {
            result.add(current);
        }
        return result;
    }

    /** Adds a record to state/&lt;ws&gt;/NN-added.txt, so later syncs send it too. */
    synchronized void addRecord(String ws, int entity, Rec rec) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rec.names.size(); i++) {
            sb.append(rec.names.get(i)).append(" = ").append(rec.values.get(i).replace('\n', ' ')).append('\n');
        }
        sb.append("---\n");
        append(new File(stateDir(ws), String.format("%02d-added.txt", entity)), sb.toString());
    }

    synchronized Set<String> readSet(String ws, String name) {
        return new LinkedHashSet<String>(readLines(new File(stateDir(ws), name)));
    }

    synchronized void addToSet(String ws, String name, String value) {
        if (!readSet(ws, name).contains(value)) {
            append(new File(stateDir(ws), name), value + "\n");
        }
    }

    synchronized Properties props(File file) {
        Properties p = new Properties();
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                p.load(in);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return p;
    }

    synchronized String getProp(File file, String key) {
        return props(file).getProperty(key);
    }

    synchronized void setProp(File file, String key, String value) {
        Properties p = props(file);
        if (value == null) {
            p.remove(key);
        } else {
            p.setProperty(key, value);
        }
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            p.store(out, null);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    File stateProps(String ws, String name) {
        return new File(stateDir(ws), name + ".properties");
    }

    File globalProps(String name) {
        File dir = new File(root, "state");
        dir.mkdirs();
        return new File(dir, name + ".properties");
    }

    /** A new id, above every id the server handed out for this key. */
    synchronized long nextId(String ws, String key, long first) {
        File f = stateProps(ws, "ids");
        String last = getProp(f, key);
        long id = last == null ? first : Long.parseLong(last) + 1;
        setProp(f, key, String.valueOf(id));
        return id;
    }

    String text(String key, String fallback) {
        return props(new File(root, "server.properties")).getProperty(key, fallback);
    }

    // ---- agents ----

    /** The agent record whose login is "user.ws", with the password the app may have changed since. */
    synchronized Rec findAgent(String ws, String login) {
        for (Rec rec : records(ws, 35)) {
            if (login.equalsIgnoreCase(rec.get("login"))) {
                String changed = getProp(stateProps(ws, "passwords"), rec.get("login"));
                if (changed != null) {
                    rec.set("password", changed);
                }
                return rec;
            }
        }
        return null;
    }

    /** Finds "user.ws" or, given a user and a workspace, "user" in workspace ws. */
    synchronized Agent agent(String ws, String user) {
        if (ws == null || user == null || !workspaces().contains(ws)) {
            return null;
        }
        String login = user.toLowerCase().endsWith("." + ws.toLowerCase()) ? user : user + "." + ws;
        Rec rec = findAgent(ws, login);
        return rec == null ? null : new Agent(ws, rec);
    }

    /** Finds a full login "user.ws". */
    synchronized Agent agentByLogin(String login) {
        if (login == null || login.lastIndexOf('.') < 0) {
            return null;
        }
        return agent(login.substring(login.lastIndexOf('.') + 1), login);
    }

    synchronized void setPassword(Agent agent, String password) {
        setProp(stateProps(agent.ws, "passwords"), agent.rec.get("login"), password);
        agent.rec.set("password", password);
    }

    // ---- sessions (access tokens of the auth server) ----

    synchronized String newSession(Agent agent) {
        String token = Wire.randomToken();
        setProp(globalProps("sessions"), token, agent.ws + "\t" + agent.rec.get("login"));
        return token;
    }

    synchronized Agent session(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        String value = getProp(globalProps("sessions"), token);
        if (value == null) {
            return null;
        }
        String[] parts = value.split("\t");
        return agent(parts[0], parts[1]);
    }

    // ---- plain files ----

    static List<String> readLines(File file) {
        if (!file.exists()) {
            return new ArrayList<String>();
        }
        try {
            return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    static byte[] readBytes(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    synchronized void append(File file, String text) {
        append(file, text.getBytes(StandardCharsets.UTF_8));
    }

    synchronized void append(File file, byte[] data) {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file, true)) {
            out.write(data);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Keeps one request the app sent, under state/received/&lt;ws&gt;/&lt;user&gt;/requests.log. */
    void logRequest(String ws, String user, String what, String body) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        append(new File(receivedDir(ws, user), "requests.log"), "[" + time + "] " + what + "\n" + (body == null ? "" : body) + "\n\n");
    }

    /** One record of an entity file: the field names and values in wire order. */
    static final class Rec {
        final List<String> names = new ArrayList<String>();
        final List<String> values = new ArrayList<String>();

        void add(String name, String value) {
            names.add(name);
            values.add(value);
        }

        String get(String name) {
            int i = names.indexOf(name);
            return i < 0 ? null : values.get(i);
        }

        void set(String name, String value) {
            int i = names.indexOf(name);
            if (i >= 0) {
                values.set(i, value == null ? "" : value);
            }
        }

        Rec copy() {
            Rec rec = new Rec();
            rec.names.addAll(names);
            rec.values.addAll(values);
            return rec;
        }
    }

    /** A user of a workspace: the workspace and the agent record (entity 35). */
    static final class Agent {
        final String ws;
        final Rec rec;

        Agent(String ws, Rec rec) {
            this.ws = ws;
            this.rec = rec;
        }

        String login() {
            return rec.get("login");
        }

        String user() {
            String login = login();
            return login.lastIndexOf('.') < 0 ? login : login.substring(0, login.lastIndexOf('.'));
        }

        String id() {
            return rec.get("centralId");
        }
    }
}
