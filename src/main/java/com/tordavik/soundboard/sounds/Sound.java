/*
 * Holds one sound: its label, resource id and pack index, all public and mutable; toString yields
 * the label.
 */
package com.tordavik.soundboard.sounds;

public class Sound {

    public int resId;
    public String name;
    public int category;

    /**
     * The title parameter becomes name.
     */
    public Sound(String title, int resId, int category) {
        this.name = title;
        this.resId = resId;
        this.category = category;
    }

    public int getResId() {
        return this.resId;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public String toString() {
        return name;
    }

}
