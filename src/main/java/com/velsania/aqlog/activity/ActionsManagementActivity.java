/*
 * Lists the actions not marked deleted, loaded through ActionDAO into an ActionsAdapter in the
 * order set by the SHOW_SORTED_ACTIONS option. Outside selection mode a tap opens
 * AddActionActivity to edit that action, and the menu item opens it with -1 to create one; a
 * RESULT_OK reply reloads the list. A long press starts a contextual action mode, during which
 * taps toggle selection instead. Its delete item asks for confirmation, then flags each selected
 * action as deleted and reloads.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;

import com.velsania.aqlog.R;
import com.velsania.aqlog.activity.adapters.ActionsAdapter;
import com.velsania.aqlog.db.dao.ActionDAO;
import com.velsania.aqlog.db.dao.OptionDAO;
import com.velsania.aqlog.domain.Action;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ActionsManagementActivity extends ActionBarActivity implements OnItemClickListener, OnItemLongClickListener {

    public static final int ADD_NEW_ACTION_MENU_ID = Menu.FIRST + 99;

    private ActionDAO actionDAO;

    private OptionDAO optionDAO;

    ActionsAdapter actionsAdapter;

    /**
     * Non-null only while the contextual mode is shown; onItemClick uses it to choose between
     * editing and toggling, and onDestroyActionMode sets it back to null.
     */
    private ActionMode mActionMode;

    @SuppressWarnings("incomplete-switch")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actions);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        actionDAO = new ActionDAO();
        optionDAO = new OptionDAO();

        actionsAdapter = new ActionsAdapter(this, R.layout.list_item_action, new ArrayList<Action>());

        ListView actionsListView = (ListView) findViewById(R.id.actions);
        actionsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        actionsListView.setOnItemClickListener(this);
        actionsListView.setOnItemLongClickListener(this);
        actionsListView.setAdapter(actionsAdapter);

        // Runs after the adapter is attached so the list is filled on first display.
        reloadActions();
    }

    /**
     * Clears the adapter and re-adds every action from the DAO, so each call replaces the list
     * wholesale.
     */
    private void reloadActions() {
        actionsAdapter.clear();
        // load existing actions
        boolean sortActionsByNamePref = optionDAO.getAsBoolean(OptionDAO.SHOW_SORTED_ACTIONS, false);
        List<Action> actions = actionDAO.getAllNotDeleted(sortActionsByNamePref);
        for (Action action : actions) {
            actionsAdapter.add(action);
        }

        actionsAdapter.notifyDataSetChanged();
    }

    /**
     * Only resultCode is checked, so any RESULT_OK from a started screen reloads;
     * AddActionActivity sends it only after saving a non-blank name, and other results leave the
     * list as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (resultCode) {
        case RESULT_OK:
            reloadActions();
            break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item = menu.add(Menu.NONE, ADD_NEW_ACTION_MENU_ID, 2, R.string.menu_new_action);
        item.setIcon(R.drawable.ic_dialog_addaction);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu == null)
            return super.onPrepareOptionsMenu(menu);

        // Keeps the add item in the action bar with its text rather than in the overflow menu.
        MenuItemCompat.setShowAsAction(menu.findItem(ADD_NEW_ACTION_MENU_ID),
                MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case ADD_NEW_ACTION_MENU_ID:
            // -1 is the id AddActionActivity reads as create mode.
            startActivityAddNewAction(-1);
            return false;
        case android.R.id.home:
            finish();
            return false;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Deletion is a flag saved through updateAction, not a row removal; the negative button only
     * dismisses the dialog.
     */
    private void showDeleteActionDialog(final Set<Long> selectedIds) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.dialog_action_delete).setPositiveButton(R.string.dialog_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        for (long selectedId : selectedIds) {
                            // Each selected id is fetched again so the stored action is updated
                            // with only its deleted flag changed.
                            Action toBeDeleted = actionDAO.get(selectedId);
                            toBeDeleted.setDeleted(true);
                            actionDAO.updateAction(toBeDeleted);
                        }
                        reloadActions();
                    }
                }).setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        builder.create().show();
    }

    private void startActivityAddNewAction(long actionId) {
        Intent myIntent = new Intent(getApplicationContext(), AddActionActivity.class);
        Bundle args = new Bundle();
        // AddActionActivity reads this key with -1 as its default; request code 0 is not checked
        // in onActivityResult.
        args.putLong("actionId", actionId);
        myIntent.putExtras(args);
        startActivityForResult(myIntent, 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The id comes from the adapter's getItemId and is used as the action id.
        if (mActionMode == null) {
            startActivityAddNewAction(id);
        } else {
            onListItemSelect(id);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes the long press so the ListView does not also report a click.
        onListItemSelect(id);
        return true;
    }

    /**
     * Toggles the row, then starts the mode on the first selection, refreshes it while some
     * remain, and ends it when none are left.
     */
    public void onListItemSelect(long id) {
        actionsAdapter.toggleSelection(id);
        boolean hasCheckedItems = actionsAdapter.getSelectedCount() > 0;

        if (hasCheckedItems) {
            if (mActionMode == null) {
                mActionMode = startSupportActionMode(new ActionModeCallback());
            } else {
                mActionMode.invalidate();
            }
        } else if (!hasCheckedItems && mActionMode != null) {
            mActionMode.finish();
        }

        if (mActionMode != null) {
            int howMany = actionsAdapter.getSelectedCount();
            String title = "";
            // One selection shows the singular title; for 3 selections actionmenu_items is
            // formatted with 3.
            if (howMany == 1) {
                title = getString(R.string.actionmenu_item);
            } else {
                title = String.format(getString(R.string.actionmenu_items), howMany);
            }
            mActionMode.setTitle(title);
        }

    }

    /**
     * Drives the contextual mode: inflates context_menu and handles its delete item.
     */
    private class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.context_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the mode that nothing in the menu changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean handled = false;

            // The ids are read before mode.finish(), because finishing runs onDestroyActionMode,
            // which calls removeSelection on the adapter.
            final Set<Long> selectedIds = actionsAdapter.getSelectedIds();
            switch (item.getItemId()) {
            case R.id.menu_logentry_delete:
                showDeleteActionDialog(selectedIds);
                mode.finish();
                handled = true;
                break;
            default:
                break;
            }
            return handled;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Resetting selection and the field returns taps to opening the editor.
            actionsAdapter.removeSelection();
            mActionMode = null;
        }
    }

}
