/*
 * Checks the menu screen in several steps. The launcher must open it with page 1's picture, the
 * welcome title, English, manual flip and page 1's voice. Each screen size must inflate its own
 * layout. Tapping or focusing a language or flip-mode button must update the kept setting, the
 * text image, the title and the voice. Back or Home must ask before exiting: the negative answer
 * keeps the menu and its voice, and the positive one finishes every open screen and silences the
 * sound.
 */
package hk.cyratia.book.Maliang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

public class MenuTest extends BookTest {
	@Test
	public void launcherOpensTheMenuInTheKeptLanguageAndFlipMode() {
		Context context = RuntimeEnvironment.getApplication();
		// The manifest's launcher intent is used, so the test also proves which activity the app
		// starts with.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(MenuActivity.class.getName(), launch.getComponent().getClassName());
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, launch).setup().get();
		assertEquals(R.drawable.page_1_bg, shown(menu, R.id.MenuBackground));
		assertEquals(R.drawable.page_0_bg, shown(menu, R.id.MenuBackgroundAnim));
		assertEquals("Welcome to the picture book", text(menu, R.id.show_title));
		assertTrue(((RadioButton) menu.findViewById(R.id.LanguageSelectorEN)).isChecked());
		assertEquals(R.drawable.page_1_text_en_1, shown(menu, R.id.LanguageTextImageView));
		// English and manual flip are expected because they are MainApplication's initial field
		// values.
		assertFlipMode(menu, false);
		assertEquals(R.raw.page_1_voice_en_1, playing());
	}

	/** The chosen flip mode is kept and its button highlighted; the other button is cleared. */
	void assertFlipMode(MenuActivity menu, boolean auto) {
		assertEquals(auto, app().isAutoFlip());
		// Only the chosen mode's image view holds a drawable, and shown() gives 0 for the empty
		// one.
		assertEquals(auto ? R.drawable.menu_pagefilp_auto_b : 0, shown(menu, R.id.AutoFlipButtonImageView));
		assertEquals(auto ? 0 : R.drawable.menu_pageflip_manual_b, shown(menu, R.id.ManualFlipButtonImageView));
	}

	@Test
	public void eachScreenSizeOpensItsMenuLayout() {
		// Each qualifier is paired by index with the layout field expected to be inflated for it,
		// and w400dp-h300dp is expected to use second_menu.
		String[] screens = { "w1024dp-h600dp", "w1280dp-h800dp", "w1280dp-h720dp", "w1920dp-h1080dp", "w400dp-h300dp" };
		for (int i = 0; i < screens.length; i++) {
			RuntimeEnvironment.setQualifiers(screens[i]);
			MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
			View[] layouts = { menu.fisrt_menu, menu.second_menu, menu.third_menu, menu.fourth_menu, menu.second_menu };
			// The qualifier is the assertion message, so a failure names the screen size.
			assertNotNull(screens[i], layouts[i]);
			assertEquals(screens[i], "Welcome to the picture book", text(menu, R.id.show_title));
		}
	}

	@Test
	public void languageChosenByTapIsKeptForTitleCaptionAndVoice() {
		MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
		menu.findViewById(R.id.LanguageSelectorCHT).performClick();
		assertEquals(MainApplication.Language.CH, app().getLanguage());
		assertEquals(R.drawable.page_1_text_ch_1, shown(menu, R.id.LanguageTextImageView));
		assertEquals("歡迎閱讀繪本", text(menu, R.id.show_title));
		// There are no traditional Chinese voices: the simplified Chinese one plays.
		assertEquals(R.raw.page_1_voice_cn_1, playing());

		// Reading must open on page 3 with the caption in traditional Chinese, while the voice
		// still comes from the simplified Chinese set.
		menu.findViewById(R.id.ReadButtonImageView).performClick();
		ContentActivity content = Robolectric.buildActivity(ContentActivity.class,
				started(menu, ContentActivity.class)).setup().get();
		assertEquals("第3頁", text(content, R.id.showText));
		assertEquals(R.raw.page_3_voice_cn_1, lastSound());
	}

	@Test
	public void focusChoosesTheLanguageAndTheFlipMode() {
		MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
		// Outside touch mode the radio and image buttons can take focus, as with key navigation,
		// and the menu must act on focus the same way it acts on a tap.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
		assertTrue(menu.findViewById(R.id.LanguageSelectorJP).requestFocus());
		assertEquals(MainApplication.Language.JP, app().getLanguage());
		assertEquals(R.drawable.page_1_text_jp_1, shown(menu, R.id.LanguageTextImageView));
		assertEquals("絵本へようこそ", text(menu, R.id.show_title));
		assertEquals(R.raw.page_1_voice_jp_1, playing());

		// The flip mode must also be chosen by focus alone, with no click.
		assertTrue(menu.findViewById(R.id.AutoFlipButtonImageView).requestFocus());
		assertFlipMode(menu, true);
	}

	@Test
	public void flipModeChosenByTapIsHighlighted() {
		MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
		menu.findViewById(R.id.AutoFlipButtonImageView).performClick();
		assertFlipMode(menu, true);
		menu.findViewById(R.id.ManualFlipButtonImageView).performClick();
		assertFlipMode(menu, false);
	}

	@Test
	public void exitAsksFirstAndConfirmingClosesEveryScreen() {
		MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
		key(menu, KeyEvent.KEYCODE_BACK);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The negative answer must keep the menu and its voice. idle() lets the dialog's dismissal
		// run on the main looper before the checks.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(100);
		assertFalse(dialog.isShowing());
		assertFalse(menu.isFinishing());
		assertEquals(R.raw.page_1_voice_en_1, playing());

		// This second screen is opened before Home, so the confirmed exit must finish it too, not
		// only the menu.
		EndingActivity ending = Robolectric.setupActivity(EndingActivity.class);
		key(menu, KeyEvent.KEYCODE_HOME);
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		assertTrue(menu.isFinishing());
		assertTrue(ending.isFinishing());
		// 0 means that no recorded player is left in the STARTED state.
		assertEquals(0, playing());
	}
}
