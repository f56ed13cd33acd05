package com.calvator.parser.variable;

import com.calvator.parser.datatype.StringListType;
import com.calvator.parser.datatype.VaridListType;
import com.calvator.parser.datatype.VaridType;

import java.util.Collection;

/**
 * Class representing a enclosure group.
 *
 */
public class NbEnclosureSet extends Variable implements NbIconable {
    protected static final String SLOT_ERROR_STATUS = "nbErrorStatus";  // tree node error status
    protected static final String SLOT_PARENT_ID = "nbEnclosureSetID";  // varid to parent node
    private static final String NEW_VARID = "nbEnclosureSet_*";

    public NbEnclosureSet() {
    }

    public NbEnclosureSet(String id, String classpath) {
        super(id, classpath);
    }

    /** Create a set that is a copy of another one. */
    public NbEnclosureSet(NbEnclosureSet copy) {
        super(copy);
        // Label, value and parent are copied explicitly after the superclass copy; setParentId
        // replaces any parent slot already copied.
        setLabel(copy.getLabel());
        setValue(copy.getValue());
        setParentId(copy.getParentId());
    }

    /** Create this set with the given contents. */
    public NbEnclosureSet(Collection vars) {
        // New sets share a wildcard id, so the real id is assigned elsewhere.
        super(NEW_VARID, "/nbEnclosureSet");
        setContents(vars);
    }

    /** Returns true if set is in error state. */
    public boolean isError() {
        return !isNormal();
    }

    /** Returns true if set is in normal state. */
    public boolean isNormal() {
        return getStringValue(SLOT_ERROR_STATUS) == null;
    }

    /** Return real icon to use for object. */
    public String getIconName() {
        String rc = null;
        StringListType list = (StringListType)get("nbEncMenuIcons");
        if (list != null) {
            // Indexes 2 and 1 match NbEnclosure.NORMAL and ERROR; unlike NbEnclosure, a list
            // shorter than the index is not guarded here.
            int value = isNormal() ? 2 : 1;
            rc = "/menu-images/" + list.get(value).getStringValue();
        }
        return rc;
    }

    /** Returns the list of varids in this set. */
    public VaridListType getContents() {
        return (VaridListType)getValue();
    }

    /** Set the list of varids that this set represents. */
    public void setContents(VaridListType contents) {
        setValue(contents);
    }

    /** Set the list of varids that this set represents from a list of variables. */
    public void setContents(Collection contents) {
        // A null collection leaves the contents unchanged; each element must be a Variable or the
        // cast throws.
        if (contents != null) {
            VaridListType list = new VaridListType();
            for (Object obj : contents) {
                Variable variable = (Variable)obj;
                list.add(new VaridType(variable.getId()));
            }
            setContents(list);
        }
    }

    /** Returns the ID of the parent Node. */
    public String getParentId() {
        return getStringValue(SLOT_PARENT_ID);
    }

    /** Set the variable that this set is part of for the tree. */
    public void setParentId(Variable parent) {
        // parent must not be null.
        setParentId(parent.getId());
    }

    /** Set the varid that this set is part of for the tree. */
    public void setParentId(String parentId) {
        VaridType oldParent = (VaridType)get(SLOT_PARENT_ID);
        if (oldParent != null) {
            remove(SLOT_PARENT_ID);
        }
        put(SLOT_PARENT_ID, new VaridType(parentId));
    }

    /** Get the web icon name for this variable. */
    public String getWebClientIconName()
    {
        return null;
    }
}
