/*
 * Plays short sound effects through one shared SoundPool and looping background music through one
 * MediaPlayer per resource id, all through static methods and static maps keyed by resource id.
 * Effects are loaded once and mapped to their pool sound id, and each play records the latest
 * stream id so pause and stop act on it. The sync music path creates, registers and starts a
 * player at once, while the async path registers it only once preparation ends. release frees the
 * pool and every player and empties the maps, so the class can be used again afterwards.
 */
package com.pelbeza.andlib.tools;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.SystemClock;
import android.util.Log;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UponAudio {
    private static final String TAG = "UponAudio";
    /**
     * The play retry runs at most 101 attempts with a 10 ms sleep between them, so a sound still
     * loading gets about one second.
     */
    private static final int WAIT_LIMIT = 100;
    private static final int THROTTLE = 10;

    private static ConcurrentHashMap<Integer, Integer> resId2SoundId = new ConcurrentHashMap<Integer, Integer>();
    /**
     * Holds only the latest stream per resource, so an earlier overlapping play of the same effect
     * can no longer be paused or stopped here.
     */
    private static ConcurrentHashMap<Integer, Integer> resId2StreamId = new ConcurrentHashMap<Integer, Integer>();
    static ConcurrentHashMap<Integer, MediaPlayer> resId2Player = new ConcurrentHashMap<Integer, MediaPlayer>();

    /**
     * At most 5 streams play at once on the music stream.
     */
    private static SoundPool soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

    public static void preloadEffect(Context context, int resId){
        // A result of zero or less stores nothing, so a later preload or play call tries to load
        // again.
        if (!resId2SoundId.containsKey(resId)) {
            int soundid = soundPool.load(context, resId, 0);
            if (soundid > 0) {
                resId2SoundId.put(resId, soundid);
            } else {
                Log.d(TAG, "preload effect " + resId + " failed");
            }
        }
    }

    public static void playEffect(Context context, int resId){
        if(!resId2SoundId.containsKey(resId)){
            int soundid = soundPool.load(context, resId, 0);
            if(soundid > 0){
                resId2SoundId.put(resId, soundid);
            }else{
                Log.d(TAG, "load effect " + resId + " failed");
                return;
            }
        }
        int i = 0, streamId = 0;
        // Retry while the sound is still loading
        for(i=0; ; i++) {
            // Plays at full volume on both sides, priority 1, no repeat and normal rate; play
            // returns 0 while the sample is not yet decoded, hence the loop.
            streamId = soundPool.play(resId2SoundId.get(resId), 1f, 1f, 1, 0, 1f);
            if ( streamId != 0 || i >= WAIT_LIMIT ) break;
            SystemClock.sleep(THROTTLE);
        }
        // After the last retry a zero stream id is logged and nothing is recorded, so pause and
        // stop ignore this call.
        if(streamId > 0){
            resId2StreamId.put(resId, streamId);
        }else{
            Log.d(TAG, "play effect " + resId + " failed");
        }
    }

    public static void pauseEffect(int resId){
        if(resId2StreamId.containsKey(resId)){
            soundPool.pause(resId2StreamId.get(resId));
        }
    }

    public static void stopEffect(int resId){
        if(resId2StreamId.containsKey(resId)){
            soundPool.stop(resId2StreamId.get(resId));
        }
    }

    public static void unloadEffect(int resId){
        // The stream id is forgotten too, so pause and stop do nothing for this resource
        // afterwards.
        if(resId2SoundId.containsKey(resId)){
            soundPool.unload(resId2SoundId.get(resId));
            resId2SoundId.remove(resId);
            resId2StreamId.remove(resId);
        }
    }

    public static void release(){
        soundPool.release();
        // A fresh pool takes the released one's place, so effects can be loaded and played again.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        resId2SoundId.clear();
        resId2StreamId.clear();
        if(resId2Player.size()>0){
            Iterator<Map.Entry<Integer,MediaPlayer>> iter = resId2Player.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Integer,MediaPlayer> entry = iter.next();
                if(entry.getValue() != null){
                    entry.getValue().release();
                }
            }
        }
        resId2Player.clear();
    }

    /**
     * MediaPlayer.create prepares on the calling thread; a registered player is resumed if paused
     * instead of starting over, and a null result from create leaves nothing registered.
     */
    public static void playBkgMusicSync(Context context, final int resId) {
        if (resId2Player.containsKey(resId)) {
            MediaPlayer player = resId2Player.get(resId);
            if (!player.isPlaying()) {
                player.start();
            }
            return;
        }
        MediaPlayer player = MediaPlayer.create(context, resId);
        if (player == null) {
            return;
        }
        resId2Player.put(resId, player);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setLooping(true);
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        float volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        player.setVolume(volume, volume);
        // The broken player is released and forgotten so the next play call builds a new one.
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mp.release();
                resId2Player.remove(resId);
                return true;
            }
        });
        player.start();
        return;
    }

    /**
     * Nothing is registered until preparation ends, so pause or stop calls made before then find
     * no player.
     */
    public static void playBkgMusicAsync(Context context, final int resId) {
        if (resId2Player.containsKey(resId)) {
            MediaPlayer player = resId2Player.get(resId);
            if (!player.isPlaying()) {
                player.start();
            }
            return;
        }

        final MediaPlayer player = new MediaPlayer();
        try{
            AssetFileDescriptor afd = context.getResources().openRawResourceFd(resId);
            if (afd == null) {
                Log.d(TAG, "can not open raw resource " + resId);
                return;
            }
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setLooping(true);
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            float volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            player.setVolume(volume, volume);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    Log.d(TAG, "background music " + resId + " prepared");
                    // A player registered meanwhile by another play call wins; this one is
                    // released, so only one track loops and every one can be stopped.
                    if (resId2Player.putIfAbsent(resId, mediaPlayer) == null) {
                        mediaPlayer.start();
                    } else {
                        mediaPlayer.release();
                    }
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    mp.release();
                    // Drops only this player's own entry, not one another play call registered.
                    resId2Player.remove(resId, mp);
                    return true;
                }
            });

            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The player holds its own reference to the data, so the descriptor may be closed as
            // soon as setDataSource returns.
            afd.close();
            player.prepareAsync();
            return ;
        }catch (Exception e){
            Log.d(TAG, "create failed:", e);
            return ;
        }
    }

    /**
     * The player stays registered, so the next play call resumes it from the paused position.
     */
    public static void pauseBkgMusic(int resId) {
        if(resId2Player.containsKey(resId)){
            MediaPlayer player = resId2Player.get(resId);
            if(player.isPlaying()) {
                player.pause();
            }
        }
    }
    public static void stopBkgMusic(int resId) {
        if(resId2Player.containsKey(resId)){
            // A stopped player cannot start again without preparing, so it is released and
            // dropped; the next play call builds a fresh one.
            MediaPlayer player = resId2Player.remove(resId);
            player.stop();
            player.release();
        }
    }
    /**
     * Releases without stopping first and then drops the entry, so a later play call creates a new
     * player.
     */
    public static void releaseBkgMusic(int resId){
        if(resId2Player.containsKey(resId)){
            MediaPlayer player = resId2Player.get(resId);
            if(player!=null){
                player.release();
                resId2Player.remove(resId);
            }
        }
    }

}
