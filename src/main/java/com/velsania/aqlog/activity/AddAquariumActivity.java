/*
 * Creates or edits an aquarium's name and start date. The "aquariumId" extra decides the mode,
 * with -1 meaning create; edit mode loads the stored aquarium to prefill both fields. The date
 * field opens a DatePickerDialog seeded from startedOnDate, and onSaveInstanceState keeps that
 * date across recreation. The confirm item and back both save a non-blank name and return
 * RESULT_OK with "lastSelectedAquariumId", which is the edited id or the id returned by insert.
 */
package com.velsania.aqlog.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.EditText;

import com.velsania.aqlog.AquariumLoggerApp;
import com.velsania.aqlog.R;
import com.velsania.aqlog.db.dao.AquariumDAO;
import com.velsania.aqlog.domain.Aquarium;
import com.velsania.aqlog.util.DateUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AddAquariumActivity extends ActionBarActivity {
	
	public static final int CONFIRM_CREATE_UPDATE_MENU_ID = Menu.FIRST + 99;
	
	static final int DEFAULTDATESELECTOR_ID = 0;
	
	private AquariumDAO aquariumDAO;

	private EditText addAquariumNameField;

	private EditText startedOnField;
	
	private Date startedOnDate;

	private long aquariumId;

	private boolean isEditMode;

	AquariumLoggerApp app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_aquarium);
		
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);			 
		
		app = (AquariumLoggerApp)getApplication();
		
		aquariumDAO = new AquariumDAO();

		aquariumId = getIntent().getLongExtra("aquariumId", -1);
		isEditMode = aquariumId != -1;
		
		Aquarium toBeEdited = null;
		
		if(isEditMode){
			toBeEdited = aquariumDAO.get(aquariumId);
			setTitle(R.string.title_activity_add_aquarium_edit);
		}
		
		// Edit mode starts from the stored date. Create mode starts from the current time. A
		// recreated screen, as after a rotation, keeps the date picked before.
		startedOnDate = savedInstanceState != null ? (Date) savedInstanceState.getSerializable("startedOnDate")
				: isEditMode ? toBeEdited.getStartedOn() : new Date();
		
		startedOnField = (EditText)findViewById(R.id.addAquariumStartedOnField);
		startedOnField.setText(DateUtil.formatDateSimple(this, startedOnDate));
		// TYPE_NULL keeps the keyboard away, so the date changes only through the picker.
		startedOnField.setInputType(InputType.TYPE_NULL);
		
		final DatePickerDialog.OnDateSetListener datePickerCallback = new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// DatePicker and Calendar both count months from zero, so monthOfYear passes
				// through unchanged; the resulting time is midnight of the chosen day.
				Calendar cal = new GregorianCalendar(year, monthOfYear, dayOfMonth);
				startedOnDate = cal.getTime();
				startedOnField.setText(DateUtil.formatDateSimple(getApplicationContext(), startedOnDate));
			}
		};
		
		startedOnField.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Seeding from startedOnDate makes the dialog open on the current choice rather
				// than today.
				Calendar cal = new GregorianCalendar();
				cal.setTime(startedOnDate);
				new DatePickerDialog(v.getContext(), datePickerCallback, 
						cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		
		addAquariumNameField = (EditText) findViewById(R.id.addAquariumNameField);

		if(isEditMode)
			addAquariumNameField.setText(toBeEdited.getAquariumName());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the key onCreate reads back when the screen is recreated.
		outState.putSerializable("startedOnDate", startedOnDate);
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
        	createSaveAquarium();
            return false;
        // Home closes without saving or setting a result.
        case android.R.id.home:
            finish();
            return false;
	    default:
	        return super.onOptionsItemSelected(item);
		}
	}

	private void createSaveAquarium() {		
		String aquariumName = addAquariumNameField.getText().toString();
		// A blank or spaces-only name finishes with no result set, so the caller gets
		// RESULT_CANCELED.
		if(aquariumName != null && aquariumName.trim().length() != 0) {
			Aquarium aquarium = new Aquarium();
			aquarium.setAquariumName(aquariumName);
			aquarium.setStartedOn(startedOnDate);
			// Starts as the edited id; in create mode it is replaced by the id insert returns.
			long lastSelectedAquariumId = aquariumId;
			
			if(isEditMode){
				// The update passes a new Aquarium carrying only the id, name and start date.
				aquarium.setId(aquariumId);
				aquariumDAO.updateAquarium(aquarium);
			}else{
				lastSelectedAquariumId = aquariumDAO.insert(aquarium);
			}
			
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putLong("lastSelectedAquariumId", lastSelectedAquariumId);
			resultIntent.putExtras(bundle);
			
			setResult(Activity.RESULT_OK, resultIntent);
			finish();
		}else{
			finish();
		}
	}
	
	/**
	 * super is not called; createSaveAquarium finishes in both branches, so back always closes,
	 * saving first when the name is not blank.
	 */
	@Override
	public void onBackPressed() {
		// user pressed the back button
		createSaveAquarium();
	}
}
