package com.solvilio.dataman.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.solvilio.dataman.sdk.exceptions.ChecksumException;
import com.solvilio.dataman.sdk.exceptions.CommandCancelledException;
import com.solvilio.dataman.sdk.exceptions.InvalidCommandException;
import com.solvilio.dataman.sdk.exceptions.InvalidParameterException;
import com.solvilio.dataman.sdk.exceptions.ParameterRejectedException;
import com.solvilio.dataman.sdk.exceptions.ReaderOfflineException;
import com.solvilio.dataman.sdk.exceptions.UnknownStatusException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * DataManSession handles the communication with the device and allows to send commands and handle the responses.
 * {@link #addOnlineListener(OpenListener)} sets the callback for when the connection was successfully established.
 * Once the connection is established, the user can make use of a number of commands:
 * {@link #sendCommand(String, ResponseListener)} sends the command, and upon completion gives the response
 * via a {@link ResponseListener}.
 * {@link #sendCommand(String, byte[], int, boolean, ResponseListener)} - same as sendCommand(String, ResponseListener),
 * but allows to upload binary data and sets a custom timeout.
 */
public class DataManSession {
    /**
     * This counter is static, so command ids are unique across all sessions in the process.
     */
    private static AtomicInteger nextCommandId = new AtomicInteger(0);

    private final String username = "admin";

    private final String password = "";

    /**
     * Read and written from the caller, the connect thread, the reader, the writer and the
     * disconnect threads.
     */
    private volatile ConnectionState state = ConnectionState.Disconnected;

    /**
     * Synchronized because the writer thread adds entries while the reader thread removes them.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, Command> pendingCommands = Collections.synchronizedMap(new HashMap<Integer, Command>());

    private ExecutorService writeExecutor;

    private ScheduledExecutorService commandScheduler;

    private ScheduledExecutorService scheduler;

    private ExecutorService readExecutor;

    private DmccParser dmccParser;

    private Context context;

    private Connection transport;

    private int commandTimeout;

    private int queryTimeout;

    private ReaderLoop readerLoop;

    private Charset charset = Charset.forName("US-ASCII");

    private ScheduledFuture<?> queryFuture;

    private boolean queryEnabled;


    private boolean keepAliveEnabled;

    private ScheduledFuture<?> keepAliveTask;

    /**
     * When true, COM.BUFFER-START-SEND is sent as the last handshake step.
     */
    private boolean bufferSend = true;

    /**
     * When non-empty, this is appended to the header of every command frame.
     */
    private String sessionTag;

    private EventDispatcher eventDispatcher;

    private Handler handler;

    private EnumSet<ResultFlags> resultTypes;

    private boolean textMode;

    /**
     * Holds the id of the outstanding SESSION.CLOSE command; -1 means none is pending.
     */
    private int autoResponseId = -1;

    /**
     * The chunk size for binary uploads; -1 writes the whole array at once.
     */
    private int readBufferSize = 4096;

    private List<String> history  = Collections.synchronizedList(new ArrayList<String>());


    private DataManSession(Connection transport, Handler handler) {
        this.transport = transport;
        // Events are dispatched through this handler. Without one, the main looper is used.
        if (handler == null) {
            handler = new android.os.Handler(Looper.getMainLooper());
        }
        this.handler = handler;
        eventDispatcher = new EventDispatcher(handler);
        commandTimeout = 5000;
        queryTimeout = 2000;
    }

    // Instantiates a DataManSession object with default Handler.
    private DataManSession(Connection transport) {
        this(transport, null);
    }

    /**
     * Creates a connection instance based on the Camera, meant to be used via Mobile Terminals.
     * @param context Context of the parent activity.
     * @param device First parameter passed to the camera connector.
     * @param port Second parameter passed to the camera connector.
     * @param container Container that will be used for displaying the camera view.
     * @return Instance of DataManSession using a CameraConnector.
     */
    public static DataManSession create(Context context, int device, int port, ViewGroup container) {
        CameraConnector connector = new CameraConnector(context, device, port);
        connector.setContainer(container);
        DataManSession session = new DataManSession(connector);
        // The camera transport takes binary uploads in a single write, with no chunking.
        session.readBufferSize = -1;
        return session;
    }

    /**
     * Returns the result flags used by the session.
     * @return EnumSet of the result types.
     */
    public EnumSet<ResultFlags> getResultTypes() {
        return resultTypes;
    }

    /**
     * Set the result types for the current session.
     * @param newTypes EnumSet of the types to apply.
     */
    public void setResultTypes(EnumSet<ResultFlags> newTypes) {
        // The setting is sent only while connected, and nothing waits for the reply. Otherwise the
        // value is just stored, and connect applies it during the handshake.
        if (state == ConnectionState.Connected) {
            sendCommand("SET DATA.RESULT-TYPE " + encodeResultTypes(newTypes), null);
        }
        resultTypes = newTypes;
    }

    /**
     * Returns the DebugLogger to be used by the transport.
     * @return DebugLogger used by the transport.
     */
    DebugLogger getTransportInfo() {
        return transport != null ? transport.getLogger() : null;
    }

    /**
     * Adds listener for online connection callback.
     * @param listener Callback for the Online event.
     */
    public void addOnlineListener(OpenListener listener) {
        eventDispatcher.setConnectedListener(listener);
    }

    /**
     * Adds listener for failed connection attempts.
     * @param listener Callback for the Connect Failed event.
     */
    public void addConnectFailedListener(ExceptionListener listener) {
        eventDispatcher.setErrorListener(listener);
    }

    /**
     * Adds listener for disconnection callback.
     * @param listener Callback for the Disconnected event.
     */
    public void addDisconnectedListener(DisconnectListener listener) {
        eventDispatcher.setDisconnectedListener(listener);
    }

    /**
     * Adds listener for xml result callback.
     * @param listener Callback for the XML Result event.
     */
    public void addXmlResultListener(TextEventListener listener) {
        eventDispatcher.setXmlResultListener(listener);
    }

    /**
     * Adds listener for image graphics callback.
     * @param listener Callback for the Image Graphics event.
     */
    public void addImageGraphicsListener(StatusListener listener) {
        eventDispatcher.setImageGraphicsListener(listener);
    }

    /**
     * Adds listener for code quality data callback.
     * @param listener Callback for the Code Quality event.
     */
    public void addCodeQualityListener(ResultListener listener) {
        eventDispatcher.setCodeQualityListener(listener);
    }

    /**
     * Adds listener for image callback.
     * @param listener Callback for the Image Received event.
     */
    public void addImageListener(ImageListener listener) {
        eventDispatcher.setImageListener(listener);
    }

    /**
     * Adds listener for read string callback.
     * @param listener Callback for the String Received event.
     */
    public void addReadStringListener(CodeStringListener listener) {
        eventDispatcher.setReadStringListener(listener);
    }

    /**
     * Adds listener for training result callback.
     * @param listener Callback for the Training Result event.
     */
    public void addTrainingResultListener(ErrorTextListener listener) {
        eventDispatcher.setTrainingResultListener(listener);
    }

    /**
     * Adds listener for statistics callback.
     * @param listener Callback for the Statistics event.
     */
    public void addStatisticsListener(MessageListener listener) {
        eventDispatcher.setStatisticsListener(listener);
    }

    /**
     * Adds listener for status events other than the reader's online and offline status.
     * @param listener Callback for the Unknown Event event.
     */
    public void addUnknownEventListener(TextListener listener) {
        eventDispatcher.setUnknownEventListener(listener);
    }

    /**
     * Adds listener for the progress of incoming binary data.
     * @param listener Callback for the Progress event.
     */
    public void addProgressListener(ProgressListener listener) {
        eventDispatcher.setResultDataListener(listener);
    }

    /**
     * Adds listener for bytes the parser rejects.
     * @param listener Callback for the Error Byte event.
     */
    public void addErrorByteListener(ByteListener listener) {
        eventDispatcher.setByteDataListener(listener);
    }

    /**
     * Adds listener for the reader's online status event.
     * @param listener Callback for the Ready event.
     */
    public void addReadyListener(ReadyListener listener) {
        eventDispatcher.setBusyListener(listener);
    }

    /**
     * Adds listener for the reader's offline status event.
     * @param listener Callback for the Reader Offline event.
     */
    public void addReaderOfflineListener(ConnectionListener listener) {
        eventDispatcher.setReadyListener(listener);
    }

    /**
     * Adds listener for a failed device type query.
     * @param listener Callback for the Closed event.
     */
    public void addClosedListener(ConnectedListener listener) {
        eventDispatcher.setClosedListener(listener);
    }

    Handler getHandler() {
        return handler;
    }

    Map<Integer, Command> getPendingCommands() {
        return pendingCommands;
    }

    /**
     * Connects with the default credentials and begins handling I/O
     *
     * @return true if connect initiated successfully
     */
    public boolean login() {
        return connect("admin", "");
    }

    /**
     * Connects to the device with the given credentials and begins handling I/O
     *
     * @param username Username
     * @param password Password
     * @return true if connect initiated successfully
     */
    public boolean connect(final String username, final String password) {
        // This allows only the move from Disconnected to Connecting. A second call while
        // connecting or connected returns false.
        synchronized (this) {
            if (state != ConnectionState.Disconnected) {
                return false;
            }
            state = ConnectionState.Connecting;
        }

        // Drops commands left over from an earlier connection before any new id is registered.
        pendingCommands.clear();
        final DataManSession session = this;
        // The connect runs on its own thread, so true means the attempt started, not that it
        // succeeded. The outcome arrives as the online or connect-failed event.
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Connect to device
                    transport.connect(username, password, commandTimeout);
                } catch (Exception e) {
                    // The state is reset before the error is reported, so the error listener can
                    // call connect() again.
                    state = ConnectionState.Disconnected;
                    eventDispatcher.notifyError(session, e);
                    return;
                }
                // These objects are rebuilt on every connect because cleanupConnection shuts the
                // executors down, and shut-down executors cannot be reused.
                dmccParser = new DmccParser(transport.getLogger());
                writeExecutor = Executors.newSingleThreadExecutor();
                commandScheduler = Executors.newScheduledThreadPool(0);
                scheduler = Executors.newSingleThreadScheduledExecutor();
                readExecutor = Executors.newSingleThreadExecutor();
                readerLoop = new ReaderLoop();
                // The reader loop must be running before the first sendCommandSync, because that
                // call blocks until the reader parses the matching response.
                readExecutor.execute(readerLoop);

                // Only the DMCC-RESPONSE and DMCC-HEADER steps are fatal; their exceptions are
                // rethrown, and the handler below tears the connection down. Result types, events
                // and buffered send only log a failure and the handshake goes on.
                try {
                    try {
                        // The state is still Connecting here, so the handshake must go through
                        // sendCommandSync, which accepts Connecting; queueCommand would drop these
                        // commands because it requires Connected.
                        sendCommandSync("SET COM.DMCC-RESPONSE 1", null, 5000, false);
                    } catch (Exception ex3) {
                        logEvent("Connect", String.format("Command failed: SET COM.DMCC-RESPONSE 1 (%s)", ex3.getMessage()));
                        throw ex3;
                    }
                    try {
                        sendCommandSync("SET COM.DMCC-HEADER 1", null, 5000, false);
                    } catch (Exception ex3) {
                        logEvent("Connect", String.format("Command failed: SET COM.DMCC-HEADER 1 (%s)", ex3.getMessage()));
                        throw ex3;
                    }
                    try {
                        // When setResultTypes was never called, resultTypes is null and encoding
                        // it throws; that is caught below and only logged, so connecting
                        // continues.
                        applyResultTypes(resultTypes);
                    } catch (Exception e) {
                        logEvent("Connect", String.format("Command failed: SetResultTypes (%s)", e.getMessage()));
                    }
                    try {
                        sendCommandSync("SET COM.DMCC-EVENT 255", null, 5000, false);
                    } catch (Exception ex3) {
                        logEvent("Connect", String.format("Command failed: SET COM.DMCC-EVENT 255 (%s)", ex3.getMessage()));
                    }
                    if (bufferSend) {
                        try {
                            sendCommandSync("COM.BUFFER-START-SEND", null, 5000, false);
                        } catch (Exception ex2) {
                            logEvent("Connect", String.format("Action failed: COM.BUFFER-START-SEND (%s)", ex2.getMessage()));
                        }
                    }

                    // disconnect() may have run while the handshake was in progress. In that case
                    // the state is not moved to Connected and no online event is raised.
                    synchronized (session) {
                    if(state != ConnectionState.Disconnecting && state != ConnectionState.Disconnected) {
                        // start battery reporter if enabled
                        if (keepAliveEnabled) {
                            // After a 30 s delay, the battery level is reported every 30 s until
                            // disconnect cancels the task.
                            keepAliveTask = scheduler.scheduleAtFixedRate(new BatteryReporter(), 30000, 30000, TimeUnit.MILLISECONDS);
                        }
                        state = ConnectionState.Connected;
                    }
                    else {
                        return;
                    }
                    }
                } catch (Exception e) {
                    // The state passes through Disconnecting so that a concurrent disconnect()
                    // returns early. Pending commands fail inside cleanup before the error event
                    // fires.
                    state = ConnectionState.Disconnecting;
                    transport.disconnect();
                    state = ConnectionState.Disconnected;

                    cleanupConnection();
                    eventDispatcher.notifyError(session, e);
                    return;
                }
                // This is raised only after the state is Connected, so commands sent from the
                // online callback are accepted by queueCommand.
                eventDispatcher.notifyOnline(session);
            }
        });
        return true;
    }

    /**
     * Disconnects from the device, which triggers the event on disconnect.
     */
    public void disconnect() {
        logEvent("disconnect", "Disconnect called state: " + this.state);
        synchronized (this) {
            if (state == ConnectionState.Disconnected || state == ConnectionState.Disconnecting) {
                return;
            }
            state = ConnectionState.Disconnecting;
        }

        logEvent("disconnect", "Disconnecting...");

        // cancel keep alive task
        if (keepAliveEnabled && keepAliveTask != null) {
            keepAliveTask.cancel(false);
        }

        history.clear();

        // USB transports close the session politely with SESSION.CLOSE and finish when its reply
        // arrives, as handled in handleMessage, or when commandTimeout passes without a reply.
        // Other transports, or a reader that has stopped, disconnect at once.
        if ((transport instanceof UsbAccessoryConnector || transport instanceof UsbConnector) &&
                readerLoop != null && readerLoop.running) {
            final int commandId = nextId();
            Command cmd = new Command(this, commandId, "SESSION.CLOSE", null, commandTimeout, false, null);
            logEvent("disconnect", "Sending close command");
            // The id is recorded before the write is queued, so the reader can recognise the reply
            // however quickly it arrives. queueCommand is bypassed because the state is already
            // Disconnecting.
            autoResponseId = commandId;
            writeExecutor.execute(new CommandWriter(cmd));
            scheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    finishSessionClose(commandId);
                }
            }, commandTimeout, TimeUnit.MILLISECONDS);
        } else {
            new DisconnectThread(this).start();
        }
    }

    /**
     * Gets the state of the transport.
     * @return Current state of the transport.
     */
    public ConnectionState getState() {
        return state;
    }

    /**
     * Sends the specified command to the device, assigning a new CommandId.
     *
     * @param commandText The command text to execute.
     */
    public void sendCommand(String commandText) {
        queueCommand(commandText, null, commandTimeout, false, null);
    }

    /**
     * Sends the specified command to the device, assigning a new CommandId.
     * The response is passed to the specified callback.
     *
     * @param commandText The command text to execute.
     * @param listener The callback to be used.
     */
    public void sendCommand(String commandText, ResponseListener listener) {
        queueCommand(commandText, null, commandTimeout, false, listener);
    }

    /**
     * Sends the specified binary command to the device, assigning a new CommandId.
     * This extended version allows for sending binary commands, like uploading an image or a config archive.
     *
     * @param commandText The command text to execute.
     * @param binaryData The accompanying binary data to pass to the device.
     * @param commandTimeout The command timeout to use
     * @param forceNewRequest Flag passed on to the command
     * @param listener Asynchronous callback that receives the response
     */
    public void sendCommand(String commandText, byte[] binaryData, int commandTimeout, boolean forceNewRequest, ResponseListener listener) {
        queueCommand(commandText, binaryData, commandTimeout, forceNewRequest, listener);
    }

    private void scheduleQuery() {
        queryFuture = scheduler.schedule(new DeviceTypeQuery(), queryTimeout, TimeUnit.MILLISECONDS);
    }

    private void cancelQuery() {
        // The query is cancelled only while its delay is still positive, so a query that is
        // already running is left to finish.
        if (queryFuture != null && queryFuture.getDelay(TimeUnit.MILLISECONDS) > 0) {
            queryFuture.cancel(false);
        }
    }

    /**
     * Commands issued while not Connected are dropped, and their listener is never called.
     */
    private void queueCommand(String commandText, byte[] binaryData, int commandTimeout, boolean forceNewRequest, ResponseListener responseListener) {
        if (state != ConnectionState.Connected) {
            return;
        }
        Command cmd = new Command(this, nextId(), commandText, binaryData, commandTimeout, forceNewRequest, responseListener);
        logEvent("sendCommandImpl", String.format("Queuing command (%d) for execution (%s)", cmd.getId(), commandText));
        writeExecutor.execute(new DataManSession.CommandWriter(cmd));
    }

    /**
     * Returns null when the session is neither connecting nor connected. Otherwise it blocks up to
     * commandTimeout ms and rethrows any error carried by the response.
     */
    private com.solvilio.dataman.sdk.CommandResponse sendCommandSync(String commandText, byte[] binaryData, int commandTimeout, boolean forceNewRequest) throws Exception {
        if (state != ConnectionState.Connecting && state != ConnectionState.Connected) {
            return null;
        }
        Command cmd = new Command(this, nextId(), commandText, binaryData, commandTimeout, forceNewRequest, null);
        writeExecutor.execute(new DataManSession.CommandWriter(cmd));
        com.solvilio.dataman.sdk.CommandResponse response = cmd.waitForResponse(commandTimeout);
        if (response.getError() != null) {
            throw response.getError();
        }
        return response;
    }

    private void applyResultTypes(EnumSet<ResultFlags> resultTypes) throws Exception {
        sendCommandSync("SET DATA.RESULT-TYPE " + encodeResultTypes(resultTypes), null, 5000, false);
        this.resultTypes = resultTypes;
    }

    /**
     * The flag values are added. When each value is a distinct bit, this equals a bitwise OR, so
     * flags worth 2 and 8 give 10. An empty set gives 0.
     */
    private int encodeResultTypes(EnumSet<ResultFlags> types) {
        int result = 0;
        for (ResultFlags f : types)
        {
            result += f.getValue();
        }
        return result;
    }

    /**
     * Ids run from 1 to Integer.MAX_VALUE. After MAX_VALUE the counter resets to 0, so the next id
     * is 1. Ids are never -1, which marks unsolicited messages and "no close pending".
     */
    private int nextId() {
        // Wrap around before the counter overflows
        nextCommandId.compareAndSet(Integer.MAX_VALUE, 0);
        return nextCommandId.incrementAndGet();
    }

    private void logEvent(String name, String info) {
        DebugLogger logger = transport != null ? transport.getLogger() : null;
        if (logger != null && logger.isEnabled()) {
            logger.logMessage(name, info);
        }
    }

    /**
     * Consumes one read packet. While the parser is in BINARY_DATA, bytes are copied in bulk up to
     * the announced length, and the rest of the packet is parsed byte by byte. For example, with
     * 10000 bytes announced, 4000 already stored and an 8000-byte packet at i = 0, 6000 bytes
     * finish the message and the remaining 2000 are parsed as new text.
     */
    private void parseBytes(byte[] newData) {
        for(int i = 0; ; i++) {
            if (dmccParser.getState() == DmccParser.ParserState.BINARY_DATA) {
                // If we are accumulating binary data, let's consume bytes
                int dataLeft = dmccParser.getSequence() - dmccParser.getMessage().getBinaryData().size();
                int dataLeftInPacket = newData.length - i;
                logEvent("ParserTask.run", "Processing binary data chunk. Data left: " + dataLeft);
                if (dataLeftInPacket < dataLeft) {
                    logEvent("ParserTask.run", "We have less bytes than we need, storing " + dataLeftInPacket + " bytes.");
                    dmccParser.appendBinary(newData, i, dataLeftInPacket);
                    i += dataLeftInPacket;
                } else {
                    logEvent("ParserTask.run", "We have more bytes than we need, storing " + dataLeft + " bytes.");
                    dmccParser.appendBinary(newData, i, dataLeft);
                    i += dataLeft;
                    eventDispatcher.notifyResultData(this, MessageDirection.Incoming, dmccParser.getSequence(), dmccParser.getSequence());
                    handleMessage(dmccParser.getMessage());
                    dmccParser.reset();
                }
            }

            // The bulk copy may have used up the packet, so this check has to come after it and
            // before indexing newData.
            if (i >= newData.length)
                break;

            byte readByte = newData[i];
            dmccParser.parseByte(readByte);

            if (dmccParser.getState() == DmccParser.ParserState.ERROR) {
                eventDispatcher.notifyByteData(this, readByte);
            }

            // The header is complete. For unsolicited result types, and for READ_STRING only in
            // text mode, the payload text is the byte count of the binary data that follows. For a
            // successful command response, the same rule applies only when the pending command
            // expects binary data.
            if (dmccParser.getState() == DmccParser.ParserState.FOOTER_LF) {
                dmccParser.setSequence(0);

                StatusCode code = dmccParser.getMessage().getStatus();

                boolean resolve = false;
                switch (code) {
                    case READ_STRING:
                        resolve = textMode;
                        break;

                    case XML_RESULT:
                    case IMAGE:
                    case IMAGE_GRAPHICS:
                    case XML_STATISTICS:
                    case CODE_QUALITY_DATA:
                    case STATUS_EVENT:
                        resolve = true;
                        break;

                    default:
                        break;
                }

                if (resolve)
                    dmccParser.setSequence(Integer.parseInt(dmccParser.getMessage().getPayload()));
                else if (dmccParser.getMessage().getStatus() == StatusCode.NO_ERROR) {
                    Command cmd = pendingCommands.get(dmccParser.getMessage().getCommandId());
                    if (cmd != null && cmd.expectsBinaryResponse()) {
                        // The payload holds the length of the binary data that follows.
                        dmccParser.setSequence(Integer.parseInt(dmccParser.getMessage().getPayload()));
                    }
                }

                dmccParser.beginBinaryData(dmccParser.getSequence());

                // The state is checked again after beginBinaryData, because only then is it known
                // whether binary accumulation started; progress starts at 0 of the announced
                // length.
                if (dmccParser.getState() == DmccParser.ParserState.BINARY_DATA) {
                    eventDispatcher.notifyResultData(this, MessageDirection.Incoming, dmccParser.getSequence(), 0);
                }
            }

            // This is for periodically updating progress bar with long jobs.
            if (dmccParser.getState() == DmccParser.ParserState.BINARY_DATA && i % 4096 == 0) {
                eventDispatcher.notifyResultData(this, MessageDirection.Incoming, dmccParser.getSequence(), dmccParser.getMessage().getBinaryData().size());
            }

            if (dmccParser.getState() == DmccParser.ParserState.AT_MESSAGE_END) {
                if (dmccParser.getSequence() > 0)
                {
                    eventDispatcher.notifyResultData(this, MessageDirection.Incoming, dmccParser.getSequence(), dmccParser.getSequence());
                }
                handleMessage(dmccParser.getMessage());
                dmccParser.reset();
            }
        }
    }

    private void handleMessage(ParsedMessage parsed) {
        CommandResponse response = new CommandResponse();
        response.setCommandId(parsed.getCommandId());
        response.setResponseId(parsed.getResponseId());
        response.setStatus(parsed.getStatus());
        response.setText(parsed.getPayload());
        response.setData(parsed.getBinaryData().toByteArray());

        // A command id of -1 marks an unsolicited message from the device, such as a result or an
        // event, rather than a reply.
        if (response.getCommandId() == -1) {
            processAutoResponse(response);
        }
        else {
            // Disconnect if this is a disconnection command response
            if (!finishSessionClose(response.getCommandId())) {
                processCommandResponse(response);
            }
        }
    }

    private void processAutoResponse(CommandResponse response) {
        logEvent("processAutoResponse", String.format("Processing auto-response - CommandID = %d, Status = %d",
                response.getCommandId(), response.getStatus().getCode()));

        switch (response.getStatus()) {
            case XML_RESULT:
                dispatchText(response);
                break;

            case XML_STATISTICS:
                dispatchStatistics(response);
                break;

            case IMAGE:
                dispatchImage(response);
                break;

            case IMAGE_GRAPHICS:
                dispatchGraphics(response);
                break;

            case CODE_QUALITY_DATA:
                dispatchQuality(response);
                break;

            case STATUS_EVENT:
                dispatchStatusEvent(response);
                break;

            case READ_STRING:
                dispatchString(response);
                break;

            case TRAINIG_RESULT:
                dispatchTraining(response);
                break;

            default:
                break;
        }
    }

    private void processCommandResponse(CommandResponse response) {
        // Removing the entry means a response completes a command at most once. A missing entry
        // means the command is no longer pending, and the response is dropped.
        Command cmd = pendingCommands.remove(response.getCommandId());
        if (cmd != null) {
            switch (response.getStatus()) {
                case NO_ERROR:
                    logEvent("processCommandResponse", String.format("Completing command [#%d]",
                            response.getCommandId()));
                    cmd.complete(response);
                    break;

                case INVALID_COMMAND:
                    logEvent("processCommandResponse", String.format("Completing command [#%d] with error, status=%d.",
                            response.getCommandId(), response.getStatus().getCode()));
                    cmd.fail(new InvalidCommandException(cmd.getCommandText(), response.getStatus().getCode()));
                    break;

                case INVALID_PARAM_OR_MISSING_FEATURE:
                    logEvent("processCommandResponse", String.format("Completing command [#%d] with error, status=%d.",
                            response.getCommandId(), response.getStatus().getCode()));
                    cmd.fail(new InvalidParameterException(cmd.getCommandText(), response.getStatus().getCode()));
                    break;

                case PARAMETER_REJECTED:
                    logEvent("processCommandResponse", String.format("Completing command [#%d] with error, status=%d.",
                            response.getCommandId(), response.getStatus().getCode()));
                    cmd.fail(new ParameterRejectedException(cmd.getCommandText(), response.getStatus().getCode()));
                    break;

                case READER_OFFLINE:
                    logEvent("processCommandResponse", String.format("Completing command [#%d] with error, status=%d.",
                            response.getCommandId(), response.getStatus().getCode()));
                    cmd.fail(new ReaderOfflineException(cmd.getCommandText(), response.getStatus().getCode()));
                    break;

                case INCORRECT_CHECKSUM:
                    logEvent("processCommandResponse", String.format("Completing command [#%d] with error, status=%d.",
                            response.getCommandId(), response.getStatus().getCode()));
                    cmd.fail(new ChecksumException(cmd.getCommandText(), response.getStatus().getCode()));
                    break;

                default:
                    logEvent("processCommandResponse", String.format("Completing command [#%d] with error, status=%d.",
                            response.getCommandId(), response.getStatus().getCode()));
                    cmd.fail(new UnknownStatusException(cmd.getCommandText(), response.getStatus().getCode()));
                    break;

            }
        } else {
            logEvent("processCommandResponse", String.format("Response to command [#%d] arrived too late, ignoring response.",
                    response.getCommandId()));
        }
    }

    private void dispatchString(CommandResponse response) {
        // In text mode the read string arrives as binary data decoded with the session charset.
        // Otherwise it is the payload text itself.
        if (textMode) {
            try {
                String text = new String(response.getData(), charset.name());
                eventDispatcher.notifyReadString(this, response.getResponseId(), text);
            }
            catch (Exception e) {
                // do nothing
            }
        }
        else {
            eventDispatcher.notifyReadString(this, response.getResponseId(), response.getText());
        }
    }

    /**
     * Decoding errors are swallowed, and the listener is not called.
     */
    private void dispatchText(CommandResponse response) {
        try {
            String text = new String(response.getData(), charset.name());
            eventDispatcher.notifyXmlResult(this, response.getResponseId(), text);
        }
        catch (Exception e) {
            // do nothing
        }
    }

    private void dispatchStatistics(CommandResponse response) {
        try {
            String text = new String(response.getData(), charset.name());
            eventDispatcher.notifyStatistics(this, text);
        }
        catch (Exception e) {
            // do nothing
        }
    }

    private void dispatchImage(CommandResponse response) {
        eventDispatcher.notifyImage(this, response.getResponseId(), decodeImage(response));
    }

    private void dispatchGraphics(CommandResponse response) {
        try {
            String text = new String(response.getData(), charset.name());
            eventDispatcher.notifyImageGraphics(this, response.getResponseId(), text);
        }
        catch (Exception e) {
            // do nothing
        }
    }

    private void dispatchTraining(CommandResponse response) {
        eventDispatcher.notifyTrainingResult(this, response.getText());
    }

    private void dispatchQuality(CommandResponse response) {
        eventDispatcher.notifyCodeQuality(this, response.getText());
    }

    private void dispatchStatusEvent(CommandResponse response) {
        try {
            String statusXml = new String(response.getData(), charset.name());

            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            try {
                // Documents that contain a DOCTYPE declaration are rejected where the parser
                // supports this feature. Where it does not, parsing continues without that
                // restriction.
                dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // feature not supported by this parser
            }
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(new InputSource(new StringReader(statusXml)));

            XPathFactory xpathFactory = XPathFactory.newInstance();
            XPath xpath = xpathFactory.newXPath();
            Node node = (Node) xpath.evaluate("event/connection/status", doc, XPathConstants.NODE);

            if (node != null) {
                // Locale.US keeps lower-casing independent of the device locale; for example,
                // Turkish casing would change 'I'.
                if ("online".equals(node.getTextContent().toLowerCase(Locale.US))) {
                    eventDispatcher.notifyBusy(this);
                    return;
                }

                if ("offline".equals(node.getTextContent().toLowerCase(Locale.US))) {
                    eventDispatcher.notifyReady(this);
                    return;
                }
            }

            // Status XML without a recognised online or offline connection status is passed on
            // whole. Parse errors are swallowed, and no event is raised for them.
            eventDispatcher.notifyUnknownEvent(this, statusXml);
        }
        catch (Exception e) {
            // dispose
        }
    }

    private Bitmap decodeImage(CommandResponse response) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha. Data that cannot be
        // decoded yields null, which is passed on to the image listener.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeByteArray(response.getData(),
                0, response.getData().length, options);
    }

    /**
     * The writer is stopped first, so no new command is registered while pending ones are being
     * cancelled. Every pending command then fails with CommandCancelledException before the reader
     * and schedulers stop.
     */
    private void cleanupConnection() {
        logEvent("cleanupConnection", "cleanup started");


        if (writeExecutor != null) writeExecutor.shutdownNow();

        // Iterating a Collections.synchronizedMap view requires holding the map's own lock.
        synchronized (pendingCommands) {
            for (Command cmd : pendingCommands.values()) {
                cmd.fail(new CommandCancelledException(cmd.getCommandText(), 0));
            }
            pendingCommands.clear();
        }

        if (readExecutor != null) readExecutor.shutdownNow();
        if (scheduler != null) scheduler.shutdown();
        if (commandScheduler != null) commandScheduler.shutdown();
    }

    /**
     * Provides the version of the SDK in use.
     *
     * @return String formatted in the following way: [major].[minor].[revision] (build).
     */
    public static String getVersion() {
        return "2.1.2 (47)";
    }

    // event interfaces
    /**
     * Interface for connected listener.
     */
    public interface ConnectedListener {
        void onConnected(DataManSession source);
    }

    /**
     * Interface for ready listener.
     */
    public interface ReadyListener {
        void onReady(DataManSession session);
    }

    /**
     * Interface for response listener, fired after the response has returned.
     */
    public interface ResponseListener {
        void onResponse(DataManSession source, CommandResponse response);
    }

    /**
     * Interface for disconnection listener.
     */
    public interface DisconnectListener {
        void onDisconnected(DataManSession source);
    }

    /**
     * Interface for the reader-offline status listener.
     */
    public interface ConnectionListener {
        void onConnection(DataManSession source);
    }

    /**
     * Interface for progress listener.
     */
    public interface ProgressListener {
        void onProgress(DataManSession source, MessageDirection direction, int connectionId, int progress);
    }

    /**
     * Interface for poll listener.
     */
    public interface PollListener {
        void onPollFailed(DataManSession source);
    }

    /**
     * Interface for text listener, fired when we get a text event.
     */
    public interface TextListener {
        void onUnknownEvent(DataManSession source, String text);
    }

    /**
     * Interface for statistics listener.
     */
    public interface MessageListener {
        void onStatistics(DataManSession source, String text);
    }

    /**
     * Interface for listener that fired when we get an error byte.
     */
    public interface ByteListener {
        void onErrorByte(DataManSession source, byte errorByte);
    }

    /**
     * Interface for connected listener.
     */
    public interface OpenListener {
        void onOnline(DataManSession source);
    }

    /**
     * Interface for connect failed listener.
     */
    public interface ExceptionListener {
        void onConnectFailed(DataManSession source, Exception exception);
    }

    /**
     * Interface for xml result listeners.
     */
    public interface TextEventListener {
        void onXmlResult(DataManSession source, int resultId, String xml);
    }

    /**
     * Interface for image graphics listeners.
     */
    public interface StatusListener {
        void onImageGraphics(DataManSession source, int resultId, String string);
    }

    /**
     * Interface for code quality listener.
     */
    public interface ResultListener {
        void onCodeQuality(DataManSession source, String xml);
    }

    /**
     * Interface for image listener.
     */
    public interface ImageListener {
        void onImage(DataManSession source, int resultId, Bitmap image);
    }

    /**
     * Interface for read string listener
     */
    public interface CodeStringListener {
        void onReadString(DataManSession source, int resultId, String string);
    }

    /**
     * Interface for training based results listener.
     */
    public interface ErrorTextListener {
        void onTrainingResult(DataManSession source, String xml);
    }

    /**
     * Registering a null receiver returns the current sticky battery intent. The percentage is
     * truncated: level 87 with scale 100 reports 87, and a ratio of 0.579 reports 57.
     */
    private class BatteryReporter implements Runnable {
        @Override public void run() {
            IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Intent batteryStatus = context.registerReceiver(null, iFilter);

            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

            float batteryPct = level / (float)scale;

            int reportedValue = (int)(batteryPct * 100);

            // This goes through queueCommand, so nothing is sent unless the session is Connected.
            sendCommand("SET MOBILE-DEVICE.BATTERY-STATE " + reportedValue);

            logEvent(getClass().getSimpleName(), "Reporting Battery Percent: " + reportedValue);
        }
    }

    /**
     * Runs after queryTimeout ms without incoming data, because the reader reschedules it on every
     * packet. On a failed reply it raises the closed event, and it re-arms only while querying is
     * enabled and the link has been idle longer than queryTimeout.
     */
    private class DeviceTypeQuery implements Runnable {
        @Override public void run() {
            sendCommand("GET DEVICE.TYPE", null, queryTimeout, false, new ResponseListener() {
                @Override
                public void onResponse(DataManSession source, CommandResponse response) {
                    if (response.getStatus() != StatusCode.NO_ERROR) {
                        eventDispatcher.notifyClosed(source);
                        if (queryEnabled && new Date().getTime() - transport.getLastActivity().getTime() > queryTimeout) {
                            scheduleQuery();
                        }
                    }
                }
            });
        }
    }

    /**
     * Finishes the pending SESSION.CLOSE of that id once, whether its reply or its timeout comes
     * first: stops the reader loop and disconnects. Returns false for any other id.
     */
    private synchronized boolean finishSessionClose(int commandId) {
        if (commandId != autoResponseId) {
            return false;
        }
        readerLoop.stop();
        autoResponseId = -1;
        new DisconnectThread(this).start();
        return true;
    }

    /**
     * The command is entered in pendingCommands before its bytes are written, and removed again if
     * the write fails. The Command itself is then scheduled as the timeout task. If the scheduler
     * was already shut down by cleanup, the rejection is caught and only logged.
     */
    private class CommandWriter implements Runnable {
        private com.solvilio.dataman.sdk.Command command;

        private CommandWriter(com.solvilio.dataman.sdk.Command cmd) {
            command = cmd;
        }

        @Override public void run() {
            pendingCommands.put(command.getId(),command);
            Exception error = writeCommand();
            if (error != null) {
                logEvent("WriterTask.run", String.format("Command \"%s\" [#%d] could not be sent.", command.getCommandText(), command.getId()));
                pendingCommands.remove(command.getId());
                command.fail(error);
            }
            else {
                try {
                    commandScheduler.schedule(command,command.getTimeout(),TimeUnit.MILLISECONDS);
                }
                catch(Exception e)
                {
                    logEvent("WriterTask.run", "DMS is currently cleaning up");
                }
            }
        }

        private Exception writeCommand() {
            // Errors are returned instead of thrown.
            try {
                // Frame layout: "||0:<id>;1[;<sessionTag>]><text>\r\n". For example, id 7 with no
                // tag and GET DEVICE.TYPE gives "||0:7;1>GET DEVICE.TYPE\r\n".
                String toSend = String.format("||0:%s;1%s>%s\r\n", command.getId(), sessionTag != null && !sessionTag.isEmpty() ? ";" + sessionTag : "", command.getCommandText());

                logEvent("WriterTask.writeCommand",
                        String.format("Sending command [#%d] to wire: ", command.getId()) + toSend.replace("\r\n","" ));

                // The charset is US-ASCII, so characters outside ASCII are written as the
                // replacement byte '?'.
                byte[] textBytes = toSend.getBytes(charset);

                if (!transport.write(textBytes, 0, textBytes.length)) {
                    throw new IOException("Command write has failed");
                }

                if (command.getBinaryData() != null) {
                    // write data in chunks of readBufferSize bytes each.
                    if (readBufferSize != -1) {
                        int readCount;
                        byte[] buffer = new byte[readBufferSize];
                        ByteArrayInputStream stream = new ByteArrayInputStream(command.getBinaryData());
                        while ((readCount = stream.read(buffer)) > 0) {
                            transport.write(buffer, 0, readCount);
                        }
                        stream.close();
                    } else if (!transport.write(command.getBinaryData(), 0, command.getBinaryData().length)) {
                        throw new IOException("Command binary data write has failed");
                    }
                }

                return null;
            } catch (Exception ex) {
                return ex;
            }
        }
    }

    private class ReaderLoop implements Runnable {
        private boolean running = true;

        @Override public void run() {
            logEvent("ReaderThread.run", "Starting main loop...");

            // Each read takes up to 32767 bytes. The copy trims the array to the bytes actually
            // read, because parseBytes uses the array length as the packet size.
            byte[] newData = new byte[32767];
            while (running) {
                int bytesRead = transport.read(newData, 0, newData.length);
                // -1 ends the loop and starts a disconnect; 0 just reads again.
                if (bytesRead == -1) {
                    logEvent("ReaderThread.run", "Stream closed with an error.");
                    running = false;
                    disconnect();
                    break;
                }

                if (bytesRead == 0) {
                    logEvent("ReaderThread.run", "0 bytes read");
                    continue;
                }

                // Any incoming data resets the idle-query timer.
                cancelQuery();
                if (queryEnabled) {
                    scheduleQuery();
                }

                byte[] newArray =  Arrays.copyOf(newData,bytesRead);
                parseBytes(newArray);
            }
            logEvent("ReaderThread.run", "Finished.");
        }

        void stop() {
            this.running = false;
        }
    }

    // This thread is instantiated as a result of disconnecting from the device.
    private class DisconnectThread extends Thread {
        private final DataManSession ownerSession;

        public DisconnectThread(final DataManSession session) {
            super("DMSDisconnectThread");
            ownerSession = session;
        }

        @Override
        public void run() {
            // Cleanup always runs, and only a successful transport disconnect raises the disconnected
            // event. Either way the session ends Disconnected, so connect() can be called again.
            if(transport.disconnect()) {
                cleanupConnection();
                state = ConnectionState.Disconnected;
                eventDispatcher.notifyDisconnected(ownerSession);
            }
            else{
                cleanupConnection();
                state = ConnectionState.Disconnected;
            }
        }
    }
}
