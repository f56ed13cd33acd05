/*
 * Keeps a list of VaridType values that drops duplicates on add, tags its XML as varid-list-val,
 * and can look up an id string.
 */
package com.calvator.parser.datatype;

public class VaridListType extends ListType<VaridType> {

    @Override
    protected String getXmlTag() {
        return "varid-list-val";
    }

    @Override
    public String getType() {
        return "varid-list";
    }

    @Override
    public String getTypeOfElement() {
        return "varid";
    }

    /**
     * contains uses VaridType.equals, so duplicates are judged by id value, with two null ids
     * counting as equal.
     */
    @Override
    public void add(VaridType obj) {
        // skip var ids that are already in the list
        if (!list.contains(obj)) {
            list.add(obj);
        }
    }

    public boolean containsVarId(String varid) {
        boolean exists = false;
        for (int i = 0; i < list.size(); i++) {
            VaridType varid_type = list.get(i);
            // Throws NullPointerException if an element's id is null; a null varid argument gives
            // false.
            if (varid_type.getValue().equals(varid)) {
                exists = true;
                break;
            }
        }
        return (exists);
    }
}
