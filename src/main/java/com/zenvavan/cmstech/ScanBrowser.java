/*
 * Hosts a tabbed in-app browser that reads barcodes and writes the results into fields of the
 * shown web page. A scan can start from the Scan button, from page script calling
 * scantowebjs.scanbarcode, or from a bwstw: link; startScanner sets ACTIVE_TASK to 0 and launches
 * the engine chosen in preferences. onActivityResult formats the result into BARCODE_RESULT, then
 * either loads a URL with the barcode appended or injects script that reports the focused field
 * back through stwActiveField. That call runs an optional duplicate check and then updateWebInput,
 * which fills a field and then focuses the next field, submits, or runs configured script. The
 * same ACTIVE_TASK switch routes file-chooser results back to the page, while AsyncTask subclasses
 * fetch remote settings, validate redemption codes and append text to a log file.
 */
package com.zenvavan.cmstech;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.preference.PreferenceManager;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zenvavan.cmstech.barcodescanner.LivePreviewActivity;
import com.zenvavan.cmstech.cmsnotifications.MyHandler;
import com.zenvavan.cmstech.cmsnotifications.RegistrationIntentService;
import com.zenvavan.cmstech.customscanner.ios_scanner;
import com.zenvavan.cmstech.data.cData;
import com.zenvavan.cmstech.data.cSubscribe;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.FirebaseApp;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.microsoft.windowsazure.notifications.NotificationsManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanBrowser extends Activity {

	public static final String TAG = "Speak\u00A0to\u00A0WebZ";
	public static final String LOG_ID = "Scan\u00A0to\u00A0WebX";
	/**
	 * Gates nearly all logging in this class; with it false, only the unconditional Log.d in
	 * onConsoleMessage and the plain Log.e calls for image-file and JSON errors still write to the
	 * log.
	 */
	public static boolean bDisplayLog = false;			// true = show log / false = do NOT show log
	/**
	 * Request code used only by the embedded LivePreviewActivity scanner; onActivityResult checks
	 * it only in the branch where use_journeyscanner is 0.
	 */
	final static int BARCODE_SCAN_REQUEST=909;

	/**
	 * Static so it can be read without an instance of this activity; set true in onStart and
	 * onResume and false in onPause and onStop.
	 */
	public static Boolean isVisible = false;

	/**
	 * Request code for the file chooser started in onShowFileChooser; it shares the value 1 with
	 * REQUEST_EXTERNAL_STORAGE, which cannot clash because one reaches onActivityResult and the
	 * other onRequestPermissionsResult.
	 */
	private static final int FCR = 1;
	//--------------------------------
	private static final int REQUEST_FINE_LOCATION = 0;
	private static final int REQUEST_EXTERNAL_STORAGE = 1;

	/**
	 * Requested together as one batch, so a single permission request covers storage, phone,
	 * camera and microphone; the entries that are install-time permissions have no runtime prompt.
	 */
	private static String[] PERMISSIONS_STORAGE = {
			android.Manifest.permission.READ_EXTERNAL_STORAGE,
			android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
			android.Manifest.permission.CALL_PHONE,
			android.Manifest.permission.CAMERA,
			android.Manifest.permission.RECORD_AUDIO,
			android.Manifest.permission.INTERNET,
			android.Manifest.permission.ACCESS_NETWORK_STATE,
			android.Manifest.permission.WAKE_LOCK
	};

	/**
	 * Only WRITE_EXTERNAL_STORAGE is checked: while it is granted, none of the other entries in
	 * PERMISSIONS_STORAGE is requested again, even if one of them was denied.
	 */
	public static void verifyStoragePermissions(Activity activity) {
		int permission = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if (permission != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(
					activity,
					PERMISSIONS_STORAGE,
					REQUEST_EXTERNAL_STORAGE
			);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the location request is handled here; the storage batch result is ignored. An empty
		// grantResults array, as when the request is interrupted, counts as a denial, and the
		// pending page callback is answered with retain false so the page asks again next time.
		if (requestCode == REQUEST_FINE_LOCATION) {
			final boolean geoCallBack = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
			if (mGeolocationCallback != null) {
				mGeolocationCallback.invoke(mGeolocationOrigin, geoCallBack, false);
			}
		}
	}

	@Override
	protected void onStart() {
		// Runs on every start, so while write storage is not granted the request is shown each
		// time the activity becomes visible.
		verifyStoragePermissions(this);
		isVisible = true;
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isVisible = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		isVisible = false;
	}

	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * Returns true only when Play Services report SUCCESS. A user-resolvable problem shows the
	 * system error dialog; any other problem toasts and closes the activity. Both failure cases
	 * return false so notification registration is skipped.
	 */
	private boolean checkPlayServices() {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (apiAvailability.isUserResolvableError(resultCode)) {
				apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				if (bDisplayLog) { Log.i(TAG, "This device is not supported by Google Play Services."); }
				ToastNotify("This device is not supported by Google Play Services.");
				finish();
			}
			return false;
		}
		return true;
	}

	// Register the app to receive push messages
	public void registerWithNotificationHubs()
	{
		// Registration service is started only after the Play Services check passes; on failure
		// the dialog or finish() from checkPlayServices is the only reaction.
		if (checkPlayServices()) {
			// Start IntentService to register this application with FCM.
			Intent intent = new Intent(this, RegistrationIntentService.class);
			startService(intent);
		}


	}

	// This method is used to display notifications as Toast messages.
	public void ToastNotify(final String notificationMessage) {
		// Posting to the UI thread lets this be called from background threads as well.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ScanBrowser.this, notificationMessage, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * The WebView that the navigation buttons, scan injection, printing and Back act on; it is
	 * either cmsMainWebView or one of the tab WebViews added by openNewTab.
	 */
	WebView ACTIVE_BROWSER;
	/**
	 * Id of the currently shown extra tab, taken from System.currentTimeMillis() when the tab
	 * opens; the same Long object is stored in OPEN_TABS and set as that WebView's tag.
	 */
	Long ACTIVE_TAB;
	/**
	 * JavaScript prefix placed before getElementsByName and forms[0], such as "document." or an
	 * iframe expression ending in "contentDocument.".
	 */
	String ACTIVE_WEB_DOCUMENT;
	/**
	 * Name attribute of the field that receives the barcode; the literal "undefined" makes
	 * updateWebInput search for the first text, search or textarea field instead.
	 */
	String ACTIVE_WEB_INPUT;
	String BARCODE_RESULT;
	String SCANNER_PROMPT;
	/**
	 * Set by a bwstw: link so the next stwActiveField call keeps the field named in the link
	 * instead of the focused element; stwActiveField resets it after one use.
	 */
	boolean webScanner;
	String SCANNER_PROMPT_DEFAULT = "Scan a barcode";
	String strDefaultURL = "https://request.cms-host.example";
	/**
	 * 0 allows one retry from the cache after a host lookup failure; onReceivedError sets it to -2
	 * and the Home button sets it back to 0.
	 */
	public int intLastErrorCode = 0;

	public static ScanBrowser notificationActivity;

	//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	// Support for file uploads
	int ACTIVE_TASK = 0;									// -1 = Nothing | 0 = Scan | 1 = fileupload
	private ValueCallback<Uri> mUM;
	/**
	 * Pending page callback from onShowFileChooser; onActivityResult must answer it once and clear
	 * it, otherwise the page cannot open another chooser.
	 */
	private ValueCallback<Uri[]> mUMA;

	//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	// Support for geolocation permissions
	GeolocationPermissions.Callback mGeolocationCallback;
	/**
	 * Origin and callback kept while the rationale dialog or permission request is pending, so
	 * onRequestPermissionsResult can answer the page later.
	 */
	String mGeolocationOrigin;

	//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	// Button handlers
	private View.OnClickListener btnScan_OnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (bDisplayLog) { Log.i(LOG_ID, "---- btnScan_OnClick"); }
			// The prompt is re-read from preferences on each press, replacing any prompt a page or
			// bwstw: link set earlier.
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(v.getContext());
			SCANNER_PROMPT = sharedPrefs.getString("scanner_prompt_default", "Scan a barcode");
			startScanner();
		}
	};

	private View.OnClickListener btnPrint_OnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (bDisplayLog) { Log.i(LOG_ID, "---- btnPrint_OnClick"); }
			openPrinter();
		}
	};

	private View.OnClickListener btnGoAbout_OnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (bDisplayLog) { Log.i(LOG_ID, "---- btnGoAbout_OnClick"); }
			Intent intent = new Intent(ScanBrowser.this, about.class);
			startActivity(intent);
		}
	};

	private View.OnClickListener btnGoBack_OnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (bDisplayLog) { Log.i(LOG_ID, "---- btnGoBack_OnClick"); }
			if (ACTIVE_BROWSER.canGoBack()) {
				ACTIVE_BROWSER.goBack();
			}
		}
	};

	private View.OnClickListener btnGoForward_OnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (bDisplayLog) { Log.i(LOG_ID, "---- btnGoForward_OnClick"); }
			// With no forward history the Forward button reloads the page, so it doubles as a
			// refresh button.
			if (ACTIVE_BROWSER.canGoForward()) {
				ACTIVE_BROWSER.goForward();
			} else {
				ACTIVE_BROWSER.reload();
			}
		}
	};

	private View.OnClickListener btnGoHome_OnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (bDisplayLog) { Log.i(LOG_ID, "---- btnGoHome_OnClick"); }
			// Clearing the error code re-enables the single cache retry in onReceivedError.
			intLastErrorCode = 0;
			goHome();
		}
	};

	private View.OnClickListener btnCMS_OnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (bDisplayLog) { Log.i(LOG_ID, "---- btnCMS_OnClick"); }
			// Switching to the main tab only raises its WebView; tab WebViews stay in BROWSER_VIEW
			// underneath and keep their pages.
			setButtons(0);
			ACTIVE_BROWSER = cmsMainWebView;
			ACTIVE_BROWSER.bringToFront();
		}
	};

	private View.OnClickListener btnTabs_OnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (bDisplayLog) { Log.i(LOG_ID, "---- btnTABS_OnClick"); }
			// performClick opens the spinner's dropdown at once, so one press lists the open tabs.
			setButtons(1);
			spinner.setVisibility(View.VISIBLE);
			spinner.bringToFront();
			spinner.performClick();
		}
	};

	private View.OnClickListener btnTabsClose_OnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (bDisplayLog) { Log.i(LOG_ID, "---- btnTabsClose_OnClick"); }
			spinner.setVisibility(View.GONE);
			// The main WebView is never removed; a tab's WebView is detached before the main one
			// is raised.
			if (ACTIVE_BROWSER != cmsMainWebView) {
				BROWSER_VIEW.removeView(ACTIVE_BROWSER);
			}
			ACTIVE_BROWSER = cmsMainWebView;
			ACTIVE_BROWSER.bringToFront();

			// REMOVE THE TAB LABEL THAT BELONGS TO THE CLOSED TAB
			int tabNumber = 1;
			// Labels in cmstabs sit at the same positions as ids in OPEN_TABS, so the label at the
			// closed tab's position is removed. Example: with OPEN_TABS [A, B] and labels ["1",
			// "2"], closing B removes "2". Labels are not renumbered, so both lists stay aligned
			// by position.
			for (Long tabId : OPEN_TABS) {
				if (tabId.equals(ACTIVE_TAB)) {
					cmstabs.remove(Integer.toString(tabNumber));
				}
				tabNumber++;
			}
			OPEN_TABS.remove(ACTIVE_TAB);

			setButtons(0);
			btnTAB1.setText("");
			if (bDisplayLog) { Log.i(LOG_ID, "NUMBER OF TABS: " + OPEN_TABS.size()); }
			// Tab buttons are hidden only when no extra tab remains; otherwise they stay visible
			// with the main tab styled as active.
			if (OPEN_TABS.size() == 0) {
				if (bDisplayLog) { Log.i(LOG_ID, "NUMBER OF TABS: " + OPEN_TABS.size() + " ATTEMPTING TO HIDE BUTTONS"); }
				btnTAB1.setVisibility(View.GONE);
				btnTAB1CLOSE.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public void onBackPressed() {
		if(bDisplayLog) { Log.i(LOG_ID, "---- onBackPressed"); }
		// Back walks the active browser's history and closes the activity only when there is no
		// page to go back to.
		if(ACTIVE_BROWSER.canGoBack()) {
			ACTIVE_BROWSER.goBack();
		} else {
			finish();
		}
	}

	@Override
	public void onResume() {

		if (bDisplayLog) {
			Log.i(LOG_ID, "---- onResume");
		}
		super.onResume();
		isVisible = true;
		// Removes the notification posted under MyHandler.NOTIFICATION_ID once the user returns to
		// this screen.
		NotificationManager nMgr = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		nMgr.cancel(MyHandler.NOTIFICATION_ID);
	}

	/**
	 * "file:" path of the camera photo file, returned to the page when the camera result arrives
	 * without an intent.
	 */
	private String mCM;

	Spinner spinner;

	Button btnCMS;
	Button btnTAB1;

	ImageButton btnTAB1CLOSE;

	RelativeLayout BROWSER_VIEW;

	WebView cmsMainWebView;

	/**
	 * Labels shown by the spinner, kept at the same positions as the ids in OPEN_TABS.
	 */
	ArrayList<String> cmstabs;

	/**
	 * Created lazily by the first openNewTab call; the tab and close buttons that read it stay
	 * invisible until setButtons(1) shows them, which first happens after a tab is opened.
	 */
	ArrayList<Long> OPEN_TABS;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_browser_cmsrequest);
		FirebaseApp.initializeApp(this);

		if (bDisplayLog) { Log.i(LOG_ID, "---- onCreateView"); }
		try {
			if (bDisplayLog) { Log.i(LOG_ID, "---- onCreateView oData NEW"); }
			// Opens the database only to initialize it and closes it again; a failure is logged
			// and onCreate carries on. oData stays static for the later duplicate checks in
			// stwActiveField.
			oData = new cData(this);
			oData.open();
			oData.initializeDB();
			oData.close();
		} catch(Exception e) {
			if (bDisplayLog) { Log.i(LOG_ID, "---- oData.open() error: " + e.getMessage()); }
		}

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		//=================== START: Setup Notifications ===================
		notificationActivity = this;
		// A stored sender ID preference takes priority over the one in resources.
		String NH_SENDERID = sharedPrefs.getString("snSenderID", getResources().getString(R.string.cmsNotificaitonSenderID));
		NotificationsManager.handleNotifications(this, NH_SENDERID, MyHandler.class);
		registerWithNotificationHubs();
		//==================== END: Setup Notifications ====================

		SCANNER_PROMPT_DEFAULT = sharedPrefs.getString("scanner_prompt_default", "Scan a barcode");
		SCANNER_PROMPT = SCANNER_PROMPT_DEFAULT;

		btnCMS = findViewById(R.id.cmstab);
		btnTAB1 = findViewById(R.id.btntab1);
		btnTAB1CLOSE = findViewById(R.id.btntab1close);

		btnCMS.setOnClickListener(btnCMS_OnClick);
		btnTAB1.setOnClickListener(btnTabs_OnClick);
		btnTAB1CLOSE.setOnClickListener(btnTabsClose_OnClick);

		// Tab controls stay invisible until setButtons(1) shows them when a tab opens.
		btnTAB1.setVisibility(View.INVISIBLE);
		btnTAB1CLOSE.setVisibility(View.INVISIBLE);

		findViewById(R.id.scanbrowser_btnScan2).setOnClickListener(btnScan_OnClick);

		findViewById(R.id.btnGoHome).setOnClickListener(btnGoHome_OnClick);
		findViewById(R.id.btnGoBack).setOnClickListener(btnGoBack_OnClick);
		findViewById(R.id.btnGoForward).setOnClickListener(btnGoForward_OnClick);
		findViewById(R.id.btnGoAbout).setOnClickListener(btnGoAbout_OnClick);
		findViewById(R.id.btnPrint).setOnClickListener(btnPrint_OnClick);

		cmstabs = new ArrayList<String>();

		spinner = findViewById(R.id.spinnerTabs);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				  @Override
				  public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
					if (bDisplayLog) {
						Log.i(TAG, "==== spinner onItemSelected:" + position + " TAB ID:" + cmstabs.get(position));
					}
					spinner.setVisibility(View.GONE);
					spinner.setZ(-2);										// LOWERS THE TAB INDICATOR UNDER THE BUTTONS

					// Finds the child WebView whose tag is the id at the chosen spinner position
					// in OPEN_TABS, then makes it the active browser and shows its label on the
					// tab button.
					int childCount = BROWSER_VIEW.getChildCount();
					if (bDisplayLog) { Log.i(TAG, "==== spinner onItemSelected: COUNT " + childCount); }
					for(int i=0;i<childCount;i++) {
						View childView = BROWSER_VIEW.getChildAt(i);
						Object tag;			// USED TO IDENTIFY WHICH TAB IS NEEDED
						if(childView instanceof WebView) {
							tag = childView.getTag();
							if (bDisplayLog) { Log.i(TAG, "==== spinner onItemSelected: TAG CHECK: " + tag.toString() + " ? " + OPEN_TABS.get(position)); }
							if(tag != null) {
								// Identity comparison matches because openNewTab stores the same
								// boxed Long in OPEN_TABS and as the WebView tag.
								if(tag == OPEN_TABS.get(position)) {
									if (bDisplayLog) { Log.i(TAG, "==== spinner onItemSelected: FOUND IT!! " + OPEN_TABS.get(position)); }
									ACTIVE_BROWSER = (WebView) childView;
									ACTIVE_BROWSER.bringToFront();
									ACTIVE_TAB = OPEN_TABS.get(position);
									btnTAB1.setText(cmstabs.get(position));
									break;
								}
							}
						}
					}
				}
				@Override                               	public void onNothingSelected(AdapterView<?> adapterView) {                     	}
			});
		spinner.setVisibility(View.GONE);

		// BROWSER_VIEW must be found before createWebview runs, because createWebview adds each
		// new WebView to it.
		BROWSER_VIEW = findViewById(R.id.scanbrowser_webView);

		webScanner = false;

		cmsMainWebView = createWebview(strDefaultURL);
		// Tag 101 marks the main WebView; tab tags are millisecond timestamps and so differ from
		// it.
		cmsMainWebView.setTag(Long.valueOf(101));
		ACTIVE_BROWSER = cmsMainWebView;

	}

	private void openNewTab(String url) {
		if (bDisplayLog) { Log.i(LOG_ID, "=== openNewTab: " + url); }
		// The open time in milliseconds becomes the tab id that links the WebView tag, OPEN_TABS
		// and the spinner position.
		ACTIVE_TAB = System.currentTimeMillis();

		if(OPEN_TABS == null) {
			OPEN_TABS = new ArrayList<Long>();
		}
		OPEN_TABS.add(ACTIVE_TAB);

		// Called with a null url from onCreateWindow, where the new WebView then receives its
		// content through the WebViewTransport.
		WebView newTabWebView = createWebview(url);

		newTabWebView.setTag(ACTIVE_TAB);
		ACTIVE_BROWSER = newTabWebView;
		ACTIVE_BROWSER.bringToFront();

		// The label is the number of open tabs at opening time; for example the third open tab is
		// labeled "3".
		int TABNUMBER = OPEN_TABS.size();
		cmstabs.add(Integer.toString(TABNUMBER));
		// The adapter is rebuilt over the same cmstabs list each time so the spinner shows the new
		// label.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(ScanBrowser.this, R.layout.spinner_item, cmstabs);
		spinner.setAdapter(adapter);

		setButtons(1);
		btnTAB1.setText(Integer.toString(TABNUMBER));

	}

	private WebView createWebview(String url) {

		//---------------------------
		// Preferences
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		WebView newTabWebView = new WebView(ScanBrowser.this);

		newTabWebView.getSettings().setJavaScriptEnabled(true);
		newTabWebView.getSettings().setGeolocationDatabasePath( getFilesDir().getPath() );

		newTabWebView.getSettings().setDomStorageEnabled(true);
		newTabWebView.getSettings().setDatabaseEnabled(true);
		// use_cached is stored as a string and parsed; "1" enables caching with normal loading,
		// any other number disables the cache, and text that is not a number throws
		// NumberFormatException out of createWebview.
		int WEB_SETTING_USE_CACHED = Integer.parseInt(sharedPrefs.getString("use_cached", "0")); if (WEB_SETTING_USE_CACHED == 1) {
			newTabWebView.getSettings().setAppCacheEnabled(true);
			newTabWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			newTabWebView.getSettings().setAppCacheEnabled(false);
			newTabWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		}

		// Together with multiple-window support this sends window.open and target links to
		// onCreateWindow, which opens them as a new tab.
		newTabWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		newTabWebView.getSettings().setSaveFormData(false);
		newTabWebView.getSettings().setGeolocationEnabled(true);

		//---------------------------------------------------------------------------------------
		// START: Support for HTML5 and Multi Tabs
		newTabWebView.getSettings().setSupportMultipleWindows(true);
		//---------------------------------------------------------------------------------------
		// END: Support for HTML5 and Multi Tabs

		//---------------------------------------------------------------------------------------
		// START: MAPS
		newTabWebView.getSettings().setBuiltInZoomControls(true);
		//---------------------------------------------------------------------------------------
		// END: MAPS

		//---------------------------------------------
		// START - Support Audio Input
		newTabWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		//---------------------------------------------
		// END - Support Audio Input

		String userAgent = newTabWebView.getSettings().getUserAgentString();
		// Prefixes "scan_to_web" to the user agent so pages can detect the app; the contains check
		// keeps the prefix from being added twice.
		if (!userAgent.contains("scan_to_web")) { newTabWebView.getSettings().setUserAgentString("scan_to_web " + userAgent); }

		// This is a static switch, so it enables remote debugging for every WebView in the
		// process.
		WebView.setWebContentsDebuggingEnabled(true);
		//--------------------
		// CSM CHROME WEBVIEW SCRIPT HANDLING
		newTabWebView.addJavascriptInterface(new MyJavaScriptInterface(), "scantowebjs");

		// WEB CHROME CLIENT (required for CMS)
		newTabWebView.setWebChromeClient(new WebChromeClient() {

			//---------------------------------------------------------------------------------------
			// START: Support for HTML5 and Multi Tabs
			@Override
			public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture,
			                              Message resultMsg) {
				// openNewTab makes the new tab ACTIVE_BROWSER, which is then handed to the
				// transport; sendToTarget lets the opener load the popup into it.
				openNewTab(null);
				((WebView.WebViewTransport) resultMsg.obj).setWebView(ACTIVE_BROWSER);
				resultMsg.sendToTarget();
				return true;
			}
			//---------------------------------------------------------------------------------------
			// END: Support for HTML5 and Multi Tabs

			//---------------------------------------------------------------------------------------
			// Add console message to a log (function can be used for remote debugging)
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				if (bDisplayLog) { Log.i(LOG_ID, "---- setWebChromeClient.onConsoleMessage " + consoleMessage.message()); }

				// Console messages are logged at debug level regardless of bDisplayLog, and
				// returning true marks them handled.
				Log.d("CMS Request", consoleMessage.message() + " -- From line "
						+ consoleMessage.lineNumber() + " of "
						+ consoleMessage.sourceId());

				return true;
			}
			//---------------------------------------------------------------------------------------
			// END: Add console message to a log (function can be used for remote debugging)

			//---------------------------------------------------------------------------------------
			// START - Geolocation Support for CMS
			@Override
			public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
			{
				if (bDisplayLog) { Log.i(LOG_ID, "---- onGeolocationPermissionsShowPrompt " + origin); }
				// Before Android M, or when location is already granted, the origin is allowed at
				// once with retain false, so the page asks again next time.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					int permissionCheck = ContextCompat.checkSelfPermission(ScanBrowser.this,
							android.Manifest.permission.ACCESS_FINE_LOCATION);

					if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
						// When a rationale should be shown, the callback is parked and only the OK
						// button requests the permission; the answer comes through
						// onRequestPermissionsResult, while the No button leaves the page's
						// request unanswered.
						if (ActivityCompat.shouldShowRequestPermissionRationale(ScanBrowser.this,
								android.Manifest.permission.ACCESS_FINE_LOCATION)) {

							mGeolocationOrigin = origin;
							mGeolocationCallback = callback;

							AlertDialog.Builder alertDialog = new AlertDialog.Builder(ScanBrowser.this);
							alertDialog.setTitle("CMS Request");
							alertDialog.setMessage("Location permission is required. All CMS Request to use location information?");
							alertDialog.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) { }
							});
							alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									ActivityCompat.requestPermissions(ScanBrowser.this,
											new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION},
											REQUEST_FINE_LOCATION);
								}
							});
							alertDialog.show();
						}else{
							// Without a rationale the permission is requested and the origin is
							// allowed at once, without waiting for the user's answer.
							ActivityCompat.requestPermissions(ScanBrowser.this,
									new String[]{ android.Manifest.permission.ACCESS_FINE_LOCATION},
									REQUEST_FINE_LOCATION);
							mGeolocationOrigin = origin;
							mGeolocationCallback = callback;

							callback.invoke(origin, true, false);
						}
					}else{
						callback.invoke(origin, true, false);
					}
				}else{
					callback.invoke(origin, true, false);
				}
			}
			//---------------------------------------------------------------------------------------
			// END - Geolocation Support for CMS

			//----------------------------------------------------------------------------------------------------------------------------------
			// FILE UPLOADS
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
				if (bDisplayLog) { Log.i(LOG_ID, "---- onShowFileChooser : 5.0+"); }

				// Routes the next onActivityResult to the file-upload branch instead of scan
				// processing.
				ACTIVE_TASK = 1;

				// A chooser still pending is answered with null first, so the WebView is not left
				// waiting on a replaced callback.
				if (mUMA != null) { mUMA.onReceiveValue(null); }
				mUMA = filePathCallback;

				Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// A camera entry is offered only when some app can handle ACTION_IMAGE_CAPTURE.
				if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
					if (bDisplayLog) { Log.i(LOG_ID, "---- onShowFileChooser takePictureIntent"); }
					File photoFile = null;

					try {
						photoFile = createImageFile();
						takePictureIntent.putExtra("PhotoPath", mCM);
					} catch (IOException ex) {
						// Error occurred while creating the File
						Log.e(LOG_ID, "Image file creation failed", ex);
					}
					if (photoFile != null) {
						// The "file:" prefix lets Uri.parse in onActivityResult turn mCM back into
						// a file URI for the page.
						mCM = "file:" + photoFile.getAbsolutePath();
						if (bDisplayLog) { Log.i(LOG_ID, "---- onShowFileChooser photoFile=" + mCM); }
						takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
					} else {
						// When the photo file cannot be created the camera entry is dropped and
						// only the image picker remains.
						takePictureIntent = null;
					}
				}
				// The chooser shows the image picker as its main intent and the camera intent, if
				// any, as an extra initial entry.
				Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
				contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
				contentSelectionIntent.setType("image/*");

				Intent[] intentArray;
				if (takePictureIntent != null) {
					intentArray = new Intent[]{takePictureIntent};
				} else {
					intentArray = new Intent[0];
				}

				Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
				chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
				chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

				startActivityForResult(chooserIntent, FCR);

				return true;
			}

			//----------------------------------------------------------------------------------------------------------------------------------

		});

	  	// Fallback text for the progress dialog title when the package version cannot be read.
	  	String VERSION = "4.3.x";
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(),
			0);
			VERSION = pInfo.versionName;
		} catch (Exception e) {

		}

		// Each WebView gets its own progress dialog; onPageStarted shows it and onPageFinished
		// dismisses it, and cancelling only hides it.
		final ProgressDialog pdWait = new ProgressDialog(ScanBrowser.this);
		pdWait.setMessage("Loading...");
		pdWait.setTitle("CMS Request   " + VERSION);
		pdWait.setCancelable(true);
		pdWait.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				//----------------------------
				// dialog cancelled ... leave the user on the loading screen
			}
		});
		pdWait.show();

		newTabWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				if (bDisplayLog) { Log.i(LOG_ID, "---- onDownloadStart : " + url); }

				// blob: downloads open in a new tab, while other downloads are handed to whatever
				// app views the URL.
				if(url.startsWith("blob:")) {
					openNewTab(url);
				} else {
					Uri webpage = Uri.parse(url);

					Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
					startActivity(intent);
				}
			}
		});

		newTabWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
				if (bDisplayLog) {
					Log.i(LOG_ID, "---- onReceivedSslError : " + error.toString());
				}

				AlertDialog.Builder builder;
				String message = "SSL Certificate error.";
				try {
					builder = new AlertDialog.Builder(view.getContext());

					// The message is chosen from the primary SSL error; other codes keep the
					// generic text, and the user's choice then proceeds or cancels the load.
					int intSslErrorPrimary = error.getPrimaryError();
					if(intSslErrorPrimary == SslError.SSL_NOTYETVALID) {
						message = "The certificate is not yet valid.";
					} else if(intSslErrorPrimary == SslError.SSL_EXPIRED) {
						message = "The certificate has expired.";
					} else if(intSslErrorPrimary == SslError.SSL_IDMISMATCH) {
						message = "The certificate Hostname mismatch.";
					} else if(intSslErrorPrimary == SslError.SSL_UNTRUSTED) {
						message = "The certificate authority is not trusted.";
					}

					message += " Do you want to continue anyway?";

					builder.setTitle("SSL Certificate Error");
					builder.setMessage(message);
					builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
						                    int which) {
							// The user chose to continue despite the certificate error
							handler.proceed();
						}
					});

					builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
						                    int which) {
							handler.cancel();
						}
					});

					final AlertDialog dialog = builder.create();
					dialog.show();

				}catch (Exception handlerError){
					if (bDisplayLog) {
						Log.e(LOG_ID, "---- onReceivedSslError : " + handlerError.getMessage());
					}
					// If building or showing the dialog throws, the load is cancelled so the
					// handler is still answered.
					handler.cancel();
				}

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (bDisplayLog) { Log.i(LOG_ID, "---- setWebChromeClient.onPageFinished " + url); }
				// After the activity is destroyed the dialog and page injection are skipped.
				if (isDestroyed() ) { return; }
				pdWait.dismiss();

				// Produces text such as "ANDROID:13,BUILD:42,DISPLAY:4.3.1" from the OS release
				// and the build's version code and name.
				String ZENVAVAN_VERSION = "ANDROID:" + Build.VERSION.RELEASE + ",BUILD:" + BuildConfig.VERSION_CODE + ",DISPLAY:" + BuildConfig.VERSION_NAME;

				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(view.getContext());
				// "not_registered" is sent when no registration ID has been stored yet.
				String appToken = sharedPrefs.getString("registrationID", "not_registered");

				// Fills the page elements with these ids if they exist; on a page without them the
				// script fails inside the page only, and void(0) keeps the page from being
				// replaced by the expression result.
				view.loadUrl( "javascript: document.getElementById('inputZenvaVanVersion').value='" + ZENVAVAN_VERSION + "'; void(0);" );
				view.loadUrl( "javascript: document.getElementById('inputAppToken').value='" + appToken + "'; void(0);" );

				if (bDisplayLog) { Log.i("CMS_TECH", "APP_VERSION: " + ZENVAVAN_VERSION); }
				if (bDisplayLog) { Log.i("CMS_TECH", "NOTIFICATIONS:" + "\r\n" + "inputZenvaVanVersion: " + ZENVAVAN_VERSION + "\r\n" + "inputAppToken:" + appToken); }

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (bDisplayLog) { Log.i(LOG_ID, "---- setWebChromeClient.shouldOverrideUrlLoading " + url); }

				// blob: returns false so the WebView loads it itself after the toast; every other
				// branch returns true, meaning the app handled the URL.
				if(url.startsWith("blob:")) {
					Toast.makeText(ScanBrowser.this, "TODO: BLOB IN NEW TAB" , Toast.LENGTH_LONG).show();
					return false;
				} else if (url.startsWith("mailto:")) {
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
					startActivity(intent);
				} else if (url.startsWith("ftp:")) {
					if (bDisplayLog) { Log.i(LOG_ID, "---- setWebChromeClient.shouldOverrideUrlLoading ATTEMPTING FTP " + "\n" + Uri.parse(url).toString()); }

					try {
						// FTP links are sent to the Chrome app only; when it is missing, the URL
						// is copied to the clipboard and a dialog explains this.
						Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // CALLING startActivity() FROM OUTSIDE OF AN ACTIVITY CONTEXT REQUIRES THE FLAG FLAG_ACTIVITY_NEW_TASK
						i.setPackage("com.android.chrome");
						view.getContext().startActivity(i);

					} catch (ActivityNotFoundException e) {
						//----------------------
						// NO APP WAS FOUND TO OPEN THE URL
						ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

						if (clipboard == null) { return true; }

						ClipData clip = ClipData.newPlainText("FTP site", url);
						clipboard.setPrimaryClip(clip);

						AlertDialog.Builder builderAlert = new AlertDialog.Builder(ScanBrowser.this);
						builderAlert.setTitle("CMS Request");
						builderAlert.setMessage("No app to open an FTP site was found.\n\nThe URL: " + url + "\nwas copied to the clipboard to paste manually in Chrome.");
						builderAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						builderAlert.setCancelable(false);
						builderAlert.show();
					}
				} else if (url.startsWith("bwstw:")) {

					// A bwstw: link carries the target field and the prompt as query parameters;
					// underscores in the prompt become spaces before it is URL-decoded.
					UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);

					String sField = sanitizer.getValue("field");
					String sPrompt = sanitizer.getValue("prompt");

					if(!TextUtils.isEmpty(sPrompt)) {
						sPrompt = sPrompt.replace("_", " ");
					}

					// Tells the next stwActiveField call to keep the field from this link instead
					// of the focused element.
					webScanner = true;

					if(bDisplayLog) {
						Log.i(LOG_ID, "                  START THE SCANNER DETECTED!");
					}
					if(bDisplayLog) {
						Log.i(LOG_ID, "                  Value = " + sField);
					}
					if(bDisplayLog) {
						Log.i(LOG_ID, "                  Prompt= " + sPrompt);
					}

					// A bwstw: field is always looked up in the top document, never inside an
					// iframe.
					ACTIVE_WEB_DOCUMENT = "document.";
					if((sField != null) && (!sField.isEmpty()) ) {
						ACTIVE_WEB_INPUT = sField;
					} else {
						ACTIVE_WEB_INPUT = "undefined";
					}

					if((sPrompt != null) && (!sPrompt.isEmpty()) ) {
						try {
							SCANNER_PROMPT = URLDecoder.decode(sPrompt, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							SCANNER_PROMPT = SCANNER_PROMPT_DEFAULT;
						}
					} else {
						SCANNER_PROMPT = SCANNER_PROMPT_DEFAULT;
					}

					startScanner();

				} else {
					// Any other URL is loaded in the same WebView, so navigation stays inside the
					// current tab.
					view.loadUrl(url);
				}

				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (bDisplayLog) { Log.i(LOG_ID, "---- onPageStarted : " + url); }
				runOnUiThread(new Runnable(){
					@Override
					public void run(){
						// The progress dialog is shown again for each page start unless the
						// activity is finishing.
						if (!isFinishing()) { pdWait.show(); }
					}
				});
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

				if (bDisplayLog) { Log.i(LOG_ID, "---- onReceivedError : " + errorCode + ' ' + description); }
				//-----------------------------------
				// ON THE FIRST HOST LOOKUP ERROR RETRY FROM THE CACHE
				if (errorCode == -2 && intLastErrorCode == 0) {
					intLastErrorCode = errorCode;
					// This cache mode stays on the view; goHome restores the preferred mode for
					// the main view.
					view.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
					view.loadUrl(failingUrl);
				} else {
					super.onReceivedError(view, errorCode, description, failingUrl);
				}

			}

			// The request-based callback forwards to the older one so both API levels share the
			// retry logic.
			@TargetApi(android.os.Build.VERSION_CODES.M)
			@Override
			public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
				// Redirect to deprecated method, so you can use it in all SDK versions
				onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
			}

			@Override
			public void onReceivedHttpAuthRequest(WebView view,
			                                      final HttpAuthHandler handler, final String host, final String realm)
			{
				String username = null;
				String password = null;

				// Stored credentials are reused only when the handler allows it and exactly a
				// username and a password are stored.
				boolean reuseHttpAuthUsernamePassword = handler
						.useHttpAuthUsernamePassword();

				if (reuseHttpAuthUsernamePassword && view != null) {
					String[] credentials = view.getHttpAuthUsernamePassword(host,
							realm);

					if (credentials != null && credentials.length == 2) {
						username = credentials[0];
						password = credentials[1];
					}
				}

				// With no reusable credentials the user is asked in a dialog; if view is null the
				// request is left unanswered.
				if (username != null && password != null) {
					handler.proceed(username, password);
				} else if (view != null) {
					showHttpAuthDialog(handler, host, realm, view);
				}
			}

			private void showHttpAuthDialog(final HttpAuthHandler handler, final String host, final String realm, final WebView webview) {

				LinearLayout layout = new LinearLayout(webview.getContext());
				final TextView lbUser = new TextView(webview.getContext());
				final EditText user = new EditText(webview.getContext());
				final TextView lbPass = new TextView(webview.getContext());
				final EditText pass = new EditText(webview.getContext());
				layout.setOrientation(LinearLayout.VERTICAL);

				lbUser.setText(getResources().getString(R.string.dialog_username));
				lbPass.setText(getResources().getString(R.string.dialog_password));

				layout.addView(lbUser);
				layout.addView(user);
				layout.addView(lbPass);
				layout.addView(pass);

				AlertDialog.Builder builder = new AlertDialog.Builder(webview.getContext());
				builder.setTitle("Please login")
						.setView(layout).setCancelable(false)
						.setPositiveButton(getResources().getString(R.string.common_ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {

										String username = user.getText().toString();
										String password = pass.getText().toString();

										// Stores nulls for this host and realm, so later
										// challenges find nothing reusable and show the dialog
										// again.
										webview.setHttpAuthUsernamePassword(host, realm, null, null);

										handler.proceed(username, password);
									}

								})
						.setNegativeButton(getResources().getString(R.string.dialog_cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
										handler.cancel();
									}
								});
				final AlertDialog dialog = builder.create();
				dialog.show();
			}
		});

		if (bDisplayLog) { Log.i(LOG_ID, "---- onCreateView loadURL"); }
		newTabWebView.loadUrl(url);
		BROWSER_VIEW.addView(newTabWebView);

		return newTabWebView;
	}

	// ESCAPES A VALUE SO IT CAN BE PLACED INSIDE A JAVASCRIPT STRING LITERAL
	private static String escapeForJavaScript(String value) {
		if (value == null) { return "null"; }
		StringBuilder escaped = new StringBuilder();
		// Escapes backslash, both quote kinds, CR, LF and the two Unicode line separators, which
		// would otherwise end a JavaScript string literal. Example: it's becomes it\'s; a null
		// value yields the text null.
		for (char c : value.toCharArray()) {
			switch (c) {
				case '\\': escaped.append("\\\\"); break;
				case '"': escaped.append("\\\""); break;
				case '\'': escaped.append("\\'"); break;
				case '\n': escaped.append("\\n"); break;
				case '\r': escaped.append("\\r"); break;
				case 0x2028: escaped.append("\\u2028"); break;
				case 0x2029: escaped.append("\\u2029"); break;
				default: escaped.append(c); break;
			}
		}
		return escaped.toString();
	}

	private void updateWebInput() {

		try {
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

			// textarea_append "1" appends the barcode on a new line in a textarea that already has
			// text; other values overwrite it.
			int NUMBER_OF_LINES = Integer.parseInt(sharedPrefs.getString("textarea_append", "1")); // default (textarea_append) is 1
			String suffixValue = sharedPrefs.getString("scan_suffix", "0")	;
			// Escaped once and reused in every script below, so quotes in a barcode cannot end the
			// string literals.
			String jsBarcode = escapeForJavaScript(BARCODE_RESULT);

			//-------------------------------------
			// SOLUTION 3 (SUPPORT MULTIPLE FIELD)
			if (ACTIVE_WEB_INPUT.equals("undefined")) {
				if (bDisplayLog) { Log.i(LOG_ID, "---- updateWebInput undefined SET FIRST input or textarea = " + BARCODE_RESULT); }
				ACTIVE_WEB_DOCUMENT = "document.";

				String TEXTAREA_INGREDIENT = "  myFields = document.getElementsByTagName('textarea');   " +
				"for (i=0; i<myFields.length; i++) {     " +
				"myFields[i].value = \"" + jsBarcode + "\";     " +
				"bSuccess = myFields[i].name;     " +
				"break;   " +
				"}; ";

				// Append mode: a non-empty textarea gets a newline plus the barcode, an empty one
				// gets just the barcode.
				if (NUMBER_OF_LINES == 1) {
					TEXTAREA_INGREDIENT = "  myFields = document.getElementsByTagName('textarea');   " +
							"for (i=0; i<myFields.length; i++) {     " +

							"var stwCurrentVal = myFields[i].value;" +
							"   if (stwCurrentVal.length > 0) {       " +
							"myFields[i].value = myFields[i].value + \"\\n" + jsBarcode + "\";     " +
							"} else {      " +
							"myFields[i].value = \"" + jsBarcode + "\";     " +
							"}" +
							";     " +

							"bSuccess = myFields[i].name;     " +
							"break;   " +
							"}; ";

				}

				// The trailing stwSetScanResult() call makes bSuccess the value of the script,
				// which evaluateJavascript hands to the callback.
				String ingredient = "var i; " +
				"var bSuccess = '';" +
				"var myFields = document.getElementsByTagName('input'); " +
				"for (i=0; i<myFields.length; i++) {  " +
					  "if(myFields[i].type==\"text\") {" + "    myFields[i].value = \"" + jsBarcode + "\";     bSuccess = myFields[i].name;     break;   };   " +
					  "if(myFields[i].type==\"search\") {" + "    myFields[i].value = \"" + jsBarcode + "\";     bSuccess = myFields[i].name;     break;   }; " +
				"}; " +
				"if(bSuccess.length == 0) {  " + TEXTAREA_INGREDIENT + " }; " +
				"function stwSetScanResult(){ return bSuccess; } stwSetScanResult();";

				ACTIVE_BROWSER.evaluateJavascript(ingredient, new ValueCallback<String>() {
					@Override
					public void onReceiveValue(String s) {

						// The result arrives JSON-encoded, so quotes are stripped; for example
						// "\"qty\"" becomes qty and an empty name gives an empty string.
						String sInput = s.replace("\"", "");

						if(sInput.length() > 0) {

							if (bDisplayLog) {
								Log.i(LOG_ID, "---- updateWebInput SET 001 " + ACTIVE_WEB_INPUT + " RESULT = " + sInput);
							}

							// The found name replaces "undefined" so moveToNextField knows which
							// field was filled.
							ACTIVE_WEB_INPUT = sInput;

							// scan_suffix "3" moves focus to the next input; other values go to
							// updateWebSubmission for submit, custom script or nothing.
							if (suffixValue.equals("3")) {
								moveToNextField(sInput);
							} else {
								updateWebSubmission(BARCODE_RESULT);
							}

						} else {

							if(bDisplayLog) { Log.i(LOG_ID, "---- updateWebInput 002 SET FIRST RESULT = " + s); }

							//---- CLIPBOARD SUPPORT WHEN THERE ARE NO FIELDS TO POPULATE
							if(!suffixValue.equals("2")) {
								ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
								if (clipboard == null) { return; }

								ClipData clip = ClipData.newPlainText("Barcode Scan", BARCODE_RESULT);
								clipboard.setPrimaryClip(clip);

								ScanBrowser.this.runOnUiThread(new Runnable() {
									public void run() {

										if (bDisplayLog) {
											Log.i(LOG_ID, "---- evaluateJavascript.updateWebInput ");
										}

										AlertDialog.Builder builderAlert = new AlertDialog.Builder(ScanBrowser.this);
										builderAlert.setTitle("CMS Request");
										builderAlert.setMessage("No field to set the barcode result was found on this web page.\n\nThe barcode \n" + BARCODE_RESULT + "\nwas copied to the clipboard to paste manually.");
										builderAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
											}
										});
										builderAlert.setCancelable(false);
										builderAlert.show();

									}
								});
							}
						}

					}
				});

				if (bDisplayLog) { Log.i(LOG_ID, ingredient); }
				if (bDisplayLog) { Log.i(LOG_ID, "---- / "); }

			} else {
				if (bDisplayLog) { Log.i(LOG_ID, "---- updateWebInput 99 SET " + ACTIVE_WEB_INPUT + " = " + BARCODE_RESULT); }

				// For a textarea in append mode the barcode is added on a new line; inputs are
				// always overwritten.
				String SINGLELINE = "    stwField[0].value = \"" + jsBarcode + "\"; ";
				if (NUMBER_OF_LINES == 1) { SINGLELINE =
						"  var stwCurrentVal = stwField[0].value; " +
						"  if (stwCurrentVal.length > 0) { " +
						"    stwField[0].value = stwField[0].value + \"\\n" + jsBarcode + "\"; " +
						"  } else {" +
						"    stwField[0].value = \"" + jsBarcode + "\";" +
						" } ";
				}

				// The leading "javascript:" is parsed as a statement label and has no effect;
				// errors such as a missing field are caught in the page, so bSuccess simply stays
				// false.
				String javaScript = "javascript: var bSuccess = false; " +
						"try { " +
						"  var stwField = " + ACTIVE_WEB_DOCUMENT + "getElementsByName(" + "'" + escapeForJavaScript(ACTIVE_WEB_INPUT) + "');" +
						" var stwFieldTag = stwField[0].tagName; " +
						"  if (stwFieldTag.toUpperCase() === \"TEXTAREA\") { " +
						"    " + SINGLELINE +
						"   } else {" +
						"    " + "stwField[0].value = \"" + jsBarcode + "\";" +
						"   " + "}; " +
						"  bSuccess = true; " +
						" } catch(e) { " +
						" }; " +
						"(function() { return bSuccess; })();";

				ACTIVE_BROWSER.evaluateJavascript(javaScript, new ValueCallback<String>() {
					@Override
					public void onReceiveValue(String s) {
						if (bDisplayLog) { Log.i(LOG_ID, "---- updateWebInput SET " + ACTIVE_WEB_INPUT + " RESULT = " + s); }
						// The callback does not look at bSuccess, so the follow-up action runs
						// even when no field was set.
						if (suffixValue.equals("3")) {
							moveToNextField(ACTIVE_WEB_INPUT);
						} else {
							updateWebSubmission(BARCODE_RESULT);
						}
					}
				});

				if (bDisplayLog) { Log.i(LOG_ID, javaScript); }
				if (bDisplayLog) { Log.i(LOG_ID, "---- / "); }
			}
		} catch (Exception e) {
			if (bDisplayLog) { Log.e(LOG_ID, "---- updateWebInput ERROR: " + e.getMessage()); }
		}
	}

	private void moveToNextField(String sCurrentField) {
		// Focuses the input that follows the named field in document order, deferred with
		// setTimeout 0; textareas are not in that list. After the script, repeat_scan "1" starts
		// the next scan, chaining scans field by field.
		if (bDisplayLog) { Log.i(LOG_ID, "---- moveToNextField  FROM = " + sCurrentField); }
		//----------------------------------------------------------
		// SHIFT CLICK (FOCUS) TO THE NEXT INPUT FIELD (THIS SOLUTION DOES NOT WORK FOR TEXT AREA)
		String doWork = "var ins = document.getElementsByTagName(\"input\"); var selectionDiv = document.getElementsByName(\"" + escapeForJavaScript(sCurrentField) + "\")[0]; for (var i = 0; i < ins.length; i++) {    if (ins[i] == selectionDiv) {       var next = ins[i + 1];       window.setTimeout(function () { next.focus(); }, 0);    } } ";
		ACTIVE_BROWSER.evaluateJavascript(doWork, new ValueCallback<String>() {
			@Override
			public void onReceiveValue(String s) {
				if (bDisplayLog) { Log.i(LOG_ID, "---- moveToNextField  RESULT = " + s); }

				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ScanBrowser.this);
				int WEB_SETTING_REPEAT_SCAN = Integer.parseInt(sharedPrefs.getString("repeat_scan", "0"));
				if (WEB_SETTING_REPEAT_SCAN == 1) { startScanner(); }
			}
		});
	}

	//-------------------------------------
	// SOLUTION 2 (SUPPORT 2x)
	private void updateWebSubmission(String sInput) {

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		String suffixValue = sharedPrefs.getString("scan_suffix", "0")	;
		if (bDisplayLog) { Log.i(LOG_ID, "****** Scan suffix = " + suffixValue); }

		// scan_suffix picks the follow-up: "1" submits, "2" runs the script stored in the
		// javascript preference, and any other value does nothing here.
		switch (suffixValue) {
			case "1": // SUBMIT
				if (bDisplayLog) { Log.i(LOG_ID, "****** Attempting to Submit after scan"); }
				// Submits the first form of the document the barcode was written to, which may be
				// an iframe document.
				String postPageScript =  "javascript: " + ACTIVE_WEB_DOCUMENT + "forms[0].submit();";
				if (bDisplayLog) { Log.i(LOG_ID, postPageScript); }

				if (bDisplayLog) { Log.i(LOG_ID, "---- updateWeb.evaluteJavascript form.submit"); }
				ACTIVE_BROWSER.evaluateJavascript(postPageScript, null);
				if (bDisplayLog) { Log.i(LOG_ID, "****** Submit after scan complete"); }
				break;
			case "2": // JAVASCRIPT
				if (bDisplayLog) { Log.i(LOG_ID, "****** Attempting JavaScript after scan"); }
				String jsCode = sharedPrefs.getString("javascript", "");
				String javaScriptToCall = "javascript: " + jsCode;
				// Every occurrence of the placeholder is replaced by the escaped barcode. Example:
				// a stored script alert('stwbarcode') with barcode 12'3 becomes alert('12\'3').
				javaScriptToCall = javaScriptToCall.replace("stwbarcode",escapeForJavaScript(sInput));
				if (bDisplayLog) { Log.i(LOG_ID, "JAVASCRIPT TO CALL: " + javaScriptToCall);}
				ACTIVE_BROWSER.evaluateJavascript(javaScriptToCall, null);

				break;
			default:
				if (bDisplayLog) { Log.i(LOG_ID, "****** Scan is 'Do Nothing'"); }
				break;
		}

	}

	//-------------------------------------
	public String formatScannerresult(String strScannerResult) {

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// These settings are stored as strings; text that is not a number throws
		// NumberFormatException to the caller.
		int stripEnd = Integer.parseInt(sharedPrefs.getString("scan_stripend", "0")); // default (strip_end) is 0
		int strFront = Integer.parseInt(sharedPrefs.getString("scan_stringfront", "0")); // default (strFront) is 0

		//----------------------
		// STRIP EXTRA INFO FROM CODE 39 AND OTHERS
		if (strScannerResult != null && strScannerResult.length() > 0 ) {
			// Trimming happens in this order: end, then front, then separators, then prefix and
			// suffix. A result no longer than the trim count is left whole. Example: stripEnd 1
			// and strFront 2 turn AB12345X into AB12345, then 12345.
			if (strScannerResult.length() > stripEnd) {
				strScannerResult = strScannerResult.substring(0, strScannerResult.length() - stripEnd);
			}
		}

		//----------------------
		// STRIP FRONT DATA
		if(strScannerResult != null && strScannerResult.length() > 0) {
			if(strScannerResult.length() > strFront) {
				strScannerResult = strScannerResult.substring(strFront);
			}
		}

		//----------------------------
		// NON PRINTING CHARACTERS
		int intNonPrinting = Integer.parseInt(sharedPrefs.getString("hidden_characters", "0")); // default (hidden_characters) is 0
		if(strScannerResult != null && strScannerResult.length() > 0) {
			// Any positive setting removes the separators; only 1 shows them as tags. Example: 1
			// turns A<GS char>B into A<GS>B, while 2 turns it into AB.
			if(intNonPrinting > 0) {
				String rs = Character.toString((char) 30); // ASCII + Decimal code for RECORD SEPARATOR
				String gs = Character.toString((char) 29); // ASCII + Decimal code for GROUP SEPARATOR
				String fs = Character.toString((char) 28); // ASCII + Decimal code for FILE SEPARATOR
				String us = Character.toString((char) 31); // ASCII + Decimal code for UNIT SEPARATOR

				String rsString = "";
				String gsString = "";
				String fsString = "";
				String usString = "";

				switch (intNonPrinting) {
					case 0: // NONE
						break;
					case 1: // SHOW
						rsString = "<RS>"; // RECORD SEPARATOR
						gsString = "<GS>"; // GROUP SEPARATOR
						fsString = "<FS>"; // FILE SEPARATOR
						usString = "<US>"; // UNIT SEPARATOR
						break;
				}

				strScannerResult = strScannerResult.replace(gs, gsString); // GROUP SEPARATOR
				strScannerResult = strScannerResult.replace(fs, fsString); // FILE SEPARATOR
				strScannerResult = strScannerResult.replace(rs, rsString); // RECORD SEPARATOR
				strScannerResult = strScannerResult.replace(us, usString); // UNIT SEPARATOR

			}
		}

		//----------------------
		// BARCODE RESULT PREFIX
		String barcodePrefix = sharedPrefs.getString("scan_resultprefix", "");
		// A null result is joined as the text "null"; an empty prefix or suffix adds nothing.
		String strSuccess = barcodePrefix + strScannerResult;

		//----------------------
		// BARCODE RESULT SUFFIX
		String barcodeSuffix = sharedPrefs.getString("scan_resultsuffix", "");
		strSuccess = strSuccess + barcodeSuffix;

		if (bDisplayLog) { Log.i(LOG_ID, "****** FORMAT: " + strSuccess); }
		return strSuccess;
	}

	//----------------------------------------------------------------------------------------------------------------------------------
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// ACTIVE_TASK, not requestCode, decides whether this result belongs to a scan or to a file
		// upload.
		if (bDisplayLog) { Log.i(LOG_ID, "---- onActivityResult " + resultCode); }

		switch(ACTIVE_TASK) {						// -1 = Nothing | 0 = Scan | 1 = fileupload
			case 0:
			//====================
			// SCANNER PROCESSING

				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
				// Each engine returns its result differently, so the engine preference must match
				// the one startScanner used for this scan.
				int intScanner = Integer.parseInt(sharedPrefs.getString("scanner_engine", "0"));

				switch(intScanner) {
					case 0:
						int intUseJourneyScanner = Integer.parseInt(sharedPrefs.getString("use_journeyscanner", "1")); // default (use_journeyscanner) is 1
						// The embedded scanner returns "result" under BARCODE_SCAN_REQUEST; a
						// cancel or any other request returns before the field script is injected.
						if (intUseJourneyScanner == 0) {
							// EMBEDDED BARCODE SCANNER
							if (bDisplayLog) { Log.i(LOG_ID, "---- onActivityResult.EMBEDDED BARCODE SCANNER"); }
							try {
								super.onActivityResult(requestCode, resultCode, intent);

								if (requestCode == BARCODE_SCAN_REQUEST && resultCode == RESULT_OK) {
									BARCODE_RESULT = intent.getStringExtra("result");          // Barcode as string data
									// Scan-to-configure barcodes are handled by their own dialog
									// and end processing here.
									if (scantoConfigure(BARCODE_RESULT)) {  return; }
									BARCODE_RESULT = formatScannerresult(BARCODE_RESULT);
								} else { return; }
							}
							catch (Exception e) {
								Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
							}
						} else {
							// GOOGLE - ZXING
							IntentResult zxingScanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

							// parseActivityResult returns null for request codes that are not the
							// integrator's; a null content means the scan was cancelled.
							if (zxingScanResult != null) {
								if (zxingScanResult.getContents() == null) { return; }

								if (scantoConfigure(zxingScanResult.getContents())) { return; }
								BARCODE_RESULT = formatScannerresult(zxingScanResult.getContents());

							}

						}
						break;
					case 1:
					case 99:

						if (bDisplayLog) { Log.i(LOG_ID, "---- onActivityResult.BARCODESCANNER"); }
						// Engines 1 and 99 answer request code 0 with the text in SCAN_RESULT;
						// cancelling returns before any injection.
						if (requestCode == 0) {
							if (resultCode != RESULT_OK) { return; }

							if (scantoConfigure(intent.getStringExtra("SCAN_RESULT"))) { return; }
							cSubscribe.addScan(this);
							BARCODE_RESULT = formatScannerresult(intent.getStringExtra("SCAN_RESULT"));
						}

						break;
					case 2:
						if (bDisplayLog) { Log.i(LOG_ID, "---- onActivityResult.SCANNER_PLUS"); }
						// Engine 2 takes the same route but does not check for scan-to-configure
						// barcodes.
						if (requestCode == 0) {
							if (resultCode != RESULT_OK) { return; }

							cSubscribe.addScan(this);
							BARCODE_RESULT = formatScannerresult(intent.getStringExtra("SCAN_RESULT"));
						}
						break;
					default:
						break;
				}

				// scan_suffix "6" skips field filling and loads append_url with the encoded
				// barcode appended, for example A B/1 as A%20B%2F1.
				if(sharedPrefs.getString("scan_suffix", "0").equals("6")) { // LOAD URL WITH THE BARCODE APPENDED
					String strURL = sharedPrefs.getString("append_url", "") + Uri.encode(BARCODE_RESULT, "utf-8");
					ACTIVE_BROWSER.loadUrl(strURL);
				} else {

					// The injected script finds the focused element, descends one level into a
					// focused iframe, and calls stwActiveField with "prefix|name", such as
					// "document.|sku" or "document.getElementById('f1').contentDocument.|sku".
					if (bDisplayLog) { Log.i(LOG_ID, "---- onActivityResult.loadURL"); }
					// LOAD THE JAVASCRIPT TO SHOW THE BARCODE IN THE ACTIVE FIELD
					ACTIVE_BROWSER.loadUrl("javascript:(function () { var myElement = document.activeElement; var sReturn = 'field'; if (myElement.tagName.toUpperCase() === \"IFRAME\") {    frameID = myElement.id;    sReturn = \"document.getElementById('\" + frameID + \"').contentDocument.\"; " +
							"    var textField = document.getElementById(frameID).contentDocument.activeElement;    sReturn = sReturn + \"|\" + textField.name;  } else {   sReturn = 'document.|' + myElement.name; } window.scantowebjs.stwActiveField(sReturn);} ) ()");
				}
				break;

			case 1:
			//=====================
			// PICTURE PROCESSING

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

					Uri[] results=null;

					// results stays null unless the chooser returned OK; the camera returns no
					// intent, so mCM is used, while the picker returns the picked item's data
					// string.
					if(resultCode == RESULT_OK && requestCode == FCR) {
						if(mUMA == null){ return; }

						if(intent == null) {
							//-- Capture photo
							if(mCM != null) {
								results = new Uri[]{Uri.parse(mCM)};
							}

						} else {
							//-- Select image
							String dataString = intent.getDataString();
							if(dataString != null) {
								results = new Uri[]{Uri.parse(dataString)};
							}
						}
					}

					// The callback is answered even on cancel and then cleared, which lets the
					// page open the chooser again.
					mUMA.onReceiveValue(results);
					mUMA = null;

				} else {

					// Before Lollipop the single-URI callback is answered with the picked URI, or
					// null on cancel.
					if(requestCode == FCR) {
						if (mUM == null) { return; }

						Uri result = null;

						if(intent != null) {
							if(resultCode == RESULT_OK) {
								result = intent.getData();
							}
						}

						mUM.onReceiveValue(result);
						mUM = null;
					}
				}

				break;
		}

		super.onActivityResult(requestCode, resultCode, intent);
		if (bDisplayLog) { Log.i(LOG_ID, "---- onActivityResult <- FINISHED! "); }
	}

	//----------------------------------------------------------------------------------------------------------------------------------

	boolean bDuplicate;

	private void startScanner() {

		if (bDisplayLog) { Log.i(LOG_ID, "---- startScanner()"); }

		// Marks the next activity result as scan output.
		ACTIVE_TASK = 0;	// ACTIVATE THE SCANNER

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		int intScanner = Integer.parseInt(sharedPrefs.getString("scanner_engine", "0"));
		// duplicate_scan "1" turns on the duplicate check; stwActiveField later overwrites
		// bDuplicate with the check's outcome, and the next startScanner reloads it.
		int intDuplicate = Integer.parseInt(sharedPrefs.getString("duplicate_scan", "0"));	//-- Duplicate scan check

		//----------
		// PRIMARY:
		bDuplicate = (intDuplicate == 1);

		switch (intScanner) {
			case 0: // PRIMARY SCANNER
				int intUseJourneyScanner = Integer.parseInt(sharedPrefs.getString("use_journeyscanner", "1")); // default (use_journeyscanner) is 1
				// use_journeyscanner "0" picks the embedded LivePreviewActivity; any other value
				// uses the ZXing integrator.
				if (intUseJourneyScanner == 0) { // EMBEDDED
					startActivityForResult(new Intent(ScanBrowser.this, LivePreviewActivity.class), BARCODE_SCAN_REQUEST);
				} else { // ZXING

					// The integrator launches ios_scanner as its capture screen and returns
					// through its own request code, read by parseActivityResult.
					IntentIntegrator integrator = new IntentIntegrator(ScanBrowser.this);
					integrator.setCaptureActivity(ios_scanner.class);
					integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
					integrator.setPrompt(SCANNER_PROMPT);
					// camera_pos is parsed as the camera id, so "0" selects the first camera
					// reported by the device.
					integrator.setCameraId(Integer.parseInt(sharedPrefs.getString("camera_pos", "0")));
					integrator.setBarcodeImageEnabled(true);
					String scannerBeep = sharedPrefs.getString("scanner_beep", "1"); // default (scanner_beep) is 1
					if (scannerBeep.equals("1")) {
						integrator.setBeepEnabled(true);
					} else {
						integrator.setBeepEnabled(false);
					}

					Collection<String> uniqueFormats = IntentIntegrator.ALL_CODE_TYPES;

					int intBarcodeTypes = Integer.parseInt(sharedPrefs.getString("barcode_type", "0")); // default (barcode_type) is 0

					List<String> singleCodeType = new ArrayList<>();

					// barcode_type 0 allows all formats, 1 QR only, 2 Data Matrix only, 3 1D
					// formats and 4 product codes; other values keep all formats.
					switch (intBarcodeTypes) {
						case 0:
							uniqueFormats = IntentIntegrator.ALL_CODE_TYPES;
							break;
						case 1:
							singleCodeType.add("QR_CODE");
							uniqueFormats = singleCodeType;
							break;
						case 2:
							singleCodeType.add("DATA_MATRIX");
							uniqueFormats = singleCodeType;
							break;
						case 3:
							uniqueFormats = IntentIntegrator.ONE_D_CODE_TYPES;
							break;
						case 4:
							uniqueFormats = IntentIntegrator.PRODUCT_CODE_TYPES;
							break;
					}

					// This later call replaces the all-formats list set earlier.
					integrator.setDesiredBarcodeFormats(uniqueFormats);
					integrator.initiateScan();
				}
				break;
			case 1:

				// If the external scanner app cannot be started, an error screen opens with a link
				// to install it.
				try {
					Intent intent = new Intent("com.google.zxing.client.android.SCAN");
					intent.setPackage("com.google.zxing.client.android");
					startActivityForResult(intent, 0);
				} catch (Exception e) {
					//-----------------------------------
					// PASS THE MARKETPLACE TO ERROR PAGE
					String PACKAGE_NAME = "com.google.zxing.client.android";
					String url = "market://details?id=" + PACKAGE_NAME;
					Intent intent = new Intent(ScanBrowser.this,scanerror.class);
					intent.putExtra("SCANNER",url);
					startActivity(intent);
				}

				break;
			case 2: // S.ROWEN BARCODESCANNER
				Intent intent = getPackageManager().getLaunchIntentForPackage("com.srowen.bs.android");
				// A null launch intent means the app is not installed, and then no scan starts.
				if (intent != null) {
					intent.setPackage("com.srowen.bs.android");
					startActivityForResult(intent, 0);
				}
				break;
			case 99:
				// Engine 99 uses the scanner_testing activity with request code 0, handled
				// alongside engine 1.
				Intent scanner_testing = new Intent(ScanBrowser.this, scanner_testing.class);
				startActivityForResult(scanner_testing, 0);
				break;
			default:
				break;
		}
	}

	public static boolean stringContainsItemFromList(String string, String[] list) {
		// Substring match that returns on the first hit; an empty array gives false and an empty
		// item matches any string.
		for (int i = 0; i < list.length; i++) {
			if(string.contains(list[i])) {
				return true;
			}
		}
		return false;
	}


	//------------------------------------------------------------- HELPER FUNCTIONS
	public void openPrinter() {
		// Prints whatever page the active browser shows, using default print attributes.
		PrintManager printManager = (PrintManager) this.getSystemService(Context.PRINT_SERVICE);
		PrintDocumentAdapter printAdapter = ACTIVE_BROWSER.createPrintDocumentAdapter("CMS Request");

		PrintAttributes.Builder printAttrBuilder = new PrintAttributes.Builder();

		if(printManager != null) {
			printManager.print("CMS Request Document", printAdapter, printAttrBuilder.build());
		}

	}

	private void setButtons(int iNum) {
		// 0 styles the main tab as active and disables the close button; 1 shows the tab controls
		// and enables closing; other values change nothing.
		switch (iNum) {
			case 0: // SET CMS BROWSER AS ACTIVE TAB
				btnCMS.setBackground(getDrawable(R.drawable.main_active));
				btnTAB1.setBackground(getDrawable(R.drawable.inactive_tab));
				btnTAB1CLOSE.setImageDrawable(getDrawable(R.drawable.inactive_close));
				btnTAB1CLOSE.setEnabled(false);

				break;
			case 1: // SET BROWSER TAB AS ACTIVE TAB
				btnTAB1.setVisibility(View.VISIBLE);
				btnTAB1CLOSE.setVisibility(View.VISIBLE);
				btnCMS.setBackground(getDrawable(R.drawable.main_notactive));
				btnTAB1.setBackground(getDrawable(R.drawable.active_tab));

				btnTAB1CLOSE.setImageDrawable(getDrawable(R.drawable.active_close));
				btnTAB1CLOSE.setEnabled(true);

				break;
		}

	}

	/**
	 * Exposed to page script as window.scantowebjs. Its methods are called on a WebView background
	 * thread, so UI work is posted to the UI thread.
	 */
	public class MyJavaScriptInterface {
		public MyJavaScriptInterface() {
		}

		@SuppressWarnings("unused")
		@JavascriptInterface
		public void scanbarcode(String str) {
			// The prompt is stored before the post so startScanner sees it when it runs on the UI
			// thread.
			SCANNER_PROMPT = str;
			ScanBrowser.this.runOnUiThread(new Runnable() {
				public void run() {
					if (bDisplayLog) { Log.i(LOG_ID, "---- MyJavaScriptInterface.scanbarcode " + SCANNER_PROMPT); }
					startScanner();
				}
			});
		}

		@SuppressWarnings("unused")
		@JavascriptInterface
		public void stwActiveField(final String jsResult) {
			if (bDisplayLog) { Log.i(LOG_ID, "---- MyJavaScriptInterface.stwActiveField  ******************************************"); }
			if (bDisplayLog) { Log.i(LOG_ID, "---- MyJavaScriptInterface.stwActiveField  " + jsResult); }
			if (bDisplayLog) { Log.i(LOG_ID, "---- MyJavaScriptInterface.stwActiveField  ******************************************"); }

			// After a bwstw: link the link's field is kept for exactly one scan; otherwise the
			// focused field reported by the page becomes the target.
			if(webScanner != true) {		// THE FIELD WAS NOT ALREADY SET BY A bwstw: LINK

					// "document.|sku" yields prefix "document." and field "sku"; without a second
					// token the field becomes "undefined", so updateWebInput searches for a field.
					StringTokenizer tokens = new StringTokenizer(jsResult, "|");
					String sDocument = tokens.nextToken();
					String sInput = tokens.hasMoreTokens() ? tokens.nextToken() : "undefined";

					ACTIVE_WEB_DOCUMENT = sDocument;
					ACTIVE_WEB_INPUT = sInput;
			} else {
				webScanner = false;				// ONLY KEEP THE bwstw: FIELD FOR ONE SCAN
			}

			ScanBrowser.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (bDisplayLog) { Log.i(LOG_ID, "---- MyJavaScriptInterface.stwActiveField  " + jsResult); }
					if (bDisplayLog) { Log.i(LOG_ID, "---- MyJavaScriptInterface.stwActiveField ACTIVE FIELD || " + ACTIVE_WEB_INPUT); }

					// The duplicate check runs only when enabled; the result of
					// oData.duplicateCheck decides whether the warning is shown instead of filling
					// the field.
					if (bDuplicate) {
						oData.open();
						bDuplicate = oData.duplicateCheck(BARCODE_RESULT);
						oData.close();
						if (bDuplicate) {					// DUPLICATE
							String warning = "This value is a duplicate scan:" + "\n" + BARCODE_RESULT + "\n\n";
							AlertDialog.Builder builder = new AlertDialog.Builder(ScanBrowser.this);
							// Stop drops this scan, Ignore fills the field anyway, and Reset calls
							// resetDuplicate on the store before filling.
							builder.setTitle("CMS Request").setMessage(warning)
									.setPositiveButton("Stop", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {}
									}).setNegativeButton("Ignore and conitnue", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											updateWebInput();
										}
									}).setNeutralButton("Reset then continue", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											oData.open();
											oData.resetDuplicate();
											oData.close();
											Toast.makeText(getApplicationContext(), "Duplicate store cleared", Toast.LENGTH_LONG).show();
											updateWebInput();
										}
									}).setCancelable(false).setOnKeyListener(new DialogInterface.OnKeyListener() {
										// Consuming every key, Back included, together with
										// setCancelable(false), forces one of the three buttons to
										// be chosen.
										@Override
										public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
											return true;
										}
									});
							AlertDialog alert = builder.create();
							alert.show();
						} else {							// NO DUPLICATE
							updateWebInput();
						}
					} else {								// DUPLICATE CHECK IS OFF
						updateWebInput();
					}
				}
			});
		}
	}

	/**
	 * Probes a URL with a GET and counts only HTTP 200 within three seconds as connected; the
	 * result is only logged.
	 */
	private static class wsSend extends AsyncTask<Void, Void, Void> {

		boolean bConnected = false;
		String sURL;

		private wsSend(String sURL) {
			this.sURL = sURL;
		}

		@Override
		protected Void doInBackground(Void... voids) {
			try {
				if (bDisplayLog) { Log.i("PRO_UPLOAD", "====================== SEND COMMANDS wsSendCommands.checkInternet Checking connection"); }
				// This static setting turns off redirects for all HttpURLConnection instances in
				// the process, so a redirect response counts as not connected.
				HttpURLConnection.setFollowRedirects(false);
				HttpURLConnection con =(HttpURLConnection) new URL(sURL).openConnection();
				con.setRequestMethod("GET");
				con.setConnectTimeout(3 * 1000);  // ADJUSTED TO 3 SECONDS
				con.setReadTimeout(3 * 1000);     // ADJUSTED TO 3 SECONDS
				bConnected =  (con.getResponseCode() == HttpURLConnection.HTTP_OK);
			} catch (SocketTimeoutException e) {
				if (bDisplayLog) { Log.i("PRO_UPLOAD", "====================== SEND COMMANDS wsSendCommands.checkInternet java.net.SocketTimeoutException " + Log.getStackTraceString(e)); }
				bConnected = false;
			} catch (IOException e) {
				if (bDisplayLog) { Log.i("PRO_UPLOAD", "====================== SEND COMMANDS wsSendCommands.checkInternet java.io.IOException " + Log.getStackTraceString(e)); }
				bConnected = false;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {

			if (bConnected) {
				// ONLY RUN IF A PHYSICAL CONNECTION WAS VALIDATED
				if (bDisplayLog) { Log.i("PRO_UPLOAD", "====================== SEND COMMANDS wsSendCommands.checkInternet INTERNET IS AVAILABLE"); }
			} else {
				if (bDisplayLog) { Log.i("PRO_UPLOAD", "====================== SEND COMMANDS wsSendCommands.checkInternet NOT AVAILABLE"); }
			}

		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

	}

	/**
	 * Downloads settings and stores them as preferences; status 0 means no line arrived, 1 means
	 * stored, -1 means failure. Only 1 and -1 show a dialog.
	 */
	private class wsGetconfiguration extends AsyncTask<Void, Void, Void> {
		String sURL;
		int SETTINGS_STATUS;
		Context context;
		ProgressDialog pdSettings;

		private wsGetconfiguration(String sURL, Context context) {
			this.sURL = sURL;
			SETTINGS_STATUS = 0;
			this.context = context;
			pdSettings = new ProgressDialog(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			System.out.println("Starting download");
			pdSettings.setMessage("Loading...");
			pdSettings.setTitle("Scan to Configure");
			pdSettings.setCancelable(true);
			pdSettings.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					//----------------------------
					// dialog cancelled ... leave the user on the loading screen
				}
			});

			pdSettings.show();
		}

		@Override
		protected Void doInBackground(Void... voids) {
			try {
				if (bDisplayLog) { Log.i(LOG_ID, "====================== wsGetconfiguration.doInBackground: " + sURL); }
				URL url = new URL(sURL);
				URLConnection connection = url.openConnection();
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));

				String inputLine;
				//  Log responses from the server
				while ((inputLine = in.readLine()) != null) {
					if (bDisplayLog) { Log.i(LOG_ID, "====================== wsGetconfiguration.doInBackground: RETURNED VALUE " + inputLine); }

					// A line starting with "NOT FOUND" stops reading and reports the barcode as
					// invalid.
					if(inputLine.startsWith("NOT FOUND")) {
						if (bDisplayLog) { Log.e("JSON", inputLine); }
						SETTINGS_STATUS = -1;
						return null;
					}

					// Each response line must be a whole JSON object; a line that does not parse
					// sets status -1, even after earlier lines were stored.
					JSONObject jsonObj = new JSONObject(inputLine);

					// Store every JSON key as a preference
					Iterator<String> iter = jsonObj.keys();
					SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();

					while(iter.hasNext()) {
						String key = iter.next();
						try {
							String value = jsonObj.get(key).toString();
							if (bDisplayLog) { Log.i(LOG_ID, "====================== wsGetconfiguration.doInBackground: JSON " + key + ' ' + value); }
							// Booleans are stored as "1" and "0" and other values as their text,
							// matching the string preferences parsed elsewhere. Example:
							// {"use_cached":true} stores use_cached as "1".
							if(value.equalsIgnoreCase("True")) {value = "1";}
							if(value.equalsIgnoreCase("False")) {value = "0";}
							prefs.putString(key, value);
						} catch (JSONException e) {
							Log.e("JSON", e.toString() + ' ' + jsonObj.toString());
						}
					}
					prefs.apply();
					// Status 1 is set after each stored line, so any line read successfully counts
					// as success unless a later line fails.
					SETTINGS_STATUS = 1;
				}

			} catch (JSONException e) {
				SETTINGS_STATUS = -1;
				Log.e("JSON", e.toString() );
			} catch (SocketTimeoutException e){
				SETTINGS_STATUS = -1;
			} catch (IOException e) {
				SETTINGS_STATUS = -1;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {

			pdSettings.dismiss();
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			switch(SETTINGS_STATUS) {
				case -1:
					//------------------------------------------------
					// PROVIDE ERROR MESSAGE TO THE SCAN AND CONTINUE
					builder.setTitle("Scan to Configure").setMessage("An error occurred or the Scan to Configure barcode is no longer valid.").setCancelable(false)
							.setNegativeButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								}
							});
					builder.create().show();
					break;
				case 1:

					builder.setTitle("Scan to Configure").setMessage("Finished, settings were downloaded and applied.").setCancelable(false)
							.setNegativeButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// Confirming reloads home so a downloaded home page and cache
									// setting take effect.
									goHome();
								}
							});
					builder.create().show();

					break;
				default:
					break;
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}

	public void goHome() {
		if(bDisplayLog) { Log.i(LOG_ID, "---- goHome()"); }
		// Marks the main tab active before loading; the main WebView is raised at the end even if
		// loading throws.
		setButtons(0);									// SET THE CMS BROWSER AS ACTIVE TAB
		try {
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ScanBrowser.this);

			int WEB_SETTING_USE_CACHED = Integer.parseInt(sharedPrefs.getString("use_cached", "0")); // default (WEB_SETTING_USE_CACHED) is 0
			// Reapplies the preferred cache mode, which also undoes the cache fallback set by
			// onReceivedError.
			if (WEB_SETTING_USE_CACHED == 1) {
				cmsMainWebView.getSettings().setAppCacheEnabled(true);
				cmsMainWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			} else {
				cmsMainWebView.getSettings().setAppCacheEnabled(false);
				cmsMainWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			}

			String url = sharedPrefs.getString("home_page", "NULL");
			if(bDisplayLog) { Log.i(LOG_ID, "---- goHome() home_page='" + url + "'"); }

			// A home page of four characters or fewer, "NULL" included, is replaced by the
			// default, and the default is written back to preferences.
			if(url.length() <= 4) {
				url = strDefaultURL;
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString("home_page", strDefaultURL);
				editor.apply();
			}

			if (url.equals("NULL")||url.equals("http://")||url.equals("https://")) {
				url = strDefaultURL;
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString("home_page", strDefaultURL);
				editor.apply();
			}

			// History is cleared before the home page loads, so Back does not walk the main tab's
			// earlier pages.
			cmsMainWebView.clearHistory();

			if (bDisplayLog) { Log.i(LOG_ID, "---- btnGoHome_OnClick.loadURL"); }
			cmsMainWebView.loadUrl(url);

		} catch (Exception e) {
			if(bDisplayLog) { Log.e(LOG_ID, "---- goHome " + e.getMessage()); }
		}
		ACTIVE_BROWSER = cmsMainWebView;					// SHOW THE CMS BROWSER
		ACTIVE_BROWSER.bringToFront();
	}

	private void redemptionCode( ) {
		// Collects a redemption code and email address and sends them to wsConfirmredeemcode for
		// validation.
		AlertDialog.Builder builder = new AlertDialog.Builder(ScanBrowser.this);
		builder.setTitle("CMS Request");
		builder.setMessage("Please enter a valid redemption code.");

		final EditText promoCode = new EditText(ScanBrowser.this);
		promoCode.setHint("Redemption code");

		final EditText mailAddress = new EditText(ScanBrowser.this);
		mailAddress.setHint("Email address");
		mailAddress.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		LinearLayout layout = new LinearLayout(ScanBrowser.this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(promoCode);
		layout.addView(mailAddress);

		builder.setView(layout);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				Editable strPromoCode = promoCode.getText();
				Editable strMailAddress = mailAddress.getText();

				// Both fields are required; an empty one closes the dialog without sending
				// anything.
				if(strPromoCode.length() == 0) { return; }
				if(strMailAddress.length() == 0) { return; }

				// The code and address are appended to the query string exactly as typed.
				String strURL = getResources().getString(R.string.webserver) + "scantoweb/v5/validateredemptioncode.ashx?v=" + strPromoCode + "&e=" + strMailAddress;
				new wsConfirmredeemcode(strURL, ScanBrowser.this).execute();
			}
		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		builder.show();
	}

	private boolean scantoConfigure(String contents) {
		// Barcodes shaped "STW::|id|name", such as STW::|42|Warehouse, give id 42 and name
		// Warehouse and offer to import those settings.
		if(contents.startsWith("STW::|")) {			// IF THE BARCODE HAS THIS HEADER IT IS A SCAN TO CONFIGURE BARCODE
			String strIncoming = contents.replace("STW::|", "");
			String[] parts = strIncoming.split("\\|");

			String configureid = parts[0];
			String configureName = parts[1];

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Scan to Configure")
					.setMessage(Html.fromHtml
							("A scan to configure barcode was read<br/><br/><b>" +
									configureName +
									"</b>" +
									"<br/><br/>Import these settings?")).setCancelable(false)
					.setPositiveButton("YES", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							downloadSettings(configureid);
						}
					}).setNegativeButton("NO", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							//-----------------------------------
							// NO ACTION NEEDED, SAME AS CANCEL
						}
					});

			builder.create().show();

			// Returning true makes onActivityResult stop for this barcode whether or not the user
			// accepts the import.
			return true;
		} else {
			return false;
		}
	}

	private void downloadSettings(String configureid) {
		// The configuration id is appended to the server base URL from resources.
		String strURL = getResources().getString(R.string.webserver) + "scantoweb/v5/stwgetconfiguration.ashx?configureid=" + configureid;
		new wsGetconfiguration(strURL, ScanBrowser.this).execute();
	}

	/**
	 * Checks a redemption code against the server; status 1 applies it through
	 * cSubscribe.setpreviousInstall, -1 reports failure, and both dialogs return to the home page.
	 */
	private class wsConfirmredeemcode extends AsyncTask<Void, Void, Void> {

		String sURL;
		int VALID_STATUS;
		Context context;

		private wsConfirmredeemcode(String sURL, Context context) {
			this.sURL = sURL;
			if (bDisplayLog) { Log.i(LOG_ID, sURL); }
			VALID_STATUS = 0;
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			System.out.println("Starting download");
		}

		@Override
		protected Void doInBackground(Void... voids) {
			try {
				if (bDisplayLog) { Log.i(LOG_ID, "====================== wsConfirmredeemcode.doInBackground: " + sURL); }
				URL url = new URL(sURL);
				URLConnection connection = (URLConnection) url.openConnection();
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));

				String inputLine;
				//  Log responses from the server
				while ((inputLine = in.readLine()) != null) {
					if (bDisplayLog) { Log.i(LOG_ID, "====================== wsConfirmredeemcode.doInBackground: RETURNED VALUE " + inputLine); }

					// Only a line starting with "SUCCESS:" can lead to status 1; other lines set
					// -1, but reading goes on, so a later success line still wins.
					if(inputLine.startsWith("SUCCESS:")) {
						if (bDisplayLog) { Log.e("JSON", inputLine); }

						inputLine.replace("SUCCESS:","");
						// Takes the text after the last '|'; with no '|' the whole line is used.
						String strEncoded = inputLine.substring(inputLine.lastIndexOf("|")+ 1);

						// DECODE: SHIFT THE CHARACTERS BACK BY 1 AND 2 ALTERNATELY
						String strDecode = "";
						int iCount = 0;
						for(int i = 0; i < strEncoded.length(); i++) {
							char ch = (char)((int)strEncoded.charAt(i) - 1 - iCount );
							strDecode += Character.toString(ch);
							iCount ++;
							if(iCount == 2 ) { iCount = 0; }
						}

						if (bDisplayLog) { Log.e("JSON", strDecode); }

						String strLocalDate = strDecode;
						try {
							// The decoded text must parse as an MM/dd/yyyy date for the code to be
							// applied; a parse failure sets status -1 and stops reading.
							SimpleDateFormat formater = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
							formater.parse(strLocalDate);
							if (bDisplayLog) { Log.e("JSON", "IS A DATE!"); }
							cSubscribe.setpreviousInstall(99.0, ScanBrowser.this.getApplicationContext());
							VALID_STATUS = 1;
							return null;
						} catch (ParseException e) {
							if (bDisplayLog) { Log.e("JSON", "NOT A VALID DATE... DO NOT PROVIDE A REDEMPTION AND WARN THE USER"); }
							VALID_STATUS = -1;
							e.printStackTrace();
							return null;
						}
					} else {

						if (bDisplayLog) { Log.e("JSON", inputLine); }	// THE SERVER DID NOT RETURN SUCCESS
						VALID_STATUS = -1;

					}
				}

			} catch (SocketTimeoutException e){
				VALID_STATUS = -1;
			} catch (IOException e) {
				VALID_STATUS = -1;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			switch(VALID_STATUS) {
				case -1:
					//------------------------------------------------
					// PROVIDE ERROR MESSAGE TO THE SCAN AND CONTINUE
					builder.setTitle("CMS Request").setMessage("An error occurred or the redemption code is no longer valid. Please note, only one valid code per device is allowed.").setCancelable(false)
							.setNegativeButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									goHome();
								}
							});
					builder.create().show();
					break;
				case 1:

					builder.setTitle("CMS Request").setMessage("Your valid redemption code was applied. Please note, it is no longer available.").setCancelable(false)
							.setNegativeButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									goHome();
								}
							});
					builder.create().show();

					break;
				default:
					break;
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}

	private File createImageFile() throws IOException {

		// Builds a name of the form img_<yyyyMMdd_HHmmss>_ from the current local time.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String timeStamp = sdf.format(new Date());

		String imageFileName = "img_"+timeStamp+"_";

		if (bDisplayLog) { Log.i(LOG_ID, "---- createImageFile " + imageFileName); }

		File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// createTempFile appends random digits and ".jpg", so two photos taken within the same
		// second still get distinct files in the public Pictures folder.
		File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);

		return imageFile;
	}

	private static cData oData;

	public void saveText(String content) {
		if (bDisplayLog) { Log.i(LOG_ID, "------ saveText"); }
		// The text is wrapped in newlines and SaveData adds one more, so "abc" is written as a
		// newline, abc and two newlines.
		content = "\n" + content + "\n";
		new SaveData().execute(content);
	}

	/**
	 * Appends text to scantoweb_log.txt at the root of external storage in the background; the
	 * outcome is only logged.
	 */
	private static class SaveData extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... text) {

			if (bDisplayLog) { Log.i(LOG_ID, "------ doInBackground"); }
			try {
				// Storage must be mounted writable; a read-only mount fails the write check and
				// returns false.
				if (!isExternalStorageReadable()) { return false; }
				if (!isExternalStorageWritable()) { return false; }

				String content = text[0] + "\n";
				File root = Environment.getExternalStorageDirectory();
				File logFile = new File(root, "scantoweb_log.txt");      // name of the log file
				// The file is created if missing; when creation fails the task returns false,
				// otherwise the text is appended to what is already there.
				if (!logFile.exists() && !logFile.createNewFile()) {
					return false;
				} else {
					FileWriter logWriter = new FileWriter(logFile, true);
					BufferedWriter out = new BufferedWriter(logWriter);        // adding content

					out.write(content);
					out.flush();
					out.close();
					if (bDisplayLog) { Log.i(LOG_ID, "File: " + logFile.getPath()); }
					if (bDisplayLog) { Log.i(LOG_ID, "Content: " + content); }
					return true; // SUCCESS
				}
			} catch (IOException e) {
				if (bDisplayLog) { Log.i(LOG_ID, "------ doInBackground IOException File write failed: " + e.toString()); }
				return false;
			} catch (Exception e) {
				if (bDisplayLog) { Log.i(LOG_ID, "------ doInBackground plain Exception: " + e.toString()); }
				return false;
			}
		}

		private boolean isExternalStorageWritable() {
			String state = Environment.getExternalStorageState();
			return Environment.MEDIA_MOUNTED.equals(state);
		}

		private boolean isExternalStorageReadable() {
			String state = Environment.getExternalStorageState();
			return (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state));
		}

		@Override
		protected void onPostExecute(Boolean bSuccess) {

			// Success and failure are only logged, so callers get no feedback.
			if(bSuccess) {
				if (bDisplayLog) { Log.i(LOG_ID, "------ onPostExecute SUCCESS"); }
			} else {
				if (bDisplayLog) { Log.i(LOG_ID, "------ onPostExecute failed..."); }
			}

		}
	}

}
