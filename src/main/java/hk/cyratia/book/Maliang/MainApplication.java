package hk.cyratia.book.Maliang;

import android.app.Activity;
import android.app.Application;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * The book's application: its screens, the reading position and settings, resources by name, the
 * story text and the sound.
 */
public class MainApplication extends Application {
	/** The lower-cased names are the resource suffixes, as in page_1_text_ch_1. */
	public enum Language { EN, CN, CH, JP }

	/** The radio buttons of the languages, in the order of Language. */
	private static final int[] languageIDs = { R.id.LanguageSelectorEN, R.id.LanguageSelectorCHS,
			R.id.LanguageSelectorCHT, R.id.LanguageSelectorJP };

	/** Every screen adds itself, so that exitApplication() can finish them all. */
	public List<Activity> allActivity = new ArrayList<Activity>();
	private MenuActivity menuActivity;
	private ContentActivity contentActivity;

	private Language language = Language.EN;
	private boolean autoFlip = false;
	private int contentIndex;
	private Map<String, Map<String, String>> storyText;

	private MediaPlayer player;
	private int playerResID;

	@Override
	public void onCreate() {
		super.onCreate();
		// The constants must be loaded before resetContentIndex(), which reads
		// FirstContentPageIndex; in the other order the reading position would start at 0.
		Constants.load(getResources());
		resetContentIndex();
	}

	public void setMenuActivity(MenuActivity activity) {
		menuActivity = activity;
	}

	public void setContentActivity(ContentActivity activity) {
		contentActivity = activity;
	}

	public void setScreenOn(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public void exitApplication() {
		Log.d(Constants.LOG_TAG, "exitApplication");
		// The loop walks a copy, so a screen that changes allActivity while it finishes cannot
		// disturb the iteration.
		List<Activity> activities = new ArrayList<Activity>(allActivity);
		allActivity.clear();
		for (Activity activity : activities) {
			activity.finish();
		}
	}

	public int getContentIndex() {
		return contentIndex;
	}

	public void saveContentIndex(int index) {
		contentIndex = index;
	}

	public void resetContentIndex() {
		contentIndex = Constants.FirstContentPageIndex;
	}

	public Language getLanguage() {
		return language;
	}

	public void setLanguage(Language lang) {
		language = lang;
	}

	public boolean isAutoFlip() {
		return autoFlip;
	}

	public void setAutoFlip(boolean auto) {
		autoFlip = auto;
	}

	public boolean isAudioOn() {
		return true;
	}

	/** The resource suffix of a language, as in page_1_text_ch_1. */
	private static String suffix(Language lang) {
		return lang.toString().toLowerCase();
	}

	/** Resource ids by name are 0 where there is none, so index -1 clears an image. */
	public int getDrawableID(String name) {
		return getResources().getIdentifier(name, "drawable", getPackageName());
	}

	public int getBackgroundID(int page) {
		return getDrawableID("page_" + page + "_bg");
	}

	public int getTextID(int page, Language lang, int index) {
		return getDrawableID("page_" + page + "_text_" + suffix(lang) + "_" + index);
	}

	/** There are no voices in traditional Chinese: CH takes the simplified Chinese (cn) voice. */
	public int getVoiceID(int page, Language lang, int index) {
		Language voice = lang == Language.CH ? Language.CN : lang;
		return getResources().getIdentifier("page_" + page + "_voice_" + suffix(voice) + "_" + index, "raw",
				getPackageName());
	}

	public int getIDForLanguage(Language lang) {
		// This relies on languageIDs holding one id per Language, in declaration order: EN takes
		// index 0 and JP index 3.
		return languageIDs[lang.ordinal()];
	}

	public Language getLanguageForID(int id) {
		for (Language lang : Language.values()) {
			if (getIDForLanguage(lang) == id) {
				return lang;
			}
		}
		// An id that is no language button gives null, which callers must check for.
		return null;
	}

	/** The title or caption: the story text is read once, keyed by language and page_<page>_text_<index>. */
	public String getText(int page, Language lang, int index) {
		// The story text is parsed on the first call and kept for the application's life.
		if (storyText == null) {
			Scanner scanner = new Scanner(getResources().openRawResource(R.raw.storytext_416752607), "UTF-8");
			// The \\A delimiter matches only at the start of input, so next() returns the whole
			// resource as one string.
			storyText = new ParseContent(this).getlanguage(scanner.useDelimiter("\\A").next());
			scanner.close();
		}
		// If the language or the page key is absent, a get returns null; for a missing language
		// the second get throws NullPointerException.
		String text = storyText.get(suffix(lang)).get("page_" + page + "_text_" + index);
		return new ParseUnicodeTool(this).getStr(text);
	}

	public void playSound(int resID, MediaPlayer.OnCompletionListener listener) {
		playSound(resID, listener, false);
	}

	/**
	 * Plays a raw sound in place of the one before, handing the completion listener on; a looping
	 * sound plays until it is stopped. Where the device cannot play the file there is no sound.
	 */
	public void playSound(int resID, MediaPlayer.OnCompletionListener listener, boolean looping) {
		// The previous player is released first, so at most one sound plays at a time.
		releaseSound();
		player = MediaPlayer.create(this, resID);
		// MediaPlayer.create returns null when the resource cannot be prepared; player then stays
		// null and playerResID stays 0.
		if (player == null) {
			Log.w(Constants.LOG_TAG, "cannot play sound " + resID);
			return;
		}
		// The id is recorded so that releaseSound(int) frees only this sound and leaves a newer
		// one playing.
		playerResID = resID;
		player.setLooping(looping);
		player.setOnCompletionListener(listener);
		player.start();
	}

	public void playPageFlipSound() {
		playSound(R.raw.pageflipsound, null);
	}

	public void pauseSound() {
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	public void releaseSound() {
		if (player != null) {
			player.release();
			player = null;
			// 0 is never a resource id, so releaseSound(int) finds nothing to free after a
			// release.
			playerResID = 0;
		}
	}

	public void releaseSound(int resID) {
		// This does nothing when another sound has replaced this one since it started.
		if (resID == playerResID) {
			releaseSound();
		}
	}

	/** Frees the page's voice in the current language. */
	public void releaseSound(int page, int index) {
		// The voice id is built from the current language, so after a language change it no longer
		// matches a voice that started in the old one.
		releaseSound(getVoiceID(page, language, index));
	}
}
