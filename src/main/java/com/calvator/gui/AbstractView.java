/*
 * Provides a base for views that form a tree. Open and close pass first to each child view, then
 * to the subclass hook, then to the registered ViewListeners. Children live in a HashSet, so their
 * order is not fixed and adding the same view twice keeps one entry.
 */
package com.calvator.gui;

import java.util.Collection;
import java.util.HashSet;

import javax.swing.event.EventListenerList;

public abstract class AbstractView implements View
{
  /***************************************************************************
   * Instance Data
   ***************************************************************************/

  private EventListenerList _listeners = new EventListenerList();

  /**
   * Created by the first addView or removeView call. It stays null for a view with no children,
   * and open and close then skip the child step.
   */
  private Collection<View> _children;

  /***************************************************************************
   * View Methods
   ***************************************************************************/

  public void addViewListener(ViewListener l)
  {
    _listeners.add(ViewListener.class, l);
  }

  public void removeViewListener(ViewListener l)
  {
    _listeners.remove(ViewListener.class, l);
  }

  public final void open()
  {
    // Children open before this view's own hook runs and before its listeners hear of the open.
    if (_children != null)
      for (View view : _children)
        view.open();

    onViewOpen();
    
    fireOpen();
  }

  protected void onViewOpen()
  {
    // default implementation, does nothing
  }

  public final boolean close()
  {
    // The first child that refuses stops the close: later children are not asked, this view's hook
    // is not called and no close event is sent.
    if (_children != null)
      for (View view : _children)
        if (!view.close())
          return false;

    boolean rc = onViewClose();

    // Listeners hear of the close only when the hook agreed to it.
    if (rc)
      fireClose();
    
    return rc;
  }

  protected boolean onViewClose()
  {
    // default implementation
    return true;
  }

  /***************************************************************************
   * AbstractView
   ***************************************************************************/

  protected void addView(View view)
  {
    if (_children == null)
      _children = new HashSet<View>();

    _children.add(view);
  }

  protected void removeView(View view)
  {
    if (_children == null)
      _children = new HashSet<View>();

    _children.remove(view);
  }

  protected void fireOpen()
  {
    ViewEvent event = null;

    Object[] listeners = _listeners.getListenerList();

    // EventListenerList keeps pairs of class and listener in one flat array, so the loop steps by
    // two from the last pair. Listeners are therefore called in reverse order of adding. The event
    // is built only when a listener exists, and every listener gets that same event.
    for (int i = listeners.length - 2; i >= 0; i -= 2)
    {
      if (listeners[i] == ViewListener.class)
      {
        if (event == null)
          event = new ViewEvent(this);

        ((ViewListener)listeners[i + 1]).onOpen(event);
      }
    }
  }

  protected void fireClose()
  {
    ViewEvent event = null;

    Object[] listeners = _listeners.getListenerList();

    for (int i = listeners.length - 2; i >= 0; i -= 2)
    {
      if (listeners[i] == ViewListener.class)
      {
        if (event == null)
          event = new ViewEvent(this);

        ((ViewListener)listeners[i + 1]).onClose(event);
      }
    }
  }
}
