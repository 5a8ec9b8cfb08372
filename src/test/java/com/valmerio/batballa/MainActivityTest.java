/*
 * Robolectric tests of MainActivity: the URL it loads, the query it sends to register.php, how its
 * WebViewClient routes links, how popups join and leave the frame, back-key handling, and a GCM
 * push that ends in a notification opening it at the push's URL. open() builds the activity with
 * GCM_url pointed at a local RegisterServer before setup, so each registration request lands
 * there. The assertions read Robolectric shadows.
 */
package com.valmerio.batballa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import portal.RegisterServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static final String PORTAL = "http://www.cricket-portal.example";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * JUnit makes one instance per test, so each test gets its own server, which stopPortal stops.
	 */
	private final RegisterServer portal;

	public MainActivityTest() throws Exception {
		portal = new RegisterServer();
	}

	@After
	public void stopPortal() {
		portal.stop();
	}

	private MainActivity open(Intent intent) {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent);
		// GCM_url must be set before setup(), which runs onCreate, where the tests expect the
		// registration request to be sent.
		controller.get().GCM_url = portal.url();
		return controller.setup().get();
	}

	private ShadowWebView webview(MainActivity main) {
		return shadowOf((WebView) main.findViewById(R.id.webview));
	}

	@Test
	public void loadsThePortalThePushUrlOrTheIntentsData() {
		MainActivity main = open(new Intent());
		assertEquals(PORTAL, webview(main).getLastLoadedUrl());
		WebView view = main.findViewById(R.id.webview);
		assertTrue(view.getSettings().getJavaScriptEnabled() && view.getSettings().supportMultipleWindows());
		assertEquals(WebSettings.LOAD_DEFAULT, view.getSettings().getCacheMode());
		// A pushurl extra overrides the portal address, and so does an ACTION_VIEW intent's data.
		assertEquals(PORTAL + "/match/7", webview(open(new Intent().putExtra("pushurl", PORTAL + "/match/7"))).getLastLoadedUrl());
		assertEquals(PORTAL + "/news", webview(open(new Intent(Intent.ACTION_VIEW, Uri.parse(PORTAL + "/news")))).getLastLoadedUrl());
	}

	@Test
	public void tellsThePortalTheAccountEmailOrNaAndTheGcmId() throws Exception {
		app.getSharedPreferences("GCMPreference", 0).edit().putString("RegId", "reg-1").commit();
		open(new Intent());
		// With no account the email is sent as NA; next waits up to 10 seconds for the request.
		assertEquals("emailId=NA&regId=reg-1", portal.next(10));
		AccountManager.get(app).addAccountExplicitly(new Account("fan+club@example.com", "com.google"), null, null);
		open(new Intent());
		// The account name arrives URL-encoded: the plus sign as %2B and the at sign as %40.
		assertEquals("emailId=fan%2Bclub%40example.com&regId=reg-1", portal.next(10));
	}

	@Test
	public void linksLoadInPlaceOpenOutsideOrAreSwallowed() {
		MainActivity main = open(new Intent());
		WebView view = main.findViewById(R.id.webview);
		WebViewClient client = webview(main).getWebViewClient();
		View progress = main.findViewById(R.id.progress_layout);
		// A finished page hides the progress layout; a portal link shows it again and is left to
		// the WebView by returning false.
		client.onPageFinished(view, PORTAL);
		assertEquals(View.GONE, progress.getVisibility());
		assertFalse(client.shouldOverrideUrlLoading(view, PORTAL + "/live"));
		assertEquals(View.VISIBLE, progress.getVisibility());
		// Facebook links also load in place. The webstudio address is swallowed without starting
		// anything. Other http links go to an ACTION_VIEW activity and hide the progress layout.
		assertFalse(client.shouldOverrideUrlLoading(view, "https://m.facebook.com/share"));
		assertTrue(client.shouldOverrideUrlLoading(view, "http://www.webstudio.example"));
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(client.shouldOverrideUrlLoading(view, "http://news.example/story"));
		assertEquals(View.GONE, progress.getVisibility());
		Intent outside = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("http://news.example/story", outside.getDataString());
		// checkActivities(true) makes startActivity throw when nothing resolves the intent; the
		// whatsapp link must still be reported as handled, so the activity must absorb that
		// failure.
		shadowOf(app).checkActivities(true);
		assertTrue(client.shouldOverrideUrlLoading(view, "whatsapp://send?text=Wicket"));
	}

	@Test
	public void popupsOpenInTheFrameAndCloseOnOwnLinks() {
		MainActivity main = open(new Intent());
		WebView view = main.findViewById(R.id.webview);
		ViewGroup frame = main.findViewById(R.id.webview_frame);
		int children = frame.getChildCount();
		// The chrome client is expected to put its popup WebView into this transport, which is
		// read back right after.
		WebView.WebViewTransport transport = view.new WebViewTransport();
		WebChromeClient chrome = webview(main).getWebChromeClient();
		assertTrue(chrome.onCreateWindow(view, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport)));
		WebView popup = transport.getWebView();
		assertSame(popup, frame.getChildAt(children));
		assertSame(main, popup.getContext());
		// A popup's own portal link closes it, so the frame's child count returns to where it
		// started.
		shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, PORTAL + "/login");
		assertEquals(children, frame.getChildCount());
		// a popup that closes itself by script
		chrome.onCreateWindow(view, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport));
		chrome.onCloseWindow(transport.getWebView());
		assertEquals(children, frame.getChildCount());
	}

	@Test
	public void backGoesBackInTheWebViewWhileItCan() {
		MainActivity main = open(new Intent());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// One history entry leaves nothing to go back to, so goBack is not called; a second entry
		// allows one goBack, and the key is reported as handled.
		webview(main).pushEntryToHistory(PORTAL);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(0, webview(main).getGoBackInvocations());
		webview(main).pushEntryToHistory(PORTAL + "/live");
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, webview(main).getGoBackInvocations());
	}

	@Test
	public void pushNotificationOpensMainAtItsUrl() throws Exception {
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("message", "Wicket!").putExtra("pushurl", PORTAL + "/match/9"));
		// Idling delivers the broadcast to the app's receivers; runServices then runs the service
		// they start, which posts the notification.
		shadowOf(Looper.getMainLooper()).idle();
		Phone.runServices();
		Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals("Wicket!", shadowOf(notification).getContentText());
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(PORTAL + "/match/9", webview(open(tap)).getLastLoadedUrl());
	}
}
