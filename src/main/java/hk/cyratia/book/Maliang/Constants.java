package hk.cyratia.book.Maliang;

import android.content.res.Resources;

/**
 * Constants of the book. Their values are the res/values resources of the same names, read once
 * when the application starts.
 */
public final class Constants {
	public static String LOG_TAG;
	/** Page 2 has no picture or voice: it holds the menu's welcome title, and reading skips it. */
	public static int FirstContentPageIndex;
	/** The last page with a picture and voices. */
	public static int LastContentPageIndex;
	/** The menu shows page 1's picture and text image and plays its voice. */
	public static int MenuPageIndex;
	public static int MenuBackgroundAnimPageIndex;
	public static int VoiceNumPerPage;

	/**
	 * MainApplication.onCreate() calls this at startup, and until then the fields hold null and 0.
	 * A resource missing from res/values throws Resources.NotFoundException here.
	 */
	static void load(Resources res) {
		LOG_TAG = res.getString(R.string.log_tag);
		FirstContentPageIndex = res.getInteger(R.integer.first_content_page_index);
		LastContentPageIndex = res.getInteger(R.integer.last_content_page_index);
		MenuPageIndex = res.getInteger(R.integer.menu_page_index);
		MenuBackgroundAnimPageIndex = res.getInteger(R.integer.menu_background_anim_page_index);
		VoiceNumPerPage = res.getInteger(R.integer.voice_num_per_page);
	}
}
