/*
 * Creates or renames an action. The "actionId" extra decides the mode: -1 means create, any other
 * value loads that action to prefill its name and shows the edit title. The confirm menu item and
 * the back button both save; a blank name closes the screen without setting a result, while a
 * non-blank one inserts or updates and returns RESULT_OK so the caller reloads.
 */
package com.velsania.aqlog.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.velsania.aqlog.R;
import com.velsania.aqlog.db.dao.ActionDAO;
import com.velsania.aqlog.domain.Action;

public class AddActionActivity extends ActionBarActivity {

	public static final int CONFIRM_CREATE_UPDATE_MENU_ID = Menu.FIRST+99;

	private ActionDAO actionDAO;
	
	private long actionId;

	private boolean isEditMode;
	
	private EditText addActionNameField;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_action);

		actionDAO = new ActionDAO();

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		actionId = getIntent().getLongExtra("actionId", -1);
		// -1 is both the create marker and the default when the extra is missing.
		isEditMode = actionId != -1;
		
		Action toBeEdited = null;
		
		if(isEditMode){
			toBeEdited = actionDAO.get(actionId);
			setTitle(R.string.title_activity_add_action_edit);
		}
		
		addActionNameField = (EditText) findViewById(R.id.addActionNameField);
		if(isEditMode)
			addActionNameField.setText(toBeEdited.getActionName());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item = menu.add(Menu.NONE, CONFIRM_CREATE_UPDATE_MENU_ID, 2, R.string.ok) ;
		item.setIcon(R.drawable.ic_dialog_ok);

		return super.onCreateOptionsMenu(menu);
	}
		
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if(menu == null)
			return super.onPrepareOptionsMenu(menu);
		
		MenuItemCompat.setShowAsAction(menu.findItem(CONFIRM_CREATE_UPDATE_MENU_ID),
				MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);		
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case CONFIRM_CREATE_UPDATE_MENU_ID:
        	createSaveAction();
            return false;
        // Home closes without saving, unlike the back button.
        case android.R.id.home:
            finish();
            return false;
	    default:
	        return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * super is not called; createSaveAction finishes in both branches, so back still closes the
	 * screen, saving first when the name is not blank.
	 */
	@Override
	public void onBackPressed() {
		// user pressed the back button
		createSaveAction();
	}

	private void createSaveAction() {
		String actionName = addActionNameField.getText().toString();
		// A name of only spaces has trimmed length 0 and is treated as blank, so nothing is saved.
		if(actionName != null && actionName.trim().length() != 0) {
			Action action = new Action();
			action.setActionName(actionName);
			
			// The update passes a new Action carrying only the id and the name.
			if(isEditMode){
				action.setId(actionId);
				actionDAO.updateAction(action);
			}else{
				actionDAO.insert(action);
			}
			
			Intent resultIntent = new Intent();
			setResult(Activity.RESULT_OK, resultIntent);
			finish();
		}else{
			finish();
		}
	
	}	
}
