/*
 * Shows one story's rating, status and description, colored by the saved light or dark style.
 * initViews applies the colors from AppPreferences, and setupData then reads the StoryInfo from
 * the arguments and fills the views. A stored rating out of 10 is shown as a value out of 5 on
 * both the RatingBar and the text.
 */
package prireza.hooked.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;

import androidx.core.text.HtmlCompat;

import androidx.core.content.ContextCompat;

import preferences.AppPreferences;

import models.StoryInfo;

import prireza.hooked.R;

public class DetailFragment extends BaseFragment {
	@BindView(R.id.tv_rate)
	TextView tvRate;
	@BindView(R.id.tv_description)
	TextView tvDescription;
	@BindView(R.id.tv_status)
	TextView tvStatus;
	@BindView(R.id.ratingBar)
	RatingBar ratingBar;
	@BindView(R.id.layout_parent)
	ConstraintLayout layoutParent;

	/**
	 * The story is stored under "OBJ_NOVEL", the key setupData reads.
	 */
	public DetailFragment newInstance(StoryInfo novel) {
		Bundle args = new Bundle();
		args.putSerializable("OBJ_NOVEL", novel);
		DetailFragment detailFragment = new DetailFragment();
		detailFragment.setArguments(args);
		return detailFragment;
	}

	public StoryInfo novel = null;
	public String style;

	@Override
	public int getLayoutResId() {
		return R.layout.fragment_detail;
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		// A missing preference means dark; only STYLE_BACKGROUND_LIGHT, ignoring case, switches to
		// black text on white.
		style = AppPreferences.INSTANCE.getString("PREF_STYLE_BACKGROUND", "STYLE_BACKGROUND_DARK");
		if (style.equalsIgnoreCase("STYLE_BACKGROUND_LIGHT")) {
			tvDescription.setTextColor(ContextCompat.getColor(tvDescription.getContext(), R.color.color_black));
			tvRate.setTextColor(ContextCompat.getColor(tvDescription.getContext(), R.color.color_black));
			tvStatus.setTextColor(ContextCompat.getColor(tvDescription.getContext(), R.color.color_black));

			layoutParent.setBackgroundColor(ContextCompat.getColor(tvDescription.getContext(), R.color.color_white));
		} else {
			tvDescription.setTextColor(ContextCompat.getColor(tvDescription.getContext(), R.color.color_white));
			tvRate.setTextColor(ContextCompat.getColor(tvDescription.getContext(), R.color.color_white));
			tvStatus.setTextColor(ContextCompat.getColor(tvDescription.getContext(), R.color.color_white));
			layoutParent.setBackgroundColor(ContextCompat.getColor(tvDescription.getContext(), R.color.color_black));
		}
	}

	@SuppressLint({"DefaultLocale", "SetTextI18n"})
	@Override
	public void setupData(Bundle savedInstanceState, View view) {
		if (getArguments() != null) {
			// With no arguments or no stored story, novel stays null and every view keeps its
			// layout content.
			novel = (StoryInfo) getArguments().getSerializable("OBJ_NOVEL");
		}
		if (novel != null) {
			if (novel.rating != null) {

				// Stored rating is out of 10, shown out of 5
				float rating = (float) novel.rating / 2;
				ratingBar.setRating(rating);

				if (novel.numberRating != null) {
					String rateStr = "Rating: " + rating + "/5 from " + novel.numberRating + " ratings";
					tvRate.setText(rateStr);
				} else {
					// A missing rating count is shown as 0 ratings rather than hiding the text.
					String rateStr = "Rating: " + rating + "/5 from 0 ratings";
					tvRate.setText(rateStr);
				}

				tvRate.setVisibility(View.VISIBLE);
			} else {
				// Without a rating the text is hidden, while the RatingBar keeps its layout value.
				tvRate.setVisibility(View.GONE);
			}

			// A null status leaves the status view's text from the layout unchanged.
			if (novel.getStatus() != null) {
				tvStatus.setText(novel.getStatus());
			}
			if (novel.getTextDescription() != null) {
				// Parsed twice so that escaped HTML in the description is rendered as plain text
				String text = HtmlCompat.fromHtml(novel.getTextDescription(), 0).toString();
				tvDescription.setText(HtmlCompat.fromHtml(text, 0).toString());
			}

		}
	}
}
