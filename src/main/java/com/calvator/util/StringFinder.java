package com.calvator.util;

/**
 * This is a class for finding a String in a chunk of data(byte[])
 * It will compare the byte values of the <code>String</code>.
 *
 */
public class StringFinder
{

   private static final int MAXCHAR = 256;
   /**
    * Horspool skip table, indexed by the byte value mapped into 0..255.
    */
   private int[] _skip = new int[MAXCHAR];
   private byte[] _pattern;

   /**
    * Create a StringFinder to find <code>pattern</code> in a chunk of data.
    * Only exact comparisons are made at this time. (no ignore case)
    */
   public StringFinder(String pattern)
   {
      this(pattern.getBytes());
   }

   /**
    * Create a StringFinder to find <code>pattern</code> in a chunk of data.
    * Only exact comparisons are made at this time. (no ignore case)
    */
   public StringFinder(byte[] pattern)
   {
      _pattern = pattern;

      int m = pattern.length;

      for (int i = 0; i < _skip.length; i++)
      {
         // Bytes not in the pattern allow a shift of the whole pattern length.
         _skip[i] = m;
      }

      for (int i = 0; i < m-1; i++)
      {
         // map negative bytes the same way find() does
         int ind = pattern[i];
         if (ind < 0)
         {
            // Maps negative bytes -1..-128 to 128..255, so every byte value gets its own slot. For
            // example, -1 maps to 128.
            ind = (-ind) + 127;
         }
         // The last pattern byte is left out, so a match on it never gives a shift of 0.
         _skip[ind] = m - i -1;
      }
   }

   /**
    * Return the length of the pattern to find.
    * @return int
    */
   public int getPatternLength()
   {
      return _pattern.length;
   }

   /**
    * Searches <code>text</code> from index <code>beg</code> up to
    * <code>end</code> for the pattern, using a skip table.
    * @return the index in <code>text</code> of the first match, or -1
    */
   public int find(byte[] text, int beg, int end)
   {
      if (beg <0)
      {
         throw new IllegalArgumentException("offset cannot be negative");
      }
      if (end <0)
      {
         throw new IllegalArgumentException("end index cannot be negative");
      }

      if (text.length == 0)
      {
         return -1;
      }

      int m = _pattern.length;
      // Positions are relative to beg, and the search covers text[beg] up to text[end-1]. For
      // example, beg=10 and end=20 search 10 bytes.
      int n = end-beg;
      if (n < m)
      {
         return -1;
      }
      int i = 0;
      int j = 0;
      int ind = 0;
      for (int k = m-1; k < n; k+=_skip[ind])
      {
         j = m-1;
            i = k;
            // The pattern is compared from right to left. Afterwards i points one before the match
            // start.
            for(;j >= 0 && text[i+beg] == _pattern[j];--j,--i)
            {
            }
         if (j == -1)
         {
            return i + 1 + beg;
         }
         // The shift is taken from the text byte under the pattern's last position, whether or not
         // it matched.
         ind = text[k+beg];
         if (ind < 0)
         {
            ind = (-ind) + 127;
         }
      }
      return -1;
   }
}
