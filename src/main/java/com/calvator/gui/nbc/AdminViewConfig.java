/*
 * Pairs a category label with the name of the class AdminFrame instantiates reflectively for it,
 * which needs an accessible no-argument constructor.
 */
package com.calvator.gui.nbc;

public class AdminViewConfig
{
    private String _label;
    private String _viewClassName;

    public AdminViewConfig(String label, String viewClassName)
    {
        _label         = label;
        _viewClassName = viewClassName;
    }

    public String getLabel()
    {
        return _label;
    }

    public String getViewClassName()
    {
        return _viewClassName;
    }
}
