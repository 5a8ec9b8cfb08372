/*
 * Shows a website in a full-screen WebView and handles its links, popups and Back key, then
 * reports the device to a server. The start address is a default, replaced by the "pushurl" extra
 * or by the intent's data URI. UriWebViewClient keeps links on the site's own host in place and
 * sends other links to outside apps. UriChromeClient puts script-opened windows into mWebviewPop,
 * which is stacked over the main view in mContainer. After the page starts loading, the last
 * account name shaped like an e-mail address and the stored "RegId" are sent to the server by
 * GCMTask.
 */
package com.valmerio.batballa;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MainActivity extends Activity {

	/**
	 * Ends in "emailId=" so that GCMTask can append the encoded address directly, followed by
	 * "&regId=".
	 */
	String GCM_url = "http://www.cricket-portal.example/gcm/register.php?emailId=";

	private WebView mWebview, mWebviewPop;
	private RelativeLayout mContainer;
	private Context mContext;
	String linkUrl;

	private String target_url = "http://www.cricket-portal.example";
	/**
	 * Compared for exact equality with a link's host, so only this "www" host counts as the app's
	 * own site.
	 */
	private static final String target_url_prefix = "www.cricket-portal.example";

	public static final String PREFS_NAME = "GCMPreference";
	SharedPreferences mPrefs;

	String possibleEmail = "NA";
	RelativeLayout progressLayout;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Intent myIntent = getIntent(); // gets the previously created intent
		myIntent.getScheme();
		Bundle myBundle = myIntent.getExtras();

		if (myBundle != null) {
			myBundle.containsKey("inContest");
		}

		// Check if the Intent contains data.
		Uri myURI = getIntent().getData();
		if (myURI != null) {
			myURI.getQueryParameter("inContest");
		}

		// The push URL replaces the default address.
		if (myIntent.getStringExtra("pushurl") != null) {
			linkUrl = myIntent.getStringExtra("pushurl");
			target_url = linkUrl;
		}

		// This check runs after the push URL, so a data URI wins when the intent carries both.
		if (myIntent.getData() != null) {
			target_url = myIntent.getData().toString();
		}

		// Same preferences file as SplashScreen_Activity.PREFS_NAME; GCMTask reads "RegId" from it
		// on a background thread.
		mPrefs = getSharedPreferences(PREFS_NAME, 0);
		CookieManager.getInstance().setAcceptCookie(true);

		mWebview = findViewById(R.id.webview);
		mContainer = findViewById(R.id.webview_frame);
		progressLayout = findViewById(R.id.progress_layout);

		WebSettings webSettings = mWebview.getSettings();

		// Enable Web View Caching Manager
		mWebview.getSettings().setDomStorageEnabled(true);
		// 1024 * 1024 * 8 = 8,388,608 bytes, an 8 MB app cache.
		mWebview.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
		String appCachePath = getApplicationContext().getCacheDir()
				.getAbsolutePath();
		mWebview.getSettings().setAppCachePath(appCachePath);
		mWebview.getSettings().setAllowFileAccess(true);
		mWebview.getSettings().setAppCacheEnabled(true);
		mWebview.getSettings().setJavaScriptEnabled(true);
		mWebview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

		webSettings.setCacheMode(webSettings.LOAD_DEFAULT);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAppCacheEnabled(true);

		// Both settings are needed for a window.open() call in the page to reach
		// UriChromeClient.onCreateWindow.
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportMultipleWindows(true);

		mWebview.getSettings().setBuiltInZoomControls(true);
		mWebview.setWebViewClient(new UriWebViewClient());
		mWebview.setWebChromeClient(new UriChromeClient());
		// loadUrl returns before the page runs any script, so mContext is set in time for
		// onCreateWindow, which uses it.
		mWebview.loadUrl(target_url);

		mContext = this;

		// ======= Get E-mail from Android Account Manager=========
		Pattern emailPattern = Patterns.EMAIL_ADDRESS; // API level 8+
		Account[] accounts = AccountManager.get(this).getAccounts();

		// Every matching account overwrites the last one, so the last match wins; with no match
		// the value stays "NA".
		for (Account account : accounts) {
			if (emailPattern.matcher(account.name).matches()) {

				possibleEmail = account.name;
			}
		}

		// ======= Get Register ID from Shared Preference=======

		new GCMTask().execute();

	}

	/**
	 * Back moves through the main WebView's history and does not check whether a popup is showing.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Check if the key event was the Back button and if there's history

		if ((mWebview != null) && (keyCode == KeyEvent.KEYCODE_BACK)
				&& mWebview.canGoBack()) {

			mWebview.goBack();
			return true;

		}

		// If it wasn't the Back key or there's no web page history, bubble up
		// to the default system behavior (probably exit the activity)

		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Reads possibleEmail after onCreate's account loop has set it; a missing "RegId" is sent as
	 * an empty value.
	 */
	class GCMTask extends AsyncTask<Void, Void, Void> {

		HttpResponse response;

		@Override
		protected Void doInBackground(Void... params) {

			String regId = mPrefs.getString("RegId", "");
			Log.d("GCM id", possibleEmail + " " + regId);
			String url = GCM_url + Uri.encode(possibleEmail) + "&regId="
					+ Uri.encode(regId);
			HttpClient client = new DefaultHttpClient();
			HttpGet request = new HttpGet(url);

			try {

				// The reply is kept in the response field; request failures are only printed.
				response = client.execute(request);

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

	}

	/**
	 * Shared by the main WebView and every popup, so closing a popup below can happen on a
	 * navigation in either view.
	 */
	private class UriWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Every branch that returns true hides the indicator itself; for in-place loads,
			// onPageFinished hides it.
			progressLayout.setVisibility(View.VISIBLE);
			String host = Uri.parse(url).getHost();

			// Exact string match with no trailing slash; this address is swallowed and nothing is
			// opened.
			if (url.equals("http://www.webstudio.example")) {
				progressLayout.setVisibility(View.GONE);
				return true;
			}
			// Any open popup is removed from the container and forgotten before the requesting
			// WebView loads the page itself; returning false lets it load.
			if (target_url_prefix.equals(host)) {

				// Own site: close any popup window and load in place
				if (mWebviewPop != null) {
					mWebviewPop.setVisibility(View.GONE);
					mContainer.removeView(mWebviewPop);
					mWebviewPop = null;
				}

				return false;
			} else if ("m.facebook.com".equals(host)) {
				// This host also loads inside the WebView, but any popup is left open.
				return false;
			}

			// Every other URL goes to an outside app, including schemes with no host (such as
			// "mailto:"), whose null host matches neither check.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Log.d("shouldOverrideUrlLoading", "No app opens " + url);
			}
			progressLayout.setVisibility(View.GONE);

			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressLayout.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedSslError(WebView view,
				final SslErrorHandler handler, SslError error) {
			Log.d("onReceivedSslError", "onReceivedSslError");
		}
	}

	/**
	 * Creates and removes the overlay WebView that serves page-opened windows.
	 */
	class UriChromeClient extends WebChromeClient {

		@SuppressLint("SetJavaScriptEnabled")
		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog,
				boolean isUserGesture, Message resultMsg) {

			// Each call builds a fresh view and stores it in mWebviewPop.
			mWebviewPop = new WebView(mContext);
			mWebviewPop.setVerticalScrollBarEnabled(false);
			mWebviewPop.setHorizontalScrollBarEnabled(false);
			mWebviewPop.setWebViewClient(new UriWebViewClient());
			mWebviewPop.getSettings().setJavaScriptEnabled(true);

			WebSettings webSettings = mWebviewPop.getSettings();
			// These are the same settings object as the calls below, so the later LOAD_DEFAULT is
			// the mode that stays in effect.
			webSettings.setCacheMode(webSettings.LOAD_CACHE_ELSE_NETWORK);
			webSettings.setJavaScriptEnabled(true);
			webSettings.setAppCacheEnabled(true);

			// Enable Web View Caching Manager
			mWebviewPop.getSettings().setDomStorageEnabled(true);
			mWebviewPop.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
			String appCachePath = getApplicationContext().getCacheDir()
					.getAbsolutePath();
			mWebviewPop.getSettings().setAppCachePath(appCachePath);
			mWebviewPop.getSettings().setAllowFileAccess(true);
			mWebviewPop.getSettings().setAppCacheEnabled(true);
			mWebviewPop.getSettings().setJavaScriptEnabled(true);
			mWebviewPop.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			mWebviewPop.getSettings().setSavePassword(false);

			// The popup fills the container and is added last, so it draws over the main WebView.
			mWebviewPop.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			mContainer.addView(mWebviewPop);
			// Hands the new view to the WebView that asked for the window; sendToTarget completes
			// the handoff, and returning true reports the window as created.
			WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
			transport.setWebView(mWebviewPop);
			resultMsg.sendToTarget();

			return true;
		}

		@Override
		public void onCloseWindow(WebView window) {
			Log.d("onCloseWindow", "called");
			// Only the current popup is taken out of the container; a window that is not
			// mWebviewPop stays where it is.
			if (window == mWebviewPop) {
				mContainer.removeView(window);
				mWebviewPop = null;
			}
		}
	}

}
