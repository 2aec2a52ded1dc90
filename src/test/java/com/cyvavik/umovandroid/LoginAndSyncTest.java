package com.cyvavik.umovandroid;

import android.app.Activity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = UMovApplication.class)
public class LoginAndSyncTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        AppTestSupport.stopServer();
    }

    @Test
    public void loginWithUserAndPasswordReachesTheTaskList() throws Exception {
        Activity tasks = AppTestSupport.loginToTasks();
        assertNotNull(tasks);
    }
}
