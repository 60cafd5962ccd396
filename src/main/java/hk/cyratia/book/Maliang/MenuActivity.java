/*
 * Shows the book's menu screen: it picks a layout by display size, wires up the language radio
 * buttons and the auto/manual flip buttons, and plays the menu voice. onCreate builds the view
 * tree and the welcome title once. Each onResume runs initMenu, which loads the images, restores
 * the saved language and flip mode, and plays the voice. releaseMemory runs releaseMenu, which
 * clears those images again. Language and flip-mode choices are written to MainApplication through
 * its setters. Back and Home open an exit confirmation instead of leaving.
 */
package hk.cyratia.book.Maliang;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

/**
 * MenuActivity implement the UI for Menu scene.
 * @see BaseActivity
 */
public class MenuActivity extends BaseActivity {

	/**
	 * Root container sized to the full display in pixels; it holds exactly one inflated menu
	 * layout.
	 */
	FrameLayout main_Layout;
	/**
	 * Only one of these four menu fields is assigned per onCreate, chosen by the display size.
	 */
	View fisrt_menu;
	View second_menu;
	View third_menu;
	View fourth_menu;
	/**
	 * The static metrics and sizes are overwritten by every onCreate, so they always reflect the
	 * latest creation.
	 */
	private static DisplayMetrics dm; 
	private static int m_dispWidth;
	private static int m_dispHeight;
	/**
	 * Whichever menu layout was inflated; initMenu, releaseMenu and onLanguageSelected look their
	 * views up here, so they need onCreate to have run first.
	 */
	View layoutView;
	MainApplication application;
	/**
	 * A single rotate animation with fillAfter, so the title stays in its final pose; it is reused
	 * every time the title changes.
	 */
	Animation titleRight;
	
	/**
	 * These stay null until the first initMenu; both listener classes dereference them, and they
	 * are only attached inside initMenu.
	 */
	ImageView autoFlipButton = null;
	ImageView manualFlipButton = null;
	
	/**
	 * Passed to getTextID, getVoiceID and releaseSound; nothing changes it from 1, so play and
	 * release address the same sound.
	 */
	int menuSuffixIndex = 1; // suffix index for different resources in Menu Scene.
	/**
	 * Each language button gets a focus listener, so moving focus onto one switches language
	 * without a check change.
	 */
	RadioButton jp;
	RadioButton en;
	RadioButton cn;
	RadioButton ch;
	TextView showTitle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// get screen resolution
		dm = new DisplayMetrics(); 
		// Reads the default display's pixel size, which selects the layout below.
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		m_dispWidth = dm.widthPixels; 
		m_dispHeight = dm.heightPixels;
		
		/* init application */
		application = (MainApplication) getApplication();
		// Registers this activity with the application; it is also added to allActivity, the list
		// the application keeps of its activities.
		application.setMenuActivity(MenuActivity.this);
		application.setScreenOn(MenuActivity.this);
		application.allActivity.add(this);
		
		/* set window layout according to screen resolution */
		main_Layout = new FrameLayout(getApplicationContext());
		FrameLayout.LayoutParams params= new FrameLayout.LayoutParams(m_dispWidth,m_dispHeight);
		main_Layout.setLayoutParams(params);
		
		// Layout choice: width 1024 at any height uses first_menu; 1280x800 uses second_menu;
		// 1280x720 uses third_menu; width 1920 uses fourth_menu; any other size, such as 800x480,
		// falls back to second_menu.
		if(m_dispWidth==1024){
			fisrt_menu = View.inflate(getApplicationContext(), R.layout.first_menu, null);
			main_Layout.addView(fisrt_menu);
			layoutView = fisrt_menu;
		}
		else if(m_dispWidth==1280&&m_dispHeight==800){
			second_menu = View.inflate(getApplicationContext(), R.layout.second_menu, null);
			main_Layout.addView(second_menu);
			layoutView = second_menu;
		}
		else if(m_dispWidth==1280&&m_dispHeight==720){
			third_menu = View.inflate(getApplicationContext(), R.layout.third_menu, null);
			main_Layout.addView(third_menu);
			layoutView = third_menu;
		}	 	
		else if(m_dispWidth==1920){
			fourth_menu = View.inflate(getApplicationContext(), R.layout.fourth_menu, null);
			main_Layout.addView(fourth_menu);
			layoutView = fourth_menu;
		}
		else {
			second_menu = View.inflate(getApplicationContext(), R.layout.second_menu, null);
			main_Layout.addView(second_menu);
			layoutView = second_menu;
		}

		// Set after inflation so that the activity-level findViewById calls below can reach the
		// radio buttons inside the inflated menu.
		setContentView(main_Layout);
		
		/* init radio group */
		en = (RadioButton) findViewById(R.id.LanguageSelectorEN);
		en.setOnFocusChangeListener(new ViewFoucsListener());
		cn = (RadioButton) findViewById(R.id.LanguageSelectorCHS);
		cn.setOnFocusChangeListener(new ViewFoucsListener());
		jp = (RadioButton) findViewById(R.id.LanguageSelectorJP);
		jp.setOnFocusChangeListener(new ViewFoucsListener());
		ch = (RadioButton) findViewById(R.id.LanguageSelectorCHT);
		ch.setOnFocusChangeListener(new ViewFoucsListener());
		
		/* show welcome */
		showTitle=(TextView)findViewById(R.id.show_title);
		titleRight = AnimationUtils.loadAnimation(this, R.anim.rotate_right);
		titleRight.setFillAfter(true);
		showTitle.setTextColor(Color.BLACK);
		showTitle.setAnimation(titleRight);
		// The welcome text is item 1 of the first content page in the saved language, shown plain;
		// onLanguageSelected shows it underlined instead.
		showTitle.setText(application.getText(Constants.FirstContentPageIndex, application.getLanguage(), 1));
        
		return;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.d(Constants.LOG_TAG, "onStart" + this);
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		Log.d(Constants.LOG_TAG, "onRestart" + this);
	}
	
	/**
     * init contents of this Menu Scene.
     **/
	private void initMenu() {
		// Background images are loaded on every resume and cleared again in releaseMenu, so they
		// only hold memory while the menu is in use.
		ImageView mv = (ImageView)layoutView.findViewById(R.id.MenuBackground);
		mv.setImageResource(application.getBackgroundID(Constants.MenuPageIndex));
		
		mv = (ImageView)layoutView.findViewById(R.id.MenuBackgroundAnim);
		mv.setImageResource(application.getBackgroundID(Constants.MenuBackgroundAnimPageIndex));
		
		mv = (ImageView)layoutView.findViewById(R.id.ReadButtonImageView);
		mv.setOnClickListener(new FilpListener());
        
        // The flip buttons react both to clicks and to gaining focus, and both paths set the same
        // mode and images.
        autoFlipButton = (ImageView)layoutView.findViewById(R.id.AutoFlipButtonImageView);
        autoFlipButton.setOnClickListener(new FilpListener());
        autoFlipButton.setOnFocusChangeListener(new ViewFoucsListener());
        
        manualFlipButton = (ImageView)layoutView.findViewById(R.id.ManualFlipButtonImageView);
        manualFlipButton.setOnClickListener(new FilpListener());
        manualFlipButton.setOnFocusChangeListener(new ViewFoucsListener());
        
        MainApplication.Language lang = application.getLanguage();
        mv = (ImageView)layoutView.findViewById(R.id.LanguageTextImageView);
        mv.setImageResource(application.getTextID(Constants.MenuPageIndex, lang, menuSuffixIndex));
        
        RadioGroup languageSelector = (RadioGroup)layoutView.findViewById(R.id.LanguageSelector);
        // The saved language is checked with no listener attached, so restoring the selection
        // does not fire onLanguageSelected or replay the voice.
        languageSelector.setOnCheckedChangeListener(null);
        // getIDForLanguage maps the saved Language to its radio button id; the listener attached
        // next maps ids back through getLanguageForID.
        languageSelector.check(application.getIDForLanguage(lang));
        languageSelector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				onLanguageSelected(application.getLanguageForID(checkedId));
			}
        });
        
        // Only the button for the current mode gets its highlighted "_b" drawable; releaseMenu
        // clears the same button.
        int resID = -1, viewID = -1;
        if (application.isAutoFlip()) {
        	resID = R.drawable.menu_pagefilp_auto_b;
            viewID = R.id.AutoFlipButtonImageView;
        } else {
        	resID = R.drawable.menu_pageflip_manual_b;
        	viewID = R.id.ManualFlipButtonImageView;
        }
        mv = (ImageView)layoutView.findViewById(viewID);
        mv.setImageResource(resID);
        
        // The voice plays on every resume, so coming back from ContentActivity replays it; onStop
        // releases it.
        application.playSound(application.getVoiceID(Constants.MenuPageIndex, lang, menuSuffixIndex), null);
        System.gc();
	}
	
	/**
     * release contents of this Menu Scene.
     **/
	private void releaseMenu() {
		// setImageResource(0) drops each drawable so its bitmap can be collected. Only the active
		// flip button is cleared, mirroring what initMenu set.
		ImageView mv = (ImageView)layoutView.findViewById(R.id.MenuBackground);
		mv.setImageResource(0);
		
		mv = (ImageView)layoutView.findViewById(R.id.MenuBackgroundAnim);
		mv.setImageResource(0);
		
		mv = (ImageView)layoutView.findViewById(R.id.LanguageTextImageView);
		mv.setImageResource(0);
		
		int viewID = -1;
        if (application.isAutoFlip()) {
            viewID = R.id.AutoFlipButtonImageView;
        } else {
        	viewID = R.id.ManualFlipButtonImageView;
        }
        
        mv = (ImageView)layoutView.findViewById(viewID);
        mv.setImageResource(0);
        System.gc();
	}
	
	@Override
	protected void onResume() {
		Log.d(Constants.LOG_TAG, "onResume: " + this);
	    super.onResume();
	    // Runs on every resume, so each return to the menu reloads its images and also resets the
	    // application's content index.
	    initMenu();
	    application.resetContentIndex();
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
	   // Releases the same page and suffix sound that initMenu played.
	   application.releaseSound(Constants.MenuPageIndex, menuSuffixIndex);
	   System.gc();
	}
	
	@Override
	protected void onDestroy() {
	    Log.d(Constants.LOG_TAG, "onDestroy: " + this);
	    super.onDestroy();
	    System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(Constants.LOG_TAG, "onKeyDown( keyCode: " + keyCode + " event: " + event + " )");
		boolean handled = true;
		switch (keyCode) {
			// Home and Back both open the exit dialog and are reported as handled; every other key
			// goes to the base class.
			case KeyEvent.KEYCODE_HOME:
			{
				showDialog();
				break;
			}
			case KeyEvent.KEYCODE_BACK:
			{
				showDialog();
				break;
			}
			default:
				handled = super.onKeyDown(keyCode, event);
				break;
		}
		
		return handled;
	}
	
	protected void showDialog() {   
        AlertDialog.Builder builder = new AlertDialog.Builder(this);   
        // The dialog asks in Chinese whether to exit the app, with confirm and cancel buttons.
        builder.setMessage("是否要退出应用？");   
        builder.setTitle("提示");   
        builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {   
            @Override   
            public void onClick(DialogInterface dialog, int which) {   
                // All sounds are released before the application is told to exit.
                application.releaseSound();
            	application.exitApplication();
            }   
        });
        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {                      
            @Override   
            public void onClick(DialogInterface dialog, int which) {   
                dialog.dismiss();   
            }   
        });   
        builder.create().show();
	}
	
	
	/**
	 * A separate instance is attached to each button; the view id decides what a click does.
	 */
	class FilpListener implements View.OnClickListener {
		
		/**
		 * There are three buttons in MenuActivity defined as:
		 * Read button: start ContentActivity.
		 * AutoFlipButtonImageView/ManualFlipButtonImageView : dispose autoFlip / manual.
		 **/
		public void onClick(View v){
			switch(v.getId()){
			case R.id.ReadButtonImageView:			
				Intent readintent = new Intent();
				// Starts ContentActivity without finishing this one, so returning brings the menu
				// back through onResume and initMenu.
				readintent.setClass(MenuActivity.this, ContentActivity.class);
				startActivity(readintent);
				break;
				
			case R.id.AutoFlipButtonImageView:
				// Stores the mode, blanks the other button and highlights this one, so only one
				// flip button shows a highlight.
				application.setAutoFlip(true);
				manualFlipButton.setImageDrawable(null);
				autoFlipButton.setImageResource(R.drawable.menu_pagefilp_auto_b);
				break;
			case R.id.ManualFlipButtonImageView:
				application.setAutoFlip(false);
				autoFlipButton.setImageDrawable(null);
				manualFlipButton.setImageResource(R.drawable.menu_pageflip_manual_b);
				break;
				
			default:
				break;
			}
		}
	}
	
	/**
	 * Called only when the user changes the checked radio button. The new language is used for the
	 * label image, the title and the voice before it is stored with setLanguage.
	 */
	private void onLanguageSelected(MainApplication.Language lang) {
		ImageView mv = (ImageView)layoutView.findViewById(R.id.LanguageTextImageView);
        mv.setImageResource(application.getTextID(Constants.MenuPageIndex, lang, menuSuffixIndex));
        
        //show welcom
		showTitle.setText(Html.fromHtml("<u>" + application.getText(Constants.FirstContentPageIndex, lang, 1) + "</u>"));
		showTitle.setAnimation(titleRight);
		
		application.playSound(application.getVoiceID(Constants.MenuPageIndex, lang, menuSuffixIndex), null);
		application.setLanguage(lang);
        System.gc();
	}
	
	class ViewFoucsListener implements View.OnFocusChangeListener{
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Losing focus does nothing; only gaining focus switches the mode or language.
			if (!hasFocus) {
				return;
			}
			// This is looked up on the activity, not on layoutView, because the inflated menu is the
			// content view.
			ImageView mv = (ImageView)findViewById(R.id.LanguageTextImageView);
		    // The flip cases repeat FilpListener's logic. Each language case uses fixed page_1
		    // text and voice resources rather than getTextID and getVoiceID, stores the language,
		    // then shows the title in that language without an underline.
		    switch (v.getId()){
		    case R.id.AutoFlipButtonImageView:
		    	application.setAutoFlip(true);
		    	manualFlipButton.setImageDrawable(null);
		    	autoFlipButton.setImageResource(R.drawable.menu_pagefilp_auto_b);
		    	break;
		    	
		    case R.id.ManualFlipButtonImageView:
		    	application.setAutoFlip(false);
		    	autoFlipButton.setImageDrawable(null);
		    	manualFlipButton.setImageResource(R.drawable.menu_pageflip_manual_b);
		    	break;
		    	
			case R.id.LanguageSelectorEN:
				mv.setImageResource(R.drawable.page_1_text_en_1);
				application.playSound(R.raw.page_1_voice_en_1, null);
				application.setLanguage(MainApplication.Language.EN);
				showTitle.setAnimation(titleRight);
				showTitle.setText(application.getText(Constants.FirstContentPageIndex,
						application.getLanguage(), 1));
				break;

			case R.id.LanguageSelectorCHS:
				mv.setImageResource(R.drawable.page_1_text_cn_1);
				application.playSound(R.raw.page_1_voice_cn_1, null);
				application.setLanguage(MainApplication.Language.CN);
				showTitle.setAnimation(titleRight);
				showTitle.setText(application.getText(Constants.FirstContentPageIndex,
						application.getLanguage(), 1));
				break;

			case R.id.LanguageSelectorCHT:
				mv.setImageResource(R.drawable.page_1_text_ch_1);
				application.playSound(R.raw.page_1_voice_cn_1, null);
				application.setLanguage(MainApplication.Language.CH);
				showTitle.setAnimation(titleRight);
				showTitle.setText(application.getText(Constants.FirstContentPageIndex,
						application.getLanguage(), 1));
				break;

			case R.id.LanguageSelectorJP:
				mv.setImageResource(R.drawable.page_1_text_jp_1);
				application.playSound(R.raw.page_1_voice_jp_1, null);
				application.setLanguage(MainApplication.Language.JP);
				showTitle.setAnimation(titleRight);
				showTitle.setText(application.getText(Constants.FirstContentPageIndex,
						application.getLanguage(), 1));
				break;
				
			default:
				break;
		    }
		}
	}
	
	@Override
	protected void releaseMemory() {
		Log.d(Constants.LOG_TAG, "releaseMemory: " + this);
		releaseMenu();
	}
	
	@Override
	protected boolean shouldReleaseMemory() {
		// Returns true unconditionally, so this activity always opts in to releaseMemory.
		return true;
	}
}
