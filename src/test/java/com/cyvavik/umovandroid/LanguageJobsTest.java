/*
 * Checks that texts brought by the sync replace the app's message keys, and that a language saved
 * on the settings survives a later sync. Both tests reach the task list, open the logoff question
 * from the drawer and compare its message. The second test first picks row 0 of the settings'
 * language list and saves. It then declines the logoff and runs a menu sync before asking again.
 */
package com.cyvavik.umovandroid;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionLogoff;
import com.cyvavik.umovandroid.action.ActionShowSettings;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.view.ActivityTasksNew;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The workspace's texts (entity 25, stubs/data/workspaces/demo/25-language.txt) that the login's sync brings, and the language chosen on the settings (job 26). */
public class LanguageJobsTest extends AppJobsTestBase {

    /** After login the logoff question shows the server's text, not its key; a formatted text gets its argument. */
    @Test
    public void syncedTextsReplaceTheKeys() throws Exception {
        Activity tasks = AppTestSupport.loginToTasks();
        AppTestSupport.clickDrawer(tasks, ActionLogoff.class);
        assertEquals("Deseja sair?", AppTestSupport.dialogMessage());
        // The argument 100 fills the formatted text's placeholder.
        assertEquals("A busca retornou mais de 100 itens. Refine a busca.",
                LanguageService.getValue(tasks, "message.itensLimit", 100));
    }

    /** Job 26: English saved on the settings (bruno) brings the server's English texts, and the next sync keeps them. */
    @Test
    public void englishChosenOnTheSettingsStaysAfterTheNextSync() throws Exception {
        AppTestSupport.setServerField("demo", "10-system-parameters.txt", "changePassword", "0");
        Activity login = AppTestSupport.startToLogin();
        AppTestSupport.typeLogin(login, "demo", "bruno", "abcd");
        Activity tasks = AppTestSupport.followTo(login, ActivityTasksNew.class);
        AppTestSupport.waitForActionsToEnd();
        Activity settings = AppTestSupport.openFromDrawer(tasks, ActionShowSettings.class);
        // The language field is a unique list whose option dialog opens after pending actions end.
        // Row 0 is then clicked, the entry this test expects to be English.
        settings.findViewById(R.id.ttUniqueList).performClick();
        AppTestSupport.waitForActionsToEnd();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.layoutAlertDialogList_listView_list)).performItemClick(null, 0, 0);
        AppTestSupport.waitForActionsToEnd();
        // Saving the settings returns to the task list, whose drawer the check below uses.
        settings.findViewById(R.id.component_button_ok_description).performClick();
        tasks = AppTestSupport.followTo(settings, ActivityTasksNew.class);
        AppTestSupport.waitForActionsToEnd();
        AppTestSupport.clickDrawer(tasks, ActionLogoff.class);
        assertEquals("Do you want to exit?", AppTestSupport.dialogMessage());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button kept the user logged in. This sync must not bring the Portuguese
        // texts back, as the second English question shows.
        shadowOf(tasks).clickMenuItem(R.id.menuSync);
        tasks = AppTestSupport.followTo(tasks, ActivityTasksNew.class);
        AppTestSupport.waitForActionsToEnd();
        AppTestSupport.clickDrawer(tasks, ActionLogoff.class);
        assertEquals("Do you want to exit?", AppTestSupport.dialogMessage());
    }
}
