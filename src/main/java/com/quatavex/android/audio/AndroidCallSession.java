/*
 * Starting builds the recorder and player, then launches a daemon thread that takes frames from
 * the play queue and writes them through sendFrame. Stopping clears the running flag first, so
 * that thread and readFrame leave off the devices before they are released. readFrame blocks on
 * the microphone outside the lock and then stamps the frame under it. Position, length, counters
 * and the playing frame are guarded by the object's monitor; running is volatile and read without
 * it. Each state change is reported to the listener on the thread that caused it.
 */
package com.quatavex.android.audio;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import com.quatavex.android.util.Logger;
import com.quatavex.audio.AudioException;
import com.quatavex.audio.AudioFrame;
import com.quatavex.audio.CallSession;
import com.quatavex.audio.SessionListener;
import com.quatavex.audio.StampedAudioFrame;

/**
 * The phone's own audio for a call: microphone capture with AudioRecord and playback with
 * AudioTrack, 8 kHz 16-bit mono, in frames of 160 samples (20 ms, 320 bytes). The frame position
 * moves as a file's does: readFrame advances it, seek sets it; the length is the furthest position
 * read. Frames given to receiveFrame are queued and played in turn by a playing thread.
 */
public class AndroidCallSession
   implements CallSession
{
   public static final int SAMPLE_RATE = 8000;
   public static final int FRAME_SAMPLES = 160;
   /**
    * Two bytes per 16-bit sample: 160 × 2 = 320 bytes per frame.
    */
   public static final int FRAME_BYTES = FRAME_SAMPLES * 2;
   /**
    * 160 samples at 8000 per second last 20 ms; the play thread polls for this long, and positions
    * are stamped in these steps.
    */
   public static final int FRAME_MS = 20;

   // states told to the SessionListener
   public static final int STATE_STARTED = 1;
   public static final int STATE_PAUSED = 2;
   public static final int STATE_RESUMED = 3;
   public static final int STATE_STOPPED = 4;
   public static final int STATE_CLOSED = 5;
   public static final int STATE_FAILED = 6;

   // seek origins, as a file's
   public static final int SEEK_SET = 0;
   public static final int SEEK_CUR = 1;
   public static final int SEEK_END = 2;

   /**
    * Filled by receiveFrame on any thread and drained by the play thread; the queue has no bound,
    * so offer never blocks or refuses.
    */
   private final LinkedBlockingQueue<AudioFrame> playQueue = new LinkedBlockingQueue<AudioFrame>();
   private AudioRecord recorder;
   private AudioTrack player;
   private SessionListener listener;
   /**
    * Volatile because the play thread, readFrame and receiveFrame read it without holding the
    * lock.
    */
   private volatile boolean running;
   private boolean paused;
   private AudioFrame playingFrame;
   /**
    * Index of the next frame readFrame returns; each frame is one 20 ms step, and seek can move
    * it.
    */
   private long position;
   /**
    * Highest position reached so far; it is the base for SEEK_END and for getDuration.
    */
   private long length;
   private long framesRead;
   private long framesPlayed;


   public void setListener(SessionListener listener)
   {
      this.listener = listener;
   }


   private void tell(int state)
   {
      // Copied to a local so that a concurrent setListener cannot change it between the null check
      // and the call.
      final SessionListener l = listener;
      if (l != null)
      {
         l.onSessionState(this, state);
      }
   }


   // opens microphone and speaker; when either cannot be set up the session stays stopped
   public synchronized void start()
   {
      // A second start while running returns at once, rather than opening another microphone and
      // play thread.
      if (running)
      {
         return;
      }
      // Four frames (1280 bytes) or the platform minimum, whichever is larger; a negative error
      // code from getMinBufferSize loses to 1280.
      final int recordSize = Math.max(FRAME_BYTES * 4, AudioRecord.getMinBufferSize(SAMPLE_RATE,
         AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
      final int playSize = Math.max(FRAME_BYTES * 4, AudioTrack.getMinBufferSize(SAMPLE_RATE,
         AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT));
      recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
         AudioFormat.ENCODING_PCM_16BIT, recordSize);
      player = new AudioTrack(AudioManager.STREAM_VOICE_CALL, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
         AudioFormat.ENCODING_PCM_16BIT, playSize, AudioTrack.MODE_STREAM);
      // A device that could not be opened shows up only in its state. release frees whatever was
      // built, running stays false, and FAILED is reported.
      if (recorder.getState() != AudioRecord.STATE_INITIALIZED || player.getState() != AudioTrack.STATE_INITIALIZED)
      {
         Logger.getInstance().error("AndroidCallSession.start(): microphone or speaker not initialized");
         release();
         tell(STATE_FAILED);
         return;
      }
      // Both devices are started before running is set, so no reader sees a running session whose
      // devices are idle.
      recorder.startRecording();
      player.play();
      running = true;
      paused = false;
      final Thread playThread = new Thread(new Runnable()
      {
         public void run()
         {
            playQueued();
         }
      }, "AndroidCallSession-play");
      // Daemon, so a session that is never stopped does not keep the process alive.
      playThread.setDaemon(true);
      playThread.start();
      tell(STATE_STARTED);
   }


   private void playQueued()
   {
      while (running)
      {
         try
         {
            // Waits at most one frame time, so the loop rechecks running at least every 20 ms and
            // ends soon after stop.
            final AudioFrame frame = playQueue.poll(FRAME_MS, TimeUnit.MILLISECONDS);
            // running is checked again because stop may have run during the poll; sendFrame on a
            // released player would throw.
            if (frame != null && running)
            {
               sendFrame(frame);
            }
         }
         catch (InterruptedException e)
         {
            return;
         }
         catch (AudioException e)
         {
            // A failed write is only logged, and the loop goes on with the next frame.
            Logger.getInstance().warn("AndroidCallSession: " + e.getMessage());
         }
      }
   }


   private void release()
   {
      if (recorder != null)
      {
         // stop is called only on a device that initialized; release is needed either way.
         if (recorder.getState() == AudioRecord.STATE_INITIALIZED)
         {
            recorder.stop();
         }
         recorder.release();
         recorder = null;
      }
      if (player != null)
      {
         if (player.getState() == AudioTrack.STATE_INITIALIZED)
         {
            player.stop();
         }
         player.release();
         player = null;
      }
   }


   public synchronized void stop()
   {
      if (!running)
      {
         return;
      }
      // Cleared before release, so the play thread and readFrame stop using devices that are about
      // to be freed.
      running = false;
      release();
      // Queued frames that were never played are dropped; receiveFrame adds nothing more once
      // running is false.
      playQueue.clear();
      tell(STATE_STOPPED);
   }


   public synchronized void pause()
   {
      if (running && !paused)
      {
         // The play thread keeps running while paused, and frames still queued are still written
         // to the paused player.
         recorder.stop();
         player.pause();
         paused = true;
         tell(STATE_PAUSED);
      }
   }


   public synchronized void resume()
   {
      if (running && paused)
      {
         recorder.startRecording();
         player.play();
         paused = false;
         tell(STATE_RESUMED);
      }
   }


   /**
    * Not synchronized, because stop takes the lock itself. CLOSED follows STOPPED, or comes alone
    * when the session was already stopped.
    */
   public void close()
   {
      stop();
      tell(STATE_CLOSED);
   }


   // the next 160 samples from the microphone, stamped with their position in ms
   public AudioFrame readFrame() throws AudioException
   {
      // Taken once into a local because stop may set the field to null at any moment.
      final AudioRecord rec = recorder;
      if (!running || rec == null)
      {
         throw new AudioException("session not running");
      }
      final byte[] buf = new byte[FRAME_BYTES];
      int got = 0;
      // AudioRecord.read may return fewer bytes than asked, so reading goes on until all 320 are
      // in. Zero or a negative error code ends the read with an exception.
      while (got < FRAME_BYTES)
      {
         final int n = rec.read(buf, got, FRAME_BYTES - got);
         if (n <= 0)
         {
            throw new AudioException("AudioRecord.read returned " + n);
         }
         got += n;
      }
      final StampedAudioFrame frame = new StampedAudioFrame();
      // The device read happens outside the lock, so a blocked read does not hold up stop, pause
      // or seek.
      synchronized (this)
      {
         // The stamp is position × 20 ms: the frame at position 50 is stamped 1000.
         frame.fill(buf, 0, FRAME_BYTES, (int) (position * FRAME_MS));
         position++;
         // length only grows. If length is 100 and the session seeks to 0 and reads 3 frames,
         // length stays 100.
         length = Math.max(length, position);
         framesRead++;
      }
      return frame;
   }


   // writes the frame to the speaker now
   public void sendFrame(AudioFrame frame) throws AudioException
   {
      // A local copy, because stop may null the field while this runs.
      final AudioTrack track = player;
      if (track == null)
      {
         throw new AudioException("session not running");
      }
      // A short write counts as success; only a negative error code throws.
      final int n = track.write(frame.getData(), frame.getOffset(), frame.getLength());
      if (n < 0)
      {
         throw new AudioException("AudioTrack.write returned " + n);
      }
      synchronized (this)
      {
         playingFrame = frame;
         framesPlayed++;
      }
   }


   // queues the frame for the playing thread
   public void receiveFrame(AudioFrame frame)
   {
      if (running)
      {
         // Frames offered while stopped are dropped.
         playQueue.offer(frame);
      }
   }


   public synchronized AudioFrame getPlayingFrame()
   {
      return playingFrame;
   }


   public boolean isRunning()
   {
      return running;
   }


   // frames read from the microphone and frames played
   public synchronized long[] getCounters()
   {
      // Both counters are read under the lock, so the pair comes from one moment.
      return new long[] { framesRead, framesPlayed };
   }


   public String getAddress()
   {
      return "mic/speaker " + SAMPLE_RATE + " Hz 16-bit mono";
   }


   /**
    * Moves only the frame index used for stamps and length, the way lseek moves a file offset.
    * With position 10 and length 50, seek(-5, SEEK_END) sets 45, and seek(-20, SEEK_CUR) throws
    * because 10 - 20 < 0. Going past length is allowed, and length grows only once readFrame
    * reaches that point.
    */
   public synchronized void seek(long offset, int whence) throws AudioException
   {
      final long base;
      switch (whence)
      {
         case SEEK_SET:
            base = 0;
            break;
         case SEEK_CUR:
            base = position;
            break;
         case SEEK_END:
            base = length;
            break;
         default:
            throw new AudioException("seek: bad whence " + whence);
      }
      if (base + offset < 0)
      {
         throw new AudioException("seek: position " + (base + offset) + " before the start");
      }
      position = base + offset;
   }


   // ms of audio up to the furthest position read
   public synchronized long getDuration()
   {
      // For example, 150 frames reached give 3000 ms.
      return length * FRAME_MS;
   }
}
