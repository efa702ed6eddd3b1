package com.ixvodex.util;

import java.util.Map;
import java.util.TreeMap;

/**
 * The Java context (JVM, OS, memory, paths) as text.
 */
public class CXJvmUtils
{
  private static final String[] MAIN_PROPERTIES = { "java.version", "java.vendor", "java.home", "java.vm.name",
      "java.vm.version", "os.name", "os.version", "os.arch", "user.name", "user.dir", "user.home", "java.io.tmpdir",
      "file.encoding", "java.class.path" };

  private static void addLine(StringBuilder aSB, int aIndent, String aName, Object aValue)
  {
    // A newline goes only between lines, so there is none at the start or the end. A builder that
    // already holds text gets a newline before the new line.
    if (aSB.length() > 0)
    {
      aSB.append('\n');
    }
    aSB.append(CStringFacilities.buildStringFromChar(' ', aIndent));
    aSB.append(aName).append('=').append(aValue);
  }

  /**
   * One "name=value" line per item, each indented with aIndent spaces: the main system
   * properties (all of them, sorted, when aAllProperties is set), then the memory figures.
   */
  public static String getJavaContext(int aIndent, boolean aAllProperties)
  {
    StringBuilder wSB = new StringBuilder(1024);
    if (aAllProperties)
    {
      // The TreeMap sorts by name. stringPropertyNames covers only String keys with String values.
      Map<String, String> wSorted = new TreeMap<String, String>();
      for (String wName : System.getProperties().stringPropertyNames())
      {
        wSorted.put(wName, System.getProperty(wName));
      }
      for (Map.Entry<String, String> wEntry : wSorted.entrySet())
      {
        addLine(wSB, aIndent, wEntry.getKey(), wEntry.getValue());
      }
    }
    else
    {
      for (String wName : MAIN_PROPERTIES)
      {
        // A property that is not set shows as "name=null".
        addLine(wSB, aIndent, wName, System.getProperty(wName));
      }
    }
    Runtime wRT = Runtime.getRuntime();
    // The memory figures are in bytes, read when the method runs.
    addLine(wSB, aIndent, "availableProcessors", wRT.availableProcessors());
    addLine(wSB, aIndent, "memory.total", wRT.totalMemory());
    addLine(wSB, aIndent, "memory.free", wRT.freeMemory());
    addLine(wSB, aIndent, "memory.max", wRT.maxMemory());
    return wSB.toString();
  }

  /** Appends the Java context (main properties and memory, one per line) to the builder. */
  public static StringBuilder appendJavaContextInSB(StringBuilder aSB)
  {
    if (aSB.length() > 0)
    {
      aSB.append('\n');
    }
    // The lines of this context are indented by two spaces.
    return aSB.append(getJavaContext(2, false));
  }
}
