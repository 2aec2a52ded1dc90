package com.solvilio.reader.protocol;

import android.graphics.Bitmap;
import android.util.Log;

import com.solvilio.dataman.sdk.DataManSession;
import com.solvilio.dataman.sdk.ResultFlags;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;

/**
 * This class collects and buffers results from a {@link DataManSession} object, then assembles
 * them into objects that contain all the data associated with a single trigger event,
 * which are called "complex results".
 * The set of result types to be collected is passed to the ResultCollector during
 * construction.
 * <p><br>The following result types can be collected:
 *     <li>{@link com.solvilio.dataman.sdk.ResultFlags} READ_XML</li>
 *     <li>{@link com.solvilio.dataman.sdk.ResultFlags} READ_STRING</li>
 *     <li>{@link com.solvilio.dataman.sdk.ResultFlags} XML_STATISTICS</li>
 *     <li>{@link com.solvilio.dataman.sdk.ResultFlags} IMAGE_GRAPHICS</li>
 *     <li>{@link com.solvilio.dataman.sdk.ResultFlags} IMAGE</li>
 *     <li>{@link com.solvilio.dataman.sdk.ResultFlags} TRAINING_RESULTS</li>
 *     <li>{@link com.solvilio.dataman.sdk.ResultFlags} CODE_QUALITY_DATA</li></p>
 *
 * <p>
 * Each incoming response is parsed into a "simple result" and stored in a list. Simple results
 * that refer to each other are joined into complex results. When a complex result holds all the
 * collected result types, it is sent to the listener and its simple results are removed from the
 * list. A periodic cleanup removes simple results that have expired or exceed the list's limit
 * and sends them to the listener one by one.
 *
 * <p>
 * Implement the {@link com.solvilio.reader.protocol.ResultCollector.ResultListener} interface
 * and use {@link ResultCollector#setResultListener(ResultListener)} to receive the results.
 */
public class ResultCollector implements DataManSession.MessageListener,
        DataManSession.ImageListener,
        DataManSession.CodeStringListener,
        DataManSession.TextEventListener,
        DataManSession.ErrorTextListener,
        DataManSession.StatusListener,
        DataManSession.ResultListener
{
    public interface ResultListener {
        /**
         * The onResultList method is called whenever a complete result has been assembled
         * by the ResultCollector.
         * @param results The entries of the result.
         */
        void onResultList(ResultList results);

        /**
         * The onResultEntry method is called for an entry that is published on its own,
         * outside of a result list.
         * @param entry The published entry.
         */
        void onResultEntry(ResultEntry entry);
    }

    private ResultListener resultList;
    private CleanupTask cleanupTask;

    /**
     * Defaults: at most 1024 buffered simple results, and a result expires 10000 ms after its
     * timestamp. Cleanup runs every 1000 ms.
     */
    private int maxSimpleResults = 1024;
    private long expiryMillis = 10000;
    private long cleanupPeriodMillis = 1000;

    private Object lock = new Object();
    /**
     * Buffered simple results in arrival order. Cleanup walks from the front, so the oldest go
     * first when the limit is passed.
     */
    private LinkedList<SimpleResult> simpleResults = new LinkedList<>();
    /**
     * Mirrors the keys in simpleResults so findSimpleResult can skip the list scan.
     * storeSimpleResult and removeSimpleResult keep both in step.
     */
    private HashMap<ResultKey, Boolean> collectedKeys = new HashMap<>();
    private EnumSet<ResultFlags> collectedTypes;
    private Executor executor;
    private Timer timer;

    /**
     * To construct your ResultCollector, send a {@link DataManSession} object as the first
     * argument, the set of result types to collect as the second argument, and an
     * {@link Executor} object as the third argument which will be used to parse each new
     * incoming data item.
     *
     * @param session A {@link DataManSession} object.
     * @param collectedTypes The union of one or more of the following options:
     * <li>READ_XML</li>
     * <li>READ_STRING</li>
     * <li>XML_STATISTICS</li>
     * <li>IMAGE_GRAPHICS</li>
     * <li>IMAGE</li>
     * <li>TRAINING_RESULTS</li>
     * <li>CODE_QUALITY_DATA</li>
     * <p>A set containing NONE will cause an exception.</p>
     * @param executor The {@link Executor} that parses incoming data.
     *
     */
    public ResultCollector(DataManSession session, EnumSet<ResultFlags> collectedTypes, Executor executor) {
        // NONE is rejected even when other types are also set.
        if (collectedTypes.contains(ResultFlags.NONE))
            throw new IllegalArgumentException("No result type was set for the ResultCollector.");
        this.collectedTypes = collectedTypes;
        this.executor = executor;

        timer = new Timer();
        session.addStatisticsListener(this);
        session.addXmlResultListener(this);
        session.addImageListener(this);
        session.addReadStringListener(this);
        session.addImageGraphicsListener(this);
        session.addCodeQualityListener(this);
        session.addTrainingResultListener(this);
    }

    /**
     * Use this method to set the ResultListener interface.
     *
     * @param resultListener A ResultListener interface.
     */
    public void setResultListener(ResultListener resultListener) {
        this.resultList = resultListener;
    }

    /**
     * This method removes the listener, stops the timer object and clears all results.
     */
    public void reset() {
        // The listener is cleared first so the results dropped below are not published.
        resultList = null;
        stopCleanupTimer();
        clearAllResults();
    }

    private class CleanupTask extends TimerTask {
        @Override
        public void run() {
            Log.d(getClass().getSimpleName(), "Periodic cleanup started");
            removeExpiredResults();
            // Stops the timer once nothing is buffered. dispatchResponse restarts it with the next
            // collected response.
            if (simpleResults.isEmpty()) {
                stopCleanupTimer();
            }
        }
    }

    private void startCleanupTimer() {
        if (cleanupTask != null) {
            cleanupTask.cancel();
        }
        cleanupTask = new CleanupTask();
        // The first run comes after expiryMillis (10 s), when the earliest buffered result can
        // have expired. After that it runs every cleanupPeriodMillis (1 s).
        timer.scheduleAtFixedRate(cleanupTask, expiryMillis, cleanupPeriodMillis);

        Log.d(getClass().getSimpleName(), "Result timeout timer started");
    }

    private void stopCleanupTimer() {
        if (cleanupTask != null) {
            cleanupTask.cancel();
            cleanupTask = null;

            Log.d(getClass().getSimpleName(), "Result timeout timer cancelled");
        }
    }

    /**
     * Runs on the executor. Parses one response and stores it. Then publishes every complex result
     * it completes and removes their parts from the buffer.
     */
    public void parseAndStore(ResultFlags resultFlags, int responseId, Object data) {

        List<ResultEntry> entriesToPublish = new ArrayList<>();
        List<ComplexResult> complexResults = new ArrayList<>();

        Log.d(getClass().getSimpleName(), String.format("=====ParseAndStoreResponse: Type=%s, responseId=%d=====", resultFlags.toString(), responseId));

        SimpleResult simpleResult = parseResponse(resultFlags, responseId, data);
        if (simpleResult == null) {
            Log.d(getClass().getSimpleName(),
                    String.format("ParseAndStoreResponse: Incoming simple result skipped: invalid data (type=%s, responseId=%d)", resultFlags.toString(), responseId));
            return;
        }

        // With only one collected type nothing can join, so each result is published as its own
        // list without being stored.
        if (collectedTypes.size() == 1) {
            Log.d(getClass().getSimpleName(),
                    String.format("ParseAndStoreResponse: Incoming simple result complete: only one type of result is collected (type=%s, responseId=%d)", resultFlags.toString(), responseId));
            ResultList collectionResult = new ResultList();
            collectionResult.getEntries().add(simpleResult.getEntry());
            publishResultList(collectionResult);
            return;
        }

        synchronized (lock) {
            Log.d(getClass().getSimpleName(), String.format("ParseAndStoreResponse: Storing incoming simple result %s[%d], NoOfSimpleresults=%d",
                    simpleResult.getEntry().getKey().getResultType().toString(),
                    simpleResult.getEntry().getKey().getId(),
                    simpleResults.size()));

            // Remove any previous simple result with the same key that may exist
            SimpleResult sameKeyResult = findSimpleResult(simpleResult.getEntry().getKey());
            if (sameKeyResult != null) {
                Log.d(getClass().getSimpleName(), String.format("ParseAndStoreResponse: *** Overwriting a previous simple result: "
                                + "%s[%d] ***",
                        simpleResult.getEntry().getKey().getResultType().toString(),
                        simpleResult.getEntry().getKey().getId()));

                // Publish the overwritten entry if its reference count is zero
                if (sameKeyResult.getRefCount() < 1) {
                    entriesToPublish.add(sameKeyResult.getEntry());
                }

                // Remove this duplicate simple result
                removeSimpleResult(sameKeyResult);
            }

            // A newly stored result starts unreferenced, so if it is later dropped it is published
            // alone.
            simpleResult.setRefCount(0);
            storeSimpleResult(simpleResult);

            Log.d(getClass().getSimpleName(),
                    String.format("ParseAndStoreResponse: Incoming simple result stored %s[%d]",
                    simpleResult.getEntry().getKey().getResultType().toString(),
                    simpleResult.getEntry().getKey().getId()));

            // Complex results are rebuilt from all buffered simple results on every call, so
            // earlier partial joins need not be kept.
            complexResults = buildCompletedResults();

            for (ComplexResult complexResult : complexResults) {
                // Removing simple results that were included in the complex result.
                removeReferenced(complexResult.getSimpleResults());
            }
        }

        //publish the new entries
        for (ResultEntry entry : entriesToPublish) {
            // Listener calls happen after the lock is released, so listener code never runs while
            // it is held.
            publishEntry(entry);
        }

        for (ComplexResult result : complexResults) {
            publishComplexResult(result);
        }
    }

    private SimpleResult parseResponse(ResultFlags resultFlags, int responseId, Object data) {
        SimpleResult simpleResult = null;
        Date now = new Date();
        // Non-string data counts as length 0, so the String cast below is reached only for
        // strings.
        int responseLen = (data instanceof String) ? ((String)data).length() : 0;

        // A READ_STRING response that contains result XML is handled as READ_XML
        if ((resultFlags == ResultFlags.READ_STRING)
                && (responseLen > 50)
                && (((String)data).startsWith("<?xml version=\"1.0\"?><results>"))) {
            // Reclassified before the key is built, so such a response is keyed and joined as
            // READ_XML.
            resultFlags = ResultFlags.READ_XML;
        }

        // Types without a case here leave simpleResult null, and parseAndStore then skips the
        // response.
        switch (resultFlags) {
            case READ_XML:
                simpleResult = new SimpleResult(resultFlags, responseId, data, now);
                // Response ids come from the XML itself, not from responseId.
                ResultXmlParser.ParsedResult tempResults = ResultXmlParser.parseResults(simpleResult.getEntry().getText());

                simpleResult.addResponseIds(tempResults.resultIds);
                simpleResult.addReferencedImageIds(tempResults.imageIds);

                // When images or graphics are collected, the complex result also needs the IMAGE
                // and IMAGE_GRAPHICS entries keyed by each image id before it is complete.
                addImageKeys(simpleResult, tempResults.imageIds);
                break;
            case XML_STATISTICS:
                simpleResult = new SimpleResult(resultFlags, responseId, data, now);
                simpleResult.addResponseId(responseId);
                break;
            case READ_STRING:
                simpleResult = new SimpleResult(resultFlags, responseId, data, now);
                simpleResult.addResponseId(responseId);
                break;
            case IMAGE_GRAPHICS:
                simpleResult = new SimpleResult(resultFlags, responseId, data, now);
                ResultXmlParser.ParsedImage tempImage = ResultXmlParser.parseSvg(simpleResult.getEntry().getText());
                // An svg without a positive id adds no referenced image, only its graphics ids.
                if (tempImage.imageId > 0) {
                    simpleResult.addReferencedImageId(tempImage.imageId);
                }
                simpleResult.addGraphicsIds(tempImage.graphicsIds);
                break;
            case IMAGE:
                simpleResult = new SimpleResult(resultFlags, responseId, data, now);
                // An image's own response id serves as its image id, which is matched against
                // referenced image ids.
                simpleResult.addImageId(responseId);
                break;
            case TRAINING_RESULTS:
                simpleResult = new SimpleResult(resultFlags, responseId, data, now);
                simpleResult.addResponseId(responseId);
                break;
            case CODE_QUALITY_DATA:
                simpleResult = new SimpleResult(resultFlags, responseId, data, now);
                simpleResult.addResponseId(responseId);
        }

        return simpleResult;
    }

    private void addImageKeys(SimpleResult simpleResult, HashSet<Integer> imageIds)
    {
        for (int imageId : imageIds) {
            if (ComplexResult.containsImage(collectedTypes)) {
                simpleResult.addReferencedKey(new ResultKey(ResultFlags.IMAGE, imageId));
            }
            if (ComplexResult.containsImageGraphics(collectedTypes)) {
                simpleResult.addReferencedKey(new ResultKey(ResultFlags.IMAGE_GRAPHICS, imageId));
            }
        }
    }

    /**
     * Joins buffered simple results into complex results and returns only the complete ones.
     * First, each result is tried against the last complex result. Then pairs are merged until a
     * full pass finds no join.
     */
    private List<ComplexResult> buildCompletedResults() {

        LinkedList<ComplexResult> foundComplexResults = new LinkedList<>();

        // Initial situation: Put each incoming simple result into a new complex entry.
        for (SimpleResult simpleResult : simpleResults) {

            Log.d(getClass().getSimpleName(),
                    String.format("buildCompletedComplexResultsList: complex entry created: Type=%s, responseId=%d",
                    simpleResult.getEntry().getKey().getResultType().toString(),
                    simpleResult.getEntry().getKey().getId()));

            ComplexResult complexResult = new ComplexResult();
            complexResult.addSimpleResult(simpleResult);
            boolean joined = false;

            if (foundComplexResults.size() > 0) {
                // Merging into the previous complex result collapses consecutive related responses
                // in a single pass.
                joined = complexResult.tryJoin(foundComplexResults.getLast());
                if (joined) {
                    Log.d(getClass().getSimpleName(), String.format("Join succeeded, result: [%s]",
                            foundComplexResults.getLast().describeSimpleResults()));
                }
            }

            if (!joined) foundComplexResults.addLast(complexResult);
        }

        if (foundComplexResults.size() > 1) {

            boolean finish = false;
            while (foundComplexResults.size() >= 2 && !finish) {
                boolean joined = false;
                // After a join the indexes are stale, so both loops stop and the while loop
                // restarts the scan.
                for (int fromIndex = 0; !joined && fromIndex < foundComplexResults.size(); fromIndex++) {
                    for (int toIndex = fromIndex + 1; !joined && toIndex < foundComplexResults.size(); toIndex++) {

                        ComplexResult from = foundComplexResults.get(fromIndex);
                        ComplexResult to = foundComplexResults.get(toIndex);

                        Log.d(getClass().getSimpleName(),
                                String.format("Join test for complex result [%s] into [%s]",
                                from.describeSimpleResults(), to.describeSimpleResults()));

                        joined = from.tryJoin(to);

                        if (joined) {
                            Log.d(getClass().getSimpleName(), String.format("Join succeeded, result: [%s]",
                                    to.describeSimpleResults()));

                            // The simple results of from now live in to.
                            foundComplexResults.remove(from);
                        }
                    }
                }
                finish = !joined;
            }
        }

        List<ComplexResult> result = new ArrayList<>();

        for (ComplexResult complexResult: foundComplexResults) {
            if (complexResult.isComplete(collectedTypes)) {
                Log.d(getClass().getSimpleName(), "buildCompletedComplexResultsList: *** complex entry ready ***: " + complexResult.toString());
                result.add(complexResult);
            }
            else
                Log.d(getClass().getSimpleName(), "buildCompletedComplexResultsList: complex entry not ready, skipped: " + complexResult.toString());
        }

        return result;
    }

    /**
     * Types that are not collected are published at once as single entries on the calling thread.
     * Collected types are parsed on the executor.
     */
    private void dispatchResponse(final ResultFlags type, final int responseId, final Object data) {
        if (!collectedTypes.contains(type)) {
            Log.d(getClass().getSimpleName(),
                    String.format("OnAutomaticResponseArrived: Incoming automatic result skipped: this type of data is not collected now (type=%s, responseId=%d)", type.toString(), responseId));
            // Does not store the result, but write it to the listeners.
            ResultEntry entry = new ResultEntry(new ResultKey(type, responseId), data, new Date());
            publishEntry(entry);
        }
        else {
            // Started before parsing is queued, so the result about to be buffered is covered by
            // cleanup.
            if (cleanupTask == null)
                startCleanupTimer();
            // Parse on the executor
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    parseAndStore(type, responseId, data);
                }
            });
        }
    }

    @Override
    public void onTrainingResult(DataManSession reader, String xml) {
        // These responses carry no id, so they all use id 0. A newer one overwrites a buffered
        // older one with the same key.
        dispatchResponse(ResultFlags.TRAINING_RESULTS, 0, xml);
    }

    @Override
    public void onStatistics(DataManSession reader, String xml) {
        // Also id 0; see onTrainingResult.
        dispatchResponse(ResultFlags.XML_STATISTICS, 0, xml);
    }

    @Override
    public void onXmlResult(DataManSession reader, int responseId, String xml) {
        dispatchResponse(ResultFlags.READ_XML, responseId, xml);
    }

    @Override
    public void onReadString(DataManSession reader, int responseId, String text) {
        dispatchResponse(ResultFlags.READ_STRING, responseId, text);
    }

    @Override
    public void onImageGraphics(DataManSession reader, int responseId, String xml) {
        dispatchResponse(ResultFlags.IMAGE_GRAPHICS, responseId, xml);
    }

    @Override
    public void onImage(DataManSession reader, int responseId, Bitmap bitmap) {
        dispatchResponse(ResultFlags.IMAGE, responseId, bitmap);
    }

    @Override
    public void onCodeQuality(DataManSession session, String xml){
        // Also id 0; see onTrainingResult.
        dispatchResponse(ResultFlags.CODE_QUALITY_DATA, 0, xml);
    }

    private void clearAllResults() {
        // Long.MAX_VALUE and a limit of 0 make every result count as expired and excess.
        removeResults(true, Long.MAX_VALUE, 0);
    }

    private void removeExpiredResults() {
        // A result expires once its timestamp is more than expiryMillis old. Entries without data
        // carry timestamp 0 and expire on the next run.
        removeResults(false, new Date().getTime() - expiryMillis, maxSimpleResults);
    }

    /**
     * Removes results that are expired or beyond the limit, or all of them. Those with a reference
     * count below 1 are published one by one after the lock is released.
     */
    private void removeResults(boolean all, long expiredIfBefore, int maxSimpleResults) {
        List<ResultEntry> entriesToPublish = new ArrayList<>();
        synchronized (lock) {
            // Iterates a snapshot because removeSimpleResult changes the list during the loop.
            for (SimpleResult result : simpleResults.toArray(new SimpleResult[simpleResults.size()])) {
                boolean expired = result.getEntry().getTimestamp().getTime() < expiredIfBefore;
                // The size is checked per item and shrinks with each removal, so the oldest go
                // until the limit is met. For example, 1030 results with a limit of 1024 lose the
                // first 6, plus any that expired.
                boolean tooMuch = simpleResults.size() > maxSimpleResults;
                if (all || expired || tooMuch) {
                    Log.d(getClass().getSimpleName(), String.format("Remove simple result: %s[%d] {%s}",
                            result.getEntry().getKey().getResultType().toString(),
                            result.getEntry().getKey().getId(),
                            all ? "" : expired ? "expired" : (tooMuch ? "too many items" : "")));
                    if (result.getRefCount() < 1) {
                        entriesToPublish.add(result.getEntry());
                    }
                    removeSimpleResult(result);
                }
            }
        }
        for (ResultEntry entry : entriesToPublish) {
            publishEntry(entry);
        }
    }

    private void publishComplexResult(ComplexResult results) {
        if (resultList != null) {
            ResultList collectionResult = ComplexResult.toResultList(results,false);
            resultList.onResultList(collectionResult);
        }
    }

    private void publishResultList(ResultList cr) {
        if (resultList != null)
            resultList.onResultList(cr);
    }

    private void publishEntry(ResultEntry entry) {
        if (resultList != null)
            resultList.onResultEntry(entry);
    }

    private void storeSimpleResult(SimpleResult result) {
        simpleResults.addLast(result);
        collectedKeys.put(result.getEntry().getKey(), true);
    }

    private void removeReferenced(HashMap<ResultKey, SimpleResult> referencedResultKeys)
    {
        // Snapshot again, since matching results are removed during the scan.
        for (SimpleResult simpleResult : simpleResults.toArray(new SimpleResult[simpleResults.size()])) {
            if (referencedResultKeys.containsKey(simpleResult.getEntry().getKey()))
                removeSimpleResult(simpleResult);
        }
    }

    private void removeSimpleResult(SimpleResult result) {
        if (result == null)
            return;

        ResultKey key = result.getEntry().getKey();

        collectedKeys.remove(key);
        Log.d(getClass().getSimpleName(), String.format("Removing simple result: %s[%d] (num simple results=%d)",
                key.getResultType(), key.getId(),simpleResults.size()));
        simpleResults.remove(result);
    }

    private SimpleResult findSimpleResult(ResultKey key) {
        // Fast exit when the key is not buffered.
        if (!collectedKeys.containsKey(key)) return null;
        for (SimpleResult result : simpleResults) {
            if (result.getEntry().getKey().equals(key)) return result;
        }
        return null;
    }
}
