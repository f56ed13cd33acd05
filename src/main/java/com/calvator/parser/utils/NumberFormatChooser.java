package com.calvator.parser.utils;

import java.text.NumberFormat;
import java.util.Locale;

public class NumberFormatChooser 
{
    private NumberFormat _default;
    private NumberFormat _us;
    private NumberFormat _format;

    /**
    * Create a NumberFormatChooser object. It starts with the NumberFormat of
    * the default format Locale; the Locale.US NumberFormat can be selected
    * instead with setDefaultLocale(false).
    */
    public NumberFormatChooser()
    {
        _us = createNumberFormat(Locale.US);

        // Reuses the US instance when the format locale is already US, so isDefaultLocale stays
        // true after setDefaultLocale(false).
        if (Locale.US.equals(Locale.getDefault(Locale.Category.FORMAT))) {
            _default = _us;
        } else {
            _default = createNumberFormat(Locale.getDefault(Locale.Category.FORMAT));
        }
        _format = _default;
    }

    private NumberFormat createNumberFormat(Locale locale) 
    {
        NumberFormat format = NumberFormat.getInstance( locale );
        // No grouping separators and at most 10 fraction digits, so 1234.5 formats as "1234.5" and
        // not "1,234.5".
        format.setGroupingUsed( false );
        format.setMaximumFractionDigits( 10 );
        return format;
    }

    /**
    * Returns the currently selected NumberFormat object.
    */
    public NumberFormat getNumberFormat()
    {
       return _format;
    }

    public boolean isDefaultLocale()
    {
        // Compares identity, not equality, so it depends on the shared instance set up in the
        // constructor.
        return (_format == _default);
    }

    public void setDefaultLocale( boolean isDefaultLocale )
    {        
        _format = isDefaultLocale ? _default : _us;
    }
}
