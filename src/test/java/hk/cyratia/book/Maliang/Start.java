/*
 * Runs the app under Robolectric as a device would. It reads the manifest's launcher intent,
 * builds the activity that intent names, and idles the main looper for 2 s. It then prints the
 * launcher class, the screen size, which menu layout was inflated, the title, the checked language
 * and the flip mode. Finally it saves the drawn window as a PNG. The report reads MenuActivity
 * fields, so it expects the launcher to be the menu.
 */
package hk.cyratia.book.Maliang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start: Robolectric hosts the app as Android would. It launches the manifest's launcher
 * activity on a 1280x800 screen, prints what the menu shows and saves a screenshot to
 * target/menu.png. Run it with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		// The host's sound: every raw sound plays for 1.5 s, as the placeholder tones do.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class is loaded by name, so the started activity is whatever the manifest declares
		// rather than a fixed class.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		MenuActivity menu = (MenuActivity) activity;
		// The layout is the first non-null of the menu fields, and fourth_menu is reported when
		// the other three are null.
		String layout = menu.fisrt_menu != null ? "first_menu" : menu.second_menu != null ? "second_menu"
				: menu.third_menu != null ? "third_menu" : "fourth_menu";
		RadioGroup languages = (RadioGroup) menu.findViewById(R.id.LanguageSelector);
		RadioButton checked = (RadioButton) menu.findViewById(languages.getCheckedRadioButtonId());
		System.out.println("launcher activity: " + launcher.getName());
		System.out.println("screen: " + context.getResources().getDisplayMetrics().widthPixels + "x"
				+ context.getResources().getDisplayMetrics().heightPixels + ", layout: " + layout);
		System.out.println("title: " + menu.showTitle.getText());
		System.out.println("language: " + checked.getText());
		// Auto mode is read from whether the auto button's image view holds a drawable, since only
		// the chosen mode's view has one.
		System.out.println("flip mode: " + (menu.autoFlipButton.getDrawable() != null ? "auto" : "manual"));

		View root = activity.getWindow().getDecorView();
		// NATIVE graphics mode makes drawing produce real pixels. The bitmap takes the size of the
		// decor view after setup has laid it out.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// try-with-resources closes the file even if compression throws. The target directory must
		// already exist, or FileOutputStream throws.
		try (FileOutputStream out = new FileOutputStream("target/menu.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/menu.png");
	}
}
