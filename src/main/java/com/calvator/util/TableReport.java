package com.calvator.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class serves as a generic way to create a tabular report
 * of an arbitrary size. 
 * 
 * It supports defining a header which can optionally be underlined.
 * Users may add columns by position and content. 
 * Users may then add rows to the table and they may contain arbitrary
 * sizes of data. You may optionally insert text between two rows.
 * 
 * An example of what the table may look like:
 *                  TABLE HEADER
 *                  ------------
 * Column-1 |  Place Holder
 * ---------|---------------
 * Hello    | this is fun
 * This     | Another column with data
 *          |If I don't <--note this row starts with blanks on left
 * Goodbye  |gotta go
 * --- SOME TEXT BETWEEN TWO ROWS--- when you add a row trailer
 * Really   |going now
 * 
 *
 */
public class TableReport
{
   // === Constants ===
   /**
    * Identifies the position of of a column, where the left-
    * most position is index 0.
    */
   public static final int UNKNOWN_POSITION  = 0;
  /**
   * Denotes that the column should be the first. 
   */
   public static final int FIRST_POSITION    = -1;
  /**
   * Denotes that the row/column should be the last.
   */
   public static final int LAST_POSITION     = -99;

  /**
   * This is the default value for a title underline character.
   */
   public static final char DEFAULT_TITLE_UNDERLINE_CHAR = '-';


   // === Attributes ===
   /**
    * This is the title that is displayed as the header of the
    * report.
    */
   private String      titleString             = null;
   /**
    * This is the character that represents the underline
    * separation between the title, and the column headers.
    */
   private char        titleUnderlineChar      = DEFAULT_TITLE_UNDERLINE_CHAR;
   /**
    * Specifies whether spaces or a character should be used
    * to demarcate column boundaries.
    */
   private boolean     useColDelimeters        = true;
   /**
    * This is the charater used to delimit between columns.
    */
   private char        colDelimeter            = '|';
   /**
    * This object contains a list of all of the columns.
    */
   private List        columnList              = null;
   /**
    * This object contains a list of all of the rows.
    */
   private List        rowList                 = null;



   // === Constructor(s) ===
   /**
    * This constructor will create an empty report with an empty title.
    */
   public TableReport()
   {
      // empty report
      this("");
   }

   /**
    * This constructor will create an empty report and set the report
    * title. There are no columns yet, so you should add at least one 
    * column to the report, once it is created. The underline is set
    * to DEFAULT_TITLE_UNDERLINE_CHAR.
    * @param title
    *    This is a string representation of the report name.
    */
   public TableReport(String title)
   {
      // set the title
      setTitle(title);
      // this will set the default title underline character
      setTitleUnderlineChar(DEFAULT_TITLE_UNDERLINE_CHAR);
      // this will hold the list of columns
      columnList = new ArrayList();
      // this will hold the list of rows
      rowList = new ArrayList();

   } // end Create Report Constructor



   // === Public Methods ===
   public void setTitle(String name)
   {
      this.titleString = name;
   }
   public String getTitle()
   {
      return titleString;
   }

   public void setTitleUnderlineChar(char newChar)
   {
      this.titleUnderlineChar = newChar;
   }
   public char getTitleUnderlineChar()
   {
      return this.titleUnderlineChar;
   }

   /**
    * This adds a column to the end of the report.
    */
   public void addColumn(String name)
   {
      addColumn(name, LAST_POSITION);
      
   } // end addColumn Method
   
   /**
    * This adds a column to the report, with the specified
    * position.
    * @param name
    *    This is the column description.
    * @param position
    *    TableReport.FIRST_POSITION will cause this to add
    *       the column at the front of the list.
    *    TableReport.LAST_POSITION will cause this to add
    *       the column at the end of the list.
    *    Any other position specified will insert it
    *       at that index, pushing the following
    *       columns over.
    */
   public void addColumn(String name, int position)
   {
      ColumnContainer newColumn = new ColumnContainer(name);
      // FIRST_POSITION and LAST_POSITION are negative, so they must be checked before the general
      // index insert, which would throw on them.
      if(position == FIRST_POSITION) 
      {
         // insert the column at the first position
         columnList.add(0, newColumn);
      }
      else if(position == LAST_POSITION)
      {
         // insert the column at the last position
         columnList.add(newColumn);
      }
      else
      {
         // insert the column at the specified position
         columnList.add(position, newColumn);
      }
      
   } // end addColumn Method

   /**
    * This method will replace the named at the position specified. 
    * @param name 
    *    This is the replacement string.
    * @param position
    *    This is the position of the column to replace.
    */
   public void setColumn(String name, int position)
   {
      // List.get throws on an index out of range, so the null check only covers a null entry.
      ColumnContainer col = (ColumnContainer) columnList.get(position);
      if(col != null) col.setName(name);
      
   } // end setColumn Method

   public List getColumns()
   {
      List retVal = new ArrayList(columnList.size());
      for(int i=0; i<columnList.size(); i++)
      {
         ColumnContainer col = (ColumnContainer)columnList.get(i);
         // Names come back padded if toString() has already run, since getColTitles pads the
         // stored StringBuffer in place.
         retVal.add(col.name.toString());
      }
      return retVal;
   }

   /**
    * This is the character used to delimit between columns.
    * To eliminate the column delimiter character, specify a
    * space (' ') delimiter. This will leave only a blank space
    * between the columns.
    */
   public void useColumnDelimeter(char c)
   {
      // A space turns delimiters off; the space then comes from the else branch in the output.
      if( c == ' ')
      {
         // don't use column delimters
         useColDelimeters = false;
      }
      else
      {
         // use the specified character
         useColDelimeters = true;
         colDelimeter = c;
      }
      
   } // end useColumnDelimeter(char) Method

   /**
    * This adds a row to the bottom of the list. Multiple elements
    * will be split into several columns using the specified delimiter.
    */
   public void addRow(String contents, String delimeter)
   {
      addRow(contents, delimeter, LAST_POSITION);
      
   } // end addRow(String, String) Method

   public void addRow(String contents, String delimeter, int position)
   {
      List stringList = new Vector();
      // Delimiters are returned as tokens, so an empty field between two delimiters is kept as
      // an empty string and the values after it stay in their columns.
      StringTokenizer tokens = new StringTokenizer(contents, delimeter, true);
      boolean lastWasDelimeter = false;
      
      //
      // split the contents into column values
      //
      while(tokens.hasMoreElements())
      {
         String token = tokens.nextToken();
         if(token.length() == 1 && delimeter.indexOf(token.charAt(0)) >= 0)
         {
            if(lastWasDelimeter) stringList.add("");
            lastWasDelimeter = true;
         }
         else
         {
            // Tokens are stored as Objects; toString later casts them to String.
            stringList.add(token);
            lastWasDelimeter = false;
         }
      }
      addRow(stringList, position);
      
   } // end addRow(String, String, int) Method

   /**
    * This adds a row with each string to be placed in the
    * corresponding column. This row is added to the
    * end of the collection.
    */
   public void addRow(List stringList)
   {
      addRow(stringList, LAST_POSITION);
      
   } // end addRow(List) Method

   /**
    * This is a special type of row that can be used to separate blocks.
    * It will span all columns, so do not add many columns, or else you
    * will be forced to create a very long string.
    * 
    * message
    *    This is the string that should be displayed in the row
    *       container.
    * addColTitles
    *    If true, will cause the reprint of the column headers below
    *       this row.
    */
   public void addRowTrailer(String message, boolean addColTitles)
   {
      // Trailers have no cells; sort() treats them as empty values.
      RowContainer rowContainer = new RowContainer(message, addColTitles);
      rowList.add(rowContainer);
      
   } // end addRowTrailer Method

   public List getRows()
   {
      List retVal = new ArrayList(rowList.size());
      for(int i=0; i<rowList.size(); i++)
      {
         RowContainer currRow = (RowContainer)rowList.get(i);
         retVal.add(currRow.getRowContainerContents());
      }
      return retVal;
   }

   /**
    * This will destroy all contents of the report. It
    * does not destroy the object, so you may reuse this
    * report.
    */
   public void clear()
   {
      setTitle("");
      // Widths kept in ColumnContainer are dropped along with the columns.
      setTitleUnderlineChar(DEFAULT_TITLE_UNDERLINE_CHAR);
      columnList.clear();
      rowList.clear();
      
   } // end clear Method

   /**
    * This is used to sort the report. Column numbers start at 1, so a 
    * call to sort(2) will sort by the second column. If you call this 
    * method with an invalid range then no sort will be done.
    * @param columnNum
    *    This is the column to sort by.
    */
   public void sort(int columnNum)
   {
      // Sorting compares cell values as Strings. A row shorter than columnNum, a trailer, or a
      // null cell sorts as an empty value.
      if(columnNum < 1 || columnNum > columnList.size()) return;

      Collections.sort(rowList, new RowSorter(columnNum));
      
   } // end sort Method

   /**
    * This will send the representation of the report to standard output.
    */
   public void displayReport()
   {
      System.out.println(toString());

   } // end displayReport Method

   public String toString()
   {
      StringBuffer buffer = new StringBuffer();

      buffer.append(titleString);
      buffer.append(NBConstants.LINE_SEPARATOR);
      buffer.append(NBConstants.LINE_SEPARATOR);

      // widen each column to fit its longest entry
      int count = rowList.size();
      for (int i = 0; i < count; i++)
      {
         RowContainer currRow = (RowContainer)rowList.get(i);
         if(!currRow.isTrailer())
         {
            int jCount = currRow.getRowContainerContents().size();
            for (int j = 0; j < jCount; j++)
            {
               String curr = (String)currRow.getRowContainerContents().get(j);
               if (curr == null) curr = "";
               int currSize = curr.getBytes().length;
               ColumnContainer col = (ColumnContainer)columnList.get(j);
               if (currSize > col.largestSize)
               {
                  col.largestSize = currSize;
               }
             }
          }
      }

      // display the headers
      buffer.append(getColTitles());

      // display the rows
      //
      int count1 = rowList.size();
      for (int i = 0; i < count1; i++)
      {
         RowContainer currRow = (RowContainer)rowList.get(i);
         //
         // check to see if this row is a trailer
         //
         if(!currRow.isTrailer())
         {
            //
            // create a list of strings to display
            //
            int jCount = currRow.getRowContainerContents().size();
            for (int j = 0; j < jCount; j++)
            {
               String currStr = (String)currRow.getRowContainerContents().get(j);
               if (currStr == null) currStr = "";
               StringBuffer curr = new StringBuffer(currStr);
               ColumnContainer col = (ColumnContainer)columnList.get(j);
               // The last cell isn't padded, so lines carry no trailing fill.
               if (j + 1 < jCount)
               {
                  padStringBuffer(curr, col.largestSize, ' ');
               }
               buffer.append(curr);
               if(useColDelimeters && (j+1 < jCount))
               {
                  // use the colDelimiter
                  buffer.append(this.colDelimeter);
               }
               else
               {
                  // just add a space
                  buffer.append(' ');
               }
            }
         }
         else
         {
            //
            // it is a row trailer
            //
            if(currRow.addColTitles)
            {
               buffer.append(NBConstants.LINE_SEPARATOR);
               buffer.append(currRow.message);
               buffer.append(NBConstants.LINE_SEPARATOR);

               // Column titles are not repeated after a trailer that ends the report.
               if(i != rowList.size()-1)
               {
                  // this is not the last row
                  buffer.append(getColTitles());
               }
            }
            else
            {
               buffer.append(NBConstants.LINE_SEPARATOR);
               buffer.append(currRow.message);
            }
         }//end of checking for tailer
         buffer.append(NBConstants.LINE_SEPARATOR);
      }

      return buffer.toString();

   } // end toString Method



   // === Private Methods ===
   /**
    * This will add the specified row to the collection.
    */
   private void addRow(List stringList, int position)
   {
      int numCols = 0;
      int count = stringList.size();
      // Widens the table with generated "Column-N" names until every value of the row has a
      // column. For example, 3 values with 1 column adds Column-2 and Column-3.
      while((numCols = columnList.size()) < count)
      {
         addColumn("Column-" + (numCols + 1));
      }
      // The position argument is ignored; rows are always appended.
      RowContainer rowContainer = new RowContainer(stringList);
      // we do not support specifying a position other than LAST_POSITION
      rowList.add(rowContainer);
      
   } // end addRow(List, int) Method

   /**
    * This is a private accessor method to retrieve the expected
    * column titles. This is used to print the column headers
    * wherever it is specified.
    */
   private StringBuffer getColTitles()
   {
      StringBuffer myBuffer = new StringBuffer();
      StringBuffer underline = new StringBuffer();
      int totalRowSize = 0;

      int count = columnList.size();
      for (int i = 0; i < count; i++)
      {
         ColumnContainer col = (ColumnContainer)columnList.get(i);
         if (i + 1 < count)
         {
            // The stored column name itself is padded, so it keeps that padding for later calls.
            padStringBuffer(col.name, col.largestSize, ' ');
         }
         myBuffer.append(col.name);

         // show the column delimiters
         if(useColDelimeters && (i+1 < count))
         {
            // add the delimiter between columns
            myBuffer.append(this.colDelimeter);
         }
         else
         {
            // this is to get the space on the end of the length
            myBuffer.append(' ');
         }

         // add the underline to the column
         totalRowSize += col.largestSize;
         // The underline grows to the running total of widths plus one separator per column, so
         // each dash run lines up under its column.
         padStringBuffer(underline, totalRowSize, this.getTitleUnderlineChar());
         // this is necessary, since the padding will occur up to and not including
         // totalRowSize column position.
         underline.append(' ');
         totalRowSize += 1;
      }
      myBuffer.append(NBConstants.LINE_SEPARATOR);
      myBuffer.append(underline);
      myBuffer.append(NBConstants.LINE_SEPARATOR);
      return myBuffer;
      
   } // end getColTitles Method

   private void padStringBuffer(StringBuffer buffer, int totalSize, char padChar)
   {
      while (buffer.length() < totalSize)
      {
         buffer.append(padChar);
      }
   }



   // === Helper Classes ===
   /**
    * This inner class contains all of the column information.
    */
   static class ColumnContainer
   {
      protected StringBuffer name = null;
      protected int largestSize = 0;
     
      protected ColumnContainer(String colName)
      {
         setName(colName);
      }

      protected void setName(String colName)
      {
         name = new StringBuffer(colName);
         int length = name.length();
         if (length > largestSize) 
         {
            largestSize = length;
         }
      }

   } // end ColumnContainer Class

   /**
    * This class contains all of the row information.
    */
   static class RowContainer
   {
      protected String message = null;

      protected List stringVector = null;
      protected boolean addColTitles = false;
      protected RowContainer(List stringVector)
      {
         message = null;
         this.stringVector = stringVector;
      }

      /**
       * This is a special row for adding messages between groups of rows.
       * specify false to not display a column header when the message
       * is printed.
       */
      protected RowContainer(String message, boolean padWithColHeaders)
      {
         // The line separator is added here, and toString adds more separators around the message.
         this.message = message + NBConstants.LINE_SEPARATOR;
         this.addColTitles = padWithColHeaders;
         this.stringVector = null;
      }
      protected List getRowContainerContents()
      {
         return stringVector;
      }
      protected boolean isTrailer()
      {
         return (message != null);
      }
      /** 
       * This will return the string reprentation for the column.
       * @param column
       *    The value specificed in column must be between 1 and
       *    the total number of columns in the row, otherwise an
       *    Exception will be thrown.
       */
      protected String getValue(int column)
      {
         // the array is 0-based, but the columns are 1-base
         return (String) (stringVector.get(column-1));
      }

   } // end RowContainer Class

   /**
    * This class is used to sort the rows of the report.
    * 
    */
   static class RowSorter implements Comparator
   {
      /**
       * Column number starting at 1, passed to RowContainer.getValue.
       */
      int column = -1;
      public RowSorter(int colNum)
      {
        column = colNum;
      }
      public int compare(Object a, Object b)
      {
         // objects should both be a RowContainer
         if(a instanceof RowContainer && b instanceof RowContainer)
         {
            RowContainer left = (RowContainer)a;
            RowContainer right = (RowContainer)b;

            return valueOf(left).compareTo(valueOf(right));
         }
         throw new ClassCastException("Expecting RowContainer");
      }
      private String valueOf(RowContainer row)
      {
         List cells = row.getRowContainerContents();
         if(cells == null || cells.size() < column) return "";
         Object value = cells.get(column - 1);
         return (value == null) ? "" : value.toString();
      }
      // equal only to itself
      public boolean equals(Object obj)
      {
         return (this == obj);
      }
   } // end RowSorter Class


} // end TableReport Class
