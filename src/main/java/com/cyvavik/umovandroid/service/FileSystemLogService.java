/*
 * Appends a record of the current activity to a log file on external storage, only when the system
 * parameters enable it. createLogFile returns early if logging is off, if storage is not mounted
 * read-write, or if the size limit is below 1024. Otherwise it ensures the folder exists, rotates
 * an oversized log and opens uMov.log in append mode to write a header and then a body. The header
 * lists date, agent, task and location; the body serializes the current activity historical and
 * its field historicals through the sync writers.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.os.Environment;

import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.Location;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.sync.historical.ActivityHistoricalSync;
import com.cyvavik.umovandroid.sync.historical.FieldHistoricalSync;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.List;

public class FileSystemLogService {

	private Context context;
	private SystemParametersService systemParametersService;

	public FileSystemLogService(Context context) {
		this.context = context;
		systemParametersService = new SystemParametersService(context);
	}

	protected SystemParameters getSystemParameters() {
		return systemParametersService.getSystemParameters();
	}

	public void createLogFile(ActivityHistorical activityHistorical) throws IOException {
		if(!isCreateFileSystemLog()) {
			return;
		}

		if(!isMediaMounted()) {
			return;
		}

		// A configured limit under 1024 turns logging off; the limit is parsed with Long.valueOf
		// from the system parameters.
		if(getLogLimit() < Long.valueOf(1024)) {
			return;
		}

		createLogFolderIfNotExists();
		// Rotation runs before the writer opens, so after a rename the record goes into a freshly
		// created uMov.log.
		verifyIfLogExceedsLimit();

		FileWriter writer = new FileWriter(getLogFile(), true);
		try {

			appendLogHeader(writer);
			appendLogBody(writer);

		} finally {
			if(writer != null) {
				writer.close();
			}
		}
	}

	protected boolean isCreateFileSystemLog() {
		return getSystemParameters().isCreateSystemLog();
	}

	protected boolean isMediaMounted() {
		// MEDIA_MOUNTED_READ_ONLY is a separate state from MEDIA_MOUNTED, so this accepts only
		// storage mounted read-write.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY);
	}

	protected String getDefaultLogFolder() {
		// Path is external storage root, then "uMov", then the apk name from settings, with a
		// trailing separator so file names can be appended directly.
		return Environment.getExternalStorageDirectory() + File.separator + ("uMov") + File.separator + new SettingsPropertiesService(context).getSettingsProperties().getApkName() + File.separator;
	}

	protected void createLogFolderIfNotExists() {
		File logFolder =  new File(getDefaultLogFolder());

		if(!logFolder.exists()) {
			logFolder.mkdirs();
		}
	}

	protected File getLogFile() throws IOException {
		File logFile =  new File(getCompleteLogFileName());

		if(!logFile.exists()) {
			logFile.createNewFile();
		}

		return logFile;
	}

	protected void verifyIfLogExceedsLimit() throws IOException {
		File logToVerifySize = getLogFile();

		// Example: with a limit of 1024 and a 2000-byte uMov.log, older files are pruned first,
		// then the log is renamed to uMov.log plus a timestamp suffix.
		if(logToVerifySize.length() > getLogLimit()) {

			verifyIfExceedLimitFileInDirectoryRoot();

			logToVerifySize.renameTo(new File(getCompleteNewLogFileName()));
		}
	}

	protected void verifyIfExceedLimitFileInDirectoryRoot() {
		File[] filesInRoot = new File(getDefaultLogFolder()).listFiles();
		// Two or more entries means uMov.log and at least one rotated file; every entry except
		// uMov.log is then deleted before the next rename.
		if(filesInRoot.length >= 2) {
			deleteFile(filesInRoot);
		}
	}

	protected void deleteFile(File[] filesInRoot) {
		for(File fileInRoot : filesInRoot) {
			if(!fileInRoot.getName().equals("uMov.log")) {
				fileInRoot.delete();
			}
		}
	}

	protected String getCompleteLogFileName() {
		return  getDefaultLogFolder() +  "uMov.log";
	}

	protected String getCompleteNewLogFileName() {
		// The suffix is the current date and time in DateFormatter's internal format.
		return  getCompleteLogFileName() + "." + new DateFormatter().convertDateAndTimeToStringInternalFormat(new Date());
	}

	protected long getLogLimit() {
		return Long.valueOf(getSystemParameters().getSystemLogLimit());
	}

	protected void appendLogHeader(FileWriter writer) throws IOException {
		String currentDate = new DateFormatter().convertDateAndTimeToStringInternalFormat(new Date());
		Agent currentAgent = new ServiceProvider(context).getService(AgentService.class).getCurrentAgent();
		Task currentTask = TaskExecutionManager.getInstance().getCurrentTask();
		Location currentLocation = currentTask.getLocation();

		String newLine = System.getProperty("line.separator");
		// "###" opens the header, "##" opens the body and "#" ends the record.
		writer.append("###").append(newLine);
		writer.append("DATEHOUR").append(" ").append(currentDate).append(newLine);
		writer.append("PERSON").append(" ").append(String.valueOf(currentAgent.getCentralId())).append(" ").append(currentAgent.getLogin()).append(newLine);
		writer.append("TASK").append(" ").append(String.valueOf(currentTask.getId())).append(newLine);
		writer.append("SERVICELOCAL").append(" ").append(String.valueOf(currentLocation.getCentralId())).append(" ").append(currentLocation.getDescription()).append(newLine);
	}

	protected void appendLogBody(FileWriter writer) throws IOException {
		String newLine = System.getProperty("line.separator");
		writer.append("##").append(newLine);

		ActivityHistorical activityHistorical = TaskExecutionManager.getInstance().getCurrentActivityHistorical();

		StringBuilder historicalSyncHelper = new StringBuilder();
		// Both sync helpers write into the same builder; the activity record is closed before the
		// field records are appended after it.
		ActivityHistoricalSync activityHistoricalSync = new ActivityHistoricalSync(historicalSyncHelper, context);
		activityHistoricalSync.addActivityHistoricalToRecords(activityHistorical);
		activityHistoricalSync.closeEntityRecords();

		FieldHistoricalService fieldHistoricalService = new FieldHistoricalService(context);
		List<FieldHistorical> fieldHistoricals = fieldHistoricalService.retrieveByActivityHistorical(activityHistorical.getId()).getQueryResult();

		FieldHistoricalSync fieldHistoricalSync = new FieldHistoricalSync(historicalSyncHelper, context);

		for (FieldHistorical fieldHistorical : fieldHistoricals) {
			fieldHistoricalSync.addFieldHistoricalToRecords(fieldHistorical);
		}

		fieldHistoricalSync.closeEntityRecords();
		writer.append(historicalSyncHelper.toString()).append(newLine);

		writer.append("#").append(newLine);
	}
}
