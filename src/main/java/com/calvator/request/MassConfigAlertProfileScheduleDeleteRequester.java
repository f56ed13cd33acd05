/*
 * Deletes one schedule from a host's default alert profile by reading the profile, building a copy
 * that leaves out the matching schedules, and writing that copy back. run reads with
 * AlertProfileRequester, then writes with AlertProfileWriteRequester in this request's group, and
 * reports the return code and write results of the last step that ran.
 */
package com.calvator.request;

import com.apc.isxc.util.Host;
import com.calvator.parser.variable.AlertProfileSchedule;
import com.calvator.parser.variable.NbAlertProfile;

public class MassConfigAlertProfileScheduleDeleteRequester extends MassConfigWriteRequester 
{
  private AlertProfileSchedule  _schedule;
  public MassConfigAlertProfileScheduleDeleteRequester(Host host,AlertProfileSchedule schedule)
  {
    super(host);
    _schedule = schedule;
  }
/* (non-Javadoc)
 * @see com.calvator.request.MassConfigWriteRequester#cloneRequester(com.apc.isxc.util.Host)
 */
@Override
public MassConfigWriteRequester cloneRequester(Host host) 
{
  return null;
}
/* (non-Javadoc)
 * @see com.calvator.request.MassConfigWriteRequester#run()
 */
@Override
public void run()
{
  AlertProfileRequester reader = new AlertProfileRequester(getHost());
  reader.run();
  setURLReturnCode(reader.getURLReturnCode());
  // If the read fails, the reader's return code is kept and nothing is written.
  if(!reader.isSuccess())
    return;
  NbAlertProfile profile = reader.getDefaultAlertProfile();
  NbAlertProfile newProfile = new NbAlertProfile(profile);
  // Copy every schedule except the one being deleted
  for(int cnt = 0; cnt < profile.getScheduleSize(); ++cnt)
  {
    AlertProfileSchedule oldSched = profile.getSchedule(cnt);
    // Matching is by label only, so every schedule that shares the deleted schedule's label is
    // dropped, not just the first one.
    if(!oldSched.getLabel().equals(_schedule.getLabel()))
      newProfile.add(new AlertProfileSchedule(oldSched));
  }
  AlertProfileWriteRequester writer = new AlertProfileWriteRequester(getHost(),newProfile);
  writer.setRequestGroup(getRequestGroup());
  writer.run();
  setURLReturnCode(writer.getURLReturnCode());
  setVariableWriteResults(writer.getVariableWriteResults());
}
}
