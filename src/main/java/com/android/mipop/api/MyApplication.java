/*
 * Application-wide controller for the four floating buttons (menu, recent, home, back). onCreate
 * publishes the instance, registers an input-method broadcast receiver and observers on the
 * "MIPOP" and "IsFullScreen" settings, initialises Until, builds the buttons and applies the
 * stored MIPOP value. Later settings changes reach observers that call showMipop, showMipopLocal
 * or hideMipop, which change visibility through MeterBase.MeterMap and position through
 * AnimationParking's static state. The input-method broadcast moves the back button to a fifth of
 * the screen height. The buttons and the instance are static and shared with every caller of
 * getInstance.
 */
package com.android.mipop.api;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.android.mipop.R;
import com.android.mipop.animation.AnimationParking;
import com.android.mipop.help.SmartRemindDialogActivity;
import com.android.mipop.widget.MeterBack;
import com.android.mipop.widget.MeterBase;
import com.android.mipop.widget.MeterHome;
import com.android.mipop.widget.MeterMenu;
import com.android.mipop.widget.MeterRecent;
import com.android.mipop.widget.Until;

public class MyApplication extends Application{
    //============================== DATABASE ARGS BEGIN ============================
	public static final int HIDE = 0;
    public static final int SHOW = 1;
    
	/**
	 * Settings.System key holding the navigation bar state, with HAS_NAVBAR or NO_NAVBAR as its
	 * values.
	 */
	public static final String NAVBAR_KEY = "showNavigationBar"; 
	
	public static final String HAS_NAVBAR = "show";
	
	public static final String NO_NAVBAR = "hide";
	//============================== DATABASE ARGS END   ============================
	
   private static MeterMenu mMenuButton = null;
   private static MeterRecent mRecentButton = null;
   private static MeterHome mHomeButton = null;
   private static MeterBack mBackButton = null;
   /**
    * Set in onCreate, so getInstance returns null until the application has been created.
    */
   private static MyApplication mInstance = null;

   public static MyApplication getInstance() {
	   return mInstance;
   }

   /**
    * Opens the reminder screen of the given type: 1 shortcut, 2 long press, 3 screenshot, 4 full
    * screen.
    */
   public void showSmartRemindDialog(int type) {
	   Intent intent = new Intent(this, SmartRemindDialogActivity.class);
	   // Required because the activity is started from the application context rather than from an
	   // activity.
	   intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	   intent.putExtra("smart_remind_dialog_type", type);
	   startActivity(intent);
   }
   
//=================================== Log BEGIN ===================================
	private String TAG	  = "Lorvet.MyApplication";
	private final boolean DBG = true;
	private void log(String msg) {
		Log.i(TAG, msg);
	}
//=================================== Log END   ===================================
	
//=====================================WindowManager=========================================	
	public android.view.WindowManager.LayoutParams getMywmParams(){
		return wmParams;
	}
	/**
	 * One LayoutParams object created with the application; getMywmParams returns this same
	 * instance, so a change made by one caller is seen by all.
	 */
	private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
//=================================== end ================================================

//================================ hasPhysicKeyboard BEGIN ===================================
  public boolean hasPhysicKeyboard() {
    // framework resource: whether the device shows a software navigation bar
    boolean hasSoftwareNavigationBar = getApplicationContext().getResources().getBoolean(
    		17891380);
    
    // A non-empty qemu.hw.mainkeys overrides the resource: "1" means no software bar and "0" means
    // one, while other values keep the resource result. For example, "1" sets the flag to false,
    // so the method returns true.
    String navBarOverride = SystemProperties.get("qemu.hw.mainkeys");
    if (!"".equals(navBarOverride)) {
        if (navBarOverride.equals("1")) {
        	hasSoftwareNavigationBar = false;
        } else if (navBarOverride.equals("0")) {
        	hasSoftwareNavigationBar = true;
        }
    }
    
    log("hasPhysicKeyboard() = " +  !hasSoftwareNavigationBar);
    return !(hasSoftwareNavigationBar);
  }
//================================ hasPhysicKeyboard END ===================================
  

//============================== DataBase ContentObserver ONLY =================================
   private ContentObserver mMipopObserver = new ContentObserver(new Handler()){
   	
    @Override
    public void onChange(boolean selfChange) {
    	// The Handler is created with the application on the main thread, so the visibility
    	// changes run on the UI thread.
    	updateMipopStatusByDb();
  	}
  };
  
  // observes the full screen setting
  private ContentObserver mFullScreenObserver = new ContentObserver(new Handler()){
    @Override
    public void onChange(boolean selfChange) {  	
    	log ("qrt rullscreen oberserver onchange");
    	// Any non-zero value counts as full screen on; a missing key reads as 0, which is off.
    	boolean isFullScreenOn = (Settings.System.getInt(getApplicationContext().getContentResolver(), 
				  				 "IsFullScreen", 
				  				 0) != 0);
   	
    	fullScreenHideMipop(isFullScreenOn);
    	}
    	
    };

//====================================  onDestroy BEGIN =======================================   
    public void onDestroy() {
    	// Releases the two observers registered in onCreate.
    	getApplicationContext().getContentResolver().unregisterContentObserver(mMipopObserver);
    	getApplicationContext().getContentResolver().unregisterContentObserver(mFullScreenObserver);
    	
    }
//====================================  onDestroy END =========================================   
//==================================== onCreate BEGIN ===================================
    @Override
    public void onCreate() {
    	super.onCreate();
    	// Assigned first, so getInstance is non-null for all code that runs later in onCreate.
    	mInstance = this;

		Log.i("MyAppWidget", "app receiver register");
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.ONSTARTINPUTVIEW");
		// The filter admits only this one action, so inputMethodReceiver receives nothing else.
		getApplicationContext().registerReceiver(inputMethodReceiver, filter);

		// notifyForDescendants is true here but false for the IsFullScreen observer below, which
		// reacts only to its exact URI.
		getApplicationContext().getContentResolver().registerContentObserver(
        		Settings.System.getUriFor("MIPOP"),
        		true,
        		mMipopObserver);
		
		// observe the full screen status
		getApplicationContext().getContentResolver().registerContentObserver(
				Settings.System.getUriFor("IsFullScreen"), 
				false, 
				mFullScreenObserver);
		
		//  here we init the g value.
		Until.initialPop(getApplicationContext());
    	
				//set widget's parameters. Pay attention.
				mMenuButton = new MeterMenu(getApplicationContext());
				mRecentButton = new MeterRecent(getApplicationContext());
				mHomeButton = new MeterHome(getApplicationContext());
				mBackButton = new MeterBack(getApplicationContext());
				// Runs last because showMipop reads mBackButton.baseY and the visibility calls
				// look up buttons in MeterBase.MeterMap, so the four meters must be built first.
				updateMipopStatusByDb();
		
	}
//================================== onCreate END =======================================    

    private void updateMipopStatusByDb() {
		// Reads "MIPOP" with R.integer.mipop as the default when the setting has never been
		// written.
		int mipopContent = Settings.System.getInt(getApplicationContext().getContentResolver(), 
				   				 "MIPOP", 
					   			 getApplicationContext().getResources().getInteger(R.integer.mipop));
    	
    	// Any value but SHOW hides the buttons.
    	if (SHOW == mipopContent) {
    		showMipop();
    	} else {
    		hideMipop();
    	}
    }
    
    public void showMipop() {
    	// Stops any running animation before resetting state, then parks on the origin side at x =
    	// -1 while keeping the back button's current baseY; only the back button is made visible,
    	// and the other three keep their current visibility.
    	AnimationParking.stop();
        AnimationParking.mOriginSide = true;       
        AnimationParking.baseX = -1;//Go Left
        AnimationParking.updateAll(-1, mBackButton.baseY);
        MeterBase.MeterMap.get(MeterBack.NAME).setVisibility(View.VISIBLE);
    }
    
    public void showMipopLocal() {
    	// Unlike showMipop, the current position is kept: the animation is stopped, the back
    	// button is shown, and the others become INVISIBLE, still taking layout space, rather than
    	// GONE.
    	AnimationParking.stop();
        MeterBase.MeterMap.get(MeterBack.NAME).setVisibility(View.VISIBLE);
        MeterBase.MeterMap.get(MeterHome.NAME).setVisibility(View.INVISIBLE);
        MeterBase.MeterMap.get(MeterRecent.NAME).setVisibility(View.INVISIBLE);
        MeterBase.MeterMap.get(MeterMenu.NAME).setVisibility(View.INVISIBLE);
    }
    
    public void hideMipop() {
    	// All four become GONE and take no layout space; both show methods afterwards bring back
    	// only the back button.
    	MeterBase.MeterMap.get(MeterHome.NAME).setVisibility(View.GONE);
    	MeterBase.MeterMap.get(MeterRecent.NAME).setVisibility(View.GONE);
    	MeterBase.MeterMap.get(MeterMenu.NAME).setVisibility(View.GONE);
    	MeterBase.MeterMap.get(MeterBack.NAME).setVisibility(View.GONE);
    }


//================================== inputMethodReceiver BEGIN ==============================

	BroadcastReceiver inputMethodReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("MyAppWidget", "app: intent recved.");
			taskAsigned(intent);
		}
   };

  private void taskAsigned(Intent intent){
	  Log.i("MyAppWidget", "app: taskAsigned");
  	// The filter admits only this action, so broadcasts through inputMethodReceiver always pass.
  	if (intent.getAction().equals("android.intent.action.ONSTARTINPUTVIEW")){
  		inputmethodShow();
  	}
  }
  private void fullScreenHideMipop(boolean isFullScreenOn) {
	  // Both branches act only when MIPOP is SHOW, so full-screen changes never show buttons while
	  // MIPOP holds another value; leaving full screen uses showMipopLocal, which keeps the
	  // current position.
	  if(isFullScreenOn) {
			// if full screen on, hide the mipop.
		  int mipopContent = Settings.System.getInt(getApplicationContext().getContentResolver(), 
				  "MIPOP", 
				  getApplicationContext().getResources().getInteger(R.integer.mipop));

		  if (SHOW == mipopContent) {
			  hideMipop();
		  }
	  } else {
	  	int mipopContent = Settings.System.getInt(getApplicationContext().getContentResolver(), 
	  			"MIPOP", 
	  			getApplicationContext().getResources().getInteger(R.integer.mipop));
	  	if (SHOW == mipopContent) {
	  		showMipopLocal();
	  	}
	  }
  }


  private void inputmethodShow(){
	  Log.i("Lorvet.Input", "app: inputmethodShow");
		// move the back button to a fifth of the screen height
		int orderY = Until.SCREEM_HEIGHT/5;
		// Integer division: a 1920-pixel-high screen gives orderY = 384, and 1280 gives 256.
		Log.i("Lorvet.Input", "app: inputMethodShow(). target/height = " + 
				orderY + " / "
				+ Until.SCREEM_HEIGHT);		

		Log.i("Lorvet.Input", "app: inputMethodShow(). Screen w/h = " + 
				Until.SCREEM_WIDTH + " / "
				+ Until.SCREEM_HEIGHT);		

		// The same Y goes to the back button and to AnimationParking before updateAll, which keeps
		// the back button's current baseX.
		mBackButton.baseY = orderY ;
		//set animation change.
		AnimationParking.baseY = orderY;
		AnimationParking.updateAll(mBackButton.baseX, orderY);

	   
	 }
 //==================================== inputMethodReceiver END ===========================
}
