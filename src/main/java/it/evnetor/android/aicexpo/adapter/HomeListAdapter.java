/*
 * Binds list items that carry a title and an icon resource into rows of the given layout, and
 * reuses a recycled row when the list offers one.
 */
package it.evnetor.android.aicexpo.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.evnetor.android.aicexpo.model.IconicListItem;

import java.util.ArrayList;

public class HomeListAdapter<T extends IconicListItem> extends IconicAdapter<T> {

	public HomeListAdapter(Activity context, int resource, T[] objects) {
		super(context, resource, objects);
	}

	public HomeListAdapter(Activity context, int resource, ArrayList<T> objects) {
		super(context, resource, objects);
	}

	/**
	 * The layout passed as resource must hold a TextView with the platform title id and an
	 * ImageView with the platform icon id; otherwise findViewById returns null and the setter call
	 * throws.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(resource, parent, false);
		}
		else {
			view = convertView;
		}

		IconicListItem item = getItem(position);

		TextView title = (TextView) view.findViewById(android.R.id.title);
		title.setText(item.getTitle());

		ImageView icon = (ImageView) view.findViewById(android.R.id.icon);
		icon.setImageResource(item.getIcon());

		return view;
	}

}
