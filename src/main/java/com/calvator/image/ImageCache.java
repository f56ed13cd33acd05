package com.calvator.image;

import com.apc.isxc.util.MessageDigestUtils;
import com.calvator.threadsched.ThreadPool;
import com.calvator.util.FileUtils;
import com.calvator.util.NBConstants;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

/**
 * This class is a cache that stores images on the file 
 * system as well as in memory (if they are smaller than the
 * per-image memory limit). If an image does not already exist
 * on the file system then the cache will load it asynchronously
 * and notify its listeners when it is done.
 */
public class ImageCache {
    
    //
    // Static Members
    //
    
    /**
     * Default memory size limit per image is 4092 bytes.
     */
    private static final int DEFAULT_MEMORY_SIZE_LIMIT_PER_IMAGE = 4092;
    
    //
    // Members
    //
    
    protected final Logger           log = Logger.getLogger(getClass());
    private File                     _directory;
    private EntryMap                 _entries = new EntryMap();
    private int                      _memorySizeLimitPerImage;
    private ThreadPool               _threadPool;
    private ConcurrentMap<File, ImageJob>    _jobs;
    private ConcurrentLinkedQueue<ImageCacheListener> _listeners = new ConcurrentLinkedQueue<ImageCacheListener>();
    
    //
    // Constructors
    //
    
    /**
     * Construct a new image cache. The cache will be 
     * created within the {@link NBConstants#getHomeDirectory() home
     * directory}.<br>
     * <br>
     * By default images less than 4092 bytes will be auto-cached in 
     * memory for faster performance.
     */
    public ImageCache() {
        this(new File(NBConstants.getHomeDirectory(), "image-cache"));
    }
    
    /**
     * Construct a new image cache for the specified root
     * directory. If the directory does not exist then it
     * will be created.<br>
     * <br>
     * By default images less than 4092 bytes will be auto-cached in 
     * memory for faster performance.
     */
    public ImageCache(File directory) {
        _directory = directory;
        _threadPool = ThreadPool.getInstance();
        _jobs = new ConcurrentHashMap<File, ImageJob>();
        _memorySizeLimitPerImage = DEFAULT_MEMORY_SIZE_LIMIT_PER_IMAGE;
        
        // When the path exists but is a file, construction fails so that later writes beneath it
        // do not fail one by one.
        if (!_directory.exists()) {
            _directory.mkdirs();
        }
        else if (!_directory.isDirectory()) {
            throw new IllegalArgumentException("[" + _directory + "] is not a directory");
        }
    }
    
    //
    // Operations
    //
    
    public void setMemorySizeLimitPerImage(int size) {
        _memorySizeLimitPerImage = size;
    }
    
    public void addImageCacheListener(ImageCacheListener l) {
        _listeners.add(l);
    }
    
    public void removeImageCacheListener(ImageCacheListener l) {
        _listeners.remove(l);
    }
    
    /**
     * Return the directory for the cache.
     */
    public File getDirectory() {
        return _directory;
    }
    
    /**
     * Return true if the image denoted by the two
     * specified params is up to date.
     */
    public boolean isUpToDate(String path, String name, String md5) {
        boolean isUpToDate = false;
        
        File file = getFile(path, name);
        try {
            if (file.exists()) {
                // A missing file or a read error both count as not up to date, so the caller
                // fetches the image again.
                isUpToDate = md5.equals(MessageDigestUtils.md5(file));
            }
        }
        catch (IOException e) {
            log.warn("Error reading file: " + file, e);
        }
        
        return isUpToDate;
    }
    
    public void remove(String path, String name, 
        final ImageIcon defaultIcon) {
        
        remove(path, name);
        // Listeners receive the default icon as a success event, which lets displays replace the
        // removed image.
        fireImageEvent(new ImageCacheEvent(this, path, name, defaultIcon));
    }
    
    /**
     * Remove an image from the cache.
     */
    public void remove(String path, String name) {
        File file = getFile(path, name);
        
        // Dropping the memory entry first means a later get goes to disk, finds no file and
        // returns null.
        _entries.remove(file);
        if (file.exists()) {
            file.delete();
        }
    }
    
    public void putAsync(String path, String name, final File file) {
        Callable<byte[]> callable = new Callable<byte[]>() {
            public byte[] call() throws Exception {
                return FileUtils.readRawContents(file);
            }
        };
        // This job form derives the target file from path and name, and it goes straight to the
        // pool without passing through the pending map, so it can overlap another job for the same
        // file.
        _threadPool.scheduleJob(new ImageJob(path, name, callable));
    }
    
    /**
     * Return the image with the specified properties. If the 
     * image does not exist then return null.
     */
    public ImageIcon get(String path, String name) {
        File file = getFile(path, name);
        
        /*
         * Check for the file in the cache. If it is not there then
         * get it from the file system.
         */
        ImageIcon icon = _entries.getIcon(file);
        // A miss here can mean the file was never loaded, exceeded the memory limit, or its weakly
        // held icon was collected; loading from disk covers every case.
        if (icon == null) {
            icon = loadFromDisk(file);
        }
        
        return icon;
    }
    
    /**
     * Load an image with the specified properties. If the 
     * image has already been asynchronously loaded then 
     * the imageCacheEvent() method will be called immediately.
     */
    public void load(String path, String name, Callable<byte[]> callable) {
        ImageIcon icon = get(path, name);
        
        if (icon == null) {
            runImageJob(path, name, callable);
        }
        else {
            fireImageEvent(new ImageCacheEvent(this, path, name, icon));
        }
    }
    
    /**
     * Reload an image with the specified properties. The image
     * is always fetched again asynchronously, even if it is
     * already cached.
     */
    public void reload(String path, String name, Callable<byte[]> callable) {
        runImageJob(path, name, callable);
    }
    
    private void runImageJob(String path, String name, Callable<byte[]> callable) {
        File file = getFile(path, name);
        
        ImageJob job = new ImageJob(path, name, callable, file);
        // putIfAbsent lets only one job run per file at a time; a second load or reload of the
        // same image while one is pending schedules nothing, and its callable is dropped.
        ImageJob prev = _jobs.putIfAbsent(file, job);
        if (prev == null) {
            _threadPool.scheduleJob(job);
        }
    }
    
    private void fireImageEvent(ImageCacheEvent event) {
        for (ImageCacheListener l : _listeners) {
            l.imageCacheEvent(event);
        }
    }
    
    /**
     * Return true if the image with the specified 
     * properties exists.
     */
    public boolean exists(String path, String name) {
        File file = getFile(path, name);
        // The memory check comes first because it avoids touching the file system; a collected
        // entry counts as absent and falls through to the disk check.
        boolean exists = _entries.exists(file);
        
        if (!exists) {
            exists = file.exists();
        }
        
        return exists;
    }
    
    private ImageIcon loadFromDisk(File file) {
        ImageIcon icon = null;
        
        if (file.exists()) {
            try {
                Image image = ImageUtils.read(file);
                if (image != null) {
                    icon = new ImageIcon(image);
                    // The size check uses the file length on disk. With a limit of zero or less
                    // nothing is ever held in memory.
                    if (file.length() < _memorySizeLimitPerImage) {
                        _entries.put(file, icon);
                    }
                }
            }
            catch (IOException e) {
                log.warn("Error reading image from file [" + file + "]", e);
            }
        }
        
        return icon;
    }
    
    private File getFile(String path, String name) {
        File parent  = new File(getDirectory(), path);
        return new File(parent, name);
    }
    
    //
    // Helper Classes
    //
    
    /**
     * This class is a synchronized thread-safe map that is used
     * to map files to images. When an image is put into the map
     * then a WeakReference is actually kept. Therefore when the
     * image is garbage collected then the entry is lazily
     * removed from the map.
     */
    private class EntryMap {
        
        private Map<File, CacheEntry> _map = new HashMap<File, CacheEntry>();
        private ReferenceQueue        _queue = new ReferenceQueue();
        
        /**
         * Return true if the map contains an entry that
         * matches the specified file.
         */
        public boolean exists(File file) {
            synchronized (_map) {
                return get(file) != null;
            }
        }
        
        /**
         * Return the icon from a cache entry that matches the
         * specified file.
         */
        public ImageIcon getIcon(File file) {
            CacheEntry entry = get(file);
            return entry != null ? entry.getIcon() : null;
        }
        
        /**
         * Return a cache entry that matches the specified file.
         */
        public CacheEntry get(File file) {
            // An entry whose icon has been collected but not yet queued is removed here, so
            // callers never receive a stale entry.
            synchronized (_map) { 
                CacheEntry entry = _map.get(file);
                if (entry != null && entry.get() == null) {
                    _map.remove(entry.getFile());
                    entry = null;
                }
                
                return entry;
            }
        }
        
        /**
         * Remove the cache entry that matches the specified file.
         */
        public void remove(File file) {
            // This removal is guarded by the map lock, like the other operations on the map.
            synchronized (_map) {
                _map.remove(file);
            }
        }
        
        /**
         * Add a cache entry that matches the specified file 
         * and icon.
         */
        private void put(File file, ImageIcon icon) {
            synchronized (_map) {
                // Entries whose icons were collected are taken out before each insert, which keeps
                // the map from growing with dead entries.
                purge();
                _map.put(file, new CacheEntry(file, icon, _queue));
            }
        }
        
        private void purge() {
            CacheEntry ref = null;
            while((ref = (CacheEntry)_queue.poll()) != null) {
                _map.remove(ref.getFile());
            }
        }
    }
    
    /**
     * This cache entry stores a file and an icon. Note that the
     * icon is a weak reference. So if it is garbage collected 
     * then the entry is removed from the EntryMap
     * (because of the ReferenceQueue)
     */
    private static class CacheEntry extends WeakReference<ImageIcon> {
        
        private File _file;
        
        public CacheEntry(File file, ImageIcon icon, ReferenceQueue queue) {
            super(icon, queue);
            _file = file;
        }
        
        /**
         * Return the icon of the cache entry.
         */
        public ImageIcon getIcon() {
            return get();
        }
        
        /**
         * Return the file of the cache entry.
         */
        public File getFile() {
            return _file;
        }
    }
    
    private class ImageJob implements Runnable {
        
        private Callable<byte[]> _callable;
        private File _file;
        private String _path;
        private String _name;
        
        public ImageJob(String path, String name, Callable<byte[]> callable) {
            this(path, name, callable, getFile(path, name));
        }
        
        public ImageJob(String path, String name, Callable<byte[]> callable, File file) {
            _path = path;
            _name = name;
            _callable = callable;
            _file = file;
        }
        
        public String getPath() {
            return _path;
        }
        
        public String getName() {
            return _name;
        }
        
        public void run() {
            ImageIcon icon = null;
            Throwable throwable = null;
            
            try {
                if (log.isDebugEnabled()) {
                    log.debug("Running job for file: " + _file);
                }
                
                byte[] bytes = _callable.call();
                if (bytes != null) {
                    // The path may contain subdirectories under the cache root, so the parent is
                    // created before writing.
                    File parent = _file.getParentFile();
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }

                    // The bytes are written to disk before being decoded, so a later get or exists
                    // finds the file even if the image cannot be decoded or is too large to keep
                    // in memory.
                    FileUtils.writeContents(_file, bytes);
                    
                    synchronized (_entries) {
                        icon = new ImageIcon(ImageUtils.read(bytes));
                        // Only payloads smaller than the limit stay in memory; with the default
                        // 4092, a 4091-byte image is kept and a 4092-byte one is served from disk
                        // on each get.
                        if (bytes.length < _memorySizeLimitPerImage) {
                            _entries.put(_file, icon);
                        }
                    }
                }
            }
            catch (Throwable e) {
                throwable = e;
            }
            finally {
                if (log.isDebugEnabled()) {
                    log.debug("Completed job for file: " + _file);
                }
                
                // The job leaves the pending map before listeners are told, so a listener that
                // calls load or reload again for the same image starts a new job rather than being
                // ignored.
                _jobs.remove(_file);

                // Exactly one event is fired per job. It carries the icon on success, otherwise
                // the throwable, which stays null when the callable returned null bytes.
                ImageCacheEvent event = null;
                if (icon != null) {
                    event = new ImageCacheEvent(ImageCache.this, _path, _name, icon);
                }
                else {
                    event = new ImageCacheEvent(ImageCache.this, _path, _name, throwable);
                }
                
                fireImageEvent(event);
            }
        }
    }
}
