/*
 * Builds a floating dialog whose only view is a tappable image. The constructor lays it out
 * through HYGameFloatDialog.placeOverGame and starts a thread that downloads the picture and posts
 * it back to the UI thread; the caller still has to call show.
 */
package com.nordevik.views;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.nordevik.views.activitys.HYGameFullScreenActivity;

import java.io.InputStream;
import java.net.URL;

/**
 * The age-tips icon over the game, at x and y times the screen's width and height; the image is
 * loaded from iconUrl off the UI thread, and a tap opens contentUrl.
 */
public class HYGameAgeTipsIcon extends Dialog {

    /**
     * x and y are unboxed when used, so they must not be null; fractions between 0 and 1 keep the
     * icon on screen.
     */
    public HYGameAgeTipsIcon(final Activity activity, final String iconUrl, final String contentUrl, Double x, Double y) {
        super(activity);
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        final ImageView icon = new ImageView(activity);
        // Shown until the image arrives.
        icon.setBackgroundColor(Color.rgb(0x2e, 0x7d, 0x32));
        // 48 density-independent pixels converted to screen pixels, e.g. 96 px at density 2.0.
        icon.setMinimumWidth((int) (48 * screen.density));
        icon.setMinimumHeight((int) (48 * screen.density));
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HYGameFullScreenActivity.openUrl(activity, contentUrl);
            }
        });
        // Offsets count from the top-left corner: x 0.9 on a 1080-pixel-wide screen gives 972 px,
        // y 0.2 on a 1920-pixel-tall one gives 384 px.
        HYGameFloatDialog.placeOverGame(this, icon, Gravity.LEFT, (int) (x * screen.widthPixels), (int) (y * screen.heightPixels));

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(iconUrl).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // Views may only be changed on the UI thread; if decodeStream returns null for
                    // an unreadable image, the placeholder colour stays visible.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            icon.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    // A failed download is only logged; the icon keeps its colour and still opens
                    // contentUrl when tapped.
                    Log.e("kxd", "age tips icon " + iconUrl + " failed: " + e);
                }
            }
        }).start();
    }
}
