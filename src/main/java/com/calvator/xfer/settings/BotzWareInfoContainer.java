package com.calvator.xfer.settings;

import com.calvator.util.NBVersion;

import java.util.Collection;

// This class keeps related model info and BotzWare version together.

public class BotzWareInfoContainer
{
   private Collection<String>  _models;  //equivalent models
   private NBVersion _version;

   public BotzWareInfoContainer(Collection<String> models, NBVersion version)
   {
      // The collection is stored as passed, not copied, so later changes by the caller show
      // through getModels.
      _models = models;
      _version = version;
   }

   public Collection<String> getModels() { return _models; }
   public NBVersion getVersion() { return _version; }
}
