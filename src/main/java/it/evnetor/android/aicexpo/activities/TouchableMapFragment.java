package it.evnetor.android.aicexpo.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * The map of layout afc_map: its view is wrapped in a TouchableWrapper, which tells AfcMap when the
 * user has moved the map.
 */
public class TouchableMapFragment extends SupportMapFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View map = super.onCreateView(inflater, container, savedInstanceState);
		TouchableWrapper wrapper = new TouchableWrapper(getActivity());
		wrapper.addView(map);
		return wrapper;
	}
}
