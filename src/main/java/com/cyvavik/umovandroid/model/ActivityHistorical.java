/*
 * Holds the record of one execution of an activity on a task. It stores start and finish times as
 * strings, sync and GPS retry counters, several status flags and two sets that track progress.
 * Completed section ids and completed item groups live in HashSets in memory. They cross a string
 * boundary through the getter/setter pairs ending in "List", which join entries with ';' and split
 * them back, so a stored string can be turned back into an equal set. Item groups are keyed by a
 * composite "section|item|group" string. The add, remove and contains methods all build that key
 * the same way, and the per-section removal reads its first field.
 */
package com.cyvavik.umovandroid.model;

import com.cyvavik.umovandroid.model.interfaces.AutoIncrementIndex;

import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;

public class ActivityHistorical extends BaseEntity implements AutoIncrementIndex, Cloneable {

	private static final long serialVersionUID = 1L;
	
	
	private long taskId;
	private long activityId;
	/**
	 * Start, finish and identifier default to empty strings, so their getters return "" rather
	 * than null unless a caller passes null to a setter.
	 */
	private String dateAndTimeStart = "";
	private String dateAndTimeFinish = "";
	private String identifier = "";
	private long syncCounter;
	private boolean changeStatusToReturnedFromField;
	
	/**
	 * Because this is a HashSet, adding the same id twice keeps one entry, and its iteration
	 * order, which is also the order of the serialized string, is unspecified.
	 */
	private HashSet<Long> completedSectionIds = new HashSet<Long>();
	private int gpsRetryCount;
	
	private boolean taskUsingInternalId;
	
	private boolean waitingForMandatorySync;
	
	private String locationDescription;
	
	private String activityTaskDescription = "";
	private String activityTaskAlternativeId = "";
	
	private boolean backgroundExecution;
	
	/**
	 * Holds "sectionId|itemId|groupId" keys; for example section 4, item 12, group 9 gives
	 * "4|12|9". Entries loaded through setCompletedItemGroupsList are stored verbatim and are not
	 * checked against that format.
	 */
	private HashSet<String> completedItemGroups = new HashSet<String>();
	
	private boolean blockActivityTaskExecutionEdit;
	
	private boolean hasAudioByActivityTask;
	
	private boolean selectedToBeDeleted;
	
	private boolean completed;
	
	private boolean requestHistoricalApproval;
	
	public ActivityHistorical() {
		super();
	}
	
	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}
	
	public long getTaskId() {
		return this.taskId;
	}
	
	public void setActivityId(long activityId) {
		this.activityId = activityId;
	}
	
	public long getActivityId() {
		return this.activityId;
	}

	public void setDateAndTimeStart(String date) {
		this.dateAndTimeStart = date;
	}

	public String getDateAndTimeStart() {
		return this.dateAndTimeStart;
	}
	
	public void setDateAndTimeFinish(String date) {
		this.dateAndTimeFinish = date;
	}

	public String getDateAndTimeFinish() {
		return this.dateAndTimeFinish;
	}
	
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
	
	public String getIdentifier() {
		return this.identifier;
	}
	
	public void setSyncCounter(long counter) {
		this.syncCounter = counter;
	}
	
	public long getSyncCounter() {
		return this.syncCounter;
	}
	
	public void setChangeStatusToReturnedFromField(boolean value) {
		this.changeStatusToReturnedFromField = value;
	}
	
	public boolean isChangeStatusToReturnedFromField() {
		return this.changeStatusToReturnedFromField;
	}
	
	/**
	 * Builds a fresh set instead of clearing the old one, then parses each ';'-separated token. A
	 * null or "" argument leaves an empty set. String.split drops trailing empty tokens, so
	 * "3;7;", the getter's own form, yields {3, 7}.
	 */
	public void setCompletedSectionsIdsList(String completedSectionIdsStr) {
		this.completedSectionIds = new HashSet<Long>();
		if (completedSectionIdsStr != null && completedSectionIdsStr.length() > 0) {
			for(String idStr : completedSectionIdsStr.split(";")) {
				// An empty middle token, as in "3;;7", or any non-numeric token makes
				// Long.parseLong throw NumberFormatException. The set then keeps the ids parsed
				// before it, here just 3.
				completedSectionIds.add(Long.parseLong(idStr));
			}
		}		
	}
		
	/**
	 * Writes each id followed by ';', so {3, 7} becomes "3;7;" and an empty set becomes "". The
	 * trailing separator does no harm because the setter's split discards it.
	 */
	public String getCompletedSectionsIdsList() {
		StringBuilder completedSectionIds = new StringBuilder();
		for(Long id : this.completedSectionIds) {
			completedSectionIds.append(id);
			completedSectionIds.append(';');
		}
		return completedSectionIds.toString();
	}
	
	/**
	 * The long is autoboxed to Long here and in remove and contains, so lookups match by numeric
	 * value.
	 */
	public void addCompletedSectionId(long id) {
		this.completedSectionIds.add(id);
	}
	
	public void removeCompletedSectionId(long id) {
		this.completedSectionIds.remove(id);		
	}
	
	public boolean containsCompletedSectionId(long id) {
		return this.completedSectionIds.contains(id);
	}
	
	/**
	 * @return the gpsRetryCount
	 */
	public int getGpsRetryCount() {
		return this.gpsRetryCount;
	}

	/**
	 * @param gpsRetryCount the gpsRetryCount to set
	 */
	public void setGpsRetryCount(int gpsRetryCount) {
		this.gpsRetryCount = gpsRetryCount;
	}
	
	public void setTaskUsingInternalId(boolean usingInternalId) {
		this.taskUsingInternalId = usingInternalId;
	}
	
	public boolean isTaskUsingInternalId() {
		return this.taskUsingInternalId;
	}
	
	/**
	 * @param activityTaskDescription the activityTaskDescription to set
	 */
	public void setActivityTaskDescription(String activityTaskDescription) {
		this.activityTaskDescription = activityTaskDescription;
	}
	
	public String getActivityTaskDescription() {
		return this.activityTaskDescription;
	}
	
	/**
	 * @param activityTaskAlternativeId the activityTaskAlternativeId to set
	 */
	public void setActivityTaskAlternativeId(String activityTaskAlternativeId) {
		this.activityTaskAlternativeId = activityTaskAlternativeId;
	}
	
	public String getActivityTaskAlternativeId() {
		return this.activityTaskAlternativeId;
	}
	
	/**
	 * Parses like the section-id setter, but tokens are kept as strings, so no parse error can
	 * occur. An empty middle token, as in "a;;b", is stored as an empty entry.
	 */
	public void setCompletedItemGroupsList(String completedItemGroupsStr) {
		this.completedItemGroups = new HashSet<String>();
		if (completedItemGroupsStr != null && completedItemGroupsStr.length() > 0) {
			for(String value : completedItemGroupsStr.split(";")) {
				completedItemGroups.add(value);
			}
		}
	}
	
	/**
	 * Joins entries the same way as getCompletedSectionsIdsList. The round trip is exact only
	 * while no entry contains ';', which holds for keys built by addCompletedItemGroup.
	 */
	public String getCompletedItemGroupsList() {
		StringBuilder completedItemGroups = new StringBuilder();
		for(String groupId : this.completedItemGroups) {
			completedItemGroups.append(groupId);
			completedItemGroups.append(';');
		}
		return completedItemGroups.toString();
	}
	
	/**
	 * The key built here must match the ones built in removeCompletedItemGroup and
	 * containsCompletedItemGroup character for character. Changing the separator or the field
	 * order in only one place makes the other methods miss the entry.
	 */
	public void addCompletedItemGroup(long sectionId, long itemId, long groupId) {
		StringBuilder builder = new StringBuilder();
		builder.append(sectionId);
		builder.append("|");
		builder.append(itemId);
		builder.append("|");
		builder.append(groupId);
		this.completedItemGroups.add(builder.toString());
	}
	
	public void removeCompletedItemGroup(long sectionId, long itemId, long groupId) {
		StringBuilder builder = new StringBuilder();
		builder.append(sectionId);
		builder.append("|");
		builder.append(itemId);
		builder.append("|");
		builder.append(groupId);
		this.completedItemGroups.remove(builder.toString());
	}
	
	// remove todos os grupos cujo primeiro campo (antes do "|") seja o sectionId informado
	public void removeCompletedItemGroups(long sectionId) {
		String sectionIdStr = String.valueOf(sectionId);
		// Entries are removed through Iterator.remove so they can be dropped during the traversal
		// without a ConcurrentModificationException.
		Iterator<String> iterator = this.completedItemGroups.iterator();
		while (iterator.hasNext()) {
			String group = iterator.next();
			// The first '|' token is the section part: "4|12|9" gives "4", which matches sectionId
			// 4 but not 40, since whole strings are compared. The split on ';' keeps only the text
			// before any ';'. An entry with no characters other than '|' makes nextToken throw
			// NoSuchElementException.
			if (new StringTokenizer(group, "|").nextToken().split(";")[0].equals(sectionIdStr)) {
				iterator.remove();
			}
		}
	}
	
	/**
	 * Returns true only for an exact key match, so (4, 12, 9) finds "4|12|9" but not an entry
	 * stored with different spacing or padding.
	 */
	public boolean containsCompletedItemGroup(long sectionId, long itemId, long groupId) {
		StringBuilder builder = new StringBuilder();
		builder.append(sectionId);
		builder.append("|");
		builder.append(itemId);
		builder.append("|");
		builder.append(groupId);
		return this.completedItemGroups.contains(builder.toString());
	}

	public boolean isWaitingForMandatorySync() {
		return waitingForMandatorySync;
	}

	public void setWaitingForMandatorySync(boolean waitingForMandatorySync) {
		this.waitingForMandatorySync = waitingForMandatorySync;
	}

	/**
	 * @return the locationDescriptipn
	 */
	public String getLocationDescription() {
		return locationDescription;
	}

	/**
	 * @param locationDescriptipn the locationDescriptipn to set
	 */
	public void setLocationDescription(String locationDescriptipn) {
		this.locationDescription = locationDescriptipn;
	}

	/**
	 * @param selectedToBeDeleted the selectedToBeDeleted to set
	 */
	public void setSelectedToBeDeleted(boolean selectedToBeDeleted) {
		this.selectedToBeDeleted = selectedToBeDeleted;
	}

	/**
	 * @return the selectedToBeDeleted
	 */
	public boolean isSelectedToBeDeleted() {
		return selectedToBeDeleted;
	}

	public boolean isBackgroundExecution() {
		return backgroundExecution;
	}

	public void setBackgroundExecution(boolean backgroundExecution) {
		this.backgroundExecution = backgroundExecution;
	}

	/**
	 * @return the completed
	 */
	public boolean isCompleted() {
		return completed;
	}

	/**
	 * @param completed the completed to set
	 */
	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	/**
	 * @return the blockActivityTaskExecutionEdit
	 */
	public boolean isBlockActivityTaskExecutionEdit() {
		return blockActivityTaskExecutionEdit;
	}

	/**
	 * @param blockActivityTaskExecutionEdit the blockActivityTaskExecutionEdit to set
	 */
	public void setBlockActivityTaskExecutionEdit(
			boolean blockActivityTaskExecutionEdit) {
		this.blockActivityTaskExecutionEdit = blockActivityTaskExecutionEdit;
	}

	/**
	 * @return the requestHistoricalApproval
	 */
	public boolean isRequestHistoricalApproval() {
		return requestHistoricalApproval;
	}

	/**
	 * @param requestHistoricalApproval the requestHistoricalApproval to set
	 */
	public void setRequestHistoricalApproval(boolean requestHistoricalApproval) {
		this.requestHistoricalApproval = requestHistoricalApproval;
	}
	
	/**
	 * @return the hasAudioByActivityTask
	 */
	public boolean isHasAudioByActivityTask() {
		return hasAudioByActivityTask;
	}

	/**
	 * @param hasAudioByActivityTask the hasAudioByActivityTask to set
	 */
	public void setHasAudioByActivityTask(boolean hasAudioByActivityTask) {
		this.hasAudioByActivityTask = hasAudioByActivityTask;
	}

	/**
	 * When the super.clone chain ends in Object.clone, the copy is made field by field. Both
	 * HashSets are then shared with the original, so an add or remove on one object shows in the
	 * other until either side replaces its set through a List setter.
	 */
	@Override
	public ActivityHistorical clone() throws CloneNotSupportedException {	
		return (ActivityHistorical) super.clone();
	}
}
