/*
 * Tests DataManSession's command protocol over a Connection implemented by FakeDevice. The session
 * writes frames "||0:id;1>text\r\n"; FakeDevice records each text and, unless told otherwise,
 * queues "||:id[status]\r\n" on toHost, which the session's reader takes from through read. Tests
 * call connect, poll until the state is Connected, then find a pending command by its text to
 * learn its id and push hand-made responses with send. No listener is registered, and the Handler
 * is created without running a constructor. tearDown disconnects the session and stops the reply
 * executor.
 */
package com.solvilio.dataman.sdk;

import android.os.Handler;

import com.solvilio.dataman.sdk.exceptions.InvalidCommandException;
import com.solvilio.dataman.sdk.exceptions.InvalidParameterException;
import com.solvilio.dataman.sdk.exceptions.UnknownStatusException;

import org.junit.After;
import org.junit.Test;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.LockSupport;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Drives DataManSession against a device stand-in behind the Connection interface. No listener is
 * registered, so nothing is posted to the session's handler.
 */
public class DataManSessionTest {

    /**
     * JUnit creates a new test instance for each test, so every test starts with an empty
     * FakeDevice.
     */
    private final FakeDevice device = new FakeDevice();
    private DataManSession session;

    @After
    public void tearDown() {
        // The session is null when a test fails before creating it.
        if (session != null) {
            session.disconnect();
        }
        // shutdownNow also drops replies that are scheduled but not yet sent.
        device.replies.shutdownNow();
    }

    @Test
    public void handshakeCommandsAreFramedAndAnswered() throws Exception {
        session = newSession(device);
        session.setResultTypes(EnumSet.of(ResultFlags.READ_XML, ResultFlags.IMAGE));

        connect();

        // FakeDevice answers every handshake command with status 0, so all five commands are sent
        // in this order. The result-type value follows from the two flags set above.
        assertEquals(Arrays.asList("SET COM.DMCC-RESPONSE 1", "SET COM.DMCC-HEADER 1", "SET DATA.RESULT-TYPE 10",
                "SET COM.DMCC-EVENT 255", "COM.BUFFER-START-SEND"), device.received);
    }

    @Test
    public void responseTextCompletesItsCommand() throws Exception {
        session = newSession(device);
        connect();
        // Without noReply, FakeDevice would answer on its own with status 0 and no text before the
        // test's own response arrives.
        device.noReply("GET DEVICE.TYPE");

        session.sendCommand("GET DEVICE.TYPE");
        Command command = pending("GET DEVICE.TYPE");
        // Status 0 goes in brackets after the command id, and the text after the closing bracket
        // becomes the response text.
        device.send("||:" + command.getId() + "[0]MX-Mobile\r\n");

        CommandResponse response = command.waitForResponse(2000);
        assertEquals(null, response.getError());
        assertEquals("MX-Mobile", response.getText());
    }

    @Test
    public void binaryResponseIsReadToItsAnnouncedLength() throws Exception {
        session = newSession(device);
        connect();
        device.noReply("IMAGE.SEND");

        session.sendCommand("IMAGE.SEND", null, 2000, true, null);
        Command command = pending("IMAGE.SEND");
        // The header text "5" announces the body length, and the five bytes that follow are read
        // as the response data.
        device.send("||:" + command.getId() + "[0]5\r\nABCDE");

        CommandResponse response = command.waitForResponse(2000);
        assertEquals("ABCDE", new String(response.getData(), StandardCharsets.US_ASCII));
    }

    @Test
    public void errorStatusesBecomeTheirExceptions() throws Exception {
        session = newSession(device);
        connect();
        // Statuses 101 and 102 map to specific exceptions, and an unrecognised status such as 999
        // maps to UnknownStatusException.
        Object[][] cases = {{"101", InvalidCommandException.class}, {"102", InvalidParameterException.class},
                {"999", UnknownStatusException.class}};
        for (Object[] c : cases) {
            // Each case uses a different command text, so pending finds the command sent in this
            // iteration.
            String text = "SET SYMBOL.QR " + c[0];
            device.noReply(text);
            session.sendCommand(text);
            Command command = pending(text);
            device.send("||:" + command.getId() + "[" + c[0] + "]\r\n");

            Exception error = command.waitForResponse(2000).getError();
            assertEquals(c[1], error.getClass());
        }
    }

    @Test
    public void unansweredCommandTimesOutAndLeavesThePendingList() throws Exception {
        session = newSession(device);
        connect();
        device.noReply("TRIGGER ON");

        // The command's own 300 ms timeout expires well within the 3000 ms wait, which yields a
        // TimeoutException and removes the command from the pending map.
        session.sendCommand("TRIGGER ON", null, 300, false, null);
        Command command = pending("TRIGGER ON");

        assertTrue(command.waitForResponse(3000).getError() instanceof TimeoutException);
        assertFalse(session.getPendingCommands().containsKey(command.getId()));
    }

    @Test
    public void rejectedHandshakeLeavesTheSessionDisconnected() throws Exception {
        session = newSession(device);
        // The first handshake command is rejected with 101. connect still returns true, and the
        // close happens afterwards, so the test polls for it.
        device.reply("SET COM.DMCC-RESPONSE 1", "101");

        assertTrue(session.connect("admin", ""));
        // Polls for up to about three seconds for the connection to be closed.
        for (int i = 0; i < 300 && !device.closed; i++) {
            Thread.sleep(10);
        }

        assertTrue(device.closed);
        assertEquals(ConnectionState.Disconnected, session.getState());
        // Only the first handshake command was written; the rejection stopped the rest.
        assertEquals(Arrays.asList("SET COM.DMCC-RESPONSE 1"), device.received);
    }

    /**
     * connect returns before the handshake ends, so the state is polled up to 500 times at 10 ms,
     * about five seconds.
     */
    private void connect() throws InterruptedException {
        assertTrue(session.connect("admin", ""));
        for (int i = 0; i < 500 && session.getState() != ConnectionState.Connected; i++) {
            Thread.sleep(10);
        }
        assertEquals(ConnectionState.Connected, session.getState());
    }

    /**
     * Polls up to 200 times at 5 ms, about one second, holding the map's monitor while iterating,
     * and fails the test if no pending command has that text.
     */
    private Command pending(String text) throws InterruptedException {
        Map<Integer, Command> commands = session.getPendingCommands();
        for (int i = 0; i < 200; i++) {
            synchronized (commands) {
                for (Command command : commands.values()) {
                    if (command.getCommandText().equals(text)) {
                        return command;
                    }
                }
            }
            Thread.sleep(5);
        }
        throw new AssertionError("Command never sent: " + text);
    }

    /**
     * The handler is only used to post listener calls; these tests register none, so an
     * uninitialised instance stands in for one (android.os.Looper needs native code).
     */
    private static DataManSession newSession(Connection connection) throws Exception {
        // Reads the Unsafe singleton so that allocateInstance can create a Handler without running
        // any constructor. The session's constructor that takes a Connection and a Handler is then
        // made accessible.
        Field unsafeField = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Handler handler = (Handler) ((sun.misc.Unsafe) unsafeField.get(null)).allocateInstance(Handler.class);
        Constructor<DataManSession> constructor = DataManSession.class.getDeclaredConstructor(Connection.class, Handler.class);
        constructor.setAccessible(true);
        return constructor.newInstance(connection, handler);
    }

    /**
     * Answers each command frame "||0:id;1>text" with "||:id[status]" shortly after it is written,
     * status 0 unless set otherwise; an empty status means no answer.
     */
    static class FakeDevice implements Connection {
        /**
         * Group 1 is the command id and group 2 the command text. matches requires the whole write
         * to be a single frame ending in CRLF; any other write is ignored but still reported as
         * written.
         */
        private static final Pattern FRAME = Pattern.compile("\\|\\|0:(\\d+);1>(.*)\r\n");
        /**
         * read compares against this array by identity, so only disconnect, never a send call,
         * makes read return -1.
         */
        private static final byte[] CLOSED = new byte[0];

        /**
         * write may run on a session thread while the test thread reads this list, hence the
         * copy-on-write list.
         */
        final List<String> received = new CopyOnWriteArrayList<>();
        final ScheduledExecutorService replies = Executors.newSingleThreadScheduledExecutor();
        private final BlockingQueue<byte[]> toHost = new LinkedBlockingQueue<>();
        private final Map<String, String> statuses = new ConcurrentHashMap<>();
        /**
         * Both flags are read from threads other than the one that sets them, hence volatile.
         */
        volatile boolean closed;
        volatile boolean answerInWrite;

        void reply(String command, String status) {
            statuses.put(command, status);
        }

        void noReply(String command) {
            reply(command, "");
        }

        /**
         * Queues one chunk, and each chunk is returned by exactly one read call.
         */
        void send(String data) {
            toHost.add(data.getBytes(StandardCharsets.US_ASCII));
        }

        @Override
        public void connect(String username, String password, int timeoutMs) {
        }

        @Override
        public boolean disconnect() {
            // Sets closed and wakes a read blocked in take by queuing the CLOSED marker.
            closed = true;
            toHost.add(CLOSED);
            return true;
        }

        @Override
        public Date getLastActivity() {
            return new Date();
        }

        @Override
        public int read(byte[] dataBuffer, int startIndex, int maxLength) {
            try {
                // Blocks until a chunk is queued; an interrupt also ends reading with -1.
                byte[] chunk = toHost.take();
                if (chunk == CLOSED) {
                    return -1;
                }
                System.arraycopy(chunk, 0, dataBuffer, startIndex, chunk.length);
                return chunk.length;
            } catch (InterruptedException e) {
                return -1;
            }
        }

        @Override
        public boolean write(byte[] dataBuffer, int startIndex, int length) {
            Matcher frame = FRAME.matcher(new String(dataBuffer, startIndex, length, StandardCharsets.US_ASCII));
            if (frame.matches()) {
                final String id = frame.group(1);
                received.add(frame.group(2));
                // A command with no status set gets "0"; an empty status means no reply is sent.
                final String status = statuses.containsKey(frame.group(2)) ? statuses.get(frame.group(2)) : "0";
                if (answerInWrite && !status.isEmpty()) {
                    // The reply can be read before write returns, as with the camera connector.
                    send("||:" + id + "[" + status + "]\r\n");
                    // Holding write for 100 ms after queuing gives the reader time to handle the
                    // reply while the write is still in progress.
                    LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(100));
                } else if (!status.isEmpty()) {
                    // Otherwise the reply is sent 20 ms later on the single executor thread.
                    replies.schedule(new Runnable() {
                        @Override
                        public void run() {
                            send("||:" + id + "[" + status + "]\r\n");
                        }
                    }, 20, TimeUnit.MILLISECONDS);
                }
            }
            // Writes always report success, even when the bytes are not a command frame.
            return true;
        }

        @Override
        public DebugLogger getLogger() {
            return null;
        }
    }

    @Test
    public void replyReadBeforeTheWriteReturnsStillAnswersItsCommand() throws Exception {
        session = newSession(device);
        // Applies to every handshake command, so Connected is reached only if each reply read
        // during its write still completes its command.
        device.answerInWrite = true;

        connect();
    }
}
