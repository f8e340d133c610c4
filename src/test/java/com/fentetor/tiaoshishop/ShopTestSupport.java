package com.fentetor.tiaoshishop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fentetor.tiaoshishop.activity.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ShopServer;

/**
 * Runs the app's screens under Robolectric against the shop stand-in, started in-process on a free
 * port unless tiaoshi.host already names a server. Helpers act as a user does: launch, type, click,
 * then wait for the reply on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestSupport {

	public static final String PHONE = "13800000000";
	public static final String PASSWORD = "123456";

	private static ShopServer server;
	/** The Unix second the in-process server counted its seed's times back from. */
	private static long seeded;

	static {
		// When tiaoshi.host is already set, server stays null and seeded stays 0, so failNext,
		// requestCode and seedDay need the in-process server.
		if (System.getProperty("tiaoshi.host") == null) {
			try {
				// Started again if the clock's second turned meanwhile (the first one is left idle), so
				// seeded is the server's own "now".
				long after;
				do {
					seeded = System.currentTimeMillis() / 1000;
					server = ShopServer.start(0);
					after = System.currentTimeMillis() / 1000;
				} while (after != seeded);
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
			// Port 0 lets the server choose a free port, and port() gives the one it chose.
			System.setProperty("tiaoshi.host", "http://127.0.0.1:" + server.port() + "/");
		}
	}

	/** Idles the main looper until the condition holds, letting replies arrive from the server. */
	public static void waitUntil(BooleanSupplier condition) {
		// Replies come in on other threads, so real time has to pass: this polls every 20 ms for
		// up to 10 seconds.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs pending tasks first, so a condition that is already true is only checked after
			// they have been handled.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			sleep(20);
		}
	}

	/** Handles what comes to the main looper for half a second: for replies that show nothing to wait for. */
	public static void settle() {
		long end = System.currentTimeMillis() + 500;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(20);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** The server answers the next request to the path (such as "shop/list_msg") with this status and body. */
	public static void failNext(String path, int status, String body) {
		server.failNext(path, status, body);
	}

	/** Taps the first view, then the second once the first one's reply has come but before it is handled. */
	public static void tapBothBeforeTheReplies(View first, View second) {
		// Runs everything pending first, so the looper is only busy again once the first view's
		// reply has arrived.
		shadowOf(Looper.getMainLooper()).idle();
		first.performClick();
		long end = System.currentTimeMillis() + 10000;
		while (shadowOf(Looper.getMainLooper()).isIdle()) {
			assertTrue("no reply", System.currentTimeMillis() < end);
			sleep(10);
		}
		// The second view is tapped before the looper handles that reply.
		second.performClick();
	}

	/** Waits until the view tree of the activity shows the text. */
	public static void waitForText(Activity activity, String text) {
		// Matches a text that contains the given one, not only one that is equal to it.
		waitUntil(() -> texts(activity.getWindow().getDecorView()).stream().anyMatch(t -> t.contains(text)));
	}

	public static void waitForToast(String text) {
		// Looks only at the latest toast and compares it exactly; an earlier toast with the same
		// text would pass at once.
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Starts the app as the launcher does. */
	public static Activity launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.fentetor.tiaoshishop");
		return start(intent);
	}

	/** Logs the approved shop in from the login screen and returns the main screen it opens. */
	public static Activity login() {
		return login(PHONE);
	}

	/** Logs an approved shop in from the login screen and returns the main screen it opens. */
	public static Activity login(String phone) {
		Activity loginScreen = launch();
		submit(loginScreen, phone, PASSWORD);
		// Logging in waits for a reply, so the main screen is only started later.
		waitUntil(() -> shadowOf(loginScreen).peekNextStartedActivity() != null);
		Activity main = next(loginScreen);
		assertTrue(main instanceof MainActivity);
		return main;
	}

	/** Types the phone and password into the login screen and taps 登录. */
	public static void submit(Activity loginScreen, String phone, String password) {
		type(loginScreen, R.id.login_phone, phone);
		type(loginScreen, R.id.login_pwd, password);
		click(loginScreen, R.id.login_login);
	}

	/** Logs the approved shop in and opens the screen of Home's entry. */
	public static Activity fromHome(int entry) {
		return fromHome(login(), entry);
	}

	/** Opens the screen of Home's entry from the main screen. */
	public static Activity fromHome(Activity main, int entry) {
		click(main, entry);
		return next(main);
	}

	/** Builds and shows the activity that the given one started last. */
	public static Activity next(Activity from) {
		// Takes the started intent off the queue, so a second call sees the next one.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", intent != null);
		return start(intent);
	}

	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// setup() takes the activity through create, start, resume and visible.
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Hands the result of a finished child screen back to the screen that started it. */
	public static void returnResult(Activity parent, Intent started, Activity child) {
		// Uses the result code and intent the child set before it finished; the idle lets
		// onActivityResult run.
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the screen's send-code button, waits for the reply and returns the code the server sent to the phone. */
	public static String requestCode(Activity screen, int button, String phone) {
		click(screen, button);
		// The send-code button shows a loading dialog, which closes when the reply comes.
		waitUntil(() -> !latestDialog().isShowing());
		return server.lastCode(phone);
	}

	/**
	 * Sets the text directly, without key events.
	 */
	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertTrue("no view " + id, view != null);
		view.performClick();
		// Runs only what the tap posts right away; server replies still need waitUntil.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the button and waits for the toast it gives, as the latest since the tap. */
	public static void expectToast(Activity screen, int button, String toast) {
		// Cleared so an earlier toast with the same text cannot pass the wait.
		ShadowToast.reset();
		click(screen, button);
		waitForToast(toast);
	}

	/** Taps the view, chooses 拍照 on the photo dialog and hands back the picture it returns, as the camera does. */
	public static Bitmap takePhoto(Activity screen, View opener) {
		opener.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Item 0 of the photo dialog is the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(screen).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap photo = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
		// The bitmap comes back in the "data" extra, as the camera gives a thumbnail.
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		shadowOf(Looper.getMainLooper()).idle();
		return photo;
	}

	public static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Puts a finger on the view's centre, drags it dx pixels sideways (0: a tap) and lifts it. */
	public static void touch(View view, int dx) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		View root = view.getRootView();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Splits dx into five moves 10 ms apart: a dx of 100 moves 20 px each time, and a dx of 0
		// sends only down and up.
		for (int i = 1; i <= 5 && dx != 0; i++) {
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 5f, y, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags a finger over the view from y0 to y1 (its own coordinates) in small steps, resting before it lifts. */
	public static void drag(View view, float y0, float y1) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		event(view, t, t, MotionEvent.ACTION_DOWN, x, y0);
		for (int i = 1; i <= 40; i++) {
			event(view, t, t + i * 10, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 40);
		}
		// Holds still at y1 long after the last step, so the finger lifts with no speed left for a
		// fling.
		event(view, t, t + 1000, MotionEvent.ACTION_MOVE, x, y1);
		event(view, t, t + 1010, MotionEvent.ACTION_UP, x, y1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void event(View view, long down, long time, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
		view.dispatchTouchEvent(event);
		// Each event is recycled after it has been dispatched.
		event.recycle();
	}

	/** Scrolls a pull-to-refresh list to its top (down) or end, then pulls it down or up as a finger does. */
	public static void pull(PullToRefreshListView view, boolean down) {
		ListView list = view.getRefreshableView();
		float h = list.getHeight();
		// At most 50 drags to reach the edge of the list.
		for (int i = 0; i < 50 && (down ? list.canScrollVertically(-1) : list.canScrollVertically(1)); i++) {
			drag(list, down ? h * 0.1f : h * 0.9f, down ? h * 0.9f : h * 0.1f);
		}
		// This drag goes to the widget itself, from 1 px inside one edge to the other edge, which
		// makes the pull.
		drag(view, down ? 1 : h - 1, down ? h - 1 : 1);
	}

	/** The ListView under the screen's RecyclerView (recycle_view). */
	public static ListView listView(Activity screen) {
		// The ListView is the first child of recycle_view.
		return (ListView) ((ViewGroup) screen.findViewById(R.id.recycle_view)).getChildAt(0);
	}

	/** Taps the list's row at the position (with a pull-to-refresh list, data rows start at 1). */
	public static void clickRow(ListView list, int position) {
		// Brings the row on screen, so position minus the first visible position gives its child
		// index.
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The adapter of a pull-to-refresh list's data rows (without the widget's header and footer). */
	public static ListAdapter rows(PullToRefreshListView view) {
		// The widget wraps the data rows with its own header and footer, so the wrapped adapter
		// holds the data rows only.
		return ((HeaderViewListAdapter) view.getRefreshableView().getAdapter()).getWrappedAdapter();
	}

	/** Data row index of a pull-to-refresh list as its adapter draws it, laid out at the list's width. */
	public static View row(PullToRefreshListView view, int index) {
		View row = rows(view).getView(index, null, view.getRefreshableView());
		// Exact width and free height, as the list would give the row, so the row is laid out
		// before its texts are read.
		row.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
		return row;
	}

	/** The date, in the pattern, of a seed time given as days before the server's start (negative: after). */
	public static String seedDay(double days, String pattern) {
		// Uses the default time zone; 8.5 days is 734400 seconds.
		return new SimpleDateFormat(pattern).format(new Date((seeded - Math.round(days * 86400)) * 1000));
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The list's shown row that has a text containing the given one, or null. */
	public static View shownRow(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).stream().anyMatch(t -> t.contains(text))) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Every visible text in a view tree, in order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// A view that is GONE or INVISIBLE hides its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			// An empty field counts by its hint, so an empty form still shows its labels.
			CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
			if (text != null && text.length() > 0) {
				out.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
