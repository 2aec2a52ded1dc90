/*
 * Reads the device-changed record of a sync package into the DeviceChangedStatus object given by
 * the caller, which holds the result afterwards.
 */
package com.cyvavik.umovandroid.sync.extraction;

import com.cyvavik.umovandroid.model.DeviceChangedStatus;

/**
 * Entity 45: |status (0 ok, 1 device changed detected, 2 deprecated device)|message, written into
 * the sync result's DeviceChangedStatus.
 */
public class DeviceChangedStatusExtractor extends EntityExtractor {

	private DeviceChangedStatus deviceChangedStatus;

	public DeviceChangedStatusExtractor(DeviceChangedStatus deviceChangedStatus) {
		super();

		this.deviceChangedStatus = deviceChangedStatus;
	}

	@Override
	public void extractRecord(RecordData recordData) {
		int status = recordData.getNextInt();
		// The number is used as the ordinal of Status, so any value outside 0 to the count minus
		// one is rejected before values() is indexed.
		if (status < 0 || status >= DeviceChangedStatus.Status.values().length) {
			throw new EntityExtractorException("Unknown device status '" + status + "'.", 0);
		}
		deviceChangedStatus.setStatus(DeviceChangedStatus.Status.values()[status]);
		deviceChangedStatus.setMessage(recordData.getNextString());
	}

}
