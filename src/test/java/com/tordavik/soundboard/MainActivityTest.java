/*
 * Drives MainActivity through Robolectric. Each test launches it, works its grids, menu and
 * dialogs, and checks the sound played, the prefs written or the screen after a relaunch. Prefs,
 * statics and the JVM locale outlive a launch, so setUp resets what the activity does not reload.
 * Tests also relaunch to see saved choices take effect.
 */
package com.tordavik.soundboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tordavik.fortnite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Same file and mode MainActivity opens, so values written here are what its onCreate reads.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);

    @Before
    public void setUp() {
        // Gives every data source a 200 ms duration and no preparation delay, so the shadow
        // MediaPlayer accepts each raw sound.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
        MainActivity.adClickCount = 0;
        // MainActivity changes the JVM default locale, which would otherwise carry into the next
        // test.
        Locale.setDefault(Locale.ENGLISH);
    }

    private MainActivity launch() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Runs work posted during setup, so the fragments' grids have their views.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static GridView grid(MainActivity activity, int pack) {
        // Fragments come back in the order the pager adapter added them, so index pack is that
        // pack.
        return (GridView) activity.getSupportFragmentManager().getFragments().get(pack).getView().findViewById(R.id.gridView);
    }

    private static void tap(GridView grid, int position) {
        // The position also serves as the item id.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    @Test
    public void mainScreenShowsATabAndAGridPerPack() {
        MainActivity activity = launch();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Arcade", tabs.getTabAt(1).getText());
        assertNotNull(tabs.getTabAt(1).getIcon());
        assertEquals("Low", ((TextView) grid(activity, 0).getChildAt(0)).getText().toString());
        assertEquals("Coin", ((TextView) grid(activity, 1).getChildAt(2)).getText().toString());
        assertEquals(Color.parseColor(MainActivity.packColors[1]), ((ColorDrawable) grid(activity, 1).getChildAt(2).getBackground()).getColor());
        assertNotNull(grid(activity, 0).getLayoutAnimation());
        tabs.getTabAt(0).select(); // reselected: scrolls back to the top
    }

    @Test
    public void tapPlaysTheSound() {
        MainActivity activity = launch();
        tap(grid(activity, 1), 1);
        assertEquals(R.raw.arcade_zap, shadowOf(activity.player).getSourceResId());
        assertTrue(activity.player.isPlaying());
    }

    @Test
    public void fifteenthTapShowsTheAdInstead() {
        MainActivity activity = launch();
        // Fourteen taps still play. The fifteenth, on another sound, shows the stub's ad dialog
        // instead, so the player keeps the first sound and the count starts over.
        for (int i = 0; i < 14; i++) tap(grid(activity, 0), 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        tap(grid(activity, 0), 2);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(R.raw.classic_low, shadowOf(activity.player).getSourceResId());
        assertEquals(0, MainActivity.adClickCount);
    }

    @Test
    public void withAdsRemovedEveryTapPlays() {
        prefs.edit().putBoolean("removedAds", true).commit();
        MainActivity activity = launch();
        for (int i = 0; i < 14; i++) tap(grid(activity, 0), 0);
        tap(grid(activity, 0), 2);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // With ads removed, the fifteenth tap plays position 2 of the classic pack.
        assertEquals(R.raw.classic_high, shadowOf(activity.player).getSourceResId());
    }

    private AlertDialog pickFromMenu(MainActivity activity, int item, int choice) {
        shadowOf(activity).clickMenuItem(item);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // No view is needed; the choice index reaches the dialog's listener.
        list.performItemClick(null, choice, choice);
        return dialog;
    }

    @Test
    public void pickedLanguageIsSavedAndShown() {
        MainActivity activity = launch();
        AlertDialog dialog = pickFromMenu(activity, 0, 1);
        assertEquals("Deutsch", dialog.getListView().getAdapter().getView(1, null, dialog.getListView()).<TextView>findViewById(R.id.txtTitle).getText());
        assertEquals("de", prefs.getString("locale", null));
        // A second launch reads the saved "de" and builds the menu in German.
        assertEquals("Sprache", launch().<android.support.v7.widget.Toolbar>findViewById(R.id.toolbar).getMenu().findItem(0).getTitle());
    }

    @Test
    public void unknownLanguageFallsBackToEnglish() {
        // "xx" is not in languageCodes.
        prefs.edit().putString("locale", "xx").commit();
        MainActivity activity = launch();
        assertEquals("en", Locale.getDefault().getLanguage());
        assertEquals("Language", activity.getString(R.string.language));
    }

    @Test
    public void pickedThemeIsSavedAndApplied() {
        pickFromMenu(launch(), 1, 1);
        assertEquals(1, prefs.getInt("theme", 0));
        MainActivity activity = launch();
        assertEquals(1, MainActivity.currentTheme);
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        // The primary color comes from themes[1], the theme in row 1.
        assertEquals(0xFF37474F, value.data);
    }

    private Legal openLegal() {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(2);
        // The intent MainActivity started is used to build Legal itself.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Legal legal = Robolectric.buildActivity(Legal.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return legal;
    }

    @Test
    public void legalShowsThreeTabsAndBackFinishes() {
        Legal legal = openLegal();
        assertEquals(3, legal.<TabLayout>findViewById(R.id.tabs).getTabCount());
        WebView webView = legal.findViewById(R.id.webView1);
        assertEquals("https://privacy.example/policy-a", shadowOf(webView).getLastLoadedUrl());
        // The up button finishes Legal.
        shadowOf(legal).clickMenuItem(android.R.id.home);
        assertTrue(legal.isFinishing());
    }

    @Test
    public void privacyPolicyFollowsTheTheme() {
        prefs.edit().putInt("theme", 2).commit();
        WebView webView = openLegal().findViewById(R.id.webView1);
        // Theme 2 makes the page load a different policy than the default theme does.
        assertEquals("https://privacy.example/policy-c", shadowOf(webView).getLastLoadedUrl());
    }

    private Dialog rateDialogAfter(int launches) {
        // Clears recorded dialogs, so null means none appeared in these launches. The launch count
        // itself stays in prefs across calls.
        ShadowDialog.reset();
        for (int i = 0; i < launches; i++) launch();
        return ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void rateDialogFromTheThirdLaunchUntilRated() {
        // Two launches show nothing; the third shows the first rating message.
        assertNull(rateDialogAfter(2));
        AlertDialog dialog = (AlertDialog) rateDialogAfter(1);
        assertEquals(context.getString(R.string.rate_0), dialog.<TextView>findViewById(android.R.id.message).getText().toString());
        // "Later" lets it return on the next launch.
        press(dialog, AlertDialog.BUTTON_NEUTRAL); // later
        dialog = (AlertDialog) rateDialogAfter(1);
        press(dialog, AlertDialog.BUTTON_POSITIVE); // rate
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.tordavik.fortnite", market.getDataString());
        // After rating it never comes back.
        assertNull(rateDialogAfter(1));
    }

    @Test
    public void noThanksStopsTheRateDialog() {
        AlertDialog dialog = (AlertDialog) rateDialogAfter(3);
        // "No thanks" ends it as well.
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertNull(rateDialogAfter(1));
    }
}
