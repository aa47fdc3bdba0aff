/*
 * Runs the game as one Android activity whose content is a single GameView, shown full screen with
 * no title bar and with the screen kept on. onCreate initialises RmsStore before it constructs the
 * view. finishApp and openUrl both end the whole process with System.exit right after finish. A
 * screenChanged flag is set on every configuration change, written to the saved-state bundle
 * together with a HasStart marker, and read back in onCreate. The other lifecycle overrides only
 * call super and log.
 */
package com.ixvidor.view.canvas;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.ixvidor.util.RmsStore;

/**
 * Hosts GameView full screen. A recreated activity, e.g. after its process was killed in the
 * background, builds its GameView again as a first start does.
 */
public class GameActivity extends Activity {

	private GameView canvasView;
	/**
	 * Bundle key shared by onSaveInstanceState and onCreate, so both read and write the same
	 * entry.
	 */
	private static String screenChangedKey = "screenChanged";
	/**
	 * Set by onConfigurationChanged and saved with the instance state. onCreate clears it right
	 * after reading it, so it is false once a restore finishes.
	 */
	private boolean screenChanged;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.d("", "********this is a portrait");
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.d("", "this is a landscape *************");
		}
		// Set for any new configuration, including ones that are neither portrait nor landscape.
		this.screenChanged = true;
		return;
	}
	
	public final void finishApp() {
		super.finish();
		// System.exit ends the process just after finish is requested, so later callbacks of this
		// activity do not get the chance to run.
		System.exit(0);
	}
	
	public final void openUrl(String url) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		// If no activity can handle the URI, startActivity throws and the finish and exit steps
		// below are not reached.
		this.startActivity(intent);
		super.finish();
		System.exit(0);
	}

	@Override
	public void onCreate(Bundle icicle) {
		// icicle is null on a first start. It is non-null only when the activity is recreated from
		// saved state.
		if (icicle != null) {
			Log.d("onCreate()", "onCreate(), icicle=" + icicle.getBoolean("HasStart"));
			this.screenChanged = icicle.getBoolean(screenChangedKey);
			Log.d("", "icicle: screenChanged=" + this.screenChanged);
			// The restored value is read only for the log above. Clearing it here means a
			// configuration change recorded before the restore does not carry over.
			if (this.screenChanged) {
				screenChanged = false;
			}
		}
		
		// The same bundle goes to the framework so it can restore its own view state.
		super.onCreate(icicle);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// RmsStore is initialised before GameView is constructed.
		RmsStore.init(this); //初始化rms对象
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.canvasView = new GameView(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(this.canvasView);
		// Both window flags are set after setContentView. The first gives full screen and the
		// second keeps the display on while this window is visible.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Log.v("lifetime", "onCreate");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v("lifetime", "onDestroy");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.v("lifetime", "onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("onResume()", "onResume(), ----------------------------------------------");
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		Log.v("lifetime", "onSaveInstanceState");
		bundle.putBoolean(screenChangedKey, this.screenChanged);
		// Marks the activity as already started. onCreate logs this flag.
		bundle.putBoolean("HasStart", true);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.v("lifetime", "onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.v("lifetime", "onStop");
	}
	
}//class
