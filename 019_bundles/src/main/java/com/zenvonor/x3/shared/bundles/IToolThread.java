package com.zenvonor.x3.shared.bundles;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CResources;

/**
 * Services reachable from a tool thread; see IDeamonToolThread for the daemon additions.
 */
public interface IToolThread
{

  //Globales
  /** Renvoie les ressources */
  public CResources getResources();

  /** Renvoie le traceur */
  public ITracer getTracer();

  /** Renvoie le rapport */
  public IReport getReport();
  
}
