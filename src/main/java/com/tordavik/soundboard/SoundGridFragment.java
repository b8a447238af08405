/*
 * Shows one sound pack, chosen by the "sound_pack" argument, as a grid inside a nested scroll view
 * hosted by MainActivity. A tap selects the sound through MainActivity.selectSound, unless ads are
 * still on, in which case taps are counted and an interstitial can replace a tap. Callers may ask
 * for the entry animation before the view exists with scheduleLayoutAnimation; onViewCreated runs
 * it once the adapter is set.
 */
package com.tordavik.soundboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.widget.AdapterView;
import android.widget.GridView;

import com.tordavik.fortnite.R;
import com.tordavik.soundboard.sounds.Sound;

import java.util.Arrays;

public class SoundGridFragment extends Fragment
{
    int soundPack;
    GridView gridView;
    NestedScrollView scrollView;
    MainActivity activity;
    boolean pendingAnimation = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment must be created with arguments; a missing key selects pack 0.
        this.soundPack = getArguments().getInt("sound_pack", 0);
        return inflater.inflate(R.layout.main_grid, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        gridView = view.findViewById(R.id.gridView);
        scrollView = view.findViewById(R.id.nestedScrollingView);


        // Only exactly xhdpi gets the fixed column width. Other densities keep the layout's
        // value.
        if (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_XHIGH)
        {
            int buttonDimen = (int) getResources().getDimension(R.dimen.buttonSizeXHIGH);
            gridView.setColumnWidth(buttonDimen);
        }

        // The host must be a MainActivity, or this cast throws.
        activity = (MainActivity) getActivity();
        // adsRemoved is read only when the view is created, so the chosen listener stays until the
        // view is recreated.
        if (MainActivity.adsRemoved) {
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                    Sound s = (Sound) parent.getItemAtPosition(position);
                    activity.selectSound(s);

                }
            });
        } else {
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                    // Show the interstitial instead of playing once enough clicks have been counted
                    MainActivity.adClickCount++;
                    // The counter is static, so taps in every pack add to it. The 15th tap shows
                    // the ad if one is ready and loaded and resets the count to 0; otherwise the
                    // sound plays, and since the count stays above 14, the next tap tries the ad
                    // again.
                    if(MainActivity.adClickCount > 14 && MainActivity.interstitialReady && activity.interstitialAd.isLoaded()) {
                        activity.interstitialAd.show();
                        MainActivity.adClickCount = 0;
                    } else {
                        Sound s = (Sound) parent.getItemAtPosition(position);
                        activity.selectSound(s);
                    }
                }
            });
        }
        // Lets a long press on a grid item open this fragment's context menu.
        this.registerForContextMenu(gridView);

        // soundPack must be a valid index into MainActivity.soundPacks.
        Sound[] sounds = MainActivity.soundPacks.get(soundPack);

        SoundGridAdapter soundGridAdapter = new SoundGridAdapter(this.getContext(), R.layout.gridadapter, R.id.gridviewitem, Arrays.asList(sounds));
        gridView.setAdapter(soundGridAdapter);
        // Runs here, after the adapter is set, because gridView does not exist until this method.
        if(pendingAnimation) {
            runLayoutAnimation();
        }
    }

    /**
     * Needs gridView, so it only works after onViewCreated; the 0.2 column and row delays stagger
     * the cells' start times across the grid. It also clears any pending request.
     */
    public void runLayoutAnimation() {
        Animation anim = AnimationUtils.loadAnimation(this.getContext(), R.anim.anim);
        GridLayoutAnimationController controller = new GridLayoutAnimationController(anim, .2f, .2f);
        gridView.setLayoutAnimation(controller);
        pendingAnimation = false;
    }

    /**
     * Only sets the flag; the animation is applied on the next onViewCreated, not to a view that
     * already exists.
     */
    public void scheduleLayoutAnimation() {
        pendingAnimation = true;
    }

    /**
     * Requires the view to exist; it jumps to the top and then also smooth-scrolls to (0, 0).
     */
    public void resetScroll() {
        scrollView.fullScroll(View.FOCUS_UP);
        scrollView.smoothScrollTo(0,0);
    }
}
