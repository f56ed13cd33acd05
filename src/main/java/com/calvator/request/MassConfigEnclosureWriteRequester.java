/*
 * Writes enclosure changes together with sensor type definitions that were added or deleted for
 * that enclosure. Callers queue additions with addSensorType and deletions with delSensorType
 * before calling run. run first writes the new definitions through DryContactWriteRequester, then
 * runs the inherited enclosure write, then cuts the results down to failures other than deletes.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.VariableWriteResult;
import com.calvator.parser.VariableWriteResults;
import com.calvator.parser.variable.NbDINPort;
import com.calvator.parser.variable.NbRelayOutPort;
import com.calvator.parser.variable.NbSensorType;

import java.util.ArrayList;

public class MassConfigEnclosureWriteRequester extends EnclosureWriteRequester
{
  
  public MassConfigEnclosureWriteRequester(Host host)
  {
    super(host);
    setQueueConfigJob(true);
  }
  
  private ArrayList _newSensorTypes = new ArrayList();
  
  private ArrayList _delSensorTypes = new ArrayList();
  
  /**
   * Records the type for the definition write at the start of run and also passes it to
   * addSensorDef on this write.
   */
  public void addSensorType(NbSensorType def) {
    _newSensorTypes.add(def);
    addSensorDef(def);
  }
  
  /**
   * Deleting a type also removes the definition metadata from every held port whose type id equals
   * the type's id: nbDINSensorDef for input ports and nbRelayOutDef for relay output ports. Ports
   * with a null type id are left alone.
   */
  public void delSensorType(NbSensorType def) {
    _delSensorTypes.add(def);
    getVariableWrite().delete(def);
    for (int cnt = 0; cnt < _ports.size(); cnt++) {
      if (_ports.get(cnt) instanceof NbDINPort) {
        NbDINPort port = (NbDINPort) _ports.get(cnt);
        String portType = port.getTypeId();
        if (portType != null && portType.equals(def.getId())) {
          // Remove metadata
          getVariableWrite().delete(port, "nbDINSensorDef", "struct");
        }
      } else if (_ports.get(cnt) instanceof NbRelayOutPort) {
        NbRelayOutPort port = (NbRelayOutPort) _ports.get(cnt);
        String portType = port.getTypeId();
        if (portType != null && portType.equals(def.getId())) {
          // Remove metadata
          getVariableWrite().delete(port, "nbRelayOutDef", "struct");
        }
      }
    }
  }
  
  @Override
  public void run()
  {
    // If we have some new or modified sensor type definitions, write them
    // first, so that the ports can get our assignments.
    if (_newSensorTypes.size() > 0) {
      NbSensorType[] types = new NbSensorType[_newSensorTypes.size()];
      types = (NbSensorType[]) _newSensorTypes.toArray(types);
      DryContactWriteRequester dryWriter = new DryContactWriteRequester(getHost(), types);
      dryWriter.setRequestGroup(getRequestGroup());
      dryWriter.setRequestKey(getRequestKey());
      dryWriter.run();
      // If the definition write fails, run stops here with that write's code and results, so the
      // enclosure write never runs against types that were not stored.
      if (!dryWriter.isSuccess()) {
        setURLReturnCode(dryWriter.getURLReturnCode());
        setVariableWriteResults(dryWriter.getVariableWriteResults());
        return;
      }
    }
    super.run();
    // Results are filtered after the write: successes and failed deletes are dropped, and only
    // the other failures are kept.
    VariableWriteResults results = getVariableWriteResults();
    // If the inherited write left no results, they stay null.
    if (results != null) {
      // Keep only the failures of operations other than deletes
      VariableWriteResults failures = new VariableWriteResults();
      for (int res = 0; res < results.size(); res++) {
        VariableWriteResult result = results.get(res);
        if (!result.isSuccess()) {
          if (result.getOperation() != VariableWriteResult.VARIABLE_DELETE)
            failures.add(result);
        }
      }
      setVariableWriteResults(failures);
    }
  }
  
  /**
   * Both getters return the field lists themselves, so callers see the live queues and can change
   * them.
   */
  public ArrayList getDelSensorTypes() {
    return _delSensorTypes;
  }
  
  public ArrayList getNewSensorTypes() {
    return _newSensorTypes;
  }
}
