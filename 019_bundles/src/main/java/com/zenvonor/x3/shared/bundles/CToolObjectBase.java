package com.zenvonor.x3.shared.bundles;

import com.zenvonor.x3.shared.bundles.services.IServiceClassLoader;

/**
 * A base class for objects used in ONLY tools projects, ie only supposed to be called by the tools thread. It provides
 * access to the thread-context (among other things regarding the context of the tool being called)
 */
public abstract class CToolObjectBase extends CToolObject {

  /** Renvoie la liaison avec la classe qui traite les sous-classes */
  public static IExtendsClassFinder getExtendsClassFinder() throws CRuntimeException {
    // Both getters only work on a daemon tool thread; on any other thread throwBadThread is called
    // before the cast, which would otherwise fail with a ClassCastException.
    if (!(Thread.currentThread() instanceof IDeamonToolThread))
      throwBadThread(IDeamonToolThread.class, IExtendsClassFinder.class);
    // The cast is valid because the check above rejected every thread that is not an
    // IDeamonToolThread.
    return ((IDeamonToolThread) Thread.currentThread()).getExtendsClassFinder();
  }

  /** Renvoie la liaison avec le service de classloading */
  public static IServiceClassLoader getServiceClassLoader() throws CRuntimeException {
    // Same thread rule as getExtendsClassFinder: only an IDeamonToolThread carries the
    // class-loading service.
    if (!(Thread.currentThread() instanceof IDeamonToolThread))
      throwBadThread(IDeamonToolThread.class, IServiceClassLoader.class);
    return ((IDeamonToolThread) Thread.currentThread()).getServiceClassLoader();
  }

}
