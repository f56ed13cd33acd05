package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbPeriodicReportPostOnly;

/**
 * Writes the post-only reporting configuration of a unit: adds a new one (replacing one of the
 * same id), updates the existing one, or, given no configuration, turns post-only reporting
 * off by deleting the unit's configurations.
 */
public class PostOnlyConfigWriteRequester extends VariableWriteRequester {

	private NbPeriodicReportPostOnly _config;

	public PostOnlyConfigWriteRequester(Host host) {
		super(host);
	}

	/**
	 * @param config the new configuration, or null to turn post-only reporting off.
	 */
	public void setConfig(NbPeriodicReportPostOnly config) {
		// A null config is only recorded, and run then takes the delete path. Each non-null call
		// queues one more add.
		_config = config;
		if (config != null)
			getVariableWrite().add(config);
	}

	public void updateConfig(NbPeriodicReportPostOnly config) {
		// Setting _config here keeps run off the delete path.
		_config = config;
		getVariableWrite().update(config);
	}

	/**
	 * @return the configuration written, or null if reporting was turned off.
	 */
	public NbPeriodicReportPostOnly getPeriodicReportPostOnly() {
		return _config;
	}

	public void run() {
		if (_config == null) {
			// Turning off: the unit's configurations are read first, to delete them.
			PostOnlyConfigRequester reader = new PostOnlyConfigRequester(getHost());
			// The read and the later write each get the full timeout.
			reader.setTimeout(getTimeout());
			reader.run();
			if (!reader.isSuccess()) {
				// A failed read stops before any write and reports the reader's code and problem
				// as this request's own.
				setURLReturnCode(reader.getURLReturnCode());
				problem = reader.getProblem();
				return;
			}
			// If the unit has no configurations, nothing is queued for deletion.
			for (NbPeriodicReportPostOnly config : reader.getConfig())
				getVariableWrite().delete(config);
		}
		super.run();
	}
}
