package com.calvator.parser.variable;

import com.calvator.parser.datatype.StructListType;
import com.calvator.parser.datatype.StructType;

import java.util.ArrayList;
import java.util.List;

/**
* Class to handle CalvaTor Enterprise Rack Access Cards object.
*
* It is a list of StructType.
* The structure has the field as follow.
*     NbCardId: string
*	  NbUsername: string
*	  NbDesc: string
*	  NbAccessPrivilege: uint32
*/
public class NbRackAccessCards extends Variable implements Comparable
{

	// Object path to this variable
	protected static final String CLASSPATH = "/nbRackAccess/nbRackAccessCards";

	// Structure field names used in this var,
	public static final String FIELD_CARD_ID = "nbCardId";
    public static final String FIELD_USERNAME = "nbUsername";
    public static final String FIELD_DESC = "nbDesc";
    public static final String FIELD_ACCESS = "nbAccessPrivilege";

    // Fields
    private static final String SLOT_MAX_CARDS = "nbMaxCards";
    private static final String SLOT_LAST_UPDATE = "nbLastUpdate";

	/**
	* Construct a NbRackAccessCards object, with an empty card list if none is set
	*/
	public NbRackAccessCards()
	{
		// Pass on the name of the variable to the super class,
		super("nbRackAccessCards", CLASSPATH);

		// Set and create a default structList if it is not available
		if (this.getValue() == null)
			setValue(new StructListType());
	}


	/**
	 * To add a card information to config
	 *
	 * @param cardId - card ID string
	 * @param access - access level
	 * @return  true - if add successfully, false - otherwise
	 */
	public boolean addCard(String cardId, String username, String desc, int access)
	{
		// prepare status, if true, can insert, else, can't insert
		boolean canInsert = true;

		// get the struct list
		StructListType structList = (StructListType)getValue();
		// The constructor normally installs an empty list, so this only matters if the value was
		// cleared to null afterwards.
		if (structList == null) {
			structList = new StructListType();
			setValue(structList);
		}

		// loop thru the struct list and check any previous match
		for (int i = 0; i < structList.size(); i++) {
			StructType structEntry = structList.get(i);
			String card = structEntry.getString(FIELD_CARD_ID);
			// Calling equals on the stored id means an entry without a card id field would throw
			// here; a null cardId argument never matches and is added.
			if (card.equals(cardId)) {
				// found a duplicate card, so can't insert
				canInsert = false;
				// Card ids are kept unique by this check, so the first match is the only one.
				break;
			}
		}

		// if we can insert, make a new struct and set it in the struct list
		if (canInsert) {
			// make and set info to the new struct type
			StructType newEntry = new StructType();
			newEntry.setString(FIELD_CARD_ID,cardId);
			// The username is stored as an NLS string while the other text fields are plain
			// strings; getUsernameByCardId reads it back the same way.
			newEntry.setNlsString(FIELD_USERNAME, username);
			newEntry.setString(FIELD_DESC, desc);
			// Access is stored as uint32, so a negative int is written as its unsigned bit
			// pattern.
			newEntry.setUInt32(FIELD_ACCESS, access);
			// add the new struct entry to the end of the struct list
			structList.add(newEntry);
			// set modified struct list into the variable again
			setValue(structList);
		}

		// return the updates status
		return canInsert;
	}


	/**
	 * To add the given new struct type entry
	 *
	 * @param newStructEntry - Struct object that contains the new entry
	 * @return  true - if add successfully, false - otherwise
	 */
	public boolean addCard(StructType newStructEntry)
	{
		// prepare status, if true, can insert, else, can't insert
		boolean canInsert = true;

		// get the struct list
		StructListType structList = (StructListType)getValue();
		if (structList == null) {
			structList = new StructListType();
			setValue(structList);
		}

		// get the card number from new struct
		String newCardId = newStructEntry.getString(FIELD_CARD_ID);

		// An entry without a card id is refused outright, so every stored entry added through this
		// method has one.
		if (newCardId != null) {
			// loop thru the old struct list and check any previous match
			for (int i = 0; i < structList.size(); i++) {
				StructType structEntry = structList.get(i);
				String card = structEntry.getString(FIELD_CARD_ID);

				// The stored card id is the receiver here; a stored entry lacking the field would
				// throw.
				if (card.equals(newCardId)) {
					// found a duplicate card, so can't insert
					canInsert = false;
					break;
				}
			}
		} else {
			// couldn't find the card tag in the new struct, don't insert
			canInsert = false;
		}

		// if we can insert, make a new struct and set it in the struct list
		if (canInsert) {
			// add the new struct entry to the end of the struct list
			structList.add(newStructEntry);
			// set modified struct list into the variable again
			setValue(structList);
		}

		// return the updates status
		return canInsert;
	}


	/**
	 * To remove the struct type entry from sructList
	 *
	 * @param cardId - card ID string
	 * @return  true - if remove successfully, false - otherwise
	 */
	public boolean removeCard(String cardId)
	{
		// prepare status
		boolean removeOK = false;

		// get the struct list
		StructListType structList = (StructListType)getValue();
		if (structList == null) {
			return removeOK;
		}

		// loop thru the struct list and check any previous match
		for (int i = 0; i < structList.size(); i++) {
			StructType structEntry = structList.get(i);
			String card = structEntry.getString(FIELD_CARD_ID);
			// Only the first matching entry is removed; both add methods keep ids unique, so there
			// should be no second.
			if (card.equals(cardId)) {
				// found the struct to be removed
				structList.remove(i);
				// update complete
				removeOK = true;
				// Breaking right after remove(i) avoids skipping the element that shifted into
				// index i.
				break;
			}
		}

		// if the remove status is true, set value back to the variable
		if (removeOK) {
			setValue(structList);
		}

		// return the update status
		return removeOK;
	}


	/**
	 * To return the card ID list
	 * @return  list of distinct card IDs
	 */
	public List<String> getCardIdList()
	{
		List<String> cardList = new ArrayList<String>();


		// get the struct list
		StructListType structList = (StructListType)getValue();
		if (structList == null) {
			return cardList;
		}

		// loop thru the struct list and build the card list
		for (int i = 0; i < structList.size(); i++) {
			StructType structEntry = structList.get(i);
			String id = structEntry.getString(FIELD_CARD_ID);
			// Ids are already unique through addCard, so this contains check only guards entries
			// set some other way.
			if (!cardList.contains(id)) {
				// add the card id into the list
				cardList.add(id);
			}
		}

		// return the card list
		return cardList;
	}


	/**
	 * To return enterprise card count
	 * @return  number of enterprise card in the structlist
	 */
	public int getCardCount()
	{
		int nCount = 0;

		// get struct list
		StructListType structList = (StructListType) getValue();
		if (structList != null) {
			// This counts list entries, not distinct ids, so it can differ from
			// getCardIdList().size() if duplicates were set directly.
			nCount = structList.size();
		}

		// return the number of cards.
		return nCount;
	}


	/**
	 * return a username from the given card id
	 *
	 * @param cardId - card ID string
	 * @return  username if found, empty string otherwise
	 */
	public String getUsernameByCardId(String cardId)
	{
		String username = "";
		// get struct list
		StructListType structList = (StructListType) getValue();
		if (structList != null) {
			// loop thru the struct list and check the given card id
			for (int i = 0; i < structList.size(); i++) {
				StructType structEntry = structList.get(i);
				// Here the argument is the receiver, so a null cardId throws while a stored entry
				// missing its id just fails to match.
				if (cardId.equals(structEntry.getString(FIELD_CARD_ID))) {
					// Returns whatever getNlsString yields for the entry, which may not be the
					// empty default if the field is absent.
					username = structEntry.getNlsString(FIELD_USERNAME);
					break;
				}
			} // end of for loop
		} // end of if structlist ok

		// return the username
		return username;
	}


	/**
	 * set the usename and access limit by card id
	 *
	 * @param cardId - card ID string
	 * @param username - string for user name
	 * @param desc - string for description
	 * @param access - int for access privilege/limit
	 */
	public void setInfoByCardId(String cardId, String userName, String desc, int access)
	{
		// get struct list
		StructListType structList = (StructListType) getValue();
		if (structList != null) {
			// loop thru the struct list and check the given card id
			for (int i = 0; i < structList.size(); i++) {
				StructType structEntry = structList.get(i);
				if (cardId.equals(structEntry.getString(FIELD_CARD_ID))) {
					structEntry.setNlsString(FIELD_USERNAME, userName);
					structEntry.setString(FIELD_DESC, desc);
					structEntry.setUInt32(FIELD_ACCESS, access);
					// set modified struct list into the variable again
					structList.set(i, structEntry);
					// Writing the list back makes the change visible through setValue even though
					// the entry was edited in place.
					setValue(structList);
					break;
				}
			} // end of for loop
		} // end of if structlist ok
	}




    /**
     * Get the maximum number of cards of a CalvaTor device
     *
     * @return the maximum allowable cards
     */
    public long getMaxCards()
    {
        // Returns the unsigned 32-bit count widened to long, so values above Integer.MAX_VALUE
        // stay positive.
        return getUInt32(SLOT_MAX_CARDS);
    }

	/**
	* Set:Object path last update unix time
	*/
	public void setUpdateTimestamp(long v)
	{
		this.putInt64(SLOT_LAST_UPDATE, v);
	}

    /**
     * Get:Object path last update unix time
     *
     * @return get the last updated timestamp
     */
    public long getUpdateTimestamp()
    {
        return this.getInt64(SLOT_LAST_UPDATE);
    }

    /**
     * Compare the update timestamps of two objects
     *
     * @return comparison of this timestamp with obj's; 1 if obj is not a NbRackAccessCards
     */
    public int compareTo(Object obj)
    {
    	// Anything that is not a NbRackAccessCards, null included, sorts after this object.
    	int result = 1;

        if (obj != null && obj instanceof NbRackAccessCards) {
            NbRackAccessCards c = (NbRackAccessCards) obj;
            // Comparing boxed Longs avoids the overflow a plain subtraction of two timestamps
            // could cause.
            Long t = new Long(c.getUpdateTimestamp());
            Long m = new Long(this.getUpdateTimestamp());
            result = m.compareTo(t);
        }
        return result;
    }


}
