/*
 * Builds one row of an inventory query: a combo box choosing bot or pod, paired with an
 * ExpressionSelector holding the attribute, logic and value widgets for that device kind. The
 * constructor starts in bot mode, and setBotExpression and setPodExpression swap the selector's
 * device class, collection, model list and type list while clearing its text fields.
 * createDeviceExpressionSelector rebuilds the selector from a stored expression string, replacing
 * the one the constructor made, so getComponentBox must run after it to lay out the widgets in
 * use. toString delegates to the selector.
 */
package com.calvator.gui.nbc.inventory;

import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.Pod;
import com.calvator.nls.NLS;
import com.calvator.widgets.NBComboBox;

import java.util.Collection;

import javax.swing.Box;

public class DeviceExpressionSelector
{
	// create a combo box with two fields
	// the first is static and contains bot and pod
	private static final int	COMP_PADDING	= 5;

	/**
	 * Each type and model list goes to ExpressionSelector with its matching device class; type
	 * names are localized, model numbers are not.
	 */
	private static final String		BOT_TYPE_VALUES[] = {NLS.tr("nbc.inventory.rackbotz"),
														NLS.tr("nbc.inventory.wallbotz")};
	private static final String		BOT_MODEL_VALUES[] = {"320", "320E", "420", "420E", "500"};
	private static final String		POD_TYPE_VALUES[] = {NLS.tr("nbc.inventory.camerapod"),
														NLS.tr("nbc.inventory.sensorpod")};
	private static final String		POD_MODEL_VALUES[] = {"120"};

	private static final String		DEVICE_TYPES[] = {NLS.tr("nbc.inventory.bot"),
														NLS.tr("nbc.inventory.pod")};

	private NBComboBox						_typeBox;
	private ExpressionSelector				_expressionSelector;
	/**
	 * Kept so setBotExpression and setPodExpression can repopulate the selector later.
	 */
	private Collection<Bot>				_allBots;
	private Collection<Pod>				_allPods;

	public DeviceExpressionSelector(Collection<Bot> bots, Collection<Pod> pods)
	{
		_allBots = bots;
		_allPods = pods;
		_typeBox = new NBComboBox(DEVICE_TYPES);
		_typeBox.setSelectedItem(NLS.tr("nbc.inventory.bot"));
		_typeBox.setVisible(true);
		// createDeviceExpressionSelector throws this initial selector away and builds a fresh one
		// from the expression.
		_expressionSelector = new ExpressionSelector(Bot.class, _allBots, BOT_MODEL_VALUES, BOT_TYPE_VALUES);
	}

	public String getTypeValue()
	{
		return (String) _typeBox.getSelectedItem();
	}
	public NBComboBox getTypeBox()
	{
		return (_typeBox);
	}
	public void setRegExValue(boolean isRegExValue)
	{
		_expressionSelector.setRegExValue(isRegExValue);
	}
	public ExpressionSelector getExprSelector()
	{
		return (_expressionSelector);
	}
	public void setBotExpression()
	{
		_expressionSelector.setDeviceData(Bot.class, _allBots, BOT_MODEL_VALUES, BOT_TYPE_VALUES);
		// Clearing both fields keeps text typed for one device kind from carrying over to the
		// other.
		_expressionSelector.getValueField().setText("");
		_expressionSelector.getOtherField().setText("");
	}
	public void setPodExpression()
	{
		_expressionSelector.setDeviceData(Pod.class, _allPods, POD_MODEL_VALUES, POD_TYPE_VALUES);
		_expressionSelector.getValueField().setText("");
		_expressionSelector.getOtherField().setText("");
	}
	private void createBotExpression(String expression, Collection<Bot> bots, boolean isRegExValue)
	{
		// The field is replaced outright, so widgets fetched from the previous selector are no
		// longer the ones in use.
		_expressionSelector = ExpressionSelector.createExpressionSelector(expression,
			Bot.class, bots, BOT_MODEL_VALUES, BOT_TYPE_VALUES, isRegExValue);
	}
	private void createPodExpression(String expression, Collection<Pod> pods, boolean isRegExValue)
	{
		_expressionSelector = ExpressionSelector.createExpressionSelector(expression,
			Pod.class, pods, POD_MODEL_VALUES, POD_TYPE_VALUES, isRegExValue);
	}

	public String toString()
	{
		return (_expressionSelector.toString());
	}
	public Box getComponentBox()
	{
		Box	rowBox, vertBox;

		// Horizontal glue at both ends keeps the widgets centred; in the vertical box, glue above
		// pushes the row down, with a padding strut beneath it.
		rowBox = Box.createHorizontalBox();

		rowBox.add(Box.createHorizontalGlue());
		rowBox.add(getTypeBox());
		rowBox.add(Box.createHorizontalStrut(COMP_PADDING));
		rowBox.add(getExprSelector().getAttributeBox());
		rowBox.add(Box.createHorizontalStrut(COMP_PADDING));
		rowBox.add(getExprSelector().getOtherField());
		rowBox.add(getExprSelector().getLocationBox());
		rowBox.add(Box.createHorizontalStrut(COMP_PADDING));
		rowBox.add(getExprSelector().getLogicBox());
		rowBox.add(Box.createHorizontalStrut(COMP_PADDING));
		rowBox.add(getExprSelector().getValueField());
		rowBox.add(getExprSelector().getTypeValueBox());
		rowBox.add(getExprSelector().getModelValueBox());
		rowBox.add(getExprSelector().getEnclosurePosBox());
		rowBox.add(Box.createHorizontalGlue());

		vertBox = Box.createVerticalBox();
		vertBox.add(Box.createVerticalGlue());
		vertBox.add(rowBox);
		vertBox.add(Box.createVerticalStrut(COMP_PADDING));

		return (vertBox);
	}

	public static DeviceExpressionSelector createDeviceExpressionSelector(String expression, Collection<Bot> bots,
		Collection<Pod> pods, boolean isBotExpr, boolean isRegExValue)
	{
		// create a device expression selector and populate it with
		// the right values depending upon whether the expression
		// is a bot expression or another expression
		DeviceExpressionSelector	des = new DeviceExpressionSelector(bots, pods);

		// The type box is set before the rebuild so the shown kind matches the expression;
		// isRegExValue passes straight through to the new selector.
		if (isBotExpr)
		{
			des.getTypeBox().setSelectedItem(NLS.tr("nbc.inventory.bot"));
			des.createBotExpression(expression, bots, isRegExValue);
		}
		else
		{
			des.getTypeBox().setSelectedItem(NLS.tr("nbc.inventory.pod"));
			des.createPodExpression(expression, pods, isRegExValue);
		}

		return (des);
	}
}
