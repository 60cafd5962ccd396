/*
 * Reads the book through the content screen as a reader would. read() opens the screen from the
 * menu's Read button and stops the menu. assertPage() checks the shown flipper child's picture,
 * the English caption and the newest voice. The tests flip by buttons, D-pad keys and a fling, and
 * return to the menu. They run auto-flip to the ending, and hide, show and drag the caption by
 * touch. They also check that stopping the screen frees its pictures and halts sound and flipping
 * until it returns.
 */
package hk.cyratia.book.Maliang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

public class ReadingTest extends BookTest {
	ActivityController<MenuActivity> menu;

	/** Opens the menu and taps Read, as a reader does. */
	ActivityController<ContentActivity> read() {
		// The menu is kept across calls, so a test can set it up first, for instance choosing
		// auto-flip, and a later read() taps Read on that same menu.
		if (menu == null) {
			menu = Robolectric.buildActivity(MenuActivity.class).setup();
		}
		menu.get().findViewById(R.id.ReadButtonImageView).performClick();
		Intent intent = started(menu.get(), ContentActivity.class);
		// The menu is stopped to match what happens when the content screen covers it.
		menu.pause().stop();
		return Robolectric.buildActivity(ContentActivity.class, intent).setup();
	}

	/** The page that the reader sees: its picture, caption and voice. */
	void assertPage(ContentActivity content, int page) {
		ViewFlipper flipper = (ViewFlipper) content.findViewById(R.id.PageFlipper);
		// The flipper swaps between two page views, so the picture is read from whichever child is
		// displayed now.
		int background = flipper.getDisplayedChild() == 0 ? R.id.Page0Background : R.id.Page1Background;
		assertEquals(app().getBackgroundID(page), shown(content, background));
		assertEquals("Page " + page, text(content, R.id.showText));
		// The newest player is compared, not the one still playing, so the check holds after a 1.5
		// s voice has ended.
		assertEquals(app().getVoiceID(page, MainApplication.Language.EN, 1), lastSound());
	}

	@Test
	public void readFlipsByButtonsKeysAndFlingAndGoesBackToTheMenu() {
		ActivityController<ContentActivity> controller = read();
		ContentActivity content = controller.get();
		// Each check waits on the main looper first. After a flip the wait is 3100 ms, more than
		// two 1.5 s host sounds.
		idle(1100);
		assertPage(content, 3);
		content.findViewById(R.id.ButtonNextPage).performClick();
		idle(3100);
		assertPage(content, 4);
		key(content, KeyEvent.KEYCODE_DPAD_RIGHT);
		idle(3100);
		assertPage(content, 5);
		key(content, KeyEvent.KEYCODE_DPAD_LEFT);
		idle(3100);
		assertPage(content, 4);
		// A fling from left to right turns to the next page.
		touch(content, MotionEvent.ACTION_DOWN, 40, 250);
		idle(20);
		touch(content, MotionEvent.ACTION_MOVE, 150, 250);
		idle(20);
		// The pointer travels 220 px to the right, from x 40 to x 260, within about 40 ms.
		touch(content, MotionEvent.ACTION_UP, 260, 250);
		idle(3100);
		assertPage(content, 5);
		// Two Previous flips from page 5 bring the reader back to page 3.
		content.findViewById(R.id.ButtonPreviousPage).performClick();
		idle(3100);
		content.findViewById(R.id.ButtonPreviousPage).performClick();
		idle(3100);
		assertPage(content, 3);

		// Previous on page 3 brings the menu back to the front, and reading starts over from there.
		content.findViewById(R.id.ButtonPreviousPage).performClick();
		Intent back = started(content, MenuActivity.class);
		// The menu must be brought forward, not opened as a new screen.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		// The content screen is still live after that intent, so Next still flips and Back then
		// also heads to the menu.
		content.findViewById(R.id.ButtonNextPage).performClick();
		idle(3100);
		key(content, KeyEvent.KEYCODE_BACK);
		started(content, MenuActivity.class);
		// The lifecycle is moved by hand. read() on the same menu must then reopen page 3, not the
		// page that was left.
		controller.pause().stop();
		menu.restart().resume();
		assertPage(read().get(), 3);
	}

	@Test
	public void autoFlipTurnsEachPageAtTheEndOfItsVoiceUpToTheEnding() {
		menu = Robolectric.buildActivity(MenuActivity.class).setup();
		menu.get().findViewById(R.id.AutoFlipButtonImageView).performClick();
		ContentActivity content = read().get();
		// This gives each page 5 s of looper time, well beyond a 1.5 s voice and flip sound.
		idle(26 * 5000);
		List<Integer> voices = new ArrayList<Integer>();
		for (ShadowMediaPlayer player : players) {
			int voice = player.getSourceResId();
			// Flip sounds and repeats are dropped, leaving each voice once in the order it was
			// first created.
			if (voice != R.raw.pageflipsound && !voices.contains(voice)) {
				voices.add(voice);
			}
		}
		// The menu's page 1 voice comes first, then pages 3 to 26 in order, since page 2 has no
		// voice.
		assertEquals(R.raw.page_1_voice_en_1, (int) voices.remove(0));
		for (int page = 3; page <= 26; page++) {
			assertEquals(app().getVoiceID(page, MainApplication.Language.EN, 1), (int) voices.get(page - 3));
		}
		started(content, EndingActivity.class);
		assertTrue(content.isFinishing());
	}

	@Test
	public void captionHidesOnLongPressShowsOnTapAndDragsOnceAfterADoubleTap() {
		ContentActivity content = read().get();
		idle(1100);
		View caption = content.findViewById(R.id.showText);
		// Holding for 1000 ms must hide the caption, and a quick tap must then show it again.
		touch(content, MotionEvent.ACTION_DOWN, 160, 250);
		idle(1000);
		touch(content, MotionEvent.ACTION_UP, 160, 250);
		assertEquals(View.GONE, caption.getVisibility());
		touch(content, MotionEvent.ACTION_DOWN, 160, 250);
		touch(content, MotionEvent.ACTION_UP, 160, 250);
		assertEquals(View.VISIBLE, caption.getVisibility());
		idle(1000);

		// Two taps 100 ms apart form a double tap, which must arm a single caption drag.
		touch(content, MotionEvent.ACTION_DOWN, 160, 250);
		touch(content, MotionEvent.ACTION_UP, 160, 250);
		idle(100);
		touch(content, MotionEvent.ACTION_DOWN, 160, 250);
		touch(content, MotionEvent.ACTION_UP, 160, 250);
		idle(1000);
		int top = caption.getTop();
		// The drag starts 20 px right of and 10 px below the caption's top-left corner, so it
		// begins on the caption.
		float x = caption.getLeft() + 20, y = top + 10;
		touch(content, MotionEvent.ACTION_DOWN, x, y);
		touch(content, MotionEvent.ACTION_MOVE, x, y + 100);
		touch(content, MotionEvent.ACTION_UP, x, y + 100);
		// The caption moves by the same 100 px as the finger.
		assertEquals(top + 100, caption.getTop());
		// The drag is armed once: the next one does not move the caption.
		touch(content, MotionEvent.ACTION_DOWN, x, y + 100);
		touch(content, MotionEvent.ACTION_MOVE, x, y + 200);
		touch(content, MotionEvent.ACTION_UP, x, y + 200);
		assertEquals(top + 100, caption.getTop());
	}

	@Test
	public void leavingKeepsThePageAndComingBackShowsIt() {
		menu = Robolectric.buildActivity(MenuActivity.class).setup();
		// Auto-flip is turned on so the test can show that it pauses while the reader is away.
		menu.get().findViewById(R.id.AutoFlipButtonImageView).performClick();
		ActivityController<ContentActivity> controller = read();
		ContentActivity content = controller.get();
		content.findViewById(R.id.ButtonNextPage).performClick();
		idle(100);
		assertPage(content, 5);
		controller.pause().stop();
		// Each view gives 0 when empty, and resource ids are positive, so a zero sum means neither
		// page picture is still held after stop.
		assertEquals(0, shown(content, R.id.Page0Background) + shown(content, R.id.Page1Background));
		// No auto-flip, and no sound, while the reader is away.
		int sounds = players.size();
		idle(10000);
		assertEquals(sounds, players.size());
		// After restart the same page must come back, with its picture and its voice.
		controller.restart().resume();
		idle(100);
		assertPage(content, 5);
	}
}
