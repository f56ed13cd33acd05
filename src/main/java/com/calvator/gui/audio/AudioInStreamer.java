package com.calvator.gui.audio;

import com.apc.isxc.util.Host;
import com.calvator.net.url.Http;
import com.calvator.net.url.HttpHints;
import com.calvator.net.url.HttpResult;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbAudioIn;
import com.calvator.threadsched.CancellableJob;
import com.calvator.threadsched.ThreadJob;
import com.calvator.threadsched.ThreadPool;
import com.calvator.widgets.PlayAudio;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 *  Plays audio streams.
 */
public class AudioInStreamer
  implements PlayAudio.Listener, ThreadJob {

  private Host _host;
  private Host _proxyHost;
  private AudioInPlayer _audioInPlayer;
  private PlayAudio _player;
  private CancellableJob _job;
  private boolean _isRunning;
  private boolean _isDone;
  private volatile NbAudioIn _audio;


  public AudioInStreamer(Host host, AudioInPlayer audioInPlayer) {
    _host = host;
    _player = new PlayAudio(this);
    _audioInPlayer = audioInPlayer;
    _proxyHost = null;
  }


  public void setProxyHost(Host proxy) {
    _proxyHost = proxy;
  }


  /**
   *  Start playing the given audio stream. If the audio is already playing, this
   *  sets the new stream and continues. If the new stream is not playable, the player
   *  will silently stop playing the old stream and not play anything else.
   */
  public synchronized void start(NbAudioIn audio) {
    // A running job is reused: stop clears the old stream, then the new one is set and the waiting
    // loop is woken.
    if (_isRunning) {
      stop();
      _audio = audio;
      // Must be called while holding the monitor, which this synchronized method provides.
      notify();   // Wakeup our thread, which is waiting in doJob().
    }
    else if (_job != null) {
      // The scheduled job has not run yet; it takes up this stream when it does.
      _audio = audio;
    }
    else {
      _audio = audio;
      // Only the first start schedules a job; later starts hand work to the same job's loop.
      _job = new CancellableJob(this);
      ThreadPool.getInstance().scheduleJob(_job);
    }
  }


  /**
   *  Aborts playing the audio stream.
   */
  public synchronized void stop() {
    // Clearing the stream makes doJob wait again instead of replaying it.
    _audio = null;
    _player.stop();
    if (_job != null) {
      _job.cancel(true);
      _job = null;
    }
  }


  /**
   *  Disposes of the streamer. Once disposed, the streamer can't be used again.
   */
  public synchronized void dispose() {
    // Set before notify so the woken loop sees it and exits instead of waiting again.
    _isDone = true;
    stop();
    notify();   // Wakeup our thread, which is waiting in doJob().
  }


  public void doJob() {
    URL url = null;
    HttpHints hints = null;
    HttpResult result = null;
    InputStream stream = null;
    NbAudioIn audio = null;
    // Set on the pool thread; until then a start hands its stream to the scheduled _job.
    _isRunning = true;
    while (!_isDone) {    // This loop is to repeat this job when asked to start playing another audio stream.
      try {
        // Wait in here if there is no audio stream to play yet.
        synchronized (this) {
          while (_audio == null && !_isDone) {
            // Interruption from cancel lands in the InterruptedException handler and the loop
            // repeats until disposed.
            wait();
          }
          if (_isDone) {
            break;
          }

          // The URL is built under the lock because another thread may clear _audio at any time.
          audio = _audio;
          url = _host.createURL(audio.getStreamURL());
        }

        // Http sends the request through the configured proxy, so it is made whether or not a
        // proxy host is set.
        hints = new HttpHints(url);
        result = Http.execute(hints);
        // _audio is re-read here since stop may have cleared it during the request; the request
        // is still closed either way.
        if (_audio != null && result.isSuccess()) {
          stream = result.getInputStream();
          _player.start(stream);
        }
        else if (!result.isSuccess()) {
          error(NLS.getString("plugin.camera.audio.badRC", audio.getDisplayLabel(), result.getURLReturnCodeString()), null);
        }
        result.close();
      }
      catch (InterruptedException x) {
        // Nothing the user can do with this.
      }
      catch (IOException iox) {
        error(NLS.getString("plugin.camera.audio.cannotOpen", audio.getDisplayLabel()), iox);
      }
      finally {
        try {
          if (stream != null) {
            stream.close();
          }
        }
        catch (IOException iox) {
          // NOP
        }
      }
    }

    _isRunning = false;
  }


  public void playAudioEvent(PlayAudio.Event event) {
    switch (event.getType()) {
      // Playback error
      case PlayAudio.Event.ERROR:
        Logger.getLogger(getClass()).warn(event.getError(), event.getException());
        error(NLS.getString("plugin.camera.audio.error", (_audio != null ? _audio.getDisplayLabel() : "")), null);
        break;
    }
  }


  public String getKey() {
    return "";
  }

  
  /**
   * Clears the current stream so the loop returns to waiting instead of retrying it.
   */
  protected void error(String err, Throwable th) {
    // cleared before the message is shown, so the stream is not asked for again meanwhile
    _audio = null;
    Logger.getLogger(getClass()).error(err, th);
    _audioInPlayer.enableAudioIn(false);
  }
  
}
