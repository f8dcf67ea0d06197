/*
 * Shows every category from the application's category list as a row with name, icon and checkbox,
 * and keeps which ones are ticked. The constructor turns a comma-separated id string into the
 * first ticks. Each checkbox listener writes into a per-position state array, and getSelection
 * turns the ticked ids back into the same comma-separated form, so a selection can go in and come
 * back out.
 */
package it.evnetor.android.aicexpo.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import it.evnetor.android.aicexpo.AicMobileApp;
import it.evnetor.android.aicexpo.R;
import it.evnetor.android.aicexpo.model.AfcCategoria;

import java.util.HashSet;
import java.util.StringTokenizer;

public class AfcCategoryMultiChoiceAdapter extends BaseAdapter {

	private Activity context;

	private int resource;

	private CheckedCategory[] checkedCategories;

	public AfcCategoryMultiChoiceAdapter(Activity context, String selection) {

		this.context = context;
		this.resource = R.layout.afc_category_row;

		HashSet<Integer> selected = new HashSet<Integer>();

		// Tokens are split on commas and empty tokens are skipped, so an empty string ticks
		// nothing; a non-numeric token makes Integer.valueOf throw NumberFormatException.
		StringTokenizer st = new StringTokenizer(selection, ",");

		while (st.hasMoreTokens()) {
			selected.add(Integer.valueOf(st.nextToken()));
		}

		AfcCategoria[] categorie = AicMobileApp.getInstance().getCategorieAfc();

		checkedCategories = new CheckedCategory[categorie.length];

		CheckedCategory checkedCategory;

		for (int i = 0; i < categorie.length; i++) {

			checkedCategory = new CheckedCategory();
			checkedCategory.category = categorie[i];
			// The id is cast to int so the lookup boxes an Integer, the type held in the set;
			// equals between different box types is always false.
			checkedCategory.checked = selected.contains((int) checkedCategory.category.getId());
			checkedCategories[i] = checkedCategory;
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(resource, parent, false);
		}
		else {
			view = convertView;
		}

		CheckedCategory checkedCategory = (CheckedCategory) getItem(position);

		TextView tv = (TextView) view.findViewById(R.id.afc_category_name);

		tv.setText(checkedCategory.category.getNome());

		ImageView icon = (ImageView) view.findViewById(R.id.afc_category_icon);

		icon.setImageResource(checkedCategory.category.getIconResId());

		CheckBox checkbox = (CheckBox) view.findViewById(R.id.afc_category_check);

		// The tag is set before setChecked, so when a recycled view's previous listener fires
		// during setChecked it reads the new position and writes back the value already stored.
		checkbox.setTag(position);
		checkbox.setChecked(checkedCategory.checked);

		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// The position is read from the tag rather than captured, so it matches whichever
				// row the view shows now.
				checkedCategories[((Integer) buttonView.getTag()).intValue()].checked = isChecked;
			}

		});

		return view;

	}

	/**
	 * Ids follow array order; for example ticked ids 3 and 7 give "3,7", and nothing ticked gives
	 * an empty string.
	 */
	public String getSelection() {

		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < checkedCategories.length; i++) {

			if (checkedCategories[i].checked) {
				sb.append(checkedCategories[i].category.getId()).append(",");
			}
		}

		if (sb.length() > 0) {
			// Drops the trailing comma left by the loop.
			sb.deleteCharAt(sb.length() - 1);
		}

		return sb.toString();

	}

	@Override
	public long getItemId(int position) {

		return ((CheckedCategory) getItem(position)).category.getId();
	}

	@Override
	public int getCount() {

		return checkedCategories.length;
	}

	@Override
	public Object getItem(int position) {

		return checkedCategories[position];
	}

	/**
	 * Pairs a category with its tick state; the array index equals the list position.
	 */
	private static class CheckedCategory {

		AfcCategoria category;

		boolean checked;
	}

}
