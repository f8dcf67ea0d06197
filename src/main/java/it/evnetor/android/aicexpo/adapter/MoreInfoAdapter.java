/*
 * ArrayAdapter over the platform two-line row. The superclass inflates or recycles the row and
 * fills text1 from toString; getView then overwrites text1 with the name and text2 with the text.
 */
package it.evnetor.android.aicexpo.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.evnetor.android.aicexpo.model.InfoAggiuntiva;

/**
 * Rows of the additional information of a place: the name over the text.
 */
public class MoreInfoAdapter extends ArrayAdapter<InfoAggiuntiva> {

	public MoreInfoAdapter(FragmentActivity context, InfoAggiuntiva[] info) {
		// The text1 id is needed because this row holds two TextViews, while ArrayAdapter without
		// it expects the whole row to be a single TextView.
		super(context, android.R.layout.simple_list_item_2, android.R.id.text1, info);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		InfoAggiuntiva item = getItem(position);
		((TextView) view.findViewById(android.R.id.text1)).setText(item.getNome());
		((TextView) view.findViewById(android.R.id.text2)).setText(item.getTesto());
		return view;
	}
}
