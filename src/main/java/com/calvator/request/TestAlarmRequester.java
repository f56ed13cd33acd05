/*
 * Writes the given enclosure with its nbErrorStatusAlarmTest field to trigger an alarm test. No
 * clone is offered for other hosts.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbEnclosure;

public class TestAlarmRequester extends MassConfigWriteRequester
{
	public TestAlarmRequester(Host host, NbEnclosure enc)
	{
		super(host);

    getVariableWrite().add(enc, "nbErrorStatusAlarmTest");
	}
  
  public MassConfigWriteRequester cloneRequester(Host host)
  {
    return null;
  }
}
