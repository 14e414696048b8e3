/*
 * Full-screen image browser: it reads a list of image URLs and a start index from the Intent,
 * shows one zoomable PhotoView per page loaded by Picasso, and keeps a "current/total" label in
 * step with paging. A tap on any photo closes the screen.
 */
package com.branolor.woxiao.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branolor.woxiao.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 多张图片浏览：可左右滑动、缩放，点击关闭
 */
public class ViewPegerZomeImageActivity extends Activity {

    private List<String> imageUrls;
    private TextView tv_index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewpager_zoomimage);

        // The IMAGES_URI extra must hold a serializable List of URL strings.
        imageUrls = (List<String>) getIntent().getSerializableExtra("IMAGES_URI");
        // Defaults to the first image when IMAGE_INDEX is absent.
        int index = getIntent().getIntExtra("IMAGE_INDEX", 0);

        tv_index = (TextView) findViewById(R.id.id_viewpager_zoomimage_index);
        ViewPager viewPager = (ViewPager) findViewById(R.id.id_viewpager_zoomimage);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageUrls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A new PhotoView is built for each page rather than reused, so destroyItem only
                // needs to detach it.
                PhotoView photoView = new PhotoView(container.getContext());
                photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                    public void onPhotoTap(View view, float x, float y) {
                        finish();
                    }
                });
                // The no_image placeholder shows while loading and also stays in place of an image
                // that fails to load.
                Picasso.with(ViewPegerZomeImageActivity.this).load(imageUrls.get(position))
                        .placeholder(R.mipmap.no_image).error(R.mipmap.no_image).into(photoView);
                container.addView(photoView);
                return photoView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // setCurrentItem does not fire onPageSelected when the page is already current, as with
        // index 0, so the label is set directly afterwards.
        viewPager.setCurrentItem(index);
        showIndex(index);
    }

    private void showIndex(int position) {
        // Shows a 1-based position: index 2 of 5 images reads "3/5".
        tv_index.setText((position + 1) + "/" + imageUrls.size());
    }
}
