/*
 * Shows a two-entry settings menu, change password and log out, and acts on taps. Entries are
 * recognized by their title string resource, so the switch in onListItemClick must use the same
 * resource ids the menu is built with. Logging out first asks for confirmation in
 * LogoutDialogFrag; on OK it runs LogoutManager.logout and finishes the hosting activity.
 */
package com.zallalor.android.laizhan.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;

import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.manager.logoutmanager.LogoutManager;
import com.zallalor.android.laizhan.ui.adapter.MenuAdapter;

public class SettingActivity extends BaseListActivity {
	MenuAdapter mAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getListView().setBackgroundColor(getResources().getColor(R.color.list_item_normal));
		
		mAdapter = new MenuAdapter(this);
		mAdapter.add(new MenuAdapter.MenuItem(R.string.menu_change_password, 0));
		mAdapter.add(new MenuAdapter.MenuItem(R.string.menu_logout, 0));
		
		getPullRefreshListView().setAdapter(mAdapter);
	}
	
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		MenuAdapter.MenuItem item = (MenuAdapter.MenuItem) l.getItemAtPosition(position);
		// Clicks that resolve to no menu entry are ignored.
		if (item == null) {
			return;
		}
		switch (item.titleResId) {
		case R.string.menu_change_password:
			startActivity(new Intent(this, ChangePasswordActivity.class));
			break;
		case R.string.menu_logout:
			LogoutDialogFrag dialog = new LogoutDialogFrag();
			dialog.show(getSupportFragmentManager(), "logout");
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Static, so the fragment manager can recreate it on its own after a configuration change; it
	 * reaches the activity only through getActivity.
	 */
	public static class LogoutDialogFrag extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return new AlertDialog.Builder(getActivity())
				.setMessage(R.string.confirm_to_logout)
				.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new LogoutManager().logout();
						// Closes the activity hosting the dialog, here the settings screen, after
						// the logout call returns.
						getActivity().finish();
					}
				})
				.setNegativeButton(R.string.btn_cancel, null)
				.create();
		}
	}
}
