/*
 * Plays a clip of timed JPEG pictures, held in a Cache, as a movie inside a Swing panel, with
 * optional audio, a position slider, a picture spinner and speed buttons. showMovie asks the cache
 * for clip info; cacheUpdate then sets the clip start and duration, configures the controls and
 * fetches the pictures, and later image and audio events either wake the playback thread, redraw a
 * paused picture or feed the AudioPlayer. Pressing Play schedules doJob on the ThreadPool, which
 * steps through the pictures, decodes each with the JpegDecoder, sleeps for the gap to the next
 * picture scaled by the speed, and pushes slider, spinner and time label updates to the event
 * thread through run. The playback thread and the event-thread handlers share the index, time and
 * flag fields and coordinate with wait and notify on this viewer's monitor. dispose sets the done
 * flag and notifies so the playback loop can end.
 */
package com.calvator.movie;

import com.apc.isxc.jpeg.JpegDecoder;
import com.calvator.nls.NLS;
import com.calvator.threadsched.ThreadJob;
import com.calvator.threadsched.ThreadPool;
import com.calvator.util.Preferences;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.ImageMgr;
import com.calvator.widgets.NBCheckBoxMenuItem;
import com.calvator.widgets.NBMenu;
import com.calvator.widgets.NBMenuItem;
import com.calvator.widgets.NBSpinner;
import com.calvator.widgets.PictureChooser;
import com.zookitec.event.EventInitializer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;

/**
 * Displays a series of JPEG pictures as a movie and optionally plays the audio.
 */

public class MovieViewer extends JPanel implements CacheListener, Runnable, ThreadJob
{

    /**
     * Preference keys under which the Loop, Play Audio and Skip Gaps menu choices are stored, read
     * in init and written by the item handlers.
     */
    private static final String LOOP_VIDEO = "loopVideo";
    private static final String PLAY_AUDIO = "playVideo";
    private static final String SKIP_GAPS = "skipGaps";

    private JButton _playButton;
    private JButton _slowButton, _fastButton;
    private JButton _endButton, _beginButton;
    private ClipSlider _clipSlider;
    private NBSpinner _clipSpinner;
    private JLabel _spinnerLabel, _picCountLabel;
    private JLabel _timeLabel;
    private JLabel _progressLabel;
    private DateFormat _df;

    private JScrollPane _scrollPane;
    private JComponent _controlPane;

    private MovieImagePanel _imagePanel;

    private Cache _cache;

    private NBCheckBoxMenuItem _loopItem;
    private NBCheckBoxMenuItem _playAudioItem;
    private NBCheckBoxMenuItem _skipGapsItem;
    private NBMenuItem _writeImageItem;
    private SaveAudioAction _audioAction;

    private JpegDecoder _decoder;

    private MovieData[] _movieData;
    private AudioData[] _audioData;
    private AudioPlayer _audioPlayer;

    private boolean _isDone;
    private boolean _isRunning;
    private boolean _isPlaying;
    private boolean _wasPlaying;
    /**
     * True while the picture at _currentTime is not yet decoded; doJob blocks on the monitor while
     * it is set, and the CLIP_IMAGE_AVAILABLE branch of cacheUpdate clears it and notifies.
     */
    private boolean _waitingForCache;
    /**
     * Guards for the change handlers: code that moves the slider or spinner itself sets these
     * false first so the handlers ignore the change, then sets them true again; both start false
     * so nothing reacts before clip data arrives.
     */
    private boolean _userMovedSlider;
    private boolean _userMovedSpinner;
    private boolean _firstSliderMove;
    /**
     * Set by every user navigation (slider, spinner, begin, end); doJob clears it before sleeping,
     * and if it becomes true again the long-gap sleep loop stops early and drift correction is
     * skipped.
     */
    private boolean _adjustingLoc;
    private boolean _playAudio;

    /**
     * Index into _movieData of the picture shown; -1 means none has been shown yet.
     */
    private int _currentIndex;

    private Dimension _imageSize;

    private long _currentTime;
    private long _clipDuration;
    private long _clipStart;

    /**
     * When true the next played picture becomes the new reference point for drift correction
     * instead of being corrected against an old one.
     */
    private boolean _firstFrame;
    /**
     * Playback multiplier changed by doubling or halving, kept between 0.0625 and 16; sleeps are
     * divided by it and audio only plays at exactly 1.0.
     */
    private double _speed;

    private NBMenu _encodeMenu;

    private Icon _playIcon;
    private Icon _pauseIcon;

    /**
     * Constructor.
     */

    public MovieViewer(int width, int height, CacheLoader cl)
    {
        // Delegates with no host, IP or location, so buildPanel adds no info rows.
        this(width, height, cl, null, null, null);
    }


    public MovieViewer(int width, int height, CacheLoader cl, String host, String ip, String loc)
    {
        // Starts with no layout manager; buildPanel installs a BorderLayout.
        super(null);

        _imageSize = new Dimension(width, height);

        _cache = new Cache(cl);
        _audioPlayer = null;
        _cache.addCacheListener(this);

        // Must be created before init, which gives _decoder.getImage() to the image panel as its
        // initial picture.
        _decoder = new JpegDecoder(width, height);

        init(host, ip, loc);
    }

    /**
     * Only requests clip info; nothing is shown until the cache reports CLIP_DATA_AVAILABLE to
     * cacheUpdate.
     */
    public void showMovie(long start, long end)
    {
        _cache.fetchClipInfo(start, end, null);
    }

    /**
     * Sets the image on the label
     *
     * @param image the new image.
     */

    protected void resetImageLabelImage(Image image)
    {
        // doJob decodes pictures on a pool thread, so the resize and pack in parentPack are moved
        // onto the event thread when needed.
        if (SwingUtilities.isEventDispatchThread())
        {
            parentPack(image);
        }
        else
        {
            SwingUtilities.invokeLater(new Runnable(){
                public void run() { parentPack(image); }});
        }
    }

    private void parentPack(Image image)
    {
        // Compared before _imageSize is overwritten; only a change of size triggers the
        // preferred-size update and the repacking of the window.
        boolean sizeChanged = image.getWidth(null) != _imageSize.width ||
                image.getHeight(null) != _imageSize.height;

        _imageSize.width = image.getWidth(null);
        _imageSize.height = image.getHeight(null);

        _imagePanel.setImage(image, false);

        // A dialog is preferred over a frame; when neither is found the image is set but no layout
        // work is done.
        Window parent = GuiUtils.findParentDialog(this);
        if (parent == null)
            parent = GuiUtils.findParentFrame(this);
        if (parent != null) {

            if (sizeChanged)
                _imagePanel.setPreferredSize(_imageSize);

            _imagePanel.invalidate();

            if (parent instanceof JDialog)
                ((JDialog)parent).getContentPane().invalidate();

            if (sizeChanged) {
                // Packs once, revalidates the scroll and control panes for the new picture size,
                // then packs again so the window takes their recomputed sizes.
                parent.pack();

                _scrollPane.revalidate();
                _controlPane.revalidate();
                parent.pack();
            }
        }
    }


    private void init(String host, String ip, String loc)
    {
        _isDone = false;
        _isRunning = false;
        _isPlaying = false;

        // Starts true so the first arriving picture goes through the waiting branch of
        // cacheUpdate, which draws it and clears the loading message.
        _waitingForCache = true;
        _userMovedSlider = false;
        _userMovedSpinner = false;
        _firstSliderMove = true;
        _adjustingLoc = false;

        _currentIndex = -1;

        _clipDuration = 0;
        _clipStart = 0;

        _speed = 1.0;
        _firstFrame = true;

        _imagePanel = new MovieImagePanel(_decoder.getImage());
        _imagePanel.setMessage(NLS.tr("movie.loading"));
        _imagePanel.setDrawBlackFrame(true);

        // Bounds of one picture until cacheUpdate sets the maximum to the number of pictures in
        // the clip.
        _clipSpinner = new NBSpinner(1, 1, 1, 1);

        _loopItem = new NBCheckBoxMenuItem(NLS.tr("movie.loop"), 1000);
        _playAudioItem = new NBCheckBoxMenuItem(NLS.tr("movie.audio"), 1001);
        _skipGapsItem = new NBCheckBoxMenuItem(NLS.tr("movie.skip"), 1002);
        _writeImageItem = new NBMenuItem(NLS.tr("movie.writeImage"), 2000);
        _writeImageItem.setEnabled(false);

        // Loop and Play Audio default to on and Skip Gaps to off when no preference has been
        // saved.
        if (Preferences.getInstance().getBoolean(LOOP_VIDEO, true))
            _loopItem.setSelected(true);

        if (Preferences.getInstance().getBoolean(PLAY_AUDIO, true))
            _playAudioItem.setSelected(true);

        if (Preferences.getInstance().getBoolean(SKIP_GAPS, false))
            _skipGapsItem.setSelected(true);

        _df = new SimpleDateFormat();

        addPopupMenuItem(_loopItem);
        addPopupMenuItem(_playAudioItem);
        addPopupMenuItem(_skipGapsItem);
        addPopupMenuItem(_writeImageItem);

        // Cached copy of the Play Audio choice read by doJob on the playback thread; kept in step
        // by the Play Audio handler.
        _playAudio = _playAudioItem.isSelected();

        // hidden until audio data arrives from the cache

        _playAudioItem.setVisible(false);

        _picCountLabel = new JLabel("          ");
        _timeLabel = new JLabel("00:00:00");
        _timeLabel.setFont(GuiUtils.FONT_BOLD);
        _timeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        _timeLabel.setBorder(new EmptyBorder(0, 0, 15, 0));
        _spinnerLabel = new JLabel(NLS.tr("movie.picture"));

        _playIcon = IconUtils.createPlayIcon();
        _pauseIcon = IconUtils.createPauseIcon();

        _playButton = new JButton(_playIcon);
        _slowButton = new JButton(IconUtils.createSlowIcon());
        _fastButton = new JButton(IconUtils.createFastIcon());
        _endButton = new JButton(IconUtils.createSkipForwardIcon());
        _beginButton = new JButton(IconUtils.createSkipBackwardIcon());

        GuiUtils.setButtonsToSameWidth(
                new JButton[] { _playButton, _slowButton, _fastButton, _beginButton, _endButton });

        _clipSlider = new ClipSlider();
        _clipSlider.setUI(new ClipSliderUI());

        _slowButton.setToolTipText(NLS.tr("movie.slow"));
        _fastButton.setToolTipText(NLS.tr("movie.fast"));
        _playButton.setToolTipText(NLS.tr("movie.play"));
        _beginButton.setToolTipText(NLS.tr("movie.beginning"));
        _endButton.setToolTipText(NLS.tr("movie.ending"));

        // Navigation stays disabled until cacheUpdate finds more than one picture in the clip.
        _playButton.setEnabled(false);
        _beginButton.setEnabled(false);
        _endButton.setEnabled(false);

        buildPanel(host, ip, loc);

        // Sets the play icon and disables the speed buttons before the handler methods are
        // attached by EventInitializer on the next line, which needs every component to exist
        // first.
        updateControlState(_isPlaying);

        // add the class as an event listener
        EventInitializer.addEventListeners(this);
    }


    /*
     * @see com.calvator.movie.CacheListener#cacheUpdate(com.calvator.movie.CacheEvent)
     */

    @SuppressWarnings("synthetic-access")
    public void cacheUpdate(CacheEvent ce)
    {
        // Handles three kinds of cache event: clip info ready, a picture arrived, and audio
        // arrived.
        if (ce.getCacheOperation() == CacheEvent.CLIP_DATA_AVAILABLE)  {

            // Clip start and duration come from the first and last picture times; for times 1000,
            // 4000 and 9000 the start is 1000 and the duration 8000. An empty or missing array
            // returns early and leaves the controls disabled.
            _movieData = _cache.getMovieData();
            if (_movieData == null || _movieData.length <= 0)
                return;

            _clipStart = _movieData[0].getTime();
            _clipDuration = _movieData[_movieData.length-1].getTime() - _clipStart;
            _currentTime = _clipStart;

            // Control updates run on the event thread; turning the guard flags on at the end is
            // what first lets user moves of the slider and spinner take effect.
            Runnable r = new Runnable() {

                public void run() {
                    _clipSpinner.setIntMinimum(1);
                    _clipSpinner.setIntMaximum(_movieData.length);
                    _picCountLabel.setText(NLS.tr("movie.count", new Integer(_movieData.length)));

                    // A single picture gives nothing to play or navigate, so the buttons stay
                    // disabled.
                    boolean enable = (_movieData.length > 1);

                    _clipSlider.setVideoData(_movieData);
                    _playButton.setEnabled(enable);
                    _beginButton.setEnabled(enable);
                    _endButton.setEnabled(enable);

                    _userMovedSlider = true;
                    _userMovedSpinner = true;
                    }
                };
            SwingUtilities.invokeLater(r);

            // fetch the pictures for the whole clip

            _cache.fetchClip(_clipStart, _clipStart + _clipDuration);

        } else {
            // While waiting, the picture is drawn when it is the requested one or is already
            // cached; the decode runs on the event thread and this cache thread blocks until it
            // finishes, then notify wakes a doJob blocked in its wait loop.
            if (ce.getCacheOperation() == CacheEvent.CLIP_IMAGE_AVAILABLE) {

                // Any other arrival while waiting only repaints the slider.
                if (_waitingForCache) {

                    if (ce.getCacheTime() == _currentTime || _cache.containsPicture(_currentTime)) {
                        Runnable r = new Runnable() {
                            public void run() {
                                try {
                                    MovieFrame frame = _cache.getMovieFrame(_currentTime, true);

                                    setTime(_currentTime);
                                    updateImageWithMovieFrame(frame);

                                    _waitingForCache = false;
                                    showWaiting(false);

                                    if (!_isPlaying)
                                        _writeImageItem.setEnabled(true);

                                    synchronized (MovieViewer.this) {
                                        MovieViewer.this.notify();
                                    }

                                } catch (NotInCacheException nice) { }
                            }
                            };
                        invokeAndWait(r);

                    } else
                        _clipSlider.repaint();

                } else if (!_isPlaying) {
                    // While paused, a picture that arrives for the current time is drawn; this
                    // completes a slider release onto a picture that was not yet cached.
                    _clipSlider.repaint();

                    if (ce.getCacheTime() == _currentTime) {
                        Runnable r = new Runnable() {
                            public void run() {
                                try {
                                    MovieFrame frame = _cache.getMovieFrame(_currentTime, true);

                                    showWaiting(false);
                                    updateImageWithMovieFrame(frame);
                                    _writeImageItem.setEnabled(true);

                                } catch (NotInCacheException nice) { }
                            }
                            };
                        invokeAndWait(r);
                    }
                }

            } else if (ce.getCacheOperation() == CacheEvent.CLIP_AUDIO_AVAILABLE)  {

                    // The player is created once, checked again under the monitor so two audio
                    // events cannot both create one; later events hand the audio for their time to
                    // the existing player.
                    _audioData = _cache.getAudioData();

                    if (_audioData != null && _audioPlayer == null) {
                        synchronized (this) {
                            if (_audioPlayer == null) {
                                // The Save Audio item is built on the event thread, since it looks
                                // up the parent dialog and changes the popup menu.
                                _playAudioItem.setVisible(true);

                                _audioPlayer = new AudioPlayer(_audioData, null);

                                Runnable r = new Runnable() {
                                    public void run() {
                                        _audioAction = new SaveAudioAction(GuiUtils.findParentDialog(MovieViewer.this));
                                        _audioAction.setAudioLoader(_cache);
                                        NBMenuItem saveAudio = new NBMenuItem(_audioAction, 2002);
                                        addPopupMenuItem(saveAudio);
                                        }
                                    };
                                SwingUtilities.invokeLater(r);
                            }
                        }
                    } else if (_audioPlayer != null) {
                        try {
                            _audioPlayer.cacheUpdate(ce.getCacheTime(), _cache.getAudio(ce.getCacheTime()));
                        } catch (NotInCacheException nice) { }
                    }
            }
        }
    }


   /**
    * Add a MenuItem to the Popup Menu
    */

    public void addPopupMenuItem(JMenuItem item)
    {
        // Items go into the image panel's popup menu, which is where all the viewer's menu choices
        // live.
        _imagePanel.addPopupMenuItem(item);
    }


    /**
     * Set the Encoding sub-menu
     */

    public void setEncodeSubMenu(NBMenu mnuEncode)
    {
        // Kept so getEncodeSubMenu can return it and also added to the image panel's popup.
        _encodeMenu = mnuEncode;
        _imagePanel.addPopupMenu(_encodeMenu);
    }

    public NBMenu getEncodeSubMenu()
    {
        return _encodeMenu;
    }



    /**
     * Sync the Play button state with the play status.
     */

    private void updateControlState( final boolean isPlaying)
    {
        // Uses the parameter rather than _isPlaying so the icon matches the state the caller is
        // switching to, even before the field changes; the speed buttons are usable only while
        // playing.
        Runnable runnable = new Runnable() {

            public void run() {

                if (isPlaying) {
                    _playButton.setIcon(_pauseIcon);
                    _playButton.setToolTipText(NLS.tr("movie.pause"));

                } else {
                    _playButton.setIcon(_playIcon);
                    _playButton.setToolTipText(NLS.tr("movie.play"));

                }

                _fastButton.setEnabled(isPlaying);
                _slowButton.setEnabled(isPlaying);
                }
            };

        if (SwingUtilities.isEventDispatchThread())
            runnable.run();
        else
            SwingUtilities.invokeLater(runnable);
    }


    /**
     * Clean up any resources the viewer is using.
     */

    public void dispose()
    {
        // _isDone is set before the notify so a doJob blocked in wait wakes, sees it and leaves
        // its loop.
        _isDone = true;
        synchronized (this) {
            this.notify();
        }

        if (_audioAction != null) {
            _audioAction.dispose();
            _audioAction = null;
        }

        if (_audioPlayer != null) {
            _audioPlayer.done();
            _audioPlayer = null;
        }

        // The listener is removed before the cache is disposed, and _cache is nulled; doJob's wait
        // loop checks for null before using it.
        if (_cache != null) {
            _cache.removeCacheListener(this);
            _cache.dispose();
            _cache = null;
        }

        removeAll();
    }


    /**
     * Show the picture at the given time.
     *
     * @param    currentTime     the time of interest in milliseconds.
     */
   void setCurrentTime(long currentTime)
   {
       // Picks the first picture whose time is at or after the requested time, or the last picture
       // if none is. With times 1000, 4000, 9000: 3500 gives index 1, 5000 gives index 2, and
       // 12000 gives index 2 with a negative delta.
       int frameToShow = -1;

       if (_movieData != null) {
           for (int i=0; i<_movieData.length; i++) {
               frameToShow = i;
               if (currentTime <= _movieData[i].getTime())
                   break;
           }

           // More than one second to the chosen picture means the requested time falls in a gap,
           // so a black frame is drawn; for 5000 above the delta is 4000. Otherwise the cached
           // picture is shown, or a black frame if it is not cached.
           if (frameToShow != -1) {
               long timeDelta = _movieData[frameToShow].getTime() - currentTime;
               _currentTime = _movieData[frameToShow].getTime();
               _currentIndex = frameToShow;

               // The spinner moves without its handler reacting, which would otherwise jump
               // playback and pause it.
               _userMovedSpinner = false;
               _clipSpinner.setIntValue(_currentIndex + 1);
               _userMovedSpinner = true;

               if (timeDelta > 1000) {
                   _imagePanel.setDrawBlackFrame(true);

               } else {
                   try {
                       MovieFrame frame = _cache.getMovieFrame(_currentTime, true);
                       updateImageWithMovieFrame(frame);

                   } catch (NotInCacheException nice) {
                       _imagePanel.setDrawBlackFrame(true);
                   }
               }

           }

           // The label shows the requested time, not the picture's time, so it moves smoothly
           // while dragging through a gap.
           setTime(currentTime);
        }
    }


    /**
     * Builds the user interface panel.
     */

    private void buildPanel(String host, String ip, String loc)
    {
        _scrollPane = new JScrollPane(_imagePanel);
        _scrollPane.setBorder(null);

        this.setLayout(new BorderLayout(4, 0));

        FormPanel infoPanel = new FormPanel();

        // Each info row is added only for a non-empty value, so the top panel may be empty.
        if (host != null && host.length() > 0)
            infoPanel.addRow(GuiUtils.createBoldLabel(NLS.getString("movie.host")), new JLabel(host, JLabel.LEFT), true);

        if (ip != null && ip.length() > 0)
            infoPanel.addRow(GuiUtils.createBoldLabel(NLS.getString("movie.ipaddress")), new JLabel(ip, JLabel.LEFT), true);

        if (loc != null && loc.length() > 0)
            infoPanel.addRow(GuiUtils.createBoldLabel(NLS.getString("movie.location")), new JLabel(loc, JLabel.LEFT), true);

        JPanel topPanel = new JPanel(new BorderLayout());
        topPanel.add(infoPanel, BorderLayout.WEST);

        // The progress icon is shown from the start, while the clip is loading.
        _progressLabel = new JLabel(ImageMgr.getImage("/com/calvator/gui/images/processing.gif"));
        topPanel.add(_progressLabel, BorderLayout.EAST);

        this.add(topPanel, BorderLayout.NORTH);
        this.add(_scrollPane, BorderLayout.CENTER);

        _controlPane = createControlPanel();
        this.add(_controlPane, BorderLayout.SOUTH);
    }


    /**
     * Builds the control panel: the time label and slider above,
     * the picture spinner and playback buttons below.
     */

    private JComponent createControlPanel()
    {
        // Time label and slider on top; spinner with picture count and the five buttons below.
        Box box = Box.createVerticalBox();

        JPanel north = new JPanel(new BorderLayout());
        north.add(_timeLabel, BorderLayout.WEST);
        north.add(_clipSlider, BorderLayout.CENTER);
        north.setBorder(new EmptyBorder(0, 0, 15, 0));
        box.add(north);

        JPanel south = new JPanel(new BorderLayout());
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        buttonPanel.add(_beginButton);
        buttonPanel.add(_slowButton);
        buttonPanel.add(_playButton);
        buttonPanel.add(_fastButton);
        buttonPanel.add(_endButton);

        Box spinnerBox = Box.createHorizontalBox();
        spinnerBox.add(_spinnerLabel);
        spinnerBox.add(Box.createHorizontalStrut(3));
        spinnerBox.add(_clipSpinner);
        spinnerBox.add(Box.createHorizontalStrut(3));
        spinnerBox.add(_picCountLabel);

        south.add(spinnerBox, BorderLayout.WEST);
        south.add(buttonPanel, BorderLayout.CENTER);
        box.add(south);

        return box;
    }


    /**
     * Handles the user clicking the Play button
     *
     * @param ev the ActionEvent.
     */

    private void _playButton_actionPerformed(ActionEvent ev)
    {
        // Toggles playback. If doJob is already running (paused or waiting), flags are set and
        // notify wakes it; otherwise a new job is scheduled and doJob sets the flags itself.
        boolean play = !_isPlaying;
        updateControlState(play);

        if (play) {
            _writeImageItem.setEnabled(false);
            synchronized (this) {
                _firstFrame = true;

                if (_isRunning) {
                    _isPlaying = true;
                    // Cleared so the wait loop in doJob does not hold back the resumed playback.
                    _waitingForCache = false;

                    // Resuming always returns to normal speed.
                    _speed = 1.0;
                    _imagePanel.setSpeed(_speed);

                    // Past the end, playback wraps to the first picture.
                    if (_currentIndex >= _movieData.length)
                        _currentIndex = 0;

                    notify();
                } else
                    ThreadPool.getInstance().scheduleJob(this, null, Thread.NORM_PRIORITY);
            }

        } else {
            // Pausing: if a picture was still awaited the progress icon is hidden, otherwise the
            // shown picture can be saved.
            _isPlaying = false;

            if (_audioPlayer != null)
                _audioPlayer.stop();

            if (_waitingForCache)
                showWaiting(false);
            else
                _writeImageItem.setEnabled(true);
        }
    }


    /**
     * Stops audio and marks playback paused without notifying; doJob notices on its next check of
     * _isPlaying.
     */
    public void stopPlayback()
    {
        if (_audioPlayer != null)
            _audioPlayer.stop();

        _isPlaying = false;
        _firstFrame = true;

        updateControlState(_isPlaying);
    }


    /**
     * Goto the first image of the movie
     */

    private void _beginButton_actionPerformed(ActionEvent ev)
    {
        // Jumps to the first picture; the guard flags keep the slider and spinner handlers from
        // reacting to these programmatic moves, and _adjustingLoc stops any long sleep in doJob.
        if (_movieData != null) {
            if (_audioPlayer != null)
                _audioPlayer.stop();

            _adjustingLoc = true;
            _firstFrame = true;

            _currentIndex = 0;
            _currentTime = _movieData[0].getTime();

            _userMovedSlider = false;
            _userMovedSpinner = false;

            _clipSlider.setValue(0);
            _clipSpinner.setIntValue(1);

            _userMovedSlider = true;
            _userMovedSpinner = true;

            try {
                MovieFrame frame = _cache.getMovieFrame(_currentTime, true);
                updateImageWithMovieFrame(frame);

            } catch (NotInCacheException nice) {
                _imagePanel.setDrawBlackFrame(true);
            }

            setTime(_currentTime);
        }
    }

    /**
     * Goto the last image of the movie
     */

    private void _endButton_actionPerformed(ActionEvent ev)
    {
        // Jumps to the last picture, moving only the slider under its guard.
        if (_movieData != null) {
            if (_audioPlayer != null)
                _audioPlayer.stop();

            _adjustingLoc = true;
            _firstFrame = true;

            _currentIndex = _movieData.length - 1;
            _currentTime = _movieData[_currentIndex].getTime();

            _userMovedSlider = false;
            _clipSlider.setValue(_clipSlider.getMaximum());
            _userMovedSlider = true;

            try {
                MovieFrame frame = _cache.getMovieFrame(_currentTime, true);
                updateImageWithMovieFrame(frame);

            } catch (NotInCacheException nice) {
                _imagePanel.setDrawBlackFrame(true);
            }

            setTime(_currentTime);
        }
    }


    /**
     * Updates the panel with the given movie frame. If the current decoder cannot
     * decode the bytes, a new decoder is created from them and the panel is resized;
     * an empty frame shows the "no image" message.
     */

    private void updateImageWithMovieFrame(MovieFrame frame)
    {
        // Uses the frame's length rather than the array length, since doJob reuses one MovieFrame
        // whose buffer may hold more than the current picture.
        byte[] bytes = frame.getBytes();
        int length = frame.getLength();

        if (length > 0) {
            // A successful decode writes into the decoder's existing image, which the panel
            // already displays, so a repaint is enough.
            if (_decoder.decode(bytes, 0, length)) {
                _imagePanel.setDrawBlackFrame(false);
                _imagePanel.setMessage(null);
                _imagePanel.repaint();

            } else {
                // When decoding fails, a new decoder is built from the bytes and its image is
                // handed to the panel with a resize; any exception is swallowed and the previous
                // picture stays on screen.
                try {
                    _decoder = new JpegDecoder(bytes);
                    _decoder.decode(bytes, 0, length);
                    resetImageLabelImage(_decoder.getImage());

                } catch (Exception e) { }
            }

        } else {
            _imagePanel.setMessage(NLS.tr("movie.noImage"));
            _imagePanel.setDrawBlackFrame(true);
            _imagePanel.repaint();
        }
    }


    private void updateImage(byte[] imageBuffer)
    {
          // Same steps as updateImageWithMovieFrame but the whole array is taken as the picture.
          if (imageBuffer.length > 0) {
               if (_decoder.decode(imageBuffer, 0, imageBuffer.length)) {
                    _imagePanel.setDrawBlackFrame(false);
                    _imagePanel.setMessage(null);
                    _imagePanel.repaint();
               }
               else {
                    try {
                         _decoder = new JpegDecoder(imageBuffer);
                         _decoder.decode(imageBuffer, 0, imageBuffer.length);
                         resetImageLabelImage(_decoder.getImage());
                    }
                    catch (Exception e) { }
               }
          }
          else {
               _imagePanel.setMessage(NLS.tr("movie.noImage"));
               _imagePanel.setDrawBlackFrame(true);
               _imagePanel.repaint();
          }
    }


    /**
     * Invokes when the user clicks 'Faster'.
     */

    private void _fastButton_actionPerformed(ActionEvent ev)
    {
        // Doubling from 1.0 reaches 2, 4, 8 and 16, after which the speed no longer changes; audio
        // stops whenever the speed is not exactly 1.0 because doJob plays audio only at normal
        // speed.
        if (_speed < 16.0) {
            _speed = _speed * 2;
            _imagePanel.setSpeed(_speed);
            _imagePanel.repaint();
        }

        if (_audioPlayer != null && _speed != 1.0)
            _audioPlayer.stop();
    }


    /**
     * Invokes when the user clicks 'Slower'.
     */

    private void _slowButton_actionPerformed(ActionEvent ev)
    {
        // Halving from 1.0 reaches 0.5, 0.25, 0.125 and 0.0625; since sleeps are divided by the
        // speed, a 2000 ms gap at 0.5 takes 4000 ms.
        if (_speed > .0625) {
            _speed = _speed * 0.5;
            _imagePanel.setSpeed(_speed);
            _imagePanel.repaint();
        }

        if (_audioPlayer != null && _speed != 1.0)
            _audioPlayer.stop();
    }


    /**
     * Handles the user moving the slider. We set the current imageIndex and time here, but
     * we use the thread to actually display the image.
     */

    private void _clipSlider_stateChanged(ChangeEvent e)
    {
        // Pauses playback during a drag, remembering on the first event whether it was playing,
        // and restores that state when the drag ends.
        if (_userMovedSlider) {
            if (_audioPlayer != null)
                _audioPlayer.stop();

            _adjustingLoc = true;
            _firstFrame = true;

            if (_firstSliderMove) {
                _wasPlaying = _isPlaying;
                _firstSliderMove = false;
            }

            _isPlaying = false;

            // Maps the slider to clip time: a value of 250 on a maximum of 1000, with start 1000
            // and duration 8000, gives 1000 + 0.25 × 8000 = 3000.
            double currentTime = _clipSlider.getValue();
            currentTime /= _clipSlider.getMaximum();
            currentTime *= _clipDuration;
            currentTime += _clipStart;
            setCurrentTime((long)currentTime);

            // The last event of a drag restores the play state and notifies so a waiting doJob
            // continues from the new position.
            if (!_clipSlider.getValueIsAdjusting()) {
                _firstSliderMove = true;
                _isPlaying = _wasPlaying;

                synchronized (this) {
                    this.notify();
                }

                updateControlState(_isPlaying);

                // When paused on a picture that is not cached, it is requested from the cache and
                // Save Image is disabled until cacheUpdate draws it.
                if (!_isPlaying && _movieData != null) {
                    // update the image to the current slider position

                    if (!_movieData[_currentIndex].isInCache()) {
                        try {
                            _writeImageItem.setEnabled(false);
                            _cache.getMovieFrame(_currentTime, false);
                        } catch (NotInCacheException nice) { }
                    } else
                        _writeImageItem.setEnabled(true);
                }
            }
        }
    }

    /**
     * When the spinner changes value, we need to jump to that picture, and
     * update the slider
     *
     * @param ev A ChangeEvent.
     */

    private void _clipSpinner_stateChanged(ChangeEvent ev)
    {
        // Pauses playback through the play handler, then moves to the chosen picture; the spinner
        // is one-based, so value 1 is index 0.
        if (_userMovedSpinner) {
            _adjustingLoc = true;
            _firstFrame = true;

            if (_audioPlayer != null)
                _audioPlayer.stop();

            if (_isPlaying)
                _playButton_actionPerformed(null);

            _isPlaying = false;

            _currentIndex = _clipSpinner.getIntValue() - 1;

            if (_currentIndex < _movieData.length) {
                _currentTime = _movieData[_currentIndex].getTime();

                // Slider position is the picture's share of the clip: time 4000 with start 1000
                // and duration 8000 gives 0.375, so 375 on a maximum of 1000.
                double percent = (double)(_currentTime - _clipStart) / (double)_clipDuration;

                _userMovedSlider = false;
                _clipSlider.setValue((int)(percent * _clipSlider.getMaximum()));
                _userMovedSlider = true;

                try {
                    MovieFrame frame = _cache.getMovieFrame(_currentTime, true);
                    updateImageWithMovieFrame(frame);
                    _writeImageItem.setEnabled(true);

                } catch (NotInCacheException nice) {
                    _imagePanel.setDrawBlackFrame(true);
                    _writeImageItem.setEnabled(false);
                }

                setTime(_currentTime);
            }

            updateControlState(_isPlaying);
        }
    }


    /**
     * Handles the click of the 'Play Audio' item.
     *
     */

    private void _playAudioItem_actionPerformed(ActionEvent ev)
    {
        // Stores the choice and updates the cached flag read by doJob; turning it off stops any
        // audio in progress.
        Preferences.getInstance().putBoolean(PLAY_AUDIO, _playAudioItem.isSelected());

        _playAudio = _playAudioItem.isSelected();

        if (_audioPlayer != null && !_playAudio)
            _audioPlayer.stop();
    }



    /**
     * Handles the click of the 'Loop' item.
     *
     */

    private void _loopItem_actionPerformed(ActionEvent ev)
    {
        // Only stores the choice; doJob reads the item directly when it reaches the end.
        Preferences.getInstance().putBoolean(LOOP_VIDEO, _loopItem.isSelected());
    }


    /**
     * Handles the click of the 'Skip Gaps' item.
     *
     */

    private void _skipGapsItem_actionPerformed(ActionEvent ev)
    {
        // Only stores the choice; doJob reads the item directly for each gap.
        Preferences.getInstance().putBoolean(SKIP_GAPS, _skipGapsItem.isSelected());
    }


    /**
     * Handles the click of the 'Save Image' item.
     *
     */

    private void _writeImageItem_actionPerformed(ActionEvent ev)
    {
        // Saves whatever picture the decoder last produced, which is the one on screen.
        BufferedImage image = _decoder.getImage();

        if (image != null) {
            ImageIcon icon = new ImageIcon(image);
            PictureChooser chooser = new PictureChooser();
            chooser.setImagePreview(icon);

            int rc = chooser.showSaveDialog(this);

            File file = chooser.getSelectedFile();
            if (rc == PictureChooser.APPROVE_OPTION && file != null)
                chooser.saveFile();
        }

    }


    /**
     * Does the actual video animation of the dialog.
     */

    public void doJob()
    {
        // Without clip data there is nothing to play; _isRunning is cleared so the next Play
        // schedules a new job.
        if (_movieData == null || _movieData.length <= 0) {
            _isRunning = false;
            return;
        }

        boolean skippedGap = false;

        // picDelay is the time in ms until the next picture; indexClipTime and indexRealTime are
        // the clip and wall-clock times of the reference picture for drift correction; one
        // MovieFrame is refilled for every picture.
        long picDelay = 0;
        long indexClipTime = -1;
        long indexRealTime = -1;
        long start = System.currentTimeMillis();
        MovieFrame frame = new MovieFrame();

        // Set here rather than by the play handler, which only schedules this job.
        _isRunning = true;
        _isPlaying = true;

        // The index is incremented before each picture, so 0 becomes -1 to show the first picture;
        // a paused index k resumes at k + 1 because k was already shown.
        if (_currentIndex == 0)
            _currentIndex = -1;  // otherwise the increment doesn't work!

        while (!_isDone) {
            // Paused passes do not advance, so after a wait the same picture is handled again.
            if (_isPlaying)
                _currentIndex++;

            // Past the end: with Loop on, playback restarts at the first picture and run updates
            // the controls; otherwise the play handler switches to paused and the index is clamped
            // after the wait.
            if (_currentIndex >= _movieData.length) {
                if (_loopItem.isSelected()) {
                    if (_audioPlayer != null)
                        _audioPlayer.stop();

                   _firstFrame = true;
                   _currentIndex = 0;
                   _currentTime = _movieData[0].getTime();

                   invokeAndWait(this);

               } else {
                   _playButton_actionPerformed(null);
                   _isPlaying = false;
               }
            }

            // Sleeps on the monitor while paused or waiting for a picture; notify comes from Play,
            // the end of a slider drag, cacheUpdate or dispose. If the awaited picture is already
            // cached, waiting ends without sleeping.
            synchronized (this) {
                // sleep if we are not playing or we are waiting for
                // our current picture to come from the database

                while (!_isPlaying || _waitingForCache) {
                    if (_waitingForCache && _cache != null && _cache.containsPictureByIndex(_currentIndex)) {
                        _waitingForCache = false;
                        start = System.currentTimeMillis();
                        continue;

                    } else if (_isDone)
                        break;

                    try {
                        this.wait();
                      } catch (InterruptedException ignore) { }

                    start = System.currentTimeMillis();
                }
            }

            // paranoia: in case the user was at the end when we were sleeping

            if (_currentIndex >= _movieData.length)
                _currentIndex = _movieData.length - 1;

            // The shown time snaps to the picture's own time.
            _currentTime = _movieData[_currentIndex].getTime();

            if (!_isDone) {

                // updateMovieFrame throws NotInCacheException if the picture has not arrived,
                // which moves to the catch below.
                try {
                    // fill the frame with the current image

                    _cache.updateMovieFrame(_currentTime, false, frame);

                    // skippedGap tells the player that the gap before this picture was shortened
                    // by Skip Gaps.
                    if (_audioPlayer != null && _speed == 1.0 && _playAudio)
                        _audioPlayer.play(_currentTime, skippedGap);

                    skippedGap = false;

                    updateImageWithMovieFrame(frame);

                    // time until the next picture; the last picture is shown for one second

                    if (_currentIndex + 1 == _movieData.length)
                        picDelay = 1000;
                    else
                        picDelay = _movieData[_currentIndex + 1].getTime() - _movieData[_currentIndex].getTime();

                    // the slider or spinner sets "_adjustingLoc" again if the user
                    // moves it while we are sleeping below

                    _adjustingLoc = false;

                    // Pictures with equal times give no delay, so the next is shown at once.
                    if (picDelay > 0) {
                        // adjust the picDelay so that it is the time in millis
                        // we should sleep before showing the NEXT picture,
                        // taking into account how much real time has passed
                        // since the reference picture was shown

                        long now = System.currentTimeMillis();

                        // Corrects drift against the reference picture: if clip time advanced 1000
                        // ms but 1100 ms of real time passed, the offset is -100; for a 400 ms
                        // delay the limit is 120, so the delay becomes 300. An offset of -300
                        // would be capped at -120, giving 280.
                        if (!_adjustingLoc && _speed == 1.0 && !_firstFrame && _currentIndex > 0) {
                            // take into account loading images and the like

                            long clockOffset = (_currentTime - indexClipTime) - (now - indexRealTime);

                            long maxDelay = (long)(picDelay * .3);

                            // if the offset is bigger than 30% of the delay, that's too
                            // far from where it should be, just set the offset so that
                            // it's 30% of the delay

                            if (Math.abs(clockOffset) > maxDelay) {
                                if (clockOffset < 0)
                                    clockOffset = -maxDelay;
                                else
                                    clockOffset = maxDelay;
                            }

                            picDelay = picDelay + clockOffset;
                        } else {
                            // After a jump, the first picture, or any speed other than 1.0, this
                            // picture becomes the new reference and no correction is applied.
                            indexClipTime = _currentTime;
                            indexRealTime = now;
                        }

                        _firstFrame = false;

                        if (picDelay > 0) {
                            // Skip Gaps shortens any gap over a second to one second and flags it
                            // for the audio player.
                            if (picDelay > 1000 && _skipGapsItem.isSelected()) {
                                picDelay = 1000;
                                skippedGap = true;
                            }

                            // Gaps over a second are slept in steps of at most one second so the
                            // time label advances, a countdown can be shown, and pausing or
                            // navigating ends the wait. A 3500 ms gap sleeps 1000, 1000, 1000,
                            // then 500.
                            if (picDelay > 1000) {

                                long sleepTime = 0;
                                boolean firstLoop = true;

                                while (picDelay > 0 && _isPlaying && !_adjustingLoc) {
                                    // if the time is over a second, we update the
                                    // label, and also allow the _isPlaying & _adjusting
                                    // flags to stop the sleep

                                    now = System.currentTimeMillis();
                                    long secsToNextPic = picDelay / 1000;
                                    // The label time moves forward by the previous step's unscaled
                                    // length before run shows it.
                                    _currentTime += sleepTime;

                                    invokeAndWait(this);    // set new _currentTime

                                    long fracToNextPic = picDelay % 1000;

                                    if (secsToNextPic > 0)
                                        sleepTime = 1000;
                                    else
                                        sleepTime = fracToNextPic;

                                    // Time spent updating the controls on the event thread is
                                    // counted against the remaining delay.
                                    picDelay -= System.currentTimeMillis() - now;

                                    if (!_isPlaying || _adjustingLoc)
                                        continue;

                                    try {
                                        Thread.sleep((long)(sleepTime / _speed));
                                    } catch (InterruptedException ignore) { }

                                    picDelay -= sleepTime;
                                    now = System.currentTimeMillis();

                                    // update the countdown message; no message is shown
                                    // when less than a second remains to the next image

                                    if (!firstLoop) {
                                        // The countdown is skipped on the first step and in the
                                        // final sub-second step.
                                        if (_isPlaying && secsToNextPic != 0) {
                                            if (!_isPlaying || _adjustingLoc)
                                                _imagePanel.setMessage(null);
                                            else
                                                _imagePanel.setMessage(NLS.tr("movie.next", Long.valueOf(secsToNextPic)));

                                            _imagePanel.repaint();
                                        }
                                    }
                                    firstLoop = false;

                                    if (!_isPlaying || _adjustingLoc)
                                        continue;

                                    // update the slider, spinner and time label

                                    invokeAndWait(this);

                                    // If Skip Gaps is switched on mid-gap, the remaining delay is
                                    // dropped.
                                    picDelay -= System.currentTimeMillis() - now;

                                    // if the user requested that we skip gaps and
                                    // we have a gap, set the delay to zero

                                    if (picDelay > 0 && _skipGapsItem.isSelected())
                                        picDelay = 0;
                                } // end while

                            } else {
                                // Short gaps update the controls once, then sleep the whole delay
                                // scaled by speed.
                                invokeAndWait(this);    // set new _currentTime

                                try {
                                    Thread.sleep((long)(picDelay / _speed));
                                } catch (InterruptedException ignore) { }
                            } // end else
                        } // end if

                        // set up the time before we wait again

                        invokeAndWait(this);    // set new _currentTime
                        // Reached after the controls are updated a final time for this picture.
                        start = System.currentTimeMillis();

                    } // end if picDelay > 0

                } catch (NotInCacheException nice) {
                    // the image isn't cached yet: show the progress icon
                    // and wait until it arrives

                    if (_audioPlayer != null)
                        _audioPlayer.stop();

                    // step back so the same picture is retried after the wait

                    _currentIndex--;

                    // The wait loop then blocks until cacheUpdate notifies or the cache reports
                    // the picture by index; because of the decrement, the next increment returns
                    // to the same picture.
                    _waitingForCache = true;
                    _writeImageItem.setEnabled(false);
                    showWaiting(true);
                }
            } // end !_isDone
        } // end while(!_isDone)

        // Cleared so the play handler schedules a fresh job rather than notifying a finished one.
        _isRunning = false;
    }


    /**
     * Displays the time in the time label;
     * @param currentTime The current time in milliseconds.
     */

    private void setTime(long currentTime)
    {
       // A default SimpleDateFormat uses the locale's short date and time pattern, so the label
       // shows date and time.
       _timeLabel.setText(_df.format(new Date(currentTime)));
    }


    /**
     * Shows the progress icon to the user when the movie must wait on data.
     *
     * @param waiting true to show the progress icon; false to hide it.
     */

    private void showWaiting(boolean waiting)
    {
         // Showing the icon means a picture is awaited; on false, the label's icon is left
         // cleared.
         if (waiting) {
             _progressLabel.setIcon(ImageMgr.getImage("/com/calvator/gui/images/processing.gif"));

         } else {
             _progressLabel.setIcon(ImageMgr.getImage("/com/calvator/gui/images/processComplete.gif"));
             _progressLabel.setIcon(null);
         }
    }


    public String getKey()
    {
        return "";
    }


    /**
     * Runs on the event thread through invokeAndWait(this) from doJob, moving the slider, spinner
     * and label to the current picture with the guards off so the handlers ignore the moves.
     */
    public void run()
    {
        double percent = (double)(_currentTime - _clipStart) / (double)_clipDuration;

        _userMovedSlider = false;
        _userMovedSpinner = false;

        _clipSlider.setValue((int)(percent * _clipSlider.getMaximum()));
        _clipSpinner.setIntValue(_currentIndex + 1);
        setTime(_currentTime);

        _userMovedSlider = true;
        _userMovedSpinner = true;
    }


    /**
     * Blocks the calling thread until r has run on the event thread; interruption and exceptions
     * thrown by r are swallowed.
     */
    private void invokeAndWait(Runnable r)
    {
        try {
            SwingUtilities.invokeAndWait(r);
        } catch (InterruptedException ie) {
        } catch (InvocationTargetException ite) { }
    }

}
