// Stands in for the phone: it runs the app under Robolectric from its launcher activity (UpdateCheck),
// starts each activity the app starts, hands results back, answers the camera and the package
// installer, and reads a user's taps and typing from standard input, printing each screen and saving
// it as a PNG under target/phone. Its public methods drive the app the same way from Robolectric tests.
package stub.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;

import org.junit.Test;
import org.junit.runner.*;
import org.junit.runner.notification.Failure;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import stub.bagservice.BagService;

public class Phone {
	/** The last intent that asked the package installer to install an APK, or null. */
	public Intent installer;

	/** An activity on the back stack (or the camera), with who started it and how. */
	private static class Screen {
		ActivityController<? extends Activity> ctl;
		Activity from;
		Intent intent;
		int request;
		boolean covered;
	}

	private final List<Screen> stack = new ArrayList<>();
	private Screen camera;
	private final Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
	private int shots, toasts = ShadowToast.shownToastCount();

	/** Opens the app from the launcher (the manifest's MAIN/LAUNCHER activity) and settles. */
	public void start() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's SD card
		Context app = RuntimeEnvironment.getApplication();
		// Each start pushes a fresh launcher activity over whatever is open; tapping the launcher
		// icon on Android brings back the app's existing task instead.
		open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null, -1);
		step();
	}

	/** The activity on top, or null. */
	public Activity current() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).ctl.get();
	}

	/** Runs the main looper, waits for the app's threads and follows the activities it starts and finishes. */
	public void settle() {
		long end = System.currentTimeMillis() + 20000, quiet = System.currentTimeMillis();
		while (System.currentTimeMillis() < end) {
			boolean moved = !shadowOf(Looper.getMainLooper()).isIdle();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			moved |= navigate();
			if (moved || busy()) quiet = System.currentTimeMillis();
			else if (System.currentTimeMillis() - quiet >= 300) return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
		System.out.println("(still busy after 20 s)");
	}

	public void type(String id, String text) {
		View v = find(id);
		v.requestFocus();
		((TextView) v).setText(text);
		step();
	}

	/** A finger tap: touch down and up (so touch listeners run too), which clicks the view. */
	public void tap(String id) {
		View v = find(id);
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		step();
	}

	/** Taps row n (0 = first) of a list or grid. */
	public void row(String id, int n) {
		item(id, n, false);
	}

	/** Long press on row n of a list or grid. */
	public void hold(String id, int n) {
		item(id, n, true);
	}

	private void item(String id, int n, boolean hold) {
		View v = find(id);
		if (!(v instanceof AdapterView) || n < 0 || n >= ((AdapterView<?>) v).getCount()) throw new IllegalArgumentException(id + " has no row " + n);
		AdapterView<?> av = (AdapterView<?>) v;
		View r = av.getChildAt(n - av.getFirstVisiblePosition());
		if (hold) { // a finger held on the row past the long-press time, then lifted
			long t = SystemClock.uptimeMillis();
			float x = r.getLeft() + r.getWidth() / 2f, y = r.getTop() + r.getHeight() / 2f;
			av.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
			av.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		} else av.performItemClick(r, n, av.getItemIdAtPosition(n));
		step();
	}

	/** Sets the open date dialog (its date_picker) to yyyyMMdd or yyyy-MM-dd and presses its positive button. */
	public void date(String day) {
		String d = day.replace("-", "");
		((DatePicker) find("date_picker")).updateDate(Integer.parseInt(d.substring(0, 4)), Integer.parseInt(d.substring(4, 6)) - 1, Integer.parseInt(d.substring(6, 8)));
		dialog(true);
	}

	/** Presses the positive or negative button of the open dialog. */
	public void dialog(boolean positive) {
		List<Dialog> ds = dialogs();
		ds.removeIf(d -> d instanceof ProgressDialog);
		if (ds.isEmpty()) throw new IllegalStateException("no dialog open");
		((AlertDialog) ds.get(ds.size() - 1)).getButton(positive ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		step();
	}

	/** The back key: leaves the camera or closes an open dialog, else goes to the activity (its onKeyDown sees it). */
	public void back() {
		List<Dialog> ds = dialogs();
		if (camera != null) answerCamera(Activity.RESULT_CANCELED);
		else if (!ds.isEmpty()) ds.get(ds.size() - 1).onBackPressed();
		else if (current() != null) {
			current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
		step();
	}

	/** Answers the pending camera request: the photo is written where the app asked, RESULT_OK. */
	public void camera(File photo) throws IOException {
		if (camera == null) throw new IllegalStateException("no camera request");
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (out != null) Files.copy(photo.toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		answerCamera(Activity.RESULT_OK);
		step();
	}

	private void answerCamera(int code) {
		Screen c = camera;
		camera = null;
		// The result never carries data; an Android camera app given no EXTRA_OUTPUT returns a
		// small thumbnail in the data extra.
		shadowOf(c.from).receiveResult(c.intent, code, null);
		uncover();
	}

	private void step() {
		settle();
		show();
	}

	/** Starts the activity an intent names, or answers it as the phone does. */
	private void open(Intent i, Activity from, int request) {
		Screen s = new Screen();
		s.from = from;
		s.intent = i;
		s.request = request;
		if (i.getComponent() != null) {
			// The activity below is paused and stopped before the new one is created; Android
			// stops it only after the new one has resumed.
			cover();
			try {
				s.ctl = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			stack.add(s);
		} else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(i.getAction())) {
			cover();
			camera = s;
			System.out.println("camera: taking a photo (answer with: camera FILE)");
		} else if (Intent.ACTION_VIEW.equals(i.getAction()) && String.valueOf(i.getData()).endsWith(".apk")) {
			// The install is only recorded; Android would open its package installer on the APK.
			installer = i;
			System.out.println("installer: " + i.getData());
		} else {
			// Any other implicit intent is dropped with a message; Android resolves it through the
			// intent filters of installed apps and throws ActivityNotFoundException when none
			// matches.
			System.out.println("no app on this phone for " + i);
		}
	}

	private void cover() {
		if (stack.isEmpty()) return;
		Screen t = stack.get(stack.size() - 1);
		if (!t.covered) t.ctl.pause().stop();
		t.covered = true;
	}

	private void uncover() {
		if (stack.isEmpty() || camera != null) return;
		Screen t = stack.get(stack.size() - 1);
		if (!t.covered || t.ctl.get().isFinishing()) return;
		t.ctl.restart().resume();
		t.covered = false;
	}

	/** Follows started and finished activities; true when anything changed. */
	private boolean navigate() {
		boolean moved = false;
		if (current() != null) {
			ShadowActivity sa = shadowOf(current());
			List<ShadowActivity.IntentForResult> started = new ArrayList<>();
			for (ShadowActivity.IntentForResult r; (r = sa.getNextStartedActivityForResult()) != null; ) {
				sa.getNextStartedActivity(); // Robolectric keeps both lists, newest last
				started.add(0, r);
			}
			for (ShadowActivity.IntentForResult r : started) open(r.intent, current(), r.requestCode);
			moved = !started.isEmpty();
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Screen s = stack.get(i);
			Activity a = s.ctl.get();
			if (!a.isFinishing()) continue;
			moved = true;
			stack.remove(i);
			if (!s.covered) s.ctl.pause().stop();
			// The starter gets the result while still stopped, before its restart and resume;
			// Android delivers it after onStart, just before onResume.
			if (s.request >= 0 && !s.from.isDestroyed()) shadowOf(s.from).receiveResult(s.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
			s.ctl.destroy();
			uncover();
		}
		return moved;
	}

	/** An app thread (new Thread(), AsyncTask, executor) is working. */
	private boolean busy() {
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> !before.contains(t) && t.getName().matches("Thread-\\d+|AsyncTask #\\d+|pool-\\d+-thread-\\d+")
				&& (t.getState() == Thread.State.RUNNABLE || t.getState() == Thread.State.BLOCKED));
	}

	/** Showing dialogs of the top activity, oldest first. */
	private List<Dialog> dialogs() {
		List<Dialog> ds = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			Context c = d.getContext();
			while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
			ds.remove(d);
			if (d.isShowing() && c == current()) ds.add(d);
		}
		return ds;
	}

	private View find(String id) {
		Activity a = current();
		int n = a == null ? 0 : a.getResources().getIdentifier(id, "id", a.getPackageName());
		if (n == 0) throw new IllegalArgumentException("no id " + id);
		List<Dialog> ds = dialogs();
		View v = ds.isEmpty() ? null : ds.get(ds.size() - 1).findViewById(n);
		if (v == null) v = a.findViewById(n);
		if (v == null || !v.isShown()) throw new IllegalArgumentException("no view " + id + " on this screen");
		return v;
	}

	/** Prints the screen (activity, views with ids, list rows, dialogs, a new toast) and saves its PNG. */
	private void show() {
		Activity a = current();
		if (a == null) {
			System.out.println("== (no activity open)");
			return;
		}
		StringBuilder b = new StringBuilder("== " + a.getClass().getSimpleName() + " \"" + a.getTitle() + "\"\n");
		views(a.findViewById(android.R.id.content), b);
		for (Dialog d : dialogs()) {
			ShadowAlertDialog s = Shadow.extract(d);
			if (d instanceof ProgressDialog) {
				ProgressDialog p = (ProgressDialog) d;
				b.append("  wait \"" + s.getTitle() + "\"" + (p.isIndeterminate() ? "" : " " + p.getProgress() + "/" + p.getMax()) + "\n");
				continue;
			}
			b.append("  dialog \"" + s.getTitle() + "\" " + (s.getMessage() == null ? "" : s.getMessage()));
			for (int k = -1; k >= -3; k--) {
				Button t = ((AlertDialog) d).getButton(k);
				if (t != null && t.getVisibility() == View.VISIBLE) b.append(" [" + t.getText() + "]");
			}
			b.append('\n');
		}
		if (ShadowToast.shownToastCount() > toasts) b.append("  toast: " + ShadowToast.getTextOfLatestToast() + "\n");
		toasts = ShadowToast.shownToastCount();
		if (camera != null) b.append("  (camera open: camera FILE or back)\n");
		View root = a.getWindow().getDecorView();
		File png = new File("target/phone", String.format("%02d-%s.png", ++shots, a.getClass().getSimpleName()));
		try {
			Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bm);
			root.draw(c);
			for (Dialog d : dialogs()) { // dialogs are windows of their own: drawn on top, centred
				View dv = d.getWindow().getDecorView();
				c.drawColor(0x99000000);
				c.save();
				c.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
				dv.draw(c);
				c.restore();
			}
			png.getParentFile().mkdirs();
			try (FileOutputStream o = new FileOutputStream(png)) {
				bm.compress(Bitmap.CompressFormat.PNG, 100, o);
			}
			b.append("  png " + png.getPath());
		} catch (Exception e) {
			b.append("  (no png: " + e + ")");
		}
		System.out.println(b);
	}

	private static void views(View v, StringBuilder b) {
		if (v == null || v.getVisibility() != View.VISIBLE) return;
		String name = v.getId() >>> 24 == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : null;
		if (v instanceof AdapterView) {
			AdapterView<?> av = (AdapterView<?>) v;
			b.append("  " + name + ": " + av.getCount() + " rows\n");
			for (int i = 0; i < av.getChildCount(); i++) {
				List<String> t = new ArrayList<>();
				texts(av.getChildAt(i), t);
				b.append("    " + (av.getFirstVisiblePosition() + i) + ": " + String.join(" | ", t) + "\n");
			}
			return;
		}
		if (name != null) {
			b.append("  " + name);
			if (v instanceof CheckBox) b.append(((CheckBox) v).isChecked() ? " [x]" : " [ ]");
			if (v instanceof TextView) b.append(": " + String.valueOf(((TextView) v).getText()).replace('\n', ' '));
			else if (v instanceof ImageView) b.append(": (image)");
			b.append('\n');
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), b);
	}

	private static void texts(View v, List<String> t) {
		if (v == null || v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) t.add(String.valueOf(((TextView) v).getText()).replace('\n', ' ').trim());
		else if (v instanceof ImageView) t.add("(image)");
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), t);
	}

	/** Reads the user's commands, one a line, until quit or the end of input. */
	void run(BufferedReader in) throws IOException {
		start();
		for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
			String[] w = line.trim().split("\\s+", 3);
			if (w[0].isEmpty()) continue;
			System.out.println("> " + line.trim());
			try {
				switch (w[0] + w.length) {
				case "type2": type(w[1], ""); break;
				case "type3": type(w[1], w[2]); break;
				case "tap2": tap(w[1]); break;
				case "row3": row(w[1], Integer.parseInt(w[2])); break;
				case "hold3": hold(w[1], Integer.parseInt(w[2])); break;
				case "date2": date(w[1]); break;
				case "dialog2":
					if (!w[1].matches("positive|negative")) throw new NumberFormatException();
					dialog(w[1].equals("positive"));
					break;
				case "back1": back(); break;
				case "camera2": case "camera3": camera(new File(line.trim().substring(6).trim())); break;
				default: throw new NumberFormatException();
				}
			} catch (NumberFormatException e) {
				System.out.println("usage: type ID TEXT | tap ID | row ID N | hold ID N | date YYYY-MM-DD | dialog positive|negative | back | camera FILE | quit");
			} catch (Exception e) {
				System.out.println("error: " + e);
			}
		}
	}

	/** The phone session: the app under Robolectric, driven from standard input. */
	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public static class Session {
		@Test
		public void use() throws IOException {
			new Phone().run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
		}
	}

	public static void main(String[] args) throws IOException {
		if (System.getProperty("robolectric.usePreinstrumentedJars") == null) System.setProperty("robolectric.usePreinstrumentedJars", "false");
		if (System.getProperty("bagpick.ip") == null) System.setProperty("bagpick.ip", "127.0.0.1");
		if (!BagService.answering(8098)) {
			BagService.start(8098);
			System.out.println("bag service started on 127.0.0.1:8098");
		}
		File[] old = new File("target/phone").listFiles();
		for (int i = 0; old != null && i < old.length; i++) old[i].delete();
		Result r = JUnitCore.runClasses(Session.class);
		for (Failure f : r.getFailures()) System.out.println("FAILED: " + f.getTrace());
		System.exit(r.wasSuccessful() ? 0 : 1); // Robolectric leaves a non-daemon thread running
	}
}
