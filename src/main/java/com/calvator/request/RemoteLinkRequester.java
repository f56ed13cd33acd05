package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.nls.NLS;
import com.calvator.parser.datatype.VaridListType;
import com.calvator.parser.variable.NbRmtLinkCap;
import com.calvator.parser.variable.NbRmtLinkCfg;

import java.util.List;

/**
 * The RemoteLinkRequester retrieves a list of remote links.
 */
public class RemoteLinkRequester extends MassConfigSetRequester {
  /**
   * Null selects the query for all remote links; otherwise the query is narrowed to this
   * configuration and its status.
   */
  private String _rmtLinkCfgId;
  
  /**
   * Constructor.
   * @param host state
   */
  public RemoteLinkRequester (final Host host) {
    super(host);
    setIgnoreBadClassError(true);
    setIgnoreBadVariableError(true);
  }
  
  /**
   * Constructor.
   * @param host state
   * @param rmtLinkCfgId remote link cfg id
   */
  public RemoteLinkRequester (final Host host, final String rmtLinkCfgId) {
    // Reuses the ignore-error settings of the one-argument constructor.
    this(host);
    _rmtLinkCfgId = rmtLinkCfgId;
    
  }

  /**
   * Get a query for all NbRmtLinkCfg instances.
   * @return query
   */
  protected String getXMLQuery () {
    // Without an id, capability and status classes are queried as well as configurations.
    if(_rmtLinkCfgId == null){
      return "<variable-query><result-filter><incmeta/></result-filter><type-class-query class=\"nbRmtLinkCap\"/><type-class-query class=\"nbRmtLinkCfg\"/><type-class-query class=\"nbRmtLinkStatus\"/><type-class-query class=\"nbEnclosure\"/><type-class-query class=\"nbUPnPStatus\"/></variable-query>";
    }
    // The status variable id is formed by appending "_STATUS" to the configuration id; for example
    // "RL1" gives "RL1_STATUS".
    return "<variable-query><result-filter><incmeta/></result-filter><type-class-query class=\"nbRmtLinkCfg\"/><type-class-query class=\"nbEnclosure\"/><type-class-query class=\"nbUPnPStatus\"/><id-query varid=\""+_rmtLinkCfgId+"\"/><id-query varid=\""+_rmtLinkCfgId+"_STATUS\"/></variable-query>";
  }
  
  /**
   * {@inheritDoc}
   */
  public Class getColumnClass (final int column) {
    return MassConfigSetRequester.CenteredString.class;
  }
  
  /**
   * {@inheritDoc}
   */
  public Object getColumnValue (final int column, final boolean success) {
    // Shows "0" when the request failed or no links are found.
    int numLinks = 0;
    if (success) {
      //Get number of assigned remote link enclosures.
      List remoteLinksList = getVariableList(NbRmtLinkCfg.class);
      if (remoteLinksList != null) {
        for (int i=0; i < remoteLinksList.size(); i++) {
          NbRmtLinkCfg rmtLink = (NbRmtLinkCfg)remoteLinksList.get(i);
          // The count is the total number of linked enclosures across all configurations, not the
          // number of configurations; for example two configurations with 3 and 2 enclosures show
          // "5".
          VaridListType linkedEnc = rmtLink.getLinkedEnclosures();
          if (linkedEnc != null) {
            numLinks += linkedEnc.size(); 
          } //if
        } //for
      } //if
    } //if          
    return Integer.toString(numLinks);
  }
  /**
   * {@inheritDoc}
   */
  public int getVisibleColumnCount () {
    return 1;
  }
  
  //Only allow selecting the row if nbRmtLinkCap exists.
  public boolean isRowSelectable () {
    List l = getVariableList(NbRmtLinkCap.class);
    return l != null && l.size() > 0;
  }

  public String getRowUnallowedReason () {
    return NLS.getString("config.rmtlink.notsupported");
  }
}
