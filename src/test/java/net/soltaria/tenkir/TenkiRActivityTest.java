/*
 * Checks TenkiRActivity under Robolectric through its launch path, its buttons, its JavaScript
 * bridge and its WebViewClient. Every test begins with start, which sets the screen qualifiers and
 * follows SplashActivity's intent, so the layout family depends on the qualifiers given. Pages are
 * compared by the WebView's last loaded asset file name and transitions by the private field
 * mEffectId, read by reflection after each action. Settings are read straight from the
 * MyPreference shared preferences, and sounds by asking the shadow SoundPool which raw resources
 * were played.
 */
package net.soltaria.tenkir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TenkiRActivityTest {
    /**
     * Each layout family may name its WebView differently; webView returns the first of these ids
     * present in the current layout.
     */
    private static final int[] WEBVIEWS = { R.id.myWebView, R.id.myWebViewb, R.id.myWebViewc,
            R.id.myWebViewd, R.id.myWebViewe, R.id.myWebViewg };

    /** Opens the launcher as the home screen does and follows it to the main activity. */
    private TenkiRActivity start(String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // The launcher must have finished itself after starting the main screen.
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(TenkiRActivity.class, next).setup().get();
    }

    private static WebView webView(Activity a) {
        for (int id : WEBVIEWS) {
            if (a.findViewById(id) != null) {
                return a.findViewById(id);
            }
        }
        return null;
    }

    private static String page(Activity a) {
        // Strips the android asset prefix so pages compare by file name, for example
        // jsonyoho.html; a URL loaded from elsewhere stays whole.
        return shadowOf(webView(a)).getLastLoadedUrl().replace("file:///android_asset/", "");
    }

    /**
     * Clicks one view, then checks both the page now loaded and the animation resource stored in
     * mEffectId.
     */
    private static void click(Activity a, int id, String page, int anim) {
        a.findViewById(id).performClick();
        assertEquals(page, page(a));
        assertEquals(anim, (int) ReflectionHelpers.getField(a, "mEffectId"));
    }

    @Test
    public void startPicksFamilyByWidthAndHidesMenuOnShortScreens() {
        // Each row is qualifiers, expected page and bottom-menu visibility. The rows bracket the
        // width limits 480dp and 640dp and, per family, the height at which the menu appears:
        // w479dp-h548dp keeps the menu while w360dp-h547dp drops it, and likewise 854dp for the
        // middle family and 1096dp for tablets.
        Object[][] cases = {
                { "w479dp-h548dp", "jsonyoho.html", View.VISIBLE },
                { "w360dp-h547dp", "jsonyoho.html", View.GONE },
                { "w480dp-h854dp", "middleyoho.html", View.VISIBLE },
                { "w639dp-h853dp", "middleyoho.html", View.GONE },
                { "w640dp-h1096dp", "tabletyoho.html", View.VISIBLE },
                { "w800dp-h1095dp", "tabletyoho.html", View.GONE } };
        for (Object[] c : cases) {
            TenkiRActivity a = start((String) c[0]);
            assertEquals(c[0].toString(), c[1], page(a));
            // At every one of these sizes the WebView carries the myWebView id.
            assertTrue(a.findViewById(R.id.myWebView) instanceof WebView);
            assertEquals(c[0].toString(), c[2], a.findViewById(R.id.undermenubase).getVisibility());
        }
    }
    @Test
    public void screenButtonsFollowTheirChainsAndClickOnlyWhileSoundIsOn() {
        TenkiRActivity a = start("w360dp-h640dp");
        // Each step is button, expected page, expected animation. reload keeps the page with
        // cut_in; from the top page back goes up to the week page and next goes right to radar and
        // then denki; from config next returns to the top with fade_in, and from zenkoku next
        // jumps to config, also with fade_in.
        Object[][] walk = {
                { R.id.reload, "jsonyoho.html", R.anim.cut_in },
                { R.id.back, "jsonweek.html", R.anim.up },
                { R.id.reload, "jsonweek.html", R.anim.cut_in },
                { R.id.next, "jsonzenkoku.html", R.anim.r_to_l },
                { R.id.reload, "jsonzenkoku.html", R.anim.cut_in },
                { R.id.back, "jsonweek.html", R.anim.l_to_r },
                { R.id.back, "jsonyoho.html", R.anim.down },
                { R.id.next, "radar.html", R.anim.r_to_l },
                { R.id.reload, "radar.html", R.anim.cut_in },
                { R.id.next, "jsondenki.html", R.anim.r_to_l },
                { R.id.reload, "jsondenki.html", R.anim.cut_in },
                { R.id.back, "radar.html", R.anim.l_to_r },
                { R.id.back, "jsonyoho.html", R.anim.l_to_r },
                { R.id.config, "areaselect.html", R.anim.fade_in },
                { R.id.reload, "areaselect.html", R.anim.cut_in },
                { R.id.next, "jsonyoho.html", R.anim.fade_in },
                { R.id.back, "jsonweek.html", R.anim.up },
                { R.id.next, "jsonzenkoku.html", R.anim.r_to_l },
                { R.id.next, "areaselect.html", R.anim.fade_in } };
        for (Object[] step : walk) {
            click(a, (Integer) step[0], (String) step[1], (Integer) step[2]);
        }
        // With no SoundEffent stored, clicks make sounds; each of the three raw effects must have
        // played somewhere in the walk.
        SoundPool sp = ReflectionHelpers.getField(a, "sp");
        assertTrue(shadowOf(sp).wasResourcePlayed(R.raw.se));
        assertTrue(shadowOf(sp).wasResourcePlayed(R.raw.se01));
        assertTrue(shadowOf(sp).wasResourcePlayed(R.raw.se02));

        // Storing 1 under SoundEffent silences the clicks; the test restarts so a fresh activity
        // reads the stored value.
        a.getSharedPreferences("MyPreference", 0).edit().putInt("SoundEffent", 1).commit();
        a = start("w360dp-h640dp");
        click(a, R.id.back, "jsonweek.html", R.anim.up);
        click(a, R.id.reload, "jsonweek.html", R.anim.cut_in);
        // sp is read again from the new activity, so only its two clicks count and neither sound
        // may have played.
        sp = ReflectionHelpers.getField(a, "sp");
        assertFalse(shadowOf(sp).wasResourcePlayed(R.raw.se));
        assertFalse(shadowOf(sp).wasResourcePlayed(R.raw.se02));
    }

    @Test
    public void bottomMenuSwitchesScreensAndOpensStoreAndHomePage() {
        TenkiRActivity a = start("w360dp-h640dp");
        // Each bottom menu item jumps straight to its page with fade_in, whatever page was shown
        // before.
        click(a, R.id.under_week, "jsonweek.html", R.anim.fade_in);
        click(a, R.id.under_zenkoku, "jsonzenkoku.html", R.anim.fade_in);
        click(a, R.id.under_radar, "radar.html", R.anim.fade_in);
        click(a, R.id.under_denki, "jsondenki.html", R.anim.fade_in);
        click(a, R.id.under_config, "areaselect.html", R.anim.fade_in);
        click(a, R.id.under_top, "jsonyoho.html", R.anim.fade_in);
        // The review and home-page items leave the page alone and fire ACTION_VIEW intents,
        // checked through the next started activity.
        a.findViewById(R.id.under_review).performClick();
        assertView(a, "market://details?id=net.soltaria.tenkir");
        a.findViewById(R.id.under_hp).performClick();
        assertView(a, "http://www.weather-app.example/");
    }

    private static void assertView(Activity a, String uri) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(uri, i.getDataString());
    }

    private static TenkiRActivity.JavaScriptInterface bridge(Activity a) {
        // The page's JavaScript reaches the activity through the object registered under the name
        // Android; the tests call its methods directly as a page would.
        return (TenkiRActivity.JavaScriptInterface) shadowOf(webView(a)).getJavascriptInterface("Android");
    }

    private static void fling(Activity a, String target, String anime, String page, int anim) {
        bridge(a).fling(target, anime);
        // The main looper is idled before checking, so any work fling posts to the main thread has
        // run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page, page(a));
        assertEquals(anim, (int) ReflectionHelpers.getField(a, "mEffectId"));
    }

    @Test
    public void pageFlingSwitchesScreenWithNamedAnimation() {
        // Tablet family, whose pages carry the tablet prefix; target picks the screen and anime
        // the animation, mapping up, down, rl, lr and fade to up, down, r_to_l, l_to_r and
        // fade_in.
        TenkiRActivity a = start("w800dp-h1280dp");
        fling(a, "week", "up", "tabletweek.html", R.anim.up);
        fling(a, "top", "down", "tabletyoho.html", R.anim.down);
        fling(a, "radar", "rl", "tabletradar.html", R.anim.r_to_l);
        fling(a, "zenkoku", "lr", "tabletzenkoku.html", R.anim.l_to_r);
        fling(a, "denki", "fade", "tabletdenki.html", R.anim.fade_in);
        // areaselect is not a fling target here: page and animation stay as the denki step left
        // them.
        fling(a, "areaselect", "up", "tabletdenki.html", R.anim.fade_in);
    }

    @Test
    public void areaChoiceIsSavedAndEveryLoadedPageIsInTheAssets() throws Exception {
        TenkiRActivity a = start("w360dp-h640dp");
        assertEquals("", bridge(a).readCitystyle());
        bridge(a).writeCitystyle("osaka");
        // The choice outlives the activity and the screen family: an activity started at another
        // size reads the value back.
        assertEquals("osaka", bridge(start("w540dp-h960dp")).readCitystyle());

        int[] menu = { R.id.under_top, R.id.under_week, R.id.under_zenkoku, R.id.under_radar,
                R.id.under_denki, R.id.under_config };
        // For each family, every bottom menu page must exist in the assets; open throws if the
        // file named by page() is missing.
        for (String screen : new String[] { "w360dp-h640dp", "w540dp-h960dp", "w800dp-h1280dp" }) {
            a = start(screen);
            for (int id : menu) {
                a.findViewById(id).performClick();
                a.getAssets().open(page(a)).close();
            }
        }
    }

    @Test
    public void soundButtonTogglesSettingAndImageAndKeepsItAcrossRestart() {
        // Per family: qualifiers, then the drawable names the sound button shows with 1 stored and
        // with 0 or nothing stored.
        String[][] families = { { "w360dp-h640dp", "sound_on_btn", "sound_off_btn" },
                { "w540dp-h960dp", "sound_on_btn_tablet", "sound_off_btn_tablet" } };
        for (String[] f : families) {
            TenkiRActivity a = start(f[0]);
            a.findViewById(R.id.under_config).performClick();
            assertEquals(f[2], background(a));
            a.findViewById(R.id.sound_effect).performClick();
            assertEquals(1, a.getSharedPreferences("MyPreference", 0).getInt("SoundEffent", 0));
            assertEquals(f[1], background(a));

            // Restarting checks that the image comes from the stored value, not only from the last
            // click.
            a = start(f[0]);
            a.findViewById(R.id.under_config).performClick();
            assertEquals(f[1], background(a));
            a.findViewById(R.id.sound_effect).performClick();
            // The click that stores 0 again plays se02.
            assertTrue(shadowOf((SoundPool) ReflectionHelpers.getField(a, "sp")).wasResourcePlayed(R.raw.se02));
            assertEquals(0, a.getSharedPreferences("MyPreference", 0).getInt("SoundEffent", 1));
            assertEquals(f[2], background(a));
        }
    }

    private static String background(Activity a) {
        // The background's source resource id is turned into its entry name, so tests compare
        // names such as sound_on_btn_tablet instead of ids.
        int id = shadowOf(a.findViewById(R.id.sound_effect).getBackground()).getCreatedFromResId();
        return a.getResources().getResourceEntryName(id);
    }

    @Test
    public void pageLinksAndDenkiNextOpenOutside() {
        TenkiRActivity a = start("w360dp-h640dp");
        WebView web = webView(a);
        // Returning true keeps the WebView from loading the link itself; it leaves the app as an
        // ACTION_VIEW intent instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://news.example/a"));
        assertView(a, "http://news.example/a");
        a.findViewById(R.id.under_denki).performClick();
        // On the denki page next opens the store entry instead of moving on, and the page stays
        // jsondenki.html.
        a.findViewById(R.id.next).performClick();
        assertView(a, "market://details?id=net.soltaria.tenkir");
        assertEquals("jsondenki.html", page(a));
    }

    @Test
    public void loadingBarShowsWhileLoadingAndHidesOnFinishOrError() {
        TenkiRActivity a = start("w360dp-h640dp");
        WebView web = webView(a);
        WebViewClient client = shadowOf(web).getWebViewClient();
        View bar = a.findViewById(R.id.progressBar1);
        // Calls the client callbacks directly: a start shows the bar, a finish hides it, and an
        // error after a start also hides it, so a failed load does not leave the bar shown.
        client.onPageStarted(web, "file:///android_asset/jsonyoho.html", null);
        assertEquals(View.VISIBLE, bar.getVisibility());
        client.onPageFinished(web, "file:///android_asset/jsonyoho.html");
        assertEquals(View.GONE, bar.getVisibility());
        client.onPageStarted(web, "file:///android_asset/jsonyoho.html", null);
        client.onReceivedError(web, -2, "failed", "file:///android_asset/jsonyoho.html");
        assertEquals(View.GONE, bar.getVisibility());
    }
}
