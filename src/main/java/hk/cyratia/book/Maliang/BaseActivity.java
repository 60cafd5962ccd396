package hk.cyratia.book.Maliang;

import android.app.Activity;

/**
 * Base of the book's screens. When a screen stops, it frees its images if it says so.
 */
public abstract class BaseActivity extends Activity {
	@Override
	protected void onStop() {
		super.onStop();
		// super.onStop() runs first; a screen that keeps its images returns false from
		// shouldReleaseMemory().
		if (shouldReleaseMemory()) {
			releaseMemory();
		}
	}

	/** Frees the images that the screen shows. */
	protected abstract void releaseMemory();

	/** Whether releaseMemory() runs when the screen stops. */
	protected abstract boolean shouldReleaseMemory();
}
