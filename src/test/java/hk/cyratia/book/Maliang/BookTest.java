package hk.cyratia.book.Maliang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The host's part for the tests: every sound plays for 1.5 s, and the players are recorded. */
@RunWith(RobolectricTestRunner.class)
public abstract class BookTest {
	final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void hostSound() {
		// Every source reports a duration of 1500 ms, so a started player completes and calls its
		// listener after 1.5 s of idle time.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
		// Players are recorded in the order they are created, and released ones stay in the list.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	MainApplication app() {
		return (MainApplication) RuntimeEnvironment.getApplication();
	}

	/** The raw sound that plays now, or 0. */
	int playing() {
		// The first started player found is returned; since playSound releases the one before it,
		// at most one is started at a time.
		for (ShadowMediaPlayer player : players) {
			if (player.getState() == ShadowMediaPlayer.State.STARTED) {
				return player.getSourceResId();
			}
		}
		return 0;
	}

	/** The raw sound that started last, or 0. */
	int lastSound() {
		// This is the newest player, whether or not it still plays.
		return players.isEmpty() ? 0 : players.get(players.size() - 1).getSourceResId();
	}

	/** The resource that an image view of the screen shows, or 0. */
	static int shown(Activity activity, int viewID) {
		Drawable drawable = ((ImageView) activity.findViewById(viewID)).getDrawable();
		// Only drawables inflated from a resource report an id; a view that shows no drawable
		// gives 0.
		return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
	}

	static String text(Activity activity, int viewID) {
		return ((TextView) activity.findViewById(viewID)).getText().toString();
	}

	static void idle(long millis) {
		// The main looper runs the tasks that fall due within this time, and the clock moves
		// forward by the same amount.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The intent with which the screen started the next one, checked to open that screen. */
	static Intent started(Activity activity, Class<? extends Activity> screen) {
		// getNextStartedActivity removes the intent it returns, so a second call checks the start
		// after it. If nothing was started, the intent is null and the check throws.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static void key(Activity activity, int keyCode) {
		// Both a down and an up are sent, since a handler may act on either one.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	static void touch(Activity activity, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}
}
