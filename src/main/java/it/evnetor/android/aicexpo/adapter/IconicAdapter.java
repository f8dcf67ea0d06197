/*
 * ArrayAdapter that binds each IconicListItem itself instead of using ArrayAdapter's text binding.
 * It also reports each item's own id, so list clicks and selections carry that id rather than a
 * position.
 */
package it.evnetor.android.aicexpo.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.evnetor.android.aicexpo.model.IconicListItem;

import java.util.ArrayList;

/**
 * Rows showing each item's title, detail and icon; the row layout must contain android.R.id.text1,
 * android.R.id.text2 and android.R.id.icon. A row's id is its item's id.
 */
public class IconicAdapter<T extends IconicListItem> extends ArrayAdapter<T> {

	/**
	 * Row layout, kept so that getView can inflate new rows.
	 */
	protected int resource;

	public IconicAdapter(Activity context, int resource, T[] objects) {
		super(context, resource, objects);
		this.resource = resource;
	}

	public IconicAdapter(Activity context, int resource, ArrayList<T> objects) {
		super(context, resource, objects);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view;

		// A recycled row is reused as it is. Every field is set again below, so no value from its
		// previous item stays visible.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated against the parent so it gets layout params, but not attached, because the
			// list attaches it.
			view = inflater.inflate(resource, parent, false);
		}
		else {
			view = convertView;
		}

		IconicListItem item = getItem(position);

		TextView text1 = (TextView) view.findViewById(android.R.id.text1);
		text1.setText(item.getTitle());

		TextView text2 = (TextView) view.findViewById(android.R.id.text2);
		text2.setText(item.getDescription());

		ImageView icon = (ImageView) view.findViewById(android.R.id.icon);
		icon.setImageResource(item.getIcon());

		return view;
	}

	/**
	 * The id comes from the item rather than the position: if the item at position 0 has id 15,
	 * this returns 15.
	 */
	@Override
	public long getItemId(int position) {
		return getItem(position).getId();
	}

	/**
	 * True because ids come from the items, so an id stays with its item when the order of the
	 * rows changes.
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}
}
