/*
 * Checks the SQLite database the app opens through DataBaseManager. It covers a new install at the
 * current version, an upgrade from an old file, and a version-one file that is dropped, together
 * with the DAOs and services that store tasks, activities, answers, location options, check-ins
 * and sync data. Before each test the manager's singleton is closed and cleared by reflection and
 * the agent is released, so each test opens the database of its own Robolectric application. Most
 * tests seed rows with saveTaskWithActivities (one task linked to four activities) and read them
 * back through DAOs or services. The upgrade test also builds a new database with DataBaseCreator
 * and compares the two schemas table by table and column by column.
 */
package com.cyvavik.umovandroid.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.dao.ActivityTaskDAO;
import com.cyvavik.umovandroid.dao.CheckInCheckOutDataDAO;
import com.cyvavik.umovandroid.dao.LocationDAO;
import com.cyvavik.umovandroid.dao.LocationFieldValueDAO;
import com.cyvavik.umovandroid.dao.SectionDAO;
import com.cyvavik.umovandroid.dao.TaskActivityTaskRelationshipDAO;
import com.cyvavik.umovandroid.dao.TaskDAO;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.CheckInCheckOutData;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.Location;
import com.cyvavik.umovandroid.model.LocationFieldValue;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.TaskActivityTaskRelationship;
import com.cyvavik.umovandroid.service.ActivityHistoricalReadyToBeSentService;
import com.cyvavik.umovandroid.service.ActivityHistoricalService;
import com.cyvavik.umovandroid.service.ActivityTaskService;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.service.LocationFieldValueService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.service.VersionService;
import com.cyvavik.umovandroid.service.downloadimagesentity.DownloadImagesLocationAfterSync;
import com.cyvavik.umovandroid.sync.historical.ActivityHistoricalSync;
import com.cyvavik.umovandroid.sync.historical.FieldHistoricalSync;
import com.cyvavik.umovandroid.type.ActivityTaskStructuralFunctionType;
import com.cyvavik.umovandroid.type.LoginType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The database as DataBaseManager opens it (DataBaseCreator on a new install,
 * OldDataBaseUpdater and UpgradeScripts on an old one) and the DAOs the task, finalize and sync
 * jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = UMovApplication.class)
public class DatabaseTest {

    /**
     * The Robolectric application, set anew before each test.
     */
    private Context context;

    /** The manager is a process-wide singleton: each test opens the database of its own application. */
    @Before
    public void forgetOpenDatabase() throws Exception {
        // The static field is looked up by its declared name "instance"; a null value means no
        // database was opened yet in this process.
        Field instance = DataBaseManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            ((DataBaseManager) instance.get(null)).close();
            instance.set(null, null);
        }
        // Also releases the agent held by AgentService; the upgrade test later reads the current
        // agent from the database.
        new AgentService(RuntimeEnvironment.getApplication()).releaseAgent();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Stores task 10 at location 5, then four activities with one link each to the task. Every
     * create must report ok, so a failed write stops the test at this point.
     */
    private Task saveTaskWithActivities() {
        Task task = new Task();
        task.setId(10);
        task.setLocationId(5);
        task.setDescription("Visita");
        task.setOrdination("1");
        assertTrue(new TaskDAO(context).create(task).isOk());

        // 2 and 1 are offered (in exhibition order), 3 is finalized on the task, 4 is inactive
        // since the time 1000.
        String[] descriptions = {"Inspeção", "Coleta", "Entrega", "Antiga"};
        for (int id = 1; id <= 4; id++) {
            ActivityTask activity = new ActivityTask();
            activity.setId(id);
            activity.setDescription(descriptions[id - 1]);
            // 5 - id gives exhibition orders 4, 3, 2 and 1 for ids 1 to 4, so activity 2 (order 3)
            // comes before activity 1 (order 4).
            activity.setExhibitionOrder(5 - id);
            // Only activity 4 is stored as inactive, and only it gets a non-zero inactivation
            // time.
            activity.setActivated(id != 4);
            activity.setInactivationTime(id == 4 ? 1000 : 0);
            assertTrue(new ActivityTaskDAO(context).create(activity).isOk());

            TaskActivityTaskRelationship link = new TaskActivityTaskRelationship();
            link.setTaskId(task.getId());
            link.setActivityTaskId(id);
            // Only the link to activity 3 is finalized.
            link.setFinalized(id == 3);
            assertTrue(new TaskActivityTaskRelationshipDAO(context).create(link).isOk());
        }
        return task;
    }

    private static List<String> descriptions(List<ActivityTask> activities) {
        List<String> result = new ArrayList<String>();
        for (ActivityTask activity : activities) {
            result.add(activity.getDescription());
        }
        return result;
    }

    @Test
    public void newInstallKeepsATaskWithTheActivitiesItOffers() {
        SQLiteDatabase db = DataBaseManager.getInstance(context).getSqLiteDatabase();
        // A new install must end at the version VersionService reports as current.
        assertEquals(new VersionService(context).getCurrentDBVersion(), db.getVersion());

        Task task = saveTaskWithActivities();

        List<Task> list = new TaskDAO(context).retrieveAllTasksWithoutGroupedByActivityType(0, 100, "ASC").getQueryResult();
        // One task must come back, with its description and location as stored.
        assertEquals(1, list.size());
        assertEquals("Visita", list.get(0).getDescription());
        assertEquals(5, list.get(0).getLocationId());

        List<ActivityTask> offered = new ActivityTaskService(context).retrieveActivitiesFromTask(task).getQueryResult();
        // Ascending exhibition order puts Coleta (activity 2, order 3) before Inspeção (activity
        // 1, order 4); activities 3 and 4 are left out.
        assertEquals(java.util.Arrays.asList("Coleta", "Inspeção"), descriptions(offered));
    }

    @Test
    public void criteriaCompareTheStoredFlagsAndTimesAsNumbers() {
        saveTaskWithActivities();
        TaskActivityTaskRelationshipDAO links = new TaskActivityTaskRelationshipDAO(context);
        // Activity 1 is marked executed and activity 2 executed and finalized, so both count as
        // executed.
        links.updateToExecuted(10, 1, false);
        links.updateToExecutedAndFinalized(10, 2, false);
        assertEquals(2, links.retrieveExecutedByTaskId(10).getQueryResult().size());
        // Links 1 and 4 are not finalized.
        assertEquals(2, links.getNotFinalizedActivitiesCountOnTask(10));
        assertTrue(links.taskHasSomeExecution(10));

        ActivityTaskDAO activities = new ActivityTaskDAO(context);
        // Three are activated, since only activity 4 was stored with activated false.
        assertEquals(3, activities.retrieveActivated().getQueryResult().size());
        // Compared as text, 1000 would sort before 999.
        assertEquals(0, activities.retrieveExpiredActivities(999).getQueryResult().size());
        // At 1500, activity 4 with inactivation time 1000 is the first entry returned.
        assertEquals(4, activities.retrieveExpiredActivities(1500).getQueryResult().get(0).getId());
    }

    @Test
    public void finalizedHistoricalsAreListedForTheSync() {
        Task task = saveTaskWithActivities();
        ActivityTask activity = new ActivityTaskDAO(context).retrieveById(1);

        // createHistorical returns a result list whose first entry is the stored historical,
        // already holding its database id.
        ActivityHistorical historical = new ActivityHistoricalService(context).createHistorical(task, activity).getQueryResult().get(0);
        assertTrue(historical.getId() > 0);
        FieldHistorical answer = new FieldHistorical();
        answer.setActivityHistoricalId(historical.getId());
        answer.setSectionId(7);
        answer.setFieldId(8);
        answer.setValue("42");
        // The answer belongs to that historical: section 7, field 8, value "42".
        assertTrue(new FieldHistoricalService(context).createOrUpdate(answer).isOk());

        // Moving the historical to ready-to-be-sent is what makes the syncs below pick it up.
        assertTrue(new ActivityHistoricalReadyToBeSentService(context)
                .moveDataHistoricalsToReadyToBeSentAndCompleteOthersHistoricalsTypes(historical));

        // Both syncs append to one builder, fields first, so the text starts with the field record
        // and the activity record follows after a "*".
        StringBuilder data = new StringBuilder();
        FieldHistoricalSync fields = new FieldHistoricalSync(data, context);
        fields.generateEntityData();
        ActivityHistoricalSync activities = new ActivityHistoricalSync(data, context);
        activities.generateEntityData();
        // Each sync also keeps the ids it sent, for deletion after sending: one field historical
        // and the one activity historical.
        assertEquals(1, fields.getFieldHistoricalsIdsToBeDeletedAfterSent().size());
        assertEquals(historical.getId(), (long) activities.getActivityHistoricalsIdsToBeDeletedAfterSent().get(0));
        String sent = data.toString();
        // The field record lists the answer id, the historical id, section 7 and field 8 in that
        // order; the value 42 appears later between pipes.
        assertTrue(sent, sent.startsWith("HISTORICOPESQUISAITEM=" + answer.getId() + "|" + historical.getId() + "|7|8|"));
        assertTrue(sent, sent.contains("|42|"));
        // The activity record lists the historical id, task 10 and activity 1.
        assertTrue(sent, sent.contains("*HISTORICOPESQUISA=" + historical.getId() + "|10|1|"));
    }

    @Test
    public void upgradeFromAnOldVersionKeepsRowsAndEndsWithTheNewInstallSchema() throws Exception {
        // The old file is written at the path the manager opens, with minimal TASK and AGENT
        // tables, before the manager's first getInstance.
        File file = context.getDatabasePath("UMOV.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE TASK (id integer, locationId integer, description text)");
        old.execSQL("INSERT INTO TASK VALUES (10, 5, 'Visita')");
        old.execSQL("CREATE TABLE AGENT (id integer primary key autoincrement, login text, password text)");
        old.execSQL("INSERT INTO AGENT (login, password) VALUES ('ana', '1234')");
        // Marking the file as version 51 puts it on the upgrade path instead of a new install.
        old.setVersion(51);
        old.close();

        SQLiteDatabase db = DataBaseManager.getInstance(context).getSqLiteDatabase();
        int current = new VersionService(context).getCurrentDBVersion();
        assertEquals(current, db.getVersion());
        // The task row inserted in the old schema must survive the upgrade.
        assertEquals("Visita", new TaskDAO(context).retrieveById(10).getDescription());
        // Step 598 converts the old agent's login attributes.
        assertEquals(LoginType.USER_WORKSPACE_PASSWORD, new AgentService(context).getCurrentAgent().getLoginType());

        // SQLiteDatabase.create(null) opens an in-memory database; creating it at the current
        // version gives the schema a new install has.
        SQLiteDatabase fresh = SQLiteDatabase.create(null);
        new DataBaseCreator(context).createDatabase(fresh, current);
        // schema maps upper-cased table names to lower-cased column names, so only differences in
        // case are ignored; a missing table or column fails the comparison.
        assertEquals(schema(fresh), schema(db));
        // A task with every column of the current version is stored in the upgraded database.
        saveTaskWithActivities();
    }

    // Two copies of a duplicated item keep their own answers when one copy is saved again, as the
    // fields screen does when it restores the answers of a copy that failed validation.
    @Test
    public void savingOneCopyOfADuplicatedItemKeepsTheOtherCopysAnswer() {
        FieldHistoricalService service = new FieldHistoricalService(context);
        FieldHistorical[] copies = new FieldHistorical[2];
        for (int copy = 0; copy < 2; copy++) {
            copies[copy] = new FieldHistorical();
            copies[copy].setActivityHistoricalId(1);
            copies[copy].setSectionId(7);
            copies[copy].setFieldId(8);
            copies[copy].setItemId(9);
            // The two copies differ only in their duplicate grouping number, 1 and 2.
            copies[copy].setGroupingDuplicateItem(copy + 1);
            copies[copy].setValue("copy " + (copy + 1));
            assertTrue(service.createOrUpdate(copies[copy]).isOk());
        }
        copies[0].setValue("restored");
        // Saving copy 1 again with a new value must change that row only.
        assertTrue(service.createOrUpdate(copies[0]).isOk());

        // A TreeMap keyed by grouping number gives a fixed order for the string comparison.
        Map<Long, String> values = new TreeMap<Long, String>();
        for (FieldHistorical answer : service.retrieveByActivityHistorical(1).getQueryResult()) {
            values.put(answer.getGroupingDuplicateItem(), answer.getValue());
        }
        // Copy 1 must hold the new value while copy 2 keeps its own.
        assertEquals("{1=restored, 2=copy 2}", values.toString());
    }

    // A location field offers several options: saving another one keeps those already stored.
    @Test
    public void savingAnotherOptionOfALocationFieldKeepsTheOthers() {
        LocationFieldValueService service = new LocationFieldValueService(context);
        // Two options for field 5, with value ids "1" and "2"; the second save must add a row, not
        // replace the first.
        for (String id : new String[] {"1", "2"}) {
            LocationFieldValue option = new LocationFieldValue();
            option.setFieldId(5);
            option.setValueId(id);
            option.setValueDescription("option " + id);
            assertTrue(service.createOrUpdate(option).isOk());
        }
        assertEquals(2, new LocationFieldValueDAO(context).retrieveByLocationFieldId(5).getQueryResult().size());
    }

    // The parameters ask for the default location images only: the location icons are listed
    // for download after the sync.
    @Test
    public void defaultLocationIconsAreListedForDownloadAfterTheSync() {
        // Released first so the parameters are read fresh for this test, and released again at the
        // end so the changed flags don't carry over to later tests.
        SystemParametersService.releaseInstanceSystemParameters();
        SystemParameters parameters = new SystemParametersService(context).getSystemParameters();
        // The flags are set on the object the service returns; the download list below is expected
        // to follow them.
        parameters.setDownloadAfterExtractionDefaultImageLocation(true);
        parameters.setDownloadAfterExtractionCustomImageLocation(false);
        Location location = new Location();
        location.setCentralId(3001);
        location.setUrlIconDownload("http://127.0.0.1/icons/3001.png");
        // One location with a central id and an icon url; that url is the only one expected in the
        // download set.
        assertTrue(new LocationDAO(context).create(location).isOk());

        assertEquals(Collections.singleton("http://127.0.0.1/icons/3001.png"),
                new DownloadImagesLocationAfterSync(context).getAllUrlsForDownload());
        SystemParametersService.releaseInstanceSystemParameters();
    }

    // A check-in activity whose section has no start date or time field keeps the time the
    // activity was finished as the check-in start.
    @Test
    public void checkInWithoutStartFieldsKeepsTheFinishTime() {
        Section section = new Section();
        section.setId(7);
        section.setActivityId(1);
        // Section 7 belongs to activity 1, and no field is stored for it.
        assertTrue(new SectionDAO(context).create(section).isOk());
        ActivityTask activity = new ActivityTask();
        activity.setId(1);
        // The activity is marked as a check-in by its template type; it is only passed to the
        // service, never stored.
        activity.setActivityTaskTemplateType(ActivityTaskStructuralFunctionType.CHECKIN.getType());
        ActivityHistorical historical = new ActivityHistorical();
        historical.setTaskId(10);
        // The finish time is given as one digit string holding date and time.
        historical.setDateAndTimeFinish("20240305090702");

        new ActivityTaskService(context).executeCheckInStructuralFunctionFromActivityTask(activity, historical);

        CheckInCheckOutData search = new CheckInCheckOutData();
        search.setTaskId(10);
        // The check-in row is searched by task 10, and the first match is read.
        CheckInCheckOutData checkIn = new CheckInCheckOutDataDAO(context).retrieve(search).getQueryResult().get(0);
        // The start date must be the finish value's date part with dashes added, and the start
        // time its hours and minutes, with the seconds dropped.
        assertEquals("2024-03-05", checkIn.getStartDate());
        assertEquals("09:07", checkIn.getStartTime());
    }

    // A database of version 1 is not migrated: it is dropped on the first open, and the app
    // still opens a database that keeps tasks.
    @Test
    public void databaseOfVersionOneIsDroppedAndTheAppStillOpensOne() {
        File file = context.getDatabasePath("UMOV.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The old TASK table lacks most of the current columns, so storing a full task at the end
        // succeeds only on a recreated schema.
        old.execSQL("CREATE TABLE TASK (id integer, description text)");
        old.setVersion(1);
        old.close();

        SQLiteDatabase db = DataBaseManager.getInstance(context).getSqLiteDatabase();
        // The database the manager opens must be at the current version.
        assertEquals(new VersionService(context).getCurrentDBVersion(), db.getVersion());
        saveTaskWithActivities();
    }

    private static Map<String, Set<String>> schema(SQLiteDatabase db) {
        Map<String, Set<String>> tables = new TreeMap<String, Set<String>>();
        // Lists the tables in sqlite_master, leaving out android_metadata, which Android adds, and
        // sqlite_sequence, which SQLite adds for AUTOINCREMENT columns.
        Cursor names = db.rawQuery("select name from sqlite_master where type = 'table' and name not in ('android_metadata', 'sqlite_sequence')", null);
        while (names.moveToNext()) {
            Set<String> columns = new TreeSet<String>();
            Cursor info = db.rawQuery("PRAGMA table_info('" + names.getString(0) + "')", null);
            while (info.moveToNext()) {
                columns.add(info.getString(1).toLowerCase());
            }
            info.close();
            // The name is read again from the outer cursor, which still sits on the same table's
            // row after the inner cursor is closed.
            tables.put(names.getString(0).toUpperCase(), columns);
        }
        names.close();
        return tables;
    }
}
