/*
 * Shows the detail card of one structure, whose id comes from the hosting activity's intent.
 * onCreate builds the Struttura and a LocatorHandler from that id. onCreateView fills the views,
 * hides each row or button whose value is empty, and routes clicks to the LocatorHandler or to the
 * rating and review dialogs. onResume installs the slideshow adapter and, when images exist,
 * starts an auto-advance loop that shares handler, animateViewPager, stopSliding and imageUrls
 * with the touch listener and onPause. prepareSlideAnimation must run before any postDelayed on
 * handler, because it is what creates that handler.
 */
package it.evnetor.android.aicexpo.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import it.evnetor.android.aicexpo.AicMobileApp;
import it.evnetor.android.aicexpo.R;
import it.evnetor.android.aicexpo.activities.LocatorHandler;
import it.evnetor.android.aicexpo.adapter.ImageSlideAdapter;
import it.evnetor.android.aicexpo.adapter.MoreInfoAdapter;
import it.evnetor.android.aicexpo.dialogs.AfcRatingDialog;
import it.evnetor.android.aicexpo.dialogs.AfcReviewDialog;
import it.evnetor.android.aicexpo.model.InfoAggiuntiva;
import it.evnetor.android.aicexpo.model.Struttura;

import java.util.Arrays;
import java.util.List;

public class AfcCardFragment extends Fragment {
	public static final String ARG_ITEM_ID = "home_fragment";
	public static final String ID_STRUTTURA_PARAM = "idStruttura";
	/**
	 * Milliseconds between automatic page advances: 10000 ms is 10 seconds.
	 */
	private static final long ANIM_VIEWPAGER_DELAY = 10000;
	/**
	 * Milliseconds to wait after a finger is lifted from the slideshow before auto-advance
	 * resumes.
	 */
	private static final long ANIM_VIEWPAGER_DELAY_USER_VIEW = 10000;
	private static final String TAG = AfcCardFragment.class.getSimpleName();

	private Struttura struttura;
	private LocatorHandler actionsHandler;
	private Handler handler;
	private ViewPager slideshow;
	private PageIndicator slideshowIndicator;
	private Runnable animateViewPager;
	/**
	 * Set to true by the first drag move; the slide runnable checks it and stops rescheduling
	 * itself. Set back to false when the finger is lifted.
	 */
	boolean stopSliding = false;

	FragmentActivity activity;
	TextView descriptionText;
	ImageView showDescBtn;
	ImageView hideDescBtn;
	/**
	 * Tracks the description toggle: true means the text is cut to five lines and the show icon is
	 * visible.
	 */
	boolean descriptionCollapsed;
	private View descriptionLayout;
	private View telephoneRow;
	private View mobilephoneRow;
	private View emailRow;
	private View websiteRow;
	private View addressRow;
	private View avgcostRow;
	private View noteRow;
	private View daysoffRow;
	private AfcRatingDialog ratingDlg;
	private AfcReviewDialog reviewDlg;
	TextView imgNameTxt;
	AlertDialog alertDialog;
	String message;
	/**
	 * Filled once in onResume from the structure's image URLs and kept across later resumes. The
	 * touch listener checks it for null before restarting the slideshow.
	 */
	List<String> imageUrls;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		Intent intent = activity.getIntent();
		// finish() does not end this method, so without the extra the Struttura is still built,
		// using the default id 0.
		if (!intent.hasExtra(ID_STRUTTURA_PARAM)) {
			Log.d(TAG, "Non è stato specificato l'identificativo della struttura da visualizzare");
			activity.finish();
		}
		struttura = new Struttura(intent.getLongExtra(ID_STRUTTURA_PARAM, 0));
		// The action handler works on the same Struttura instance this fragment displays, so both
		// see the same data.
		actionsHandler = new LocatorHandler(activity, struttura);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.afccard_fragment, container, false);

		slideshow = (ViewPager) view.findViewById(R.id.afccard_images);
		slideshowIndicator = (CirclePageIndicator) view.findViewById(R.id.afccard_slideshow_indicator);

		RatingBar ratingBar = (RatingBar) view.findViewById(R.id.afccard_avgrate);
		ratingBar.setRating(struttura.getRatings().getAvgValue());
		View ratingView = view.findViewById(R.id.afccard_rating);
		ratingView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The disclaimer cannot be cancelled. The rating dialog opens only after OK is
				// pressed, and it gets the current structure.
				new AlertDialog.Builder(getActivity()).setTitle(getText(R.string.ratingdlg_disclaimer_title))
						.setMessage(getText(R.string.ratingdlg_disclaimer_text))
						.setCancelable(false)
						.setPositiveButton(getText(R.string.ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								ratingDlg = new AfcRatingDialog();
								ratingDlg.setStruttura(struttura);
								ratingDlg.show(getActivity().getSupportFragmentManager(), "Rating");
							}
						}).create().show();
			}
		});
		TextView ratingValue = (TextView) view.findViewById(R.id.afccard_ratevalue);
		// One decimal place in the default locale, so an average of 3.75 shows as "3.8", or "3,8"
		// under an Italian locale.
		ratingValue.setText(String.format("%.1f", struttura.getRatings().getAvgValue()));

		TextView reviewBtn = (TextView) view.findViewById(R.id.afccard_reviewlbl);
		reviewBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reviewDlg = new AfcReviewDialog();
				reviewDlg.setStruttura(struttura);
				reviewDlg.show(getActivity().getSupportFragmentManager(), "Review");
			}
		});
		// Reviews are offered only while the app reports itself online; the check runs once, when
		// the view is built.
		if (AicMobileApp.getInstance().isOnLine()) {
			reviewBtn.setVisibility(View.VISIBLE);
		}
		else {
			reviewBtn.setVisibility(View.GONE);
		}

		View actionView = view.findViewById(R.id.afccard_gotomap_btn);
		actionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionsHandler.startGoToMap();
			}
		});

		actionView = view.findViewById(R.id.afccard_navigate_btn);
		actionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionsHandler.startNavigateTo();
			}
		});

		actionView = view.findViewById(R.id.afccard_call_btn);
		actionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionsHandler.startCall();
			}
		});

		actionView = view.findViewById(R.id.afccard_sendmail_btn);
		actionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionsHandler.startEmail();
			}
		});
		// The email value is read here once and reused further down to decide whether the email
		// row is shown.
		String email = struttura.getEmail();
		if (email == null || email.length() == 0) {
			actionView.setVisibility(View.GONE);
		}

		actionView = view.findViewById(R.id.afccard_website_btn);
		actionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionsHandler.startWebsite();
			}
		});
		// The web address is reused below for the website row, so the button and the row are
		// hidden under the same condition.
		String web = struttura.getIndirizzoWeb();
		if (web == null || web.length() == 0) {
			actionView.setVisibility(View.GONE);
		}

		// Touch and page listeners are attached only when images exist. The single-image
		// placeholder has nothing to auto-slide.
		if (struttura.hasImages()) {
			slideshowIndicator.setOnPageChangeListener(new PageChangeListener());
			slideshow.setOnPageChangeListener(new PageChangeListener());
			slideshow.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Keeps parent views from taking over the gesture, so horizontal swipes stay
					// with the pager.
					v.getParent().requestDisallowInterceptTouchEvent(true);
					switch (event.getAction()) {
						// On release, a new auto-slide loop starts after the user delay. The old
						// handler's pending runnable is removed first, because
						// prepareSlideAnimation replaces both handler and runnable. A stale
						// runnable would otherwise keep advancing pages on its own.
						case MotionEvent.ACTION_UP:
							if (imageUrls != null && imageUrls.size() != 0) {
								stopSliding = false;
								// Drop the pending slide of the previous handler before starting a new one
								if (handler != null) {
									handler.removeCallbacks(animateViewPager);
								}
								prepareSlideAnimation(imageUrls.size());
								handler.postDelayed(animateViewPager, ANIM_VIEWPAGER_DELAY_USER_VIEW);
							}
							break;
						case MotionEvent.ACTION_MOVE:
							// The stopSliding guard means callbacks are removed only on the first
							// move event of a drag, not on every move.
							if (handler != null && !stopSliding) {
								stopSliding = true;
								handler.removeCallbacks(animateViewPager);
							}
							break;
					}
					// Returning false leaves the event unconsumed, so the ViewPager still handles
					// the swipe itself.
					return false;
				}
			});
		}

		TextView titleText = (TextView) view.findViewById(R.id.afccard_title);
		titleText.setText(struttura.getDenominazione());

		TextView categoriesText = (TextView) view.findViewById(R.id.afccard_categories);
		categoriesText.setText(struttura.getElencoCategorie());

		descriptionLayout = view.findViewById(R.id.afccard_description_layout);
		String description = struttura.getDescrizione();
		if (description != null && description.length() > 0) {
			descriptionText = (TextView) view.findViewById(R.id.afccard_description);
			descriptionText.setText(description);

			showDescBtn = (ImageView) view.findViewById(R.id.afccard_description_show);
			hideDescBtn = (ImageView) view.findViewById(R.id.afccard_description_hide);
			// The description starts collapsed. The click toggle switches between unlimited lines
			// and five lines and swaps the show and hide icons.
			descriptionCollapsed = true;
			descriptionLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (descriptionCollapsed) {
						showDescBtn.setVisibility(View.INVISIBLE);
						hideDescBtn.setVisibility(View.VISIBLE);
						descriptionText.setMaxLines(Integer.MAX_VALUE);
						descriptionCollapsed = false;
					}
					else {
						hideDescBtn.setVisibility(View.INVISIBLE);
						showDescBtn.setVisibility(View.VISIBLE);
						descriptionText.setMaxLines(5);
						descriptionCollapsed = true;
					}
				}
			});

			// The line count is valid only after layout, so the check is posted to the view's
			// queue. With five lines or fewer there is nothing to expand, so both icons are
			// removed and clicks are disabled.
			descriptionText.post(new Runnable() {
				@Override
				public void run() {
					int lineCount = descriptionText.getLineCount();
					if (lineCount <= 5) {
						showDescBtn.setVisibility(View.GONE);
						hideDescBtn.setVisibility(View.GONE);
						descriptionLayout.setOnClickListener(null);
					}
				}
			});
		}
		else {
			descriptionLayout.setVisibility(View.GONE);
		}

		TextView addressText = (TextView) view.findViewById(R.id.afccard_address_text);
		addressText.setText(struttura.getIndirizzoCompleto());
		addressRow = view.findViewById(R.id.afccard_address_row);
		addressRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turns the row white for feedback, runs the map action, then restores the grey
				// background 20 ms later. The same pattern is used for the phone, mobile, website
				// and email rows.
				addressRow.setBackgroundColor(Color.WHITE);
				actionsHandler.startGoToMap();
				// A Handler created here binds to the calling UI thread's looper, so the
				// background reset runs on the UI thread.
				Handler delayHandler = new Handler();
				delayHandler.postDelayed(new Runnable() {
					public void run() {
						addressRow.setBackgroundColor(getResources().getColor(R.color.main_light_grey_bck));
					}
				}, 20);
			}
		});

		String telefono = struttura.getTelefono();
		telephoneRow = view.findViewById(R.id.afccard_telephone_row);
		// The row is clickable and filled only when a number exists; an empty or null value hides
		// it with GONE.
		if (telefono != null && telefono.length() > 0) {
			TextView telephoneText = (TextView) view.findViewById(R.id.afccard_telephone_text);
			telephoneText.setText(telefono);
			telephoneRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					telephoneRow.setBackgroundColor(Color.WHITE);
					actionsHandler.startCall();
					Handler delayHandler = new Handler();
					delayHandler.postDelayed(new Runnable() {
						public void run() {
							telephoneRow.setBackgroundColor(getResources().getColor(R.color.main_light_grey_bck));
						}
					}, 20);
				}
			});
		}
		else {
			telephoneRow.setVisibility(View.GONE);
		}

		String cellulare = struttura.getCellulare();
		mobilephoneRow = view.findViewById(R.id.afccard_mobilephone_row);
		// The mobile row calls startMobileCall, while the telephone row above calls startCall.
		if (cellulare != null && cellulare.length() > 0) {
			TextView mobilephoneText = (TextView) view.findViewById(R.id.afccard_mobilephone_text);
			mobilephoneText.setText(cellulare);
			mobilephoneRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mobilephoneRow.setBackgroundColor(Color.WHITE);
					actionsHandler.startMobileCall();
					Handler delayHandler = new Handler();
					delayHandler.postDelayed(new Runnable() {
						public void run() {
							mobilephoneRow.setBackgroundColor(getResources().getColor(R.color.main_light_grey_bck));
						}
					}, 20);
				}
			});
		}
		else {
			mobilephoneRow.setVisibility(View.GONE);
		}

		websiteRow = view.findViewById(R.id.afccard_website_row);
		// Uses the same web value that decided the website button's visibility earlier.
		if (web != null && web.length() > 0) {
			TextView websiteText = (TextView) view.findViewById(R.id.afccard_website_text);
			websiteText.setText(web);
			websiteRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					websiteRow.setBackgroundColor(Color.WHITE);
					actionsHandler.startWebsite();
					Handler delayHandler = new Handler();
					delayHandler.postDelayed(new Runnable() {
						public void run() {
							websiteRow.setBackgroundColor(getResources().getColor(R.color.main_light_grey_bck));
						}
					}, 20);
				}
			});
		}
		else {
			websiteRow.setVisibility(View.GONE);
		}

		emailRow = view.findViewById(R.id.afccard_email_row);
		if (email != null && email.length() > 0) {
			TextView emailText = (TextView) view.findViewById(R.id.afccard_email_text);
			emailText.setText(email);
			emailRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					emailRow.setBackgroundColor(Color.WHITE);
					actionsHandler.startEmail();
					Handler delayHandler = new Handler();
					delayHandler.postDelayed(new Runnable() {
						public void run() {
							emailRow.setBackgroundColor(getResources().getColor(R.color.main_light_grey_bck));
						}
					}, 20);
				}
			});
		}
		else {
			emailRow.setVisibility(View.GONE);
		}

		// The closing-day, average-cost and note rows are display-only. Each is filled when its
		// value is non-empty and otherwise removed from the layout.
		String chiusura = struttura.getGiornoRiposo();
		daysoffRow = view.findViewById(R.id.afccard_daysoff_row);
		if (chiusura != null && chiusura.length() > 0) {
			TextView daysoffText = (TextView) view.findViewById(R.id.afccard_daysoff_text);
			daysoffText.setText(chiusura);
		}
		else {
			daysoffRow.setVisibility(View.GONE);
		}

		String costoMedio = struttura.getCostoMedioPasto();
		avgcostRow = view.findViewById(R.id.afccard_avgcost_row);
		if (costoMedio != null && costoMedio.length() > 0) {
			TextView avgcostText = (TextView) view.findViewById(R.id.afccard_avgcost_text);
			avgcostText.setText(costoMedio);
		}
		else {
			avgcostRow.setVisibility(View.GONE);
		}

		String note = struttura.getNote();
		noteRow = view.findViewById(R.id.afccard_note_row);
		if (note != null && note.length() > 0) {
			TextView noteText = (TextView) view.findViewById(R.id.afccard_note_text);
			noteText.setText(note);
		}
		else {
			noteRow.setVisibility(View.GONE);
		}

		InfoAggiuntiva[] info = struttura.getInfoAggiuntive();
		// The extra-info list gets an adapter only when at least one entry exists. Otherwise it
		// keeps whatever the layout gives it.
		if (info != null && info.length > 0) {
			Log.d(TAG, "La struttura ha " + info.length + " info aggiuntive");
			ListView moreDetails = (ListView) view.findViewById(R.id.afccard_moredetails_list);
			moreDetails.setAdapter(new MoreInfoAdapter(activity, info));
		}

		return view;
	}

	public Struttura getStruttura() { return struttura; }

	public LocatorHandler getActionsHandler() { return actionsHandler; }

	/**
	 * Creates a fresh Handler and a self-rescheduling runnable but does not post it; the caller
	 * posts the first run. Each run advances one page: from the last index it jumps back to 0
	 * without animation, otherwise it scrolls smoothly to the next page. With size 3 the order is
	 * 0, 1, 2, 0. It reposts itself every ANIM_VIEWPAGER_DELAY while stopSliding is false.
	 */
	public void prepareSlideAnimation(final int size) {
		handler = new Handler();
		animateViewPager = new Runnable() {
			public void run() {
				if (!stopSliding) {
					// size is taken from the image list when the loop is prepared; the pager's
					// adapter count is not read here.
					if (slideshow.getCurrentItem() == size - 1) {
						slideshow.setCurrentItem(0);
					}else {
						slideshow.setCurrentItem(slideshow.getCurrentItem() + 1, true);
					}
					handler.postDelayed(animateViewPager, ANIM_VIEWPAGER_DELAY);
				}
			}
		};
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				if (imageUrls != null) {
				}
			}
		}
		@Override
		public void onPageScrolled(int position, float positionOffset,
								   int positionOffsetPixels) {
		}
		@Override
		public void onPageSelected(int position) {
		}
	}

	@Override
	public void onResume() {
		// Without images, the pager shows a single page with the first category's icon. This needs
		// getCategorie() to return at least one element.
		if (!struttura.hasImages()) {
			slideshow.setAdapter(new PagerAdapter() {
				@Override
				public boolean isViewFromObject(View view, Object object) {
					return view == object;
				}

				@Override
				public View instantiateItem(ViewGroup container, int position) {
					ImageView imageView = new ImageView(activity);
					imageView.setImageResource(struttura.getCategorie()[0].getImgResId());
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					// Each page view is tagged with its position.
					imageView.setTag(Integer.valueOf(position));
					container.addView(imageView);
					return imageView;
				}
				@Override
				public int getCount() {
					return 1;
				}
				@Override
				public void destroyItem(ViewGroup container, int position, Object object) {
					container.removeView((View) object);
				}
			});
		}
		else {
			// Arrays.asList gives a fixed-size list backed by the URL array. It is created once,
			// and later resumes reuse it.
			if (imageUrls == null)
				imageUrls = Arrays.asList(struttura.getImageUrls());
			// A new adapter is set on every resume, and the indicator is bound again to the same
			// pager.
			slideshow.setAdapter(new ImageSlideAdapter(activity, imageUrls, this));
			slideshowIndicator.setViewPager(slideshow);
			// Each resume builds a new handler and runnable. onPause has already removed the
			// callbacks of the previous ones.
			prepareSlideAnimation(imageUrls.size());
			handler.postDelayed(animateViewPager, ANIM_VIEWPAGER_DELAY);
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		// handler is null when the structure has no images, because prepareSlideAnimation() is
		// never called in that case.
		if(handler != null)
			handler.removeCallbacks(animateViewPager);
		super.onPause();
	}

	/**
	 * Shows a non-cancelable message with a single OK button. When finish is true, OK also closes
	 * the host activity. The message parameter hides the field of the same name.
	 */
	public void showAlertDialog(String message, final boolean finish){
		alertDialog = new AlertDialog.Builder(activity).create();
		// Setting Dialog Message
		alertDialog.setMessage(message);
		// Setting OK Button
		alertDialog.setCancelable(false);
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (finish)
					activity.finish();
			}
		});
		// Showing Alert Message
		alertDialog.show();
	}

	/**
	 * Only the superclass state is saved. Struttura is rebuilt from the intent extra in onCreate.
	 */
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
