/*
 * Drives a single-activity app whose screens are local HTML asset pages shown in a WebView, with
 * native buttons around them. onCreate measures the display in scaled units to pick one of three
 * layout tiers, stores that tier's six layout ids in fields and shows the top screen. Every later
 * screen change goes through setScreenContent, which inflates a fresh layout, builds a new WebView
 * through callWebview and then runs that screen's setup method to wire its buttons. Screen changes
 * start either from native button listeners or from page scripts calling fling on the object
 * registered as "Android", which posts the switch to the main thread. State shared across screens
 * includes the current WebView, the sound-effect setting kept in SharedPreferences and the
 * bottom-menu flag decided once at start-up.
 */
package net.soltaria.tenkir;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class TenkiRActivity extends Activity {
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * there; fling uses it to move screen changes off the JavaScript bridge thread.
	 */
	private Handler handler = new Handler();

    /**
     * Hold the arguments of the most recent fling call; they are compared in that method and read
     * nowhere else.
     */
    private String mTarget;
    private String mAnime;
	/**
	 * Compared with JELLY_BEAN in callWebview before calling a setting that only exists from that
	 * level.
	 */
	private int mSdkVer;                    //API version
    /**
     * URL passed to callWebview, reassigned together with the WebView id on every screen change.
     */
    private String mUrl;
    
//------ Webview id, Layout id, Type id ------//    
    private int mWebviewId;                 //Webview id
    /**
     * Layout and animation resource ids of the screen being switched to, set at the start of
     * setScreenContent.
     */
    private int mScreenId;                  //screen layout id
    private int mEffectId;                  //animation id
    /**
     * 0 for the unprefixed layouts, 1 for the middle_ layouts, 2 for the tablet_ layouts; read
     * only by the area-select screen to pick the tablet or non-tablet sound button drawable.
     */
    private int mType;                      //mType id
    
    /**
     * Layout ids for the six screens, filled once in onCreate from a single size tier and never
     * changed afterwards, so all navigation stays within that tier.
     */
    private int mTop;                       //topxml id
    private int mWk;                        //weekxml id
    private int mZen;                       //zenkokuxml id
    private int mRdr;                       //radarxml id
    private int mDen;                       //denkixml id
    private int mSel;                       //selectxml id
    /**
     * Set by fling; the posted runnable reads this field when it runs, not when it is posted.
     */
    private int lAnime;                     //animation id for fling
    /**
     * True when the screen is tall enough for the bottom menu; each screen setup method then wires
     * the menu's buttons, and otherwise hides its container. Decided once in onCreate.
     */
    private boolean umflg;
//------ Webview id, Layout id, Type id ------//     
    
//------ Administrator Webview class ------//
    private WebView aWebView;
    /**
     * Stored under the key "SoundEffent"; screens play their click sounds only while it is 0, and
     * the area-select button toggles it between 0 and 1.
     */
    private int soundEffect;
    /**
     * Private directory created by getDir and handed to each new WebView as its database path.
     */
    private String databasePath;
    /**
     * One pool for the three click sounds; sounds holds the ids returned by load, in the order
     * used by wavPlayA, wavPlayB and wavPlayC.
     */
    private SoundPool sp;
    private int[] sounds = new int[3];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //------ title bar off that come display before ------//    
        Window window=getWindow();
        // requestFeature has to come before any setContentView call, which happens further down in
        // this method.
        window.requestFeature(Window.FEATURE_NO_TITLE);

        // get Metrics
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // get pixdata
        float wdp = metrics.widthPixels / metrics.scaledDensity;
        float hdp = metrics.heightPixels / metrics.scaledDensity;
        
        //------ Internal storage SharedPreferences read or write ------//    
        SharedPreferences pref = getSharedPreferences("MyPreference",MODE_PRIVATE);

        //------ Create data storage direcotries ------//
        databasePath = getApplicationContext().getDir("localstorage", MODE_PRIVATE).getPath();
        Log.d("database", "databasePath="+databasePath);

        //------ callWebview sound effect setting ------//
        soundEffect = pref.getInt("SoundEffent",0);
        // At most three sounds can play at once, on the music stream.
        sp = new SoundPool(3,AudioManager.STREAM_MUSIC,0);
        sounds[0] = sp.load(this, R.raw.se , 0);
        sounds[1] = sp.load(this, R.raw.se01 , 0);
        sounds[2] = sp.load(this, R.raw.se02 , 0);
        
        //------ OS version get Layout change setting ------//
        mSdkVer = Build.VERSION.SDK_INT;
        // Starts true and is cleared by the branch below when the height is under that tier's
        // threshold.
        umflg = true;
  	  
        // The tier is chosen by width alone: 640 or more selects the tablet layouts, 480 up to 640
        // the middle ones, anything smaller the unprefixed ones. Each branch loads its tier's top
        // page into myWebView and wires the top screen's buttons.
        if(wdp >= 640){
        	mType = 2;
            mTop = R.layout.tablet_main;
            mWk = R.layout.tablet_week;
            mZen = R.layout.tablet_zenkoku;
            mRdr = R.layout.tablet_radar;
            mDen = R.layout.tablet_denki;
            mSel = R.layout.tablet_areaselect;
            // Each tier has its own minimum height for keeping the bottom menu: 1096 here, 854 for
            // the middle tier, 548 for the unprefixed tier.
            if(hdp < 1096){
            	umflg = false;
            }
            
            // The content view must be set before callWebview, which looks up the WebView and
            // progress bar inside it.
            setContentView(mTop);
            callWebview(R.id.myWebView, "file:///android_asset/tabletyoho.html");
            setYohoScreenContent();
        }else if(wdp >= 480){
        	mType = 1;
            mTop = R.layout.middle_main;
            mWk = R.layout.middle_week;
            mZen = R.layout.middle_zenkoku;
            mRdr = R.layout.middle_radar;
            mDen = R.layout.middle_denki;
            mSel = R.layout.middle_areaselect;
            if(hdp < 854){
            	umflg = false;
            }
            
            setContentView(mTop);
            callWebview(R.id.myWebView, "file:///android_asset/middleyoho.html");
            setYohoScreenContent();
        }else{
            mType = 0;
            mTop = R.layout.main;
            mWk = R.layout.week;
            mZen = R.layout.zenkoku;
            mRdr = R.layout.radar;
            mDen = R.layout.denki;
            mSel = R.layout.areaselect;
            if(hdp < 548){
            	umflg = false;
            }
            
            setContentView(mTop);
            callWebview(R.id.myWebView, "file:///android_asset/jsonyoho.html");
            setYohoScreenContent();
        }            
    }

    //------ Webview sound effect processing ------//
    private void wavPlayA(){
        // Each player uses its own sound at a fixed, equal left and right volume (0.4, 0.3 and
        // 0.2), priority 1, no looping and normal rate.
        sp.play(sounds[0],0.4f,0.4f,1,0,1);
    }
    private void wavPlayB(){
        sp.play(sounds[1],0.3f,0.3f,1,0,1);
    }
    private void wavPlayC(){
        sp.play(sounds[2],0.2f,0.2f,1,0,1);
    }    
    //------ Webview sound effect processing ------//
    
    @Override
    public void onPause(){
        super.onPause();
        // Clears the WebView's cache, including its disk files, and its back history each time the
        // activity leaves the foreground.
        if(aWebView != null){
            aWebView.clearCache(true);
            aWebView.clearHistory();
        }
    }
    @Override
    public void onResume(){
        super.onResume();
    }
    @Override
    protected void onDestroy(){
    	// The sound pool is released first; the WebView is then stopped, detached from its client
    	// and destroyed, and the field is nulled.
    	sp.release();
        if(aWebView != null){
            aWebView.stopLoading();
            aWebView.setWebViewClient(null);
            aWebView.destroy();
            aWebView = null;
        }
        super.onDestroy();
    }

//------ callWebview ------//        
    @SuppressLint("NewApi")
	public void callWebview(int webviewid, String url){
        //------ Webview layout ------//    
        mWebviewId = webviewid;
    	mUrl = url;
        // Looks the WebView up in the current content view, so the caller must already have set a
        // layout that contains webviewid.
        aWebView = (WebView) findViewById(mWebviewId);
        

        aWebView.setVerticalScrollbarOverlay(true); //scroll bar overlays the content
        aWebView.setVerticalScrollBarEnabled(false);//scroll bar outfit 
        aWebView.setHorizontalScrollBarEnabled(false);
        // A new client is built for every WebView, and its progress-bar lookup also runs against
        // the current layout.
        aWebView.setWebViewClient(new MyWebViewClient(this));
        // A transparent background lets the layout's own background show behind the page.
        aWebView.setBackgroundColor(Color.TRANSPARENT);
            
//------ webview initial processing ------//            
    	aWebView.getSettings().setJavaScriptEnabled(true);
    	aWebView.getSettings().setDomStorageEnabled(true);      			//HTML5 setting
    	aWebView.getSettings().setDatabasePath(databasePath);
    	if(mSdkVer >= Build.VERSION_CODES.JELLY_BEAN){
        	aWebView.getSettings().setAllowFileAccessFromFileURLs(true);
    	}
    	// Registers the interface as window.Android for page scripts; from API 17 only its methods
    	// annotated with JavascriptInterface can be called from them.
    	aWebView.addJavascriptInterface(new JavaScriptInterface(this), "Android");
            
            // The page loads last, so the settings, client and interface are all in place before
            // it starts.
            aWebView.loadUrl(mUrl);
    }
//------ callWebview ------//        

//------ screen switching ------//    
    public void setScreenContent(int sId, int sAnime){
        // Replaces the whole content view with a fresh inflation of sId and loads the matching
        // asset page. A layout id without a case still inflates and shows the view, but leaves
        // aWebView on the previous screen's destroyed WebView and sets no button listeners.
        mScreenId = sId;
        mEffectId = sAnime;

        // Stops the outgoing page before its view is dropped from the window, and destroys it
        // once it is.
        aWebView.stopLoading();
        
        LayoutInflater inflator = getLayoutInflater();
        View view = inflator.inflate(mScreenId, null);
        Animation animation = AnimationUtils.loadAnimation(this, mEffectId);

        setContentView(view);
        aWebView.destroy();
        // The animation is started after the view has been attached as the content.
        view.startAnimation(animation);
        
        // Each tier's six layouts map to that tier's page while sharing the WebView id and setup
        // method, so the same screen uses identical ids in every tier. Example: on a middle device
        // mWk is middle_week, which loads middleweek.html into myWebViewb and calls
        // setWeekScreenContent.
        switch(mScreenId){
            case R.layout.main:
                callWebview(R.id.myWebView, "file:///android_asset/jsonyoho.html");
                setYohoScreenContent();
                break;
            case R.layout.week:
                callWebview(R.id.myWebViewb, "file:///android_asset/jsonweek.html");
                setWeekScreenContent();
                break;
            case R.layout.zenkoku:
                callWebview(R.id.myWebViewc, "file:///android_asset/jsonzenkoku.html");
                setZenkokuScreenContent();
                break;
            case R.layout.radar:
                callWebview(R.id.myWebViewe, "file:///android_asset/radar.html");
                setRadarScreenContent();
                break;
            case R.layout.denki:
                callWebview(R.id.myWebViewg, "file:///android_asset/jsondenki.html");
                setDenkiScreenContent();
                break;
            case R.layout.areaselect:
                callWebview(R.id.myWebViewd, "file:///android_asset/areaselect.html");
                setAreaselectScreenContent();
                break;
                
            case R.layout.middle_main:
                callWebview(R.id.myWebView, "file:///android_asset/middleyoho.html");
                setYohoScreenContent();
                break;
            case R.layout.middle_week:
                callWebview(R.id.myWebViewb, "file:///android_asset/middleweek.html");
                setWeekScreenContent();
                break;
            case R.layout.middle_zenkoku:
                callWebview(R.id.myWebViewc, "file:///android_asset/middlezenkoku.html");
                setZenkokuScreenContent();
                break;
            case R.layout.middle_radar:
                callWebview(R.id.myWebViewe, "file:///android_asset/middleradar.html");
                setRadarScreenContent();
                break;
            case R.layout.middle_denki:
                callWebview(R.id.myWebViewg, "file:///android_asset/middledenki.html");
                setDenkiScreenContent();
                break;
            case R.layout.middle_areaselect:
                callWebview(R.id.myWebViewd, "file:///android_asset/middleareaselect.html");
                setAreaselectScreenContent();
                break;
                
            case R.layout.tablet_main:
                callWebview(R.id.myWebView, "file:///android_asset/tabletyoho.html");
                setYohoScreenContent();
                break;
            case R.layout.tablet_week:
                callWebview(R.id.myWebViewb, "file:///android_asset/tabletweek.html");
                setWeekScreenContent();
                break;
            case R.layout.tablet_zenkoku:
                callWebview(R.id.myWebViewc, "file:///android_asset/tabletzenkoku.html");
                setZenkokuScreenContent();
                break;
            case R.layout.tablet_radar:
                callWebview(R.id.myWebViewe, "file:///android_asset/tabletradar.html");
                setRadarScreenContent();
                break;
            case R.layout.tablet_denki:
                callWebview(R.id.myWebViewg, "file:///android_asset/tabletdenki.html");
                setDenkiScreenContent();
                break;
            case R.layout.tablet_areaselect:
                callWebview(R.id.myWebViewd, "file:///android_asset/tabletareaselect.html");
                setAreaselectScreenContent();
                break;
                
            default:
                break;
        }
    }

//------ webview loadUrl -> progressBar processing------//    
    //------ WebViewClient processing class ------//
	public class MyWebViewClient extends WebViewClient{
	    /**
	     * Initialised when the client is constructed, so it finds the progress bar in whatever
	     * layout is current at that moment, which in callWebview is the newly set screen.
	     */
	    private ProgressBar pbr = (ProgressBar)findViewById(R.id.progressBar1);
	    
	    public MyWebViewClient(Context c) {
	        // Every layout that hosts a WebView needs to contain progressBar1, because this call
	        // uses pbr directly.
	        pbr.setIndeterminate(true);
	    }
	    
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url){
	        // Every link the page navigates to is handed to another app through an ACTION_VIEW
	        // intent, and returning true keeps the WebView from loading it; the initial loadUrl
	        // does not pass through here.
	        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	        startActivity(i);
	        return true;
	    }
	    
	    @Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	        super.onPageStarted(view, url, favicon);
	        // The bar is shown when a load starts and hidden on finish or on error, so it is
	        // visible only while a page is loading.
	        if(pbr != null){
	            pbr.setVisibility(View.VISIBLE);
	        }
	    }
	    
	    @Override
	    public void onPageFinished(WebView view, String url) {
	        super.onPageFinished(view, url);
	        if(pbr != null){
	        	pbr.setVisibility(View.GONE);
	        }
	    }
	    
		@Override
		public void onReceivedError( WebView view, int errorCode, String description, String failingUrl ) {
			// Hides the bar on load errors as well, so a failed page does not leave it spinning.
			if(pbr != null){
				pbr.setVisibility(View.GONE);
			}
		}
	}
	//------ Webviewclient processing class ------//
	
	//------ JavaScript interface class ------//
    public class JavaScriptInterface {
        Context con;
        
        // コンストラクタ
        public JavaScriptInterface(Context c) {
            con = c;
        }
        
        @JavascriptInterface
        public void writeCitystyle(String citystyle) {
            // Saves the page's value under "CityStyle"; commit writes it before returning, on the
            // bridge thread that made the call.
            SharedPreferences pref = getSharedPreferences("MyPreference",MODE_PRIVATE);
            Editor myEditor = pref.edit();
            myEditor.putString("CityStyle",citystyle);
            myEditor.commit();
        }
        
        @JavascriptInterface
        public String readCitystyle() {
            SharedPreferences pref = getSharedPreferences("MyPreference",MODE_PRIVATE);
            // Returns an empty string when nothing has been stored yet.
            String citystyle = pref.getString("CityStyle","");
            return citystyle;
        }
        
        @JavascriptInterface
        public void fling(final String target,final String anime) {
        	mTarget = target;
        	mAnime = anime;
        	
        	if(mAnime.equals("up")){
        		lAnime = R.anim.up;
        	}else if(mAnime.equals("down")){
        		lAnime = R.anim.down;
        	}else if(mAnime.equals("rl")){
        		lAnime = R.anim.r_to_l;
        	}else if(mAnime.equals("lr")){
        		lAnime = R.anim.l_to_r;
        	}else{
        		lAnime = R.anim.fade_in;
        	}
        	
        	if(mTarget.equals("week")){
            	handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setScreenContent(mWk, lAnime);
                    	}
                });
        	}else if(mTarget.equals("radar")){
            	handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setScreenContent(mRdr, lAnime);
                    	}
                });
        	}else if(mTarget.equals("top")){
            	handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setScreenContent(mTop, lAnime);
                    	}
                });
        	}else if(mTarget.equals("zenkoku")){
            	handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setScreenContent(mZen, lAnime);
                    	}
                });
        	}else if(mTarget.equals("denki")){
            	handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setScreenContent(mDen, lAnime);
                    	}
                });
        	}
        }
    }
	//------ JavaScript interface class ------//
    
//------ webview loadUrl-> progressBar processing------//
    
//------ underMenucontent processing------//
    private void underMenuContent(){
        // Wires the bottom menu. Its screen buttons switch with fade_in and play no sound, and the
        // last two open outside apps. It runs only when umflg is true, and the current layout must
        // contain all eight button ids.
        Button u1Button = (Button)findViewById(R.id.under_top);
        u1Button.setOnClickListener(new OnClickListener(){
        	@Override
            public void onClick(View v) {
        		setScreenContent(mTop, R.anim.fade_in);
            }
        });

        Button u2Button = (Button)findViewById(R.id.under_week);
        u2Button.setOnClickListener(new OnClickListener(){
        	@Override
            public void onClick(View v) {
        		setScreenContent(mWk, R.anim.fade_in);
            }
        });
        Button u3Button = (Button)findViewById(R.id.under_zenkoku);
        u3Button.setOnClickListener(new OnClickListener(){
        	@Override
            public void onClick(View v) {
        		setScreenContent(mZen, R.anim.fade_in);
            }
        });
        
        Button u5Button = (Button)findViewById(R.id.under_radar);
        u5Button.setOnClickListener(new OnClickListener(){
        	@Override
            public void onClick(View v) {
        		setScreenContent(mRdr, R.anim.fade_in);
            }
        });
        Button u6Button = (Button)findViewById(R.id.under_denki);
        u6Button.setOnClickListener(new OnClickListener(){
        	@Override
            public void onClick(View v) {
        		setScreenContent(mDen, R.anim.fade_in);
            }
        });
        Button u4Button = (Button)findViewById(R.id.under_config);
        u4Button.setOnClickListener(new OnClickListener(){
        	@Override
            public void onClick(View v) {
        		setScreenContent(mSel, R.anim.fade_in);
            }
        });
        
        Button u7Button = (Button)findViewById(R.id.under_review);
        u7Button.setOnClickListener(new OnClickListener(){
        	@Override
            public void onClick(View v) {
                // Opens this package's store entry through the market scheme.
                Uri uri = Uri.parse("market://details?id="+"net.soltaria.tenkir");
                Intent i = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(i);
            }
        });
        Button u8Button = (Button)findViewById(R.id.under_hp);
        u8Button.setOnClickListener(new OnClickListener(){
        	@Override
            public void onClick(View v) {
                // Opens the web page in whichever app handles ACTION_VIEW for it.
                Uri uri = Uri.parse("http://www.weather-app.example/");
                Intent i = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(i);
            }
        });
    }
//------ underMenucontent ------//
    
//------ contentのLIstener ------//
    private void setYohoScreenContent(){
        // Top screen: back goes to week sliding up, next goes to radar, config goes to area
        // select. The paging buttons play sound B, while config and reload play sound A.
        Button backButton = (Button)findViewById(R.id.back);
        backButton.setOnClickListener(new OnClickListener(){
        	@Override
            public void onClick(View v) {
            	if(soundEffect == 0){wavPlayB();}
        		setScreenContent(mWk, R.anim.up);
            }
        });

        Button nextButton = (Button)findViewById(R.id.next);
        nextButton.setOnClickListener(new OnClickListener(){
        	@Override
            public void onClick(View v) {
            	if(soundEffect == 0){wavPlayB();}
        		setScreenContent(mRdr, R.anim.r_to_l);
            }
        });

        Button areaButton = (Button)findViewById(R.id.config);
        areaButton.setOnClickListener(new OnClickListener(){
        	@Override
            public void onClick(View v) {
            	if(soundEffect == 0){wavPlayA();}
        		setScreenContent(mSel, R.anim.fade_in);
            }
        });
        
        Button reloadButton = (Button)findViewById(R.id.reload);
        reloadButton.setOnClickListener(new OnClickListener(){
        	@Override
            public void onClick(View v) {
            	if(soundEffect == 0){wavPlayA();}
        		// Reload switches to the same layout, which builds a new WebView and loads the
        		// page afresh.
        		setScreenContent(mTop, R.anim.cut_in);
            }
        });
        // Every screen setup method ends with this same bottom-menu choice, followed by creating a
        // ComAd for the screen's ad container.
        if(umflg){
        	  underMenuContent();
        }else{
      	  RelativeLayout rlay = (RelativeLayout) findViewById(R.id.undermenubase);
      	  rlay.setVisibility(View.GONE);
        }
        RelativeLayout rl_layout = (RelativeLayout) findViewById(R.id.ad_layout);
        // Each screen passes its ad container and its own integer to ComAd; the created object is
        // not kept.
        new ComAd(this, rl_layout, 1);
    }

    private void setWeekScreenContent(){
        // Week screen: back returns to top with the down animation and next goes on to zenkoku,
        // both with sound C.
        Button backButton = (Button)findViewById(R.id.back);
        backButton.setOnClickListener(new OnClickListener(){
        	@Override
            public void onClick(View v) {
            	if(soundEffect == 0){wavPlayC();}
        		setScreenContent(mTop, R.anim.down);
            }
        });

        Button nextButton = (Button)findViewById(R.id.next);
        nextButton.setOnClickListener(new OnClickListener(){
        	@Override
            public void onClick(View v) {
            	if(soundEffect == 0){wavPlayC();}
        		setScreenContent(mZen, R.anim.r_to_l);
            }
        });

        Button reloadButton = (Button)findViewById(R.id.reload);
        reloadButton.setOnClickListener(new OnClickListener(){
        	@Override
            public void onClick(View v) {
            	if(soundEffect == 0){wavPlayA();}
        		setScreenContent(mWk, R.anim.cut_in);
            }
        });
        if(umflg){
      	  underMenuContent();
        }else{
      	  RelativeLayout rlay = (RelativeLayout) findViewById(R.id.undermenubase);
      	  rlay.setVisibility(View.GONE);
        }
        RelativeLayout rl_layout = (RelativeLayout) findViewById(R.id.ad_layout);
        new ComAd(this, rl_layout, 2);
    }

    private void setZenkokuScreenContent(){
        // Zenkoku screen: back returns to week sliding left to right, and next goes to area
        // select.
        Button backButton = (Button)findViewById(R.id.back);
        backButton.setOnClickListener(new OnClickListener(){
        	@Override
            public void onClick(View v) {
            	if(soundEffect == 0){wavPlayB();}
        		setScreenContent(mWk, R.anim.l_to_r);
            }
        });

        Button nextButton = (Button)findViewById(R.id.next);
        nextButton.setOnClickListener(new OnClickListener(){
        	@Override
            public void onClick(View v) {
            	if(soundEffect == 0){wavPlayB();}
        		setScreenContent(mSel, R.anim.fade_in);
            }
        });

        Button reloadButton = (Button)findViewById(R.id.reload);
        reloadButton.setOnClickListener(new OnClickListener(){
        	@Override
            public void onClick(View v) {
            	if(soundEffect == 0){wavPlayA();}
        		setScreenContent(mZen, R.anim.cut_in);
            }
        });
        if(umflg){
      	  underMenuContent();
        }else{
      	  RelativeLayout rlay = (RelativeLayout) findViewById(R.id.undermenubase);
      	  rlay.setVisibility(View.GONE);
        }
        RelativeLayout rl_layout = (RelativeLayout) findViewById(R.id.ad_layout);
        new ComAd(this, rl_layout, 0);
    }

    private void setRadarScreenContent(){
        // Radar screen: back returns to top, and next goes on to denki.
        Button backButton = (Button)findViewById(R.id.back);
        backButton.setOnClickListener(new OnClickListener(){
        	@Override
            public void onClick(View v) {
            	if(soundEffect == 0){wavPlayC();}
        		setScreenContent(mTop, R.anim.l_to_r);
            }
        });

        Button nextButton = (Button)findViewById(R.id.next);
        nextButton.setOnClickListener(new OnClickListener(){
        	@Override
            public void onClick(View v) {
            	if(soundEffect == 0){wavPlayC();}
        		setScreenContent(mDen, R.anim.r_to_l);
            }
        });

        Button reloadButton = (Button)findViewById(R.id.reload);
        reloadButton.setOnClickListener(new OnClickListener(){
        	@Override
            public void onClick(View v) {
            	if(soundEffect == 0){wavPlayA();}
        		setScreenContent(mRdr, R.anim.cut_in);
            }
        });
        if(umflg){
      	  underMenuContent();
        }else{
      	  RelativeLayout rlay = (RelativeLayout) findViewById(R.id.undermenubase);
      	  rlay.setVisibility(View.GONE);
        }
        RelativeLayout rl_layout = (RelativeLayout) findViewById(R.id.ad_layout);
        new ComAd(this, rl_layout, 2);
    }

    private void setDenkiScreenContent(){
        // Denki screen: back returns to radar, while next leaves the screen chain and opens the
        // app's store entry.
        Button backButton = (Button)findViewById(R.id.back);
        backButton.setOnClickListener(new OnClickListener(){
        	@Override
            public void onClick(View v) {
            	if(soundEffect == 0){wavPlayB();}
        		setScreenContent(mRdr, R.anim.l_to_r);
            }
        });

        Button nextButton = (Button)findViewById(R.id.next);
        nextButton.setOnClickListener(new OnClickListener(){
        	@Override
            public void onClick(View v) {
            	if(soundEffect == 0){wavPlayB();}
                Uri uri = Uri.parse("market://details?id="+"net.soltaria.tenkir");
                Intent i = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(i);
            }
        });

        Button reloadButton = (Button)findViewById(R.id.reload);
        reloadButton.setOnClickListener(new OnClickListener(){
        	@Override
            public void onClick(View v) {
            	if(soundEffect == 0){wavPlayA();}
        		setScreenContent(mDen, R.anim.cut_in);
            }
        });
        if(umflg){
      	  underMenuContent();
        }else{
      	  RelativeLayout rlay = (RelativeLayout) findViewById(R.id.undermenubase);
      	  rlay.setVisibility(View.GONE);
        }
        RelativeLayout rl_layout = (RelativeLayout) findViewById(R.id.ad_layout);
        new ComAd(this, rl_layout, 0);
    }

    private void setAreaselectScreenContent(){
        // Shows the sound_on drawable, in the phone or tablet variant chosen by mType, when the
        // stored value is 1; otherwise the layout's own background stays.
        Button soundButton = (Button)findViewById(R.id.sound_effect);
        if(soundEffect == 1){ 
        	if(mType == 0){
        		soundButton.setBackgroundResource(R.drawable.sound_on_btn);
        	}else{
        		soundButton.setBackgroundResource(R.drawable.sound_on_btn_tablet);
        	}
        }
        soundButton.setOnClickListener(new OnClickListener(){
        	@Override
            public void onClick(View v) {
            	// Flips soundEffect, saves it under "SoundEffent" and swaps the drawable. Leaving
            	// 1 plays sound C first, while switching to 1 plays nothing. Other screens read
            	// the field at click time, so the change applies from the next press.
            	if(soundEffect == 1){ 
                	wavPlayC();
                	soundEffect = 0;
                    SharedPreferences pref = getSharedPreferences("MyPreference",MODE_PRIVATE);
                    Editor myEditor = pref.edit();
                    myEditor.putInt("SoundEffent",0);
                    myEditor.commit();
                    
                    Button soundButtonArea = (Button)findViewById(R.id.sound_effect);
                	if(mType == 0){
                		soundButtonArea.setBackgroundResource(R.drawable.sound_off_btn);
                	}else{
                		soundButtonArea.setBackgroundResource(R.drawable.sound_off_btn_tablet);
                	}
                }else{
                	soundEffect = 1;
                    SharedPreferences pref = getSharedPreferences("MyPreference",MODE_PRIVATE);
                    Editor myEditor = pref.edit();
                    myEditor.putInt("SoundEffent",1);
                    myEditor.commit();
                    
                    Button soundButtonArea = (Button)findViewById(R.id.sound_effect);
                	if(mType == 0){
                		soundButtonArea.setBackgroundResource(R.drawable.sound_on_btn);
                	}else{
                		soundButtonArea.setBackgroundResource(R.drawable.sound_on_btn_tablet);
                	}
                }
            }
        });

        Button nextButton = (Button)findViewById(R.id.next);
        // Next returns to top; no back listener is set on this screen.
        nextButton.setOnClickListener(new OnClickListener(){
        	@Override
            public void onClick(View v) {
            	if(soundEffect == 0){wavPlayC();}
        		setScreenContent(mTop, R.anim.fade_in);
            }
        });


        Button reloadButton = (Button)findViewById(R.id.reload);
        reloadButton.setOnClickListener(new OnClickListener(){
        	@Override
            public void onClick(View v) {
            	if(soundEffect == 0){wavPlayA();}
        		// Reload rebuilds the area-select screen, which runs this method again and redraws
        		// the sound button from the saved value.
        		setScreenContent(mSel, R.anim.cut_in);
            }
        });
        if(umflg){
      	  underMenuContent();
        }else{
      	  RelativeLayout rlay = (RelativeLayout) findViewById(R.id.undermenubase);
      	  rlay.setVisibility(View.GONE);
        }
        RelativeLayout rl_layout = (RelativeLayout) findViewById(R.id.ad_layout);
        new ComAd(this, rl_layout, 1);
   }
   
}
