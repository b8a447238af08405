package com.tordavik.soundboard.sounds;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.tordavik.soundboard.MainActivity;

public abstract class SoundLoader {

    /**
     * Reads the R.array values for label and ID then creates a Sound object to hold this information.
     * @param context context used to reach the application resources
     * @param listID index of the sound pack to load
     * @return one Sound per entry of the pack's label array
     */
    public static Sound[] loadSounds(Context context, int listID) {

        Resources res = context.getApplicationContext().getResources();

        // listID must index both pack arrays, or the array lookup throws.
        TypedArray resNames = res.obtainTypedArray(MainActivity.packLabelArrays[listID]);   // get the list of String representing labels
        TypedArray resIDs = res.obtainTypedArray(MainActivity.packIdArrays[listID]);        // get the list of resource IDs representing files

        // Sized from the label array, so the ID array must hold at least as many entries.
        Sound[] sounds = new Sound[resNames.length()];  // object to store resource id and label of sound

        for (int i = 0, len = sounds.length; i < len; i++) {
            // An entry that isn't a resource reference gets -1 as its resId. Category records the
            // pack index.
            sounds[i] = new Sound(resNames.getString(i), resIDs.getResourceId(i, -1), listID);
        }

        // Recycle both TypedArrays once read, and don't use them afterwards.
        resNames.recycle();
        resIDs.recycle();

        return sounds;

    }

}
