/*
 * Builds a single HistoricalRecord of "name:value" text entries describing device and app state:
 * build model, app start and activity create times, photo historical count, network interface and
 * API level. It then passes that record to addRecord. The system parameters are read once in the
 * constructor, so the two time values reflect construction, not the moment generateRecordsData
 * runs.
 */
package com.cyvavik.umovandroid.sync.historical;

import android.content.Context;

import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.MediaHistoricalService;
import com.cyvavik.umovandroid.service.PhoneParametersService;
import com.cyvavik.umovandroid.service.SystemParametersService;

public class InfoSync extends EntityHistoricalDataGenerator {

	/** Objeto de acesso a dados para parâmetros do sistema */
	private SystemParameters systemParam;
	private MediaHistoricalService mediaHistoricalService;
	private PhoneParametersService phoneParametersService;

	public InfoSync(StringBuilder entityData, Context context) {
		super("INFO", entityData);

		
		this.systemParam = new SystemParametersService(context).getSystemParameters();
		this.mediaHistoricalService = new MediaHistoricalService(context);
		this.phoneParametersService = new PhoneParametersService(context);
	}

	@Override
	public void generateRecordsData() {

		HistoricalRecord historicalRecord = new HistoricalRecord();
		// The escaping adder gets the whole "DeviceName:..." string, but ':' is not one of its
		// escaped characters, so only characters in the value can change. The time and count
		// entries go in unescaped.
		historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode("DeviceName:"+ getDeviceName());
		historicalRecord.addField("AppStartTime:"+ systemParam.getAppStartTime());
		historicalRecord.addField("uMovActivityCreateTime:"+ systemParam.getuMovActivityCreateTime());
		historicalRecord.addField("PhotosHistoricalsCount:"+ mediaHistoricalService.getRecordsCount());
		historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode("Connectivity:"+ getNetworkInterface());
		historicalRecord.addFieldWithEscapeOfProtocolCharactersAndUrlEncode("APILevel:"+ phoneParametersService.getAPILevel());
		addRecord(historicalRecord);
	}



	private String getDeviceName() {
		return phoneParametersService.getBuildModel();
	}
	
	private String getNetworkInterface() {
		return phoneParametersService.getNetworkInterface();
	}
	
}
