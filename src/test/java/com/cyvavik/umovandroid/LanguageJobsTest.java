package com.cyvavik.umovandroid;

import android.app.Activity;

import com.cyvavik.umovandroid.action.ActionLogoff;
import com.cyvavik.umovandroid.service.LanguageService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** The workspace's texts (entity 25, stubs/data/workspaces/demo/25-language.txt) that the login's sync brings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = UMovApplication.class)
public class LanguageJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    @Before
    public void freshProcess() throws Exception {
        AppTestSupport.freshProcess();
    }

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer();
    }

    /** After login the logoff question shows the server's text, not its key; a formatted text gets its argument. */
    @Test
    public void syncedTextsReplaceTheKeys() throws Exception {
        Activity tasks = AppTestSupport.loginToTasks();
        AppTestSupport.clickDrawer(tasks, ActionLogoff.class);
        assertEquals("Deseja sair?", AppTestSupport.dialogMessage());
        assertEquals("A busca retornou mais de 100 itens. Refine a busca.",
                LanguageService.getValue(tasks, "message.itensLimit", 100));
    }
}
