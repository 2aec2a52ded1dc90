/*
 * Robolectric tests that drive a DataManSession over DataManSessionTest.FakeDevice. Each test
 * connects, then pumps the main looper and sleeps in short rounds until the session is Connected,
 * makes the device send framed messages, and pumps again until its listeners have fired. Every
 * test must assign session, because tearDown disconnects it before shutting down the fake device's
 * reply executor and the collector's executor. The last test goes through BaseReader instead of
 * building the session by reflection.
 */
package com.solvilio.dataman.sdk;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.widget.LinearLayout;

import com.solvilio.reader.BaseReader;
import com.solvilio.reader.ReadResultList;
import com.solvilio.reader.protocol.ResultCollector;
import com.solvilio.reader.protocol.ResultEntry;
import com.solvilio.reader.protocol.ResultList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Read results sent by the device reach the app's listener through the session's main-looper
 * events and a ResultCollector, as BaseReader wires them.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultCollectorTest {

    private final DataManSessionTest.FakeDevice device = new DataManSessionTest.FakeDevice();
    /**
     * Runs the collector's work; read() never shuts it down, so its awaitTermination call waits
     * the full 10 ms and returns false, serving as a pause that gives this executor's thread time
     * to run.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final List<ResultList> delivered = new ArrayList<>();
    private DataManSession session;

    @After
    public void tearDown() {
        session.disconnect();
        device.replies.shutdownNow();
        executor.shutdownNow();
    }

    private static String resultXml(String status, String base64) {
        return "<?xml version=\"1.0\"?>\r\n<result id=\"3\" image_id=\"3\" version=\"1\">\r\n<general>\r\n"
                + "<status>" + status + "</status>\r\n<full_string encoding=\"base64\">" + base64 + "</full_string>\r\n"
                + "<symbology>QR</symbology>\r\n<decode_time>0</decode_time>\r\n</general>\r\n</result>\r\n";
    }

    private ReadResultList read(String xml) throws Exception {
        // The frame leaves the checksum type and command id empty and puts 3 where the parser test
        // reads the response id; the XML's length follows the status, then CRLF and the XML
        // itself.
        device.send("||::3[3]" + xml.length() + "\r\n" + xml);
        // Up to 300 rounds of idling the main looper, which runs the session's posted events, each
        // followed by a 10 ms pause; the loop stops as soon as a list arrives, so a lost result
        // fails the size check after about three seconds.
        for (int i = 0; i < 300 && delivered.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            executor.awaitTermination(10, TimeUnit.MILLISECONDS);
        }
        assertEquals(1, delivered.size());
        // Removing the list leaves delivered empty, so the next read() waits for a fresh one.
        return ReadResultList.parse(delivered.remove(0));
    }

    @Test
    public void readResultsReachTheListener() throws Exception {
        // The Connection constructor is reached by reflection so that the fake device stands in
        // for the real link.
        Constructor<DataManSession> constructor = DataManSession.class.getDeclaredConstructor(Connection.class);
        constructor.setAccessible(true);
        session = constructor.newInstance(device);
        session.setResultTypes(EnumSet.of(ResultFlags.READ_XML));
        ResultCollector collector = new ResultCollector(session, EnumSet.of(ResultFlags.READ_XML), executor);
        collector.setResultListener(new ResultCollector.ResultListener() {
            @Override
            public void onResultList(ResultList results) {
                delivered.add(results);
            }

            @Override
            public void onResultEntry(ResultEntry entry) {
            }
        });
        // connect returns before the session reaches Connected, so the loop pumps up to 500 rounds
        // of 10 ms.
        assertTrue(session.connect("admin", ""));
        for (int i = 0; i < 500 && session.getState() != ConnectionState.Connected; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        ReadResultList good = read(resultXml("GOOD READ", "Q09ERS0xMjM="));
        assertTrue(good.getResult(0).getGoodRead());
        // The full_string is sent base64-encoded, and the listener sees its decoded text.
        assertEquals("CODE-123", good.getResult(0).getData());

        // A BAD READ with an empty full_string still yields one result, marked as not a good read.
        ReadResultList bad = read(resultXml("BAD READ", ""));
        assertEquals(1, bad.getCount());
        assertFalse(bad.getResult(0).getGoodRead());
    }

    @Test
    public void statusEventsReachTheListenersTheSessionOffers() throws Exception {
        Constructor<DataManSession> constructor = DataManSession.class.getDeclaredConstructor(Connection.class);
        constructor.setAccessible(true);
        session = constructor.newInstance(device);
        final List<String> events = new ArrayList<>();
        session.addReadyListener(source -> events.add("online"));
        session.addReaderOfflineListener(source -> events.add("offline"));
        session.addUnknownEventListener((source, text) -> events.add(text));
        assertTrue(session.connect("admin", ""));
        for (int i = 0; i < 500 && session.getState() != ConnectionState.Connected; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // No listener matches a battery event, so the unknown-event listener receives this raw XML
        // as its text.
        String battery = "<event><battery>80</battery></event>";
        for (String xml : new String[] {"<event><connection><status>online</status></connection></event>",
                "<event><connection><status>offline</status></connection></event>", battery}) {
            device.send("||::0[12]" + xml.length() + "\r\n" + xml);
        }
        for (int i = 0; i < 300 && events.size() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // The three events arrive in the order they were sent.
        assertEquals(Arrays.asList("online", "offline", battery), events);
    }

    @Test
    public void triggerOffWithNothingDecodedReportsANoReadToAReaderOverTheCamera() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The camera permission is granted in the shadow application before the reader is made.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        LinearLayout container = new LinearLayout(activity);
        activity.setContentView(container);
        BaseReader reader = BaseReader.create(activity, 0, 0, container);
        final List<ReadResultList> reads = new ArrayList<>();
        reader.setListener(new BaseReader.ConnectionListener() {
            @Override
            public void onReadResultReceived(BaseReader reader, ReadResultList resultList) {
                reads.add(resultList);
            }

            @Override
            public void onConnectionStateChanged(BaseReader reader) {
            }
        });
        // Taking the reader's session lets tearDown disconnect it as in the other tests.
        session = reader.getDevice();
        reader.connect(null);
        for (int i = 0; i < 500 && session.getState() != ConnectionState.Connected; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        reader.triggerOn();
        // Triggering off with nothing decoded must still deliver exactly one list, whose first
        // result is not a good read.
        reader.triggerOff();
        for (int i = 0; i < 300 && reads.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals(1, reads.size());
        assertFalse(reads.get(0).getResult(0).getGoodRead());
    }
}
