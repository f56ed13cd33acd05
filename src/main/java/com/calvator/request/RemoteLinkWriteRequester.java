package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbRmtLinkCfg;

/**
 * The RemoteLinkWriteRequester writes the remote link information.
 */
public class RemoteLinkWriteRequester extends MassConfigWriteRequester {
  /**
   * Constructor.
   * @param host state
   */
  public RemoteLinkWriteRequester (final Host host) {
    super(host);
  }

  /**
   * Constructor.
   * @param host state
   * @param rmtLinkCfg the remote link configuration
   */
  public RemoteLinkWriteRequester (final Host host, final NbRmtLinkCfg rmtLinkCfg) {
    super(host);
    getVariableWrite().add(rmtLinkCfg);
  }

  /**
   * Add a remote link to be deleted to the write string.
   * @param rmtLinkCfg the remote link
   */
  public void deleteRemoteLink (final NbRmtLinkCfg rmtLinkCfg) {
    // Null arguments are ignored in both delete methods, so nothing is queued for them.
    if(rmtLinkCfg != null) {
      getVariableWrite().delete(rmtLinkCfg);
    }
  }
  
  /**
   * Add a remote link to be deleted to the write string.
   * @param rmtLinkCfgId the remote link id
   */
  public void deleteRemoteLink (final String  rmtLinkCfgId) {
    if(rmtLinkCfgId != null) {
      getVariableWrite().deleteById(rmtLinkCfgId);
    }
  }
  
  /**
   * {@inheritDoc}
   */
  public MassConfigWriteRequester cloneRequester (final Host host) {
    // Returns null, so this write cannot be copied to another host.
    return null;
  }
}
