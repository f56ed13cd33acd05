package com.calvator.plugins.nbc.alert;

import com.apc.varlib.model.alert.Alert;
import com.apc.varlib.model.devices.Device;
import com.calvator.gui.nbc.RendererHelper;
import com.calvator.widgets.NBTreeNode;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Encapsulates a bot/pod node in the bot/pod alert hierarchy and
 * all of its alerts.
 */
class AlertTreeNode extends NBTreeNode {
	private Map<String,Alert> _alerts = new HashMap<String,Alert>();
	private boolean _pics;
	private boolean _sound;

	/**
	 * Encapsulates the effects of constructing the AlertTreeNode and
	 * adding the alert to the newly created tree node.
	 *
	 * @param device         the bot/pod associated with this node.
	 * @param allowsChildren whether or not this node may have children.
	 * @param alert          the initial alert to put in the node.
	 */
	public AlertTreeNode(Device device, boolean allowsChildren, Alert alert) {
		this(device, allowsChildren);
		add(alert);
	}

	/**
	 * Encapsulates the effects of constructing the AlertTreeNode.
	 *
	 * @param device         the bot/pod associated with this node.
	 * @param allowsChildren whether or not this node may have children.
	 */
	public AlertTreeNode(Device device, boolean allowsChildren) {
		super(device, allowsChildren);
	}

	/**
	 * Check if this is the one we're looking for.
	 */
	public boolean isNode(String id) {
		Device device = getDevice();
		if (id.equals(device.getId())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Add the specified alert.
	 *
	 * @param alert the alert to add
	 */
	public void add(Alert alert) {
		// Flags are sticky: once any alert in the node had pictures or sound, the node keeps
		// reporting it even after that alert is deleted.
		_pics = alert.hasPictures() || _pics;
		_sound = alert.hasSound() || _sound;
		Alert oldAlert = _alerts.get(alert.getGuid());
		// When a guid is replaced, the new alert object takes the old one's picture and sound
		// flags.
		if (oldAlert != null) {
			alert.setPictures(oldAlert.hasPictures());
			alert.setSound(oldAlert.hasSound());
		}
		_alerts.put(alert.getGuid(), alert);
	}

	/**
	 * Remove the specified alert
	 *
	 * @param guid the guid to remove
	 * @return true if alert removed, false if not found
	 */
	public boolean delete(String guid) {
		return _alerts.remove(guid) != null;
	}

	/**
	 * Get all of the alerts associated with this node.
	 */
	public Collection<Alert> getAlerts() {
		// The map's live view, not a copy.
		return _alerts.values();
	}

	/**
	 * Get the device associated with this node.
	 */
	public Device getDevice() {
		return (Device)getUserObject();
	}

	/**
	 * How many alerts does this node have? If it has children they're
	 * counted as well.
	 */
	public int getNumberOfAlerts() {
		// Counts this node's own alerts plus all descendants, so a bot row includes its pods.
		int size = _alerts.size();
		if (getChildCount() > 0) {
			for (int i = 0; i < getChildCount(); i++) {
				AlertTreeNode child = (AlertTreeNode)getChildAt(i);
				size += child.getNumberOfAlerts();
			}
		}
		return size;
	}

	/**
	 * Does this node, or any children, have pictures?
	 */
	public boolean hasPictures() {
		// True if any descendant has the flag, otherwise this node's own sticky flag.
		if (getChildCount() > 0) {
			for (int i = 0; i < getChildCount(); i++) {
				AlertTreeNode child = (AlertTreeNode)getChildAt(i);
				if (child.hasPictures()) {
					return true;
				}
			}
		}
		return _pics;
	}

	/**
	 * Does this node, or any children, have audio?
	 */
	public boolean hasSound() {
		if (getChildCount() > 0) {
			for (int i = 0; i < getChildCount(); i++) {
				AlertTreeNode child = (AlertTreeNode)getChildAt(i);
				if (child.hasSound()) {
					return true;
				}
			}
		}
		return _sound;
	}

	/**
	 * Sort using the device sorter
	 */
	@Override
	public int compareTo(Object o) {
		Comparator comparator = RendererHelper.getDeviceSorter();
		AlertTreeNode other = (AlertTreeNode) o;
		Device d1 = getDevice();
		Device d2 = other.getDevice();
		return comparator.compare(d1, d2);
	}
}
