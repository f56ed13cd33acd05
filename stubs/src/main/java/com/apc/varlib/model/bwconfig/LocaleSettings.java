// Stand-in for the maker's com.apc.varlib model library, which no registry serves:
// LocaleSettings, the language the central server uses and those it offers.
package com.apc.varlib.model.bwconfig;

import com.apc.botzware.interfaces.nbVarStringList;
import com.apc.botzware.interfaces.nbVarValue;
import com.apc.varlib.VarUtils;
import com.apc.varlib.impl.PersistentImpl;

public class LocaleSettings extends PersistentImpl<nbVarValue>
{
    public static final String SLOT_LANGUAGE = "language";
    public static final String SLOT_LANGUAGE_SELECTIONS = "languageSelections";

    /** @return the locale (as "en_US") the server uses */
    public String getLanguage()
    {
        return getString(SLOT_LANGUAGE);
    }

    /** @return the locales the server offers, each an nbVarString */
    public nbVarStringList getLanguageSelections()
    {
        nbVarStringList list = (nbVarStringList)get(SLOT_LANGUAGE_SELECTIONS);
        return list != null ? list : VarUtils.makeStringList(null);
    }
}
