/*
 * Builds the main screen from the pack tables. On every onCreate it applies the saved language and
 * theme, loads each pack's sounds into the static soundPacks and gives each pack a
 * SoundGridFragment page in a ViewPager, with one tab per page. selectSound plays a sound through
 * a single MediaPlayer. The options menu writes the "prefs" file and calls recreate(), so each
 * change takes effect by running onCreate again. The interstitial is set up only while
 * "removedAds" is false.
 */
package com.tordavik.soundboard;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.ads.InterstitialAd;
import com.tordavik.fortnite.R;
import com.tordavik.soundboard.sounds.Sound;
import com.tordavik.soundboard.sounds.SoundLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The launcher: a tab per sound pack, each a grid of its sounds.
 */
public class MainActivity extends AppCompatActivity {

    // One entry per pack in each of these. They are constants, since widgetConfigureActivity
    // reads them when this activity may never have run.
    public static final String[] packNames = {"Classic", "Arcade"};
    /**
     * Index i in this array and the ones below belongs to the same pack as packNames[i]. That is
     * the index passed to SoundLoader and stored under "sound_pack".
     */
    public static final int[] packIcons = {R.drawable.pack_classic, R.drawable.pack_arcade};
    public static final String[] packColors = {"#1565C0", "#C62828"};
    public static final int[] packLabelArrays = {R.array.pack_classic_labels, R.array.pack_arcade_labels};
    public static final int[] packIdArrays = {R.array.pack_classic_ids, R.array.pack_arcade_ids};
    /**
     * Static and only filled in onCreate, so it stays empty until this activity has run once.
     * Position i holds the sounds of pack i.
     */
    public static List<Sound[]> soundPacks = new ArrayList<>();

    /**
     * Indexed by the "theme" preference, which the theme dialog sets to the row picked in
     * R.array.theme_names, so both must list the themes in the same order.
     */
    public static final int[] themes = {R.style.AppThemeLight, R.style.AppThemeDark, R.style.AppThemeBlack};
    public static int currentTheme = 0;
    /**
     * Runs parallel to the three arrays below. A saved code missing here becomes "en", and the
     * language dialog's row index picks the code to save.
     */
    public static final String[] languageCodes = {"en", "de"};
    static final String[] languageNames = {"English", "Deutsch"};
    static final String[] languageTranslators = {null, null};
    static final int[] languageIcons = {R.drawable.flag_en, R.drawable.flag_de};

    public static boolean adsRemoved = false;
    public static int adClickCount = 0;
    public static boolean interstitialReady = false;

    InterstitialAd interstitialAd;
    MediaPlayer player;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages are built anew rather than restored, so the tabs reach the fragments shown.
        super.onCreate(null);

        prefs = getSharedPreferences("prefs", MODE_PRIVATE);

        //Set locale, unknown codes fall back to "en"
        String locale = prefs.getString("locale", Locale.getDefault().getLanguage());
        // Covers both a bad saved code and a device language with no entry, such as "fr" when
        // nothing is saved; either becomes "en".
        if (!Arrays.asList(languageCodes).contains(locale)) {
            locale = "en";
        }
        // Both the JVM default and the resource configuration change, and before setContentView,
        // so the layout and menu strings inflate in the chosen language.
        Locale.setDefault(new Locale(locale));
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        config.locale = Locale.getDefault();
        resources.updateConfiguration(config, resources.getDisplayMetrics());

        currentTheme = prefs.getInt("theme", 0);
        // Must come before setContentView, since a theme applies only to views inflated after it.
        // The stored value must be 0, 1 or 2.
        setTheme(themes[currentTheme]);
        adsRemoved = prefs.getBoolean("removedAds", false);

        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));

        // Uses a fresh list on each onCreate. Otherwise recreate() would append every pack again
        // to the static list, and pack i would no longer sit at index i.
        soundPacks = new ArrayList<>();
        for (int i = 0; i < packNames.length; i++) {
            soundPacks.add(SoundLoader.loadSounds(this, i));
        }
        setupTabs();

        // Runs on every onCreate, including those that recreate() triggers after a language or
        // theme pick.
        AppRater.onAppLaunch(this);

        if (!adsRemoved) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.loadAd();
            interstitialReady = true;
        }
    }

    void setupTabs() {
        // These flags let the tab bar scroll off with the grid and come back on any upward scroll.
        TabLayout tabLayout = findViewById(R.id.tabs);
        ((AppBarLayout.LayoutParams) tabLayout.getLayoutParams()).setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);

        ViewPager viewPager = findViewById(R.id.viewpager);
        final Legal.SectionsPagerAdapter adapter = new Legal.SectionsPagerAdapter(getSupportFragmentManager());
        for (int i = 0; i < packNames.length; i++) {
            SoundGridFragment fragment = new SoundGridFragment();
            Bundle bundle = new Bundle();
            // Each fragment gets its pack index under "sound_pack", the same index used for
            // soundPacks and the pack arrays.
            bundle.putInt("sound_pack", i);
            fragment.setArguments(bundle);
            adapter.addFragment(fragment, packNames[i]);
        }
        ((SoundGridFragment) adapter.getItem(0)).scheduleLayoutAnimation();
        viewPager.setAdapter(adapter);
        // Builds the tabs from the adapter's page titles, so tab i shows packNames[i]; icons can
        // only be set after this.
        tabLayout.setupWithViewPager(viewPager);

        //if there's only one pack, we don't need to display a tab list
        if (packNames.length <= 1) {
            CoordinatorLayout parent = findViewById(R.id.coord_layout_toolbar);
            parent.removeView(findViewById(R.id.appbar_toolbar));
        } else {
            for (int i = 0; i < packNames.length; i++) {
                tabLayout.getTabAt(i).setIcon(getResources().getDrawable(packIcons[i]));
            }
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Tapping the tab already shown scrolls its grid back to the top; select and unselect
            // need no action.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                ((SoundGridFragment) adapter.getItem(tab.getPosition())).resetScroll();
            }
        });
    }

    /**
     * Plays the sound's raw resource, stopping the one that is playing.
     */
    public void selectSound(Sound sound) {
        if (player != null) {
            // Releasing the old player stops its sound and frees it, so sounds never overlap.
            player.release();
        }
        // create() prepares the player synchronously from the raw resource, so start() can follow
        // directly.
        player = MediaPlayer.create(this, sound.getResId());
        player.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 0, 0, R.string.language);
        menu.add(0, 1, 1, R.string.theme);
        menu.add(0, 2, 2, R.string.legal);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                LanguageAdapter languages = new LanguageAdapter(this, languageNames, languageTranslators, languageIcons, languageCodes);
                new AlertDialog.Builder(this).setTitle(R.string.language).setAdapter(languages, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // commit() writes synchronously, so the onCreate that recreate() starts
                        // already reads the new value.
                        prefs.edit().putString("locale", languageCodes[which]).commit();
                        recreate();
                    }
                }).show();
                return true;
            case 1:
                new AlertDialog.Builder(this).setTitle(R.string.theme).setItems(R.array.theme_names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The row index becomes the index into themes that onCreate applies.
                        prefs.edit().putInt("theme", which).commit();
                        recreate();
                    }
                }).show();
                return true;
            case 2:
                startActivity(new Intent(this, Legal.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
