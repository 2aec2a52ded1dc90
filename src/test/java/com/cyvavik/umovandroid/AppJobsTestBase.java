package com.cyvavik.umovandroid;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app's job tests: the local server over a fresh copy of stubs/data for the whole class, and
 * each test starting like a new process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = UMovApplication.class)
public abstract class AppJobsTestBase {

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
}
