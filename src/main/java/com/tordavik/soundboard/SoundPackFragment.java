/*
 * Shows one sound pack as a grid inside the widget configuration screen and passes the tapped
 * sound back to the hosting activity. onCreateView reads the pack index from the "sound_pack"
 * argument. onViewCreated then loads every pack into the shared MainActivity.soundPacks list,
 * fills the grid with the chosen pack, and routes clicks to widgetConfigureActivity.saveAndFinish.
 * A layout animation can be requested through scheduleAnimation before the view exists;
 * onViewCreated plays it once the grid has its adapter.
 */
package com.tordavik.soundboard;

import android.graphics.Color;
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
import com.tordavik.soundboard.sounds.SoundLoader;

import java.util.ArrayList;
import java.util.Arrays;

public class SoundPackFragment extends Fragment {

    NestedScrollView scrollView;
    GridView gridView;
    /**
     * Index into MainActivity.soundPacks. It is 0 when the argument is missing.
     */
    int soundPack;
    /**
     * Lets the activity ask for the animation before this fragment's view is created;
     * onViewCreated checks it after the adapter is set.
     */
    boolean pendingAnimation = false;
    /**
     * The click handler calls saveAndFinish, so this fragment must be hosted by
     * widgetConfigureActivity or the cast below throws ClassCastException.
     */
    widgetConfigureActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // getArguments() must be non-null here; newPackFragment always sets a bundle with this
        // key.
        soundPack = getArguments().getInt("sound_pack", 0);

        return inflater.inflate(R.layout.main_grid, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        gridView = view.findViewById(R.id.gridView);
        scrollView = view.findViewById(R.id.nestedScrollingView);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Only screens reporting exactly xhdpi get the dimension-based column width; every other
        // density keeps the width from the layout.
        if(metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
            int dim = (int) getResources().getDimension(R.dimen.buttonSizeXHIGH);
            gridView.setColumnWidth(dim);
        }

        activity = (widgetConfigureActivity) getActivity();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Sound sound = (Sound) adapterView.getItemAtPosition(position);
                String name = sound.name;
                // Stores the raw resource entry name rather than the id, because widgetService
                // later resolves this name with getIdentifier in the "raw" type.
                String location = getResources().getResourceEntryName(sound.getResId());
                // sound.category indexes packColors, so each entry must be a string that
                // Color.parseColor accepts.
                int color = Color.parseColor(MainActivity.packColors[sound.category]);

                activity.saveAndFinish(name, location, color);

            }
        });

        //load all sound packs
        MainActivity.soundPacks = new ArrayList<>();
        int length = MainActivity.packNames.length;
        for(int i = 0; i < length; i++) {
           // Loads packs 0 to length-1, so soundPack must be below packNames.length for the get
           // call below to succeed.
           MainActivity.soundPacks.add(SoundLoader.loadSounds(getContext(), i));
        }

        //load and prepare grid adapter/sounds
        Sound[] sounds = MainActivity.soundPacks.get(soundPack);
        SoundGridAdapter adapter = new SoundGridAdapter(getContext(),
                R.layout.gridadapter,
                R.id.gridviewitem,
                Arrays.asList(sounds));
        gridView.setAdapter(adapter);

        // Plays the animation requested by scheduleAnimation now that gridView exists and has its
        // items.
        if(pendingAnimation)
            playLayoutAnimation();

    }

    public void playLayoutAnimation() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim);
        // Each cell starts 0.2 of the animation's duration after the previous column and row, so
        // the cells appear one after another in a staggered wave.
        GridLayoutAnimationController controller = new GridLayoutAnimationController(animation, .2f, .2f);
        gridView.setLayoutAnimation(controller);

        // Clears the request so a later onViewCreated, such as when the pager recreates the view,
        // does not set the animation again.
        pendingAnimation = false;
    }

    public void scheduleAnimation() {
        this.pendingAnimation = true;
    }

}
