/*
 * Builds one write that updates the nbLabel slot of a pod enclosure and, when they are given, of
 * its camera, microphone and speaker. The request is keyed by the enclosure id. All updates are
 * queued in the constructor. The enclosure must not be null because its id is read, while camera,
 * mic and spkr may each be null and are then skipped.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbAudioIn;
import com.calvator.parser.variable.NbAudioOut;
import com.calvator.parser.variable.NbCamera;
import com.calvator.parser.variable.NbEnclosure;

public class MassConfigPodLabelWriteRequester extends MassConfigWriteRequester
	{
		private String	_encId;

		/**
		 * @param host
		 */
		public MassConfigPodLabelWriteRequester(Host host, NbEnclosure enclosure, NbCamera camera, NbAudioIn mic, NbAudioOut spkr)
			{
				super(host);
				_encId = enclosure.getId();
				setRequestKey(_encId);

				// Add label updates for all the involved objects
				// pod,camera,mic,spkrs.
				getVariableWrite().add(enclosure, "nbLabel");
				if(camera != null){
          getVariableWrite().add(camera, "nbLabel");
				}
				if(mic != null){
					getVariableWrite().add(mic, "nbLabel");
				}
				if(spkr != null){
					getVariableWrite().add(spkr, "nbLabel");
				}
			}

		/*
		 * @see com.calvator.request.MassConfigWriteRequester#cloneRequester(com.apc.isxc.util.Host)
		 */
		@Override
		public MassConfigWriteRequester cloneRequester(Host host)
			{
				return null;
			}
	}
