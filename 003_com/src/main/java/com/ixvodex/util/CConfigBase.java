package com.ixvodex.util;

import com.ixvodex.tracecli.ITracer;

import java.util.Properties;

/**
 * Base of the configurations: key-value pairs (a Properties) and the tracer that reports
 * their loading. A configuration can start from other Properties or from a parameter string
 * "key1=value1&key2=value2" (URL-encoded values, see CQueryString).
 */
public class CConfigBase extends Properties
{
  private static final long serialVersionUID = 4120847746493329466L;

  protected ITracer pTracer;

  public CConfigBase(ITracer aTracer)
  {
    super();
    pTracer = aTracer;
  }

  public CConfigBase(ITracer aTracer, Properties aParams)
  {
    this(aTracer);
    // A null Properties or string leaves the configuration empty.
    if (aParams != null)
    {
      putAll(aParams);
    }
  }

  public CConfigBase(ITracer aTracer, String aParamString)
  {
    this(aTracer);
    if (aParamString != null)
    {
      putAll(new CQueryString(aParamString));
    }
  }

  /** True when the key names a password ("password", "passwd", "pwd" in any case): its value is not shown. */
  public boolean isPassword(String aKey)
  {
    if (aKey == null)
    {
      return false;
    }
    String wKey = aKey.toLowerCase();
    // This is a substring test, so any key containing these words counts, e.g. "dbPwdFile".
    return wKey.contains("password") || wKey.contains("passwd") || wKey.contains("pwd");
  }

  public ITracer getTracer()
  {
    return pTracer;
  }
}
