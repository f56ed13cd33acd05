/*
 * Lets the user add or replace the license key for one licensable function, showing the current
 * key and its upgrade-protection end date when replacing. verify checks the entered key locally,
 * and write hands it to a background Worker. The Worker stores the key on the device, reads it
 * back by its variable id, and deletes it if the device does not report it as OK. On the event
 * thread, finished either closes the panel, starts a reboot monitor when the function needs one,
 * or shows the matching error. After a reboot the feature list is refreshed.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.apc.isxc.util.TimeUtils;
import com.calvator.gui.RequesterErrorHandler;
import com.calvator.gui.RequesterWorker;
import com.calvator.gui.VariableEditPanel;
import com.calvator.gui.av.AVApp;
import com.calvator.gui.av.BotzRebootMonitor;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.NbLicensableFunc;
import com.calvator.parser.variable.NbLicenseKey;
import com.calvator.request.DeleteRequester;
import com.calvator.request.LicenseKeyRequester;
import com.calvator.request.LicenseKeyWriteRequester;
import com.calvator.util.LicenseKey;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.FormPanel;
import com.calvator.widgets.GuiUtils;
import com.calvator.widgets.NBTextField;
import com.calvator.widgets.SwingWorker;

import java.lang.reflect.InvocationTargetException;
import java.util.Date;

import javax.swing.JLabel;

public class LicenseEditPanel extends VariableEditPanel implements com.calvator.gui.av.BotzRebootMonitor.Listener
{
  private NBTextField _key;
  private JLabel _expires;
  private NbLicensableFunc _func;
  private boolean _isAdd;
  /**
   * Keys already present; when non-null, verify rejects an entry equal to any of them.
   * Package-visible and not copied.
   */
  NbLicenseKey[] _keys;

  public LicenseEditPanel(Host host, NbLicensableFunc func, NbLicenseKey existingKey)
  {
    this(host, func, existingKey, null);
  }
  
  public LicenseEditPanel(Host host, NbLicensableFunc func, NbLicenseKey existingKey, NbLicenseKey[] keys)
  {
    super(host, NLS.getString("config.license.edit"),
          (existingKey == null) ? NLS.getString("config.license.key.help", func.toString())
                                : NLS.getString("config.license.key.updatehelp", func.toString()),
          "/com/calvator/plugins/config/images/license.png");
    
    _func = func;
    _key = new NBTextField(20);
    // A null existing key means add mode, which picks the help text, field label and whether the
    // existing-key rows appear.
    _isAdd = (existingKey == null);
    _keys  = keys;
    
    FormPanel pane = new FormPanel();
    
    if (func.isNeedReboot())
      pane.addRow(new JLabel(NLS.getString("config.license.reboot")), true);
    
    pane.addSeparator(func.toString());
    
    if (!_isAdd)
    {
      String keyText = existingKey.getStringValue();
      String expiresText = NLS.getString("config.license.expires.unknown");
      try
      {
        LicenseKey key = new LicenseKey(existingKey.getStringValue());
        Date     upgradeDate = key.getUpgradeProtectEndDate();
        if (upgradeDate == null)
          expiresText = NLS.getString("config.license.expires.none");
        else
          expiresText = TimeUtils.date(upgradeDate);
      }
      catch (Exception e)
      {
        // An unparsable key leaves the expiry text at "unknown" instead of failing the panel.
        ;
      }
      _expires = new JLabel(expiresText);
      pane.addRow(NLS.getString("config.license.existingKey"),
                    new JLabel(keyText));
      pane.addRow(NLS.getString("config.license.expiresOn"), _expires);
    }
    pane.addRow(NLS.getString(_isAdd ? "config.license.keyLC" : "config.license.newkey"),
    		_key);
    add(pane);
  }

  /**
   * Checks run in order, stopping at the first failure: the key must be non-blank, must not equal
   * one of _keys, and must belong to _func. Each failure shows its own error and returns false.
   */
  public boolean verify()
  {
    if (_key.getText().trim().length() == 0)
    {
      AlertDialog.error(this, NLS.getString("config.license.error.noKey"));
      return false;
    }

    NbLicenseKey key = new NbLicenseKey(_key.getText().trim());
    if ((_keys!=null) && checkLicenseKey(key, _keys))
    {
      AlertDialog.error(this, NLS.getString("config.license.error.badKey"));
      return false;
    }

    if (!key.isKey(_func))
    {
      AlertDialog.error(this, NLS.getString("config.license.error.funcmismatch"));
      return false;
    }

    return true;
  }

  public void write()
  {
    // Passes the untrimmed text; the Worker builds its own NbLicenseKey from it.
    new Worker(_key.getText()).start();
  }
  
  protected String getKey()
  {
    return _key.getText().trim();
  }

  private void reboot()
  {
    // The monitor is parented to the enclosing dialog and reports back through botzRebootComplete.
    BotzRebootMonitor monitor =
      new BotzRebootMonitor(GuiUtils.findParentDialog(this), getHost());
    monitor.setListener(this);
    monitor.start();
  }

  public void botzRebootComplete(Host host, boolean closed)
  {
    AVApp.refreshFeatureList(host);
    // When the monitor reports closed, the panel does not fire its own close event.
    if (!closed)
      fireCloseEvent(true);
  }

  private class Worker extends SwingWorker
  {
    private NbLicenseKey _key;

    public Worker(String key)
    {
      super(LicenseEditPanel.this);

      _key = new NbLicenseKey(key);
    }

    /**
     * Runs off the event thread. A failed write is reported through the error handler and yields
     * null. A failed read-back yields null. A key read back but not OK is deleted in its own
     * RequesterWorker and still returned, so finished can explain why it failed.
     */
    protected Object construct() throws Exception
    {
      LicenseKeyWriteRequester writeReq =
        new LicenseKeyWriteRequester(LicenseEditPanel.this.getHost(), _key);
      writeReq.run();

      if (!writeReq.isSuccess())
      {
        RequesterErrorHandler.error(writeReq, null);
        return null;
      }

      LicenseKeyRequester req =
        new LicenseKeyRequester(LicenseEditPanel.this.getHost(), writeReq.getVariableId());
      req.run();
      if (req.isSuccess())
      {
        NbLicenseKey key = req.getVariable(NbLicenseKey.class);
        if (!key.isOk())
        {
          DeleteRequester delete = new DeleteRequester(LicenseEditPanel.this.getHost(), key);
          (new RequesterWorker(delete)).start();
        }
        return key;
      }
      else
        return null;
    }

    /**
     * Interprets the result: an OK key closes the panel or starts a reboot if the function
     * requires one. A rejected key shows the MAC, expiry or generic error, in that order of
     * precedence. A null result also starts the reboot monitor.
     */
    protected void finished()
    {
      try
      {
        NbLicenseKey key = (NbLicenseKey)get();
        if (key != null)
        {
          if (key.isOk())
          {
            if (LicenseEditPanel.this._func.isNeedReboot())
              LicenseEditPanel.this.reboot();
            else
              LicenseEditPanel.this.fireCloseEvent(true);
          }
          else
          {
            if (key.isBadMac())
              AlertDialog.error(LicenseEditPanel.this,
                                NLS.getString("config.license.error.badMac"));
            else if (key.isExpired())
              AlertDialog.error(LicenseEditPanel.this,
                                NLS.getString("config.license.error.expired"));
            else
              AlertDialog.error(LicenseEditPanel.this,
                                NLS.getString("config.license.error.badKey"));
          }
        }
        else
        {
          LicenseEditPanel.this.reboot();
        }
      }
      catch (InvocationTargetException e)
      {
        e.getCause().printStackTrace();
      }
      catch (InterruptedException e)
      {
      }
    }
  }

  
  /**
   * Linear scan using NbLicenseKey.equals; returns true on the first match and false for an empty
   * array.
   */
  private static boolean checkLicenseKey(NbLicenseKey key, NbLicenseKey[] keys)
  {
    for (int i = 0; i < keys.length; i++)
      if (key.equals(keys[i]))
        return true;
    return false;
  }
}
