/*
 * Converts colors to "#RRGGBB" hex or "r,g,b" strings, and parses "r,g,b" strings back into
 * colors.
 */
package com.calvator.widgets;

import java.awt.Color;
import java.math.BigInteger;
import java.util.StringTokenizer;

/**
 * Conversions between colors and hex or rgb strings.
 */
public abstract class ColorUtils {

    /**
     * Converts a Color into the respective hex value
     * @param color The Color to convert
     * @return The hex representation of a color
     */
    public static String colorToHex(Color color) {
            String retVal = "";

            retVal = "#";
            long rgb = color.getRGB();
            BigInteger source = new BigInteger(Long.toString(rgb));

            // Walks the bytes from alpha (i=3) down to blue (i=0), masking each with FF shifted by
            // 8*i and shifting it back; opaque red gives FF, 00, 00 and so "#FF0000".
            for (int i = 3; i >= 0; i --) {
                BigInteger curr = new BigInteger("FF", 16);
            curr = curr.shiftLeft(8*i);
            curr = source.and(curr);
            curr = curr.shiftRight(8*i);

            if (i == 3) {
                // skip alpha
            } else {
                String wordStr = Integer.toHexString(curr.shortValue());
                  // Single-digit bytes are zero-padded so each channel takes two characters, e.g.
                  // 10 becomes "0a", then "0A".
                  if (wordStr.length() == 1) {
                    wordStr = "0" + wordStr;
                }
                retVal += wordStr.toUpperCase();
            }
        }

        return retVal;
    }

    public static String colorToRgb(final Color c) {
      return c.getRed() + "," + c.getGreen() + "," + c.getBlue();
    }

    public static Color rgbToColor(final String rgb) {
      final StringTokenizer st = new StringTokenizer(rgb, ",");      
      // Tokens past the third are ignored; fewer than three, non-numeric tokens, or values outside
      // 0-255 (the Color constructor throws) all give null.
      if (st.countTokens() >= 3) {
        try {
            final int r = Integer.parseInt(st.nextToken());
            final int g = Integer.parseInt(st.nextToken());
            final int b = Integer.parseInt(st.nextToken());
            return new Color(r,g,b);
        } catch (Exception e) {
            return null;
        }
      }

      return null;
    }

}
