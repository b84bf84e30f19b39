/*
 * Fills a view pager with one image page per advertisement and turns the page on a timer.
 * initialize must run first: it stores the pager and indicator and gives the pager an adapter that
 * reads the shared banners list. drawTopViews replaces that list and stops the timer, and
 * bannerStartPlay starts it again. The runnable reposts itself while there is more than one page.
 */
package com.cymevo.m.hallhomemodule.view.topvp;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cymevo.m.hallhomemodule.ui.adapter.HomePageAdapter;
import com.uc108.ctimageloader.view.CtSimpleDraweView;
import com.uc108.mobile.api.hallhome.bean.Advertisement;
import com.uc108.mobile.basecontent.widget.BannerLinePageIndicator;
import com.uc108.mobile.basecontent.widget.BannerViewPagerFixed;

import java.util.ArrayList;
import java.util.List;

/**
 * The home page's banner: pages of advertisement pictures that turn every few seconds, with a
 * line indicator. A list of two comes doubled (so the pages turn on in one direction); the
 * indicator then counts the real two.
 */
public class TopImagesSwitcher extends RelativeLayout {
    private static final long PLAY_INTERVAL = 4000;
    private final List<Advertisement> banners = new ArrayList<>();
    private BannerViewPagerFixed pager;
    private BannerLinePageIndicator indicator;
    private Activity activity;

    /**
     * Advances one page and wraps: with 4 banners on page 3 it goes to (3 + 1) % 4 = 0. With one
     * banner or none it does not repost, so playing stops until bannerStartPlay is called.
     */
    private final Runnable playNext = new Runnable() {
        @Override
        public void run() {
            if (banners.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % banners.size());
                postDelayed(this, PLAY_INTERVAL);
            }
        }
    };

    public TopImagesSwitcher(Context context) {
        this(context, null);
    }

    public TopImagesSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(Activity context, BannerViewPagerFixed viewPager, BannerLinePageIndicator pageIndicator,
                           int width, int height, int pageMargin) {
        activity = context;
        pager = viewPager;
        indicator = pageIndicator;
        pager.setPageMargin(pageMargin);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return banners.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                final Advertisement ad = banners.get(position);
                CtSimpleDraweView image = new CtSimpleDraweView(activity);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setImageURI(ad.picUrl);
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ad is captured per page, so a click opens the link of the advertisement
                        // this page was built for.
                        HomePageAdapter.openLink(activity, ad.content);
                    }
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes notifyDataSetChanged rebuild every page, so a new list never
                // leaves an old advertisement's image in place.
                return POSITION_NONE;
            }
        });
    }

    /** Shows the banners from the first page; keepPosition keeps the page shown instead. */
    public void drawTopViews(List<Advertisement> list, boolean onlyTwo, boolean keepPosition) {
        // The timer is stopped here and not restarted; call bannerStartPlay afterwards to resume
        // turning.
        removeCallbacks(playNext);
        banners.clear();
        banners.addAll(list);
        pager.getAdapter().notifyDataSetChanged();
        // With onlyTwo the list holds each banner twice, so a list of 4 shows 2 marks on the
        // indicator.
        indicator.setViewPager(pager, onlyTwo ? list.size() / 2 : list.size());
        if (!keepPosition) {
            pager.setCurrentItem(0, false);
        }
    }

    public void bannerStartPlay() {
        // Removing first keeps a repeated call from queuing a second timer that would turn pages
        // twice as often.
        removeCallbacks(playNext);
        postDelayed(playNext, PLAY_INTERVAL);
    }
}
