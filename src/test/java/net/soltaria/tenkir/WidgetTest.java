/*
 * Runs both widget providers against a local HTTP server whose one handler records each request's
 * Host header and path and replies with the fields status and body, which tests change between
 * steps. A test sets body, usually built by feed, places a widget with place, and reads the
 * resulting views back as resource entry names through image and icons. settle ties these
 * together: it lets the main looper deliver the update, waits until the fetch task on AsyncTask's
 * serial executor is done, then lets its result reach the views. Start reuses settle, image, icons
 * and CITIES.
 */
package net.soltaria.tenkir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Both widgets against a feed served here; the surefire hosts file maps the feed hosts to it. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /**
     * Feed element order; feed writes codes in this order and icons reads the nine image views in
     * the same order, so index i in each refers to one city.
     */
    static final String[] CITIES = { "sapporo", "niigata", "sendai", "tokyo", "nagoya",
            "osaka", "kochi", "fukuoka", "naha" };
    private HttpServer server;
    /**
     * One entry per request, as Host then path with query; tests check which host each widget used
     * and how often.
     */
    private final List<String> hosts = new ArrayList<>();
    /**
     * status and body are read on every request, so changing them mid-test changes only later
     * replies.
     */
    private int status = 200;
    private String body = "";
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);

    @Before
    public void serveFeed() throws Exception {
        // Port 80 lets the mapped feed hosts reach this server with no port in the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/zenkokutenki/zenkokutenki_w.xml", exchange -> {
            hosts.add(exchange.getRequestHeaders().getFirst("Host") + " " + exchange.getRequestURI());
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // With an empty body, length 0 makes the server use chunked encoding, which still
            // delivers an empty response.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @After
    public void stopFeed() {
        server.stop(0);
    }

    /**
     * Builds the feed XML: datenow, dayset, then one element per code named after CITIES in order.
     * Fewer codes leave the later cities out, for example eight codes omit naha; more than nine
     * would run past the end of CITIES.
     */
    private static String feed(String datenow, String dayset, String... codes) {
        StringBuilder xml = new StringBuilder("<zenkokutenki><datenow>" + datenow + "</datenow><dayset>"
                + dayset + "</dayset>");
        for (int i = 0; i < codes.length; i++) {
            xml.append('<').append(CITIES[i]).append('>').append(codes[i]).append("</").append(CITIES[i]).append('>');
        }
        return xml.append("</zenkokutenki>").toString();
    }

    /** Idles the main thread, waits for the feed task, then idles again for its result. */
    static void settle() throws InterruptedException {
        // The first idle runs the provider's update, which queues the fetch.
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch fetched = new CountDownLatch(1);
        // A marker queued on the serial executor runs only after tasks queued there before it, so
        // its countdown means the fetch has ended; the second idle then delivers the task's result
        // on the main thread.
        AsyncTask.SERIAL_EXECUTOR.execute(fetched::countDown);
        // Fails instead of hanging if the fetch has not finished within 20 seconds.
        assertTrue(fetched.await(20, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Places one widget, which sends it the update that a home screen sends. */
    private View place(Class<? extends AppWidgetProvider> provider, int layout) throws Exception {
        int id = shadowOf(manager).createWidget(provider, layout);
        settle();
        return shadowOf(manager).getViewFor(id);
    }

    static String image(View widget, int id) {
        // Reads the drawable's source resource id and returns its entry name, so widget images
        // compare as names.
        int res = shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
        return widget.getResources().getResourceEntryName(res);
    }

    static String icons(View widget, String row) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < 9; i++) {
            // Ids follow imageViewYoho plus row plus index, for example imageViewYohoG0 to
            // imageViewYohoG8; getIdentifier finds them by name and returns 0 for a missing one.
            int id = widget.getResources().getIdentifier("imageViewYoho" + row + i, "id", "net.soltaria.tenkir");
            names.append(i == 0 ? "" : " ").append(image(widget, id));
        }
        return names.toString();
    }

    /**
     * Nine codes, one per city; TODAY_ICONS lists the icon name each must produce, in the same
     * order.
     */
    private static final String TODAY = feed("2026/12/17 17:00", "today", "100", "101", "102", "200",
            "201", "300", "301", "400", "401");
    private static final String TODAY_ICONS = "w100 w101 w102 w200 w201 w300 w301 w400 w401";
    /**
     * Expected hosts entries: both widgets fetch the same path and query, each from its own host.
     */
    private static final String GIRL_FEED = "www.forecast.example /zenkokutenki/zenkokutenki_w.xml?format=xml";
    private static final String HK_FEED = "www.weather-feed.example /zenkokutenki/zenkokutenki_w.xml?format=xml";

    private static void assertGirl(View widget, String date, String day, String icons) {
        assertEquals(date, ((TextView) widget.findViewById(R.id.textViewg)).getText().toString());
        assertEquals(day, image(widget, R.id.imageViewDaysetG));
        assertEquals(icons, icons(widget, "G"));
    }

    @Test
    public void girlWidgetShowsDateDayAndNineCities() throws Exception {
        body = TODAY;
        assertGirl(place(TenkiWidgetGirlActivity.class, R.layout.widget_g), "2026/12/17 17:00", "today_widget_girl", TODAY_ICONS);
        assertEquals(GIRL_FEED, hosts.get(0));
    }

    @Test
    public void hkWidgetShowsDayAndNineCitiesFromItsOwnHost() throws Exception {
        body = feed("2026/12/17 17:00", "tomorrow", "403", "402", "311", "213", "113", "119", "219", "409", "414");
        View widget = place(TenkiWidgetHKActivity.class, R.layout.widget_h);
        assertEquals(HK_FEED, hosts.get(0));
        assertEquals("tomorrow_widget_h", image(widget, R.id.imageViewDaysetH));
        assertEquals("w403 w402 w311 w213 w113 w119 w219 w409 w414", icons(widget, "H"));
    }

    @Test
    public void sharedCodesTakeTheFirstBranchAndUnknownOrEmptyCodesShowTheSpacer() throws Exception {
        // 105 stands in two branches, 116 shows w118, 405 and 340 fall in the w400 branches.
        body = feed("", "", "105", "116", "405", "340", "361", "371", "999", "", "181");
        // Traced per city: 361 and 371 give w411 and w413, 999 and the empty code give spacer, and
        // 181 gives w118 as 116 does.
        String expected = "w105 w118 w400 w400 w411 w413 spacer spacer w118";
        assertEquals(expected, icons(place(TenkiWidgetGirlActivity.class, R.layout.widget_g), "G"));
        // Both providers must map every code the same way.
        assertEquals(expected, icons(place(TenkiWidgetHKActivity.class, R.layout.widget_h), "H"));
    }

    @Test
    public void aCityMissingFromTheFeedShowsTheSpacer() throws Exception {
        body = feed("2026/12/17 17:00", "today", "100", "101", "102", "200", "201", "300", "301", "400");
        String expected = "w100 w101 w102 w200 w201 w300 w301 w400 spacer";
        assertGirl(place(TenkiWidgetGirlActivity.class, R.layout.widget_g), "2026/12/17 17:00", "today_widget_girl", expected);
        assertEquals(expected, icons(place(TenkiWidgetHKActivity.class, R.layout.widget_h), "H"));
    }

    @Test
    public void failedFetchLeavesTheWidgetAsItWas() throws Exception {
        body = TODAY;
        View widget = place(TenkiWidgetGirlActivity.class, R.layout.widget_g);
        // The next reply fails with status 500; its body would change date, day and icons if it
        // were used.
        status = 500;
        body = feed("2026/12/18 05:00", "tomorrow", "402");
        // ACTION_USER_PRESENT sent to the Girl provider makes it fetch again.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT).setClass(app, TenkiWidgetGirlActivity.class));
        settle();
        // Robolectric hands the broadcast to both widgets; the Girl widget asked its feed twice.
        assertEquals(2, Collections.frequency(hosts, GIRL_FEED));
        // After the failed fetch the views still show the first feed's date, day and icons.
        assertGirl(widget, "2026/12/17 17:00", "today_widget_girl", TODAY_ICONS);
    }

    @Test
    public void refreshButtonFetchesAgainAndAppButtonOpensSplash() throws Exception {
        body = TODAY;
        View girl = place(TenkiWidgetGirlActivity.class, R.layout.widget_g);
        View hk = place(TenkiWidgetHKActivity.class, R.layout.widget_h);
        body = feed("2026/12/18 05:00", "tomorrow", "402", "402", "402", "402", "402", "402", "402", "402", "402");
        String tomorrowIcons = "w402 w402 w402 w402 w402 w402 w402 w402 w402";

        // The refresh button fetches again; after settle the views show the new feed.
        girl.findViewById(R.id.button_id2_g).performClick();
        settle();
        assertGirl(girl, "2026/12/18 05:00", "tomorrow_widget_girl", tomorrowIcons);
        hk.findViewById(R.id.button_id2_h).performClick();
        settle();
        // Index 3 is the fourth request, after the two placements and the Girl refresh, and must
        // come from the HK widget's own host.
        assertEquals(HK_FEED, hosts.get(3));
        assertEquals(tomorrowIcons, icons(hk, "H"));

        // The app button starts SplashActivity with an action naming the widget it came from.
        girl.findViewById(R.id.button_id_g).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(TenkiWidgetGirlActivity.R_BUTTON_G, open.getAction());
        hk.findViewById(R.id.button_id_h).performClick();
        assertEquals(TenkiWidgetHKActivity.R_BUTTON_H, shadowOf(app).getNextStartedActivity().getAction());
    }
}
