/*
 * Uploads media files to a sync server in numbered packages, then asks the server to assemble the
 * uploaded packages into the final media. Progress lives on each MediaHistorical: after a
 * successful package, bytesSent and lastPackageSent are advanced and saved through update, so
 * calculatePackagesCountToSendMedia can later work out how many packages are still needed. Both
 * requests are built from the sync address in SystemParameters plus query parameters that carry
 * the current agent's login and the media's identifiers. When a server reply sets excludeImage,
 * the record is deleted from the ready-to-be-sent store instead of being updated.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.cyvavik.umovandroid.dao.MediaHistoricalReadyToBeSentDAO;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.MediaHistorical;
import com.cyvavik.umovandroid.model.MediaSyncResult;
import com.cyvavik.umovandroid.model.MediaSyncStatus;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.sync.HttpConnector;
import com.cyvavik.umovandroid.sync.HttpConnectorResult;
import com.cyvavik.umovandroid.util.HTTPProtocol;
import com.cyvavik.umovandroid.util.UMovUtils;

/**
 * Provides CRUD and specific operations to synchronize the medias (by MediaHistorical) ready to be sent.
 */

public class MediaHistoricalReadyToBeSentService extends CrudService<MediaHistorical> {

    /**
     * Typed handle on the DAO given to the superclass, used for the queries CrudService does not
     * provide.
     */
    private MediaHistoricalReadyToBeSentDAO mediaHistoricalReadyToBeSentDAO;
    private PhoneParametersService phoneParametersService;
    private UMovUtils umovUtils;

    public MediaHistoricalReadyToBeSentService(Context context) {
        super(new MediaHistoricalReadyToBeSentDAO(context));
        // The cast cannot fail because the constructor always passes a
        // MediaHistoricalReadyToBeSentDAO to super.
        mediaHistoricalReadyToBeSentDAO = (MediaHistoricalReadyToBeSentDAO) getDAO();
        phoneParametersService = new PhoneParametersService((getContext()));
        umovUtils = new UMovUtils(getContext());
    }

    public boolean thereAreMediaHistoricalsReadyToBeSentByActivityHistorical(long activityHistoricalId) {

        return mediaHistoricalReadyToBeSentDAO.thereAreMediaHistoricalsReadyToBeSentByActivityHistorical(activityHistoricalId);
    }

    /**
     * Sends one package of the media to the sync server and updates the MediaHistorical with the sent bytes
     * and the last package sent.
     */
    public MediaSyncResult synchronizePackage(MediaHistorical mediaHistorical, int packageNumber, byte[] packageContent, long checksum) {
        // Creates a fresh HttpConnector for each call; the overload below takes one from the
        // caller instead.
        return synchronizePackage(mediaHistorical, packageNumber, packageContent, checksum, new HttpConnector(getContext()));
    }

    public MediaSyncResult synchronizePackage(MediaHistorical mediaHistorical, int packageNumber, byte[] packageContent, long checksum, HttpConnector httpConnector) {
        // The header is set on the connector before connect, so it is sent with this package's
        // request.
        httpConnector.addRequestProperty("Content-Type", "multipart/form-data");
        // The package length and checksum go into the URL query, so the request body holds only
        // the raw package bytes.
        String syncServerAdress = createSyncUrlToSendPackage(mediaHistorical, packageNumber, packageContent.length, checksum);
        HttpConnectorResult connectorResult = httpConnector.connect(syncServerAdress, packageContent);
        return onSyncPackageResult(connectorResult, mediaHistorical, packageNumber, packageContent);
    }

    /**
     * Turns the HTTP outcome into a MediaSyncResult with three paths: a JSON reply is parsed as
     * is, a body that is not valid JSON becomes a failed result carrying that raw body, and a
     * transport failure becomes a failed result carrying the connector's message.
     */
    public MediaSyncResult onSyncPackageResult(HttpConnectorResult connectorResult, MediaHistorical mediaHistorical, int packageNumber, byte[] packageContent) {
        MediaSyncResult mediaSyncResult;
        String gsonData;
        if (connectorResult.isSuccess()) {
            try {
                gsonData = connectorResult.getReceivedDataAsString();
                mediaSyncResult = new Gson().fromJson(gsonData, MediaSyncResult.class);
                // The server can ask for the media to be excluded; only the database record is
                // deleted here, not the file, unlike onMountMediaResult.
                if (mediaSyncResult.getExcludeImage()) {
                    DataResult result = delete(mediaHistorical);
                    if (!result.isOk()) {
                        mediaSyncResult.setStatus(false);
                        mediaSyncResult.setMessage("Error on exclude image: " + result.getMessage());
                    }
                }
            } catch (JsonParseException jsonException) {
                String message = connectorResult.getReceivedDataAsString();
                mediaSyncResult = new MediaSyncResult();
                mediaSyncResult.setStatus(false);
                mediaSyncResult.setMessage("Photo Sync returns an unknow response: " + message);
            }
        } else {
            mediaSyncResult = new MediaSyncResult();
            mediaSyncResult.setStatus(false);
            mediaSyncResult.setMessage(connectorResult.getMessage());
        }
        // Progress is saved only for an accepted package that was not excluded, because an
        // excluded record has just been deleted. Example: bytesSent 2048, a 1024-byte package
        // number 3 gives bytesSent 3072 and lastPackageSent 3.
        if (mediaSyncResult.getStatus() && !mediaSyncResult.getExcludeImage()) {
            mediaHistorical.setBytesSent(mediaHistorical.getBytesSent() + packageContent.length);
            mediaHistorical.setLastPackageSent(packageNumber);
            update(mediaHistorical);
        }
        Log.i("uMovMediaSync", mediaSyncResult.toString());
        return mediaSyncResult;
    }

    public MediaSyncResult mountMedia(MediaHistorical mediaHistorical) {
        return mountMedia(mediaHistorical, new HttpConnector(getContext()));
    }

    public MediaSyncResult mountMedia(MediaHistorical mediaHistorical, HttpConnector httpConnector) {
        String syncServerAdress = createSyncUrlToMountPhoto(mediaHistorical);
        // The mount request has no body; casting null to byte[] picks the connect overload that
        // takes a byte array.
        HttpConnectorResult connectorResult = httpConnector.connect(syncServerAdress, (byte[]) null);
        return onMountMediaResult(connectorResult, mediaHistorical);
    }

    /**
     * Same three result paths as onSyncPackageResult, but no progress is recorded, and on
     * exclusion the file is removed as well.
     */
    public MediaSyncResult onMountMediaResult(HttpConnectorResult connectorResult, MediaHistorical mediaHistorical) {
        MediaSyncResult mediaSyncResult;
        String gsonData;
        if (connectorResult.isSuccess()) {
            try {
                gsonData = connectorResult.getReceivedDataAsString();
                mediaSyncResult = new Gson().fromJson(gsonData, MediaSyncResult.class);
                if (mediaSyncResult.getExcludeImage()) {
                    DataResult<MediaHistorical> result = delete(mediaHistorical);
                    if (result.isOk()) {
                        // The file is deleted only after the record deletion succeeds, so a failed
                        // delete leaves both the record and the file in place.
                        umovUtils.deleteFile(mediaHistorical.getFileNameWithPath());
                    } else {
                        mediaSyncResult.setStatus(false);
                        mediaSyncResult.setMessage(result.getMessage());
                    }
                }
            } catch (JsonParseException jsonException) {
                String message = connectorResult.getReceivedDataAsString();
                mediaSyncResult = new MediaSyncResult();
                mediaSyncResult.setStatus(false);
                mediaSyncResult.setMessage("Media Sync returns an unknow response: " + message);
            }
        } else {
            mediaSyncResult = new MediaSyncResult();
            mediaSyncResult.setStatus(false);
            mediaSyncResult.setMessage(connectorResult.getMessage());
        }
        Log.i("uMovMediaSync", mediaSyncResult.toString());
        return mediaSyncResult;
    }

    /**
     * Returns the total package count, counting packages already sent. Example: a 10000-byte file
     * with bytesSent 3000 and maxPackageSize 2000 leaves 7000 bytes, ceil(3.5) is 4 packages, and
     * with lastPackageSent 2 the result is 6. When every byte has been sent, the result equals
     * lastPackageSent.
     */
    public int calculatePackagesCountToSendMedia(MediaHistorical mediaHistorical, int maxPackageSize, byte[] fileContent) {
        int fileBytesLengthLeft = fileContent.length - mediaHistorical.getBytesSent();
        int packageCountFileLeft = (int) Math.ceil((double) fileBytesLengthLeft / (double) maxPackageSize);
        return mediaHistorical.getLastPackageSent() + packageCountFileLeft;
    }

    /**
     * Builds a progress snapshot for display. The network interface is read from
     * PhoneParametersService at call time, and mediaSyncCount is stored as the remaining count.
     */
    public MediaSyncStatus createMediaSyncStatus(int mediaSyncIndex, int mediaSyncCount, int packageNumber, int packageCount, int maxPackageSize) {
        MediaSyncStatus mediaSyncStatus = new MediaSyncStatus();
        mediaSyncStatus.setCurrentMediaIndex(mediaSyncIndex);
        mediaSyncStatus.setRemainingMediasCount(mediaSyncCount);
        mediaSyncStatus.setPackageNumber(packageNumber);
        mediaSyncStatus.setTotalPackagesCount(packageCount);
        mediaSyncStatus.setMaxPackageSize(maxPackageSize);
        mediaSyncStatus.setNetwork(phoneParametersService.getNetworkInterface());
        return mediaSyncStatus;
    }

    /**
     * The URL is the server base address, then the package endpoint, then the query from
     * getParametersSendPhoto.
     */
    public String createSyncUrlToSendPackage(MediaHistorical mediaHistorical, int packageNumber, int packageSize, long checksum) {
        String syncServerAdress = getSyncAdress();
        syncServerAdress += "/SalvarFoto.json";
        syncServerAdress += getParametersSendPhoto(mediaHistorical, packageNumber, packageSize, checksum);

        return syncServerAdress;
    }

    /**
     * Reads SystemParameters anew on each call, so a change to the servlet URL, port, complement
     * or secure flag applies to the next request.
     */
    private String getSyncAdress() {
        SystemParametersService systemParametersService = getServiceProvider().getService(SystemParametersService.class);
        SystemParameters systemParameters = systemParametersService.getSystemParameters();
        HTTPProtocol httpProtocol = new HTTPProtocol(systemParameters.getUrlServlet(), systemParameters.isSecureConnection());
        return httpProtocol.getCompleteURLWithProtocol(systemParameters.getServletPort(), systemParameters.getServletComplement());
    }

    /**
     * Returns the file extension considering the mediaType.
     */
    public String getFileExtension(MediaHistorical mediaHistorical) {
        // Types 0, 1 and 3 have fixed extensions. Type 2 takes the text after the last dot of the
        // file path, so "dir/a.tar.gz" gives "gz". A type-2 path with no dot, or any other type,
        // gives an empty string.
        switch (mediaHistorical.getMediaType()) {
            case 0:
                return "jpg";
            case 1:
                return "mp3";
            case 2:
                // the extension is taken from the file name
                String modelFileName = mediaHistorical.getFileNameWithPath();
                int extensionPosition = modelFileName.lastIndexOf(".");
                if (extensionPosition > -1) {
                    return modelFileName.substring(extensionPosition + 1, modelFileName.length());
                }
                break;
            case 3:
                return "mp4";
            default:
                break;
        }
        return "";
    }

    /**
     * Only the agent login and the identifier are URI-encoded; numbers, the boolean flag and the
     * extension are appended as they are. The first parameter opens the query with "?" and each
     * later one is joined with "&".
     */
    private String getParametersSendPhoto(MediaHistorical mediaHistorical, int packageNumber, int packageSize, long checksum) {
        String parameters = "";
        AgentService agentService = getServiceProvider().getService(AgentService.class);
        parameters += "?AGE_LOGIN=" + Uri.encode(agentService.getCurrentAgent().getLogin());
        parameters += "&BLOCO_FOTO=" + packageNumber;
        parameters += "&TAR_COD=" + mediaHistorical.getTaskId();
        parameters += "&PES_COD=" + mediaHistorical.getActivityId();
        parameters += "&FOTO_COD=" + mediaHistorical.getId();
        parameters += "&TAMANHO_BLOCO=" + packageSize;
        parameters += "&IDENTIFICADOR=" + Uri.encode(mediaHistorical.getIdentifier());
        parameters += "&IMAGE_BY_IMAGEFIELD=" + mediaHistorical.isMediaByMediaField();
        parameters += "&CHECKSUM=" + checksum;
        parameters += "&TIPO_MIDIA=" + mediaHistorical.getMediaType();
        parameters += "&EXTENSAO=" + getFileExtension(mediaHistorical);
        return parameters;
    }

    /**
     * Same base address as the package upload, but aimed at the assembly endpoint.
     */
    public String createSyncUrlToMountPhoto(MediaHistorical mediaHistorical) {
        String syncServerAdress = getSyncAdress();
        syncServerAdress += "/MontarFoto.json";
        syncServerAdress += getParametersMakePhoto(mediaHistorical);

        return syncServerAdress;
    }

    /**
     * Same query as getParametersSendPhoto minus the package number, package size and checksum,
     * which the assembly request does not carry.
     */
    private String getParametersMakePhoto(MediaHistorical mediaHistorical) {
        String parameters = "";
        AgentService agentService = getServiceProvider().getService(AgentService.class);
        parameters += "?AGE_LOGIN=" + Uri.encode(agentService.getCurrentAgent().getLogin());
        parameters += "&TAR_COD=" + mediaHistorical.getTaskId();
        parameters += "&PES_COD=" + mediaHistorical.getActivityId();
        parameters += "&FOTO_COD=" + mediaHistorical.getId();
        parameters += "&IDENTIFICADOR=" + Uri.encode(mediaHistorical.getIdentifier());
        parameters += "&IMAGE_BY_IMAGEFIELD=" + mediaHistorical.isMediaByMediaField();
        parameters += "&TIPO_MIDIA=" + mediaHistorical.getMediaType();
        parameters += "&EXTENSAO=" + getFileExtension(mediaHistorical);

        return parameters;
    }

    public DataResult<MediaHistorical> retrieveRecordsThatCanBeSent() {

        return mediaHistoricalReadyToBeSentDAO.retrieveRecordsThatCanBeSent();
    }

    public int getRecordsCountThatCanBeSent() {

        return mediaHistoricalReadyToBeSentDAO.getRecordsCountThatCanBeSent();
    }

    /**
     * Copies each completed record from the older MediaHistoricalService store into this store
     * through create. Records in the old store are not removed here, and an empty result creates
     * nothing.
     */
    public void moveCompletedMediaHistoricalsOldStructureToMediaHistoricalReadyToBeSent() {
        DataResult<MediaHistorical> completedMediaHistoricalsResult = new MediaHistoricalService(getContext()).retrieveCompleted();

        for (MediaHistorical mediaHistorical : completedMediaHistoricalsResult.getQueryResult()) {
            create(mediaHistorical);
        }
    }

    public MediaHistorical retrieveAudioFromActivityTaskByActivityHistorical(ActivityHistorical activityHistorical) {
        return mediaHistoricalReadyToBeSentDAO.retrieveAudioFromActivityTaskByActivityHistorical(activityHistorical);
    }
}
