/*
 * Runs the app under Robolectric and prints a report instead of asserting, so a run fails only if
 * a step throws. The screen part reads the private field mTop by reflection to name the chosen
 * layout, then walks the content view tree with describe. The widget part reuses WidgetTest's
 * settle, image, icons and CITIES for waiting on the fetch and for turning resource ids into
 * names.
 */
package net.soltaria.tenkir;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start, run only when asked (see the README), with Robolectric as the Android host: opens
 * the launcher at the screen size given by -Dscreen, follows it to TenkiRActivity and prints what
 * the screen shows; then places each widget, which gets a home screen's update, and prints what
 * it shows from the feed stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        // Qualifiers must be set before any activity is built, since layouts are resolved against
        // them; for example -Dscreen=w800dp-h1280dp gives the tablet family.
        String screen = System.getProperty("screen", "w360dp-h640dp");
        RuntimeEnvironment.setQualifiers(screen);
        Activity splash = Robolectric.setupActivity(SplashActivity.class);
        // SplashActivity starts the main screen and finishes, so its next started intent is the
        // one TenkiRActivity is built from.
        Intent main = shadowOf(splash).getNextStartedActivity();
        Activity a = Robolectric.buildActivity(TenkiRActivity.class, main).setup().get();
        StringBuilder out = new StringBuilder("Screen " + screen + ": layout "
                + a.getResources().getResourceEntryName(ReflectionHelpers.getField(a, "mTop")));
        out.append(", bottom menu ").append(a.findViewById(R.id.undermenubase).isShown() ? "shown" : "hidden");
        describe(a.findViewById(android.R.id.content), out);
        System.out.println(out);

        AppWidgetManager manager = AppWidgetManager.getInstance(a);
        System.out.println(widget(manager, TenkiWidgetGirlActivity.class, R.layout.widget_g, "G"));
        System.out.println(widget(manager, TenkiWidgetHKActivity.class, R.layout.widget_h, "H"));
    }

    /**
     * Depth-first walk: a WebView adds its last loaded URL, a shown Button adds its id name and
     * text, and other ViewGroups recurse. WebView is tested first because it is itself a
     * ViewGroup, so its children are never visited.
     */
    private static void describe(View view, StringBuilder out) {
        if (view instanceof WebView) {
            out.append("\n  page ").append(shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof Button && view.isShown()) {
            out.append("\n  button ").append(view.getResources().getResourceEntryName(view.getId()))
                    .append(" \"").append(((Button) view).getText()).append('"');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static String widget(AppWidgetManager manager, Class<? extends AppWidgetProvider> provider,
            int layout, String row) throws Exception {
        // Placing the widget delivers its update, which starts the feed fetch; settle waits for it
        // so getViewFor returns the refreshed views.
        int id = shadowOf(manager).createWidget(provider, layout);
        WidgetTest.settle();
        View view = shadowOf(manager).getViewFor(id);
        StringBuilder out = new StringBuilder(provider.getSimpleName() + ":");
        // Only the G layout has the date text view.
        if (row.equals("G")) {
            out.append(" date \"").append(((TextView) view.findViewById(R.id.textViewg)).getText()).append('"');
        }
        int day = row.equals("G") ? R.id.imageViewDaysetG : R.id.imageViewDaysetH;
        // City names and icon names print on two lines in the same order, so the i-th word of each
        // line belongs to the same city.
        return out.append(" day ").append(WidgetTest.image(view, day)).append("\n  ")
                .append(String.join(" ", WidgetTest.CITIES)).append("\n  ").append(WidgetTest.icons(view, row)).toString();
    }
}
