/*
 * Pager adapter that, for each URL, creates a centre-cropped ImageView, adds it to the pager and
 * starts the asynchronous load into it. The view itself is the page key, so isViewFromObject
 * compares identity and destroyItem removes that same view. A failed load makes the card fragment
 * show an alert with card_image_error.
 */
package it.evnetor.android.aicexpo.adapter;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import it.evnetor.android.aicexpo.R;
import it.evnetor.android.aicexpo.fragment.AfcCardFragment;

import java.util.List;

/**
 * One page per image URL, loaded through the ImageLoader. A failed load is reported by the card.
 */
public class ImageSlideAdapter extends PagerAdapter {

	private FragmentActivity activity;
	private List<String> imageUrls;
	private AfcCardFragment fragment;

	public ImageSlideAdapter(FragmentActivity activity, List<String> imageUrls, AfcCardFragment fragment) {
		this.activity = activity;
		this.imageUrls = imageUrls;
		this.fragment = fragment;
	}

	@Override
	public int getCount() {
		// The page count is the list size, so the list must not change while the pager shows it
		// unless notifyDataSetChanged follows.
		return imageUrls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public View instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(activity);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The view has to be added to the container here; the pager only keeps the returned object
		// as the page key.
		container.addView(imageView);
		ImageLoader.getInstance().displayImage(imageUrls.get(position), imageView, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// showAlertDialog is called once for each page whose load fails, so two failing
				// images lead to two calls.
				fragment.showAlertDialog(activity.getText(R.string.card_image_error).toString(), false);
			}
		});
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
