/*
 * Wraps a DataManSession as a barcode reader that sends text commands for the trigger, symbologies
 * and light, tracks connection progress, and turns raw result lists into ReadResultList objects
 * for a ConnectionListener. The subclass supplies the session through attachDevice, which
 * registers this object for online, disconnect and connect-failure events and installs a
 * ResultCollector for XML read results. connect runs the subclass's initialize, and completion
 * reaches the ConnectCallback once, either after the device-type query answers when the session
 * comes online or when connecting fails. Parsed results are posted through the Handler created
 * with the reader.
 */
package com.solvilio.reader;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;

import com.solvilio.dataman.sdk.CommandResponse;
import com.solvilio.dataman.sdk.ConnectionState;
import com.solvilio.dataman.sdk.DataManSession;
import com.solvilio.dataman.sdk.ResultFlags;
import com.solvilio.reader.protocol.ResultCollector;
import com.solvilio.reader.protocol.ResultEntry;
import com.solvilio.reader.protocol.ResultList;

import java.lang.ref.WeakReference;
import java.util.EnumSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseReader implements ResultCollector.ResultListener,
        DataManSession.OpenListener, DataManSession.DisconnectListener, DataManSession.ExceptionListener {

    /**
     * Each constant pairs the name shown to users, which is also matched against the symbology
     * text in result XML, with the code used in SET commands.
     */
    public enum Symbology {
        UNKNOWN("Unknown",""),
        DATAMATRIX("Data Matrix", "SYMBOL.DATAMATRIX"),
        QR("QR", "SYMBOL.QR"),
        C128("Code 128", "SYMBOL.C128"),
        UPC_EAN("UPC/EAN", "SYMBOL.UPC-EAN"),
        C11("Code 11", "SYMBOL.C11"),
        C39("Code 39", "SYMBOL.C39"),
        C93("Code 93", "SYMBOL.C93"),
        I2O5("Interleaved 2 of 5", "SYMBOL.I2O5"),
        CODABAR("Codabar", "SYMBOL.CODABAR"),
        EAN_UCC("EAN-UCC", "SYMBOL.EAN-UCC"),
        PHARMACODE("Pharmacode", "SYMBOL.PHARMACODE"),
        MAXICODE("MaxiCode", "SYMBOL.MAXICODE"),
        PDF417("PDF417", "SYMBOL.PDF417"),
        MICROPDF417("Micro PDF417", "SYMBOL.MICROPDF417"),
        DATABAR("Databar", "SYMBOL.DATABAR"),
        PLANET("PLANET", "SYMBOL.PLANET"),
        POSTNET("POSTNET", "SYMBOL.POSTNET"),
        FOUR_STATE_JAP("Japan Post", "SYMBOL.4STATE-JAP"),
        FOUR_STATE_AUS("Australia Post", "SYMBOL.4STATE-AUS"),
        FOUR_STATE_UPU("UPU", "SYMBOL.4STATE-UPU"),
        FOUR_STATE_IMB("IMB", "SYMBOL.4STATE-IMB"),
        VERICODE("VERICODE", "SYMBOL.VERICODE"),
        RPC("RPC", "SYMBOL.RPC"),
        MSI("MSI", "SYMBOL.MSI"),
        AZTECCODE("AztecCode", "SYMBOL.AZTECCODE"),
        DOTCODE("DotCode", "SYMBOL.DOTCODE"),
        C25("C25", "SYMBOL.C25"),
        C39_CONVERT_TO_C32("C39 to C32", "SYMBOL.C39-CONVERT-TO-C32"),
        OCR("OCR", "SYMBOL.OCR"),
        FOUR_STATE_RMC("RMC", "SYMBOL.4STATE-RMC");

        private String displayName;
        private String symbolCode;

        Symbology(String displayName, String symbolCode) {
            this.displayName = displayName;
            this.symbolCode = symbolCode;
        }

        @Override
        public String toString() {
            return displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

	public static interface ConnectionListener {
        void onReadResultReceived(BaseReader reader, ReadResultList resultList);
        void onConnectionStateChanged(BaseReader reader);
    }

    public static interface ConnectCallback {
        void onConnectionCompleted(BaseReader reader, Throwable error);
    }

    public static interface ResultCallback {
        void onResult(BaseReader reader, Boolean enabled, Throwable error);
    }

    public static interface SetCallback {
        void onSet(BaseReader reader, Symbology symbology, Boolean enabled, Throwable error);
    }

    /**
     * Lets subclasses replace the command text that setLightEnabled sends;
     * DefaultLightCommandBuilder is used unless createLightCommandBuilder is overridden.
     */
    protected interface LightCommandBuilder {
        String buildLightCommand(boolean on);
    }

	protected DataManSession device;
	protected ConnectionListener listener;
    protected String deviceType;
	/**
	 * Held only until the first connection outcome; onOnline and onConnectFailed clear it after
	 * calling it, so each connect call is answered once.
	 */
	private ConnectCallback connectCallback;
	/**
	 * Replaced on every applyOutputs call, after the previous collector has been reset.
	 */
	private ResultCollector commandSender;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the reader, so
     * posted result callbacks run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * One single-threaded executor, passed to every ResultCollector this reader creates.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * Always builds a DeviceReader, whose constructor attaches the session before anything else
	 * can use it.
	 */
	public static BaseReader create(Context context, int deviceClass, int devicePort, ViewGroup container) {
		return new DeviceReader(context, deviceClass, devicePort, container);
	}

    BaseReader() {
	}

	public void setListener(ConnectionListener listener) {
		this.listener = listener;
	}

	public void setImageEnabled(boolean enabled) {
		updateOutput(ResultFlags.IMAGE, enabled);
	}

	public void setImageGraphicsEnabled(boolean enabled) {
		updateOutput(ResultFlags.IMAGE_GRAPHICS, enabled);
	}

	public ConnectionState getConnectionState() {
		return device.getState();
	}

	/**
	 * The state snapshot catches changes that initialize makes synchronously; later changes are
	 * reported through onOnline, onDisconnected and onConnectFailed.
	 */
	public void connect(ConnectCallback callback) {
	    connectCallback = callback;
		ConnectionState state = getConnectionState();
		initialize();
		if (getConnectionState() != state && listener != null) {
			listener.onConnectionStateChanged(this);
		}
	}

	public void triggerOn() {
		device.sendCommand("TRIGGER ON");
	}

	public void triggerOff() {
		device.sendCommand("TRIGGER OFF");
	}

	/**
	 * For example, disabling C128 sends "SET SYMBOL.C128 OFF"; the callback gets the response
	 * error, and reader.get() returns null if this reader has already been garbage-collected.
	 */
	public void setSymbologyEnabled(final Symbology symbology, final boolean enabled, final SetCallback callback) {
        StringBuilder sb = new StringBuilder();
        sb.append("SET ").append(symbology.symbolCode).append(enabled ? " ON" : " OFF");

        final WeakReference<BaseReader> reader = new WeakReference<BaseReader>(this);
        device.sendCommand(sb.toString(), new DataManSession.ResponseListener() {

            @Override
            public void onResponse(DataManSession device, CommandResponse response) {
                if (callback != null) {
                    callback.onSet(reader.get(), symbology, enabled, response.getError());
                }
            }
        });
	}

	/**
	 * With the default builder, enabling sends "SET LIGHT.INTERNAL-ENABLE ON"; the callback is
	 * handled the same way as in setSymbologyEnabled.
	 */
	public void setLightEnabled(final boolean enabled, final ResultCallback callback) {
		final WeakReference<BaseReader> reader = new WeakReference<BaseReader>(this);
        device.sendCommand(createLightCommandBuilder().buildLightCommand(enabled),  new DataManSession.ResponseListener() {
	        @Override
	        public void onResponse(DataManSession device, CommandResponse response) {
		        if (callback != null) {
			        callback.onResult(reader.get(), enabled, response.getError());
		        }
	        }
        });
	}

	public DataManSession getDevice() {
		return device;
	}

    /**
     * Must run before any method that touches device, since they all use the field it sets. Output
     * types start as XML read results only, so image and graphics output stay off until enabled.
     */
    protected void attachDevice(DataManSession device) {
        device.addOnlineListener(this);
        device.addDisconnectedListener(this);
        device.addConnectFailedListener(this);
        this.device = device;

        applyOutputs(EnumSet.of(ResultFlags.READ_XML));
    }

    protected LightCommandBuilder createLightCommandBuilder() {
	    return new DefaultLightCommandBuilder();
    }

    protected abstract void initialize();

	/**
	 * Enabling reconfigures only when the flag is missing, so calling setImageEnabled(true) twice
	 * rebuilds the collector once; disabling always reconfigures, even when the flag was already
	 * absent.
	 */
	private void updateOutput(ResultFlags flag, boolean enabled) {
		EnumSet<ResultFlags> flags = device.getResultTypes();
		if (enabled) {
			if (!flags.contains(flag)) {
				flags.add(flag);
				applyOutputs(flags);
			}
		} else {
			flags.remove(flag);
			applyOutputs(flags);
		}
	}

	/**
	 * Resets the current collector before the session's result types change, then builds a fresh
	 * collector for the new set and registers this reader as its listener.
	 */
	private void applyOutputs(EnumSet<ResultFlags> flags) {
		if (commandSender != null) {
			commandSender.reset();
		}
		device.setResultTypes(flags);
		commandSender = new ResultCollector(device, flags, executor);
		commandSender.setResultListener(this);
	}
	
	/**
	 * Completion waits for the DEVICE.TYPE reply, so deviceType is already filled in when the
	 * ConnectCallback and listener run.
	 */
	@Override
	public void onOnline(DataManSession device) {
		final WeakReference<BaseReader> reader = new WeakReference<BaseReader>(this);
		device.sendCommand("GET DEVICE.TYPE", new DataManSession.ResponseListener() {
            @Override
            public void onResponse(DataManSession device, CommandResponse response) {
                deviceType = response.getText();
                if (connectCallback != null) {
                    connectCallback.onConnectionCompleted(reader.get(), null);
                    connectCallback = null;
                }
                if (listener != null) {
                    listener.onConnectionStateChanged(reader.get());
                }
            }
        });
	}

	@Override
	public void onDisconnected(DataManSession device) {
		if (listener != null) {
			listener.onConnectionStateChanged(this);
		}
	}

    /**
     * Hands the exception to any pending ConnectCallback, then lets the listener read the new
     * state.
     */
    @Override
    public void onConnectFailed(DataManSession device, Exception ex) {
        if (connectCallback != null) {
            connectCallback.onConnectionCompleted(this, ex);
            connectCallback = null;
        }
	    if (listener != null) {
            listener.onConnectionStateChanged(this);
        }
    }

	/**
	 * A list that fails to parse is logged and dropped, so the listener never hears of it.
	 */
	@Override
	public void onResultList(ResultList resultList) {
        ReadResultList readResults;
        try {
            readResults = ReadResultList.parse(resultList);
        } catch (Exception ex) {
            Log.e("BaseReader", "Failed to parse result list", ex);
            return;
        }
		if (listener != null) {
            final ReadResultList results = readResults;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onReadResultReceived(BaseReader.this, results);
                }
            });
        }
	}

	@Override
	public void onResultEntry(ResultEntry entry) {
		// single entries are not forwarded
	}

	private static class DefaultLightCommandBuilder implements LightCommandBuilder {

        @Override
        public String buildLightCommand(boolean on) {
            return "SET LIGHT.INTERNAL-ENABLE " + (on ? "ON" : "OFF");
        }
    }
}
