package com.calvator.parser.variable;

/**
 * A card that was swiped at a rack access reader but is not registered; the appliance keeps one
 * such variable per card, with the card id and the time of the last swipe.
 */
public class NbRackAccessUnregisteredCard extends Variable
{
    private static final String SLOT_CARD_ID = "nbCardId";
    private static final String SLOT_LAST_UPDATE = "nbLastUpdate";

    public NbRackAccessUnregisteredCard()
    {
    }

    public String getCardId()
    {
        // The card id comes back as a string, while NbRackAccessSettings keeps the card format's
        // id as an int.
        return getString(SLOT_CARD_ID);
    }

    /**
     * @return the time of the last swipe of this card
     */
    public long getUpdateTimestamp()
    {
        return getInt64(SLOT_LAST_UPDATE);
    }
}
