/*
 * Configuration screen the widget host opens when a widget is placed. The user picks a sound from
 * tabbed packs, and the pick is stored in shared preferences under the widget id before the widget
 * is drawn and RESULT_OK is returned. Static helpers save, load and delete three per-widget values
 * (title, raw resource name, colour) under PREFS_NAME, using each key prefix plus the id; widget
 * uses them to render and clean up. onCreate applies the saved locale and theme from the "prefs"
 * file before inflating, builds one SoundPackFragment per pack through setupTabs, and reads the
 * widget id. The fragments call saveAndFinish when a sound is tapped.
 */
package com.tordavik.soundboard;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.tordavik.fortnite.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The configuration screen for the {@link widget widget} AppWidget.
 */
public class widgetConfigureActivity extends AppCompatActivity {

    private static final String PREFS_NAME = "com.tordavik.fortnite.widget";
    private static final String PREF_SOUND_TITLE_KEY = "appwidget_sound_title_";
    private static final String PREF_SOUND_LOCATION_KEY = "appwidget_sound_location_";
    private static final String PREF_SOUND_COLOR_KEY = "appwidget_sound_color_";
    /**
     * Stays INVALID_APPWIDGET_ID until onCreate reads the launch intent. If it is still invalid
     * there, the activity finishes.
     */
    int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    TabLayout tabLayout;
    AppBarLayout appBar;
    /**
     * Shared by setupTabs and FragmentTabAdapter; index i holds the fragment for pack i.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    /**
     * Returns the saved title for this widget, or a fixed fallback text when nothing is stored,
     * such as after app data is cleared.
     */
    public static String loadTitle(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String titleValue = prefs.getString(PREF_SOUND_TITLE_KEY + appWidgetId, null);
        if (titleValue != null) {
            return titleValue;
        } else {
            return "Error (did you wipe user data?)";
        }
    }


    /**
     * apply() updates the in-memory preferences at once and writes to disk later, so the
     * updateWidget call that follows in saveAndFinish already reads these values.
     */
    public static void saveSound(Context context, int appWidgetId, String name, String location, int color) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefs.putString(PREF_SOUND_TITLE_KEY + appWidgetId, name);
        prefs.putString(PREF_SOUND_LOCATION_KEY + appWidgetId, location);
        prefs.putInt(PREF_SOUND_COLOR_KEY + appWidgetId, color);
        prefs.apply();
    }
    /**
     * Same fallback behaviour as loadTitle, for the raw resource name.
     */
    public static String loadLocation(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String locValue = prefs.getString(PREF_SOUND_LOCATION_KEY + appWidgetId, null);
        if (locValue != null) {
            return locValue;
        } else {
            return "Error (did you wipe user data?)";
        }
    }
    public static int loadColor(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Uses the widgetBackground colour resource when no colour was saved for this id.
        return prefs.getInt(PREF_SOUND_COLOR_KEY + appWidgetId, context.getResources().getColor(R.color.widgetBackground));

    }

    /**
     * Tints only for theme 0. mutate() keeps the black filter from changing other drawables that
     * share the same resource state.
     */
    public static void tintIcon(Drawable icon) {
        if(MainActivity.currentTheme == 0) {
            icon.mutate();
            icon.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * The bundle key must match what SoundPackFragment.onCreateView reads.
     */
    public static SoundPackFragment newPackFragment(int pack) {
        SoundPackFragment fragment = new SoundPackFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("sound_pack", pack);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Removes all three values for the id so a deleted widget leaves no preferences behind.
     */
    public static void deleteSound(Context context, int appWidgetId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefs.remove(PREF_SOUND_TITLE_KEY + appWidgetId);
        prefs.remove(PREF_SOUND_LOCATION_KEY + appWidgetId);
        prefs.remove(PREF_SOUND_COLOR_KEY + appWidgetId);
        prefs.apply();
    }
    /**
     * A code not listed in MainActivity.languageCodes falls back to English. For example, "xx"
     * finds no match, leaves valid false and becomes "en".
     */
    public void setLocale(String locale) {

        boolean valid = false;
        for(int i = 0; i < MainActivity.languageCodes.length; i++) {
            if(MainActivity.languageCodes[i].equals(locale)) {
                valid = true;
            }
        }

        if(!valid) {
            locale = "en";
        }

        Locale newLocale = new Locale(locale);
        Locale.setDefault(newLocale);
        Configuration config = new Configuration();
        config.locale = newLocale;
        Resources resources = getResources();
        // Runs before setContentView in onCreate, so strings inflated afterwards use the new
        // locale.
        resources.updateConfiguration(config, resources.getDisplayMetrics());

    }

    /**
     * Order matters: saving first lets updateWidget read the new values. The result must carry the
     * widget id with RESULT_OK so the host keeps the widget.
     */
    public void saveAndFinish(String name, String location, int color) {
        saveSound(this, widgetId, name, location, color);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        widget.updateWidget(this, appWidgetManager, widgetId);
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if the user presses the back button.
        setResult(RESULT_CANCELED);

        // "prefs" is an app-wide settings file, separate from the per-widget PREFS_NAME file.
        final SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);

        //Set locale
        final String usersLocale = prefs.getString("locale", Locale.getDefault().getLanguage());
        setLocale(usersLocale);

        //Get settings and set correct theme, tell user if ads haven't been removed
        final boolean removedAds  = prefs.getBoolean("removedAds", false);
        // The stored theme indexes MainActivity.themes; setTheme must run before setContentView to
        // affect the inflated views.
        final int currentTheme = prefs.getInt("theme", 0);
        setTheme(MainActivity.themes[currentTheme]);

        setContentView(R.layout.widget_layout);

        // The dialog's button and its cancel both finish the activity. The result is still
        // RESULT_CANCELED, so the host does not place the widget.
        if(!removedAds) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            Drawable icon = getResources().getDrawable(R.drawable.info);
            tintIcon(icon);
            AlertDialog dialog = builder.setTitle(getResources().getString(R.string.no_premium_0)).setMessage(getResources().getString(R.string.no_premium_1)).setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).setIcon(icon).show();

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
        }


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The fragments need widgetId only when a sound is tapped, after onCreate has returned.
        // For that reason, building the tabs before reading the id is enough.
        setupTabs();

        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            widgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If this activity was started with an intent without an app widget ID, finish with an error.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // Ends with the RESULT_CANCELED set earlier, so the host drops the placement.
            finish();
            return;
        }

    }

    /**
     * Inner class so that addFragment fills the activity's fragments list. titles is kept parallel
     * to it by position.
     */
    class FragmentTabAdapter extends FragmentPagerAdapter {

        private final List<String> titles = new ArrayList<>();

        private FragmentTabAdapter(FragmentManager fm) { super(fm); }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

    }

    /**
     * Builds one tab and one pager page per entry in MainActivity.packNames.
     */
    void setupTabs() {
        tabLayout = findViewById(R.id.tabs);

        int packs = MainActivity.packNames.length;

        //set the tab bar's scroll flags (scroll | enterAlways)
        if(packs != 0) {
            ((AppBarLayout.LayoutParams) tabLayout.getLayoutParams()).setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        }

        //set up view pager and populate w/tabs + fragments
        ViewPager viewPager = findViewById(R.id.viewpager);
        FragmentTabAdapter adapter = new FragmentTabAdapter(getSupportFragmentManager());
        for(int i = 0; i < packs; i++) {
            adapter.addFragment(newPackFragment(i), MainActivity.packNames[i]);
        }
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        appBar = findViewById(R.id.appbar_toolbar);

        //if there's only one pack, we don't need to display a tab list
        if(packs <= 1) {
            CoordinatorLayout parent = findViewById(R.id.coord_layout_toolbar);
            parent.removeView(appBar);
        } else {
            tabLayout.setupWithViewPager(viewPager);

            //set icons in tabs
            for(int i = 0; i < packs; i++) {
                // packIcons is indexed in parallel with packNames, so it needs at least packs
                // entries.
                tabLayout.getTabAt(i).setIcon(getResources().getDrawable(MainActivity.packIcons[i]));
            }
        }

        ((SoundPackFragment)fragments.get(0)).scheduleAnimation();

    }


    /**
     * Plays the on_click scale animation on the view passed in.
     */
    public void onClickScale(View view) {
        final Animation buttonScale = AnimationUtils.loadAnimation(this, R.anim.on_click);
        view.startAnimation(buttonScale);
    }

}
