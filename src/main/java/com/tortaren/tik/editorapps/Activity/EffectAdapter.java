package com.tortaren.tik.editorapps.Activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tortaren.tik.editorapps.R;
import com.tortaren.tik.editorapps.Subfile.EffectFilters;

import java.util.ArrayList;

/*
 Adapter for the effect thumbnails
 */
public class EffectAdapter extends BaseAdapter {

	Context context ;
	ArrayList<Integer> effectIds;
	/**
	 * Holds only the view bound by the latest getView call.
	 */
	private ImageView effectView;


	public EffectAdapter(Context context, ArrayList<Integer> effectIds) {

		this.context = context ;
		this.effectIds = effectIds;
	}

	@Override
	public int getCount() {
		return effectIds.size();
	}

	/**
	 * No item object or stable id is exposed, so callers work by position against effectIds.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Positions 0 to 20 each get their own EffectFilters call after the image is set, and a
	 * position above 20 shows the image with no filter call. At most one branch runs, because each
	 * tests a distinct position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Recycled views are reused as they are; only a null convertView is inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.effect, null);
		}
		effectView = (ImageView) convertView.findViewById(R.id.effect);
		effectView.setImageResource(effectIds.get(position));


		 if (position == 0) {
			 EffectFilters.applyEffect0(effectView);
		 }
		if (position == 1) {
			EffectFilters.applyEffect1(effectView);
		}
		 if (position == 2) {
			EffectFilters.applyEffect2(effectView);

		}
		 if (position == 3) {
			EffectFilters.applyEffect3(effectView);

		}
		 if (position == 4) {
			EffectFilters.applyEffect4(effectView);

		}
		 if (position == 5) {
			EffectFilters.applyEffect5(effectView);

		}
		 if (position == 6) {
			EffectFilters.applyEffect6(effectView);
		}
		 if (position == 7) {
			EffectFilters.applyEffect7(effectView);
		}
		 if (position == 8) {
			EffectFilters.applyEffect8(effectView);
		}
		 if (position == 9) {
			EffectFilters.applyEffect9(effectView);
		}
		 if (position == 10) {
			EffectFilters.applyEffect10(effectView);
		}
		 if (position == 11) {
			EffectFilters.applyEffect11(effectView);
		}
		 if (position == 12) {
			EffectFilters.applyEffect12(effectView);
		}
		 if (position == 13) {
			EffectFilters.applyEffect13(effectView);
		}
		 if (position == 14) {
			EffectFilters.applyEffect14(effectView);
		}
		if (position == 15) {
			EffectFilters.applyEffect15(effectView);
		}
		 if (position == 16) {
			EffectFilters.applyEffect16(effectView);
		}
		if (position == 17) {
			EffectFilters.applyEffect17(effectView);
		}
		if (position == 18) {
			EffectFilters.applyEffect18(effectView);
		}
		if (position == 19) {
			EffectFilters.applyEffect19(effectView);
		}
		if (position == 20) {
			EffectFilters.applyEffect20(effectView);
		}

		return convertView;
	}
}
