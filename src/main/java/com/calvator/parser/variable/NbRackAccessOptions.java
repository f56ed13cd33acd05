package com.calvator.parser.variable;

import com.calvator.parser.datatype.StructListType;
import com.calvator.parser.datatype.StructType;

/** Encapsulates the struct for retrieving the available options for rack access card format
*
*/
public class NbRackAccessOptions extends Variable
{

  /** Slot names of the variable */
  public static final String SLOT_CARD_PRIVILAGES   =  "nbCardPrivileges";
  public static final String SLOT_CARDFORMATS       =  "nbCardFormats";
  public static final String SLOT_GROUPMAX          =  "nbGroupMax";
  public static final String SLOT_AUTOLOCKMIN       =  "nbAutolockMin";
  public static final String SLOT_AUTOLOCKMAX       =  "nbAutolockMax";

  public static final String FIELD_LABEL            =  "nbLabel";
  public static final String FIELD_CARD_ID          =  "nbCardId";
  public static final String FIELD_CARD_MASK        =  "nbMask";


  // CARD PRIVILAGE ACCESS DEFINES
  public static final int ADMIN_ACCESS        =         1000;
  public static final int  NORMAL_ACCESS      =         2000;
  public static final int  RESTRICTED_ACCESS  =         3000;

  public NbRackAccessOptions()
  {
  }

  /** @return The Card Privileges as a StructListType */
  public StructListType getCardPrivilages()
  {
    // An absent slot yields a new empty list, so callers can iterate without a null check. Nothing
    // is stored back into the variable.
    StructListType struct_list = (StructListType)get(SLOT_CARD_PRIVILAGES);

    if(struct_list == null)
    {
       struct_list = new StructListType();
    }

    return struct_list;
  }

  /** @return The Group Max value */
  public long getGroupMax()
  {
    // The unsigned 32-bit value is returned as a long so that values above Integer.MAX_VALUE stay
    // positive.
    return getUInt32(SLOT_GROUPMAX);
  }

  /** @return The minimum autolock value */
  public long getAutolockMin()
  {
    return getUInt32(SLOT_AUTOLOCKMIN);
  }

  /** @return The maximum autolock value */
  public long getAutolockMax()
  {
    return getUInt32(SLOT_AUTOLOCKMAX);
  }
  
  /** @return The card format list */
  public StructListType getCardFormats()
  {
    // Unlike getCardPrivilages, this returns null when the slot is absent.
    return (StructListType) get(SLOT_CARDFORMATS);
  }
  
  /** @return the card format label for the specified card id */
  public String getCardFormatById(int id)
  {
    // Returns "" when there is no format list or no entry has this card id.
    String format = "";
    StructListType struct_list = (StructListType)get(SLOT_CARDFORMATS);
    if ( struct_list != null )
    {
    	for (int i = 0; i < struct_list.size(); i++)
    	{
    		StructType entry = struct_list.get(i);
    		// The first entry whose card id matches wins; later duplicates are ignored. Null
    		// entries are skipped.
    		if (entry != null && entry.getUInt32(FIELD_CARD_ID) == id)
    		{
    			format = entry.getString(FIELD_LABEL);
    			break;
    		}
    	}
    }
    
    return format;
  }
  
  /** @return the card mask for the specified card id */
  public String getCardMaskById(int id)
  {
	 // Same lookup as getCardFormatById but reads the mask field; returns "" when nothing matches.
	 String mask = "";
	 StructListType struct_list = (StructListType)get(SLOT_CARDFORMATS);
	 if ( struct_list != null )
	 {
	  	 for (int i = 0; i < struct_list.size(); i++)
	  	 {
	  		 StructType entry = struct_list.get(i);
	  		 if (entry != null && entry.getUInt32(FIELD_CARD_ID) == id)
	  		 {
	  			mask = entry.getString(FIELD_CARD_MASK);
	  			break;
	  		 }
	  	 }
	 }
	    
	 return mask;
  }

}
