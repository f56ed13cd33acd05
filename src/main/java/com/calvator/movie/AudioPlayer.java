package com.calvator.movie;

import com.calvator.threadsched.ThreadJob;
import com.calvator.threadsched.ThreadPool;

import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.sound.sampled.SourceDataLine;

/**
 * Plays a sequence of audio clips: a pool job plays on demand, and a separate thread initializes
 * the next clip ahead of time.
 */
public class AudioPlayer implements ThreadJob, Runnable {

	private AudioData _audioData[];
	private AudioDataPlayer _audioDataPlayer[];
	private AudioDataPlayer _currentPlayer;
	private long _currentTime;
	private long _startRange;
	private long _stopRange;

	// Line for writing sound, we only create one line and reuse it.
	private SourceDataLine _outputLine; 
	private boolean _isRunning;
	private boolean _isDone;
	private boolean _playRequested;
	private InputStream _bitStream;
	private PlayAudioListener _listener;

	private AtomicBoolean _runInitializer;
	private int _initIndex;

	/**
	 * Simple constructor
	 * @param audioData audio data ogg format
	 * @param listener listener to send events to.
	 */
	public AudioPlayer(AudioData[] audioData, PlayAudioListener listener) {
		_audioData = audioData;
		_audioDataPlayer = new AudioDataPlayer[_audioData.length];
		_currentPlayer = null;
		_outputLine = null;
		_listener = listener;
		_bitStream = null;
		_isRunning = false;
		_runInitializer = new AtomicBoolean(true);
		_initIndex = -1;

		//start a thread to initialize the next audio clip ahead of playback
		new Thread(this).start();
		// a thread pool job to actually do the work of playing
		ThreadPool.getInstance().scheduleJob((ThreadJob) this);

	}

	/**
	 * Start playing the pulled audio stream in a separate thread.
	 * @param time time to start playing back at
	 */
	public void play(long time) {
		// make sure that the time requested is in range of the current data and
		// package that is being played
		if (_isRunning) {
			// A time inside the range being played is ignored; only one outside it stops and
			// restarts playback.
			if (time<_startRange || time>_stopRange) {
				stop();
				synchronized (this) {
					_currentTime = time;
					_playRequested = true;
					notify(); // start writing to line
				}
			}
		} else {
			synchronized (this) {
				_currentTime = time;
				_playRequested = true;
				notify(); // start writing to line
			}
		}
	}

	public void play(long time, boolean realign) {
		if (realign) {
			stop();
		}
		play(time);
	}

	/**
	 * Informs the player that a video picture has been updated in the
	 * cache So that it can update it's data. The caller does not have to worry about whether
	 * or not the audio player has started or finished, this method determines that.
	 * @param time time that is associated with the cache update
	 * @param audioData ogg data from the cache
	 */
	public void cacheUpdate(long time, byte[] audioData) {

		for (int i = 0; i < _audioData.length; i++) {
			if (_audioData[i].getTime() == time) {
				if (_audioDataPlayer[i] != null) {
					_audioDataPlayer[i].setRawData(audioData);
				}
				break;
			}
		}

	}

	/**
	 * Stop the thread that is playing from the cache by setting the running flag to
	 * false, and then telling the stream reader to stop
	 */
	public void stop() {
		if (_currentPlayer != null) {
			_isRunning = false;
			_currentPlayer.stop();
		}
		// stop all sound
		if (_outputLine != null) {
			_outputLine.flush();
		}
	}

	/**
	 * Must be called to clean up references.
	 * After this is done the player will not be usable anymore.
	 */
	public void done() {
		_isDone = true;
		_runInitializer.set(false);
		synchronized (_runInitializer) {
			_runInitializer.notify();
		}
		stop();
		if (_outputLine != null) {
			_outputLine.close();
		}

		synchronized (this) {
			notify();
		}
	}

	/* (non-Javadoc)
	 * @see com.calvator.threadsched.ThreadJob#getKey()
	 */
	public String getKey() {
		// can't be a single threaded job or we can't stop this
		return "";
	}

	/* (non-Javadoc)
	 * @see com.calvator.threadsched.ThreadJob#doJob()
	 */
	public void doJob() {
		_isDone = false;
		while (!_isDone) {
			try {
				synchronized (this) {
					// ready to be notified
					while (!_playRequested && !_isDone) {
						wait();
					}
					_playRequested = false;
					if (!_isDone) { // we can be woken from our waiting
						// state while finishing, we wouldn't want to play a stream
						// as we are trying to finish and clean up
						// the references
						_isRunning = true;

						// find the index to start with
						_startRange = 0;
						_stopRange = 0;
						int index = -1;

						// get the first selection to play
						for (int i = 0; i < _audioData.length; i++) {
							// see if the time is encapsulated by that of the clip
							if (_audioData[i].getTime() <= _currentTime && _currentTime <= _audioData[i].getTime() + _audioData[i].getDuration()) {

								// initialize the end of the start range
								_startRange = _audioData[i].getTime();
								_stopRange = _startRange + _audioData[i].getDuration();

								_audioDataPlayer[i] = new AudioDataPlayer(_audioData[i], _outputLine, null);
								// The first player opens the shared line, which all later players
								// reuse.
								if (_outputLine == null) {
									_audioDataPlayer[i].initialize();
									_outputLine = _audioDataPlayer[i].getOutputLine();
								}

								// include all other _audioData that are in the range
								for (int j = i + 1; j < _audioData.length; j++) {
									// a gap of under 500 ms keeps the audio continuous
									if (Math.abs(_stopRange - _audioData[j].getTime()) < 500) {

										_stopRange = _audioData[j].getTime() + _audioData[j].getDuration();

										_audioDataPlayer[j] = new AudioDataPlayer(_audioData[j], _outputLine, null);

									}
								}

								// we have a file that includes the requested time
								index = i;
								break;
							}
						}

						if (index != -1 && _isRunning) {
							for (int i = index; _isRunning && i < _audioData.length; i++) {
								// Playback stops at the first clip not yet cached or past the
								// chained range.
								if (!_audioData[i].isInCache() || (_audioData[i].getTime() >= _stopRange)) {
									break;
								}
								// there is a initialization thread that will be initializing the next audio file
								_currentPlayer = _audioDataPlayer[i];
								if (_currentPlayer != null) {
									// player can be null if we recently moved on to the
									// next one
									if (!_currentPlayer.isInitialized()) {
										_currentPlayer.initialize();
									}

									// Let the initializer know that it can run
									synchronized (_runInitializer) {
										// prep the next file
										_initIndex = i + 1;
										_runInitializer.notify();
									}

									// play the data
									_currentPlayer.play(_currentTime);

									// we don't need the time anymore
									_currentTime = 0;
								}

								_audioDataPlayer[i] = null; // we don't want extra
								// references around
							}
						}
						_isRunning = false;

					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void cleanup() {
		if (_outputLine != null && _outputLine.isOpen()) {
			_outputLine.stop();
			_outputLine.close();
		}
		_outputLine = null;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 * the thread that sits around and makes sure that the next audio file is initialized
	 * for playback so that there is no skipping at the end of the file.
	 */
	public void run() {
		// Each wake-up initializes at most the clip at the index set by the playing job, if cached
		// and with a player.
		while (_runInitializer.get()) {
			try {
				synchronized (_runInitializer) {
					_runInitializer.wait();
					if (_runInitializer.get()) {
						int index = _initIndex;
						if (index != -1 && index < this._audioData.length && this._audioData[index].isInCache()) {
							AudioDataPlayer player = this._audioDataPlayer[index];
							if (player != null) {
								// initialization can take a while, so it is done
								// in this separate thread.
								if (!player.isInitialized()) {
									player.initialize();
								}
							}
						}
					}
				}
			} catch (InterruptedException e) {
				// re-check the running flag
			}
		}
	}

}
