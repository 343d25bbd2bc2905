package com.velririo.common.slider;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.Tricks.ViewPagerEx;

/**
 * SliderLayout that takes an androidx ViewPager.OnPageChangeListener and sets its indicator
 * colour and visibility in one call each.
 */
public class CustomSliderLayout extends SliderLayout {

    public CustomSliderLayout(Context context) {
        super(context);
    }

    public CustomSliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSliderLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The selected dot takes the colour; the others take it at 40% opacity.
     */
    public void setIndicatorFillColor(int color) {
        getPagerIndicator().setDefaultIndicatorColor(color, (color & 0x00FFFFFF) | 0x66000000);
    }

    public void hideIndicator() {
        setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
    }

    /**
     * The slider pages with its own ViewPagerEx; its page and scroll-state numbers are the same
     * as ViewPager's, so they are passed on as they are.
     */
    public void addOnPageChangeListener(final ViewPager.OnPageChangeListener listener) {
        addOnPageChangeListener(new ViewPagerEx.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        });
    }
}
