/*
 * Runs one synchronization round with the server and then reports the outcome to the user and a
 * SyncListener. sync() runs beforeSync, doSync and afterSync inside the application's
 * executeSynchronized. doSync builds the outgoing payload, sends it through executeConnections,
 * extracts the received packages, confirms tasks, and starts geo-position, media and
 * working-journey syncs. afterSync then picks a dialog, toast or online-query screen depending on
 * header.getStat(). The UI reporting is left to the abstract on* hooks. While doSync runs, the
 * static currentSyncController points at this instance.
 */
package com.cyvavik.umovandroid.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.androidservice.UMovForegroundService;
import com.cyvavik.umovandroid.db.DataBaseManager;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.DeviceChangedStatus;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.MobileParameters;
import com.cyvavik.umovandroid.model.SyncHeader;
import com.cyvavik.umovandroid.model.SyncPackage;
import com.cyvavik.umovandroid.model.SyncResult;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.onlinequery.ResultTypeOnlineQuery;
import com.cyvavik.umovandroid.model.sync.SyncOptions;
import com.cyvavik.umovandroid.service.ExtractionService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.GeoPositionHistoricalService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.LocalNotificationService;
import com.cyvavik.umovandroid.service.MediaHistoricalReadyToBeSentService;
import com.cyvavik.umovandroid.service.MediaHistoricalService;
import com.cyvavik.umovandroid.service.MobileParametersService;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;
import com.cyvavik.umovandroid.service.SyncCounterAndVerbasService;
import com.cyvavik.umovandroid.service.SyncPackageService;
import com.cyvavik.umovandroid.service.SyncService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.service.WorkingJourneyReadyToBeSentService;
import com.cyvavik.umovandroid.service.downloadimagesentity.DownloadImagesEntityExecutor;
import com.cyvavik.umovandroid.sync.extraction.ExtractionListener;
import com.cyvavik.umovandroid.sync.extraction.ExtractionManager;
import com.cyvavik.umovandroid.sync.historical.HistoricalManager;
import com.cyvavik.umovandroid.view.larepublica.expanableTaskSection.ExpandableTaskSection;
import com.cyvavik.umovandroid.view.onlinequery.ActivityOnlineQueryListNew;

import java.util.Date;
import java.util.Vector;

/**
 * Subclasses supply the UI callbacks and the MediaSyncController. This class handles request
 * sequencing, transactions and result routing. One instance handles one round, since fields such
 * as messages and syncResult are never reset.
 */
public abstract class SyncController  implements ExtractionListener {
    /**
     * Set at the start of doSync and cleared by releaseCurrentSyncController on every path, so
     * isSynchronizing() is true only during transfer and extraction.
     */
    private static SyncController currentSyncController;
    protected Context context;
	protected SyncHeader header;
	protected SyncOptions options;
	private boolean connectionOk;
	private CancelableHttpConnector connector;
	/**
	 * User-facing texts gathered during the round: the server result message, transfer errors and
	 * the new-tasks alert. finishProcessAfterSync reads them through getMessages().
	 */
	private Vector<String> messages = new Vector<String>();
	private SyncUrlResolver connectionSettings = null;
	private boolean canceled;
	private HistoricalManager historicalManager;
	
	/**
	 * Starts as a failed result. onServerSyncResult replaces it. Extraction and
	 * requestPackagesCount write their status into it.
	 */
	protected SyncResult syncResult = new SyncResult(false);
	protected SystemParameters systemParameters;
	private SyncPackageService syncPackageService;

	private SystemParametersService systemParametersService;

	private SyncService syncService;
	private SyncListener listener;

    /**
     * Set by finishOnlineQuery when a stat 10 response parsed without an extractor exception.
     * startOnlineQueryFlow then uses onlineQueryResult.
     */
    private boolean onlineQueryPending;
    private ResultTypeOnlineQuery onlineQueryResult;
    /**
     * Raw response body of a stat 10 request. executeConnections stores it and extractReceivedData
     * parses it.
     */
    private String onlineQueryData;
    private UMovApplication application;
    protected FeatureToggle featureToggle;
    private MobileParametersService mobileParametersService;
    private MediaHistoricalReadyToBeSentService mediaReadyToBeSentService;
    private MediaHistoricalService mediaHistoricalService;
    /**
     * Stays null unless addMessageToNewTasks added the alert. It is passed to SyncAudibleAlert
     * after a stat 21 transfer.
     */
    private String newTasksMessage;


    /**
     * System parameters are read once here. Their timeout and compression settings apply to every
     * request this instance makes.
     */
    public SyncController(Context context, SyncHeader header, SyncOptions options, SyncListener listener) {
		super();
		this.context = context;
		this.header = header;
		this.options = options;
		this.listener = listener;

		systemParametersService = new SystemParametersService(this.context);
		systemParameters = systemParametersService.getSystemParameters();

        application = UMovApplication.getInstance();
		historicalManager = new HistoricalManager(context);
		connectionSettings = new SyncUrlResolver(context);
		syncPackageService = new SyncPackageService(context);
		syncService = new SyncService();
        featureToggle = new FeatureToggleService().getFeatureToggle();
        mediaHistoricalService = new MediaHistoricalService(context);
        mobileParametersService = new MobileParametersService(context);
        mediaReadyToBeSentService = new MediaHistoricalReadyToBeSentService(context);
	}

    public static SyncController getCurrentSyncController() {
        return currentSyncController;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Joins the messages with a blank line between them, e.g. ["A","B"] gives "A\n\nB". With no
     * messages it returns "", which finishProcessAfterSync treats as nothing to show.
     */
    public String getMessages() {
		StringBuffer sb = new StringBuffer();
		for (String message : messages) {
			if(sb.length() > 0) { 
				sb.append("\n\n");
			}
			sb.append(message);
		}
		return sb.toString();
	}
	
	public static boolean isSynchronizing() {
		return currentSyncController != null;
	}
	
	public CancelableHttpConnector getCurrentConnector() {
		return connector;
	}

    /**
     * Clears the stored sync packages so extraction sees only this round's data. Stat 10 keeps the
     * existing table.
     */
    private void beforeSync() {
        if (header.getStat() != 10) {
            // nunca zerar a tabela caso estiver recebendo dados de uma chamada do tipo Formulario Online
            syncPackageService.deleteAll();
        }
    }

    /**
     * Returns immediately while an extraction is running. afterSync runs only when doSync reports
     * a result, so an extraction error or invalid login skips the listener callbacks.
     */
    public void sync() {
        if (ExtractionService.isExtracting()) {
            return;
        }

        UMovApplication.getInstance().executeSynchronized(new Runnable() {
            @Override
            public void run() {
                beforeSync();

                boolean hasResult = doSync();

                if (hasResult) {
                    afterSync();
                }
            }
        });
    }

	private void releaseCurrentSyncController() {
		currentSyncController = null;
	}

	private void addTransferErrorMessages() {
        if(header.getStat() != 0)
            messages.add(getContext().getResources().getString(R.string.transferDataErrorFromInsideApp));
        else
            messages.add(getContext().getResources().getString(R.string.transferDataErrorFromLogin));
	}

    /**
     * Returns true when the user must be told the outcome: after a transfer failure, or after
     * extraction went through. It returns false only when extractReceivedData returned false.
     */
    private boolean doSync() {
        currentSyncController = this;

        boolean hasResult = false;

        // Runs before the try, so the sync counter and listener.onSyncBegin fire even if the
        // transfer then fails.
        beforeTransferData();
        try {
            if (header.getStat() == 0) {
                    new UMovForegroundService().manageEmptyForegroundService(context, true);
            }
            transferData();
        } catch(Exception e) {
            addTransferErrorMessages();
            releaseCurrentSyncController();
            SystemParametersService.releaseInstanceSystemParameters();
            onServerSyncResult(false, new SyncResult(false));
            hasResult = true;
        } finally {
            // The last sync date and time is saved whether the transfer succeeded or failed.
            syncService.saveLastSyncDateTime(context);
        }

        if (hasResult) {
            return hasResult;
        }

        if (extractReceivedData()) {
            // Only a successful connection updates the stored last sync date and time in the
            // mobile parameters.
            setLastSyncDateAndTime(connectionOk);

            confirmTasks();

            // The controller is released before the media, geo-position and journey syncs start,
            // so these do not count as synchronizing.
            releaseCurrentSyncController();

            // Follow-up syncs need both a good connection and an OK status from the extraction
            // result.
            boolean statusSuccess = connectionAndExtractionResultsAreOk();

            switch (header.getStat()) {
                case 10:
                    break;

                case 23:
                    if (statusSuccess) {
                        startMediaSyncService();

                        doGeoPositionSync();
                        doWorkingJourneysAndTimeWorkIntervalsSync();
                    }
                    break;

                case 24:
                    break;

                default:
                    if (statusSuccess) {
                        new ImageSync(context).downloadImages();
                        if (header.getStat() != 21) {

                            startMediaSyncService();

                            doGeoPositionSync();
                            doWorkingJourneysAndTimeWorkIntervalsSync();
                        } else {
                            // This stat waits for the geo, media and journey sends, and folds
                            // their outcome into connectionOk. Example: the connection was fine
                            // but two media records remain queued, so connectionOk becomes false.
                            connectionOk = connectionOk & doGeoPositionSyncMediaSyncAndWorkingJourneysSyncNow();
                        }
                    }
                    break;
            }
            hasResult = true;
        } else {
            // Extraction error or invalid login: hasResult stays false, so afterSync is skipped.
            // The pending-sync flag and notification are cleared here instead.
            releaseCurrentSyncController();
            SystemParametersService.releaseInstanceSystemParameters();
            disableSyncPendingAndStopGetmoNotifications();
        }
        return hasResult;
    }

    private boolean connectionAndExtractionResultsAreOk() {
        return  this.connectionOk && this.syncResult.isStatusOk();
    }

    private void disableSyncPendingAndStopGetmoNotifications() {

        application.setPendingSync(false);

        new LocalNotificationService(context, "", 4).stopNotification();

    }

    /**
     * A deprecated-device status bypasses the normal finish. Stat 0 first downloads entity images.
     * Other stats finish only when a listener exists, because finishProcessAfterSync calls the
     * listener directly outside case 10.
     */
    private void afterSync() {
        disableSyncPendingAndStopGetmoNotifications();
        if (syncResult.getDeviceChangedStatus().getStatus() == DeviceChangedStatus.Status.DEPRECATED_DEVICE) {
            onDeprecatedDeviceDetected(syncResult.getDeviceChangedStatus());
        } else {
            if(header.getStat() == 0) {
                downloadImagesEntityAfterSync();
                finishProcessAfterSync();
            } else {
                if(listener != null)
					finishProcessAfterSync();
			}
		}
	}

	/**
	 * Stats 23 and 24 report straight to the listener with no message. Stat 10 opens the
	 * online-query result or shows the collected message. For any other stat, an empty message
	 * ends the sync and closes the activity; otherwise showSyncMessage shows it first.
	 */
	private void finishProcessAfterSync() {
		switch (header.getStat()) {
			case 24:
			case 23:
			listener.onSyncEnd(connectionOk, syncResult, false);
			break;

			case 10:
				// A cancelled transfer suppresses every collected message.
				String syncMessage = canceled ? "" : getMessages();
				if (onlineQueryPending) {
					startOnlineQueryFlow();
				} else {
					showOnlineQueryMessage(syncMessage);
				}
				showToastWithSuccessConnectionMessage(false);
				break;

			default:
				String message = canceled ? "" : getMessages();
				if (TextUtils.isEmpty(message.trim())) {
					listener.onSyncEnd(connectionOk, syncResult, false);
				if (listener.getActionBehavior() != null) {
					listener.getActionBehavior().finishActivity();
				}
			} else {
				showSyncMessage(message, listener, connectionOk, syncResult, header.getStat());
			}
			// No success toast is shown for stat 19; showSyncMessage already turns its message
			// into a toast.
			showToastWithSuccessConnectionMessage(header.getStat() == 19 ? true : false);
		}
	}

	private void downloadImagesEntityAfterSync() {
		DownloadImagesEntityExecutor downloadImagesEntity = new DownloadImagesEntityExecutor(context);
		downloadImagesEntity.processDownload();
	}

	/**
	 * The toast appears only when both the connection and the result status are OK. Posting to the
	 * main looper lets this run from any thread.
	 */
	private void showToastWithSuccessConnectionMessage(boolean receiveTaskConference) {
		if(connectionOk && syncResult.isStatusOk() && !receiveTaskConference) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					onToastMessage(LanguageService.getValue(context, "general.messageSyncSuccessfully"));
				}
			});
		}
	}

	/**
	 * An empty message is dropped. Otherwise it is posted to the main looper for onMessage.
	 */
	private void showOnlineQueryMessage(final String message) {
		if ( TextUtils.isEmpty(message) ) {
			return;
		}

		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				onMessage(message);
			}
		});
	}

	/**
	 * False only for stat 0 when the settings say the login screen is not shown. In that case the
	 * sync ends without an error dialog.
	 */
	private boolean mustShowErrorDialog() {
		return (header.getStat() != 0 || ! new SettingsPropertiesService(context).isNotShowLoginScreen());
	}

	/**
	 * Stat 19 shows a toast and calls onSyncEnd with false. Other stats either wait for the dialog
	 * to be dismissed or skip the dialog, then call onSyncEnd with true and finish the listener's
	 * activity.
	 */
	private void showSyncMessage(final String message,
			final SyncListener syncListener, final boolean ok,
			final SyncResult result, final int stat) {

		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (stat != 19) {

					if(mustShowErrorDialog()) {
						onMessage(message, null, new Runnable() {
							@Override
							public void run() {
								executeOnSyncEnd(syncListener, ok, result);
							}
						});
					} else {
						executeOnSyncEnd(syncListener, ok, result);
					}
				} else {
					onToastMessage(message);
					if (syncListener != null) {
						syncListener.onSyncEnd(ok, result, false);
					}
				}
			}
		});
	}

	private void executeOnSyncEnd(SyncListener syncListener, boolean ok, SyncResult result) {
		if (syncListener != null) {
			syncListener.onSyncEnd(ok, result, true);
			if (syncListener.getActionBehavior() != null) {
				syncListener.getActionBehavior().finishActivity();
			}
		}
	}

    /**
     * Writes the current time to the stored mobile parameters. It also pushes the updated object
     * to TaskExecutionManager so its in-memory copy matches.
     */
    private void setLastSyncDateAndTime(boolean connectionOk) {
        if(connectionOk){
            MobileParameters mobileParameters = mobileParametersService.getMobileParameters();
            mobileParameters.setLastSyncDateAndTime(new DateFormatter().convertDateAndTimeToStringInternalFormat(new Date()));
            mobileParametersService.update(mobileParameters);

            TaskExecutionManager.getInstance().setMobileParameters(mobileParameters);
        }
    }

    /**
     * Each check reads the remaining queue size after its send. The result is true only when no
     * geo-position, media or working-journey record is left.
     */
    private boolean doGeoPositionSyncMediaSyncAndWorkingJourneysSyncNow() {
        doGeoPositionSync();
        GeoPositionHistoricalService geoPositionHistoricalService = new GeoPositionHistoricalService(context);
        boolean geoSync = (geoPositionHistoricalService.getRecordsCount() == 0);

        boolean mediaSync = doMediaSyncNow();

        doWorkingJourneysAndTimeWorkIntervalsSync();
        WorkingJourneyReadyToBeSentService workingJourneyReadyToBeSentService = new WorkingJourneyReadyToBeSentService(context);
        boolean workingJourneySync = (workingJourneyReadyToBeSentService.getRecordsCount() == 0);

        return geoSync && mediaSync && workingJourneySync;
    }

    /**
     * Marks completed activities as synchronized before the geo-position send, so their positions
     * are included in it.
     */
    private void doGeoPositionSync() {
		onStartSendingData();
		GeoPositionHistoricalService geoPositionHistoricalService = new GeoPositionHistoricalService(context);
        geoPositionHistoricalService.markCompletedActivitiesAsSynchronized();

        GeoPositionSyncController syncController = new GeoPositionSyncController(context);
        syncController.sync();
    }

    private void doWorkingJourneysAndTimeWorkIntervalsSync() {
        WorkingJourneySyncController.getInstance(context).sendData();
        TimeWorkIntervalsSyncController.getInstance(context).sendData();
    }

    /**
     * Uses the subclass-created controller and runs it synchronously. Success means the
     * ready-to-be-sent media queue is empty afterwards.
     */
    private boolean doMediaSyncNow() {
        MediaSyncController mediaSyncController = createMediaSyncController();
        mediaSyncController.sync();
        return mediaReadyToBeSentService.getRecordsCount() == 0;
    }

    /**
     * Media are sent asynchronously here, so doSync does not wait for them.
     */
    private void startMediaSyncService() {
        MediaSyncController mediaSyncController = MediaSyncController.getInstance(context);
        mediaSyncController.sendMediasAsynchronously();
    }

    /**
     * Stat 24 does not increment the sync counter.
     */
    private void beforeTransferData() { 
		if(header.getStat() != 24)
			SyncCounterAndVerbasService.getInstance(getContext()).incrementSyncCounter();	
		if(listener != null)
			listener.onSyncBegin();
	}

	/**
	 * Picks the payload and request type. Stat 24 sends basic background data with type 50. Stat
	 * 10 sends the listener's online-query data, or null without a listener, with type 30. Every
	 * other stat sends the full historical data with type 50, and stat 2 also clears the saved
	 * task list state.
	 */
	private void transferData() throws Exception {
		String data = null;
		int type;

		switch(header.getStat()) {
            case 24:
                data = historicalManager.generateBasicDataForBackgroundSyncOnlyReceiveData(header);
                type = 50;
                break;

            case 10:
                data = listener != null ? listener.getDataOnlineQuery() : null;
                type = 30;
                break;

            default: 
                if (header.getStat() == 2) {
                    new ExpandableTaskSection.TaskListState(getContext()).removeTaskListState();
                }

                data = historicalManager.generateData(header, options);
                type = 50;
                break;

		}

		executeConnections(data, type);
	}

	private boolean extractReceivedData() {
		// Reports the extraction phase with zero packages before any package is processed.
		onExtractingData(0);
		switch (header.getStat()) {
            case 10:
                try {
                    ExtractionManager extractionManager = new ExtractionManager(context, false);
                    // onlineQueryData was filled by executeConnections. A parse failure becomes a
                    // transfer error message instead of an exception.
                    ResultTypeOnlineQuery resultTypeOnlineQuery = extractionManager.extractDataOnlineQuery(onlineQueryData);
                    finishOnlineQuery(true, resultTypeOnlineQuery);
                } catch (Exception ex) {
                    finishOnlineQuery(false, null);
                }
                break;

            case 24:
                // Stat 24 extracts nothing. It clears the background historicals and treats the
                // connection as OK.
                historicalManager.clearHistoricalsForBackgroundSyncOnlyReceiveData();
                this.connectionOk = true;
                return true;

			default:
				ExtractionService extractionService = new ExtractionService(this.getContext());
				extractionService.startExtraction(historicalManager, header, syncResult, this);

				// Returning false here makes doSync skip confirmation and follow-up syncs.
				if (syncResult.isExtractionError() || syncResult.isInvalidLoginFromInsideApplication())
					return false;

                onServerSyncResult(true, syncResult);
                break;
        }

		return true;
	}

	/**
	 * Only the first package carries the outgoing body, and only if it is non-empty. Package 2 and
	 * later send null. Once executeConnections clears sendData it never sets it back.
	 */
	private boolean mustSendData(int packageNumber, String dataToSend) {
		return packageNumber == 1 && (dataToSend != null && dataToSend.length() > 0);
	}
	
	/**
	 * The stat here is the request type passed to executeConnections, so type 30 (online query)
	 * requests are never compressed.
	 */
	private boolean isDataCompressionEnable(SystemParameters systemParameters, int stat) {
		return systemParameters.isDataCompressionEnable() && stat != 30;
	}

	/**
	 * Requests packages one by one until the server stops appending "+". The URL resolver's index
	 * moves on after a failure. Received packages are stored inside one database transaction,
	 * which is marked successful only when the last response is not cancelled and has code 200.
	 */
	private void executeConnections(String data, int stat) throws Exception {
		this.canceled = false;
		this.syncResult.setPackagesCount(0);

		boolean sendData = true;
		
		int repeatCount = 0;

        int timeOut = systemParameters.getTimeTimeOutConnection();
        // Integer division, e.g. a 30 s timeout gives 10 s and a 10 s timeout gives 3 s.
        int retryTimeout = timeOut / 3;

        HttpConnectorResult result = null;

		boolean dataCompressionEnable = isDataCompressionEnable(systemParameters, stat);

		DataBaseManager dao = DataBaseManager.getInstance(this.context);

        beginDatabaseTransactionOnlyForForegroundSync(dao, stat);

        try {
            onStartSendingData();

            int packageNumber = 1; 
            boolean needMoreTransaction = true;
            boolean needChangeUrl = false;
            boolean retrying = false;


            while (needMoreTransaction) {
                repeatCount++;
                onSendingPackage(packageNumber);

                if (!mustSendData(packageNumber, data))
                    sendData = false;

                // Only the first attempt of package 1 gets the full timeout. Later packages and
                // the repeat after a first failure use retryTimeout.
                int packageTimeOut = (needChangeUrl || packageNumber != 1) ? retryTimeout : timeOut;

                result = connect(this.connectionSettings.buildRequestUrl(packageNumber, stat, this.header),
                        sendData ? data : null, packageTimeOut, dataCompressionEnable);

                if (result.wasCanceled()) {
                    needMoreTransaction = false;
                } else {
                    if (result.isSuccess()) {
                        // A type 21 (task conference) send expects a single response and stores
                        // nothing.
                        if (stat == 21) {
                            needMoreTransaction = false;
                        } else if (header.getStat() != 10) {
                            String receivedData = result.getReceivedDataAsString();
                            needMoreTransaction = storeReceivedDataAndVerifyIfNeedMorePackages(receivedData);
                            if (needMoreTransaction) {
                                if (retrying) {
                                    onRetryingConnection(false);
                                    retrying = false;
                                }
                                packageNumber++;
                                // After the first continuation marker, the package count is
                                // requested once at package 2.
                                if (packageNumber == 2)
                                    requestPackagesCount(packageTimeOut);
                            }
                        } else {
                            onlineQueryData = result.getReceivedDataAsString();
                            needMoreTransaction = false;
                        }
                        needChangeUrl = false;
                    } else {
                        // First failure on the first URL, first package and first attempt: the
                        // same URL is retried once with the shorter timeout. repeatCount is then
                        // above 1, so a second failure goes on to advanceUrlIndex.
                        if (connectionSettings.isFirstUrlIndex() && packageNumber <= 1 && repeatCount == 1) {
                            needChangeUrl = true;
                            continue;
                        }
                        // When no URL is left the loop ends. The last result is a failure, so the
                        // check after the loop throws.
                        if ( ! connectionSettings.advanceUrlIndex()) {
                            needMoreTransaction = false;
                            needChangeUrl = false;
                        } else {
                            onRetryingConnection(true);
                            needChangeUrl = false;
                            retrying = true;
                        }
                    }
                }
            }

            // A cancel throws so that doSync reports it as a transfer error. The canceled flag
            // later blanks the message.
            if (result.wasCanceled()) {
                this.canceled = true;
                throw new Exception();
            }

            // A non-200 response throws before the commit, so the finally block ends the
            // transaction without marking it successful.
            if (result.getResponseCode() != 200)
                throw new Exception();

            commitDatabaseTransactionOnlyForForegroundSync(dao, stat);

        } finally {
            endDatabaseTransactionOnlyForForegroundSync(dao, stat);
        }

        // The audible alert runs after the transaction block, using newTasksMessage, which may be
        // null.
        if (stat == 21) {
            SyncAudibleAlert syncAudibleAlert = new SyncAudibleAlert(context, newTasksMessage);
            syncAudibleAlert.executeAudibleAlert();
        }
	}

	/**
	 * Skipped for background stats 23 and 24. It requests package 1 with type 60 and extracts the
	 * reply into syncResult. A failed request or a non-OK status throws, which aborts
	 * executeConnections. A cancel returns quietly.
	 */
	private void requestPackagesCount(int timeOut) throws Exception {

        if(header.getStat() == 24 ||
                header.getStat() == 23) {

            return;

        }

        String url = this.connectionSettings.buildRequestUrl(1, 60, header);
		HttpConnectorResult result = connect(url, null, timeOut, false);

		if (result.wasCanceled())
			return;
		
		if (!result.isSuccess())
			throw new Exception(result.getMessage());

		SyncPackage syncPackage = new SyncPackage();
		syncPackage.setData(result.getReceivedDataAsString());
		new ExtractionService(context).extractSinglePackage(syncPackage, header,
                syncResult);

		if (!syncResult.isStatusOk()) {
			throw new Exception(syncResult.getMessage()); 
		}		
	}

	// background syncs (23 and 24) run without a database transaction
	private void beginDatabaseTransactionOnlyForForegroundSync(DataBaseManager dao, int stat) {
		if(stat != 21) {
            switch (header.getStat()) {
                case 23:
                case 24:
                    break;
                default:
                    dao.beginDatabaseTransaction();
                    break;
            }
        }
	}

	private void commitDatabaseTransactionOnlyForForegroundSync(DataBaseManager dao, int stat) {
        if(stat != 21) {
            switch (header.getStat()) {
                case 23:
                case 24:
                    break;
                default:
                    dao.setTransactionSuccessful();
                    break;
            }
        }
	}

	private void endDatabaseTransactionOnlyForForegroundSync(DataBaseManager dao, int stat) {
       if(stat != 21) {
            switch (header.getStat()) {
                case 23:
                case 24:
                    break;
                default:
                    dao.endDataBaseTransaction();
                    break;
            }
        }
    }

	/**
	 * The connector is kept in a field only while the request runs, so getCurrentConnector can
	 * reach it for cancelling. Stats 23 and 24 call connectWithoutThread; all others call connect.
	 */
	private HttpConnectorResult connect(String url, String data, int timeOut,
			boolean dataCompressionEnable) {
		connector = new CancelableHttpConnector(context);
        try {
			switch (header.getStat()) {
			case 23:
			case 24:
				return connector.connectWithoutThread(url, data, timeOut,
						0,
						dataCompressionEnable);
			default:
				return connector.connect(url, data, timeOut,
						0,
						dataCompressionEnable);
            }
		} finally {
            connector = null;
        }

	}

	/**
	 * Empty data means no further packages. Otherwise the trailing character is removed, and the
	 * rest is saved as one SyncPackage for later extraction.
	 */
	private boolean storeReceivedDataAndVerifyIfNeedMorePackages(String receivedData) {
		boolean needMoreTransaction = false;
		if (!TextUtils.isEmpty(receivedData)) {
			// a trailing "+" marks that more packages follow
			needMoreTransaction = receivedData.endsWith("+");

			receivedData = receivedData.substring(0,receivedData.length() - 1);

			SyncPackage syncPackage = new SyncPackage();
			syncPackage.setData(receivedData);
			syncPackageService.create(syncPackage);

			System.gc();
		}
		return needMoreTransaction;
	}

    /**
     * Nothing is sent when there is no conference data. Otherwise the new-tasks message is added
     * and onEnding is reported. The data is then sent as a type 21 request, and the conference
     * historical is cleared only if the send did not throw.
     */
    public void confirmTasks() {
        final String conferenceData = historicalManager.generateConferenceData();
        if (TextUtils.isEmpty(conferenceData.trim())) {
            return;
        }
        addMessageToNewTasks();
        onEnding();
        UMovApplication.getInstance().executeSynchronized(new Runnable() {
            @Override
            public void run() {
                try {
                    executeConnections(conferenceData, 21);
                    historicalManager.clearHistoricalTaskConference();
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * The new-tasks alert is added only when it is enabled, at least one task was created, and no
     * other message has been collected.
     */
    private void addMessageToNewTasks() {
        boolean showAlertForNewTasks = systemParameters.isShowAlertForNewTasks();
        boolean hasCreateLeastOneTask = systemParameters.isHasCreateLeastOneTask();
        if(showAlertForNewTasks && hasCreateLeastOneTask && this.getMessages().length() == 0){
            messages.add(LanguageService.getValue(context, "message.sync.newTasks"));
            newTasksMessage = LanguageService.getValue(context, "message.sync.newTasks");//Usado no AudibleAlert para notificação sonora
        }
    }

	/**
	 * Background stats 23 and 24 record the result but never add a user message. A failure also
	 * adds no message; its callers supply one themselves.
	 */
	private void onServerSyncResult(boolean success, SyncResult result) {
		this.connectionOk = success;
		this.syncResult = result;
		
		switch (header.getStat()) {
		case 23:
		case 24:
			break;	
		default:
			if(success)
				messages.add(result.getMessage());
			break;
		}
	}

	/**
	 * An extractor exception becomes a message and leaves no pending query. A failed parse adds
	 * the transfer error message.
	 */
	private void finishOnlineQuery(boolean success, ResultTypeOnlineQuery resultTypeOnlineQuery) {
        if (success) {
            if (resultTypeOnlineQuery.hasEntityExtractorException()) {
                messages.add(resultTypeOnlineQuery.getEntityExtractorException().getMessage());
            } else {
                onlineQueryPending = true;
                onlineQueryResult = resultTypeOnlineQuery;
            }
        } else {
            this.addTransferErrorMessages();
        }
    }

    /**
     * Type 0 opens the online-query list screen with the result attached. Type 1 shows the form
     * data as a message. Any other type does nothing.
     */
    private void startOnlineQueryFlow() {
        switch (onlineQueryResult.getTypeOnlineQuery()) {
            case 0:
                Intent intent = new Intent(context, ActivityOnlineQueryListNew.class);
                intent.putExtra("ID_EXTRA_RESULT_TYPE_ONLINE_QUERY", onlineQueryResult);
                context.startActivity(intent);
                break;

            case 1: {
                showOnlineQueryMessage(onlineQueryResult.getFormOnlineQuery().getData());
                break;
            }
        }
    }

    /**
     * Hooks that subclasses implement to show progress and messages during the round.
     */
    protected abstract void onEnding();

    protected abstract void onExtractingData(int packages);

    protected abstract void onSendingPackage(int packageNumber);

    protected abstract void onStartSendingData();

    protected abstract void onRetryingConnection(boolean needChangeUrl);

	/**
	 * Forwards the extraction callback so subclasses get package progress through
	 * onExtractingData.
	 */
	@Override
	public void onBeginExtractPackage(int packageNumber) {
		onExtractingData(packageNumber);
	}

    protected abstract MediaSyncController createMediaSyncController();

    protected abstract void onMessage(final String message);

    protected abstract void onMessage(String mensagemSync, String title, Runnable onDismiss);

	protected abstract void onToastMessage(String message);

	protected abstract void onDeprecatedDeviceDetected(DeviceChangedStatus deviceChangedStatus);

}
