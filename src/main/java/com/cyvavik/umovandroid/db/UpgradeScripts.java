/*
 * Brings an existing SQLite schema forward by one version: upgradeDBToVersion takes an open
 * database and a version number and runs only the statements listed for that number. Those
 * statements add columns, create tables and indexes, and in a few versions drop tables or triggers
 * or delete rows. The class keeps no state, and the database handle is the only thing the
 * statements share. Many cases alter or index tables that an earlier case created, so a database
 * several versions behind needs one call per intermediate version, in ascending order.
 */
package com.cyvavik.umovandroid.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Declares no fields, so one instance can serve any number of upgrades; all the work happens in
 * the single method below.
 */
public class UpgradeScripts
{
	/**
	 * Runs the statements registered for upgradeVersion through db.execSQL, one statement per
	 * call. A number without a case, such as 414 or 422, matches nothing and returns without
	 * touching the schema, because the switch has no default branch. A failing statement throws
	 * SQLException out of this method. The method opens no transaction itself, so statements that
	 * already ran in the same case stay applied. Most statements are plain CREATE TABLE, CREATE
	 * INDEX or ALTER TABLE ADD COLUMN with no existence check, so running one version twice on the
	 * same database fails at the first object that already exists.
	 */
	public void upgradeDBToVersion(SQLiteDatabase db, int upgradeVersion)
	{
		// Dispatch is by exact match: calling with 430 runs only the statements of 430, not those
		// of 429, so the caller decides how many versions to step through.
		switch (upgradeVersion)
		{
			case 415:
				// A column added by ALTER TABLE without a default is NULL in every row that
				// already exists, so fields stored before this version read NULL for
				// fieldSizeMinimum.
				db.execSQL("ALTER TABLE FIELD add column fieldSizeMinimum integer");
				break;
			case 416:
				// The declared type numeric gives the column numeric affinity; with no default,
				// ACTIVITYTYPE rows already present get NULL here.
				db.execSQL("ALTER TABLE ACTIVITYTYPE add column showTaskList numeric");
				break;
			case 417:
				// CUSTOMFIELD is created here, extended by versions 419, 457, 459, 469 and 479,
				// then dropped and rebuilt by version 483, so those cases depend on this one
				// having run first.
				db.execSQL("CREATE TABLE CUSTOMFIELD" + 
						   "(" +	
						   	"centralId integer primary key," +
						   	"description text," +
						   	"type integer,"	+
						   	"allowedToView numeric," +
						   	"entityRelationship integer," +
						   	"customEntityId integer," +
						   	"displayOrder integer" +
						   ")");
				// CUSTOMENTITYENTRYVALUE has no key or index, so two rows with the same entry id
				// and field id pair can both be stored.
				db.execSQL("CREATE TABLE CUSTOMENTITYENTRYVALUE" +
						   "(" +
						   	 "customEntityEntryId integer," +
						   	 "customFieldId integer," +
						   	 "value text" +
						   ")");
				// The three integer columns are not declared as foreign keys, so SQLite does not
				// check that the location or entry they point to exists.
				db.execSQL("CREATE TABLE LOCATIONCUSTOMENTITYENTRY" +
						   "(" +
						   	 "locationId integer," +
						   	 "customEntityId integer," +
						   	 "customEntityEntryId integer" +
						   ")");
				break;
			case 418:
				// Version 418 touches four tables; if one ALTER fails, for example because the
				// column already exists, the statements after it in this case do not run, while
				// those before it remain applied.
				db.execSQL("ALTER TABLE ITEM add column urlIconDownload text");
				db.execSQL("ALTER TABLE ACTIVITYTYPE add column urlIconDownload text");
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column backupPhotosLimit integer");
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column createOperationLog numeric");
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column operationLogLimit integer");
				db.execSQL("ALTER TABLE AGENT add column email text");
				break;
			case 419:
				// Both CUSTOMFIELD columns need the table created by version 417; on a database
				// without it, the first ALTER throws.
				db.execSQL("ALTER TABLE CUSTOMFIELD add column internalListField text");
				db.execSQL("ALTER TABLE CUSTOMFIELD add column externalListField text");
				db.execSQL("ALTER TABLE ACTIVITYTASK add column showShareDataOfDataCheckingButton numeric");
				db.execSQL("ALTER TABLE FIELD add column roundingNumericField numeric");
				break;
			case 420:
				// Index names share one namespace across the whole database, so a second CREATE
				// INDEX with the same name fails; CUSTOMENTITYENTRY itself must already exist for
				// these to succeed.
				db.execSQL("CREATE INDEX idCustomEntityEntryIndex ON CUSTOMENTITYENTRY (id ASC)");
				db.execSQL("CREATE INDEX idCustomEntityIdIndex ON CUSTOMENTITYENTRY (customEntityId ASC)");
				break;
			case 421:
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column showDashboards numeric");
				// The showDashboards column is added before DASHBOARD is created; DASHBOARD has no
				// primary key, so its id column accepts repeated values.
				db.execSQL("CREATE TABLE DASHBOARD" +
						   "(" +
						   	 "id integer," +
							 "description text," +
							 "type integer," +
							 "url text" +
						   ")");
				break;
			case 426:
				// FIELDHISTORICAL gains columns in many later versions as well (429, 432, 461,
				// 484, 496, 515 and others); version 529 copies the set present by then into
				// FIELDHISTORICALREADYTOBESENT.
				db.execSQL("ALTER TABLE FIELDHISTORICAL add column jsonValue text");
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column legacyModeOnListExpressions numeric");
				break;
			case 427:
				db.execSQL("ALTER TABLE ACTIVITYTASK add column canSuspendExecution numeric");
				// EXECUTIONSTATE is created here and later extended by versions 510 and 620.
				db.execSQL("CREATE TABLE EXECUTIONSTATE" +
						   "(" +
						   	 "incompleteItemId integer," +
	    					 "incompleteItemSubgroupId integer," +
	    					 "incompleteItemSectionId integer," +
	    					 "incompleteItemActivityId integer," +
	    					 "incompleteItemTaskId integer," +
	    					 "suspendedActivityId integer," +
	    					 "suspendedTaskId integer" +
						   ")");
				// SQLite writes default 0 into the MOBILEPARAMETERS rows already present, so
				// upgraded databases read 0 rather than NULL for this column.
				db.execSQL("ALTER TABLE MOBILEPARAMETERS add column arrangeFieldsOrientationHorizontal numeric default 0");
				break;
			case 429:
				// Version 429 mixes additions with and without defaults: the columns declared
				// default 0 read 0 on old rows, the others read NULL.
				db.execSQL("ALTER TABLE TASK add column locationDescription text");
				db.execSQL("ALTER TABLE TASK add column locationAddress text");
				db.execSQL("ALTER TABLE TASK add column locationAlternativeId text");
				db.execSQL("ALTER TABLE FIELDHISTORICAL add column fieldVisible numeric");
				db.execSQL("ALTER TABLE FIELDHISTORICAL add column fieldShowAtCheckData numeric");
				db.execSQL("ALTER TABLE FIELD add column fieldUnique numeric default 0");
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column enableUMovTheme20 numeric");
				db.execSQL("ALTER TABLE SECTION add column acceleratedImplementationOfItems numeric default 0");
				db.execSQL("ALTER TABLE ACTIVITYTASK add column online numeric default 0");
				db.execSQL("ALTER TABLE ACTIVITYHISTORICAL add column onlineActivity numeric default 0");
				db.execSQL("ALTER TABLE FIELD add column keepsLeadingZeros numeric default 0");
				break;
			case 430:
				// waitingForMandatorySync is declared integer default 0 here, and version 529 uses
				// the same declaration in ACTIVITYHISTORICALREADYTOBESENT.
				db.execSQL("ALTER TABLE ACTIVITYHISTORICAL add column waitingForMandatorySync integer default 0");
				db.execSQL("ALTER TABLE FIELD add column lineBreak numeric default 0");
				break;
			case 432:
				db.execSQL("ALTER TABLE FIELDHISTORICAL add column fieldFieldUnique numeric");
				break;
			case 433:
				// The same urlIconDownload text column goes to TASK, MASTERGROUP, ITEMGROUP and
				// ACTIVITYTASK here, after ITEM and ACTIVITYTYPE received it in version 418.
				db.execSQL("ALTER TABLE TASK add column urlIconDownload text");
				db.execSQL("ALTER TABLE MASTERGROUP add column urlIconDownload text");
				db.execSQL("ALTER TABLE ITEMGROUP add column urlIconDownload text");
				// The four SYSTEMPARAMETERS columns that follow have no default, so they stay NULL
				// on existing rows until written.
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column secureConnection numeric");
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column geoPositionUrl text");
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column geoPositionPort text");
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column geoPositionComplement text");
				db.execSQL("ALTER TABLE ACTIVITYTASK add column urlIconDownload text");
				break;
			case 434:
				db.execSQL("ALTER TABLE SECTION add column urlIconDownload text");
				db.execSQL("ALTER TABLE FIELD add column applyMask numeric");
				db.execSQL("ALTER TABLE SECTION add column consultationSection numeric");
				break;
			case 436:
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column locale text");
				db.execSQL("ALTER TABLE TASK add column startDate text");
				db.execSQL("ALTER TABLE TASK add column startHour text");
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column urlItemImageDefault text");
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column urlSubgroupImageDefault text");
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column urlItemGroupImageDefault text");
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column urlLocationImageDefault text");
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column urlActivityImageDefault text");
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column urlSectionImageDefault text");
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column urlActivityTypeImageDefault text");
				// TASKACTIVITYTASKRELATIONSHIP is created here and indexed on each of its two id
				// columns; versions 508, 628 and 702 add more columns to it.
				db.execSQL("CREATE TABLE TASKACTIVITYTASKRELATIONSHIP" +
						   "(" +
					       	 "taskId integer," +
						   	 "activityTaskId integer," +
						   	 "executed numeric" +
						   ")");
				// The indexes must come after the CREATE TABLE above, because CREATE INDEX on a
				// table that does not exist yet throws.
				db.execSQL("CREATE INDEX taskIdIndex ON TASKACTIVITYTASKRELATIONSHIP (taskId ASC)");
				db.execSQL("CREATE INDEX activityTaskIdIndex ON TASKACTIVITYTASKRELATIONSHIP (activityTaskId ASC)");
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column urlToDownloadUmovPrinterApk text");
				break;
			case 437:
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column typeViewListItems integer");
				break;
			case 438:
				db.execSQL("ALTER TABLE CONNECTOR add column hashTokenParsingEnable numeric");
				break;
			case 440:
				// Existing MULTIMEDIALINKS rows read 0 through the default; version 483 later
				// drops and recreates this table with originalImageSize already in its definition.
				db.execSQL("ALTER TABLE MULTIMEDIALINKS add column originalImageSize numeric DEFAULT 0");
				// ANCESTORACTIVITYTASK is created with two integer columns and no key; version 539
				// adds a type column to it.
				db.execSQL("CREATE TABLE ANCESTORACTIVITYTASK (activityTaskId integer, ancestorActivityTaskId integer)");
				break;
			case 442:
				db.execSQL("ALTER TABLE FIELD add column dialingShortcut numeric");
				break;
			case 443:
				db.execSQL("ALTER TABLE VALIDATIONEXPRESSION add column clearFieldsOfLastShowedPageWhenValidationIsFalse numeric");
				// showCodeForCancellation is added here, and version 445 adds it again only when
				// the column check reports it missing.
				db.execSQL("ALTER TABLE ACTIVITYTASK add column showCodeForCancellation numeric");
				break;
			case 444:
				db.execSQL("ALTER TABLE TASK add column minutesOfToleranceBeforeDateTime text");
				db.execSQL("ALTER TABLE TASK add column minutesOfToleranceAfterDateTime text");
				db.execSQL("ALTER TABLE TASK add column validateDateTime numeric");
				break;
			case 445:
				// The column may already exist from version 443
				if (!DataBaseManager.isColumnExists(db, "ACTIVITYTASK", "showCodeForCancellation"))
				{
					// ALTER TABLE ADD COLUMN throws SQLException when the column is already there,
					// so the check lets a database that went through 443 pass this version
					// unchanged, while one that did not still gains the column.
					db.execSQL("ALTER TABLE ACTIVITYTASK add column showCodeForCancellation numeric");
				}
				break;
			case 446:
				db.execSQL("ALTER TABLE FIELD add column datasetColumnOrderOnListField numeric");
				break;
			case 448:
				// Four numbered display columns on ACTIVITYTYPE; version 517 adds the same four
				// names to SYSTEMPARAMETERS.
				db.execSQL("ALTER TABLE ACTIVITYTYPE add column taskExhibitionField1 text");
				db.execSQL("ALTER TABLE ACTIVITYTYPE add column taskExhibitionField2 text");
				db.execSQL("ALTER TABLE ACTIVITYTYPE add column taskExhibitionField3 text");
				db.execSQL("ALTER TABLE ACTIVITYTYPE add column taskExhibitionField4 text");
				db.execSQL("ALTER TABLE SECTION add column soundAudibleAlertItems numeric");
				db.execSQL("ALTER TABLE FIELD add column showSingleValueValidationAsToast numeric");
				db.execSQL("ALTER TABLE VALIDATIONEXPRESSION add column showMessageAsToast numeric");
				break;
			case 450:
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column showEndDateInCreateTask numeric");
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column automaticDateTimeSettings numeric");
				break;
			case 452:
				// INFOHISTORICAL uses an autoincrement id, so SQLite does not hand out the ids of
				// deleted rows again; version 454 empties the table right after adding columns to
				// it.
				db.execSQL("CREATE TABLE INFOHISTORICAL" +
						   "(" +
						   	"id integer primary key autoincrement," +
						   	"activityHistoricalId integer," +
						   	"moment integer," +
						   	"date text," +
						   	"time text," +
						   	"platformAPILevel text," +
						   	"imsi text," +
						    "imei text," +
						    "batteryLevel text," +
						    "deviceSerialNumber text," +
						    "deviceManufacturer text," +
						    "deviceModel text," +
						    "phoneNumber text," +
						    "signalLevel text" +
						   ")");
				break;
			case 454:
				// Version 454 depends on INFOHISTORICAL from version 452 for its two ALTER
				// statements and for its final DELETE.
				db.execSQL("ALTER TABLE AGENT add column passwordValidation integer");
				db.execSQL("ALTER TABLE INFOHISTORICAL add column syncCounter integer");
				db.execSQL("ALTER TABLE INFOHISTORICAL add column dateAndTime text");
				db.execSQL("CREATE TABLE CUSTOMFIELDVALUE" +
						   "(" +
						   	"id integer primary key autoincrement," +
						   	"customFieldId integer," +
						   	"entityType integer," +
						   	"entityId integer," +
						   	"customEntityId integer," +
						   	"customEntityEntryId integer" +
						   ")");
				// Three single-column indexes on CUSTOMFIELDVALUE; version 558 adds a fourth on
				// centralId, a column that version 483 creates.
				db.execSQL("CREATE INDEX customFieldValueCustomFieldIdIndex ON CUSTOMFIELDVALUE (customFieldId ASC)");
				db.execSQL("CREATE INDEX customFieldValueEntityIdIndex ON CUSTOMFIELDVALUE (entityId ASC)");
				db.execSQL("CREATE INDEX customFieldValueEntityTypeIndex ON CUSTOMFIELDVALUE (entityType ASC)");
				db.execSQL("ALTER TABLE AGENT add column memorizePassword numeric");
				db.execSQL("ALTER TABLE MOBILEPARAMETERS add column userLoggedOut numeric default 0");
				// Runs last in this case, after the new INFOHISTORICAL columns exist, and removes
				// every row, so the table continues empty under its new column set.
				db.execSQL("DELETE FROM INFOHISTORICAL");
				break;
			case 457:
				db.execSQL("ALTER TABLE INFOHISTORICAL add column platformVersion text");
				db.execSQL("ALTER TABLE INFOHISTORICAL add column iccid text");
				// TASKEXECUTIONHISTORICAL must already exist for this ALTER; version 512 adds
				// another column to it under a mixed-case spelling.
				db.execSQL("ALTER TABLE TASKEXECUTIONHISTORICAL add column activityHistoricalId integer");
				db.execSQL("ALTER TABLE CUSTOMFIELDVALUE add column internalValue text");
			    db.execSQL("ALTER TABLE LOCATIONDATAHISTORICAL add column customFieldsJson text");
			    db.execSQL("ALTER TABLE CUSTOMFIELD add column alternativeId text");
				break;
			case 459:
				db.execSQL("ALTER TABLE CUSTOMFIELD add column defaultValue text");
				db.execSQL("ALTER TABLE CUSTOMFIELD add column mandatory numeric");
				db.execSQL("ALTER TABLE CUSTOMFIELD add column size integer");
				db.execSQL("ALTER TABLE AGENT add column alternativeIdentifier text");
				db.execSQL("ALTER TABLE SECTION add column mixId integer");
				// ITEMMIX starts without an id column; version 518 adds one and version 558
				// indexes it.
				db.execSQL("CREATE TABLE ITEMMIX" +
						   "(" +
						   	"mixId integer," +
						   	"itemId integer," +
						   	"ordination integer" +
						   ")");
				db.execSQL("CREATE INDEX itemMixMixIdIndex ON ITEMMIX (mixId ASC)");
				db.execSQL("CREATE INDEX itemMixOrdinationIndex ON ITEMMIX (ordination ASC)");
				// LOCATIONTYPE has no primary key; the index on id speeds lookups but does not
				// make id unique.
				db.execSQL("CREATE TABLE LOCATIONTYPE" +
						   "(" +
						   	 "id integer," +
						   	 "description integer" +
						   ")");
				db.execSQL("CREATE INDEX locationTypeIdIndex ON LOCATIONTYPE (id ASC)");
				db.execSQL("ALTER TABLE CUSTOMFIELD add column structural numeric");
				db.execSQL("ALTER TABLE CUSTOMFIELD add column structuralFunction text");
			    db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column pushAppToken text");
			    db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column pushClientToken text");
				break;
			case 461:
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column showMenuTaskInExecutionActivity numeric");
				// searchItemsType default 0 fills existing SECTION rows with 0, while the
				// FIELDHISTORICAL column after it is NULL on old rows.
				db.execSQL("ALTER TABLE SECTION add column searchItemsType numeric default 0");
				db.execSQL("ALTER TABLE FIELDHISTORICAL add column multimediaType text");
				break;
			case 463:
				db.execSQL("ALTER TABLE ACTIVITYTYPE add column showHeaderDataLocationAndTask numeric");
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column gpsProviderType integer");
				// CUSTOMTHEME must already exist for this statement; version 481 adds
				// backgroundImageURL to it as well.
				db.execSQL("ALTER TABLE CUSTOMTHEME add column showFieldTypeIcon numeric");
				break;
			case 464:
				db.execSQL("ALTER TABLE SECTION add column removeItemGroupsThroughItemValidationExpressions numeric");
				break;
			case 465:
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column loadItensBatchSize integer");
				break;
			case 466:
				// Declared real, so the column has REAL affinity and keeps fractional distances as
				// floating-point values.
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column minimumDistanceForAutomaticGPSCapture real");
				break;
			case 469:
				db.execSQL("ALTER TABLE CUSTOMFIELD add column function text");
				db.execSQL("ALTER TABLE ACTIVITYHISTORICAL add column locationDescription text");
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column showPendingHistoricalsToDelete numeric");
				break;
			case 471:
				db.execSQL("ALTER TABLE AGENT add column name text");
				break;
			case 472:
				db.execSQL("ALTER TABLE GEOPOSITIONHISTORICAL add column phoneBatteryLevel numeric");
				break;
			case 475:
				// GEOCOORDINATECAPTUREPOLICY gets an autoincrement id, an integer dayOfWeek and
				// text start and end times.
				db.execSQL("CREATE TABLE GEOCOORDINATECAPTUREPOLICY " +
						   "(" +
						   	"id integer primary key autoincrement, " +
						   	"dayOfWeek integer, " +
						   	"startTime text, " +
						   	"endTime text" +
						   ")");
				break;
			case 478:
				db.execSQL("ALTER TABLE ACTIVITYTASK add column ancestorActivityValidationType integer");
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column usesSmallSizeForIconDownloads numeric");
				break;
			case 479:
				db.execSQL("ALTER TABLE CUSTOMFIELD add column active numeric");
				db.execSQL("ALTER TABLE TASK add column hasMandatoryActivity numeric");
				db.execSQL("ALTER TABLE TASK add column groupingField text");
				break;
			case 480:
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column typeViewListTasks integer");
				break;
			case 481:
				// Three statements in one step: a theme URL, a SYSTEMPARAMETERS flag that reads 0
				// on existing rows, and a blob column that holds raw bytes.
				db.execSQL("ALTER TABLE CUSTOMTHEME add column backgroundImageURL text");				
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column mustDownloadBackgroundImage numeric default 0");
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column backgroundImage blob");
				break;
			case 482:
				db.execSQL("ALTER TABLE AGENT add column token text");
				break;
			case 483:
				db.execSQL("ALTER TABLE CUSTOMFIELDVALUE add column externalValue text");
				// These two columns are added before the drops below; CUSTOMFIELDVALUE itself is
				// not dropped, so its rows survive this version.
				db.execSQL("ALTER TABLE CUSTOMFIELDVALUE add column centralId integer");

				// Recreate the tables with their new schema
                db.execSQL("DROP TABLE MULTIMEDIALINKS");
                // The DROP just above discards every stored row, so the recreated MULTIMEDIALINKS
                // starts empty; that DROP has no IF EXISTS and throws if the table is missing,
                // which version 440 rules out, since it altered this table.
                db.execSQL("CREATE TABLE MULTIMEDIALINKS("
                        + "id text,"
                        + "url text,"
                        + "dateTime text,"
						+ "originalImageSize numeric DEFAULT 0"
                        + ")");

                // Dropping CUSTOMFIELD deletes all stored custom field definitions; the rebuilt
                // table changes type from integer to text and lists every column added by versions
                // 419 through 479, so those ALTERs are not repeated.
                db.execSQL("DROP TABLE CUSTOMFIELD");
					// Columns that come after this version, such as editable in 493, subType in
					// 513 and showAsSearchCriteria in 690, reach the rebuilt table through their
					// own ALTER statements.
					db.execSQL("CREATE TABLE CUSTOMFIELD(" +
								   	"centralId integer primary key," +
								   	"description text," +
								   	"type text," +
								   	"allowedToView numeric," +
								   	"entityRelationship integer," +
								   	"customEntityId integer," +
								   	"displayOrder integer," +
								   	"internalListField text," +
								   	"externalListField text," +
								   	"alternativeId text," +
								   	"defaultValue text," +
								   	"mandatory numeric," +
								   	"size integer," +
								   	"structural numeric," +
								   	"structuralFunction text," +
								   	"function text," +
								   	"active numeric" +
								   ")");

				break;			
			case 484:
				db.execSQL("ALTER TABLE FIELDHISTORICAL add column fieldShowAtItemsList numeric");
				db.execSQL("ALTER TABLE FIELDHISTORICAL add column fieldListType text");
				break;
			case 486:
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column limitListTasks integer");
				db.execSQL("ALTER TABLE TASK add column searchableColumnWithoutAccentsAndCedilla text");
				db.execSQL("ALTER TABLE LOCATION add column urlIconDownload text");
				break;
			case 487:
				db.execSQL("ALTER TABLE SECTION add column focusOnFirstEditableField numeric");
				break;
			case 488:
				// MESSAGE uses id integer primary key, so ids come with the inserted data, whereas
				// CONFIRMREADMESSAGE and MESSAGEHISTORICAL below let SQLite assign autoincrement
				// ids.
				db.execSQL("CREATE TABLE MESSAGE(" +
						   	"id integer primary key, " +
						   	"message text, " +
						   	"senderAgentId integer, " +
						   	"senderAgent text," +
						   	"dateAndHourSend text, " +
						   	"alreadyRead numeric default 0, "+
						   	"messageOriginId integer" +
						   ")");
				db.execSQL("CREATE TABLE CONFIRMREADMESSAGE (" +
						   	"id integer primary key autoincrement, " +
						   	"messageId integer, " +
						   	"dateAndTimeRead text, " +
						   	"syncCounter integer" +
						   ")");
				db.execSQL("CREATE TABLE MESSAGEHISTORICAL(" +
						    "id integer primary key autoincrement, " +
						    "message text, " +
						    "agentId integer, " +
						    "dateAndTimeSend text, " +
						    "messageOriginId integer, " +
						    "syncCounter integer, " +
						    "send numeric default 0" +
						   ")");
				// enableMessaging touches only SYSTEMPARAMETERS, so its place between the table
				// creations does not affect them.
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column enableMessaging numeric"); 
				// CONVERSATIONMESSAGE, like MESSAGE, takes its id as integer primary key; response
				// reads 0 unless a value is given on insert.
				db.execSQL("CREATE TABLE CONVERSATIONMESSAGE(" + 
							"id integer primary key, " +
					   		"message text, " + 
					   		"messageOriginId integer, " +
					   		"response numeric default 0, " +
					   		"dateAndHour text)");
				break;			
			case 490:
				// SECTIONITEM and SECTIONITEMGROUP each get an index on sectionId just below;
				// version 651 later adds ordination to SECTIONITEM.
				db.execSQL("CREATE TABLE SECTIONITEM(" +
						   "id integer primary key," +
						   "sectionId integer," +
						   "itemId integer," +
						   "mandatory numeric" +
						   ")");
				db.execSQL("CREATE TABLE SECTIONITEMGROUP(" +
						   "id integer primary key," +
						   "sectionId integer," +
						   "itemGroupId integer" +
						   ")");
				db.execSQL("CREATE INDEX sectionIdOnSectionItemIndex ON SECTIONITEM (sectionId ASC)");
				db.execSQL("CREATE INDEX sectionIdOnSectionItemGroupIndex ON SECTIONITEMGROUP (sectionId ASC)");
				db.execSQL("ALTER TABLE SECTION add column itemGrouping numeric");
				break;
			case 491:
				db.execSQL("ALTER TABLE GEOPOSITIONHISTORICAL add column numberOfRetries numeric");
				break;
			case 492:
				// SUSPENDEDACTIVITYANDTASK has no key, so several rows with the same activity and
				// task ids can coexist.
				db.execSQL("CREATE TABLE SUSPENDEDACTIVITYANDTASK (" +
							"activityId integer, " +
							"taskId integer, " +
							"incompletedSectionId integer, " +
							"incompletedItemGroupId integer, " +
							"incompletedItemId integer" +
						   ")");
				break;
			case 493:
				// LOCATIONFIELD must already exist for this ALTER to succeed; the other three
				// statements in this case alter CUSTOMFIELD and SECTION.
				db.execSQL("ALTER TABLE LOCATIONFIELD add column active numeric");
				db.execSQL("ALTER TABLE CUSTOMFIELD add column editable numeric");
				db.execSQL("ALTER TABLE SECTION add column allowDuplicateItems numeric");
				db.execSQL("ALTER TABLE SECTION add column activityFinisher numeric");
				break;
			case 496:
				db.execSQL("ALTER TABLE FIELDHISTORICAL add column groupingDuplicateItem integer");
				db.execSQL("ALTER TABLE ITEM add column groupingDuplicateItemId integer");
				break;
			case 498:	
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column materialDesignInterface numeric");
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column imageLoaderThreadPoolSize integer");
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column imageMemoryCacheSize integer");
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column imageDownloadMode integer");
				db.execSQL("ALTER TABLE AGENT add column urlImageAgent text");
				break;				
			case 500:
				// Table names are case-insensitive in SQLite, so Agent here is the same table as
				// AGENT in other cases; loginMode reads 0 on existing rows.
				db.execSQL("ALTER TABLE Agent add column loginMode integer default 0");
				break;
			case 501:
				// The same pair of columns goes to SYSTEMPARAMETERS and to ACTIVITYTYPE, both
				// without defaults.
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column viewTypeTaskOnListOrGrid integer");
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column viewTasksByListGridOrDefinedByUser integer");
				
				db.execSQL("ALTER TABLE ACTIVITYTYPE add column viewTypeTaskOnListOrGrid integer");
				db.execSQL("ALTER TABLE ACTIVITYTYPE add column viewTasksByListGridOrDefinedByUser integer");
				break;				
			case 502:
				db.execSQL("ALTER TABLE MOBILEPARAMETERS add column keyboardType integer");
				db.execSQL("ALTER TABLE MOBILEPARAMETERS add column additionalSearchType integer");
				break;	
			case 503:
				db.execSQL("ALTER TABLE ACTIVITYTASK add column activityTaskTemplate numeric");
				db.execSQL("ALTER TABLE ACTIVITYTASK add column activityTaskTemplateType text");
				// With default 0, every GEOPOSITIONHISTORICAL row stored before this version reads
				// 0 in activitySynchronized.
				db.execSQL("ALTER TABLE GEOPOSITIONHISTORICAL add column activitySynchronized integer default 0");
				break;
			case 504:
				db.execSQL("ALTER TABLE SECTION add column showSingleItem numeric");
				break;
			case 505:
				db.execSQL("ALTER TABLE TASK add column startDateAndTime text");
				// TaskExceededExecutionTime is created in mixed case; version 517 alters it with
				// the same spelling, though SQLite would match any case.
				db.execSQL("CREATE TABLE TaskExceededExecutionTime (" +
							"taskId integer" +
						   ")");
				break;				
			case 506:
				db.execSQL("ALTER TABLE FIELD add column openCameraWithScanApp numeric");
				break;	
			case 507:
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column urlToDownloadScanAPK text");
				db.execSQL("ALTER TABLE ACTIVITYHISTORICAL add column backgroundExecution numeric default 0");
				break;
			case 508:
				// The table altered here comes from version 436; version 628 adds another column
				// to it.
				db.execSQL("ALTER TABLE TASKACTIVITYTASKRELATIONSHIP add column finalized numeric");
				db.execSQL("ALTER TABLE ACTIVITYTYPE add column structuralFunction text");
				break;
			case 510:
				// CHECKINCHECKOUTDATA stores coordinates and distance as numeric and the start
				// date and time as text, with no key.
				db.execSQL("CREATE TABLE CHECKINCHECKOUTDATA (" +
						    "taskId integer, " +
						    "lastLatitude numeric, " +
						    "lastLongitude numeric, " +
						    "distance numeric, " +
						    "startDate text, " +
						    "startTime text" +
						   ")");
				// EXECUTIONSTATE comes from version 427.
				db.execSQL("ALTER TABLE EXECUTIONSTATE add column incompleteGroupingDuplicateItemId integer");
				break;
			case 512:
				db.execSQL("ALTER TABLE FIELD add column referenceSectionForSectionFieldType integer");
				// TaskExecutionHistorical names the same table as TASKEXECUTIONHISTORICAL in
				// version 457, because table names are case-insensitive.
				db.execSQL("ALTER TABLE TaskExecutionHistorical add column backgroundExecution numeric");
				db.execSQL("ALTER TABLE FIELD add column structuralFunction text");
				break;
			case 513:
				db.execSQL("ALTER TABLE CUSTOMFIELD add column subType text");
				db.execSQL("ALTER TABLE MOBILEPARAMETERS add column optionSearchTasks integer");
				db.execSQL("ALTER TABLE TASK add column searchableLocationAlternativeIdColumn text");
				db.execSQL("ALTER TABLE TASK add column searchableLocationDescriptionColumn text");
				db.execSQL("ALTER TABLE TASK add column searchableLocationAddressColumn text");
				db.execSQL("ALTER TABLE TASK add column searchableObservationColumn text");
			    db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column runEmptyForegroundService numeric");
				break;
			case 515:
				db.execSQL("ALTER TABLE ITEM add column tags text");
				// ITEMSTAGS gets neither key nor index, so the same item and tag pair can appear
				// more than once.
				db.execSQL("CREATE TABLE ITEMSTAGS (" +
						    "itemId integer, " +
						    "tag text" +
						   ")");
				db.execSQL("ALTER TABLE FIELDHISTORICAL add column formattedListElementsWithAnswer text");
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column dontExecuteSimultaneousTask numeric");
				break;
			case 517:	
				// The same four column names that ACTIVITYTYPE received in version 448, added here
				// to SYSTEMPARAMETERS.
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column taskExhibitionField1 text");
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column taskExhibitionField2 text");
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column taskExhibitionField3 text");
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column taskExhibitionField4 text");
				// Both ALTERs need TaskExceededExecutionTime from version 505.
				db.execSQL("ALTER TABLE TaskExceededExecutionTime add column dateAndTime text");
				db.execSQL("ALTER TABLE TaskExceededExecutionTime add column timeAlreadyExceeded numeric");
				break;
			case 518:
				// id is added without a default, so ITEMMIX rows from before this version read
				// NULL until rewritten; version 558 indexes this column.
				db.execSQL("ALTER TABLE ITEMMIX add column id integer");				
				break;
			case 521:
				db.execSQL("ALTER TABLE VALIDATIONEXPRESSION add column negativeOrPositiveSentence text");
				break;
			case 524:
				db.execSQL("ALTER TABLE ACTIVITYTASK add column recordAudioUntilFinalizeActivityOrExceedAudioTimeLimit numeric");
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column maxRecordTimeForActivityTaskInMinutes integer");
				db.execSQL("ALTER TABLE PHOTOHISTORICAL add column mediaType integer");
				break;
			case 526:
				db.execSQL("ALTER TABLE TASK add column expectedEndingDateAndTime text");				
				db.execSQL("ALTER TABLE PHOTOHISTORICAL add column fileNameWithPath text");				
				break;	
			case 528:
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column enableTriggerHistoricalsBackup numeric");				
				break;
			case 529:
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column convertKilometersToMiles numeric");
				// IF EXISTS lets both DROP TRIGGER statements succeed on databases where the
				// triggers were never created, so this version runs either way.
				db.execSQL("DROP TRIGGER IF EXISTS insert_into_activityhistoricalbackup");
				db.execSQL("DROP TRIGGER IF EXISTS insert_into_fieldhistoricalbackup");
				// ACTIVITYHISTORICALREADYTOBESENT includes columns that earlier versions added to
				// ACTIVITYHISTORICAL: onlineActivity (429), waitingForMandatorySync (430),
				// locationDescription (469) and backgroundExecution (507), with the same defaults.
				// Versions 565 and 622 add new columns to both tables.
				db.execSQL("CREATE TABLE ACTIVITYHISTORICALREADYTOBESENT(" +
				       	"id integer," +
				       	"taskId integer," +
				       	"activityId integer," +
				       	"dateAndTimeStart text," +
				       	"dateAndTimeFinish text," +
				       	"photoIdentifier text," +
				       	"changeStatusToReturnedFromField integer, " +
				       	"completedSectionsIdsList text," +
				       	"taskUsingInternalId numeric," +
				       	"activityTaskDescription text," +
				       	"activityTaskAlternativeId text," +
				       	"syncCounter integer," +
				       	"completedItemGroupsIdsList text," +
					    "onlineActivity numeric default 0," +
				       	"waitingForMandatorySync integer default 0," +
				       	"locationDescription text," +
				       	"backgroundExecution numeric default 0" +
				       ")");
				// FIELDHISTORICALREADYTOBESENT likewise includes the FIELDHISTORICAL columns added
				// by versions 426 to 515; columns added to FIELDHISTORICAL afterwards reach this
				// table only where a case alters both, as in 590, 649 and 651.
				db.execSQL("CREATE TABLE FIELDHISTORICALREADYTOBESENT(" +
						"id integer," +
						"activityHistoricalId integer," +
						"activityId integer," +
						"taskId integer," +
						"sectionId integer," +
						"fieldId integer," +
						"itemId integer," +
						"value text," +
						"listValue text," +
						"listIndexesValue text," +
						"lastValueSettedByValueExpressions text," +
						"mediaIdentifier text," +
						"mediaAnswer numeric," +
						"itemDescription text," +
						"itemAlternativeId text," +
						"sectionDescription text," +
						"sectionAlternativeId text," +
						"fieldDescription text," +
						"fieldFieldType text," +
						"fieldAlternativeId text," +
						"syncCounter integer," +
						"lastModificationTimestamp integer," +
						"mustSaveHistorical numeric," +
						"itemGroupId integer," +
						"jsonValue text," +
						"fieldVisible numeric," +
						"fieldShowAtCheckData numeric," +
						"fieldFieldUnique numeric," +
						"multimediaType text," +
						"fieldShowAtItemsList numeric," +
						"fieldListType text," +
						"groupingDuplicateItem integer," +
						"formattedListElementsWithAnswer text" +
					")");
				break;
			case 531:
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column sendAndReceiveDataInBackground numeric");
				break;
			case 532:
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column enablePushNotification numeric");				
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column urlMapImageDefault text");
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column urlLocationDataImageDefault text");				
				db.execSQL("ALTER TABLE FIELDHISTORICAL add column exhibitionOrderSection integer");				
				break;
			case 533:
				// GEOPOSITIONHISTORICAL also gained phoneBatteryLevel in 472, numberOfRetries in
				// 491 and activitySynchronized in 503.
				db.execSQL("ALTER TABLE GEOPOSITIONHISTORICAL add column precision integer");
				// The index name activityTypeIdIndex must be unique across the database, and
				// ACTIVITYTASK must already have an activityTypeId column.
				db.execSQL("CREATE INDEX activityTypeIdIndex ON ACTIVITYTASK (activityTypeId ASC)");
				break;
			case 534:				
				db.execSQL("ALTER TABLE AGENT add column cellphoneIdd text");
				db.execSQL("ALTER TABLE AGENT add column cellphoneDdd text");
				db.execSQL("ALTER TABLE AGENT add column cellphone text");
				db.execSQL("ALTER TABLE AGENT add column idd text");
				db.execSQL("ALTER TABLE AGENT add column ddd text");
				db.execSQL("ALTER TABLE AGENT add column phone text");
				// The last column here is declared with no type, so SQLite gives it no type
				// affinity and stores each value as given.
				db.execSQL("ALTER TABLE AGENT add column linkedWithFacebook");
				break;
			case 538:			
				// DELETEDTASKS starts with taskId only; version 544 adds locationId.
				db.execSQL("CREATE TABLE DELETEDTASKS (taskId integer)");				
				break;
			case 539:	
				// Lowercase SQL and mixed-case table names act like the uppercase forms elsewhere,
				// since SQL keywords and table names are case-insensitive in SQLite;
				// AncestorActivityTask is the table from version 440.
				db.execSQL("alter table ActivityTask add column obstructiveActivityValidationType integer");				
				db.execSQL("alter table AncestorActivityTask add column type integer");				
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column disableBlockActivityTaskExecutionEdit numeric");				
				db.execSQL("ALTER TABLE ACTIVITYHISTORICAL add column blockActivityTaskExecutionEdit numeric");
				break;
			case 544:
				// FEATURETOGGLE holds bare feature ids with no key.
				db.execSQL("CREATE TABLE FEATURETOGGLE (featureId integer)");		
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column urlToDownloadSendSMSServiceApk text");
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column applicationDescription text");
				db.execSQL("ALTER TABLE MOBILEPARAMETERS add column nextLoginNeedsToBeOnline numeric default 0");
				db.execSQL("ALTER TABLE DELETEDTASKS add column locationId integer");
				break;				
			case 545:
				db.execSQL("ALTER TABLE ActivityTask add column retroalimentation text");
				// InfoHistorical is the INFOHISTORICAL table from version 452.
				db.execSQL("ALTER TABLE InfoHistorical add column gpsEnabled numeric");
				db.execSQL("ALTER TABLE InfoHistorical add column networkEnabled numeric");
				break;				
			case 547:
				// Three columns with default 0 on SECTION, AGENT and SYSTEMPARAMETERS, so existing
				// rows read 0 instead of NULL.
				db.execSQL("ALTER TABLE Section add column goForwardAfterCompleted numeric default 0");				
				db.execSQL("ALTER TABLE Agent add column activeToWork numeric default 0");				
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column validateUserDisponibility numeric default 0");				
				break;				
			case 550:
				// viewTaskType goes to both SYSTEMPARAMETERS and ACTIVITYTYPE with default 0, so
				// both read 0 on existing rows.
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column viewTaskType numeric default 0");				
				db.execSQL("ALTER TABLE ACTIVITYTYPE add column viewTaskType numeric default 0");				
				db.execSQL("ALTER TABLE AGENT add column lastDateSituation text");				
				db.execSQL("ALTER TABLE AGENT add column lastHourSituation text");				
				break;				
			case 552:
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column taskExhibitionType numeric default 0");				
				db.execSQL("ALTER TABLE AGENT add column visitor numeric");				
				db.execSQL("ALTER TABLE SECTION add column sectionStructuralFunction numeric");				
				db.execSQL("ALTER TABLE SECTION add column sectionStructuralFunctionType text");	
				db.execSQL("ALTER TABLE SECTION add column mustExecuteAutomatically numeric");	
				break;				
			case 553:
				db.execSQL("ALTER TABLE FIELDHISTORICAL add column customEntityId integer");	
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column disableSearchTasks numeric default 0");	
				break;				
			case 558:
				// Both indexes target columns that earlier cases added: ITEMMIX.id in 518 and
				// CUSTOMFIELDVALUE.centralId in 483.
				db.execSQL("CREATE INDEX itemMixIdIndex ON ITEMMIX (id ASC)");
				db.execSQL("CREATE INDEX customFieldValueCentralIdIndex ON CUSTOMFIELDVALUE (centralId ASC)");
				break;	
			case 560:
				// LANGUAGE must already exist with a key column for this index to be created.
				db.execSQL("CREATE INDEX keyLanguageIndex ON LANGUAGE (key ASC)");	
				db.execSQL("ALTER TABLE SECTION add column itemExhibitionType numeric");
				break;	
			case 565:
				db.execSQL("ALTER TABLE ACTIVITYHISTORICAL add column requestHistoricalApproval numeric");	
				// The same column goes to ACTIVITYHISTORICAL and to its ready-to-be-sent copy from
				// version 529, keeping the two tables in step for this column.
				db.execSQL("ALTER TABLE ACTIVITYHISTORICALREADYTOBESENT add column requestHistoricalApproval numeric");	
				break;	
			case 573:
				db.execSQL("ALTER TABLE ACTIVITYTASK add column showCancelMessageOnExit numeric");	
				break;	
			case 575:
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column paymentApiUrl text");	
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column paymentWebUrl text");	
				break;	
			case 578:
				db.execSQL("ALTER TABLE SECTION add column isCanChangeExibitionType numeric");	
				break;	
			case 579:
				db.execSQL("ALTER TABLE MOBILEPARAMETERS add column optionSearchItems integer");	
				break;
			case 580:
				db.execSQL("ALTER TABLE ACTIVITYTYPE add column exhibitionOrder integer");	
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column orderByTasksForDesc numeric");	
				break;	
			case 584:
				// Default 1 rather than 0: FIELD rows stored before this version read 1 for both
				// columns.
				db.execSQL("ALTER TABLE FIELD add column validateOnlyIfVisible numeric default 1");	
				db.execSQL("ALTER TABLE FIELD add column hideIfWithoutContent numeric default 1");	
				break;
			case 587:
				db.execSQL("ALTER TABLE ACTIVITYTYPE add column activityTaskViewType integer");
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column activityTaskViewType integer");
				// ACTIVITYLOCATIONMIX uses id integer primary key, so id is the rowid and SQLite
				// assigns one when an insert leaves it out.
				db.execSQL("CREATE TABLE ACTIVITYLOCATIONMIX (" +
							"id integer primary key, " +
							"activityTaskId integer, " +
							"locationId integer, " +
							"mixId integer" +
						   ")");
				db.execSQL("ALTER TABLE SECTION add column canAlternateItemsOnFieldsScreen numeric");
				break;				
			case 590:
				// applyMask is added as integer to FIELDHISTORICAL and
				// FIELDHISTORICALREADYTOBESENT together, while FIELD received a numeric applyMask
				// in version 434.
				db.execSQL("ALTER TABLE FIELDHISTORICAL add column applyMask integer");	
				db.execSQL("ALTER TABLE FIELDHISTORICALREADYTOBESENT add column applyMask integer");	
				break;
			case 591:
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column availableSpaceInSdCard integer");	
				break;
			case 593:
				db.execSQL("ALTER TABLE ACTIVITYTASK add column showSectionsAndConferenceScreenWhenActivityTaskHasOnlyOneSection numeric");
				break;
			case 598:
				db.execSQL("ALTER TABLE ACTIVITYTYPE add column tasksCanBeScripted numeric");
				db.execSQL("ALTER TABLE AGENT add column loginType integer");
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column webRouterUrl text");
				db.execSQL("ALTER TABLE AGENT add column lastCapturedLatitude text");
				db.execSQL("ALTER TABLE AGENT add column lastCapturedLongitude text");
				db.execSQL("ALTER TABLE AGENT add column lastDateAndTimeGeocoordinatesCapture text");
				// Existing MOBILEPARAMETERS rows receive the default 2 for
				// sizeDashTypeOfDrawField.
				db.execSQL("ALTER TABLE MOBILEPARAMETERS add column sizeDashTypeOfDrawField integer default 2");
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column managementPanelUrl text");
				break;
			case 601:
				// Both TASK flags read 0 on existing rows; version 643 adds a TaskGPSState table
				// that also has an insideExecutionRadius column.
				db.execSQL("ALTER TABLE TASK add column insideExecutionRadius numeric default 0");
				db.execSQL("ALTER TABLE TASK add column executeOnlyIfLeaveAndReenterRadius numeric default 0");
				break;
			case 603:
				db.execSQL("ALTER TABLE MOBILEPARAMETERS add column lastSyncDateAndTime text");
                // MEDIAHISTORICALREADYTOBESENT is created with its full column list here;
                // bytesSent and lastPackageSent are integer columns and the table has no key.
                db.execSQL("CREATE TABLE MEDIAHISTORICALREADYTOBESENT(" +
                        "id integer," +
                        "taskId integer," +
						"activityId integer," +
						"activityHistoricalId integer," +
						"syncCounter integer," +
						"mediaIdentifier text," +
						"photoNumber integer," +
						"imageByFieldImage numeric," +
						"bytesSent integer," +
						"lastPackageSent integer," +
						"mediaType integer," +
						"fileNameWithPath text" +
						")");
				break;
			case 616:
				db.execSQL("ALTER TABLE CONNECTOR add column useAuthorizationCode numeric");
				db.execSQL("ALTER TABLE CONNECTOR add column authenticationData text");
				break;
			case 620:
		        // EXECUTIONSTATE gains another column here, after its creation in 427 and an
		        // addition in 510.
		        db.execSQL("ALTER TABLE EXECUTIONSTATE add column incompleteActivityHistoricalId integer");                                         
				// TASKTYPE has centralId without a primary key; the TASK column added after it has
				// no default.
				db.execSQL("CREATE TABLE TASKTYPE (" +
		        			"centralId integer, " +
		        			"description text" +
		        			")");
		        db.execSQL("ALTER TABLE TASK add column taskTypeId integer");
		        break;
			case 622:				
				// The same column with default 0 on the historical table and on its
				// ready-to-be-sent copy.
				db.execSQL("ALTER TABLE ACTIVITYHISTORICAL add column hasAudioByActivityTask numeric default 0");
				db.execSQL("ALTER TABLE ACTIVITYHISTORICALREADYTOBESENT add column hasAudioByActivityTask numeric default 0");
		        // TASKFIELD must already exist; version 632 adds editable to it.
		        db.execSQL("ALTER TABLE TASKFIELD add column defaultValue text");
				break;	
			case 624:
		        db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column showWebRouter numeric");
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column allowsManualRouting numeric"); 
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column allowsGoogleRouting numeric");
				db.execSQL("ALTER TABLE SECTION add column itemsOrderType numeric");
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column documentSectionFieldMaxSize integer");
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column videoSectionFieldMaxSize integer");
				break;
			case 626:
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column urlToDownloadUMovMeLabelPrinter text");
				db.execSQL("ALTER TABLE FIELD add column shareField numeric");
				break;
			case 628:
				// SECTION gains another column, and TASKACTIVITYTASKRELATIONSHIP from version 436
				// gains one as well.
				db.execSQL("ALTER TABLE SECTION add column finalizationSectionIcon integer");
				db.execSQL("ALTER TABLE TASKACTIVITYTASKRELATIONSHIP add column mandatoryActivityTaskOnTaskRelationship numeric");
				break;
			case 629:
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column mandatorySyncOnFirstDayOperation numeric");
				break;
			case 632:
				db.execSQL("ALTER TABLE FIELD add column additionalSettings text");
				db.execSQL("ALTER TABLE TASKFIELD add column editable numeric");
				break;
			case 634:
				db.execSQL("ALTER TABLE CONNECTOR add column dataReceivedEncoding numeric");
				db.execSQL("ALTER TABLE AGENT add column streetType text");
				db.execSQL("ALTER TABLE AGENT add column street text");
				db.execSQL("ALTER TABLE AGENT add column streetNumber text");
				db.execSQL("ALTER TABLE AGENT add column neighborhood text");
				db.execSQL("ALTER TABLE AGENT add column city text");
				db.execSQL("ALTER TABLE AGENT add column addressGeocoordinate text");
				break;
			case 635:
				// ADDITIONALITEMINFO has no key; info is stored as free text beside the three ids.
				db.execSQL("CREATE TABLE ADDITIONALITEMINFO (" +
						   	"id integer, " +
						   	"locationId integer, " +
						   	"sectionId integer, " +
						   	"itemId integer, " +
						   	"info text" +
						   ")");
				break;	
			case 638:
				db.execSQL("ALTER TABLE ACTIVITYTASK add column additionalSettings text");
				break;
			case 640:
				db.execSQL("ALTER TABLE ACTIVITYTYPE add column showCountTasksByActivityType numeric");
				break;
			case 643:
				// SEARCHITEMSSETTINGS keeps recordId as text beside integer ids and two numeric
				// columns.
				db.execSQL("CREATE TABLE SEARCHITEMSSETTINGS (" +
						   	"id integer, " +
						   	"recordId text, " +
						   	"sectionId integer, " +
						   	"toConsult numeric, " +
						   	"isCustomField numeric" +
						   ")");
				db.execSQL("ALTER TABLE MOBILEPARAMETERS add column additionalSearchTypeByItems integer");
				// TaskGPSState has an autoincrement id, numeric columns for the radius state and
				// the last distance, and dateAndTime as text.
				db.execSQL("CREATE TABLE TaskGPSState" +
						   "(" +
						   	"id integer primary key autoincrement," +
						   	"taskId integer," +
						   	"ordination integer," +
						   	"insideExecutionRadius numeric," +
						   	"lastCalculatedDistanceToUser numeric," +
						   	"enteredRadiusNow numeric," +
						   	"leftRadiusNow numeric," +
						   	"alertShownAndDismissedSinceEnteredRadius numeric," +
						   	"dateAndTime text," +
						   	"insideExecutionRadiusAtLeastOnce numeric" +
						   ")");
				// MASTERGROUP and ITEMGROUP also got urlIconDownload in version 433 and get
				// exhibitionOrder in version 682.
				db.execSQL("ALTER TABLE MASTERGROUP add column alternativeId text");
				db.execSQL("ALTER TABLE ITEMGROUP add column alternativeId text");		
				break;
			case 645:
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column lastGecoordinatesTimeToLiveInMinutes numeric");
				break;
			case 647:
				// Five GPS columns on SYSTEMPARAMETERS without defaults, so they read NULL until
				// set.
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column gpsTrackingTimeInterval numeric");		
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column gpsTrackingDistanceInterval numeric");		
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column gpsMinimalDistanceBetweenTwoCoordinates numeric");		
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column gpsMinimalCoordinatePrecision numeric");		
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column gpsCaptureAccuracy numeric");					
				db.execSQL("ALTER TABLE TASK add column alternativeId text");					
				break;
			case 649:
				// Two distance columns on GEOPOSITIONHISTORICAL; the two masterGroupId additions
				// at the end keep FIELDHISTORICAL and its ready-to-be-sent copy in step.
				db.execSQL("ALTER TABLE GEOPOSITIONHISTORICAL add column distanceLastGeocoordinate numeric");
				db.execSQL("ALTER TABLE GEOPOSITIONHISTORICAL add column distanceLastExecution numeric");
				db.execSQL("ALTER TABLE ACTIVITYTYPE add column calculateTraveledDistance numeric");
				db.execSQL("ALTER TABLE SECTION add column groupAndSubgroupCheckCompletionMode integer");
				db.execSQL("ALTER TABLE FIELDHISTORICAL add column masterGroupId numeric");
				db.execSQL("ALTER TABLE FIELDHISTORICALREADYTOBESENT add column masterGroupId numeric");
				break;
			case 651:
				// Four ALTERs add the same two columns to both field historical tables;
				// SECTIONITEM from version 490 then gains ordination.
				db.execSQL("ALTER TABLE FIELDHISTORICAL add column sectionAllowsMultipleSameItemExecutions numeric");
				db.execSQL("ALTER TABLE FIELDHISTORICAL add column dateTimeOnInsertOrUpdateItem integer");
				db.execSQL("ALTER TABLE FIELDHISTORICALREADYTOBESENT add column sectionAllowsMultipleSameItemExecutions numeric");
				db.execSQL("ALTER TABLE FIELDHISTORICALREADYTOBESENT add column dateTimeOnInsertOrUpdateItem integer");
				db.execSQL("ALTER TABLE SECTIONITEM add column ordination integer");
				break;
			case 658:
				db.execSQL("ALTER TABLE FIELD add column showAsEditableOnItemsList numeric");
				db.execSQL("ALTER TABLE INFOHISTORICAL add column statusGooglePlayServices text");
				break;
			case 659:
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column backupPhotosInPublicDirectory numeric");
				db.execSQL("ALTER TABLE FIELD add column fontTypeLabelField text");
				db.execSQL("ALTER TABLE FIELD add column fontSizeLabelField numeric");
				db.execSQL("ALTER TABLE TASK add column locationCorporateName text");
				break;
			case 662:
				db.execSQL("ALTER TABLE FIELD add column executeExpressionsFromSectionFieldOnItemsList numeric");
				break;
			case 664:
				db.execSQL("ALTER TABLE SECTION add column additionalItemsSearchValue numeric");
				break;
			case 667:
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column urlBaseFromHistoricals text");
				db.execSQL("ALTER TABLE FIELD add column fieldOrdinationOnGrid text");
				break;
			case 669:
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column showMapOptionInTask numeric");
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column showAnaliticalQueryOptionInTask numeric");
				db.execSQL("ALTER TABLE ACTIVITYTYPE add column showMapOptionInTask numeric");
				db.execSQL("ALTER TABLE ACTIVITYTYPE add column showAnaliticalQueryOptionInTask numeric");
				break;
			case 674:
				// Eleven SYSTEMPARAMETERS columns follow, all numeric and without defaults, so
				// each reads NULL on rows already present.
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column downloadAfterExtractionDefaultImageTask numeric");
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column downloadAfterExtractionCustomImageTask numeric");
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column downloadAfterExtractionDefaultImageLocation numeric");
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column downloadAfterExtractionCustomImageLocation numeric");
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column downloadAfterExtractionDefaultImageItem numeric");
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column downloadAfterExtractionCustomImageItem numeric");
				
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column downloadAfterExtractionCustomImageAgent numeric");
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column downloadAfterExtractionDefaultImageActivityTask numeric");
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column downloadAfterExtractionDefaultImageSection numeric");
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column downloadAfterExtractionDefaultImageItemGroup numeric");
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column downloadAfterExtractionDefaultImageMasterGroup numeric");
				break;
			case 676:
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column disableShowInitialDateWhenCreateNewTask numeric");
				break;
			case 677:
				db.execSQL("ALTER TABLE ACTIVITYTASK add column messageOfFinalizeTask text");
				break;
			case 680:
				// TASKITEM and LOCATIONITEM both declare id integer primary key, which makes id
				// the rowid of each table.
				db.execSQL("CREATE TABLE TASKITEM (" +
						   "id integer primary key, " +
						   "taskId integer, " +
						   "itemId integer" +
						   ")");
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column authenticationTypes numeric");
				db.execSQL("CREATE TABLE LOCATIONITEM " +
						   "(" +
							   "id integer primary key, " +
							   "locationId integer, " +
							   "itemId integer" +
						   ")");
				break;
			case 682:
				db.execSQL("ALTER TABLE ITEMGROUP add column exhibitionOrder integer");
				db.execSQL("ALTER TABLE MASTERGROUP add column exhibitionOrder integer");
				break;
			case 685:
				db.execSQL("ALTER TABLE ACTIVITYTASK add column considerWorkingJourney numeric");				
				db.execSQL("ALTER TABLE ACTIVITYTASK add column negativeExecution numeric"); 
				// WORKINGJOURNEY and WORKINGJOURNEYREADYTOBESENT below are created with identical
				// column lists in the same order, and neither has a key.
				db.execSQL("CREATE TABLE WORKINGJOURNEY" +
						   "(" +
						   		"taskId integer," +
						   		"clientId integer," +
						   		"agentId integer," +
						   		"date text," +
						   		"dateHourFirstExecution text," +
						   		"dateHourLastExecution text," + 
						   		"totalTaskTime text," +
						   		"totalWorkedTime text," +
						   		"totalNotWorkedTime text," +
						   		"totalTimeWithoutExecution text," + 
						   		"totalTraveledDistance numeric," +
						   		"negativeExecution text," +
						   		"totalExecutedActivities integer" +
						    ")");
		        db.execSQL("CREATE TABLE WORKINGJOURNEYREADYTOBESENT" +
		        		   "(" +
		        		     "taskId integer," +
		        		     "clientId integer," +
		        		     "agentId integer," +
		        		     "date text," +
		        		     "dateHourFirstExecution text," +
		        		     "dateHourLastExecution text," +
		        		     "totalTaskTime text," +
		        		     "totalWorkedTime text," +
		        		     "totalNotWorkedTime text," + 
		        		     "totalTimeWithoutExecution text," +
		        		     "totalTraveledDistance numeric," +
		        		     "negativeExecution text," +
		        		     "totalExecutedActivities integer" +
				     	  ")");
		        db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column urlBusiness text");
		        db.execSQL("ALTER TABLE AGENT add column jwtToken text");
				break;
			case 690:
				db.execSQL("ALTER TABLE CUSTOMFIELD add column showAsSearchCriteria numeric");
				break;
			case 691:
				db.execSQL("ALTER TABLE FIELD add column hasEditPhoto numeric");
				db.execSQL("ALTER TABLE ACTIVITYTASK add column workingJourneyControl numeric");
				// TIMEWORKINTERVALS holds five initial and final hour pairs as text plus a numeric
				// mustSend column, with no key.
				db.execSQL("CREATE TABLE TIMEWORKINTERVALS" +
						   "(" +
						   	"clientId integer," +
						   	"agentId integer," +
						   	"date text," +
						   	"initialHour1 text," +
						   	"finalHour1 text," +
						   	"initialHour2 text," +
						   	"finalHour2 text," +
						   	"initialHour3 text," +
						   	"finalHour3 text," + 
						   	"initialHour4 text," +
						   	"finalHour4 text," +
						   	"initialHour5 text," +
						   	"finalHour5 text," +
						   	"mustSend numeric" + 
						   ")");
				break;
			case 692:
				db.execSQL("ALTER TABLE FIELD add column labelOfSectionField text");
				break;
			case 695:
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column onlyDoAutomaticSyncWhenAgentIsActiveToWork numeric");
				db.execSQL("ALTER TABLE SYSTEMPARAMETERS add column onlyGetTrackingGeocoordinatesWhenAgentIsActiveToWork numeric");
				break;
			case 697:
				// Four more AGENT address columns, added to those from version 634.
				db.execSQL("ALTER TABLE AGENT add column addressComplement text");
				db.execSQL("ALTER TABLE AGENT add column zipCode text");
				db.execSQL("ALTER TABLE AGENT add column state text");
				db.execSQL("ALTER TABLE AGENT add column country text");
				break;
			case 702:
				// The highest version handled here; any higher number falls through the switch and
				// changes nothing.
				db.execSQL("ALTER TABLE TASKACTIVITYTASKRELATIONSHIP add column activityTaskKeepOnMobile numeric");
				break;
		}
	}
}
