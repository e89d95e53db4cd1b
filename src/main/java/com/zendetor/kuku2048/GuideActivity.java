/*
 * Shows a five-page help pager, each page pairing an image with a text, above a row of dots that
 * marks the current page. The previous and next buttons scroll the pager by one page, the
 * page-change listener recolors the dots on each selection, and the close button finishes the
 * activity. The adapter keeps only a weak reference to the activity and inflates one view per
 * page, using that view itself as the page key.
 */
package com.zendetor.kuku2048;

import android.content.Context;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;

public class GuideActivity extends AppCompatActivity implements View.OnClickListener {

	private static final String TAG = GuideActivity.class.getSimpleName();
    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    GuideAdapter adapter;
    ViewPager.OnPageChangeListener listener;
     /**
      * Parallel arrays: index i of each forms page i, and both are filled in setupPager before the
      * adapter is created.
      */
     int[] images = new int[5];
    String[] texts = new String[5];

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.guide);
        AppCompatImageButton btnPreHelp = findViewById(R.id.btn_pre_help);

        AppCompatImageButton btnNextHelp = findViewById(R.id.btn_next_help);

        AppCompatButton btnClose = findViewById(R.id.btn_close);

        btnPreHelp.setOnClickListener(this);
        btnNextHelp.setOnClickListener(this);
        btnClose.setOnClickListener(this);

        setupPager();
        // Draws the dots for the first page here, since the listener reports only later page
        // selections.
        updateDots(0);
    }

    private void setupPager() {
        viewPager = findViewById(R.id.viewPager);
        dotsLayout = findViewById(R.id.layout_dots);
        texts[0] = getString(R.string.guide_txt_1);
        texts[1] = getString(R.string.guide_txt_2);
        texts[2] = getString(R.string.guide_txt_3);
        texts[3] = getString(R.string.guide_txt_4);
        texts[4] = getString(R.string.guide_txt_5);
        images[0] = R.drawable.guide_im_1;
        images[1] = R.drawable.guide_im_2;
        images[2] = R.drawable.guide_im_3;
        images[3] = R.drawable.guide_im_4;
        images[4] = R.drawable.guide_im_5;

        adapter = new GuideAdapter(this,images,texts);
        viewPager.setAdapter(adapter);

        listener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateDots(position);
            }
        };

        viewPager.addOnPageChangeListener(listener);
    }

    @Override
    protected void onDestroy() {
        // Removed so the pager stops calling back into this activity once it is destroyed.
        viewPager.removeOnPageChangeListener(listener);
        super.onDestroy();
    }

    /**
     * Rebuilds all dots on every call, each in the unselected color, then highlights the one at
     * currentPage, which must be below images.length. The two fromHtml forms are chosen by SDK
     * level because the overload with flags exists only from Android N on.
     */
    private void updateDots(int currentPage) {
        TextView[] dots = new TextView[images.length];
        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                dots[i].setText(Html.fromHtml("&#8226;", Html.FROM_HTML_MODE_LEGACY));
            } else {
                dots[i].setText(Html.fromHtml("&#8226;"));
            }
            dots[i].setTextSize(35);
            dots[i].setTextColor(ContextCompat.getColor(this, R.color.backRefresh));
            dotsLayout.addView(dots[i]);
        }

        if (dots.length > 0) {
            dots[currentPage].setTextColor(ContextCompat.getColor(this, R.color.lighUpBack));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                finish();
                break;
            case R.id.btn_pre_help:
                viewPager.arrowScroll(ViewPager.FOCUS_LEFT);
                break;
            case R.id.btn_next_help:
                viewPager.arrowScroll(ViewPager.FOCUS_RIGHT);
                break;
        }
    }

    /**
     * The page count comes from images, so texts must hold at least as many entries.
     */
    static class GuideAdapter extends PagerAdapter {

        private WeakReference<GuideActivity> activityRef;
        private int[] images;
        private String [] texts;

        public GuideAdapter(GuideActivity mainContext, int[] images, String [] texts) {
            activityRef = new WeakReference<GuideActivity>(mainContext);
            this.images = images;
            this.texts = texts;

        }

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated view as the page key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater mLayoutInflater = (LayoutInflater) activityRef.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without attaching, then added to the container by hand, as PagerAdapter
            // expects instantiateItem to do.
            View view = mLayoutInflater.inflate(R.layout.dialog_view, container, false);
            ImageView imGuide = view.findViewById(R.id.imGuide);
            TextView txtGuide = view.findViewById(R.id.txtGuide);

            // Glide loads the drawable into the image view, tied to the activity's lifecycle.
            Glide.with(activityRef.get()).load(images[position]).into(imGuide);
            txtGuide.setText(texts[position]);
            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view that instantiateItem added, so removing it undoes that page.
            container.removeView((View) object);
        }
    }
}
