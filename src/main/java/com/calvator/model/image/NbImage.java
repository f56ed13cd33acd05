/*
 * Keeps an image's metadata (format, MD5 string, size, location) as named slots of a persistent
 * record under the class path /nbImage. The format is stored as the lower-cased enum name and read
 * back by upper-casing it, so writers and readers must keep that form. setFormat(byte[]) works the
 * format out by probing the bytes with ImageInfo. It turns four of the probe's format codes into
 * enum values and rejects every other result with IllegalArgumentException.
 */
package com.calvator.model.image;

import com.apc.varlib.VarUtils;
import com.apc.varlib.impl.PersistentImpl;
import com.calvator.image.ImageFormat;
import com.calvator.image.ImageInfo;

import java.io.ByteArrayInputStream;

public class NbImage extends PersistentImpl
{

  public static final String CLASS_PATH = "/nbImage";

  public static final String SLOT_FORMAT = "format";

  public static final String SLOT_MD5 = "md5";

  public static final String SLOT_SIZE = "size";

  public static final String SLOT_LOCATION = "location";

  public NbImage()
  {
    super();
    setId("nbImage_*");
    setClassPath(CLASS_PATH);
    setValue(VarUtils.makeUInt32(0L));
  }

  public int getSize()
  {
    // The slot holds an unsigned 32-bit value and is narrowed by this cast, so a stored size above
    // Integer.MAX_VALUE comes back negative.
    return (int) getUInt32(SLOT_SIZE);
  }

  public void setSize(int size)
  {
    putUInt32(SLOT_SIZE, size);
  }

  public String getMD5()
  {
    return getString(SLOT_MD5);
  }

  public void setMD5(String md5)
  {
    putString(SLOT_MD5, md5);
  }

  public ImageFormat getFormat()
  {
    // Undoes the lower-casing done by the setters: a stored "png" becomes "PNG" and maps to
    // ImageFormat.PNG. A name that matches no constant makes Enum.valueOf throw
    // IllegalArgumentException.
    return Enum.valueOf(ImageFormat.class, getString(SLOT_FORMAT).toUpperCase());
  }

  public void setFormat(ImageFormat format)
  {
    putString(SLOT_FORMAT, format.name().toLowerCase());
  }

  /**
   * Sets the format of this image based upon factors derived from the given byte array of this
   * NbImage's image file
   *
   * @param bytes The byte array of this NbImage's image file
   * @throws IllegalArgumentException
   */
  public void setFormat(byte[] bytes)
  {
    ImageInfo loImageInfo = new ImageInfo();

    loImageInfo.setInput(new ByteArrayInputStream(bytes));

    // getFormat() is read only after check() succeeds. A failed probe throws, and the stored
    // format is left as it was.
    if (loImageInfo.check())
    {
      ImageFormat loEnum = null;
      // Code 0 maps to JPG, 1 to GIF, 2 to PNG and 3 to BMP. Any other code leaves loEnum null,
      // and the check below rejects it.
      switch (loImageInfo.getFormat())
      {
        case 1:

          loEnum = ImageFormat.GIF;

          break;
        case 0:

          loEnum = ImageFormat.JPG;

          break;
        case 2:

          loEnum = ImageFormat.PNG;

          break;
        case 3:

          loEnum = ImageFormat.BMP;

          break;
        default:

          break;
      }

      if (loEnum == null)
      {
        // We support only GIF JPG PNG and BMP
        throw new IllegalArgumentException("Unsupported image format: "
                                           + loImageInfo.getFormatName());
      }

      // Uses the same lower-case form as setFormat(ImageFormat), so getFormat can read it back.
      putString(SLOT_FORMAT, loEnum.name().toLowerCase());
    }
    else
    {
      throw new IllegalArgumentException("Unknown image format");
    }
  }

  public String getLocation()
  {
    return getString(SLOT_LOCATION);
  }

  @Override
  public String toString()
  {
    return "id = " + getId() + "; " + "format = " + getFormat() + "; " + "size = " + getSize()
           + "; " + "md5 = " + getMD5();
  }

}
