/*
 * Drives a home-screen widget that shows a forecast icon for nine cities and a today/tomorrow
 * label, taken from an XML feed. Every broadcast the provider receives rebuilds a RemoteViews with
 * two tap handlers and pushes it to every instance of this provider. Update, refresh-tap and
 * user-present broadcasts also start a WeatherUpdate task. The task downloads the feed on a
 * background thread, then on the main thread parses it, sets images on the same RemoteViews held
 * in the shared rview field, and pushes it a second time.
 */
package net.soltaria.tenkir;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Xml;
import android.widget.RemoteViews;

import java.io.StringReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

public class TenkiWidgetHKActivity extends AppWidgetProvider {

    /**
     * Action of the refresh-tap broadcast; onReceive treats a broadcast with this action like a
     * widget update and starts a new fetch.
     */
    public static final String REFRESH_BUTTON_H = "net.soltaria.tenkir.REFRESHH";
    /**
     * Action set on the explicit intent that opens SplashActivity, so that launch carries it.
     */
    public static final String R_BUTTON_H = "net.soltaria.tenkir.AppCallH";
    /**
     * Replaced on every onReceive call and then written by the WeatherUpdate task that the call
     * starts, so the icons are set on the views that already carry the tap handlers.
     */
    RemoteViews rview;

    @Override
    public void onReceive(final Context context, Intent intent) {

        //タップしたときのイベントを登録する
        rview = new RemoteViews(context.getPackageName(), R.layout.widget_h);

        //自身への再描画
        Intent i = new Intent();
        // The intent carries only an action and no component, so the broadcast is matched by
        // action alone.
        i.setAction(REFRESH_BUTTON_H);
        // Request code 0 and flags 0: every refresh PendingIntent built here is the same action
        // with no extras.
        final PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
        // Tapping the refresh control fires the broadcast above, which comes back through
        // onReceive and starts a fetch.
        rview.setOnClickPendingIntent(R.id.button_id2_h, pi);
        //アプリを起動
        Intent appintent = new Intent(context, SplashActivity.class);
        appintent.setAction(R_BUTTON_H);
        // This PendingIntent starts SplashActivity directly rather than through a broadcast.
        final PendingIntent pendingIntnt = PendingIntent.getActivity(context, 0, appintent, 0);
        rview.setOnClickPendingIntent(R.id.button_id_h, pendingIntnt);

        // 更新
        final AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Naming the provider class instead of widget ids makes updateAppWidget apply to every
        // placed instance of this widget.
        final ComponentName cn = new ComponentName(context, TenkiWidgetHKActivity.class);
        // Pushed before any fetch, so the tap handlers are in place even when the action is not a
        // refresh trigger or the download fails.
        manager.updateAppWidget(cn, rview);

        // Lets AppWidgetProvider route the standard widget broadcasts to onUpdate, onDeleted,
        // onEnabled and onDisabled.
        super.onReceive(context, intent);

        //開始時、更新時、再描画時、電源復帰時
        String action = intent.getAction();

        if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE) || action.equals(REFRESH_BUTTON_H) || action.equals(Intent.ACTION_USER_PRESENT)) {
            // Start AsyncTask
            WeatherUpdate weatherUpdate = new WeatherUpdate(context);
            // execute() runs doInBackground on a background thread and hands its result to
            // onPostExecute on the main thread.
            weatherUpdate.execute();
        }

    }

    /**
     * Only calls the base class, so nothing extra happens when the first instance is placed.
     */
    @Override
    public void onEnabled(final Context context) {
        // 最初のAppWidgetインスタンス作成時
        super.onEnabled(context);
    }

    /**
     * The base onUpdate does no work here; the fetch for an update broadcast is started in
     * onReceive instead.
     */
    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

    }

    /**
     * Nothing is stored per widget id, so deleting an instance needs no cleanup.
     */
    @Override
    public void onDeleted(final Context context, final int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    /**
     * Only calls the base class when the last instance is removed.
     */
    @Override
    public void onDisabled(final Context context) {
        // 最後のAppWidgetインスタンス削除時
        super.onDisabled(context);

    }

    /**
     * An inner, non-static class so onPostExecute can reach the outer rview built by the onReceive
     * call that started it.
     */
    public class WeatherUpdate extends AsyncTask<String, Integer, String> {

        /**
         * Used only in onPostExecute to get the AppWidgetManager for the final push.
         */
        private Context mContext;

        public WeatherUpdate(Context context) {
            // Holds the Context passed in from onReceive.
            mContext = context;
        }
        // XML params
        String datenow = "";

        /**
         * Stays "" unless the feed holds a dayset element; only "today" and "tomorrow" change the
         * label image.
         */
        String dayset = "";

        /**
         * Each city field starts empty, and the parser fills it only while it is still empty, so
         * the first element with text wins.
         */
        String yoho_sapporo = "";
        String yoho_niigata = "";
        String yoho_sendai = "";
        String yoho_tokyo = "";
        String yoho_nagoya = "";
        String yoho_osaka = "";
        String yoho_kochi = "";
        String yoho_fukuoka = "";
        String yoho_naha = "";
        /**
         * Nine slots, one per city, in the order sapporo, niigata, sendai, tokyo, nagoya, osaka,
         * kochi, fukuoka, naha. A slot left "" ends up showing the spacer image.
         */
        String yoho[] = {"", "", "", "", "", "", "", "", ""};
        /**
         * Parallel to yoho: index i is the image view for city i, so both arrays must keep the
         * same order and length.
         */
        int imgviewid[] = {R.id.imageViewYohoH0, R.id.imageViewYohoH1, R.id.imageViewYohoH2,
                R.id.imageViewYohoH3, R.id.imageViewYohoH4, R.id.imageViewYohoH5,
                R.id.imageViewYohoH6, R.id.imageViewYohoH7, R.id.imageViewYohoH8};

        /**
         * The String params are never read; execute() is called without arguments.
         */
        @Override
        protected String doInBackground(String... params) {
            // Stays null on any non-200 status or any exception, and a null result makes
            // onPostExecute skip all view work.
            String response = null;
            //天気センターのURLを組み立てる
            Uri.Builder builder = new Uri.Builder();
            builder.scheme("http");
            builder.encodedAuthority("www.weather-feed.example");
            builder.path("/zenkokutenki/zenkokutenki_w.xml");
            builder.appendQueryParameter("format", "xml");
            //HTTP接続
            final DefaultHttpClient httpClient = new DefaultHttpClient();
            final HttpGet request = new HttpGet(builder.build().toString());
            HttpResponse httpResponse;
            try {
                httpResponse = httpClient.execute(request);
                // Only a 200 reply is read; any other status leaves response null.
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    // The charset the response declares wins; UTF-8 is used only when it declares none.
                    response = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                }
            } catch (Exception e) {

            } finally {
                // Runs whether or not execute threw, closing this client's connections because a
                // new client is made on each fetch.
                httpClient.getConnectionManager().shutdown();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            // On a failed download the widget keeps the views pushed by onReceive, with their tap
            // handlers but no new icons.
            if (response != null) {
                //取得したXMLをパースする
                XmlPullParser xppr = Xml.newPullParser();
                try {
                    // After setInput the parser sits at START_DOCUMENT, so the first next() call
                    // moves to the first real event.
                    xppr.setInput(new StringReader(response));
                    while (true) {
                        // nextText() in the branches below leaves the parser on the matching
                        // END_TAG, so this next() moves past it.
                        int eventType = xppr.next();
                        if (eventType == XmlPullParser.END_DOCUMENT) {
                            break;
                        }
                        // The equals("") guard keeps the first occurrence: with two tokyo elements
                        // holding "101" and then "201", tokyo stays "101". If the first occurrence
                        // has empty text, a later one can still fill the field.
                        if (eventType == XmlPullParser.START_TAG
                                && "datenow".equals(xppr.getName()) && datenow.equals("")) {
                            datenow = xppr.nextText();
                        }
                        if (eventType == XmlPullParser.START_TAG
                                && "dayset".equals(xppr.getName()) && dayset.equals("")) {
                            dayset = xppr.nextText();
                        }
                        if (eventType == XmlPullParser.START_TAG
                                && "sapporo".equals(xppr.getName()) && yoho_sapporo.equals("")) {
                            yoho_sapporo = xppr.nextText();
                            // Copied into yoho so the icon loop below can look up each city by
                            // index.
                            yoho[0] = yoho_sapporo;
                        }
                        if (eventType == XmlPullParser.START_TAG
                                && "niigata".equals(xppr.getName()) && yoho_niigata.equals("")) {
                            yoho_niigata = xppr.nextText();
                            yoho[1] = yoho_niigata;
                        }
                        if (eventType == XmlPullParser.START_TAG
                                && "sendai".equals(xppr.getName()) && yoho_sendai.equals("")) {
                            yoho_sendai = xppr.nextText();
                            yoho[2] = yoho_sendai;
                        }
                        if (eventType == XmlPullParser.START_TAG
                                && "tokyo".equals(xppr.getName()) && yoho_tokyo.equals("")) {
                            yoho_tokyo = xppr.nextText();
                            yoho[3] = yoho_tokyo;
                        }
                        if (eventType == XmlPullParser.START_TAG
                                && "nagoya".equals(xppr.getName()) && yoho_nagoya.equals("")) {
                            yoho_nagoya = xppr.nextText();
                            yoho[4] = yoho_nagoya;
                        }
                        if (eventType == XmlPullParser.START_TAG
                                && "osaka".equals(xppr.getName()) && yoho_osaka.equals("")) {
                            yoho_osaka = xppr.nextText();
                            yoho[5] = yoho_osaka;
                        }
                        if (eventType == XmlPullParser.START_TAG
                                && "kochi".equals(xppr.getName()) && yoho_kochi.equals("")) {
                            yoho_kochi = xppr.nextText();
                            yoho[6] = yoho_kochi;
                        }
                        if (eventType == XmlPullParser.START_TAG
                                && "fukuoka".equals(xppr.getName()) && yoho_fukuoka.equals("")) {
                            yoho_fukuoka = xppr.nextText();
                            yoho[7] = yoho_fukuoka;
                        }
                        if (eventType == XmlPullParser.START_TAG
                                && "naha".equals(xppr.getName()) && yoho_naha.equals("")) {
                            yoho_naha = xppr.nextText();
                            yoho[8] = yoho_naha;
                        }

                    }
                } catch (Exception e) {

                }

                // Any other dayset value, including "" when the tag is missing, leaves the label
                // image as the layout defines it, because rview is fresh from onReceive.
                if (dayset.equals("today")) {
                    rview.setImageViewResource(R.id.imageViewDaysetH, R.drawable.today_widget_h);
                } else if (dayset.equals("tomorrow")) {
                    rview.setImageViewResource(R.id.imageViewDaysetH, R.drawable.tomorrow_widget_h);
                }
                // For each city the branches are tried in order and the first match sets its
                // image; for example "131" shows w100, and "181" shows w118.
                for (int i = 0; i < 9; i++) {

                    // A code appearing in two branches takes the earlier one, so a group can only
                    // be changed safely by checking every branch above it.
                    if (yoho[i].equals("100") || yoho[i].equals("124") || yoho[i].equals("130") || yoho[i].equals("131")) {
                        rview.setImageViewResource(imgviewid[i], R.drawable.w100);

                    } else if (yoho[i].equals("101") || yoho[i].equals("132")) {
                        rview.setImageViewResource(imgviewid[i], R.drawable.w101);

                    } else if (yoho[i].equals("103") || yoho[i].equals("107")) {
                        rview.setImageViewResource(imgviewid[i], R.drawable.w103);

                    } else if (yoho[i].equals("140")) {
                        rview.setImageViewResource(imgviewid[i], R.drawable.w140);

                    } else if (yoho[i].equals("105") || yoho[i].equals("170")) {
                        rview.setImageViewResource(imgviewid[i], R.drawable.w105);

                    } else if (yoho[i].equals("123")) {
                        rview.setImageViewResource(imgviewid[i], R.drawable.w123);

                    } else if (yoho[i].equals("102") || yoho[i].equals("105") || yoho[i].equals("120") || yoho[i].equals("121")) {
                        rview.setImageViewResource(imgviewid[i], R.drawable.w102);

                    } else if (yoho[i].equals("104") || yoho[i].equals("160")) {
                        rview.setImageViewResource(imgviewid[i], R.drawable.w104);

                    } else if (yoho[i].equals("108")) {
                        rview.setImageViewResource(imgviewid[i], R.drawable.w108);

                    } else if (yoho[i].equals("110") || yoho[i].equals("111")) {
                        rview.setImageViewResource(imgviewid[i], R.drawable.w110);

                    } else if (yoho[i].equals("112") || yoho[i].equals("122")) {
                        rview.setImageViewResource(imgviewid[i], R.drawable.w112);

                    } else if (yoho[i].equals("113") || yoho[i].equals("114") || yoho[i].equals("118") || yoho[i].equals("126") || yoho[i].equals("127") || yoho[i].equals("128") || yoho[i].equals("129")) {
                        rview.setImageViewResource(imgviewid[i], R.drawable.w113);

                    } else if (yoho[i].equals("115")) {
                        rview.setImageViewResource(imgviewid[i], R.drawable.w115);

                    } else if (yoho[i].equals("116") || yoho[i].equals("117") || yoho[i].equals("181")) {
                        rview.setImageViewResource(imgviewid[i], R.drawable.w118);

                    } else if (yoho[i].equals("119") || yoho[i].equals("125")) {
                        rview.setImageViewResource(imgviewid[i], R.drawable.w119);

                    } else if (yoho[i].equals("200") || yoho[i].equals("209") || yoho[i].equals("231")) {
                        rview.setImageViewResource(imgviewid[i], R.drawable.w200);

                    } else if (yoho[i].equals("201") || yoho[i].equals("223")) {
                        rview.setImageViewResource(imgviewid[i], R.drawable.w201);

                    } else if (yoho[i].equals("203") || yoho[i].equals("207") || yoho[i].equals("240")) {
                        rview.setImageViewResource(imgviewid[i], R.drawable.w203);

                    } else if (yoho[i].equals("205") || yoho[i].equals("250") || yoho[i].equals("270")) {
                        rview.setImageViewResource(imgviewid[i], R.drawable.w205);

                    } else if (yoho[i].equals("202") || yoho[i].equals("206") || yoho[i].equals("220") || yoho[i].equals("221")) {
                        rview.setImageViewResource(imgviewid[i], R.drawable.w202);

                    } else if (yoho[i].equals("204") || yoho[i].equals("260")) {
                        rview.setImageViewResource(imgviewid[i], R.drawable.w204);

                    } else if (yoho[i].equals("208")) {
                        rview.setImageViewResource(imgviewid[i], R.drawable.w208);

                    } else if (yoho[i].equals("210") || yoho[i].equals("211")) {
                        rview.setImageViewResource(imgviewid[i], R.drawable.w210);

                    } else if (yoho[i].equals("212") || yoho[i].equals("222")) {
                        rview.setImageViewResource(imgviewid[i], R.drawable.w212);

                    } else if (yoho[i].equals("213") || yoho[i].equals("214") || yoho[i].equals("218") || yoho[i].equals("224") || yoho[i].equals("225") || yoho[i].equals("226") || yoho[i].equals("227")) {
                        rview.setImageViewResource(imgviewid[i], R.drawable.w213);

                    } else if (yoho[i].equals("215")) {
                        rview.setImageViewResource(imgviewid[i], R.drawable.w215);

                    } else if (yoho[i].equals("216") || yoho[i].equals("217") || yoho[i].equals("228") || yoho[i].equals("229") || yoho[i].equals("230") || yoho[i].equals("281")) {
                        rview.setImageViewResource(imgviewid[i], R.drawable.w216);

                    } else if (yoho[i].equals("219")) {
                        rview.setImageViewResource(imgviewid[i], R.drawable.w219);

                    } else if (yoho[i].equals("300") || yoho[i].equals("304") || yoho[i].equals("329") || yoho[i].equals("350") || yoho[i].equals("306") || yoho[i].equals("307") || yoho[i].equals("308") || yoho[i].equals("328")) {
                        rview.setImageViewResource(imgviewid[i], R.drawable.w300);

                    } else if (yoho[i].equals("301")) {
                        rview.setImageViewResource(imgviewid[i], R.drawable.w301);

                    } else if (yoho[i].equals("302")) {
                        rview.setImageViewResource(imgviewid[i], R.drawable.w302);

                    } else if (yoho[i].equals("303") || yoho[i].equals("309")) {
                        rview.setImageViewResource(imgviewid[i], R.drawable.w303);

                    } else if (yoho[i].equals("311") || yoho[i].equals("316") || yoho[i].equals("320") || yoho[i].equals("323") || yoho[i].equals("324") || yoho[i].equals("325")) {
                        rview.setImageViewResource(imgviewid[i], R.drawable.w311);

                    } else if (yoho[i].equals("313") || yoho[i].equals("317") || yoho[i].equals("321")) {
                        rview.setImageViewResource(imgviewid[i], R.drawable.w313);

                    } else if (yoho[i].equals("314") || yoho[i].equals("315") || yoho[i].equals("326") || yoho[i].equals("327")) {
                        rview.setImageViewResource(imgviewid[i], R.drawable.w314);

                    } else if (yoho[i].equals("340") || yoho[i].equals("400") || yoho[i].equals("426") || yoho[i].equals("427") || yoho[i].equals("450") || yoho[i].equals("405") || yoho[i].equals("406") || yoho[i].equals("407") || yoho[i].equals("425")) {
                        rview.setImageViewResource(imgviewid[i], R.drawable.w400);

                    } else if (yoho[i].equals("401")) {
                        rview.setImageViewResource(imgviewid[i], R.drawable.w401);

                    } else if (yoho[i].equals("402")) {
                        rview.setImageViewResource(imgviewid[i], R.drawable.w402);

                    } else if (yoho[i].equals("403")) {
                        rview.setImageViewResource(imgviewid[i], R.drawable.w403);

                    } else if (yoho[i].equals("361") || yoho[i].equals("411") || yoho[i].equals("420")) {
                        rview.setImageViewResource(imgviewid[i], R.drawable.w411);

                    } else if (yoho[i].equals("371") || yoho[i].equals("413") || yoho[i].equals("421")) {
                        rview.setImageViewResource(imgviewid[i], R.drawable.w413);

                    } else if (yoho[i].equals("414") || yoho[i].equals("422") || yoho[i].equals("423") || yoho[i].equals("424")) {
                        rview.setImageViewResource(imgviewid[i], R.drawable.w414);

                    } else if (yoho[i].equals("409")) {
                        rview.setImageViewResource(imgviewid[i], R.drawable.w409);

                    } else {//スペーサー
                        // Reached by any code not listed above and by "" when the city's tag was
                        // missing or the parse stopped early.
                        rview.setImageViewResource(imgviewid[i], R.drawable.spacer);
                    }
                }

                // 更新
                final AppWidgetManager manager = AppWidgetManager.getInstance(mContext);
                final ComponentName cn = new ComponentName(mContext, TenkiWidgetHKActivity.class);
                // A second push of the same rview, now with the icons and label set, again to
                // every instance of this provider.
                manager.updateAppWidget(cn, rview);
            }
        }
    }
}
