/*
 * Shows full-size photos in a swipeable pager with a row of dot indicators. onCreate reads from
 * the intent a JSON list of photos and the name of the one to open. loadPhotos decodes each file
 * into an ImageView and builds one dot per photo. The adapter reports a huge page count that maps
 * back onto those views by remainder, and onPageSelected uses the same remainder to pick the dot
 * to mark.
 */
package think.sdhcmap.MapActivity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONArray;

import json.JsonUtils;
import think.sdhcmap.R;
import think.sdhcmap.util.Photo;

public class PhotoActivity extends Activity implements ViewPager.OnPageChangeListener {

    private ImageView[] photoViews;
    private ImageView[] dotViews;
    private String photosJson;
    private String photoName;
    private ViewPager pager;
    private int currentIndex = 0;

    /**
     * Returns null when the file cannot be opened or read, or when BitmapFactory cannot decode it;
     * an ImageView given null shows nothing.
     */
    public static Bitmap loadBitmap(String filePath) {
        Bitmap bm = null;
        try {
            FileInputStream fis = new FileInputStream(filePath);
            bm = BitmapFactory.decodeStream(fis);
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bm;
    }

    private void loadPhotos() {
        try {
            ViewGroup vg = (ViewGroup) findViewById(R.id.viewGroup);
            // The pager is found before parsing, so onCreate can still give it an adapter when the
            // JSON fails and the catch leaves photoViews null.
            pager = (ViewPager) findViewById(R.id.viewPager);
            JSONArray jsonArray = new JSONArray(photosJson);
            Photo[] photos = JsonUtils.fromJsonArray(jsonArray, Photo.class);
            photoViews = new ImageView[photos.length];
            for (int i = 0; i < photoViews.length; i++) {
                ImageView imageView = new ImageView(this);
                photoViews[i] = imageView;
                Photo photo = photos[i];
                // The last photo whose name matches becomes the start index; with no match it
                // stays 0.
                if (photo.getPHOTONAME().equals(photoName))
                    currentIndex = i;
                imageView.setImageBitmap(loadBitmap(photo.getImgUrl()));
            }
            dotViews = new ImageView[photos.length];

            for (int i = 0; i < dotViews.length; i++) {
                ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
                dotViews[i] = imageView;

                // Dot 0 starts with the same image that highlightDot gives the chosen position,
                // and every other dot starts with the other image.
                if (i == 0) {
                    dotViews[i].setBackgroundResource(R.mipmap.deselpt);
                } else {
                    dotViews[i].setBackgroundResource(R.mipmap.selpt);
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                layoutParams.leftMargin = 5;
                layoutParams.rightMargin = 5;
                vg.addView(imageView, layoutParams);
            }

        } catch (Exception e) {
            // Any exception, including a parse error, only shows its message; the views built
            // before it stay in place.
            showToast(e.getMessage());
        }
    }

    private void highlightDot(int position) {
        for (int i = 0; i < dotViews.length; i++) {
            if (i == position) {
                dotViews[i].setBackgroundResource(R.mipmap.deselpt);
            } else {
                dotViews[i].setBackgroundResource(R.mipmap.selpt);
            }
        }
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    public void back(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        photosJson = getIntent().getStringExtra("PHOTOS");
        photoName = getIntent().getStringExtra("PHOTONAME");
        loadPhotos();
        pager.setAdapter(new PhotoAdapter());
        pager.setOnPageChangeListener(this);
        // start far from item 0 so swiping left works, on the selected photo
        int start = photoViews == null ? 0 : photoViews.length * 100;
        // With 3 photos and currentIndex 1, the pager opens at item 301, and 301 % 3 gives back
        // photo 1.
        pager.setCurrentItem(start + currentIndex);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Maps the pager position back to a photo index, as instantiateItem does.
        highlightDot(position % photoViews.length);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public class PhotoAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Integer.MAX_VALUE pages make the pager look endless. Every page whose position has
            // the same remainder shows the same ImageView. No photos, no pages.
            return photoViews == null || photoViews.length == 0 ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Pages with the same remainder share one ImageView, so it may already be inside the
            // pager. The platform then refuses to add it again, and the exception is ignored,
            // leaving the view where it is.
            try {
                ((ViewPager) container).addView(photoViews[position % photoViews.length], 0);
            } catch (Exception ignored) {

            }
            return photoViews[position % photoViews.length];
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
        }

    }

}
