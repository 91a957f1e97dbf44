/*
 * Shows one ImageView per drawable resource id in effectIds, and each row gets an ImageEffects
 * call picked by its position. getCount takes the row count from the list's size. getView reuses
 * convertView when one is given and inflates R.layout.effect when not, then sets the drawable
 * before the effect call runs. Rows are known only by position, since getItem and getItemId return
 * the same constant for every row.
 */
package com.tortaren.tik.editorapps.Activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tortaren.tik.editorapps.R;
import com.tortaren.tik.editorapps.Subfile.ImageEffects;

import java.util.ArrayList;

/*
 Adapter for the effect thumbnails
 */
public class EffectAdapter extends BaseAdapter {

	/**
	 * Used only to get the LayoutInflater when a new row has to be inflated.
	 */
	Context context ;
	/**
	 * Drawable resource ids in display order; the caller's list is stored as passed and read on
	 * each getCount and getView call.
	 */
	ArrayList<Integer> effectIds;
	/**
	 * Holds the ImageView of the most recently bound row; each getView call overwrites it.
	 */
	private ImageView effectView;


	public EffectAdapter(Context context, ArrayList<Integer> effectIds) {

		this.context = context ;
		this.effectIds = effectIds;
	}

	@Override
	public int getCount() {
		// For example, 21 ids give 21 rows at positions 0 to 20, and every one of them has its own
		// effect branch in getView.
		return effectIds.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Positions 0 to 20 each get their own ImageEffects call after the image is set, and a
	 * position above 20 shows the image with no filter call. At most one branch runs, because each
	 * tests a distinct position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.effect, null);
		}
		// The lookup runs for both recycled and new rows, so the image and effect below always act
		// on this row's own view.
		effectView = (ImageView) convertView.findViewById(R.id.effect);
		// A recycled row still shows its old drawable until this line, so the id is set here for
		// every position, ahead of the effect call.
		effectView.setImageResource(effectIds.get(position));


		 if (position == 0) {
			 ImageEffects.applyOriginal(effectView);
		 }
		if (position == 1) {
			ImageEffects.applyEffect1(effectView);
		}
		 if (position == 2) {
			ImageEffects.applyEffect2(effectView);

		}
		 if (position == 3) {
			ImageEffects.applyEffect3(effectView);

		}
		 if (position == 4) {
			ImageEffects.applyEffect4(effectView);

		}
		 if (position == 5) {
			ImageEffects.applyEffect5(effectView);

		}
		 if (position == 6) {
			ImageEffects.applyEffect6(effectView);
		}
		 if (position == 7) {
			ImageEffects.applyEffect7(effectView);
		}
		 if (position == 8) {
			ImageEffects.applyEffect8(effectView);
		}
		 if (position == 9) {
			ImageEffects.applyEffect9(effectView);
		}
		 if (position == 10) {
			ImageEffects.applyEffect10(effectView);
		}
		 if (position == 11) {
			ImageEffects.applyEffect11(effectView);
		}
		 if (position == 12) {
			ImageEffects.applyEffect12(effectView);
		}
		 if (position == 13) {
			ImageEffects.applyEffect13(effectView);
		}
		 if (position == 14) {
			ImageEffects.applyEffect14(effectView);
		}
		if (position == 15) {
			ImageEffects.applyEffect15(effectView);
		}
		 if (position == 16) {
			ImageEffects.applyEffect16(effectView);
		}
		if (position == 17) {
			ImageEffects.applyEffect17(effectView);
		}
		if (position == 18) {
			ImageEffects.applyEffect18(effectView);
		}
		if (position == 19) {
			ImageEffects.applyEffect19(effectView);
		}
		if (position == 20) {
			ImageEffects.applyEffect20(effectView);
		}

		// The same view is returned whether it was recycled or inflated, so the list can hand it
		// back later as convertView for another position.
		return convertView;
	}
}
