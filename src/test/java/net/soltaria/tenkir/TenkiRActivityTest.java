package net.soltaria.tenkir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
    private static final int[] WEBVIEWS = { R.id.myWebView, R.id.myWebViewb, R.id.myWebViewc,
            R.id.myWebViewd, R.id.myWebViewe, R.id.myWebViewg };

    /** Opens the launcher as the home screen does and follows it to the main activity. */
    private TenkiRActivity start(String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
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
        return shadowOf(webView(a)).getLastLoadedUrl().replace("file:///android_asset/", "");
    }

    private static void click(Activity a, int id, String page, int anim) {
        a.findViewById(id).performClick();
        assertEquals(page, page(a));
        assertEquals(anim, (int) ReflectionHelpers.getField(a, "mEffectId"));
    }

    @Test
    public void startPicksFamilyByWidthAndHidesMenuOnShortScreens() {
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
            assertTrue(a.findViewById(R.id.myWebView) instanceof WebView);
            assertEquals(c[0].toString(), c[2], a.findViewById(R.id.undermenubase).getVisibility());
        }
    }
}
