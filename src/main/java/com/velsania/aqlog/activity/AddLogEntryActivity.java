/*
 * Builds a form for creating or editing one aquarium log entry: an action spinner, a details
 * field, a note/action toggle, a date field that opens a date-time dialog, and a horizontal strip
 * of attached photos. Edit mode is chosen when the launching intent carries a logEntryId other
 * than -1, and the stored entry then prefills every field. Picked images are copied into the media
 * folder and held in listOfPhotos with id -1 until saving, while long-press selection by list
 * position swaps the add and remove menu items. Saving through OK or Back inserts or updates the
 * entry, inserts the unsaved photos and returns the entry id to the caller.
 */
package com.velsania.aqlog.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velsania.aqlog.AquariumLoggerApp;
import com.velsania.aqlog.R;
import com.velsania.aqlog.activity.adapters.ActionsAdapter;
import com.velsania.aqlog.db.dao.ActionDAO;
import com.velsania.aqlog.db.dao.LogEntryDAO;
import com.velsania.aqlog.db.dao.OptionDAO;
import com.velsania.aqlog.db.dao.PhotoDAO;
import com.velsania.aqlog.domain.Action;
import com.velsania.aqlog.domain.LogEntry;
import com.velsania.aqlog.domain.Photo;
import com.velsania.aqlog.util.DateUtil;
import com.velsania.aqlog.util.ImageLoader;
import com.cyvivio.widgets.datetimepicker.DateTimePicker;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Screen for adding or editing a log entry and its photos.
 * 
 */
public class AddLogEntryActivity extends ActionBarActivity {
	public static String TAG = AddLogEntryActivity.class.getCanonicalName();

	/**
	 * Request code passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int RESULT_PHOTOS_SELECTED = 1;

	/**
	 * Read from the intent extras and written into every entry this screen saves.
	 */
	private long aquariumId;

	private LogEntryDAO logEntryDAO;
	private ActionDAO actionDAO;
	private OptionDAO optionDAO;
	private PhotoDAO photoDAO;

	private Spinner spinner;
	private EditText actionDateField;

	/**
	 * Dialog id given to showDialog; onCreateDialog builds the date-time picker only for this id.
	 */
	static final int DEFAULTDATESELECTOR_ID = 0;
	/**
	 * Currently chosen date: seeds the picker, is replaced by its Set button, survives recreation
	 * through onSaveInstanceState, and is stored on save.
	 */
	private Date actionDate;

	/**
	 * -1 while creating a new entry; any other value is the id of the entry being edited.
	 */
	private long logEntryId;
	private boolean isEditMode;

	/**
	 * Menu item ids handled in onOptionsItemSelected; visibility of the two photo items is decided
	 * in onPrepareOptionsMenu.
	 */
	public static final int CONFIRM_CREATE_UPDATE_MENU_ID = 100;
	public static final int MANAGE_PHOTOS_MENU_ID = 101;
	public static final int REMOVE_PHOTOS_MENU_ID = 102;

	/**
	 * Positions in listOfPhotos, not photo ids, of the long-pressed cells; its emptiness decides
	 * which photo menu item is shown.
	 */
	private List<Integer> listOfSelectedPhotos;
	/**
	 * Photos shown in the strip: stored ones from the database plus newly picked ones whose id is
	 * still -1.
	 */
	private List<Photo> listOfPhotos;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_logentry_activity);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		actionDAO = new ActionDAO();
		logEntryDAO = new LogEntryDAO();
		optionDAO = new OptionDAO();
		photoDAO = new PhotoDAO();

		Bundle b = this.getIntent().getExtras();
		// The -1 default makes a missing logEntryId mean create mode.
		logEntryId = b.getLong("logEntryId", -1);
		isEditMode = logEntryId != -1;
		LogEntry toBeEdited = null;

		if (isEditMode) {
			// toBeEdited stays null in create mode, so every later use of it sits behind an
			// isEditMode check.
			toBeEdited = logEntryDAO.get(logEntryId);
			setTitle(R.string.title_activity_add_logentry_edit);
		}

		// getLong without a default gives 0 when the extra is absent, so the -1 check below only
		// catches a caller that passes -1 explicitly; returning skips the rest of the screen
		// setup.
		aquariumId = b.getLong("aquariumId");
		if (aquariumId == -1) {
			// something went really bad... log this
			Log.e(TAG, "Invalid aquarium ID: " + aquariumId,
					new IllegalArgumentException());
			return;
		}

		spinner = (Spinner) findViewById(R.id.add_action_type);
		boolean sortActionsByNamePref = optionDAO.getAsBoolean(
				OptionDAO.SHOW_SORTED_ACTIONS, false);
		List<Action> actions = actionDAO
				.getAllNotDeleted(sortActionsByNamePref);
		// The spinner selects by position, so the loop turns the edited entry's action id into its
		// index in the list; it stays -1 when that action is not among the not-deleted ones.
		int editModeSelection = -1;
		int counter = 0;
		for (Action action : actions) {
			if (isEditMode && action.getId() == toBeEdited.getActionId()) {
				editModeSelection = counter;
			}
			counter++;
		}

		// Create an adapter using the actions and a default spinner
		// layout

		ActionsAdapter adapter = new ActionsAdapter(this,
				android.R.layout.simple_spinner_item, actions);

		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		spinner.setAdapter(adapter);

		if (isEditMode) {
			spinner.setSelection(editModeSelection);
		}

		EditText valueText = (EditText) findViewById(R.id.add_action_value);
		if (isEditMode) {
			valueText.setText(toBeEdited.getActionDetails());
		}
		final ToggleButton addActionToggleButton = (ToggleButton) findViewById(R.id.add_action_togglebutton);
		if (isEditMode) {
			// Checked means note: in edit mode the toggle gets the edit wording and starts in the
			// stored entry's type, hiding the action spinner and its label for notes.
			addActionToggleButton
					.setTextOn(getResources().getText(
							R.string.add_action_switch_note_edit));
			addActionToggleButton
					.setTextOff(getResources().getText(
							R.string.add_action_switch_action_edit));
			boolean isNote = toBeEdited.getLogType() == LogEntry.LogEntryType.NOTE;
			addActionToggleButton.setChecked(isNote);
			findViewById(R.id.add_action_type_label).setVisibility(
					isNote ? View.GONE : View.VISIBLE);
			spinner.setVisibility(isNote ? View.GONE : View.VISIBLE);
		}

		// Keeps the spinner and its label visible only while the toggle is on action.
		addActionToggleButton
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// hide the spinner for a note
							findViewById(R.id.add_action_type_label)
									.setVisibility(View.GONE);
							spinner.setVisibility(View.GONE);
						} else {
							// show the spinner for an action
							findViewById(R.id.add_action_type_label)
									.setVisibility(View.VISIBLE);
							spinner.setVisibility(View.VISIBLE);
						}
					}
				});

		actionDateField = (EditText) findViewById(R.id.add_action_date);
		// TYPE_NULL keeps the keyboard from opening, so the field only serves as a button for the
		// date dialog.
		actionDateField.setInputType(InputType.TYPE_NULL);
		// A recreated screen, as after a rotation, keeps the date set before.
		if (savedInstanceState != null) {
			actionDate = (Date) savedInstanceState.getSerializable("actionDate");
		} else if (isEditMode) {
			actionDate = toBeEdited.getLogDate();
		} else {
			actionDate = new Date();
		}
		actionDateField.setText(DateUtil.formatDateFull(
				getApplicationContext(), actionDate));
		actionDateField.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With managed dialogs onCreateDialog runs only on the first showDialog for this
				// id; later taps reuse the same dialog and its picker state.
				showDialog(DEFAULTDATESELECTOR_ID);
			}
		});

		// by default, none is selected
		listOfSelectedPhotos = new ArrayList<Integer>();

		// populate the current list of photos; a recreated screen keeps those added before
		listOfPhotos = savedInstanceState != null ? (List<Photo>) savedInstanceState.getSerializable("listOfPhotos")
				: photoDAO.getAllOf(logEntryId);
		refreshPhotoList();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("actionDate", actionDate);
		// Copied into an ArrayList so the Bundle gets a Serializable list whatever list type the
		// DAO returned.
		outState.putSerializable("listOfPhotos", new ArrayList<Photo>(listOfPhotos));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog mDateTimeDialog = null;
		Calendar cal = Calendar.getInstance();
		cal.setTime(actionDate);
		switch (id) {
		case DEFAULTDATESELECTOR_ID:
			mDateTimeDialog = new Dialog(this);
			final Dialog dialog = mDateTimeDialog;
			RelativeLayout mDateTimeDialogView = (RelativeLayout) getLayoutInflater()
					.inflate(R.layout.date_time_dialog, null);
			final DateTimePicker mDateTimePicker = (DateTimePicker) mDateTimeDialogView
					.findViewById(R.id.DateTimePicker);
			boolean is24h = DateUtil.is24h(getApplicationContext());
			mDateTimePicker.setIs24HourView(is24h);
			mDateTimePicker.setTime(cal);
			Button SetDateTime = (Button) mDateTimeDialogView
					.findViewById(R.id.SetDateTime);

			SetDateTime.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mDateTimePicker.clearFocus();
					// The picked time replaces actionDate and the field text; nothing is written
					// to the database until save.
					actionDate = new Date(mDateTimePicker.getDateTimeMillis());
					actionDateField.setText(DateUtil.formatDateFull(
							getApplicationContext(), actionDate));
					dialog.dismiss();
				}
			});
			Button CancelDialog = (Button) mDateTimeDialogView
					.findViewById(R.id.CancelDialog);
			CancelDialog.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Cancelling leaves actionDate and the field unchanged.
					dialog.cancel();
				}
			});
			Button ResetDateTime = (Button) mDateTimeDialogView
					.findViewById(R.id.ResetDateTime);
			ResetDateTime.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mDateTimePicker.reset();
				}
			});
			mDateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mDateTimeDialog.setContentView(mDateTimeDialogView);
			mDateTimeDialog.show();
			break;
		default:
			break;
		}
		// Null for any id other than the date selector.
		return mDateTimeDialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Order values 3, 2, 1 place OK after add photos, and add photos after remove photos.
		menu.add(Menu.NONE, CONFIRM_CREATE_UPDATE_MENU_ID,
				Menu.NONE + 3, R.string.ok)
				.setIcon(R.drawable.ic_dialog_ok);
		menu.add(Menu.NONE, MANAGE_PHOTOS_MENU_ID, Menu.NONE + 2,
				R.string.add_log_entry_photos).setIcon(
				R.drawable.ic_dialog_paperclip_add);

		menu.add(Menu.NONE, REMOVE_PHOTOS_MENU_ID, Menu.NONE + 1,
				R.string.remove_log_entry_photos).setIcon(
				R.drawable.ic_dialog_paperclip_remove);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = true;
		if (menu == null) {
			result = super.onPrepareOptionsMenu(menu);
		} else {
			MenuItem ic = menu.findItem(CONFIRM_CREATE_UPDATE_MENU_ID);
			MenuItemCompat.setShowAsAction(ic, MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT );

			// Add photos shows only while nothing is selected and remove photos only while
			// something is; supportInvalidateOptionsMenu calls elsewhere rerun this.
			boolean something_selected = !listOfSelectedPhotos.isEmpty();

			ic = menu.findItem(MANAGE_PHOTOS_MENU_ID);
			MenuItemCompat.setShowAsAction(ic, MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT );
			ic.setVisible(!something_selected);

			ic = menu.findItem(REMOVE_PHOTOS_MENU_ID);
			MenuItemCompat.setShowAsAction(ic, MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT );
			ic.setVisible(something_selected);
		}

		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up closes without saving, unlike Back, which saves.
			finish();
			break;
		case REMOVE_PHOTOS_MENU_ID:
			removeSelectedPhotos();
			break;
		case CONFIRM_CREATE_UPDATE_MENU_ID:
			createSaveLogEntry();
			break;
		case MANAGE_PHOTOS_MENU_ID:
			startGalleryForSelect();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	private void removeSelectedPhotos() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The count and plural suffix fill the title format: with 3 selected the arguments are 3
		// and "s", with 1 they are 1 and "".
		String plural = (listOfSelectedPhotos.size() > 1 ? "s" : "");
		String title = String.format(
				getResources().getString(R.string.dialog_delete_photos_title),
				listOfSelectedPhotos.size(), plural);
		builder.setMessage(R.string.dialog_photo_delete).setTitle(title)
				.setPositiveButton(R.string.dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Photos are deleted only after the user confirms.
								deleteSelectedPhotos();
							}
						})
				.setNegativeButton(R.string.dialog_no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Do nothing. Dialog Canceled.
							}
						});
		builder.create().show();
	}

	/**
	 * This method deletes the selected photos.
	 */
	private void deleteSelectedPhotos() {
		// remove the photos from the db
		for (int i = 0; i < listOfSelectedPhotos.size(); i++) {
			// Each selected position is looked up in listOfPhotos and removed from the database
			// right away, before the entry itself is saved.
			Photo photo = listOfPhotos.get(listOfSelectedPhotos.get(i));
			photoDAO.deletePhoto(photo);
		}
		Log.d(TAG, "listOfSelectedPhotos: " + listOfSelectedPhotos);
		// Removing by index must go from the highest position down: for selection [3, 1], sorting
		// gives [1, 3], and removing index 3 then 1 hits the right photos, whereas removing 1
		// first would shift the old index 3 down to 2.
		Collections.sort(listOfSelectedPhotos);
		Log.d(TAG, "sorted listOfSelectedPhotos: " + listOfSelectedPhotos);
		// remove from the highest position down so the remaining positions stay valid
		for (int i = listOfSelectedPhotos.size() - 1; i >= 0; i--) {
			Log.d(TAG,
					"removing photo at position: "
							+ listOfSelectedPhotos.get(i));
			// The int cast picks List.remove(int index) rather than remove(Object).
			listOfPhotos.remove((int) listOfSelectedPhotos.get(i));
		}
		// clear the selection
		listOfSelectedPhotos.clear();
		supportInvalidateOptionsMenu();
		refreshPhotoList();
	}

	/**
	 * Rebuilds every cell from listOfPhotos on each call, because the click handlers capture list
	 * positions that change whenever photos are added or removed.
	 */
	private void refreshPhotoList() {
		HorizontalScrollView hsv = (HorizontalScrollView) findViewById(R.id.list_of_photos_hsv);
		TextView no_photos = (TextView) findViewById(R.id.list_of_photos_no_photos);
		if (listOfPhotos.size() == 0) {
			// don't show the HSV
			hsv.setVisibility(View.GONE);
			// show the message
			no_photos.setVisibility(View.VISIBLE);
		} else {
			// hide the message
			hsv.setVisibility(View.VISIBLE);
			no_photos.setVisibility(View.GONE);
		}
		LinearLayout listOfPhotosLayout = (LinearLayout) findViewById(R.id.list_of_photos_linearLayout);
		listOfPhotosLayout.removeAllViews();
		for (int i = 0; i < listOfPhotos.size(); i++) {

			LinearLayout listOfPhotosImageviewLayout = (LinearLayout) getLayoutInflater()
					.inflate(R.layout.list_of_photos_cell, null);
			ImageView imageView = (ImageView) listOfPhotosImageviewLayout
					.findViewById(R.id._image);
			imageView.setBackgroundColor(Color.TRANSPARENT);
			// Captured by the long-click handler as this cell's position in listOfPhotos.
			final int current = i;
			imageView.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					// The view tag holds the selection state; a fresh cell has no tag and counts
					// as not selected.
					if ("selected".equals(view.getTag())) {
						// deselect
						listOfSelectedPhotos.remove((Integer) current);
						view.setBackgroundResource(R.drawable.list_of_photos_cell_border);
						view.setTag("not");
					} else {
						// select
						listOfSelectedPhotos.add(current);
						view.setBackgroundResource(R.drawable.list_of_photos_cell_border_selected);
						view.setTag("selected");
					}
					// Rebuilds the menu so the add and remove photo items swap.
					supportInvalidateOptionsMenu();
					return true;
				}

			});
			final Photo photo = listOfPhotos.get(i);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Opens the local copy from the media folder, found by its stored file name,
					// in whatever viewer handles the file's type.
					File file = new File(
							AquariumLoggerApp.getMediaFolder(),
							photo.getLocalName());
					Uri uri = Uri.fromFile(file);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					String mime = "*/*";
					MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
					if (mimeTypeMap.hasExtension(MimeTypeMap
							.getFileExtensionFromUrl(uri.toString()))) {
						mime = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap
								.getFileExtensionFromUrl(uri.toString()));
					}

					intent.setDataAndType(uri, mime);
					startActivity(intent);
				}
			});

			imageView
					.setBackgroundResource(R.drawable.list_of_photos_cell_border);
			new ImageLoader().load(photo, imageView);
			listOfPhotosLayout.addView(listOfPhotosImageviewLayout);
		}
	}

	private void startGalleryForSelect() {		
		// Asks any content picker for a single image; the result arrives in onActivityResult.
		Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
		galleryIntent.setType("image/*");
		startActivityForResult(galleryIntent, RESULT_PHOTOS_SELECTED);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

		case RESULT_PHOTOS_SELECTED:
			if (resultCode == Activity.RESULT_OK) {
				Uri selectedImage = data.getData();

				Photo photo = new Photo();
				// Id -1 marks the photo as unsaved, and createSaveLogEntry inserts only such
				// photos; in create mode logEntryId is also -1 here and is replaced at save.
				photo.setId(-1);
				photo.setDateAdded(new Date());
				photo.setLogEntryId(logEntryId);
				photo.setInitialPath(selectedImage.toString());
				try {
					copyPhotoLocally(photo, selectedImage);
					listOfPhotos.add(photo);
					refreshPhotoList();
				} catch (Throwable ioe) {
					Log.e(TAG, "Unable to copy selected image locally.", ioe);
					showErrorDialog(ioe.getLocalizedMessage());
				}
			}
			break;
		}

	}

	private void showErrorDialog(String message) {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(getString(R.string.error));
		alertDialog.setMessage(String.format(
				getString(R.string.operation_failed_please_check_logs),
				"E_COPY_LOCAL: " + message));
		alertDialog.setButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// do nothing
					}
				});
		alertDialog.show();
	}

	private void copyPhotoLocally(Photo newPhoto, Uri selectedImagePath)
			throws Throwable {
		File mediaFolder = AquariumLoggerApp.getMediaFolder();
		File thumbnailFolder = AquariumLoggerApp.getThumbsFolder();
		// Both folders and their .nomedia files, which keep the media scanner out of them, are
		// created only when the media folder is missing.
		if (!mediaFolder.exists()) {
			mediaFolder.mkdirs();
			File output = new File(mediaFolder, ".nomedia");
			output.createNewFile();

			thumbnailFolder.mkdirs();
			File output1 = new File(thumbnailFolder, ".nomedia");
			output1.createNewFile();
		}

		ParcelFileDescriptor parcelFileDescriptor = getContentResolver()
				.openFileDescriptor(selectedImagePath, "r");
		FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
		BufferedInputStream inputStream = new BufferedInputStream(
				new FileInputStream(fileDescriptor));

		// createTempFile gives a unique name with the "uri" prefix and ".jpg" suffix inside the
		// media folder.
		File localImageFile = File.createTempFile("uri", ".jpg", mediaFolder);
		Log.d(TAG, "copying " + selectedImagePath + " to " + localImageFile.getAbsolutePath());

		BufferedOutputStream outStream = new BufferedOutputStream(
				new FileOutputStream(localImageFile.getAbsolutePath()));
		byte[] buf = new byte[2048];
		int len;
		try {
			// Copies in 2048-byte chunks until read returns -1 at end of stream.
			while ((len = inputStream.read(buf)) > 0) {
				outStream.write(buf, 0, len);
			}
		} finally {
			// The finally block closes both streams and the descriptor even when the copy throws.
			inputStream.close();
			outStream.close();
			parcelFileDescriptor.close();
		}
		Log.d(TAG, "copied " + selectedImagePath.toString() + " to "
				+ localImageFile.getAbsolutePath());
		// Only the file name is stored; the full path is rebuilt from the media folder when the
		// photo is viewed.
		newPhoto.setLocalName(localImageFile.getName());
	}

	private void createSaveLogEntry() {
		// A fresh LogEntry is built from the current widgets; in edit mode it takes the existing
		// id so the update replaces the stored row.
		LogEntry logEntry = new LogEntry();
		EditText actionValue = (EditText) findViewById(R.id.add_action_value);
		ToggleButton addActionToggleButton = (ToggleButton) findViewById(R.id.add_action_togglebutton);

		logEntry.setActionDetails(actionValue.getText().toString());
		logEntry.setAquariumId(aquariumId);
		logEntry.setLogDate(actionDate);
		if (addActionToggleButton.isChecked()) {
			// make a note
			logEntry.setLogType(LogEntry.LogEntryType.NOTE);
		} else {
			// make an action
			logEntry.setActionId(spinner.getSelectedItemId());
			logEntry.setLogType(LogEntry.LogEntryType.ACTION);
		}
		// Stays the edited id in edit mode; in create mode it becomes the id returned by insert,
		// which the new photos and the result both use.
		long returnLogEntryId = this.logEntryId;
		if (isEditMode) {
			logEntry.setId(this.logEntryId);
			logEntryDAO.updateLogEntry(logEntry);
			Log.d(TAG, "log entry updated");
		} else {
			returnLogEntryId = logEntryDAO.insert(logEntry);
			Log.d(TAG, "log entry added");
		}
		// save new photos
		for (Photo photo : listOfPhotos) {
			// Only photos with id -1 are new; they are attached to the final entry id before
			// insert, while stored photos are left as they are.
			if (photo.getId() == -1) {
				photo.setLogEntryId(returnLogEntryId);
				photoDAO.insert(photo);
			}
		}
		Intent resultIntent = new Intent();
		Bundle bundle = new Bundle();
		// The caller receives the saved entry's id under gotoLogEntryId.
		bundle.putLong("gotoLogEntryId", returnLogEntryId);
		resultIntent.putExtras(bundle);
		this.setResult(RESULT_OK, resultIntent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back always saves the entry rather than discarding changes.
		createSaveLogEntry();
	}

}
