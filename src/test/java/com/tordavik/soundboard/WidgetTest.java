/*
 * Tests the home screen widget flow through Robolectric. widgetConfigureActivity lets a premium
 * user pick a sound for a widget id and saves it. The widget provider draws saved sounds and drops
 * them on delete, and widgetService plays the sound a widget click names. Premium here is the
 * "removedAds" preference that MainActivity also reads; without it, configuration is refused.
 */
package com.tordavik.soundboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;
import android.widget.TextView;

import com.tordavik.fortnite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(context);
    /**
     * Lets tests create widgets and read back the view drawn for an id.
     */
    private final ShadowAppWidgetManager shadowManager = shadowOf(manager);

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    /**
     * A null id leaves the configure intent with no EXTRA_APPWIDGET_ID at all.
     */
    private widgetConfigureActivity configure(Integer widgetId) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
        if (widgetId != null) intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        widgetConfigureActivity activity = Robolectric.buildActivity(widgetConfigureActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private void buyPremium() {
        // Sets the "removedAds" flag that decides premium, so configuration skips the premium
        // dialog.
        context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putBoolean("removedAds", true).commit();
    }

    @Test
    public void withoutPremiumTheDialogCancelsPlacement() {
        widgetConfigureActivity activity = configure(7);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.no_premium_1), dialog.<TextView>findViewById(android.R.id.message).getText().toString());
        // Confirming the dialog finishes with RESULT_CANCELED, so the widget is not placed.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        // A second try cancels the dialog instead, which must also finish the activity.
        activity = configure(7);
        ((AlertDialog) ShadowDialog.getLatestDialog()).cancel();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappedSoundIsSavedAndTheWidgetUpdated() {
        buyPremium();
        // Registers a widget for the provider, so the configure result has a view to update.
        int widgetId = shadowManager.createWidget(widget.class, R.layout.widget);
        widgetConfigureActivity activity = configure(widgetId);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(MainActivity.packNames.length, tabs.getTabCount());
        assertNotNull(tabs.getTabAt(1).getIcon());

        GridView grid = (GridView) activity.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.gridView);
        // Position 2 of pack 1 is "Coin", whose raw resource name is saved as the location.
        grid.performItemClick(grid.getChildAt(2), 2, 2);

        assertEquals("Coin", widgetConfigureActivity.loadTitle(context, widgetId));
        assertEquals("arcade_coin", widgetConfigureActivity.loadLocation(context, widgetId));
        TextView view = (TextView) shadowManager.getViewFor(widgetId);
        assertEquals("Coin", view.getText().toString());
        // The widget takes the color of the pack the sound came from.
        assertEquals(Color.parseColor(MainActivity.packColors[1]), ((ColorDrawable) view.getBackground()).getColor());
        assertTrue(activity.isFinishing());
        // A host places a configured widget only on RESULT_OK carrying the same
        // EXTRA_APPWIDGET_ID.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(widgetId, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void withoutAWidgetIdItFinishes() {
        buyPremium();
        // With no id there is nothing to configure, so it finishes at once.
        assertTrue(configure(null).isFinishing());
    }

    @Test
    public void tappingTheToolbarScalesIt() {
        buyPremium();
        android.view.View toolbar = configure(3).findViewById(R.id.toolbar);
        toolbar.performClick();
        assertNotNull(toolbar.getAnimation());
    }

    @Test
    public void updateDrawsEachWidgetAndDeleteDropsItsPrefs() {
        int widgetId = shadowManager.createWidget(widget.class, R.layout.widget);
        // Saves directly without the activity; the update broadcast for that id then redraws it.
        widgetConfigureActivity.saveSound(context, widgetId, "Zap", "arcade_zap", Color.RED);
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(context, widget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId}));
        ShadowLooper.idleMainLooper();
        TextView view = (TextView) shadowManager.getViewFor(widgetId);
        assertEquals("Zap", view.getText().toString());
        assertEquals(Color.RED, ((ColorDrawable) view.getBackground()).getColor());
        // Clicking the widget starts widgetService with the saved location as an extra.
        view.performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(widgetService.class.getName(), started.getComponent().getClassName());
        assertEquals("arcade_zap", started.getStringExtra(widget.soundFileKey));

        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(context, widget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        ShadowLooper.idleMainLooper();
        // loadTitle for -1, an id never saved, yields the fallback, so equality shows the deleted
        // widget's title is gone.
        assertEquals(widgetConfigureActivity.loadTitle(context, -1), widgetConfigureActivity.loadTitle(context, widgetId));
        // Its color key is also removed from the widget prefs file.
        assertFalse(context.getSharedPreferences("com.tordavik.fortnite.widget", Context.MODE_PRIVATE).getAll().containsKey("appwidget_sound_color_" + widgetId));
    }

    @Test
    public void serviceTogglesTheSoundAndWarnsWhenMuted() {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        Intent intent = new Intent(context, widgetService.class).putExtra(widget.soundFileKey, "classic_mid");
        // Uses flags 0 and startId 1, and starts the service with the music volume above zero.
        ServiceController<widgetService> controller = Robolectric.buildService(widgetService.class, intent).create().startCommand(0, 1);
        widgetService service = controller.get();
        assertTrue(service.player.isPlaying());
        assertEquals("classic_mid", service.currentSound);
        assertNull(ShadowToast.getLatestToast());
        assertFalse(shadowOf(service).isStoppedBySelf());

        // The same sound sent again while playing toggles it off, and the service stops itself.
        controller.startCommand(0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        Robolectric.buildService(widgetService.class, intent).create().startCommand(0, 1);
        // At zero music volume the service warns with a toast.
        assertEquals(context.getString(R.string.volume_off), ShadowToast.getTextOfLatestToast());
    }
}
