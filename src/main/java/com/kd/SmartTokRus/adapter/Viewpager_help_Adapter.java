/*
 * Supplies a pager with one centred image page per drawable id. instantiateItem builds an
 * ImageView, adds it to the container and returns that same view as the page key, so
 * isViewFromObject can compare by identity and destroyItem can remove the page by casting the key
 * back to a View.
 */
package com.kd.SmartTokRus.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Help pages: one ImageView page per drawable id, in the order given.
 */
public class Viewpager_help_Adapter extends PagerAdapter {
    private LayoutInflater inflater;
    private int[] ids;

    public Viewpager_help_Adapter(LayoutInflater inflater, int[] ids) {
        this.inflater = inflater;
        this.ids = ids;
    }

    @Override
    public int getCount() {
        return ids.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The inflater serves only as a source of the Context; no layout is inflated.
        ImageView image = new ImageView(inflater.getContext());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageResource(ids[position]);
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
