/*
 * Runs one upgrade, application install or uninstall, or file install as a ThreadJob. The template
 * supplies the step list for the mode. Every step is prechecked before any of them executes, then
 * each is executed in order, then all are cleaned up with the outcome. The listener in
 * InstallInfo, when not null, gets progress and then a complete, error or abort report. An
 * unexpected Throwable cleans up any steps not yet cleaned and reports upgradeErroredFinal.
 */
package com.calvator.upgrades;

import com.calvator.threadsched.ThreadJob;
import com.calvator.upgrades.steps.BaseStep;
import com.calvator.upgrades.steps.WaitStep;
import com.calvator.upgrades.templates.Template500;
import com.calvator.upgrades.templates.TemplateInterface;

import java.util.Vector;

class UpgradeJob implements ThreadJob
{
  TemplateInterface template;
  InstallInfo info;
  short mode;
  boolean success;

  public UpgradeJob(TemplateInterface template, 
                    InstallInfo info,
                    short mode)
  {
    this.template = template;
    this.info = info;
    this.mode = mode;
    this.success = false;
  }

  public void doJob()
  {
    Vector steps = null;
    boolean cleaned = false;
    try
    {
      switch ( mode )
      {
        case UpgradeSystem.UPGRADE_MODE:
          steps = template.upgradeSteps(info);
          break;
          
        case UpgradeSystem.INSTALL_APP_MODE:
          steps = template.installApplicationSteps(info);
          break;
        
        case UpgradeSystem.UNINSTALL_APP_MODE:
        	steps = template.unInstallApplicationSteps(info);
        	break;
        	
        // Any mode other than the three named constants installs files.
        default:
          steps = template.installFileSteps(info);
          break;
      }

      // now check each step before executing any of them
      success = true;
      int count = steps.size();
      // each step counts 1 unit for the precheck and 3 for the execution
      int totalSteps = count * 4;
      int stepsComplete = 0;
      UpgradeListener client = info.getListener();
      for(int i=0; i<count; i++)
      {
        BaseStep bc = (BaseStep)steps.elementAt(i);
        // Uninstall mode never calls runPreCheck and counts every step as passed.
        if ( (mode == UpgradeSystem.UNINSTALL_APP_MODE) || bc.runPreCheck() )
        {
          stepsComplete += 1;
          // Template500 jobs get no percentage updates; their only progress calls are -200, sent
          // before each WaitStep executes.
          if(! (template instanceof Template500))
          {
          	if (client != null)
          	{
          		client.upgradeProgressSoFar(info, (int)(((float)stepsComplete/(float)totalSteps)*100.0));
          	}
          }
        }
        else
        {
          success = false;
          // A failed precheck stops the checking, and no step is executed.
          break;
        }
      }

      if ( success )
      {
        // precheck was successfull, execute each step now
        for(int i=0; i<count; i++)
        {
          BaseStep bc = (BaseStep)steps.elementAt(i);
          if ( (template instanceof Template500) && (bc instanceof WaitStep))
          {
          	if (client != null)
          	{
          		client.upgradeProgressSoFar(info, -200);
          	}
          }
          if ( bc.executeStep() )
          {
            stepsComplete += 3;
            if(!(template instanceof Template500))
            {
              if (client != null)
              {
            	  client.upgradeProgressSoFar(info, (int)(((float)stepsComplete/(float)totalSteps)*100.0));
              }
            }
          }
          else
          {
            success = false;
            // Steps after the failed one are not executed.
            break;
          }
        }
      }

      // finally, clean up all steps
      cleaned = true;
      // Every step is cleaned up with the overall outcome, including steps that never executed.
      // cleaned is already true, so a Throwable here skips the cleanup loop in the catch block.
      for(int i=0; i<count; i++)
      {
        BaseStep bc = (BaseStep)steps.elementAt(i);
        bc.cleanup(success);
      }

      if ( success == false )
      {
        if (client != null)
        {
        	client.upgradeErrored(info, "Unable to upgrade " + info.getAddress().getHostString());
        	client.upgradeAborted(info);
        }
        return;
      }

      if (client != null)
      	client.upgradeComplete(info);
    }
    catch(Throwable e)
    {
      success = false;
      // steps is null when the template threw before returning a list. Each cleanup is wrapped so
      // that one failing step still lets the rest clean up.
      if (!cleaned && steps != null)
      {
        for(int i=0; i<steps.size(); i++)
        {
          try
          {
            ((BaseStep)steps.elementAt(i)).cleanup(false);
          }
          catch(Throwable t)
          {
          }
        }
      }
      if (info.getListener() != null)
        info.getListener().upgradeErroredFinal(info, "Got Unexpected Exception "+e.getClass().getName());
    }
  }

  public String getKey()
  {
    // Jobs for the same host share this key.
    return "Upgrade "+info.getAddress().getHostString();
  }

  public boolean isSuccess()
  {
    return success;
  }

}
