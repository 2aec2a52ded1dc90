/*
 * Groups SimpleResult objects that belong to the same trigger event, and keeps the union of the
 * ids its members contain and the ids and keys they refer to. addSimpleResult merges one member's
 * id sets into these unions. tryJoin tests two groups for overlapping ids and, on a match, copies
 * this group's members into the other. isComplete checks that the collected types match exactly
 * and that every reference is met. ResultCollector builds one group per stored result, joins the
 * groups, and publishes the complete ones through toResultList.
 */
package com.solvilio.reader.protocol;

import com.solvilio.dataman.sdk.ResultFlags;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * This class represents a complex collection of SimpleResult objects.
 *
 */
public class ComplexResult {

    /**
     * Result ids the members contain: the result ids found in READ_XML, or the response id for
     * string, statistics, training and code quality responses.
     */
    private HashSet<Integer> responseIds = new HashSet<>();
    /**
     * Ids of the SVG g elements from IMAGE_GRAPHICS members, matched against result ids in tryJoin
     * and isComplete.
     */
    private HashSet<Integer> graphicsIds = new HashSet<>();
    /**
     * Ids contributed by IMAGE members, each being that image's response id.
     */
    private HashSet<Integer> imageResponseIds = new HashSet<>();
    /**
     * Image ids the members point to, taken from READ_XML image ids and the SVG root id.
     */
    private HashSet<Integer> referencedImageIds = new HashSet<>();
    /**
     * Keys the members require; isComplete fails until each one is a key of simpleResults.
     */
    private HashSet<ResultKey> referredKeys = new HashSet<>();
    public EnumSet<ResultFlags> resultTypes = EnumSet.noneOf(ResultFlags.class);
    /**
     * Keyed by the entry key, so a second member with the same type and id replaces the first.
     */
    public HashMap<ResultKey, SimpleResult> simpleResults = new HashMap<>();



    public String describeResponseIds() {
        return joinIds(responseIds);
    }

    public String describeGraphicsIds() {
        return joinIds(graphicsIds);
    }

    public String describeImageResponseIds() {
        return joinIds(imageResponseIds);
    }

    public String describeReferencedImageIds() {
        return joinIds(referencedImageIds);
    }

    public boolean tryJoin(ComplexResult other)
    {
        // Joins on any of five overlaps, in both directions. For example, if this group holds
        // READ_XML with result ids {5} and the other holds IMAGE_GRAPHICS with graphics ids {5},
        // the first test is true.
        boolean joined = containsAny(responseIds, other.graphicsIds)
                || containsAny(imageResponseIds, other.referencedImageIds)
                || containsAny(other.responseIds, graphicsIds)
                || containsAny(other.imageResponseIds, referencedImageIds)
                || containsAny(responseIds, other.responseIds);

        // Members are copied into other and this object is left as it was, so the caller must drop
        // it once the join succeeds.
        if (joined) {
            // join *into* "other"
            for (SimpleResult res : simpleResults.values()) {
                other.addSimpleResult(res);
            }
        }
        return joined;
    }

    public void addSimpleResult(SimpleResult res) {
        simpleResults.put(res.getEntry().getKey(), res);
        resultTypes.add(res.getEntry().getKey().getResultType());

        for (int id : res.responseIds) {
            responseIds.add(id);
        }

        for (int id : res.imageIds) {
            imageResponseIds.add(id);
        }

        for (int id : res.graphicsIds) {
            graphicsIds.add(id);
        }

        for (int id : res.referencedImageIds) {
            referencedImageIds.add(id);
        }

        for (ResultKey key : res.referencedKeys) {
            referredKeys.add(key);
        }
    }

    public static boolean containsImage(EnumSet<ResultFlags> flags) {
        return flags.contains(ResultFlags.IMAGE);
    }

    public static boolean containsImageGraphics(EnumSet<ResultFlags> flags) {
        return flags.contains(ResultFlags.IMAGE_GRAPHICS);
    }

    public static boolean containsReadXml(EnumSet<ResultFlags> flags) {
        return flags.contains(ResultFlags.READ_XML);
    }

    /**
     * Requires exact equality, so a group that has an extra type is incomplete too. With
     * {READ_XML, IMAGE} collected, a group that holds only READ_XML returns false here.
     */
    public boolean isComplete(EnumSet<ResultFlags> collectedTypes) {
        if (!resultTypes.equals(collectedTypes)) {
            return false;
        }

        // With IMAGE collected, each referenced image id must belong to an IMAGE member in this
        // group.
        if (containsImage(resultTypes)) {
            for (int refId : referencedImageIds) {
               if (!imageResponseIds.contains(refId)) {
                   return false;
               }
            }
        }
        // With READ_XML collected, each SVG graphics id must name a result id held in this group.
        if (containsReadXml(resultTypes)) {
            for (int id : graphicsIds) {
                if (!responseIds.contains(id)) {
                    return false;
                }
            }
        }
        for (ResultKey key: referredKeys) {
            if (!simpleResults.containsKey(key)) {
                return false;
            }
        }

        return true;
    }

    public HashMap<ResultKey, SimpleResult> getSimpleResults() {
        return simpleResults;
    }

    /**
     * Entries whose data is null are skipped unless includeEmpty is set. The order follows HashMap
     * iteration, not arrival order.
     */
    public static ResultList toResultList(ComplexResult results, boolean includeEmpty)
    {
        ResultList resultList = new ResultList();
        Set<ResultKey> addedKeys = new HashSet<>(results.getSimpleResults().size());
        for (ResultKey key : results.getSimpleResults().keySet()) {
            if (!addedKeys.contains(key)) {
                if (results.getSimpleResults().get(key).getEntry().isPresent() || includeEmpty) {
                    resultList.getEntries().add(results.getSimpleResults().get(key).getEntry());
                    addedKeys.add(key);
                }
            }
        }
        return resultList;
    }

    /**
     * Comma-separated in set iteration order; for example {3, 7} gives "3,7", and an empty set
     * gives an empty string.
     */
    static String joinIds(Iterable<Integer> imageIds) {
        StringBuilder out = new StringBuilder();
        for (Integer id : imageIds) {
            out.append(String.format("%s%s", out.length() > 0 ? "," : "", id));
        }
        return out.toString();
    }

    /**
     * Returns true at the first shared element, and false when items is empty.
     */
    private static <T> boolean containsAny(Set<T> set, Set<T> items) {
        for (T item : items) {
            if (set.contains(item)) return true;
        }
        return false;
    }

    @Override
    public String toString() {
        // The "RefersTo: Results" part prints the graphics ids.
        return String.format("SimpleResults=(%s), Contains: Results=%s, Images=%s; RefersTo: Results=%s, Images=%s",
                describeSimpleResults(), describeResponseIds(), describeImageResponseIds(), describeGraphicsIds(), describeReferencedImageIds());
    }

    /**
     * Lists members as type[id], for example "READ_XML[5],IMAGE[5]".
     */
    public String describeSimpleResults()
    {
        StringBuilder out = new StringBuilder();
        for (ResultKey key : simpleResults.keySet()) {
            out.append(String.format("%s%s[%d]", out.length() > 0 ? "," : "", key.getResultType(), key.getId()));
        }
        return out.toString();
    }
}
