/*
 * Hosts the card fragment as the whole content of the screen and passes the two menu actions to
 * that fragment's actions handler. The fragment field must be set before any menu item is chosen.
 * On a first start onCreate adds the fragment, and after a recreation it looks the fragment up.
 */
package it.evnetor.android.aicexpo.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import it.evnetor.android.aicexpo.R;
import it.evnetor.android.aicexpo.fragment.AfcCardFragment;

/**
 * The card of one place, whose id comes in the extra "idStruttura". The menu offers the actions
 * that the card's own buttons don't.
 */
public class AfcCard extends ActionBarActivity {

	private AfcCardFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no saved state the fragment is new and is added under the tag ARG_ITEM_ID. After a
		// recreation the fragment manager restores it, so adding it again would put two cards on
		// screen; the same tag finds the restored one instead.
		if (savedInstanceState == null) {
			fragment = new AfcCardFragment();
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, AfcCardFragment.ARG_ITEM_ID).commit();
		} else {
			fragment = (AfcCardFragment) getSupportFragmentManager().findFragmentByTag(AfcCardFragment.ARG_ITEM_ID);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.afccardmenu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Ids other than these two fall through, and the superclass result is returned for every
		// item.
		switch (item.getItemId()) {
		case R.id.option_streetview:
			fragment.getActionsHandler().startStreetView();
			break;
		case R.id.option_addtocontacts:
			fragment.getActionsHandler().startAddToContacts();
			break;
		default:
		}
		return super.onOptionsItemSelected(item);
	}
}
