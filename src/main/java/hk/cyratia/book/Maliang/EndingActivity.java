package hk.cyratia.book.Maliang;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

public class EndingActivity extends BaseActivity {
	private MainApplication application;
	/**
	 * -2 means HOME was not pressed. 0 means HOME was pressed, so onStop exits the app.
	 */
	private int homeKey= -2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(Constants.LOG_TAG, "onCreate: " + this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ending);
		
		
		application = (MainApplication)getApplication();
		application.setScreenOn(this);
		application.allActivity.add(this);
		
		MainApplication.Language lang = application.getLanguage();
		
		ImageView text = (ImageView)findViewById(R.id.EndingPageText);
		// The text drawable is looked up by name, with the language enum name lowercased as a
		// suffix.
		String name = "page_lastpage_text_" + lang.toString().toLowerCase();
		text.setImageResource(application.getDrawableID(name));
		application.playSound(R.raw.page_lastpage_voice, null);
	}

	@Override
	protected void onResume() {
		Log.d(Constants.LOG_TAG, "onResume: " + this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		Log.d(Constants.LOG_TAG, "onPause: " + this);
		super.onPause();
		System.gc();
	}

	@Override
	protected void onStop() {
		Log.d(Constants.LOG_TAG, "onStop: " + this);
		super.onStop(); 
		if(homeKey==0){
            application.exitApplication();
		    }
		System.gc();
	}

	@Override
	protected void onDestroy() {
		Log.d(Constants.LOG_TAG, "onDestroy: " + this);
		super.onDestroy();
		application.releaseSound(R.raw.page_lastpage_voice);
		// Ending the book always exits the app, whichever way this screen is destroyed.
		application.exitApplication();
		System.gc();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(Constants.LOG_TAG, "onKeyDown( keyCode: " + keyCode + " event: " + event + " )");
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			onBackToMenuButtonClicked();
		} else if (keyCode==KeyEvent.KEYCODE_HOME) {
			application.releaseSound();
			application.exitApplication();
			homeKey = 0;
		} else {
			return super.onKeyDown(keyCode, event);
		}
		// BACK and HOME are consumed, so BACK never finishes this activity. It only opens the menu.
		return true;
	}

	public void onBackToMenuButtonClicked() {
		application.playPageFlipSound();
		Intent intent = new Intent(this, MenuActivity.class);
		startActivity(intent);
	}
	
	public void onFeedbackButtonClicked(View v) {
	}
	
	@Override
	protected void releaseMemory() {
		Log.d(Constants.LOG_TAG, "releaseMemory: " + this);
		ImageView text = (ImageView)findViewById(R.id.EndingPageText);
		text.setImageResource(0);
		ImageView background = (ImageView)findViewById(R.id.EndingPageBackground);
		background.setImageResource(0);
		System.gc();
	}

	@Override
	protected boolean shouldReleaseMemory() {
		// Images are freed only when this screen is finishing, so a brief pause keeps them.
		return isFinishing();
	}
}
