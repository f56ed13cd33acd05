/*
 * Builds a dialog that adds or shows one analog sensor of type ANALOG, 4TO20MA or 0TO5V. The
 * sensor is defined by two calibration points, each pairing an electrical reading with a sensor
 * value, plus a min/max, a decimal scale and a unit. The constructor builds the widgets and the
 * form layout. When a contact list is passed, setVisible fills the widgets from its first entry
 * and the widgets are read-only. ok validates the input, divides the shown values by the scale
 * increment to get integer counts, and puts a linear slope and intercept into AnalogParms. The
 * result is either kept for getDINSensorType (mass config) or written to the host through a
 * RequesterWorker, whose requestFinished callback closes the dialog on success.
 */
package com.calvator.plugins.config;

import com.apc.isxc.util.Host;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.calvator.gui.RequesterErrorHandler;
import com.calvator.gui.RequesterWorker;
import com.calvator.nls.NLS;
import com.calvator.parser.variable.AnalogParms;
import com.calvator.parser.variable.NbDINSensorType;
import com.calvator.parser.variable.NbUnits;
import com.calvator.request.DryContactWriteRequester;
import com.calvator.request.Requester;
import com.calvator.widgets.AlertDialog;
import com.calvator.widgets.LengthLimitDocument;
import com.calvator.widgets.NBComboBox;
import com.calvator.widgets.NBDialog;
import com.calvator.widgets.NBSpinner;
import com.calvator.widgets.NBSpinnerNumberModel;
import com.calvator.widgets.NBTextField;
import com.zookitec.event.EventInitializer;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.Box;
import javax.swing.JLabel;

/**
 * Acts as its own RequesterWorker listener, so the write started in ok reports back through
 * requestFinished.
 */
public class AnalogSensorEditDialog extends NBDialog implements RequesterWorker.Listener
{
  private Host _host;

  private NBTextField _label;
  private NBTextField _sensorLabel;
  private NBSpinner _value1;
  private NBSpinner _voltage1;
  private NBSpinner _value2;
  private NBSpinner _voltage2;
  private NBSpinner _minVal;
  private NBSpinner _maxVal;
  private NBComboBox _scale;
  private NBComboBox _units;

  /**
   * Result read by getDINSensorType; stays null until ok completes in mass-config mode or a write
   * succeeds.
   */
  private NbDINSensorType _newDin;
  /**
   * Sensor being shown, taken from the first list entry in setVisible; when set, ok builds the
   * result from it instead of from scratch.
   */
  private NbDINSensorType _editDin;
  /**
   * Sorted in place by the constructor, so combo index i always matches array index i, which
   * setVisible relies on when selecting the stored unit.
   */
  private NbUnits[] _botUnits;
  /**
   * Non-null means view mode: a different title, all inputs disabled, and setVisible loads the
   * first element.
   */
  private List _dins;
  /**
   * Expected to be one of "ANALOG", "4TO20MA" or "0TO5V"; any other value makes the titles and
   * messages fall back to the 0-to-5 V wording.
   */
  private String _sensorType;

  /**
   * When true, ok keeps the result locally instead of sending it to the host.
   */
  private boolean _isMassConfig;

  /**
   *
   * @param owner Dialog
   * @param host Host
   * @param massConfig boolean
   * @param units NbUnits[]
   * @param sensorType String
   */
  public AnalogSensorEditDialog(Dialog owner, Host host,
      boolean massConfig, NbUnits[] units, String sensorType)
  {
    this(owner, host, null, massConfig, units, sensorType);
  }
  /**
   *
   * @param owner Dialog
   * @param host Host
   * @param contacts List
   * @param massConfig boolean
   * @param units NbUnits[]
   * @param sensorType String
   */
  public AnalogSensorEditDialog(Dialog owner, Host host, List contacts,
      boolean massConfig, NbUnits[] units, String sensorType)
  {
    // The last argument is 12 when a contact list is given and 14 otherwise.
    super(owner, "", true,
        (contacts != null ? 12 : 14));

    _isMassConfig = massConfig;
    _dins = contacts;
    _host = host;
    _botUnits = units;

    _sensorType = sensorType;

    _label = createLabelTextField();
    _sensorLabel = createLabelTextField();

    // The bounds here match the range check in ok: 0 to 3.3 for ANALOG, 0 to 5 for 0TO5V, and 4 to
    // 20 for 4TO20MA.
    if (_sensorType.equals("ANALOG"))
    {
      _voltage1 = new NBSpinner(0, 0, 3.3, 0.01);
      _voltage2 = new NBSpinner(3.3, 0, 3.3, 0.01);

    }
    else if(_sensorType.equals("4TO20MA"))
    {
      _voltage1 = new NBSpinner(4, 4, 20, 0.01);
      _voltage2 = new NBSpinner(20, 4, 20, 0.01);
    }
    else if(_sensorType.equals("0TO5V"))
    {
      _voltage1 = new NBSpinner(0, 0, 5, 0.01);
      _voltage2 = new NBSpinner(5, 0, 5, 0.01);
    }

    // Value spinners start with a step of 1, which fits the default scale index 3; setStepSize
    // changes it later.
    _value1 = new NBSpinner(0.0, Integer.MIN_VALUE, Integer.MAX_VALUE, 1.0);
    _value2 = new NBSpinner(0.0, Integer.MIN_VALUE, Integer.MAX_VALUE, 1.0);
    _minVal = new NBSpinner(0.0, Integer.MIN_VALUE, Integer.MAX_VALUE, 1.0);
    _maxVal = new NBSpinner(0.0, Integer.MIN_VALUE, Integer.MAX_VALUE, 1.0);

    _scale = new NBComboBox();
    _units = new NBComboBox();

    if (contacts == null)
    {
      if (_sensorType.equals("ANALOG"))
      {
        setTitle(NLS.getString("config.analog.add.title"));
      }
      else if(_sensorType.equals("4TO20MA"))
      {
        setTitle(NLS.getString("config.4to20.add.title"));
      }
      else
      {
        setTitle(NLS.getString("config.0to5.add.title"));
      }
    }
    else
    {
      if (_sensorType.equals("ANALOG"))
      {
        setTitle(NLS.getString("config.analog.view.title"));
      }
      else if(_sensorType.equals("4TO20MA"))
      {
        setTitle(NLS.getString("config.4to20.view.title"));
      }
      else
      {
        setTitle(NLS.getString("config.0to5.view.title"));
      }

      // Everything is disabled in view mode; ok then sees _label disabled and just closes.
      _label.setEnabled(false);
      _sensorLabel.setEnabled(false);
      _value1.setEnabled(false);
      _voltage1.setEnabled(false);
      _value2.setEnabled(false);
      _voltage2.setEnabled(false);
      _minVal.setEnabled(false);
      _maxVal.setEnabled(false);
      _scale.setEnabled(false);
      _units.setEnabled(false);
    }

    // The seven entries are the scale increments, in the same order that getIncrement, setVisible
    // and the switch in ok use for indices 0 to 6.
    _scale.addItem("0.001");
    _scale.addItem("0.01");
    _scale.addItem("0.1");
    _scale.addItem("1");
    _scale.addItem("10");
    _scale.addItem("100");
    _scale.addItem("1000");
    _scale.setSelectedIndex(3);

    if (_botUnits != null)
    {
      Arrays.sort(_botUnits);

      for (int i = 0; i < _botUnits.length; i++)
      {
        // Add the units to a combo box.
        _units.addItem(_botUnits[i]);
      }
    }

    // Column 1 holds a zero-width strut from startRow, column 2 the right-aligned captions, and
    // columns 4, 6 and 8 the fields, with 4dlu gaps between them.
    FormLayout layout = new FormLayout(
        "p, r:p, 4dlu, l:p:g, 4dlu, l:p, 4dlu, l:p",
        "");

    PanelBuilder builder = new PanelBuilder(layout);

    startRow(builder);
    builder.add(new JLabel(NLS.getString("config.analog.label")));
    // Skips the gap column to reach column 4; a span of 5 then stretches the text field across
    // columns 4 to 8.
    builder.nextColumn(2);
    builder.setColumnSpan(5);
    builder.add(_label);
    finishRow(builder);

    startRow(builder);
    builder.add(new JLabel(NLS.getString("config.analog.sensorLabel")));
    builder.nextColumn(2);
    builder.setColumnSpan(5);
    builder.add(_sensorLabel);
    finishRow(builder);

    startRow(builder);
    // 4TO20MA rows use the a1/a2 captions; the other two types use the voltage captions.
    if (_sensorType.equals("ANALOG") || _sensorType.equals("0TO5V"))
    {
      builder.add(new JLabel(NLS.getString("config.analog.v1")));
    }
    else
    {
      builder.add(new JLabel(NLS.getString("config.analog.a1")));
    }
    builder.nextColumn(2);
    builder.add(_voltage1);
    builder.nextColumn(2);
    builder.add(new JLabel(NLS.getString("config.analog.sensorVal")));
    builder.nextColumn(2);
    builder.add(_value1);
    finishRow(builder);

    startRow(builder);
    if (_sensorType.equals("ANALOG") || _sensorType.equals("0TO5V"))
    {
      builder.add(new JLabel(NLS.getString("config.analog.v2")));
    }
    else
    {
      builder.add(new JLabel(NLS.getString("config.analog.a2")));
    }
    builder.nextColumn(2);
    builder.add(_voltage2);
    builder.nextColumn(2);
    builder.add(new JLabel(NLS.getString("config.analog.sensorVal")));
    builder.nextColumn(2);
    builder.add(_value2);
    finishRow(builder);

    startRow(builder);
    builder.add(new JLabel(NLS.getString("config.analog.minVal")));
    builder.nextColumn(2);
    builder.add(_minVal);
    finishRow(builder);

    startRow(builder);
    builder.add(new JLabel(NLS.getString("config.analog.maxVal")));
    builder.nextColumn(2);
    builder.add(_maxVal);
    finishRow(builder);

    startRow(builder);
    builder.add(new JLabel(NLS.getString("config.analog.scale")));
    builder.nextColumn(2);
    builder.add(_scale);
    finishRow(builder);

    startRow(builder);
    builder.add(new JLabel(NLS.getString("config.analog.units")));
    builder.nextColumn(2);
    builder.setColumnSpan(3);
    builder.add(_units);
    finishRow(builder);

    // Listener wiring happens after all widgets exist, so _scale is already in place when any
    // hookup by member name runs.
    EventInitializer.addEventListeners(this);
    setContentPane(builder.getPanel());

    pack();
    centerInFrame();
  }

  /**
   *
   * @param builder PanelBuilder
   */
  private void startRow(PanelBuilder builder)
  {
    // Each logical row is a default-height row; the strut fills column 1, leaving the builder on
    // column 2 for the caption.
    builder.appendRow(FormFactory.DEFAULT_ROWSPEC);
    builder.add(Box.createHorizontalStrut(0));
    builder.nextColumn();
  }

  /**
   *
   * @param builder PanelBuilder
   */
  private void finishRow(PanelBuilder builder)
  {
    // Span and alignment are reset so a span set for one field does not carry over to the next
    // row.
    builder.setColumnSpan(1);
    builder.setHAlignment(CellConstraints.DEFAULT);
    builder.setVAlignment(CellConstraints.DEFAULT);
    builder.nextLine();

    // A line-gap row follows each content row, and the builder then moves past it.
    builder.appendRow(FormFactory.LINE_GAP_ROWSPEC);
    builder.nextLine();
  }

  /**
   *
   * @param e ActionEvent
   */
  public void _scale_actionPerformed(ActionEvent e)
  {
    // Keeps the four value spinners' step in line with the chosen scale; for example, index 2
    // makes them step by 0.1.
    setStepSize(getIncrement());
  }

  /**
   *
   * @param v boolean
   */
  @Override
  public void setVisible(boolean v)
  {
    // Fields are loaded only when showing with a non-empty list, and only its first element is
    // used. Hiding, or having no list, just passes through.
    if (v && _dins != null && _dins.size() > 0)
    {
      _editDin = (NbDINSensorType)_dins.get(0);
      AnalogParms parms = _editDin.getAnalogParms();

      _label.setText(_editDin.getLabel());
      _sensorLabel.setText(parms.getSensorLabel());
      // Y1 and Y2 are stored in millionths; for example, 3300000 shows as 3.3 V, and 4000000
      // (nanoamps) shows as 4 mA.
      _voltage1.setDoubleValue((double)parms.getY1() / 1e6);
      _voltage2.setDoubleValue((double)parms.getY2() / 1e6);
      double increment = 1;

      // The scale is recognised by the denominator first, then the numerator. Any other pair falls
      // back to index 3 with increment 1.
      if (parms.getScaleDen() == 1000)
      {
        _scale.setSelectedIndex(0);
        increment = .001;
      }
      else if (parms.getScaleDen() == 100)
      {
        _scale.setSelectedIndex(1);
        increment = .01;
      }
      else if (parms.getScaleDen() == 10)
      {
        _scale.setSelectedIndex(2);
        increment = .1;
      }
      else if (parms.getScaleNum() == 10)
      {
        _scale.setSelectedIndex(4);
        increment = 10;
      }
      else if (parms.getScaleNum() == 100)
      {
        _scale.setSelectedIndex(5);
        increment = 100;
      }
      else if (parms.getScaleNum() == 1000)
      {
        _scale.setSelectedIndex(6);
        increment = 1000;
      }
      else
      {
        increment = 1;
        _scale.setSelectedIndex(3);
      }

      // Stored values are counts of the increment; for example, X1 = 125 at scale 0.1 shows as
      // 12.5.
      _value1.setDoubleValue(parms.getX1() * increment);
      _value2.setDoubleValue(parms.getX2() * increment);
      _minVal.setDoubleValue(parms.getMinVal() * increment);
      _maxVal.setDoubleValue(parms.getMaxVal() * increment);

      setStepSize(increment);

      // Now select the correct units.
      if (_botUnits != null)
      {
        for (int i = 0; i < _botUnits.length; i++)
        {
          // Works because _botUnits was sorted before the combo was filled. If no id matches, the
          // combo keeps its current selection.
          if (_botUnits[i].getId().equals(parms.getUnitsId()))
          {
            _units.setSelectedIndex(i);
            break;
          }
        }
      }

      super.setVisible(v);
    }
    else
    {
      super.setVisible(v);
    }
  }

  /**
   *
   * @return NbDINSensorType
   */
  public NbDINSensorType getDINSensorType()
  {
    return _newDin;
  }

  @Override
  public void ok()
  {
    // A disabled label means view mode, so there is nothing to validate or save.
    if (! _label.isEnabled())
    {
      super.ok();
      return;
    }

    if (_label.getText().trim().length() == 0)
    {
      AlertDialog.error(this, NLS.getString("config.sensor.error.noLabel"));
      return;
    }

    if (_sensorLabel.getText().trim().length() == 0)
    {
      AlertDialog.error(this, NLS.
                        getString("config.sensor.error.noSensorLabel"));
      return;
    }

    // Only the voltage types get a range check here: 0 to 3.3 for ANALOG and 0 to 5 for 0TO5V.
    // 4TO20MA readings are not range-checked in ok.
    double volts = _voltage1.getDoubleValue();
    if(_sensorType.equals("ANALOG") || _sensorType.equals("0TO5V"))
    {
        double upperRange = 5;
        if (_sensorType.equals("ANALOG"))
            upperRange = 3.3;
        if ( (volts < 0) || (volts > upperRange) )
        {
          AlertDialog.error(this, NLS.getString(
              "config.sensor.error.voltrange"));
          return;
        }
      volts = _voltage2.getDoubleValue();
      if ( (volts < 0) || (volts > upperRange) )
      {
        AlertDialog.error(this, NLS.getString(
            "config.sensor.error.voltrange"));
        return;
      }

    }

    // Both calibration values must lie within min..max inclusive. The checks run in order, and the
    // first failure shows its message and leaves the dialog open.
    if ( _value1.getDoubleValue() < _minVal.getDoubleValue() ||
         _value2.getDoubleValue() < _minVal.getDoubleValue() )
    {
      AlertDialog.error(this, NLS.
                        getString("config.sensor.error.minerror"));
      return;
    }

    if ( _value1.getDoubleValue() > _maxVal.getDoubleValue() ||
         _value2.getDoubleValue() > _maxVal.getDoubleValue() )
    {
      AlertDialog.error(this, NLS.
                        getString("config.sensor.error.maxerror"));
      return;
    }

    // Equal electrical readings would give a flat line, so this is rejected before any counts are
    // computed.
    if (_voltage1.getDoubleValue() == _voltage2.getDoubleValue())
    {
      // Different message for a 4-20 mA gauge.
      if(_sensorType.equals("4TO20MA"))
      {
        AlertDialog.error(this, NLS.
                          getString("config.sensor.error.equalma"));
      }
      else
      {
        AlertDialog.error(this, NLS.
                          getString("config.sensor.error.infslopeerror"));
      }
      return;
    }

    double increment = getIncrement();
    // A max below one increment would store as zero counts; for example, scale 10 with max 5 is
    // rejected.
    if(increment > _maxVal.getDoubleValue())
    {
      AlertDialog.error(this, NLS.
          getString("config.sensor.error.maxerror"));
      return;
    }

    // Check for loss of precision on min/max values
    if (Integer.toString((int) (_minVal.getDoubleValue () / increment)).length () > 6 ||
        Integer.toString((int) (_maxVal.getDoubleValue () / increment)).length () > 6) {
      AlertDialog.info(this, NLS.getString("config.sensor.info.minmaxlength"));
    }

    AnalogParms parms = new AnalogParms();

    parms.setSensorLabel(_sensorLabel.getText().trim());

    // For example, ANALOG with 0 V at value 0 and 3.3 V at value 100 (scale 1) gives y1 = 0, y2 =
    // 3300000, x1 = 0 and x2 = 100.
    double y1 = _voltage1.getDoubleValue() * 1e6;
    double y2 = _voltage2.getDoubleValue() * 1e6;
    double x1 = _value1.getDoubleValue()/increment;
    double x2 = _value2.getDoubleValue()/increment;

    // This is the linear fit between the two calibration points, with y in microvolts or nanoamps
    // per raw count. x1 equal to x2 leaves no slope to compute, so it is rejected here.
    if (x1 == x2)
    {
      AlertDialog.error(this, NLS.
                        getString("config.sensor.error.infslopeerror"));
      return;
    }
    // Continuing the example, slope = 3300000 / 100 = 33000 per count and yint = 3300000 - 33000 *
    // 100 = 0.
    double slope = (y2 - y1)/(x2 - x1);
    double yint  = y2 - slope * x2;

    // Warn if slope is less than 100
    if (slope < 100)
    {
      // Answering NO closes the whole dialog through cancel without saving; any other answer
      // continues.
      int rc = AlertDialog.save(this, NLS.getString ("config.sensor.warn.slope.msg"),
        NLS.getString ("config.sensor.warn.slope.info"));
      if (rc == AlertDialog.NO_OPTION)
      {
        // Cancel the dialog
        super.cancel();
        return;
      }
    }

    // The same slope and intercept go into the volt fields for the voltage types and into the
    // nanoamp fields for 4TO20MA. The int casts truncate toward zero.
    if(_sensorType.equals("ANALOG") || _sensorType.equals("0TO5V")) {
      parms.setMicrovoltsPerUnit((int)slope);
      parms.setMicrovoltsAt0((int)yint);
    }
    else
    {
      parms.setNanoAmpsPerUnit((int)slope);
      parms.setNanoAmpsAt0((int)yint);
    }

    parms.setX1((int)x1);
    parms.setY1((int)y1);
    parms.setX2((int)x2);
    parms.setY2((int)y2);

    // Min and max are stored as truncated counts, like X1 and X2. For example, 12.56 at scale 0.1
    // becomes 125.
    parms.setMinVal((int)(_minVal.getDoubleValue()/increment));
    parms.setMaxVal((int)(_maxVal.getDoubleValue()/increment));

    // Encodes the increment as a numerator/denominator pair that setVisible decodes. For example,
    // index 5 gives 100/1 and index 0 gives 1/1000.
    switch (_scale.getSelectedIndex())
    {
      case 0:
        parms.setScaleNum(1);
        parms.setScaleDen(1000);
        break;
      case 1:
        parms.setScaleNum(1);
        parms.setScaleDen(100);
        break;
      case 2:
        parms.setScaleNum(1);
        parms.setScaleDen(10);
        break;
      case 3:
        parms.setScaleNum(1);
        parms.setScaleDen(1);
        break;
      case 4:
        parms.setScaleNum(10);
        parms.setScaleDen(1);
        break;
      case 5:
        parms.setScaleNum(100);
        parms.setScaleDen(1);
        break;
      case 6:
        parms.setScaleNum(1000);
        parms.setScaleDen(1);
        break;
      default:
        parms.setScaleNum(1);
        parms.setScaleDen(1);
        break;
    }

    NbUnits unit = (NbUnits)_units.getSelectedItem();
    parms.setUnitsId(unit.getId());

    NbDINSensorType din = null;
    // When editing, the new sensor is built from the one being shown, together with the new
    // parameters.
    if (_editDin == null)
      din = new NbDINSensorType(parms,_sensorType);
    else
      din = new NbDINSensorType(_editDin, parms,_sensorType);
    din.setLabel(_label.getText().trim());

    // Outside mass config the dialog stays open until requestFinished reports back on the write.
    if (! _isMassConfig)
    {
      // Now send the message to the requesterworker
      DryContactWriteRequester req = new DryContactWriteRequester(_host, din);
      new RequesterWorker(this, req, this).start();
    }
    else
    {
      _newDin = din;
      super.ok();
    }
  }

  /**
   *
   * @param req Requester
   * @param exception Throwable
   */
  @Override
  public void requestFinished(Requester req, Throwable exception)
  {
    // The dialog closes and the result is taken from the requester only when
    // RequesterErrorHandler.error returns false; otherwise it stays open for another try.
    if (!RequesterErrorHandler.error(req, exception))
    {
      _newDin = (NbDINSensorType)((DryContactWriteRequester)req).
          getSensorType();
      super.ok();
    }

  }

  /**
   *
   * @return NBTextField
   */
  private NBTextField createLabelTextField()
  {
    // Both label fields limit their documents to 64 characters.
    return new NBTextField(
        new LengthLimitDocument(64), "",
        20);
  }

  /**
   * Maps the scale index to its increment. An index outside 0..6, such as -1 with no selection,
   * gives 1.
   */
  private double getIncrement() {
    double inc = 1;
    switch (_scale.getSelectedIndex())
    {
      case 0:
        inc = .001;
        break;
      case 1:
        inc = .01;
        break;
      case 2:
        inc = .1;
        break;
      case 3:
        inc = 1;
        break;
      case 4:
        inc = 10;
        break;
      case 5:
        inc = 100;
        break;
      case 6:
        inc = 1000;
        break;
      default:
        break;
    }

    return inc;
  }

  /**
   * Only the four value spinners follow the scale; the voltage or current spinners keep their own
   * step.
   */
  private void setStepSize(double increment) {
    Double step = new Double(increment);
    ((NBSpinnerNumberModel)_value1.getModel()).setStepSize(step);
    ((NBSpinnerNumberModel)_value2.getModel()).setStepSize(step);
    ((NBSpinnerNumberModel)_minVal.getModel()).setStepSize(step);
    ((NBSpinnerNumberModel)_maxVal.getModel()).setStepSize(step);
  }

}
