/*
 * Robolectric tests that log in against the local server, open a drawer screen or finish an
 * activity, and follow the flow through the next screens. They check list rows, the URL each
 * screen's WebView last loaded (always built on BASE), the files the server writes under its data
 * directory, and how each screen reacts when a URL in the app's scheme is fed straight to its
 * WebViewClient. The helpers at the top and middle turn a ListView or a view tree into plain
 * values. Each test walks screens in order: the screen that starts an action is the one passed to
 * AppTestSupport.nextScreen to get the next.
 */
package com.cyvavik.umovandroid;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionActivityMenuQueries;
import com.cyvavik.umovandroid.action.ActionLoadDashboards;
import com.cyvavik.umovandroid.action.ActionShowManagementPanel;
import com.cyvavik.umovandroid.action.ActionShowWebRouter;
import com.cyvavik.umovandroid.action.ActionSyncGuide;
import com.cyvavik.umovandroid.util.AppRuntime;
import com.cyvavik.umovandroid.view.ActivityAnaliticalQueryNew;
import com.cyvavik.umovandroid.view.ActivityAnaliticalQueryResultByUrlPublic;
import com.cyvavik.umovandroid.view.ActivityDashboardNew;
import com.cyvavik.umovandroid.view.ActivityCreateSchedulingInWebview;
import com.cyvavik.umovandroid.view.ActivityDashboardsNew;
import com.cyvavik.umovandroid.view.ActivityDoPaymentWebview;
import com.cyvavik.umovandroid.view.ActivityGuidesNew;
import com.cyvavik.umovandroid.view.ActivityManagementPanel;
import com.cyvavik.umovandroid.view.ActivityQueriesListNew;
import com.cyvavik.umovandroid.view.ActivityTasksNew;
import com.cyvavik.umovandroid.view.ActivityWebRouter;
import com.cyvavik.umovandroid.view.onlinequery.ActivityOnlineQueryListNew;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's queries, dashboards, management panel, web router and guides (jobs 27 to 29). */
public class DrawerScreensJobsTest extends AppJobsTestBase {

    /**
     * Loopback origin of the local server; every expected URL below is built from it, so the port
     * comes only from AppTestSupport.SERVER_PORT.
     */
    private static final String BASE = "http://127.0.0.1:" + AppTestSupport.SERVER_PORT;

    /**
     * Renders every adapter item with String.valueOf, so the comparisons depend on each item's
     * toString giving the text shown; an empty adapter gives an empty list.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return rows;
    }

    /**
     * Reads the URL the Robolectric shadow recorded for the WebView's last load; it stays null
     * until the screen issues a load, which is why the panel test polls it.
     */
    private static String lastUrl(Activity screen, int webViewId) {
        return shadowOf((WebView) screen.findViewById(webViewId)).getLastLoadedUrl();
    }

    /**
     * Job 27: the analytical query (any activity, "where" Mercado) lists, from the server, the
     * tasks at that location only; a row opens its result page.
     */
    @Test
    public void analyticalQueryListsTasksAndOpensResult() throws Exception {
        Activity tasks = AppTestSupport.loginToTasks();
        Activity queries = AppTestSupport.openFromDrawer(tasks, ActionActivityMenuQueries.class);
        assertTrue(String.valueOf(queries), queries instanceof ActivityQueriesListNew);
        ListView menu = queries.findViewById(R.id.listViewQueries);
        // A click at position 0 with a null view opens the first query in the menu.
        menu.performItemClick(null, 0, 0);
        Activity form = AppTestSupport.nextScreen(queries);
        assertTrue(String.valueOf(form), form instanceof ActivityAnaliticalQueryNew);

        // "Where": the first text box of the further options.
        ((EditText) form.findViewById(R.id.activity_analitical_query_new_views_container_collapse)
                .findViewById(R.id.ttTextBoxEditTextNew)).setText("Mercado");
        // OK runs the query with "Mercado" typed into the where box of the further options.
        form.findViewById(R.id.component_button_ok_description).performClick();
        Activity result = AppTestSupport.nextScreen(form);
        assertTrue(String.valueOf(result), result instanceof ActivityOnlineQueryListNew);
        ListView list = result.findViewById(R.id.onlineQueryList);
        // The Mercado task must head the list and the pharmacy task must be missing, which shows
        // the where filter was applied, not just an ordering.
        assertEquals("Visita Mercado Central", rows(list).get(0));
        assertFalse(rows(list).contains("Visita Farmacia Boa Saude"));

        list.performItemClick(null, 0, 0);
        Activity page = AppTestSupport.nextScreen(result);
        assertTrue(String.valueOf(page), page instanceof ActivityAnaliticalQueryResultByUrlPublic);
        // The result page's URL must match in full, the empty path segment and locale parameter
        // included.
        assertEquals(BASE + "/historicals/5001//7001?locale=pt_BR", lastUrl(page, R.id.urlPublicAnaliticalQueryWebView));
    }

    /** Job 28: the synced dashboards are listed and one opens its page; the panel opens with an authorization code. */
    @Test
    public void dashboardsAndManagementPanel() throws Exception {
        Activity tasks = AppTestSupport.loginToTasks();
        Activity dashboards = AppTestSupport.openFromDrawer(tasks, ActionLoadDashboards.class);
        assertTrue(String.valueOf(dashboards), dashboards instanceof ActivityDashboardsNew);
        ListView list = dashboards.findViewById(R.id.listViewDashboards);
        // List equality also checks order, so the dashboards must come in the order the sync
        // stored them.
        assertEquals(Arrays.asList("Tarefas do dia", "Roteiro da equipe"), rows(list));
        // Position 1 is the second dashboard, whose page is expected under /webrouter/dashboard.
        list.performItemClick(null, 1, 1);
        Activity dashboard = AppTestSupport.nextScreen(dashboards);
        assertTrue(String.valueOf(dashboard), dashboard instanceof ActivityDashboardNew);
        assertEquals(BASE + "/webrouter/dashboard?client=demo", lastUrl(dashboard, R.id.dashboardWebview));

        Activity panel = AppTestSupport.openFromDrawer(tasks, ActionShowManagementPanel.class);
        assertTrue(String.valueOf(panel), panel instanceof ActivityManagementPanel);
        String url = null;
        // The panel loads its page only after it gets an authorization code, so the loop idles the
        // main looper and sleeps up to 100 times 50 ms, about five seconds, before leaving url
        // null for assertNotNull to report.
        for (int wait = 0; wait < 100 && url == null; wait++) {
            AppTestSupport.idle();
            url = lastUrl(panel, R.id.managementPanelWebView);
            Thread.sleep(50);
        }
        assertNotNull(url);
        // The \Q...\E block makes the dots and the question mark of BASE and the path literal;
        // [^&]+ accepts any non-empty code, and client=demo must follow it as the last parameter.
        assertTrue(url, url.matches("\\Q" + BASE + "/panel/dashboard?authorization=\\E[^&]+&client=demo"));
    }

    /**
     * Job 29: the web router opens with an authorization code, and its answer through the app's
     * scheme keeps the chosen route type and closes it.
     */
    @Test
    public void webRouterOpensAndKeepsItsAnswer() throws Exception {
        Activity tasks = AppTestSupport.loginToTasks();
        Activity router = AppTestSupport.openFromDrawer(tasks, ActionShowWebRouter.class);
        assertTrue(String.valueOf(router), router instanceof ActivityWebRouter);
        String url = lastUrl(router, R.id.webRouterWebView);
        // Same quoting as for the panel: any language value, and a non-empty schema that runs to
        // the end of the URL.
        assertTrue(url, url.matches("\\Q" + BASE + "/webrouter/?authorization=\\E[^&]+&language=.*&schema=.+"));

        WebView webView = router.findViewById(R.id.webRouterWebView);
        // Takes everything after "&schema=", which is the whole scheme only because the regex
        // above made it the last parameter; a URL ending in "&schema=abc" gives "abc".
        String schema = url.substring(url.indexOf("&schema=") + "&schema=".length());
        // Hands the router's client a navigation in that scheme as if the page had made it;
        // routeType 2 is the value later read back from AppRuntime.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, schema + "://route?routeType=2&transportType=1");
        // The router may finish from posted work, so the loop idles and sleeps up to about five
        // seconds until isFinishing turns true.
        for (int wait = 0; wait < 100 && !router.isFinishing(); wait++) {
            AppTestSupport.idle();
            Thread.sleep(50);
        }
        assertTrue(router.isFinishing());
        assertEquals(2, new AppRuntime(router).getWebRouterRouteType());
    }

    /** Job 29: the guide sync lists the server's guides; the chosen one goes to the server with the next sync. */
    @Test
    public void guideChosenGoesToTheServer() throws Exception {
        Activity tasks = AppTestSupport.loginToTasks();
        Activity guides = AppTestSupport.openFromDrawer(tasks, ActionSyncGuide.class);
        assertTrue(String.valueOf(guides), guides instanceof ActivityGuidesNew);
        ListView list = guides.findViewById(R.id.listViewGuides);
        assertEquals(Arrays.asList("Roteiro Centro", "Roteiro Zona Norte"), rows(list));

        // Position 1 picks the second guide; the dialog that follows must be confirmed before the
        // app returns to the task list.
        list.performItemClick(null, 1, 1);
        assertNotNull(AppTestSupport.dialogMessage());
        AppTestSupport.confirmDialog();
        Activity back = AppTestSupport.nextScreen(guides);
        assertTrue(String.valueOf(back), back instanceof ActivityTasksNew);
        // The server writes the chosen guide's identifier to ROTEIROID.txt; trim drops any line
        // end around it.
        Path sent = LocalServer.getDataDir().toPath().resolve("state/received/demo/ana/ROTEIROID.txt");
        assertEquals("602", new String(Files.readAllBytes(sent), StandardCharsets.UTF_8).trim());
    }

    /**
     * Walks the view tree depth first, parent before children, so the boxes come out in layout
     * order; only EditTexts with the text box id are kept.
     */
    private static void collectTextBoxes(android.view.View view, List<EditText> out) {
        if (view instanceof EditText && view.getId() == R.id.ttTextBoxEditTextNew) {
            out.add((EditText) view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collectTextBoxes(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Logs in, starts the task's activity and types the answers in its text boxes; returns the fields screen. */
    private static Activity executeTask(String description, String... typed) throws Exception {
        // typed[i] goes into the i-th text box; more values than boxes throws
        // IndexOutOfBoundsException, fewer leaves the rest empty.
        Activity fields = AppTestSupport.executeTask(description);
        List<EditText> boxes = new ArrayList<EditText>();
        collectTextBoxes(fields.findViewById(R.id.activity_fields_components), boxes);
        for (int i = 0; i < typed.length; i++) {
            boxes.get(i).setText(typed[i]);
        }
        return fields;
    }

    /** The answers kept for a field of the section being executed. */
    private static List<com.cyvavik.umovandroid.model.FieldHistorical> answers(Activity screen, long sectionId, long fieldId) {
        // Reads the stored answers straight through FieldHistoricalService, so the checks see what
        // was saved rather than what the screen shows.
        return new com.cyvavik.umovandroid.service.FieldHistoricalService(screen)
                .retrieveFieldHistoricalsBySectionIdAndFieldId(sectionId, fieldId).getQueryResult();
    }

    /**
     * Job 23: finishing an activity with a payment section gets a payment token from the server
     * for the section's answers and opens its page; the page's "not paid" answer, through the
     * app's scheme, drops the order identifier the server gave.
     */
    @Test
    public void paymentSectionOpensThePaymentPage() throws Exception {
        // API and page paths, callback, recipient, value; transaction and order identifier stay empty.
        Activity fields = executeTask("Visita Cobranca", "/v1/token", "/checkout", "umov://pagamento", "REC-1", "12.50");
        // The OK container finalizes the activity, which opens the payment page for the section's
        // answers.
        fields.findViewById(R.id.component_button_ok_container).performClick();
        Activity payment = AppTestSupport.nextScreen(fields);
        assertTrue(String.valueOf(payment), payment instanceof ActivityDoPaymentWebview);

        String url = lastUrl(payment, R.id.paymentHubServiceWebview);
        assertTrue(url, url.startsWith(BASE + "/payment/web/checkout?paymentToken="));
        // The token is everything after the first '=', which holds only because paymentToken is
        // the first and only query parameter.
        String token = url.substring(url.indexOf('=') + 1);
        // The server saves each token's request body as state/payments/<token>.json, so the test
        // can read what the app sent.
        String request = new String(Files.readAllBytes(LocalServer.getDataDir().toPath().resolve("state/payments/" + token + ".json")), StandardCharsets.UTF_8);
        // The value typed as 12.50 must reach the server as the cent string "1250".
        assertTrue(request, request.contains("\"value\":\"1250\"") && request.contains("\"recipient\":\"REC-1\""));
        // Before the page answers, field 9507 of section 8501 holds an answer; the last check
        // expects it gone.
        assertFalse(answers(payment, 8501, 9507).isEmpty());

        WebView webView = payment.findViewById(R.id.paymentHubServiceWebview);
        String schema = payment.getIntent().getStringExtra(ActivityDoPaymentWebview.EXTRA_URL_SCHEMA);
        // The message parameter is URL-encoded; %20 must be decoded so the dialog reads "Pagamento
        // pendente".
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, schema + "pagamento?success=false&message=Pagamento%20pendente");
        assertEquals("Pagamento pendente", AppTestSupport.dialogMessage());
        assertTrue(answers(payment, 8501, 9507).isEmpty());
    }

    /** Job 23: the payment value goes to the server in exact cents: 1.15 is 115, not 114. */
    @Test
    public void paymentValueGoesInExactCents() throws Exception {
        Activity fields = executeTask("Visita Cobranca", "/v1/token", "/checkout", "umov://pagamento", "REC-1", "1.15");
        fields.findViewById(R.id.component_button_ok_container).performClick();
        Activity payment = AppTestSupport.nextScreen(fields);

        String url = lastUrl(payment, R.id.paymentHubServiceWebview);
        String token = url.substring(url.indexOf('=') + 1);
        String request = new String(Files.readAllBytes(LocalServer.getDataDir().toPath().resolve("state/payments/" + token + ".json")), StandardCharsets.UTF_8);
        // In double arithmetic 1.15 * 100 is 114.99999999999999, so plain truncation would send
        // 114; the request must hold 115.
        assertTrue(request, request.contains("\"value\":\"115\""));
    }

    /**
     * Job 23: finishing an activity with a scheduling section opens the panel's scheduling page
     * with the date answered; its answer through the scheme closes it and the finalization goes on
     * to the task list.
     */
    @Test
    public void schedulingSectionOpensTheSchedulingPage() throws Exception {
        // The two values typed are the scheduling section's date and time answers.
        Activity fields = executeTask("Visita Agendamento", "20261220", "17h30");
        fields.findViewById(R.id.component_button_ok_container).performClick();
        Activity scheduling = AppTestSupport.nextScreen(fields);
        assertTrue(String.valueOf(scheduling), scheduling instanceof ActivityCreateSchedulingInWebview);
        String url = lastUrl(scheduling, R.id.createSchedulingWebview);
        // The data parameter must carry the typed date; the time is only checked to appear
        // anywhere in the URL.
        assertTrue(url, url.matches("\\Q" + BASE + "/panel/standalone/views?authorization=\\E[^&]+&data=.*20261220.*"));
        assertTrue(url, url.contains("17h30"));

        WebView webView = scheduling.findViewById(R.id.createSchedulingWebview);
        // The page's answer in the umovme scheme closes the scheduling page and lets the
        // finalization go on.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "umovme://scheduled");
        // The finalization goes on: it asks whether to sync now.
        assertNotNull(AppTestSupport.dialogMessage());
        AppTestSupport.confirmDialog();
        Activity after = AppTestSupport.nextScreen(scheduling);
        assertTrue(String.valueOf(after), after instanceof ActivityTasksNew);
        // Pending actions must end before isFinishing is read, since the scheduling page is closed
        // as part of that flow.
        AppTestSupport.waitForActionsToEnd();
        assertTrue(scheduling.isFinishing());
    }

    /** Job 29: an image of the web router's page that fails to load leaves the page on screen. */
    @Test
    public void webRouterPageStaysWhenAnImageOfItFails() throws Exception {
        Activity router = AppTestSupport.openFromDrawer(AppTestSupport.loginToTasks(), ActionShowWebRouter.class);
        WebView webView = router.findViewById(R.id.webRouterWebView);
        // A request for a sub-resource (isForMainFrame false) stands for an image of the page
        // failing to load.
        WebResourceRequest image = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(BASE + "/webrouter/logo.png"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
        // The error is passed as null; the checks require the WebView to stay visible and the
        // error page container to stay hidden for such a failure.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, image, null);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, router.findViewById(R.id.errorPageContainer).getVisibility());
    }
}
