/*
 * Drives the ending screen from the menu. A language is picked, the reading position is set to the
 * last content page, and Next on that page must start the ending, which is then built from that
 * started intent. The tests check the closing page's picture, its text image in the chosen
 * language and its voice. They also check that Back reopens the menu while the ending stays
 * unfinished, and that Home, or tearing the ending down, finishes the menu as well.
 */
package hk.cyratia.book.Maliang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class EndingTest extends BookTest {
	MenuActivity menu;

	/** Reads on from the last page to the ending, in the language chosen on the menu. */
	ActivityController<EndingActivity> end(int languageButton) {
		menu = Robolectric.setupActivity(MenuActivity.class);
		menu.findViewById(languageButton).performClick();
		// This must come before the content screen is set up, so that it opens on the last page
		// and Next has no further page to show.
		app().saveContentIndex(Constants.LastContentPageIndex);
		ContentActivity content = Robolectric.setupActivity(ContentActivity.class);
		content.findViewById(R.id.ButtonNextPage).performClick();
		return Robolectric.buildActivity(EndingActivity.class, started(content, EndingActivity.class)).setup();
	}

	@Test
	public void endingShowsTheClosingPageAndBackOpensTheMenu() {
		EndingActivity ending = end(R.id.LanguageSelectorJP).get();
		assertEquals(R.drawable.page_lastpage_bg, shown(ending, R.id.EndingPageBackground));
		int text = ending.getResources().getIdentifier("page_lastpage_text_jp", "drawable", ending.getPackageName());
		assertNotEquals(0, text);
		assertEquals(text, shown(ending, R.id.EndingPageText));
		assertEquals(R.raw.page_lastpage_voice, playing());
		key(ending, KeyEvent.KEYCODE_BACK);
		started(ending, MenuActivity.class);
		assertFalse(ending.isFinishing());
	}

	@Test
	public void homeOrClosingTheEndingExitsTheApp() {
		EndingActivity ending = end(R.id.LanguageSelectorEN).get();
		key(ending, KeyEvent.KEYCODE_HOME);
		assertTrue(menu.isFinishing());
		assertTrue(ending.isFinishing());
		assertEquals(0, playing());

		// A second run in another language checks that plain teardown of the ending, with no key,
		// also finishes the menu.
		ActivityController<EndingActivity> closing = end(R.id.LanguageSelectorCHS);
		closing.pause().stop().destroy();
		assertTrue(menu.isFinishing());
	}
}
