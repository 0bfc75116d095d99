/*
 * Runs a home-screen widget that downloads a forecast XML document and shows a date, a
 * today/tomorrow marker and one weather icon in each of nine fixed slots. onReceive builds a fresh
 * RemoteViews into the shared rview field, wires the refresh and launch buttons, and pushes the
 * layout to every instance of this provider. For an update broadcast, a press of its own refresh
 * button, or the user unlocking the device, it also starts a WeatherUpdate task. That task fetches
 * the XML off the main thread, then parses it into that same rview and pushes it again, so
 * onReceive must have set rview before the task finishes.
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * Widget provider whose real work happens in onReceive; the other lifecycle callbacks only
 * delegate to AppWidgetProvider.
 */
public class TenkiWidgetGirlActivity extends AppWidgetProvider {

	/**
	 * Action stamped on the intent that opens SplashActivity; onReceive never tests for it.
	 */
	public static final String R_BUTTON_G = "net.soltaria.tenkir.AppCallG";
	/**
	 * Action carried by the refresh button's broadcast; onReceive matches it to start a new fetch.
	 */
	public static final String REFRESH_BUTTON_G = "net.soltaria.tenkir.REFRESHG";
	/**
	 * Rebuilt on every broadcast and later filled in by WeatherUpdate.onPostExecute, which reaches
	 * it through the outer instance.
	 */
	RemoteViews rview;

	public void onReceive(Context context, Intent intent) {
		// A brand-new layout each time, so the widget shows layout defaults plus working buttons
		// until a fetch result is drawn.
		rview = new RemoteViews(context.getPackageName(), R.layout.widget_g);

		Intent refreshIntent = new Intent();
		refreshIntent.setAction(REFRESH_BUTTON_G);
		// Broadcast back into the app with request code 0, so a press comes back into onReceive
		// carrying REFRESH_BUTTON_G.
		PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, 0,
				refreshIntent, 0);
		rview.setOnClickPendingIntent(R.id.button_id2_g, refreshPendingIntent);

		// Explicit intent, so the button opens SplashActivity directly rather than through intent
		// resolution.
		Intent buttonIntent = new Intent(context, SplashActivity.class);
		buttonIntent.setAction(R_BUTTON_G);
		PendingIntent pendingIntnt = PendingIntent.getActivity(context, 0,
				buttonIntent, 0);
		rview.setOnClickPendingIntent(R.id.button_id_g, pendingIntnt);

		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		// Updating by ComponentName applies the same layout to every placed instance of this
		// widget, not to particular widget ids.
		ComponentName cn = new ComponentName(context,
				TenkiWidgetGirlActivity.class);
		manager.updateAppWidget(cn, rview);
		// Lets the base class dispatch to onUpdate, onDeleted and the other callbacks, which here
		// only call super.
		super.onReceive(context, intent);

		String event = intent.getAction();
		// Only these three actions trigger a download; any other broadcast just redraws the
		// buttons.
		if (event.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				|| event.equals(REFRESH_BUTTON_G)
				|| event.equals(Intent.ACTION_USER_PRESENT)) {
			// A new task per broadcast, because an AsyncTask instance can be executed only once.
			WeatherUpdate task = new WeatherUpdate(context);
			task.execute();
		}
	}

	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetId) {
		super.onUpdate(context, appWidgetManager, appWidgetId);
	}

	public void onDeleted(Context context, int[] appWidgetId) {
		super.onDeleted(context, appWidgetId);
	}

	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	/**
	 * Inner, non-static class so onPostExecute can write into the outer rview. The String
	 * parameters are unused; the result is the response body, or null when nothing usable was
	 * fetched.
	 */
	public class WeatherUpdate extends AsyncTask<String, Integer, String> {

		/**
		 * Needed in onPostExecute to get the AppWidgetManager and build the ComponentName.
		 */
		private Context mContext;

		/**
		 * An empty string means "not read yet"; each city field is filled only while it is still
		 * empty, so the first non-empty occurrence of a tag wins.
		 */
		String datenow = "";
		String dayset = "";
		String yoho_sapporo = "", yoho_niigata = "", yoho_sendai = "", yoho_tokyo = "", yoho_nagoya = "";
		String yoho_osaka = "", yoho_kochi = "", yoho_fukuoka = "", yoho_naha = "";
		/**
		 * One forecast code per slot in fixed order: index 0 sapporo through 8 naha. Slots never
		 * filled stay empty and end up showing the spacer.
		 */
		String[] yoho = { "", "", "", "", "", "", "", "", "" };
		
		/**
		 * Parallel to yoho: the icon chosen for yoho[i] goes into imgviewid[i]; both hold nine
		 * entries, matching the drawing loop's bound.
		 */
		int[] imgviewid = { R.id.imageViewYohoG0, R.id.imageViewYohoG1,
				R.id.imageViewYohoG2, R.id.imageViewYohoG3,
				R.id.imageViewYohoG4, R.id.imageViewYohoG5,
				R.id.imageViewYohoG6, R.id.imageViewYohoG7,
				R.id.imageViewYohoG8 };

		public WeatherUpdate(Context context) {
			mContext = context;
		}

		@Override
		protected String doInBackground(String... params) {
			String str = null;
			Uri.Builder b = new Uri.Builder();
			b.scheme("http");
			b.encodedAuthority("www.forecast.example");
			b.path("/zenkokutenki/zenkokutenki_w.xml");
			b.appendQueryParameter("format", "xml");

			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet request = new HttpGet(b.build().toString());
			// A non-200 status or any exception leaves str null, and onPostExecute treats null as
			// "leave the widget unchanged".
			try {
				HttpResponse httpResponse = httpClient.execute(request);
				int statuscode = httpResponse.getStatusLine().getStatusCode();
				if (statuscode == HttpStatus.SC_OK) {
					HttpEntity entity = httpResponse.getEntity();
					// UTF-8 is used only when the response does not declare its own charset.
					str = EntityUtils.toString(entity, HTTP.UTF_8);
				}
			} catch (Exception e) {

			} finally {
				// Runs on both the success and the failure path, releasing the client's
				// connections.
				httpClient.getConnectionManager().shutdown();
			}
			return str;
		}

		@Override
		protected void onPostExecute(String str) {
			// A null body means the widget keeps the layout onReceive last pushed, with buttons
			// but no forecast.
			if (str != null) {
				XmlPullParser xppr = Xml.newPullParser();
				try {
					xppr.setInput(new StringReader(str));
					int eventType;
					// Walks every parser event; nextText advances past the element's end tag and
					// returns its text.
					while ((eventType = xppr.next()) != XmlPullParser.END_DOCUMENT) {
						if (eventType == XmlPullParser.START_TAG
								&& "datenow".equals(xppr.getName())) {
							if (dayset.equals("")) {
								datenow = xppr.nextText();
							}
						}
						if (eventType == XmlPullParser.START_TAG
								&& "dayset".equals(xppr.getName())) {
							if (dayset.equals("")) {
								dayset = xppr.nextText();
							}
						}		
						// Example: for <sapporo>101</sapporo>, yoho[0] becomes "101"; a later
						// <sapporo> is ignored because yoho_sapporo is no longer empty. The eight
						// checks below follow the same pattern for the other slots.
						if (eventType == XmlPullParser.START_TAG
								&& "sapporo".equals(xppr.getName())) {
							if (yoho_sapporo.equals("")) {
								yoho_sapporo = xppr.nextText();
								yoho[0] = yoho_sapporo;
							}
						}
						if (eventType == XmlPullParser.START_TAG
								&& "niigata".equals(xppr.getName())) {
							if (yoho_niigata.equals("")) {
								yoho_niigata = xppr.nextText();
								yoho[1] = yoho_niigata;
							}
						}
						if (eventType == XmlPullParser.START_TAG
								&& "sendai".equals(xppr.getName())) {
							if (yoho_sendai.equals("")) {
								yoho_sendai = xppr.nextText();
								yoho[2] = yoho_sendai;
							}
						}
						if (eventType == XmlPullParser.START_TAG
								&& "tokyo".equals(xppr.getName())) {
							if (yoho_tokyo.equals("")) {
								yoho_tokyo = xppr.nextText();
								yoho[3] = yoho_tokyo;
							}
						}
						if (eventType == XmlPullParser.START_TAG
								&& "nagoya".equals(xppr.getName())) {
							if (yoho_nagoya.equals("")) {
								yoho_nagoya = xppr.nextText();
								yoho[4] = yoho_nagoya;
							}
						}
						if (eventType == XmlPullParser.START_TAG
								&& "osaka".equals(xppr.getName())) {
							if (yoho_osaka.equals("")) {
								yoho_osaka = xppr.nextText();
								yoho[5] = yoho_osaka;
							}
						}
						if (eventType == XmlPullParser.START_TAG
								&& "kochi".equals(xppr.getName())) {
							if (yoho_kochi.equals("")) {
								yoho_kochi = xppr.nextText();
								yoho[6] = yoho_kochi;
							}
						}
						if (eventType == XmlPullParser.START_TAG
								&& "fukuoka".equals(xppr.getName())) {
							if (yoho_fukuoka.equals("")) {
								yoho_fukuoka = xppr.nextText();
								yoho[7] = yoho_fukuoka;
							}
						}
						if (eventType == XmlPullParser.START_TAG
								&& "naha".equals(xppr.getName())) {
							if (yoho_naha.equals("")) {
								yoho_naha = xppr.nextText();
								yoho[8] = yoho_naha;
							}
						}
					}
				} catch (Exception e) {

				}

				// Drawing runs even if parsing stopped midway, using whatever values were read
				// before the error; values never read stay empty.
				rview.setTextViewText(R.id.textViewg, datenow);
				// Any other dayset value, including empty, leaves imageViewDaysetG at its layout
				// default.
				if(dayset.equals("today")){
					rview.setImageViewResource(R.id.imageViewDaysetG, R.drawable.today_widget_girl);					
				}else if(dayset.equals("tomorrow")){
					rview.setImageViewResource(R.id.imageViewDaysetG, R.drawable.tomorrow_widget_girl);
				}
				// Each slot is matched by exact string comparison, and the first branch that
				// matches wins. Example: yoho[3] = "201" passes every earlier test and then
				// reaches the w201 branch, which sets imageViewYohoG3.
				for(int i=0; i<9; i++){
					if(yoho[i].equals("100") || yoho[i].equals("124") || yoho[i].equals("130") || yoho[i].equals("131")){
						rview.setImageViewResource(imgviewid[i], R.drawable.w100);					
					}else if(yoho[i].equals("101") || yoho[i].equals("132")){
						rview.setImageViewResource(imgviewid[i], R.drawable.w101);
					}else if(yoho[i].equals("103") || yoho[i].equals("107")){
						rview.setImageViewResource(imgviewid[i], R.drawable.w103);					
					}else if(yoho[i].equals("140")){
						rview.setImageViewResource(imgviewid[i], R.drawable.w140);
					}else if(yoho[i].equals("105") || yoho[i].equals("170")){
						rview.setImageViewResource(imgviewid[i], R.drawable.w105);					
					}else if(yoho[i].equals("123")){
						rview.setImageViewResource(imgviewid[i], R.drawable.w123);
					}else if(yoho[i].equals("102") || yoho[i].equals("105") || yoho[i].equals("120") || yoho[i].equals("121") ){
						rview.setImageViewResource(imgviewid[i], R.drawable.w102);					
					}else if(yoho[i].equals("104") || yoho[i].equals("160")){
						rview.setImageViewResource(imgviewid[i], R.drawable.w104);
					}else if(yoho[i].equals("108")){
						rview.setImageViewResource(imgviewid[i], R.drawable.w108);					
					}else if(yoho[i].equals("110") || yoho[i].equals("111")){
						rview.setImageViewResource(imgviewid[i], R.drawable.w110);
					}else if(yoho[i].equals("112") || yoho[i].equals("122")){
						rview.setImageViewResource(imgviewid[i], R.drawable.w112);					
					}else if(yoho[i].equals("113") || yoho[i].equals("114") || yoho[i].equals("118") || yoho[i].equals("126") || yoho[i].equals("127") || yoho[i].equals("128")|| yoho[i].equals("129")){
						rview.setImageViewResource(imgviewid[i], R.drawable.w113);
					}else if(yoho[i].equals("115")){
						rview.setImageViewResource(imgviewid[i], R.drawable.w115);
					}else if(yoho[i].equals("116") || yoho[i].equals("117") || yoho[i].equals("181") ){
						rview.setImageViewResource(imgviewid[i], R.drawable.w118);
					}else if(yoho[i].equals("119") || yoho[i].equals("125") ){
						rview.setImageViewResource(imgviewid[i], R.drawable.w119);
					}else if(yoho[i].equals("200") || yoho[i].equals("209") || yoho[i].equals("231")){
						rview.setImageViewResource(imgviewid[i], R.drawable.w200);					
					}else if(yoho[i].equals("201") || yoho[i].equals("223")){
						rview.setImageViewResource(imgviewid[i], R.drawable.w201);
					}else if(yoho[i].equals("203") || yoho[i].equals("207") || yoho[i].equals("240") ){
						rview.setImageViewResource(imgviewid[i], R.drawable.w203);					
					}else if(yoho[i].equals("205") || yoho[i].equals("250") || yoho[i].equals("270")){
						rview.setImageViewResource(imgviewid[i], R.drawable.w205);
					}else if(yoho[i].equals("202") || yoho[i].equals("206") || yoho[i].equals("220") || yoho[i].equals("221") ){
						rview.setImageViewResource(imgviewid[i], R.drawable.w202);					
					}else if(yoho[i].equals("204") || yoho[i].equals("260") ){
						rview.setImageViewResource(imgviewid[i], R.drawable.w204);
					}else if(yoho[i].equals("208")){
						rview.setImageViewResource(imgviewid[i], R.drawable.w208);					
					}else if(yoho[i].equals("210") || yoho[i].equals("211") ){
						rview.setImageViewResource(imgviewid[i], R.drawable.w210);
					}else if(yoho[i].equals("212") || yoho[i].equals("222")){
						rview.setImageViewResource(imgviewid[i], R.drawable.w212);					
					}else if(yoho[i].equals("213") || yoho[i].equals("214") || yoho[i].equals("218") || yoho[i].equals("224") || yoho[i].equals("225") || yoho[i].equals("226") || yoho[i].equals("227") ){
						rview.setImageViewResource(imgviewid[i], R.drawable.w213);
					}else if(yoho[i].equals("215")){
						rview.setImageViewResource(imgviewid[i], R.drawable.w215);
					}else if(yoho[i].equals("216") || yoho[i].equals("217") || yoho[i].equals("228") || yoho[i].equals("229") || yoho[i].equals("230") || yoho[i].equals("281")  ){
						rview.setImageViewResource(imgviewid[i], R.drawable.w216);
					}else if(yoho[i].equals("219")){
						rview.setImageViewResource(imgviewid[i], R.drawable.w219);
					}else if(yoho[i].equals("300") || yoho[i].equals("304")|| yoho[i].equals("329")|| yoho[i].equals("350") || yoho[i].equals("306") || yoho[i].equals("307") || yoho[i].equals("308") || yoho[i].equals("328") ){
						rview.setImageViewResource(imgviewid[i], R.drawable.w300);					
					}else if(yoho[i].equals("301")){
						rview.setImageViewResource(imgviewid[i], R.drawable.w301);
					}else if(yoho[i].equals("302")){
						rview.setImageViewResource(imgviewid[i], R.drawable.w302);					
					}else if(yoho[i].equals("303") || yoho[i].equals("309") ){
						rview.setImageViewResource(imgviewid[i], R.drawable.w303);
					}else if(yoho[i].equals("311") || yoho[i].equals("316") || yoho[i].equals("320") || yoho[i].equals("323") || yoho[i].equals("324")|| yoho[i].equals("325")){
						rview.setImageViewResource(imgviewid[i], R.drawable.w311);					
					}else if(yoho[i].equals("313") || yoho[i].equals("317") || yoho[i].equals("321")){
						rview.setImageViewResource(imgviewid[i], R.drawable.w313);
					}else if(yoho[i].equals("314") || yoho[i].equals("315") || yoho[i].equals("326") || yoho[i].equals("327")){
						rview.setImageViewResource(imgviewid[i], R.drawable.w314);					
					}else if(yoho[i].equals("340") || yoho[i].equals("400") || yoho[i].equals("426") || yoho[i].equals("427") || yoho[i].equals("450")){
						rview.setImageViewResource(imgviewid[i], R.drawable.w400);
					}else if(yoho[i].equals("405") || yoho[i].equals("406") || yoho[i].equals("407") || yoho[i].equals("425")){
						rview.setImageViewResource(imgviewid[i], R.drawable.w400);					
					}else if(yoho[i].equals("401")){
						rview.setImageViewResource(imgviewid[i], R.drawable.w401);
					}else if(yoho[i].equals("402")){
						rview.setImageViewResource(imgviewid[i], R.drawable.w402);					
					}else if(yoho[i].equals("403")){
						rview.setImageViewResource(imgviewid[i], R.drawable.w403);
					}else if(yoho[i].equals("361") || yoho[i].equals("411") || yoho[i].equals("420")){
						rview.setImageViewResource(imgviewid[i], R.drawable.w411);					
					}else if(yoho[i].equals("371") || yoho[i].equals("413") || yoho[i].equals("421")){
						rview.setImageViewResource(imgviewid[i], R.drawable.w413);
					}else if(yoho[i].equals("414") || yoho[i].equals("422") || yoho[i].equals("423") || yoho[i].equals("424") ){
						rview.setImageViewResource(imgviewid[i], R.drawable.w414);					
					}else if(yoho[i].equals("409")){
						rview.setImageViewResource(imgviewid[i], R.drawable.w409);					
					}else{
						rview.setImageViewResource(imgviewid[i], R.drawable.spacer);
					}				
				}				
				
				
				// Pushes the filled layout to every instance of this widget, replacing the
				// button-only layout from onReceive.
				AppWidgetManager manager = AppWidgetManager.getInstance(mContext);
				ComponentName cn = new ComponentName(mContext,
						TenkiWidgetGirlActivity.class);
				manager.updateAppWidget(cn, rview);
			}
		}
	}

}
