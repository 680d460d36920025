/*
 * Lists every stored aquarium and lets the user add, edit or delete them. A tap opens
 * AddAquariumActivity with the tapped row's id, and the add menu item opens it with -1. The list
 * is reloaded whenever that activity returns RESULT_OK. A long press starts a contextual action
 * mode for multiple selection; its delete action asks for confirmation, then deletes each selected
 * aquarium together with its log entries and photos and reloads the list.
 */
package com.velsania.aqlog.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velsania.aqlog.R;
import com.velsania.aqlog.activity.adapters.AquariumsAdapter;
import com.velsania.aqlog.db.dao.AquariumDAO;
import com.velsania.aqlog.db.dao.LogEntryDAO;
import com.velsania.aqlog.db.dao.PhotoDAO;
import com.velsania.aqlog.domain.Aquarium;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Activity is responsible for managing aquariums
 *  
 */
public class AquariumsManagementActivity extends ActionBarActivity  implements AdapterView.OnItemClickListener,
	AdapterView.OnItemLongClickListener {

	public static final int ADD_NEW_AQUARIUM_MENU_ID = 100;

	private AquariumDAO aquariumDAO;
	private AquariumsAdapter aquariumsAdapter;
	private LogEntryDAO logEntryDAO;
	private PhotoDAO photoDAO;

	/**
	 * Non-null only while the selection action mode is running; onItemClick uses it to decide
	 * between opening an aquarium and toggling its selection.
	 */
	private ActionMode mActionMode;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.aquariums);
		
		getSupportActionBar().setHomeButtonEnabled(true);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		aquariumDAO = new AquariumDAO();
		logEntryDAO = new LogEntryDAO();
		photoDAO = new PhotoDAO();
		
		aquariumsAdapter = new AquariumsAdapter(this, R.layout.list_item_aquarium, new ArrayList<Aquarium>());
		
	 	ListView aquariumsListView = (ListView)findViewById(R.id.aquariums);
	    aquariumsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	    aquariumsListView.setOnItemClickListener(this);
	    aquariumsListView.setOnItemLongClickListener(this);

		aquariumsListView.setAdapter(aquariumsAdapter);
		
		reloadAquariums();
		
	}
	
	/**
	 * Clears the adapter before refilling it from the database, so rows never appear twice.
	 */
	private void reloadAquariums() {

		aquariumsAdapter.clear();
		
		List<Aquarium> aquariums = aquariumDAO.getAll();
		for (final Aquarium aquarium : aquariums) {
			aquariumsAdapter.add(aquarium);
		}
		
		aquariumsAdapter.notifyDataSetChanged();
		
	}
	
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		
		// Any request code is accepted; a cancelled or failed result leaves the list as it is.
		if (resultCode == RESULT_OK) {
			// refresh aquariums
			reloadAquariums();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		
		menu.add(0, ADD_NEW_AQUARIUM_MENU_ID, 2, R.string.menu_new_aquarium).setIcon(R.drawable.ic_dialog_addnewaquarium);
		
		return super.onCreateOptionsMenu(menu);
	}

	 @Override 
	 public boolean onPrepareOptionsMenu(final Menu menu) {

		 // Without a menu there is nothing to configure, so the default handling is used.
		 if (menu == null) {
			 return super.onPrepareOptionsMenu(menu);
		 }

		 final MenuItem newAquariumMenuItem = menu.findItem(ADD_NEW_AQUARIUM_MENU_ID);
		 // Forces the add item into the action bar together with its text.
		 MenuItemCompat.setShowAsAction(newAquariumMenuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS |
										MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
			 
		 return true;

	 }
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		boolean handled = false;
		
		switch (item.getItemId()) {
		case ADD_NEW_AQUARIUM_MENU_ID: 
			startActivityAddNewAquarium(-1);
			break;
    // The home button simply closes this screen.
    case android.R.id.home:
      finish();
      break;

		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		
		return handled;
	}
	
	/**
	 * Show delete dialog
	 */
	private void showDeleteAquariumDialog(final Set<Long> selectedIds) {
		
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
      
      @Override
      public void onClick(final DialogInterface dialog, final int id) {
        
        // Each selected id is loaded and passed, along with the log entry and photo DAOs, to
        // deleteAquarium; only after the loop is the list reloaded once.
        for (long selectedId : selectedIds) {
          Aquarium toBeDeleted = aquariumDAO.get(selectedId);
          aquariumDAO.deleteAquarium(toBeDeleted, logEntryDAO, photoDAO);
        }
        
        reloadAquariums();
        
      };
      
    };
    
    new AlertDialog.Builder(this).setMessage(R.string.dialog_delete_aquarium).
      setPositiveButton(R.string.dialog_ok, dialogClickListener).setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {

      // The negative button only dismisses the dialog, so nothing is deleted.
      @Override
      public void onClick(final DialogInterface dialog, final int id) {
      };
      
    }).create().show();

	}
	
	private void startActivityAddNewAquarium(final long aquariumId) {
		
		Intent myIntent = new Intent(getApplicationContext(), AddAquariumActivity.class);
		
		 Bundle args = new Bundle();
     // The id travels as the "aquariumId" extra; -1 is used when a new aquarium is requested.
     args.putLong("aquariumId", aquariumId);
     myIntent.putExtras(args);		
		startActivityForResult(myIntent, 0);

	}

	public void onItemClick(final AdapterView<?> parent, final View v,
			final int position, final long aquariumId) {
		
		if (mActionMode == null) {
			startActivityAddNewAquarium(aquariumId);
		} else {
			onListItemSelect(aquariumId);
		}
		
	}
	
	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, final View v,
			final int position, final long id) {

		onListItemSelect(id);
		return true;
		
	}
	
	/**
	 * Toggles the row, then starts the action mode on the first selection, refreshes it on later
	 * ones and finishes it when the count drops to zero. The title then shows the count: one
	 * selection uses the singular string, while three format the plural string with 3.
	 */
	public void onListItemSelect(final long id) {
		aquariumsAdapter.toggleSelection(id);
 		boolean hasCheckedItems = aquariumsAdapter.getSelectedCount() > 0;
        
    if (hasCheckedItems) {
      if (mActionMode == null) {
        // there are some selected items, start the actionMode
        mActionMode = startSupportActionMode(new ActionModeCallback());
      } else {
        mActionMode.invalidate();
      }
    } else if (!hasCheckedItems && mActionMode != null) {
      // there no selected items, finish the actionMode
      mActionMode.finish();
    }
    
    if (mActionMode != null) {
    	int howMany = aquariumsAdapter.getSelectedCount();
    	String title;
    	if (howMany == 1) {
    		title = getString(R.string.actionmenu_item);	
    	} else {
    		title = String.format(getString(R.string.actionmenu_items), howMany);
    	}
    	
    	mActionMode.setTitle(title);
    }
    
	}
	
	/**
	 * Action menu listener
	 *
	 */
	private class ActionModeCallback implements ActionMode.Callback {

	    @Override
	    public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
	        mode.getMenuInflater().inflate(R.menu.context_menu, menu);
	        return true;
	    }

	    @Override
	    public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
	        // Returns false because nothing in the menu changes after creation.
	        return false;
	    }

	    @Override
	    public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
	        boolean handled = false;
	        Set<Long> selectedIds = aquariumsAdapter.getSelectedIds();
	        
	        switch (item.getItemId()) {
	        case R.id.menu_logentry_delete:
	        	// The mode is finished right after the dialog is shown, so the deletion itself
	        	// happens later, when the user confirms.
	        	showDeleteAquariumDialog(selectedIds);
	            mode.finish();
	            handled = true;
	            break;
	        default:
	        }
	        
	        return handled;
	    }

	    @Override
	    public void onDestroyActionMode(final ActionMode mode) {
	    	// Clears the adapter's selection and the field, so the next tap opens an aquarium
	    	// again.
	    	aquariumsAdapter.removeSelection();
	        mActionMode = null;
	    }

	}
	
}
