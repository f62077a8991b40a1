/*
 * Splash screen that waits one second and then opens the catalog covers, with labels that open
 * them sooner in a chosen catalog mode. onCreate wires the views and, when a server user is
 * stored, walks the database from the user's distribution profiles to their catalogs to decide
 * whether the video label is shown. A background thread sleeps, then posts to a handler built on
 * the main thread, which either shows the intro page or finishes the splash and launches the
 * covers. Every path out, whether label, timer or Back, finishes this activity.
 */
package com.belsaro.gcatalog.android.gui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.belsaro.android.lib.gui.animation.AnimationFactory;
import com.belsaro.android.lib.log.Log;
import com.belsaro.gcatalog.android.R;
import com.belsaro.gcatalog.android.app.AppDb;
import com.belsaro.gcatalog.android.app.AppGlobalConstant;
import com.belsaro.gcatalog.android.app.AppParams;
import com.belsaro.gcatalog.android.dao.DAOCatTagGroups;
import com.belsaro.gcatalog.android.dao.DAOCatalogs;
import com.belsaro.gcatalog.android.dao.DAOCatalogsDistributionProfiles;
import com.belsaro.gcatalog.android.dao.DAODistributionProfilesSyncusers;
import com.belsaro.gcatalog.android.gui.util.FrmUtil;
import com.belsaro.gcatalog.android.model.CatTagGroup;
import com.belsaro.gcatalog.android.model.Catalogs;
import com.belsaro.gcatalog.android.model.CatalogsDistributionProfiles;
import com.belsaro.gcatalog.android.model.DistributionProfilesSyncusers;

import java.util.Vector;

public class FrmStartSplash extends SherlockActivity {

	private WebView webIntro = null;
	private TextView txtCataloghi = null;
	private TextView txtVideo = null;
	private ImageView imgSplash = null;
	private LinearLayout llSplashContent = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Request the window feature before the content is set
		requestWindowFeature(com.actionbarsherlock.view.Window.FEATURE_PROGRESS);
		
		// Load the activity layout
		setContentView(R.layout.frm_start_splash);

		// Get the layout and the control			
		llSplashContent = (LinearLayout) findViewById(R.id.llSplashContent);
		webIntro = (WebView) findViewById(R.id.webintro);
		// The intro page is allowed to run JavaScript, and the app cache is kept off for it.
		webIntro.getSettings().setJavaScriptEnabled(true);
		webIntro.getSettings().setAppCacheEnabled(false);
		txtCataloghi = (TextView) findViewById(R.id.txtCataloghi);
		// Tapping the catalogs label opens the covers in catalogs mode and finishes the splash, so
		// the timer's handler later finds isFinishing true and launches nothing more.
		txtCataloghi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				txtCataloghi.setTextColor(getResources().getColor(R.color.abs__holo_blue_light));
				
				Intent intent = new Intent(FrmStartSplash.this,FrmCatalogsCovers.class);
				intent.putExtra(AppGlobalConstant.KEY_CATALOG_TYPE, AppGlobalConstant.CATALOG_TYPE_CATALOGS);
				startActivity(intent);
				finish();

			}
		});
		
		
		boolean showVideoLabel = false;
		// The license counts as active only when the stored server user name is non-empty; with no
		// user every lookup is skipped and the video label stays hidden.
		boolean mLicenseActive = (AppParams.getInstance().getServerUser().length()>0 ? true : false);
		if (mLicenseActive) {
			try {
				
				String username = AppParams.getInstance().getServerUser();
				DAOCatalogs daoCatalogs = AppDb.getInstance().getDAOFactory().getDAOCatalogs();
				DAODistributionProfilesSyncusers daoProfilesUser = AppDb.getInstance().getDAOFactory().getDAODistributionProfilesSyncusers();
				DAOCatalogsDistributionProfiles daoCatalogsProfile= AppDb.getInstance().getDAOFactory().getDAOCatalogsDistributionProfiles();
				DAOCatTagGroups daoCatTags= AppDb.getInstance().getDAOFactory().getDAOCatTagGroup();
				
				// Get the profile of a user
				Vector<DistributionProfilesSyncusers> vOfDistributionProfilesSyncusers = daoProfilesUser.getfDistributionProfilesOfUser(username);
				
				// create the list of profiles
				Vector<Integer> vOfDistProfileId= new Vector<Integer>();
				// A user with no profiles leaves the id list empty, and that empty list is still
				// passed to the catalog lookup.
				if (vOfDistributionProfilesSyncusers!=null && vOfDistributionProfilesSyncusers.size()>0) {					
					for (DistributionProfilesSyncusers dpsu : vOfDistributionProfilesSyncusers) {
						vOfDistProfileId.add(dpsu.getDistribution_profile_id());
					}
				}
				
				// Profile ids give catalog links, and their catalog ids then select the active
				// catalogs checked below.
				Vector<CatalogsDistributionProfiles> vCatalogsProfiles = daoCatalogsProfile.getCatalogsOfDistributionProfiles(vOfDistProfileId);
				Vector<Integer> vCatalogsIds = new Vector<Integer>();
				for (CatalogsDistributionProfiles cdp : vCatalogsProfiles) {
					vCatalogsIds.add(cdp.getCatalog_id());
				}
				// Show the video label if any active catalog is tagged as global video
				for (Catalogs catalog : daoCatalogs.getActiveCatalogs(vCatalogsIds)) {
					CatTagGroup tagGroup = daoCatTags.getTagGroupOfCatalog(catalog.getId());
					// A catalog qualifies when it has a tag group whose tags contain the global
					// video tag; the first match is enough, so the loop stops there.
					if (tagGroup!=null && tagGroup.getTags().indexOf(AppGlobalConstant.TAG_GLOBAL_VIDEO)>=0) {
						showVideoLabel = true;
						break;
					}
				} 

			} catch (Exception ex) {
				// Any failure in the lookups is logged and leaves showVideoLabel as it stood, so
				// the splash still opens.
				Log.printException(this, ex);
			}
		}
		
		txtVideo = (TextView) findViewById(R.id.txtVideo);
		if (showVideoLabel) {
			txtVideo.setVisibility(View.VISIBLE);
			txtVideo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					txtVideo.setTextColor(getResources().getColor(R.color.abs__holo_blue_light));
					
					Intent intent = new Intent(FrmStartSplash.this,FrmCatalogsCovers.class);
					intent.putExtra(AppGlobalConstant.KEY_CATALOG_TYPE, AppGlobalConstant.CATALOG_TYPE_VIDEO);
					startActivity(intent);
					finish();
	
				}
			});
		} else {
			// INVISIBLE rather than GONE keeps the label's space in the layout.
			txtVideo.setVisibility(View.INVISIBLE);
		}
		
		imgSplash = (ImageView) findViewById(R.id.imgSplash);
		
		// Set the activity title and logo
		FrmUtil.setCompanyActionBarTitleAndLogo(this);

		// Build the handler called when the splash interval is over
		final SherlockActivity splash = this;
		// Built on the main thread during onCreate, so handleMessage runs there and may touch
		// views and start activities even though the timer thread sends the message.
		final Handler handler = new Handler() {
			@Override public void handleMessage(Message msg) {

				
				// The splash is already finishing (a label or Back moved on): the timer starts nothing.
				if (splash.isFinishing()) return;
				String webPath = "";    
          	  	// With an empty path the else branch runs: the splash finishes and the covers open
          	  	// with no catalog type extra, unlike the two label clicks.
          	  	if (webPath!=null && webPath.length()>0) {
          		  
  					// Show the page index.html located in the asset dir
					showIntro();
					
          	  	} else {
          	  		// Kill this activity
					splash.finish();
					// Call the new activity
					Intent intent = new Intent(splash, FrmCatalogsCovers.class);
					startActivity(intent);
				}
			}
		};

		// Calling the handler when the splash interval is finished
		Thread timer = new Thread() {
			public void run() {
				try {
					sleep(1000);
				} catch (Exception ex) {
					Log.printException(this, ex);
				} finally {
					// Sent from finally, so the handler still runs if the sleep is interrupted.
					handler.sendMessage(handler.obtainMessage());
				}
			}
		};
		timer.start();
	}
	
	
	public void onResume(){
		super.onResume();		
		// Not used at the moment
	}
	
	@Override
	public void onPause(){
		super.onPause();		
		// Not used at the moment
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
	    // Back finishes the splash and returns false; any other key goes to the default handling.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) ) {
	    	back();
	    } else {
	    	return super.onKeyDown(keyCode, event);
	    } 

	    return false;
	}	
	
	private void back() {
		finish();
	}

	
	
	private void showIntro() {
		
		// Loads index.html from the app's assets folder into the intro web view.
		webIntro.loadUrl("file:///android_asset//index.html");
		fadeOutLogo();
		
	}
	
	private void fadeOutLogo() {

		// After a second, fade the logo LinearLayout
		Handler handlerLogo = new Handler() {
			@Override public void handleMessage(Message msg) {

				AnimationFactory.fadeOut(llSplashContent, new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						llSplashContent.setVisibility(android.view.View.GONE);
					}
				});
			}
		};
		// The fade starts one second after showIntro; when the animation ends the splash content
		// is set to GONE so it no longer takes layout space.
		handlerLogo.sendMessageDelayed(handlerLogo.obtainMessage(), 1000);
	}
}
