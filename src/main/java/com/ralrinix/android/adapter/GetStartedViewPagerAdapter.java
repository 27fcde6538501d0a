/*
 * Supplies the pages of a get-started tutorial pager, one page for each entry in the background
 * image array given to the constructor. For each position, instantiateItem inflates a page layout
 * and applies a bold font from the app assets to that page's text. It then sets the background
 * from the array at the same index, adds the page to the container and returns the view itself as
 * the page key. isViewFromObject relies on that key being the view, and destroyItem removes the
 * same view again.
 */
package com.ralrinix.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrinix.android.R;

public class GetStartedViewPagerAdapter extends PagerAdapter {

    /**
     * Used to reach the layout inflater service and the asset manager whenever a page is built.
     */
    Context context;

    /**
     * Drawable resource ids indexed by page position; its length decides how many pages the pager
     * shows.
     */
    private int[] getStartedBGImages;

    public GetStartedViewPagerAdapter(Context context, int[] getStartedBGImages) {
        this.context = context;
        this.getStartedBGImages = getStartedBGImages;
    }

    @Override
    public int getCount() {
        return getStartedBGImages.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Page keys returned by instantiateItem are the page views themselves, so an identity
        // comparison is enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView;

        // The font is created from assets each time a page is instantiated, not cached between
        // pages.
        Typeface mTypefaceBold = Typeface.createFromAsset(context.getResources().getAssets(), "RobotoCondensed-Bold.ttf");

        // Positions 0 to 2 each get their own layout and bold text, while any higher position
        // falls back to the first layout without setting a font; for example, with four images,
        // page 3 shows layout 1 with the fourth image.
        switch (position) {
            case 0: {
                itemView = mLayoutInflater.inflate(R.layout.viewpager_item_get_started_tutorial_1, container, false);

                TextView pager_1 = itemView.findViewById(R.id.pager_1_text);
                pager_1.setTypeface(mTypefaceBold);

                break;
            }

            case 1: {
                itemView = mLayoutInflater.inflate(R.layout.viewpager_item_get_started_tutorial_2, container, false);

                TextView pager_2 = itemView.findViewById(R.id.pager_2_text);
                pager_2.setTypeface(mTypefaceBold);

                break;
            }

            case 2: {
                itemView = mLayoutInflater.inflate(R.layout.viewpager_item_get_started_tutorial_3, container, false);

                TextView pager_3 = itemView.findViewById(R.id.pager_3_text);
                pager_3.setTypeface(mTypefaceBold);

                break;
            }

            default:
                itemView = mLayoutInflater.inflate(R.layout.viewpager_item_get_started_tutorial_1, container, false);
                break;
        }

        // Every page layout must contain this image view id, because it is looked up after the
        // switch whichever layout was inflated.
        ImageView getStartedImageView = itemView.findViewById(R.id.getStartedImageview);
        getStartedImageView.setImageResource(getStartedBGImages[position]);

        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the view that instantiateItem added, which is the object the pager passes back
        // here.
        container.removeView((RelativeLayout) object);

    }
}
