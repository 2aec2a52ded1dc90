/*
 * Checks that the class-path settings and language messages come out as the app reads them. One
 * test reads the server settings through the settings service. The other loads messages for two
 * locales, then stores an expression for one key and checks that it replaces the class-path
 * message. The teardown undoes the locale changes so they do not reach other tests.
 */
package com.cyvavik.umovandroid;

import android.content.Context;

import com.cyvavik.umovandroid.lib.language.LanguageExpressionsRetriever;
import com.cyvavik.umovandroid.model.Language;
import com.cyvavik.umovandroid.model.SettingsProperties;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The class-path settings and language messages, read the way the app reads them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = UMovApplication.class)
public class SettingsAndLanguageTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so this captures the locale before the test can
     * change it, giving the teardown the value to put back.
     */
    private final Locale deviceLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        // Putting back the JVM default and passing null to the retriever's locale keeps the
        // language chosen in a test from carrying into the tests that run after it.
        Locale.setDefault(deviceLocale);
        LanguageExpressionsRetriever.setLocale(null);
    }

    @Test
    public void settingsNameTheServers() {
        SettingsProperties settings = new SettingsPropertiesService(context).getSettingsProperties();
        assertEquals("127.0.0.1", settings.getIp());
        assertEquals(Integer.valueOf(AppTestSupport.SERVER_PORT), settings.getPort());
        assertEquals("http://127.0.0.1:18080/auth", settings.getUrlUMovAuth());
        assertTrue(settings.isTourEnabled());
    }

    @Test
    public void messagesFollowTheLanguageUntilTheServersExpressionsReplaceThem() {
        LanguageService languageService = new LanguageService(context);
        // Each locale switch is followed by loadLanguage, so getValue is checked against the
        // messages of the locale just set: first en_US, then pt_BR.
        languageService.setDefaultLocale("en_US");
        languageService.loadLanguage();
        assertEquals("User", LanguageService.getValue(context, "login.placeholder.user"));
        assertEquals("Current date", LanguageService.getValue(context, "expr.macro.currentDate"));

        languageService.setDefaultLocale("pt_BR");
        languageService.loadLanguage();
        assertEquals("Usuário", LanguageService.getValue(context, "login.placeholder.user"));
        // The extra arguments fill the message's placeholders: "x" and 2 give "x não está 2".
        assertEquals("x não está 2", LanguageService.getValue(context, "expressions.operand.isNot", "x", 2));

        // A Language row stored through the service; after loading again, its expression is
        // returned for the key instead of the class-path message.
        Language fromServer = new Language();
        fromServer.setKey("login.placeholder.user");
        fromServer.setExpression("Agente");
        try {
            assertTrue(languageService.create(fromServer).isOk());
            languageService.loadLanguage();
            assertEquals("Agente", LanguageService.getValue(context, "login.placeholder.user"));
        } finally {
            // Runs even when an assertion fails and deletes every stored Language row, so the
            // "Agente" override does not reach later tests.
            languageService.deleteAll();
        }
    }
}
