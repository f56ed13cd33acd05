/*
 * Supplies the icons and fonts used to draw devices. Icons are looked up by name in one shared
 * image cache, under a small or a large path. Offline devices use an "offline-" name and alerting
 * large icons use an "alert-" name. On a miss, a loader is registered that fetches the image from
 * the current server and recolours it, and a bundled default icon is returned for that call. Large
 * icons can be wrapped so that post-only and remote badges are painted on top. initialize must run
 * before any other call, because it creates the cache and loads the bundled icons.
 */
package com.calvator.gui.nbc;

import com.apc.isxc.util.Host;
import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.Pod;
import com.calvator.image.ImageCache;
import com.calvator.image.ImageCacheListener;
import com.calvator.image.ImageFormat;
import com.calvator.image.ImageUtils;
import com.calvator.parser.datatype.DataType;
import com.calvator.parser.datatype.StringType;
import com.calvator.request.nbc.image.ImageCallable;
import com.calvator.widgets.GuiUtils;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public abstract class DeviceRendererUtils {
    private static final String IMAGE_CACHE_PATH_SMALL = "device-icons/small";

    private static final String IMAGE_CACHE_PATH_LARGE = "device-icons/large";

    private static final String PREFIX_OFFLINE = "offline-";

    private static final String PREFIX_ALERT = "alert-";

    /**
     * Shared by every lookup and listener call; it stays null until initialize runs, so calling
     * those methods earlier throws a NullPointerException.
     */
    private static ImageCache _images;

    private static ImageIcon _botIconSmall;

    private static ImageIcon _podIconSmall;

    private static ImageIcon _camIconSmall;

    private static ImageIcon _botIconLarge;

    private static ImageIcon _podIconLarge;

    private static ImageIcon _camIconLarge;

    private static ImageIcon _postOnlyIcon;

    private static ImageIcon _remoteIcon;

    /**
     * Does its work only on the first call, because later calls find the cache already created. A
     * bundled image that cannot be read is treated as fatal and rethrown as an Error.
     */
    public static void initialize() {
        if (_images == null) {
            _images = new ImageCache();
            try {
                _botIconSmall = new ImageIcon(ImageUtils.read(DeviceRendererUtils.class, "/com/calvator/gui/images/menu_link_unit.gif"));
                _podIconSmall = new ImageIcon(ImageUtils.read(DeviceRendererUtils.class, "/com/calvator/gui/images/menu_link_pod.gif"));
                _camIconSmall = new ImageIcon(ImageUtils.read(DeviceRendererUtils.class, "/com/calvator/gui/images/menu_link_camera.gif"));

                _botIconLarge = new ImageIcon(ImageUtils.read(DeviceRendererUtils.class, "/com/calvator/gui/images/wall500_all.png"));
                _podIconLarge = new ImageIcon(ImageUtils.read(DeviceRendererUtils.class, "/com/calvator/gui/images/sensor_pod.png"));
                _camIconLarge = new ImageIcon(ImageUtils.read(DeviceRendererUtils.class, "/com/calvator/gui/images/camera_pod.png"));

                _postOnlyIcon = new ImageIcon(ImageUtils.read(DeviceRendererUtils.class, "/com/calvator/gui/images/post_only.png"));
                _remoteIcon = new ImageIcon(ImageUtils.read(DeviceRendererUtils.class, "/com/calvator/gui/images/rmtlink.png"));
            } catch (IOException ioe) {
                throw new Error("Unable to load icon", ioe);
            }
        }
    }

    public static void addImageCacheListener(ImageCacheListener l) {
        _images.addImageCacheListener(l);
    }

    public static void removeImageCacheListener(ImageCacheListener l) {
        _images.removeImageCacheListener(l);
    }

    /**
     * Bold marks a device that needs attention: it has any severity other than none, or it is
     * offline. Every other device gets the plain font.
     */
    public static Font getFont(Device device) {
        Font font = GuiUtils.FONT_PLAIN;

        if (!device.getSeverity().isNone() || device.getStatus().isOffline()) {
            font = GuiUtils.FONT_BOLD;
        }

        return font;
    }

    public static Icon getCurrentStateIcon(Device device) {
        return getIcon(device, device.getCurrentStateIcon(), false, false, false);
    }

    public static Icon getNormalStateIcon(Device device) {
        return getIcon(device, device.getNormalStateIcon(), false, false, false);
    }

    /**
     * Used for map icons. isLabel suppresses the alert variant, and isPostOnly forces the
     * post-only badge even when the device itself is not post-only.
     */
    public static Icon getCurrentStateLargeIcon(Device device, boolean isLabel, boolean isPostOnly) {
        return getIcon(device, device.getMapIcon(), true, isLabel, isPostOnly);
    }

    /**
     * Builds the cache key from the size path and a name prefix, and offline outranks alert. For
     * example, an offline device named "x" in the large size is looked up as "offline-x" under
     * "device-icons/large", even if it is also alerting.
     */
    private static Icon getIcon(Device device, String name, boolean isLargeIcon, boolean isLabel, boolean isPostOnly) {
        Icon icon = null;
        String path = (isLargeIcon ? IMAGE_CACHE_PATH_LARGE : IMAGE_CACHE_PATH_SMALL);

        if (name != null) {
            boolean isOffline = device.getStatus().isOffline();
            boolean isAlert = false;

            // Only large icons that are not labels can take the alert variant, so small tree icons
            // are never looked up with the "alert-" prefix.
            if (isLargeIcon) {
                isAlert = device.getSeverity().isAlert() && !isLabel;
            }

            if (isOffline) {
                icon = _images.get(path, getOfflineIconName(name));
            } else if (isAlert) {
                icon = _images.get(path, getAlertIconName(name));
            } else {
                icon = _images.get(path, name);
            }

            // On a cache miss, the loader is registered under the same key the lookup used. It is
            // told whether the device is offline or alerting so it can recolour the fetched image
            // to match that key.
            if (icon == null) {
                BCApp app = (BCApp) BCApp.getInstance();
                DeviceIconCallable loader = new DeviceIconCallable(app.getCurrentServer(), new StringType(name), device, isLargeIcon, isOffline, isAlert);

                if (isOffline) {
                    _images.load(path, getOfflineIconName(name), loader);
                } else if (isAlert) {
                    _images.load(path, getAlertIconName(name), loader);
                } else {
                    _images.load(path, name, loader);
                }
            }
        }

        // Covers both a device with no icon name and a cache miss, so the caller always gets a
        // non-null icon.
        if (icon == null) {
            icon = getDefaultIcon(device, isLargeIcon);
        }

        // Badges are applied only to large icons, and this path relies on the icon being an
        // ImageIcon.
        if (isLargeIcon) {
            icon = filterIconIfNecessary((ImageIcon) icon, device, isPostOnly);
        }

        return icon;
    }

    /**
     * A pod with a camera gets the camera icon, any other pod gets the pod icon, and every non-pod
     * device gets the bot icon, in the requested size.
     */
    private static ImageIcon getDefaultIcon(Device device, boolean isLargeIcon) {
        ImageIcon icon = null;

        if (device instanceof Pod) {
            Pod pod = (Pod) device;

            if (pod.hasCamera()) {
                icon = (isLargeIcon ? _camIconLarge : _camIconSmall);
            } else {
                icon = (isLargeIcon ? _podIconLarge : _podIconSmall);
            }
        } else {
            icon = (isLargeIcon ? _botIconLarge : _botIconSmall);
        }

        return icon;
    }

    private static String getAlertIconName(String name) {
        return PREFIX_ALERT + name;
    }

    private static String getOfflineIconName(String name) {
        return PREFIX_OFFLINE + name;
    }

    /**
     * The post-only flag comes from the caller or, for a Bot, from the device itself. The remote
     * flag comes only from a Pod. The icon is returned unwrapped when neither flag is set.
     */
    private static Icon filterIconIfNecessary(ImageIcon icon, Device device, boolean isPostOnly) {
        boolean isRemote = false;

        if (!isPostOnly && device instanceof Bot) {
            isPostOnly = ((Bot) device).isPostOnly();
        }
        if (device instanceof Pod) {
            isRemote = ((Pod) device).isRemote();
        }

        if (!isPostOnly && !isRemote) {
            return icon;
        }

        return new OverlayIcon(icon, isPostOnly, isRemote);
    }

    /**
     * Takes its size from the wrapped icon and paints the badges over it, so the overlay never
     * changes the layout.
     */
    private static class OverlayIcon implements Icon {
        private ImageIcon _icon;

        private boolean _isPostOnly;

        private boolean _isRemote;

        public OverlayIcon(ImageIcon icon, boolean isPostOnly, boolean isRemote) {
            _icon = icon;
            _isPostOnly = isPostOnly;
            _isRemote = isRemote;
        }

        public int getIconWidth() {
            return _icon.getIconWidth();
        }

        public int getIconHeight() {
            return _icon.getIconHeight();
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            _icon.paintIcon(c, g, x, y);

            if (_isPostOnly) {
                // The post-only badge is aligned to the top-left corner of the base icon.
                _postOnlyIcon.paintIcon(c, g, x, y);
            }

            if (_isRemote) {
                // Aligned to the bottom-right corner: for a 48x48 base and a 16x16 badge, it is
                // drawn at (x+32, y+32).
                _remoteIcon.paintIcon(c, g, x + (getIconWidth() - _remoteIcon.getIconWidth()), y + (getIconHeight() - _remoteIcon.getIconHeight()));
            }
        }
    }

    /**
     * Fetches the image bytes through ImageCallable, queried by "name" with the icon name. It then
     * turns them into the offline or alert variant before they reach the cache.
     */
    private static class DeviceIconCallable extends ImageCallable {
        private boolean _isOffline;

        private boolean _isLargeIcon;

        private boolean _isAlert;

        private ImageIcon _icon;

        public DeviceIconCallable(Host host, DataType value, Device device, boolean isLargeIcon, boolean isOffline, boolean isAlert) {
            super(host, "name", value);

            _isAlert = isAlert;
            _isOffline = isOffline;
            _isLargeIcon = isLargeIcon;
        }

        @Override
        public byte[] call() throws Exception {
            // Offline takes precedence over alert, as in getIcon. When neither flag is set, the
            // server's bytes are returned untouched. A recoloured image is re-encoded as PNG.
            byte result[] = super.call();
            Image image = null;

            if (_isOffline) {
                image = createOfflineIcon(ImageUtils.read(result));
            } else if (_isAlert) {
                image = createAlertIcon(ImageUtils.read(result));
            }

            if (image != null) {
                ByteArrayOutputStream output = new ByteArrayOutputStream();

                ImageUtils.write(image, ImageFormat.PNG, output);
                result = output.toByteArray();
            }

            return result;
        }

        private Image createAlertIcon(Image source) {
            return RedFilter.createRedImage(source);
        }

        /**
         * Grays the source, copies it onto a transparent ARGB canvas of the same size and draws a
         * red X inset 3 pixels from each edge. On a 32x32 icon, for example, the strokes run from
         * (3,3) to (28,28) and from (28,3) to (3,28).
         */
        private Image createOfflineIcon(Image source) {
            source = GrayFilter.createDisabledImage(source);

            int w = source.getWidth(null);
            int h = source.getHeight(null);

            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);

            Graphics2D g2 = image.createGraphics();

            // Clearing first makes every pixel transparent, so SrcOver then keeps the gray image's
            // transparent areas transparent.
            g2.setComposite(AlphaComposite.Clear);
            g2.fillRect(0, 0, w, h);
            g2.setComposite(AlphaComposite.SrcOver);
            g2.drawImage(source, 0, 0, null);

            // The stroke is twice as thick on large icons so the cross stays visible after
            // scaling.
            if (_isLargeIcon) {
                g2.setStroke(new BasicStroke(5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10f, null, 0f));
            } else {
                g2.setStroke(new BasicStroke(2.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10f, null, 0f));
            }

            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(Color.RED);
            g2.drawLine(3, 3, w - 4, h - 4);
            g2.drawLine(w - 4, 3, 3, h - 4);

            g2.dispose();

            return image;
        }
    }

    /**
     * Tints an image red through a FilteredImageSource; the result is produced by the default
     * Toolkit.
     */
    private static class RedFilter extends RGBImageFilter {
        public static Image createRedImage(Image image) {
            RedFilter filter = new RedFilter();
            FilteredImageSource source = new FilteredImageSource(image.getSource(), filter);

            return Toolkit.getDefaultToolkit().createImage(source);
        }

        public RedFilter() {
            // Lets RGBImageFilter recolour the palette of indexed images instead of every pixel.
            // This is valid because filterRGB does not depend on x or y.
            canFilterIndexColorModel = true;
        }

        @Override
        public int filterRGB(int x, int y, int rgb) {
            if ((rgb & 0xFF000000) == 0) {
                return rgb;
            } else if ((rgb | 0xFF000000) == 0xFF000000) {
                return 0xCCFF0000;
            } else {
                return (rgb & 0xFFFF0000);
            }
        }
    }
}
