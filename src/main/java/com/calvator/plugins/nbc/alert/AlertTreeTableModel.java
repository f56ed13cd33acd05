package com.calvator.plugins.nbc.alert;

import com.apc.varlib.model.alert.Alert;
import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.Pod;
import com.calvator.model.devices.DeviceUtils;
import com.calvator.nls.NLS;
import com.calvator.widgets.AbstractTreeTableModel;
import com.calvator.widgets.NBTreeNode;

import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;

import org.apache.log4j.Logger;

/**
 * The model implementation for the alert tree table.
 */
public class AlertTreeTableModel extends AbstractTreeTableModel {
	private static final String COLUMNS[] = {
		NLS.getString("plugin.table.col.device"),
		NLS.getString("plugin.alert.col.num"),
		NLS.getString("plugin.alert.col.hasPic")
	};
	private Logger logger = Logger.getLogger(getClass());

	/**
	 * Set all of the alerts in this table. The current root is
	 * cleared of all current nodes and rebuilt from the list of
	 * alerts.
	 *
	 * @param devices  list of alert devices
	 * @param alerts   list of alert models
	 */
	public void setAlerts(Collection<Device> devices,
			Collection<Alert> alerts) {
		NBTreeNode root = (NBTreeNode)getRoot();
		root.removeAllChildren();
		for (Alert alert : alerts) {
			Device device = DeviceUtils.findDeviceById(devices,
					alert.getDeviceId());
			// An alert whose device id has no match is skipped and logged, not shown.
			if (device == null) {
				logger.debug("setAlertCounts: entry in alert counts list " +
						"could not find device with " +
						"DeviceUtils.findDevice (id was " + alert.getDeviceId() + ")");
				continue;
			}
			// Bots sit directly under the root; pods are placed under the node of their owning
			// bot, which is created empty if needed.
			if (device instanceof Bot) {
				AlertTreeNode node = findNode(device);
				if (node != null) {
					node.add(alert);
				} else {
					root.add(new AlertTreeNode(device, true, alert));
				}
			} else {
				Pod pod = (Pod)device;
				for (Device d : devices) {
					if (d instanceof Bot) {
						Bot bot = (Bot)d;
						// Every bot in devices is checked, so a pod is attached under each bot
						// whose id equals its bot id.
						if (pod.getBotId().equals(bot.getId())) {
							AlertTreeNode botNode = findNode(bot.getId());
							if (botNode == null) {
								botNode = new AlertTreeNode(bot, true);
								root.add(botNode);
							}
							AlertTreeNode podNode = null;
							for (int i = 0; i < botNode.getChildCount(); i++) {
								AlertTreeNode node =
									(AlertTreeNode)botNode.getChildAt(i);
								if (node.getDevice().equals(pod)) {
									podNode = node;
									break;
								}
							}
							if (podNode != null) {
								podNode.add(alert);
							} else {
								botNode.add(new AlertTreeNode(device, false,
											alert));
							}
						}
					}
				}
			}
		}
		// One reload after rebuilding replaces per-node events.
		reload();
	}

	/**
	 * Add the new alert to the model, either as a new node or to
	 * an existing node
	 *
	 * @param devices  list of alert devices
	 * @param alert    alert model
	 */
	public void add(Collection<Device> devices, Alert alert) {
		NBTreeNode root = (NBTreeNode)getRoot();
		Device device = DeviceUtils.findDeviceById(devices, alert.getDeviceId());
		// An alert whose device id has no match is skipped and logged, as in setAlerts.
		if (device == null) {
			logger.debug("add: could not find device with " +
					"DeviceUtils.findDevice (id was " + alert.getDeviceId() + ")");
			return;
		}
		AlertTreeNode node = findNode(device);
		if (node != null) {
			node.add(alert);
			nodeChanged(node);
		} else {
			if (device instanceof Bot) {
				add(root, new AlertTreeNode(device, true, alert));
			} else {
				Pod pod = (Pod)device;
				// The bot node is created with no alerts of its own when only its pod has alerts.
				AlertTreeNode parent = findNode(pod.getBotId());
				if (parent == null) {
					parent = new AlertTreeNode(DeviceUtils.findBotByPod(devices, pod), true);
					add(root, parent);
				}
				add(parent, new AlertTreeNode(device, false, alert));
			}
		}
	}

	/**
	 * Delete the provided list of alerts.
	 *
	 * @param guids  the list of guids to remove from the model
	 */
	public void delete(Collection<String> guids) {
		NBTreeNode root = (NBTreeNode)getRoot();
		Enumeration nodes = Collections.enumeration(Collections.list(root.breadthFirstEnumeration()));
		while (nodes.hasMoreElements()) {
			Object obj = nodes.nextElement();
			// The root holds no alerts and is not an AlertTreeNode, so it is skipped.
			if (obj != root) {
				AlertTreeNode node = (AlertTreeNode)obj;
				boolean changed = false;
				// Each guid is tried on every node, since the caller does not say which device
				// owns it.
				for (String guid : guids) {
					if (node.delete(guid)) {
						changed = true;
					}
				}
				if (changed) {
					Object parent = node.getParent();
					// Only empty leaves are removed; a bot that still has pods stays even with no
					// own alerts.
					if (node.getNumberOfAlerts() == 0 &&
							node.getChildCount() == 0) {
						// pod without an alert, remove if parent
						// has no other children.
						if (parent == getRoot()) {
							// get rid of the node
							removeNodeFromParent(node);
							nodeStructureChanged(node);
						} else {
							// pod node, check for grandchildren
							AlertTreeNode botNode = (AlertTreeNode)parent;
							// If this pod is the bot's only child and the bot has no alerts, the
							// whole bot is removed.
							if (botNode.getNumberOfAlerts() == 0 &&
									botNode.getChildCount() == 1) {
								// yup, get rid of both
								removeNodeFromParent(botNode);
							} else {
								removeNodeFromParent(node);
							}
							// Update the parent
							nodeStructureChanged((AlertTreeNode)parent);
						}
					} else {
						// update this node
						nodeChanged(node);
						// Also update the parent
						if (parent != getRoot()) {
							nodeChanged((AlertTreeNode)parent);
						}
					}
				}
			}
		}
	}

	/**
	 * Remove all of the nodes.
	 */
	public void clear() {
		((NBTreeNode)getRoot()).removeAllChildren();
		reload();
	}

	/**
	 * Is this model currently empty?
	 */
	public boolean isEmpty() {
		NBTreeNode root = (NBTreeNode)getRoot();
		return root.getChildCount() == 0;
	}

	/**
	 * Find the node associated with the specified device.
	 */
	public AlertTreeNode findNode(Device device) {
		return findNode(device.getId());
	}

	/**
	 * Find the node associated with the specified device id.
	 */
	public AlertTreeNode findNode(String id) {
		return findNode((NBTreeNode)getRoot(), id);
	}

	/**
	 * Depth-first search over the whole tree; returns the first node whose device id equals id, or
	 * null.
	 */
	private AlertTreeNode findNode(NBTreeNode parent, String id) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			AlertTreeNode child = (AlertTreeNode)parent.getChildAt(i);
			if (child.isNode(id)) {
				return child;
			} else if (child.getChildCount() > 0) {
				AlertTreeNode node = findNode(child, id);
				if (node != null) {
					return node;
				}
			}
		}
		return null;
	}

	@Override
	public int getColumnCount() {
		return COLUMNS.length;
	}

	@Override
	public String getColumnName(int col) {
		return COLUMNS[col];
	}

	@Override
	public Object getValueAt(Object obj, int col) {
		// Each column gets the node itself; the renderer decides what to draw by column.
		return obj;
	}
}
