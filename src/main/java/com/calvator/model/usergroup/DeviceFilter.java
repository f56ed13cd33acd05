/*
 * Stores a device filter's settings as named slots and applies them to bots, pods and bot
 * families. evaluate(Device) checks a bot or pod first against its stored expression, then against
 * the allow, surveillance, alerting and docked flags. evaluate(BotFamily) builds a filtered family
 * from those per-device results, in one of two modes that matchAll chooses. Predicates are rebuilt
 * from the stored expression strings on every call, so a change to a slot applies at the next
 * evaluation.
 */
package com.calvator.model.usergroup;

import com.apc.isxc.util.Predicate;
import com.apc.varlib.VarUtils;
import com.apc.varlib.impl.PersistentImpl;
import com.apc.varlib.model.devices.Bot;
import com.apc.varlib.model.devices.BotFamily;
import com.apc.varlib.model.devices.Device;
import com.apc.varlib.model.devices.DeviceExpression;
import com.apc.varlib.model.devices.DynamicDevicePredicate;
import com.apc.varlib.model.devices.Pod;
import com.calvator.parser.Severity;

/**
 * Persistent filter that selects bots and pods by expression and state.
 */
public class DeviceFilter
    extends PersistentImpl
    implements Predicate<Device>
{
  public static final String CLASS_PATH = "/nbDeviceFilter";
  
  public static final String DEVICE_FILTER_NAME = "name";
  public static final String DEVICE_FILTER_BOT_EXPRESSION = "botexpression";
  public static final String DEVICE_FILTER_POD_EXPRESSION = "podexpression";
  public static final String DEVICE_FILTER_SHOW_BOTS = "showbots";
  public static final String DEVICE_FILTER_SHOW_DOCKED = "showdocked";
  public static final String DEVICE_FILTER_SHOW_ALERTING = "showalerting";
  public static final String DEVICE_FILTER_SHOW_SURVEILLANCE = "showserveillance";
  public static final String DEVICE_FILTER_ALLOW_BOTS = "allowbots";
  public static final String DEVICE_FILTER_ALLOW_PODS = "allowpods";
  public static final String DEVICE_FILTER_MATCHALL = "matchall";
  public static final String DEVICE_FILTER_REGEX_VALUES = "regexvalues";
  public static final String DEVICE_FILTER_BOTS_ONLY = "botsonly";
  
  public DeviceFilter()
  {
    super();
    setId("nbDeviceFilter_*");
    setClassPath(CLASS_PATH);
    // In a new filter only showBots and matchAll start true. The regex flag, the name and both
    // expressions are left unset.
    setShowBots(true);
    setShowDocked(false);
    setShowAlerting(false);
    setShowSurveillance(false);
    setAllowBots(false);
    setAllowPods(false);
    setMatchAll(true);
    setBotsOnly(false);
    setValue(VarUtils.makeUInt32(0L));
  }
  
  public String getName()
  {
    return getString(DEVICE_FILTER_NAME);
  }
  
  public void setName(String name)
  {
    putString(DEVICE_FILTER_NAME, name);
  }
  
  /**
   * Builds a new predicate on each call. A null or empty stored expression gives a predicate with
   * no expression, which evaluate(Device) detects with isEmpty() and then falls back to the flags.
   */
  public DynamicDevicePredicate<Bot> getBotPredicate()
  {
    DynamicDevicePredicate<Bot> pred = null;
    
    String expr = getString(DEVICE_FILTER_BOT_EXPRESSION);
    if (null != expr && !expr.equals(""))
    {
      pred = new DynamicDevicePredicate<Bot>(new DeviceExpression(expr));
    }
    else
    {
      pred = new DynamicDevicePredicate<Bot>();
    }
    
    return pred;
  }
  
  /**
   * An empty predicate is ignored and the previous expression stays stored, so this setter can
   * replace an expression but cannot clear it.
   */
  public void setDynamicBotPredicate(DynamicDevicePredicate<Bot> predicate)
  {
    if (!predicate.isEmpty())
    {
      putString(DEVICE_FILTER_BOT_EXPRESSION, predicate.getDeviceExpression().getValue());
    }
  }
  
  /**
   * Built the same way as getBotPredicate, from the pod expression slot.
   */
  public DynamicDevicePredicate<Pod> getPodPredicate()
  {
    DynamicDevicePredicate<Pod> pred = null;
    
    String expr = getString(DEVICE_FILTER_POD_EXPRESSION);
    if (null != expr && !expr.equals(""))
    {
      pred = new DynamicDevicePredicate<Pod>(new DeviceExpression(expr));
    }
    else
    {
      pred = new DynamicDevicePredicate<Pod>();
    }
    
    return pred;
  }
  
  /**
   * Like setDynamicBotPredicate, this skips empty predicates and keeps the existing pod
   * expression.
   */
  public void setDynamicPodPredicate(DynamicDevicePredicate<Pod> predicate)
  {
    if (!predicate.isEmpty())
    {
      putString(DEVICE_FILTER_POD_EXPRESSION, predicate.getDeviceExpression().getValue());
    }
  }
  
  public boolean getShowBots()
  {
    return getBool(DEVICE_FILTER_SHOW_BOTS);
  }
  
  public void setShowBots(boolean show)
  {
    putBool(DEVICE_FILTER_SHOW_BOTS, show);
  }
  
  public boolean getShowDocked()
  {
    return getBool(DEVICE_FILTER_SHOW_DOCKED);
  }
  
  public void setShowDocked(boolean show)
  {
    putBool(DEVICE_FILTER_SHOW_DOCKED, show);
  }
  
  public boolean getShowAlerting()
  {
    return getBool(DEVICE_FILTER_SHOW_ALERTING);
  }
  
  public void setShowAlerting(boolean show)
  {
    putBool(DEVICE_FILTER_SHOW_ALERTING, show);
  }
  
  public boolean getShowSurveillance()
  {
    return getBool(DEVICE_FILTER_SHOW_SURVEILLANCE);
  }
  
  public void setShowSurveillance(boolean show)
  {
    putBool(DEVICE_FILTER_SHOW_SURVEILLANCE, show);
  }
  
  public boolean getAllowBots()
  {
    return getBool(DEVICE_FILTER_ALLOW_BOTS);
  }
  
  public void setAllowBots(boolean allow)
  {
    putBool(DEVICE_FILTER_ALLOW_BOTS, allow);
  }
  
  public boolean getAllowPods()
  {
    return getBool(DEVICE_FILTER_ALLOW_PODS);
  }
  
  public void setAllowPods(boolean allow)
  {
    putBool(DEVICE_FILTER_ALLOW_PODS, allow);
  }
  
  public boolean getMatchAll()
  {
    return getBool(DEVICE_FILTER_MATCHALL);
  }
  
  public void setMatchAll(boolean matchAll)
  {
    putBool(DEVICE_FILTER_MATCHALL, matchAll);
  }
  
  public boolean getRegExValues()
  {
    return getBool(DEVICE_FILTER_REGEX_VALUES);
  }
  
  public void setRegExValues(boolean regExValues)
  {
    putBool(DEVICE_FILTER_REGEX_VALUES, regExValues);
  }
  
  public boolean getBotsOnly()
  {
    return getBool(DEVICE_FILTER_BOTS_ONLY);
  }
  
  public void setBotsOnly(boolean botsOnly)
  {
    putBool(DEVICE_FILTER_BOTS_ONLY, botsOnly);
  }
  
  /**
   * Returns null when nothing in the family qualifies. Example with matchAll and botsOnly both
   * set: the bot passes, pod A passes and pod B fails but is docked, so the result holds the bot
   * with A and B. With botsOnly clear, B is dropped, and if A had also failed the whole family
   * would be null.
   */
  public BotFamily evaluate(BotFamily family)
  {
    BotFamily filteredFamily = null;
    
    if (getMatchAll())
    {
      Bot bot = family.getBot();
      // the bot must pass and at least one of its pods must qualify
      if (evaluate(bot))
      {
        // Starts with the bot alone, and pods are added only as they qualify.
        filteredFamily = new BotFamily(bot);
        boolean podsPassed = false;
        for (Pod pod : family.getPods())
        {
          if (evaluate(pod))
          {
            podsPassed = true;
            filteredFamily.add(pod);
          }
          else if (getBotsOnly() && (pod.isBase() 
                                      || pod.isDocked()
                                      || pod.isIntegrated()))
          {
            // With botsOnly set, a base, docked or integrated pod is kept even though
            // evaluate(Pod) rejected it.
            podsPassed = true;
            filteredFamily.add(pod);
          }
          // a server bot qualifies without adding the pod
          else if (getBotsOnly() && bot.isServer())
          {
            podsPassed = true;
          }
        }
        
        // A family with no pods, or with none that qualify, is dropped even when its bot passed.
        if (!podsPassed)
        {
          filteredFamily = null;
        }
      }
    }
    else
    {
      Bot bot = family.getBot();
      // a passing bot keeps its whole family, otherwise only passing pods are kept
      if (evaluate(bot))
      {
        // Returns the given family object itself, with all its pods, not a filtered copy.
        filteredFamily = family;
      }
      else
      {
        for (Pod pod : family.getPods())
        {
          if (evaluate(pod))
          {
            // The family is created only when a pod first passes, so it stays null if none does.
            if(null == filteredFamily)
            {
              filteredFamily = new BotFamily(bot);
            }
            
            filteredFamily.add(pod);
          }
        }
      }
    }
    
    return filteredFamily;
  }
  
  @Override
  public boolean evaluate(Device input)
  {
    boolean result = false;
    
    if (input instanceof Bot)
    {
      // allowBots only sets the starting value used when no bot expression is stored. A stored
      // expression overrides it, and a miss gives false even when allowBots is set.
      if (getAllowBots()) result = true;
      Bot bot = (Bot)input;
      
      DynamicDevicePredicate<Bot> botPred = getBotPredicate();
      
      if (!botPred.isEmpty())
      {
        if (botPred.evaluate(bot))
        {
          // A matching expression hands true to evaluateStates, so the flags there can still
          // reject the bot.
          result = evaluateStates(input, true);
        }
        else
        {
          result = false;
        }
      }
      else
      {
        result = evaluateStates(input, result);
      }
    }
    else if (input instanceof Pod)
    {
      // allowPods plays the same role for pods that allowBots plays for bots.
      if (getAllowPods()) result = true;
      Pod pod = (Pod)input;
      
      DynamicDevicePredicate<Pod> podPred = getPodPredicate();
      
      if (!podPred.isEmpty())
      {
        if (podPred.evaluate(pod))
        {
          result = evaluateStates(input, true);
        }
        else
        {
          result = false;
        }
      }
      else
      {
        result = evaluateStates(input, result);
      }

      // showDocked can only narrow the result, to base, docked or integrated pods. It never turns
      // a failing pod into a pass.
      if (getShowDocked() && result)
      {
        // an item can pass and still end up not getting added cause
        // of this test
        
        if ((pod.isBase() ||
             pod.isDocked() ||
             pod.isIntegrated())) {
          result = true;
        }else {
          result = false;
        }
      }
    }
    
    return result;
  }
  
  /**
   * Returns initial unchanged when neither showSurveillance nor showAlerting is set; otherwise
   * those flags decide and initial is ignored. Alerting means a severity other than NONE and OK.
   * Example: showSurveillance on and showAlerting off, a surveillance device passes even with
   * initial false, and a non-surveillance device fails even with initial true.
   */
  private boolean evaluateStates(Device input, boolean initial)
  {
    boolean result = initial;
    
    if (getShowSurveillance())
    {
      if (input.getBool("isSurveillance"))
      {
        // when alerting is shown too, a surveillance device must also be alerting
        if (getShowAlerting())
        {
          if (!input.getSeverity().equals(Severity.NONE) &&
              !input.getSeverity().equals(Severity.OK))
          {
            result = true;
          }
          else
          {
            result = false;
          }
        }
        else
        {
          result = true;
        }
      }
      else
      {
        // With showSurveillance set, a non-surveillance device fails whatever its severity, even
        // when showAlerting is also set.
        result = false;
      }
    }
    else if (getShowAlerting())
    {
      if (!input.getSeverity().equals(Severity.NONE) &&
          !input.getSeverity().equals(Severity.OK))
      {
        result = true;
      }
      else
      {
        result = false;
      }
    }
    
    return result;
  }
}
