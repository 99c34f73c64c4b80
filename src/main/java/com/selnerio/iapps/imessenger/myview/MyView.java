/*
 * Draws fifteen snowflake images inside a RelativeLayout and animates them every 50 ms by changing
 * each image's top and left margins. Each constructor runs setupFlakes, which creates the images
 * at random positions and rotations, adds them as children and starts the loop right away. The
 * animator runnable keeps each flake's state between ticks in the parallel arrays flakeTops,
 * flakeLefts, flakeAlphas and flakeParams, which are indexed the same way as flakeViews.
 * startSnowfall posts that runnable on the handler and stopSnowfall removes it.
 */
package com.selnerio.iapps.imessenger.myview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selnerio.iapps.imessenger.R;

import java.util.Random;

public class MyView extends RelativeLayout {
    private Handler handler;
    private Runnable animator;
    /**
     * Read once when the view is built, after super has run, so a later rotation or size change is
     * not picked up. These values bound where flakes spawn and when they respawn.
     */
    private int screenWidth = getResources().getDisplayMetrics().widthPixels;
    private int screenHeight = getResources().getDisplayMetrics().heightPixels;
    private ImageView[] flakeViews = new ImageView[15];
    private int[] flakeTops = new int[flakeViews.length];
    private int[] flakeLefts = new int[flakeViews.length];
    private float[] flakeAlphas = new float[flakeViews.length];
    private RelativeLayout.LayoutParams[] flakeParams = new RelativeLayout.LayoutParams[flakeViews.length];

    private Random random;
    private int rotation;
    /**
     * One flag is shared by all flakes, so the flake that reaches 1 or 0 turns the fade direction
     * for every flake handled after it in the same pass.
     */
    private boolean fadingIn;

    // Built for whichever constructor runs, so startSnowfall always has something to post.
    {
        // Moves every flake down and right, pulses its alpha and respawns it once it leaves the screen
        animator = new Runnable() {
            @Override
            public void run() {
                for (int count=0; count < flakeViews.length; count++) {
                    // A flake moves 5 px down and 6 px right per 50 ms tick, which is about 100
                    // px/s down and 120 px/s across.
                    flakeTops[count] += 5;
                    flakeLefts[count] += 6;
                    if (fadingIn) {
                        // At 0.02 per tick, a flake goes from 1 to 0 in about 50 ticks, roughly
                        // 2.5 seconds.
                        flakeAlphas[count] += 0.02;
                        if (flakeAlphas[count] >= 1f) {
                            fadingIn = false;
                        }
                    } else {
                        flakeAlphas[count] -= 0.02;
                        if (flakeAlphas[count] <= 0f) {
                            fadingIn = true;
                        }
                    }
                    if (flakeTops[count] >= screenHeight || flakeLefts[count] >=screenWidth) {
                        // nextInt needs a positive bound, so the screen must be larger than
                        // size_image. With a height of 1920 px and a 100 px image, the new top
                        // falls in 0..1819, which keeps the whole image on screen.
                        flakeTops[count] = random.nextInt((int)(screenHeight-getResources().getDimension(R.dimen.size_image)));
                        flakeAlphas[count] = 1f;
                        flakeLefts[count] = random.nextInt((int)(screenWidth-getResources().getDimension(R.dimen.size_image)));
                        // Gives -20..19 degrees, a wider range than the -15..14 used at setup.
                        rotation = random.nextInt(40)-20;
                        flakeViews[count].setRotation(rotation);
                    }
                    // The layout params carry no alignment rules, so the margins alone place the
                    // image. setLayoutParams is called again so the new margins are laid out.
                    flakeParams[count].setMargins(flakeLefts[count], flakeTops[count], 0, 0);
                    flakeViews[count].setAlpha(flakeAlphas[count]);
                    flakeViews[count].setLayoutParams(flakeParams[count]);
                }
                // The runnable reschedules itself, so the loop runs until stopSnowfall removes it.
                handler.postDelayed(this, 50);
            }
        };
    }

    public MyView(Context context) {
        super(context);
        setupFlakes(context);
    }

    public MyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupFlakes(context);
    }

    public MyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupFlakes(context);
    }

    private void setupFlakes(final Context context) {
        // The handler is tied to the looper of the thread that builds the view, so the animator
        // runs on that thread.
        handler = new Handler();
        random = new Random();
        for (int flakes=0; flakes < flakeViews.length; flakes++) {
            flakeAlphas[flakes] = 1f;
            // Each flake keeps its own params object, and the animator reuses it on every tick.
            flakeParams[flakes] =
                    new RelativeLayout.LayoutParams((int)getResources()
                            .getDimension(R.dimen.size_image), (int) getResources()
                            .getDimension(R.dimen.size_image));
            rotation = random.nextInt(30)-15;
            flakeLefts[flakes] = random.nextInt((int)(screenWidth
                    - getResources().getDimension(R.dimen.size_image)));
            flakeTops[flakes] = random.nextInt((int)(screenHeight
                    - getResources().getDimension(R.dimen.size_image)));
            flakeViews[flakes] = new ImageView(context);
            flakeViews[flakes].setImageResource(R.drawable.icon_snowflake);
            flakeParams[flakes].setMargins(
                    flakeLefts[flakes],
                    flakeTops[flakes], 0, 0);
            flakeViews[flakes].setLayoutParams(flakeParams[flakes]);
            flakeViews[flakes].setRotation(rotation);
            addView(flakeViews[flakes]);
        }
        // Snow starts as soon as the view is constructed, with no call needed from outside.
        startSnowfall();
    }
    public void startSnowfall() {
        // Removing first keeps a single loop running even if startSnowfall is called twice.
        // Otherwise each call would add another self-posting chain, and the flakes would move
        // faster.
        handler.removeCallbacks(animator);
        handler.post(animator);
    }
    public void stopSnowfall() {
        handler.removeCallbacks(animator);
    }
}
