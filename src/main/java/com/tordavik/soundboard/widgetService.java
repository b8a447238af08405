/*
 * Started service that plays a widget's raw sound on a single MediaPlayer and acts as a toggle. A
 * tap on the widget whose sound is already current stops the service instead. onStartCommand reads
 * the raw resource name from the intent and creates the player if it is missing or in an unusable
 * state. For a new name, it resets the player to that resource and starts it. When playback
 * completes the service stops, and onDestroy stops and releases the player. Each start also asks a
 * music player to pause if music is active, and shows a toast when media volume is zero.
 */
package com.tordavik.soundboard;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.widget.Toast;

import com.tordavik.fortnite.R;

import java.io.IOException;

public class widgetService extends Service {

    MediaPlayer player;
    AudioManager audioManager;
    /**
     * Name of the last sound started. Empty means none yet; onStartCommand compares against it to
     * choose between playing and stopping.
     */
    String currentSound = "";


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        player.stop();
        player.release();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The extra comes from the PendingIntent built in widget.updateWidget, which always sets
        // it.
        String soundPath =  intent.getExtras().getString(widget.soundFileKey);

        boolean initialized;
        try {
            // Probe call: isPlaying throws NullPointerException when no player exists, and
            // IllegalStateException when the player is in a state that does not allow the call.
            // Either case leads to a fresh player.
            player.isPlaying();
            initialized = true;
        } catch(IllegalStateException | NullPointerException e) {
            initialized = false;
        }

        if(!initialized) {
            player = new MediaPlayer();
            player.setLooping(false);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Stopping the service triggers onDestroy, which releases this player; the
                    // next start then creates a new one.
                    stopSelf();
                }
            });
        }

        //the sound wasn't the same as the current one, play it
        if(!soundPath.equals(currentSound)) {
            try {
                currentSound = soundPath;

                if(player.isPlaying()) {
                    player.stop();
                }

                Resources r = getResources();
                // Resolves the stored entry name as a raw resource of this package. For example, a
                // stored "click" maps to R.raw.click.
                AssetFileDescriptor afd = getResources().openRawResourceFd(r.getIdentifier(soundPath, "raw", getPackageName()));


                // reset returns the player to idle, which setDataSource requires after any earlier
                // playback.
                player.reset();
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                player.prepare();
                player.start();

            } catch (IOException | IllegalArgumentException | SecurityException | IllegalStateException e) {
                // playback errors are ignored
            }

        //otherwise, stop it
        } else {
            stopSelf();
        }

        //We're done, pause music if needed and play the new sound
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The "musicservicecommand" action with a "pause" command follows the convention used by
        // the platform music app's service.
        if (audioManager.isMusicActive()) {
            Intent i = new Intent("com.android.music.musicservicecommand");
            i.putExtra("command", "pause");
            sendBroadcast(i);
        }

        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if(volume == 0) {
            // Warns only when media volume is fully zero; the sound still plays on STREAM_MUSIC.
            Toast.makeText(this, getResources().getString(R.string.volume_off), Toast.LENGTH_SHORT).show();
        }

        player.start();

        // If the process is killed, the service is not recreated until a new widget tap sends
        // another intent.
        return Service.START_NOT_STICKY;
    }
}
