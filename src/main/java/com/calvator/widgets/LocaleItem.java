/*
 * Wraps a locale id as an item shown and sorted by its display name, keeping the raw id.
 */
package com.calvator.widgets;

import java.util.Locale;

public class LocaleItem implements Comparable
{

private Locale _locale;
private String _id;
private String _label;

public LocaleItem(String id)
{
// Text after the first underscore becomes the country: "en_US" gives "en" and "US".
int underscore = id.indexOf('_');
if (underscore == -1) {
    _locale = new Locale(id);
}
else {
    _locale = new Locale(id.substring(0, underscore), id.substring(underscore + 1));
}

_id = id;
_label = _locale.getDisplayName();
}

public String getId()
{
return _id;
}

public String toString()
{
return _label;
}

public int compareTo(Object o)
{
return _label.compareTo(((LocaleItem)o)._label);
}

}
