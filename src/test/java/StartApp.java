import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.obtatec.calendar.eventhelper.StoreTestSupport;

/**
 * The host's part of starting the app (README: {@code mvn -q test -Dtest=StartApp}): builds the
 * manifest's launcher activity, runs the services it starts as Android would, lets the main looper
 * settle, and prints what the screen shows, top to bottom (texts of the view tree and the texts and
 * dots that views draw themselves).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class StartApp {

	@Test
	public void start() throws Exception {
		// a device's clock shows the real time; Robolectric's starts in 1970
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0);
		// The first launcher activity the manifest declares; with none, get(0) throws.
		Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name)
				.asSubclass(Activity.class);
		// setup() runs create, start, resume and makes the window visible, as a real launch would.
		Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
		settle();
		List<String> lines = screen(activity.getWindow().getDecorView());
		System.out.println("== " + launcher.getName() + " ==");
		for (String line : lines) {
			System.out.println(line);
		}
		assertFalse(lines.isEmpty());
	}

	/** Runs recorded service starts and idles the main looper until nothing more happens. */
	static void settle() throws Exception {
		int[] quiet = {0};
		StoreTestSupport.settle(() -> {
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle()
					|| shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null;
			// Five quiet checks in a row end the wait; one busy check sets the count back to zero.
			quiet[0] = busy ? 0 : quiet[0] + 1;
			return quiet[0] >= 5;
		});
	}

	/** Visible texts by screen row: TextViews and what other views draw. */
	static List<String> screen(View root) {
		TreeMap<Integer, TreeMap<Integer, String>> rows = new TreeMap<>();
		collect(root, rows);
		List<String> lines = new ArrayList<>();
		for (TreeMap<Integer, String> row : rows.values()) {
			lines.add(String.join("  ", row.values()));
		}
		return lines;
	}

	private static void collect(View view, TreeMap<Integer, TreeMap<Integer, String>> rows) {
		// Skips hidden or fully off-screen views together with their whole subtree.
		if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				// Placed at the view's vertical middle, so its row matches that of texts drawn on
				// the same line.
				put(rows, at[0], at[1] + view.getHeight() / 2, text.toString().trim());
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), rows);
			}
			// Groups that draw nothing themselves are not recorded.
			if (!group.willNotDraw()) {
				new Recorder(rows, at).drawOnly(group);
			}
		} else {
			new Recorder(rows, at).drawOnly(view);
		}
	}

	private static void put(TreeMap<Integer, TreeMap<Integer, String>> rows, int x, int y, String text) {
		// Rows are 12 px bands: y 30 and 35 share row 2, y 36 is row 3; texts at the same x in a
		// row are joined.
		int row = y / 12;
		rows.computeIfAbsent(row, k -> new TreeMap<>()).merge(x, text, (a, b) -> a + " " + b);
	}

	/** A canvas that notes the texts and small dots a view draws. */
	static class Recorder extends Canvas {
		final TreeMap<Integer, TreeMap<Integer, String>> rows;
		final int[] at;
		final int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

		Recorder(TreeMap<Integer, TreeMap<Integer, String>> rows, int[] at) {
			// A 1x1 bitmap, since only the draw calls are noted, not the pixels.
			super(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
			this.rows = rows;
			this.at = at;
		}

		void drawOnly(View view) {
			if (view instanceof ViewGroup) {
				// children are visited on their own
				ViewGroup group = (ViewGroup) view;
				// Children are hidden while the group draws itself, so their texts are not noted
				// twice, and restored after.
				int[] visibility = new int[group.getChildCount()];
				for (int i = 0; i < visibility.length; i++) {
					visibility[i] = group.getChildAt(i).getVisibility();
					group.getChildAt(i).setVisibility(View.INVISIBLE);
				}
				view.draw(this);
				for (int i = 0; i < visibility.length; i++) {
					group.getChildAt(i).setVisibility(visibility[i]);
				}
			} else {
				view.draw(this);
			}
		}

		private void text(String s, float x, float y) {
			float[] p = {x, y};
			// Maps through the canvas's current transform, so translated drawing lands at the
			// right place in the view.
			getMatrix().mapPoints(p);
			int left = at[0] + (int) p[0];
			// Drops texts beyond the screen width, such as those of neighbouring pages.
			if (s.trim().length() > 0 && left >= 0 && left < screenWidth) {
				put(rows, left, at[1] + (int) p[1], s.trim());
			}
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			text(text, x, y);
		}

		@Override
		public void drawText(String text, int start, int end, float x, float y, Paint paint) {
			text(text.substring(start, end), x, y);
		}

		@Override
		public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
			text(new String(text, index, count), x, y);
		}

		@Override
		public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
			text(text.subSequence(start, end).toString(), x, y);
		}

		@Override
		public void drawCircle(float cx, float cy, float radius, Paint paint) {
			// a small dot marks a day's events; larger circles hold a glyph or ring a day
			if (radius > 0 && radius <= 4 * Resources.getSystem().getDisplayMetrics().density) {
				text("•", cx, cy);
			}
		}

		@Override
		public void drawOval(RectF oval, Paint paint) {
			// At density 2 only ovals 16 px wide or less count as dots.
			if (oval.width() <= 8 * Resources.getSystem().getDisplayMetrics().density) {
				text("•", oval.centerX(), oval.centerY());
			}
		}
	}
}
