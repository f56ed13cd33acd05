package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.NbCrawledDDF;

/**
 * Changes the crawlers DDFs.
 */
public class CrawlersDDFWriteRequester
  extends VariableWriteRequester
{
  /**
   * Public constructor.
   *
   * @param host the Host of the AMT that will be determined.
   */
  public CrawlersDDFWriteRequester(Host host)
  {
	super(host);
  }

  /**
   * Adds the DDF to the appliance.
   *
   * @param ddf the DDF object to add.
   */
  public void add(NbCrawledDDF ddf)
  {
	// The DDF is queued and sent when the request runs.
	getVariableWrite().add(ddf);
  }
}
