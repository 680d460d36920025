/*
 * Hosts the main screen: a navigation drawer listing the stored aquariums plus a tools and a
 * settings entry, and a LogEntriesFragment showing the log of the selected aquarium. The selected
 * aquarium id is the shared state; it is read from OptionDAO in onResume, changed by drawer clicks
 * and written back in onPause. Each onResume rebuilds the drawer, which may correct the id, then
 * updates the action bar title and asks the fragment to reload. A tools click opens a popup menu
 * that starts the calculator, stop watch or CO2/pH/kH chart screens.
 */
package com.velsania.aqlog.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.ViewDragHelper;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.velsania.aqlog.AquariumLoggerApp;
import com.velsania.aqlog.R;
import com.velsania.aqlog.activity.adapters.DrawerListAdapter;
import com.velsania.aqlog.db.dao.AquariumDAO;
import com.velsania.aqlog.db.dao.OptionDAO;
import com.velsania.aqlog.domain.Aquarium;
import com.velsania.aqlog.fragments.LogEntriesFragment;
import com.velsania.aqlog.util.IconizedMenu;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import sheetrock.panda.changelog.ChangeLog;

public class AppContentActivity extends ActionBarActivity {

  /**
   * Tag under which the log entries fragment is added in onCreate and looked up again in
   * reloadLogEntryInformation.
   */
  private static String LOG_ENTRIES_FRAGMENT_TAG = "logEntriesFragmentTag";

  private AquariumDAO aquariumDAO;
  private OptionDAO optionDAO;

  private AquariumLoggerApp app;

  private DrawerLayout mDrawerLayout;
  private ListView mDrawerList;
  private ActionBarDrawerToggle actionBarDrawerToggle;
  
  /**
   * Id of the aquarium whose log is shown; -1 means no aquarium is selected, for example when none
   * exist.
   */
  private long lastSelectedAquariumId = -1L; 
  
  private DrawerListAdapter drawerListAdapter;
  
  /**
   * Stays null until the first rebuildDrawer; reloadLogEntryInformation treats null as zero
   * aquariums.
   */
  List<Aquarium> aquariums = null; 
  
  public static final int ADD_NEW_LOG_MENU_ID = 103;
  public static final int SETTINGS_MENU_ID = 106;
  
  private String TAG = this.getClass().getName();
  
  @Override
  public void onCreate(Bundle savedInstanceState) {

	// EULA 
    boolean alreadyAccepted = Eula.show(this);
    // The changelog dialog is only considered when Eula.show reports the EULA as already accepted,
    // and only shown when ChangeLog.firstRun reports true.
    if (alreadyAccepted) {
	  ChangeLog cl = new ChangeLog(this);
	  if (cl.firstRun())
		  cl.getLogDialog().show();
    }
    super.onCreate(savedInstanceState);
    app = (AquariumLoggerApp)getApplication();
    setContentView(R.layout.app_content);
    
    aquariumDAO = new AquariumDAO();
    optionDAO = new OptionDAO();

    // ** DRAWER ** 
    mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

	mDrawerList = (ListView) findViewById(R.id.left_drawer);
  	drawerListAdapter = new DrawerListAdapter(this, new ArrayList<DrawerListEntry>());
  	mDrawerList.setAdapter(drawerListAdapter);
  	mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

  	// ActionBarDrawerToggle
  	actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
					R.drawable.ic_drawer, R.string.drawer_open,
					R.string.drawer_close);
  	// widen the edge area from which the drawer can be dragged open
  	try {
  		// Reaches into private fields of the support library by reflection and doubles the drag
  		// helper's edge size, so the drawer can be swiped open from a band twice as wide; any
  		// exception is logged and the default width is kept.
  		Field mDragger = mDrawerLayout.getClass().getDeclaredField( "mLeftDragger" );
  		mDragger.setAccessible(true);
  		ViewDragHelper draggerObj = (ViewDragHelper) mDragger.get(mDrawerLayout);
  		Field mEdgeSize = draggerObj.getClass().getDeclaredField( "mEdgeSize" );
  		mEdgeSize.setAccessible(true);
  		int edge = mEdgeSize.getInt(draggerObj);
  		mEdgeSize.setInt(draggerObj, edge * 2);
  	} catch (Throwable t) {
  		Log.e(TAG, "Unable to set drawer size.", t);
  	}		
  	
  	mDrawerLayout.setDrawerListener(actionBarDrawerToggle);
  	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  	getSupportActionBar().setHomeButtonEnabled(true);

  	mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
  			GravityCompat.START);

    // When the layout has no fragment_container, no fragment is added and the lookup in
    // reloadLogEntryInformation, run from onResume, throws.
    if (findViewById(R.id.fragment_container) != null) {
      // However, if we're being restored from a previous state, then we don't
      // need to do anything and should return or else we could end up with
      // overlapping fragments.
      if (savedInstanceState != null) 
        return;
      

      // Create a new Fragment to be placed in the activity layout
      LogEntriesFragment logEntriesFragment = new LogEntriesFragment();

      // In case this activity was started with special instructions from an
      // Intent, pass the Intent's extras to the fragment as arguments
      logEntriesFragment.setArguments(getIntent().getExtras());
      
      // Add the fragment to the 'fragment_container' FrameLayout
      getSupportFragmentManager().beginTransaction()
          .add(R.id.fragment_container, logEntriesFragment, LOG_ENTRIES_FRAGMENT_TAG).commit();
      // Runs the commit at once, so the fragment can be found by its tag right away instead of
      // only after the scheduled commit has run.
      getSupportFragmentManager().executePendingTransactions();
      
    }

  }

  @Override
  protected void onPostCreate(final Bundle savedInstanceState) {
  	super.onPostCreate(savedInstanceState);
  	// Brings the drawer indicator in line with whether the drawer is open, after any restored
  	// state has been applied.
  	actionBarDrawerToggle.syncState();
  }
  
  @Override
  protected void onPause() {
    super.onPause();   
    
  	// Persists the selection so that the next onResume, even in a new process, shows the same
  	// aquarium.
  	optionDAO.setAsLong(OptionDAO.LAST_SELECTED_AQUARIUM_ID, lastSelectedAquariumId);
  	

  }

  @Override
  protected void onResume() {
    super.onResume();
    
    lastSelectedAquariumId = optionDAO.getAsLong(OptionDAO.LAST_SELECTED_AQUARIUM_ID, -1L);

    // The drawer must be rebuilt first: it replaces an id of a deleted aquarium before
    // refreshActivity loads that aquarium for the title.
    rebuildDrawer();
    refreshActivity();
    reloadLogEntryInformation();
    
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onConfigurationChanged(final Configuration newConfig) {
  	super.onConfigurationChanged(newConfig);
  	actionBarDrawerToggle.onConfigurationChanged(newConfig);
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {

	// Pass the event to ActionBarDrawerToggle, if it returns
	// true, then it has handled the app icon touch event
	if (actionBarDrawerToggle.onOptionsItemSelected(item)) {
		return true;
	}
	
	Log.d(TAG, "item selected: " + item);

	// Handle your other action bar items...
	return super.onOptionsItemSelected(item);
  }
  
  @Override
  public boolean onKeyUp(final int keyCode, final KeyEvent event) {
    // The hardware menu key toggles the drawer and is consumed; every other key goes to the
    // default handling.
    if (keyCode == KeyEvent.KEYCODE_MENU) {
      if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
        mDrawerLayout.closeDrawers();
      } else {
        mDrawerLayout.openDrawer(GravityCompat.START);
      }
      return true;
    }
    return super.onKeyUp(keyCode, event);
  }
  
  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    Log.d(TAG, "onActivityResult: requestCode: " + requestCode + ", resultCode: " + resultCode + 
                ", intent:" + data);
    
  }
  
  /**
   * Switches between the please_wait view and the log entries holder, so exactly one of the two is
   * visible.
   */
  public void manageProgressDialog(final boolean show) {
    final View pleaseWait = findViewById(R.id.please_wait);
    final View layoutHolder = findViewById(R.id.logentries_holder);
    
    if (show) {
      pleaseWait.setVisibility(View.VISIBLE);
      layoutHolder.setVisibility(View.GONE);
      
    } else {
      pleaseWait.setVisibility(View.GONE);
      layoutHolder.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Reloads all aquariums and refills the adapter from empty. The aquariums header is only added
   * before the first aquarium, so with none it is left out, while the general header, tools and
   * settings are always appended. If the stored id matches no aquarium it falls back to the first
   * aquarium's id, or -1 when the list is empty: with a stored id of 7 and aquariums 3 and 5, the
   * selection becomes 3.
   */
  private void rebuildDrawer() {

	  aquariums = aquariumDAO.getAll();

	  int count = 0;

	  drawerListAdapter.clear();
	  
	  boolean lastAquariumFound = false;
	  for (Aquarium aquarium : aquariums) {
		  if (count == 0)
			  // add header
			  drawerListAdapter.addHeader(getString(R.string.drawer_aquariums));

		  if (aquarium.getId() == lastSelectedAquariumId) lastAquariumFound = true;
		  
		  drawerListAdapter.addFromAquarium(aquarium);
		  count++;
	  }
	  drawerListAdapter.addHeader(getString(R.string.drawer_general));
	  drawerListAdapter.addTools();
	  drawerListAdapter.addSettings();
	  
	  if (!lastAquariumFound) {
		  // last aquarium not found (maybe deleted) -> reset
		  if (aquariums.size() > 0)
			  lastSelectedAquariumId = aquariums.get(0).getId();
		  else
			  lastSelectedAquariumId = -1L;
	  }
	  
	  drawerListAdapter.setLastSelectedAquariumId(lastSelectedAquariumId);
	  
	  drawerListAdapter.notifyDataSetChanged();
  }

  /**
   * Handles clicks on the drawer entries
   *
   */
  private class DrawerItemClickListener implements
  			android.widget.AdapterView.OnItemClickListener {

  	/**
  	 * Header entries match no branch and a click on them does nothing.
  	 */
  	public void onItemClick(final AdapterView parent, final View view,
				final int position, final long id) {
  		DrawerListEntry entry = (DrawerListEntry) parent.getAdapter().getItem(
  				position);
			Log.d(TAG, "item clicked: " + position + ", id: " + id + ", entry: "
    		+ entry);

  		if (entry.getType() == DrawerListEntry.SETTINGS_TYPE) {
  			mDrawerLayout.closeDrawers();
  			startActivity(new Intent(view.getContext(), SettingsActivity.class));
  		} else if (entry.getType() == DrawerListEntry.AQUARIUM_TYPE) {
  			mDrawerLayout.closeDrawers();
  			// The new selection is only kept in memory here; onPause persists it.
  			lastSelectedAquariumId = entry.getId();
  			drawerListAdapter.setLastSelectedAquariumId(lastSelectedAquariumId);
  			refreshActivity();
  			reloadLogEntryInformation();
  		} else if (entry.getType() == DrawerListEntry.TOOLS_TYPE) {
  			// The popup is anchored at the clicked drawer row.
  			IconizedMenu popup = new IconizedMenu(AppContentActivity.this, view);

  			MenuInflater inflater = popup.getMenuInflater();
  			inflater.inflate(R.menu.tools_popup_menu, popup.getMenu());

  			popup.setOnMenuItemClickListener(new IconizedMenu.OnMenuItemClickListener() {

						public boolean onMenuItemClick(final MenuItem item) {
  						// Any popup item closes the drawer and counts as handled, even one with no
  						// case below.
  						mDrawerLayout.closeDrawers();
  						switch (item.getItemId()) {
							case R.id.calculator:
								startCalculator();
								break;
							case R.id.stop_watch:
								startActivity(new Intent(view.getContext(),
										StopWatchActivity.class));
								break;
							case R.id.co2_ph_kh_chart:
								startActivity(new Intent(view.getContext(),
										Co2pHkHActivity.class));
								break;
							}
  						return true;
  					}
  				});
  			popup.show();
  		}
  	}
  }

  /**
   * Checks for the stock calculator package, then the Samsung one, using the NameNotFoundException
   * from getApplicationInfo to move on; if neither is installed, a toast tells the user.
   */
  private void startCalculator() {
    try {
      getPackageManager().getApplicationInfo("com.android.calculator2", 0);

      Intent i = new Intent();
      i.setClassName("com.android.calculator2", "com.android.calculator2.Calculator");
      startActivity(i);
    } catch (PackageManager.NameNotFoundException e) {
      try { // try samsung
        getPackageManager().getApplicationInfo("com.sec.android.app.popupcalculator", 0);
        
        Intent i = new Intent();
        i.setClassName("com.sec.android.app.popupcalculator", "com.sec.android.app.popupcalculator.Calculator");
        startActivity(i);
        
      } catch (PackageManager.NameNotFoundException e1) {
        Toast.makeText(AppContentActivity.this, getResources().getString(R.string.calculator_no_calculator), Toast.LENGTH_LONG).show();
      }
    }
  }
  
  /**
   * Titles the action bar with the selected aquarium's name, or with the app name when no aquarium
   * is selected.
   */
  private void refreshActivity() {
    if (lastSelectedAquariumId != -1L) {
        Aquarium aquarium = aquariumDAO.get(lastSelectedAquariumId);
      getSupportActionBar().setTitle(aquarium.getAquariumName());
    } else {
      getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
        }
      }

  private void reloadLogEntryInformation() {
    final LogEntriesFragment logEntriesFragment = (LogEntriesFragment)getSupportFragmentManager().findFragmentByTag(LOG_ENTRIES_FRAGMENT_TAG);
    
    if (logEntriesFragment == null) {
      // Throws when the fragment is not registered under its tag.
      throw new IllegalAccessError(LOG_ENTRIES_FRAGMENT_TAG + " not found.");
    }
    int nbrOfAquariums = aquariums != null ? aquariums.size() : 0;
    logEntriesFragment.reloadLogEntryInformation(lastSelectedAquariumId, nbrOfAquariums, false);
  }
  
}
