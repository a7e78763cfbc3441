/*
 * Renders a list of multiple-choice questions held in mInfos and records which option the user
 * picks for each one. The constructor gives SimpleAdapter empty from/to arrays, so the base class
 * only inflates or recycles R.layout.test_list_item. Both getView methods then fill the row by
 * hand: a title with up to three images, and up to six option rows with up to three images each.
 * getView(int, View, ViewGroup) serves a ListView one question at a time, while getView(Context)
 * builds a ScrollView for every question at once. The two share mAnswers, which is filled with -1
 * per question on first use and updated by each option's click listener. A caller must set mInfos
 * before either method runs, because the constructor does not set it.
 */
package com.tl.tianli100;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.tl.utility.ImageDownloadThread;
import com.tl.utility.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class TestAdapter extends SimpleAdapter {
	public TestAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
		// SimpleAdapter's row count comes from the data list passed here, but the question content
		// comes from mInfos, so both lists need the same questions in the same order.
		super(context, data, R.layout.test_list_item, new String[] {},
				new int[] {});
		mContext = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// mAnswers is filled only while it is empty, giving one -1 per question, which matches no
		// option index (0 to 5), so no option starts highlighted. Later calls keep the choices
		// already made.
		if (mAnswers.size() == 0) {
			for (int i = 0; i < mInfos.size(); i++) {
				mAnswers.add(-1);
			}
		}

		// The base class may hand back the recycled convertView, so every visibility and text
		// colour below is set on both branches to clear whatever the previous question left
		// behind.
		View v = super.getView(position, convertView, parent);
		// The title is shown with a 1-based number: position 0 shows "1. " followed by the title
		// text.
		Utils.TestInfo info = mInfos.get(position);
		final Utils.TestInfo testInfo = info;
		final ArrayList<ImageView> titleImageViews = new ArrayList<ImageView>();
		final ArrayList<ArrayList<ImageView>> textViewImageViewss = new ArrayList<ArrayList<ImageView>>();
		final ArrayList<View> layouts = new ArrayList<View>();
		final ArrayList<TextView> textViews = new ArrayList<TextView>();

		((TextView) v.findViewById(R.id.textViewTitle))
				.setText("" + (position + 1) + ". " + info.title.text);

		// 题目图片
		titleImageViews.add((ImageView) v.findViewById(R.id.imageViewTitle1));
		titleImageViews.add((ImageView) v.findViewById(R.id.imageViewTitle2));
		titleImageViews.add((ImageView) v.findViewById(R.id.imageViewTitle3));
		// There are three fixed title image slots, and slot i is shown only if the question has
		// more than i images. With two images, slots 0 and 1 are visible and slot 2 is GONE.
		// imageWidths and imageHeights are read at the same index as images, so they need at least
		// as many entries. Each shown slot gets its minimum size before LoadImage is called for
		// it.
		for (int i = 0; i < titleImageViews.size(); i++) {
			ImageView imageView = titleImageViews.get(i);
			if (i < testInfo.title.images.size()) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setMinimumWidth(testInfo.title.imageWidths.get(i));
				imageView.setMinimumHeight(testInfo.title.imageHeights.get(i));
				ImageDownloadThread.getInstance().LoadImage(
						testInfo.title.images.get(i), imageView, 0, 0);
			} else
				imageView.setVisibility(View.GONE);
		}

		// 选项1图片
		{
			// Each block collects the three image views of one option, so
			// textViewImageViewss.get(i) lines up by index with layouts.get(i) and
			// textViews.get(i).
			ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
			imageViews
					.add((ImageView) v.findViewById(R.id.imageViewAnswer11));
			imageViews
					.add((ImageView) v.findViewById(R.id.imageViewAnswer12));
			imageViews
					.add((ImageView) v.findViewById(R.id.imageViewAnswer13));
			textViewImageViewss.add(imageViews);
		}

		// 选项2图片
		{
			ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
			imageViews
					.add((ImageView) v.findViewById(R.id.imageViewAnswer21));
			imageViews
					.add((ImageView) v.findViewById(R.id.imageViewAnswer22));
			imageViews
					.add((ImageView) v.findViewById(R.id.imageViewAnswer23));
			textViewImageViewss.add(imageViews);
		}

		// 选项3图片
		{
			ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
			imageViews
					.add((ImageView) v.findViewById(R.id.imageViewAnswer31));
			imageViews
					.add((ImageView) v.findViewById(R.id.imageViewAnswer32));
			imageViews
					.add((ImageView) v.findViewById(R.id.imageViewAnswer33));
			textViewImageViewss.add(imageViews);
		}

		// 选项4图片
		{
			ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
			imageViews
					.add((ImageView) v.findViewById(R.id.imageViewAnswer41));
			imageViews
					.add((ImageView) v.findViewById(R.id.imageViewAnswer42));
			imageViews
					.add((ImageView) v.findViewById(R.id.imageViewAnswer43));
			textViewImageViewss.add(imageViews);
		}

		// 选项5图片
		{
			ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
			imageViews
					.add((ImageView) v.findViewById(R.id.imageViewAnswer51));
			imageViews
					.add((ImageView) v.findViewById(R.id.imageViewAnswer52));
			imageViews
					.add((ImageView) v.findViewById(R.id.imageViewAnswer53));
			textViewImageViewss.add(imageViews);
		}

		// 选项6图片
		{
			ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
			imageViews
					.add((ImageView) v.findViewById(R.id.imageViewAnswer61));
			imageViews
					.add((ImageView) v.findViewById(R.id.imageViewAnswer62));
			imageViews
					.add((ImageView) v.findViewById(R.id.imageViewAnswer63));
			textViewImageViewss.add(imageViews);
		}

		// The order of these six rows must match option order, because the click handler stores
		// the row index as the chosen answer.
		layouts.add(v.findViewById(R.id.layoutAnswer1));
		layouts.add(v.findViewById(R.id.layoutAnswer2));
		layouts.add(v.findViewById(R.id.layoutAnswer3));
		layouts.add(v.findViewById(R.id.layoutAnswer4));
		layouts.add(v.findViewById(R.id.layoutAnswer5));
		layouts.add(v.findViewById(R.id.layoutAnswer6));

		textViews.add((TextView) v.findViewById(R.id.textViewAnswer1));
		textViews.add((TextView) v.findViewById(R.id.textViewAnswer2));
		textViews.add((TextView) v.findViewById(R.id.textViewAnswer3));
		textViews.add((TextView) v.findViewById(R.id.textViewAnswer4));
		textViews.add((TextView) v.findViewById(R.id.textViewAnswer5));
		textViews.add((TextView) v.findViewById(R.id.textViewAnswer6));

		// All six option slots are visited. Slots at or beyond info.answers.size() are hidden, so
		// a question with four options hides rows 5 and 6.
		for (int i = 0; i < textViews.size(); i++) {
			final View layout = layouts.get(i);
			TextView textView = textViews.get(i);

			// Each row carries the shared TextView list, the question position and the shared row
			// list as tags. This lets the click handler find its sibling rows and its question
			// from the clicked view alone.
			layout.setTag(textViews);
			layout.setTag(R.id.tag_pos, position);
			layout.setTag(R.id.tag_button, layouts);

			if (i >= info.answers.size())
				layout.setVisibility(View.GONE);
			else {
				layout.setVisibility(View.VISIBLE);

				Utils.TestItemInfo testItemInfo = testInfo.answers.get(i);
				// The text is prefixed with TestDetailActivity.pre[i], so that array needs an
				// entry for every option index that can be shown.
				textView.setText("" + TestDetailActivity.pre[i]
						+ testItemInfo.text);

				// The option whose index equals this question's stored answer is drawn green and
				// every other option black. With the initial -1, all options are black.
				if (i == mAnswers.get(position))
					textView.setTextColor(mContext.getResources().getColor(
							R.color.green_text_color));
				else
					textView.setTextColor(Color.BLACK);

				// 选项图片
				ArrayList<ImageView> imageViews = textViewImageViewss.get(i);
				for (int j = 0; j < imageViews.size(); j++) {
					ImageView imageView = imageViews.get(j);
					if (j < testItemInfo.images.size()) {
						imageView.setVisibility(View.VISIBLE);
						imageView.setMinimumWidth(testItemInfo.imageWidths
								.get(j));
						imageView.setMinimumHeight(testItemInfo.imageHeights
								.get(j));

						ImageDownloadThread.getInstance().LoadImage(
								testItemInfo.images.get(j), imageView, 0, 0);
					} else
						imageView.setVisibility(View.GONE);
				}
			}

			// A new listener is attached on every bind, replacing the one left on a recycled row.
			layout.setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void onClick(View v) {
					// The lists are read back from the clicked view's tags rather than from the
					// enclosing method's variables.
					ArrayList<TextView> textViews = (ArrayList<TextView>) v
							.getTag();
					ArrayList<View> layouts = (ArrayList<View>) v
							.getTag(R.id.tag_button);

					// The loop finds the clicked row by identity, turns its text green, turns
					// every other row black, and writes the row index into mAnswers at the tagged
					// position. Tapping the third option of question 4 sets mAnswers[3] to 2.
					for (int j = 0; j < textViews.size(); j++) {
						TextView text = textViews.get(j);
						if (layouts.get(j) == v) {
							text.setTextColor(mContext.getResources().getColor(
									R.color.green_text_color));
							mAnswers.set((Integer) v.getTag(R.id.tag_pos), j);
						} else {
							text.setTextColor(Color.BLACK);
						}
					}
				}
			});
		}

		return v;
	}

	/**
	 * Builds one ScrollView per question, in mInfos order, each wrapping a freshly inflated
	 * test_list_item so that long questions can scroll. The binding repeats the list version
	 * except that the title has no number prefix. Choices made in these pages write into the same
	 * mAnswers list as the list rows.
	 */
	public ArrayList<ScrollView> getView(Context c) {
		if (mAnswers.size() == 0) {
			for (int i = 0; i < mInfos.size(); i++) {
				mAnswers.add(-1);
			}
		}

		ArrayList<ScrollView> scrollViews = new ArrayList<ScrollView>();
		for (int position = 0; position < mInfos.size(); position++) {
			ScrollView scrollView = new ScrollView(c);
			// No parent is given when inflating; the view is attached by adding it to its
			// ScrollView just below.
			final View v = LinearLayout.inflate(c, R.layout.test_list_item,
					null);
			scrollView.addView(v);
			scrollViews.add(scrollView);

			Utils.TestInfo info = mInfos.get(position);
			final Utils.TestInfo testInfo = info;
			final ArrayList<ImageView> titleImageViews = new ArrayList<ImageView>();
			final ArrayList<ArrayList<ImageView>> textViewImageViewss = new ArrayList<ArrayList<ImageView>>();
			final ArrayList<View> layouts = new ArrayList<View>();
			final ArrayList<TextView> textViews = new ArrayList<TextView>();

			((TextView) v.findViewById(R.id.textViewTitle))
					.setText(info.title.text);

			// 题目图片
			titleImageViews.add((ImageView) v.findViewById(R.id.imageViewTitle1));
			titleImageViews.add((ImageView) v.findViewById(R.id.imageViewTitle2));
			titleImageViews.add((ImageView) v.findViewById(R.id.imageViewTitle3));
			for (int i = 0; i < titleImageViews.size(); i++) {
				ImageView imageView = titleImageViews.get(i);
				if (i < testInfo.title.images.size()) {
					imageView.setVisibility(View.VISIBLE);
					imageView.setMinimumWidth(testInfo.title.imageWidths.get(i));
					imageView.setMinimumHeight(testInfo.title.imageHeights.get(i));
					ImageDownloadThread.getInstance().LoadImage(
							testInfo.title.images.get(i), imageView, 0, 0);
				} else
					imageView.setVisibility(View.GONE);
			}

			// 选项1图片
			{
				ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
				imageViews.add((ImageView) v.findViewById(R.id.imageViewAnswer11));
				imageViews.add((ImageView) v.findViewById(R.id.imageViewAnswer12));
				imageViews.add((ImageView) v.findViewById(R.id.imageViewAnswer13));
				textViewImageViewss.add(imageViews);
			}

			// 选项2图片
			{
				ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
				imageViews.add((ImageView) v.findViewById(R.id.imageViewAnswer21));
				imageViews.add((ImageView) v.findViewById(R.id.imageViewAnswer22));
				imageViews.add((ImageView) v.findViewById(R.id.imageViewAnswer23));
				textViewImageViewss.add(imageViews);
			}

			// 选项3图片
			{
				ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
				imageViews.add((ImageView) v.findViewById(R.id.imageViewAnswer31));
				imageViews.add((ImageView) v.findViewById(R.id.imageViewAnswer32));
				imageViews.add((ImageView) v.findViewById(R.id.imageViewAnswer33));
				textViewImageViewss.add(imageViews);
			}

			// 选项4图片
			{
				ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
				imageViews.add((ImageView) v.findViewById(R.id.imageViewAnswer41));
				imageViews.add((ImageView) v.findViewById(R.id.imageViewAnswer42));
				imageViews.add((ImageView) v.findViewById(R.id.imageViewAnswer43));
				textViewImageViewss.add(imageViews);
			}

			// 选项5图片
			{
				ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
				imageViews.add((ImageView) v.findViewById(R.id.imageViewAnswer51));
				imageViews.add((ImageView) v.findViewById(R.id.imageViewAnswer52));
				imageViews.add((ImageView) v.findViewById(R.id.imageViewAnswer53));
				textViewImageViewss.add(imageViews);
			}

			// 选项6图片
			{
				ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
				imageViews.add((ImageView) v.findViewById(R.id.imageViewAnswer61));
				imageViews.add((ImageView) v.findViewById(R.id.imageViewAnswer62));
				imageViews.add((ImageView) v.findViewById(R.id.imageViewAnswer63));
				textViewImageViewss.add(imageViews);
			}

			layouts.add(v.findViewById(R.id.layoutAnswer1));
			layouts.add(v.findViewById(R.id.layoutAnswer2));
			layouts.add(v.findViewById(R.id.layoutAnswer3));
			layouts.add(v.findViewById(R.id.layoutAnswer4));
			layouts.add(v.findViewById(R.id.layoutAnswer5));
			layouts.add(v.findViewById(R.id.layoutAnswer6));

			textViews.add((TextView) v.findViewById(R.id.textViewAnswer1));
			textViews.add((TextView) v.findViewById(R.id.textViewAnswer2));
			textViews.add((TextView) v.findViewById(R.id.textViewAnswer3));
			textViews.add((TextView) v.findViewById(R.id.textViewAnswer4));
			textViews.add((TextView) v.findViewById(R.id.textViewAnswer5));
			textViews.add((TextView) v.findViewById(R.id.textViewAnswer6));

			for (int i = 0; i < textViews.size(); i++) {
				final View layout = layouts.get(i);
				TextView textView = textViews.get(i);

				layout.setTag(textViews);
				layout.setTag(R.id.tag_pos, position);
				layout.setTag(R.id.tag_button, layouts);

				if (i >= info.answers.size())
					layout.setVisibility(View.GONE);
				else {
					layout.setVisibility(View.VISIBLE);

					Utils.TestItemInfo testItemInfo = testInfo.answers.get(i);
					textView.setText("" + TestDetailActivity.pre[i]
							+ testItemInfo.text);

					// Each page reflects any answer already stored for its question, including one
					// chosen earlier through the list adapter.
					if (i == mAnswers.get(position))
						textView.setTextColor(mContext.getResources().getColor(
								R.color.green_text_color));
					else
						textView.setTextColor(Color.BLACK);

					// 选项图片
					ArrayList<ImageView> imageViews = textViewImageViewss.get(i);
					for (int j = 0; j < imageViews.size(); j++) {
						ImageView imageView = imageViews.get(j);
						if (j < testItemInfo.images.size()) {
							imageView.setVisibility(View.VISIBLE);
							imageView.setMinimumWidth(testItemInfo.imageWidths.get(j));
							imageView.setMinimumHeight(testItemInfo.imageHeights.get(j));

							ImageDownloadThread.getInstance().LoadImage(
									testItemInfo.images.get(j), imageView, 0, 0);
						} else
							imageView.setVisibility(View.GONE);
					}
				}

				layout.setOnClickListener(new View.OnClickListener() {
					@SuppressWarnings("unchecked")
					@Override
					public void onClick(View v) {
						ArrayList<TextView> textViews = (ArrayList<TextView>) v
								.getTag();
						ArrayList<View> layouts = (ArrayList<View>) v
								.getTag(R.id.tag_button);

						for (int j = 0; j < textViews.size(); j++) {
							TextView text = textViews.get(j);
							if (layouts.get(j) == v) {
								text.setTextColor(mContext.getResources().getColor(
										R.color.green_text_color));
								// The position was stored as an Integer tag, so the cast unboxes
								// it to use as the mAnswers index.
								mAnswers.set((Integer) v.getTag(R.id.tag_pos), j);
							} else {
								text.setTextColor(Color.BLACK);
							}
						}
					}
				});
			}
		}
		
		return scrollViews;
	}
	
	/**
	 * Used only to resolve R.color.green_text_color for the selected option.
	 */
	private Context mContext;
	/**
	 * Holds one entry per question: the chosen option index from 0 to 5, or -1 if none has been
	 * chosen. It is public so callers can read the results.
	 */
	public ArrayList<Integer> mAnswers = new ArrayList<Integer>();
	/**
	 * This field must be assigned by the caller before any getView call; both methods index it by
	 * question position.
	 */
	public ArrayList<Utils.TestInfo> mInfos;
}
