/*
 * Plays sounds by slot index 0 to 9. LoadRes fills the parallel arrays for a slot, and Play either
 * sends that slot to the SoundPool or, for slots flagged for the media player, streams the raw
 * resource through one shared looping MediaPlayer. MuteAll and UnMuteAll pause and resume both
 * paths together. A media player slot needs LoadRes first, since LoadRes sets the context used to
 * open resources.
 */
package android.game;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.IOException;

/**
 * Sound playback through a SoundPool, with a MediaPlayer for looping tracks
 */
public class Sound
{


	private  SoundPool mSoundPool ;
	int[] SoundIds = new int[10];
	boolean[] UseMediaPlayer = new boolean[10];
	int[] ResIds = new int[10];
	 MediaPlayer mp = new MediaPlayer(); 
	 boolean MediaPaused = false;
	 boolean Muted = false;
	int lastid = -1;
	Context mcontext;
	
	 public Sound(int maxstreams,int streamtype,int streamquality)
	 {
		 // Four streams on the music stream, whatever arguments are passed.
		 mSoundPool = new SoundPool(4,AudioManager.STREAM_MUSIC,0);
	 }
	 
	public int LoadRes(int arrayid, Context context, int sndid,int priority, boolean mediaplayer)
	{
		mcontext = context;
		SoundIds[arrayid] = mSoundPool.load( context, sndid,1 );
		UseMediaPlayer[arrayid]=mediaplayer;
		ResIds[arrayid] = sndid;
		// Returns the SoundPool id of the loaded sound
		return SoundIds[arrayid];
	}
		
	
	public int Play( int sndid, float speed, int loop, float volume,float balance, int priority )
	{
		if (Muted) {return 0;}
		mSoundPool.autoResume();
		if (UseMediaPlayer[sndid]){
			
			// A repeat request for the track already playing leaves it running; a zero volume
			// stops it instead.
			if (mp.isPlaying()&&sndid==lastid) {
				if(volume==0) {mp.stop(); }
				
				return 0;
			}
				
			AssetFileDescriptor afd = mcontext.getResources().openRawResourceFd(ResIds[sndid]);
			
			try {
				mp.reset();
				mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
				mp.prepare();
				mp.setLooping(true);
				mp.start();
				
				// Records which slot the MediaPlayer holds, for the repeat check above.
				lastid = sndid;
			} catch (IllegalStateException e) {
				
			
			} catch (IOException e) { }
			finally { try { afd.close(); } catch (IOException e) { } }
				
			
			return 0;
		}
		else {
		// volume becomes SoundPool's left volume and balance its right.
		return mSoundPool.play( SoundIds[sndid], volume, balance, priority, loop, speed);}
	}
	
	public void MuteAll(){ 
		mSoundPool.autoPause();
		if(mp.isPlaying())
        {
            mp.pause();
            // Only a track paused here is restarted by UnMuteAll.
            MediaPaused = true;
        }
		Muted = true;}
	
	public void UnMuteAll(){ 
		mSoundPool.autoResume();
		if(MediaPaused) {mp.start(); MediaPaused = false;}
		Muted = false;}
	
	public void ToggleSound() 
	{
		if (Muted ) {UnMuteAll();}
		else {MuteAll();}

	}
}
