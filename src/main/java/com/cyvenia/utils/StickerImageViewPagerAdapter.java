/*
 * Feeds a ViewPager from a list of ready-made views. Each page attaches its view to the container
 * and uses the view itself as the page's key object.
 */
package com.cyvenia.utils;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * The pages of a sticker pack: one prepared view a page.
 */
public class StickerImageViewPagerAdapter extends PagerAdapter {
	final ArrayList<View> views;

	public StickerImageViewPagerAdapter(ArrayList<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This comparison holds because instantiateItem returns the view itself as the key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A view can have only one parent, so destroyItem must remove it before the pager asks for
		// the same page again.
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
