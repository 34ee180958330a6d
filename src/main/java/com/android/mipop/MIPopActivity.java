/*
 * Settings screen with two checkboxes that mirror system settings: one for the floating buttons
 * (the "MIPOP" integer) and one for full-screen mode (the navigation bar string under
 * MyApplication.NAVBAR_KEY). Taps go through onPreferenceTreeClick, which writes to
 * Settings.System, and two content observers read the settings back to update the checkboxes, so
 * changes made elsewhere reach the screen the same way. The full-screen checkbox is the inverse of
 * the navbar value, and while full screen is on the floating-button checkbox is disabled. onCreate
 * must load the preference XML before looking up the checkboxes, and onDestroy unregisters both
 * observers before clearing the fields.
 */
package com.android.mipop;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.util.Log;

import com.android.mipop.api.MyApplication;

public class MIPopActivity extends PreferenceActivity {
    //===================================================================================
    //  Private variables
    //===================================================================================
    private String TAG      = "Lorvet.MIPopActivity";
    private final boolean DBG = true;
    
    /**
     * Both checkboxes are looked up by key in onCreate and set back to null in onDestroy.
     */
    CheckBoxPreference mMiPop       = null;
    CheckBoxPreference mFullScreen  = null;
    /**
     * Set to the activity in onCreate; both modifyDatabase methods take their ContentResolver from
     * it.
     */
    Context mContext;
    
    //===================================================================================
    //  Helper function
    //===================================================================================
    private void log(String msg) {
    	Log.i(TAG, msg);
    }
    
    //============================== DataBase Settings BEGIN ================================
    private String getNavbarStateInDb() {
    	// Returns the raw stored string, or null when the key has never been written.
    	ContentResolver contentResolver = getApplicationContext().getContentResolver();
    	MyApplication app = (MyApplication)getApplication();
    String isShow = Settings.System.getString(contentResolver, app.NAVBAR_KEY);
       	log("getNavbarStateInDb() = " + isShow);
       	return isShow;
    }
    
    private void updateMipopCheckBoxByDb() {
    	// Falls back to the R.integer.mipop resource when "MIPOP" is absent. Only
    	// MyApplication.SHOW (1) checks the box; HIDE (0) or any other value unchecks it, and a
    	// null mMiPop is logged instead of thrown.
    	int mipopContent = Settings.System.getInt(getApplicationContext().getContentResolver(), 
    					"MIPOP", 
    					getApplicationContext().getResources().getInteger(R.integer.mipop));
    	MyApplication app = (MyApplication)getApplication();
    	//check  checkbox    	
    	if (app.SHOW == mipopContent) {
    		if(null != mMiPop){
    			mMiPop.setChecked(true);
    		} else {
    			Log.e(TAG, "mMiPop is null !!!");
    		}    		
    	} else {
    		if(null != mMiPop){
    			mMiPop.setChecked(false);
    		} else {
    			Log.e(TAG, "mMiPop is null !!!");
    		}    		
    	}
    }
    //=============================== DataBase Settings END =================================
    
    //======================== DataBase ContentObserver ONLY =================================
    private ContentObserver mMipopObserver = new ContentObserver(new Handler()){
    	@Override
    	public void onChange(boolean selfChange) {
    		// The Handler is created with the activity on the main thread, so this re-read and
    		// checkbox update run on the UI thread.
    		updateMipopCheckBoxByDb();
    	}
    };
    
    private ContentObserver mNavbarObserver = new ContentObserver(new Handler()){
    	@Override
    	public void onChange(boolean selfChange) {
            // HAS_NAVBAR unchecks full screen and enables the floating-button box; NO_NAVBAR
            // checks full screen and disables it; any other value leaves both checkboxes
            // untouched.
            String navbar = getNavbarStateInDb();
          	  
              MyApplication app = (MyApplication)getApplication();
              if (navbar.equals(app.HAS_NAVBAR)){
                log("navbar ContentObserver onChange() HAS_NAVBAR");
                mFullScreen.setChecked(false); 
                mMiPop.setEnabled(true);
              } else {
            	  if (navbar.equals(app.NO_NAVBAR)){
            		  mFullScreen.setChecked(true);
            		  log("navbar ContentObserver onChange() NO_NAVBAR");
            		  mMiPop.setEnabled(false);
            	  } 
              }
    	}
    };
    //============================== DATABASE ContentObserver END =========================================
 
    //============================== ItemClick Listener ===================================================
    @Override
    public void onStart() {
    	super.onStart();
    	
    }
    @Override
    public void onStop() {
    	super.onStop();
    }
    
    /**
     * Stores SHOW (1) when isChecked is true and HIDE (0) otherwise; MyApplication's own MIPOP
     * observer reacts to this write as well as this activity's observer.
     */
    private void modifyDatabaseMipop(boolean isChecked) {
    	ContentResolver cr = mContext.getContentResolver();
    	if (isChecked) {
    		MyApplication app = (MyApplication)getApplication();
    		Settings.System.putInt(cr, "MIPOP", app.SHOW);
    	} else {
    		MyApplication app = (MyApplication)getApplication();
    		Settings.System.putInt(cr, "MIPOP", app.HIDE);
    	}
    }
    
    /**
     * isNavChecked true means the navigation bar should be shown. Each branch writes only when the
     * stored value differs, so a repeated click triggers no observer callback. Hiding the bar also
     * sets MIPOP to SHOW, but only when the navbar value actually changes.
     */
    private void modifyDatabaseNavbar(boolean isNavChecked) {
    	ContentResolver cr = mContext.getContentResolver();
    	String navbar = getNavbarStateInDb();
    	
    	if (isNavChecked) {
        	MyApplication app = (MyApplication)getApplication();
        	if (!app.HAS_NAVBAR.equals(navbar)){ 
                Settings.System.putString(cr, app.NAVBAR_KEY, app.HAS_NAVBAR);	   
            } 
    	} else {
        	MyApplication app = (MyApplication)getApplication();
        	if (!app.NO_NAVBAR.equals(navbar)){
        		Settings.System.putString(cr, app.NAVBAR_KEY, app.NO_NAVBAR);	  
        		modifyDatabaseMipop(true);
        	}	    		
    	}
    }
    
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
    	Log.i(TAG, "onPreferenceTreeClick");
    	Log.i("Lorvet.Memory", "onPreferenceTreeClick()");
    	// The checkbox has already toggled itself before this callback runs, so isChecked() is the
    	// new state that gets saved.
    	if(preference == mMiPop){
    		Log.i(TAG, "onPreferenceTreeClick preference == mMiPop");
    		modifyDatabaseMipop(mMiPop.isChecked());
    	} else if ( preference == mFullScreen ){
    		Log.i("Lorvet.CheckBox", "mFullScreen checked mipop = " + true);
    		// Full screen checked means no navigation bar, so the state is negated: checking the
    		// box passes false and writes NO_NAVBAR.
    		modifyDatabaseNavbar(!mFullScreen.isChecked());
    	} 
    	// Every click is reported as handled, including clicks on other preferences.
    	return true;
    	
    }
    
    @Override
    protected void onDestroy() {
    	Log.i("Lorvet.Memory", "onDestroy");
    	// Unregistering first stops new change notifications from reaching the observers, which
    	// use mMiPop and mFullScreen.
    	getApplicationContext().getContentResolver().unregisterContentObserver(mNavbarObserver);
    	getApplicationContext().getContentResolver().unregisterContentObserver(mMipopObserver);
        
        this.removeDialog(R.xml.mipop_settings);
        mMiPop  = null; 
        mFullScreen = null;
        mContext = null;
    	super.onDestroy();
    }
    
    @Override
    public void onCreate (Bundle savedInstanceState){
        log("onCreate()");
        super.onCreate(savedInstanceState);

        // Must come before the findPreference calls below, which return null until the XML
        // hierarchy is loaded.
        addPreferencesFromResource(R.xml.mipop_settings);
        
//----------------------------------------------------------        
        // register the ContentObserver MIPOP
        getApplicationContext().getContentResolver().registerContentObserver(
        		Settings.System.getUriFor("MIPOP"), 
        		true, 
        		mMipopObserver);
//----------------------------------------------------------
    
//-----------------------------------------------------------------
        ContentResolver contentResolver = getApplicationContext().getContentResolver();
        MyApplication app = (MyApplication)getApplication();
        contentResolver.registerContentObserver(
        		Settings.System.getUriFor(app.NAVBAR_KEY),
        		true,
        		mNavbarObserver);
        
        // These keys must match those in R.xml.mipop_settings; a missing key yields null, which
        // updateMipopCheckBoxByDb only logs.
        mMiPop = (CheckBoxPreference)findPreference("mipop_switch");
        mFullScreen = (CheckBoxPreference)findPreference("mipop_fullscreen");
        mContext = this;
        // Sets the initial floating-button state; the full-screen box is only updated by
        // mNavbarObserver.
        updateMipopCheckBoxByDb();
        

        // Devices with hardware keys lose the full-screen option; mFullScreen still holds its
        // reference after removal.
        if (((MyApplication)getApplication()).hasPhysicKeyboard()) {
        	PreferenceScreen root = this.getPreferenceScreen();
        	root.removePreference(mFullScreen);
        } 
   
  }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	log("onResume()");
    }


}
