/*
 * Properties holding admin configuration, optionally chained to an older configuration that serves
 * as a fallback level for lookups and as the baseline for change detection. Reserved keys under
 * "all.control." and "all.host." hold the reconfiguration flag, file separator and last-modified
 * timestamp. A configuration counts as ok when it has parameters and neither the doconfig
 * parameter nor the forced flag asks for reconfiguration. releasePreviousContext clears both the
 * forced flag and the chain. The typed "Fail" getters post a CAdminError for a missing key.
 */
package com.ixvodex.adminsrv.commons;

import com.ixvodex.util.CException;
import com.ixvodex.util.CGenericMapEntryComparator;
import com.ixvodex.util.CXListUtils;
import com.ixvodex.util.CXStringUtils;
import com.ixvodex.util.encoder.CCrypton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.w3c.dom.Element;

public class CAdminConfig extends Properties
{
    private static final long serialVersionUID = 3904957543062123829L;

    public static final String EMPTY = "";
    public static final String FLD_ADM_ID_DOPCONFIG = "doconfig";
    public static final String FLD_ADM_ID_FILESEPARATOR = "fileseparator";
    public static final String FLD_ADM_ID_TIMESTAMPCONFIG = "timestampconfig";

    public static final String FLD_ADM_PARAM_DOPCONFIG = "all.control." + FLD_ADM_ID_DOPCONFIG;
    public static final String FLD_ADM_PARAM_FILESEPARATOR = "all.host." + FLD_ADM_ID_FILESEPARATOR;
    public static final String FLD_ADM_PARAM_TIMESTAMPCONFIG = "all.control." + FLD_ADM_ID_TIMESTAMPCONFIG;
    public static final String TYPE_SYSTEM_LINUX = "linux";
    public static final String TYPE_SYSTEM_WINDOWS = "windows";
    public static final String VALUE_ON = "on";
    public static final String VALUE_YES = "yes";

    public static final boolean NO_FORCE_RECONFIG = false;

    /**
     * Null marker passed to setOldConfig to drop the chain.
     */
    public static final CAdminConfig NO_OLD_CONFIG = null;

    private CAdminConfig pOldConfig;

    private boolean pIsForcedConfig = false;

    public CAdminConfig()
    {
        this(null);
    }

    public CAdminConfig(CAdminConfig aOldConfig)
    {
        pOldConfig = aOldConfig;
    }

    public Element addToDom(Element aRoot)
    {
        return CXListUtils.addPropertiesToDom(this, aRoot);
    }

    /**
     * Walks the chain level by level until one contains the key or the chain ends.
     */
    public boolean containsKeyInAllLevel(String aKey)
    {
        boolean wRes = containsKey(aKey);
        if(!wRes && hasSubConfig())
        {
            wRes = getSubConfig().containsKeyInAllLevel(aKey);
        }
        return wRes;
    }

    /**
     * Returns a new sorted set in the order of CGenericMapEntryComparator, so adding or removing
     * entries in it leaves the properties unchanged; getSetOfKeys, and addToDom if it uses
     * entrySet, see this order.
     */
    @Override
    public Set<Map.Entry<Object, Object>> entrySet()
    {
        TreeSet<Map.Entry<Object, Object>> wTreeSet = new TreeSet<Map.Entry<Object, Object>>(new CGenericMapEntryComparator());
        wTreeSet.addAll(super.entrySet());
        return wTreeSet;
    }

    /**
     * Returns 0 when no timestamp is stored; a non-numeric value throws NumberFormatException.
     */
    public long getLastModified()
    {
        if(containsKey(FLD_ADM_PARAM_TIMESTAMPCONFIG))
        {
            return Long.parseLong(getProperty(FLD_ADM_PARAM_TIMESTAMPCONFIG));
        }
        else
        {
            return 0;
        }
    }

    public CAdminConfig getOldConfig()
    {
        return pOldConfig;
    }

    /**
     * Only "yes" or "on", in any case, yield true; any other value, such as "true" or "1", yields
     * false.
     */
    public boolean getBoolPropertyFail(String aKey) throws Exception
    {
        String aValue = getPropertyFail(aKey);
        return VALUE_YES.equalsIgnoreCase(aValue) || VALUE_ON.equalsIgnoreCase(aValue);
    }

    /**
     * A value that is not an integer throws NumberFormatException.
     */
    public int getIntPropertyFail(String aKey) throws Exception
    {
        return Integer.parseInt(getPropertyFail(aKey));
    }

    /**
     * Only a missing key posts "cfg.param.empty"; an empty string counts as present and is
     * returned.
     */
    public String getPropertyFail(String aKey) throws Exception
    {
        String wRes = getProperty(aKey);
        if(wRes == null)
        {
            CAdminError.errPost("cfg.param.empty", aKey);
        }
        return wRes;
    }

    /**
     * Looks in this level first, then recursively in each older level; the first non-null value
     * wins.
     */
    public String getPropertyFromAllLevel(String aKey)
    {
        String wRes = getProperty(aKey);
        if(wRes == null && hasOldConfig())
        {
            wRes = getOldConfig().getPropertyFromAllLevel(aKey);
        }
        return wRes;
    }

    /**
     * Matches keys by prefix and returns them sorted; an empty prefix returns every key.
     */
    public List<String> getSetOfKeys(String aKeyPrefix)
    {
        List<String> wKeys = new ArrayList<String>();
        Iterator<Map.Entry<Object, Object>> wIt = this.entrySet().iterator();
        while(wIt.hasNext())
        {
            Map.Entry<Object, Object> wEnt = wIt.next();
            String wKey = (String) wEnt.getKey();
            if(wKey.startsWith(aKeyPrefix))
            {
                wKeys.add(wKey);
            }
        }
        return wKeys;
    }

    public CAdminConfig getSubConfig()
    {
        return getOldConfig();
    }

    /**
     * Null or empty values are returned unchanged; anything else is decrypted with CCrypton.
     */
    public String getUncryptedProperty(String aKey) throws CException
    {
        String wValue = getProperty(aKey);
        return (wValue != null && wValue.length() > 0) ? CCrypton.X3DecryptPrefixedString(wValue) : wValue;
    }

    public boolean hasOldConfig()
    {
        return pOldConfig != null;
    }

    public boolean hasParameters()
    {
        return (this.size() > 0);
    }

    public boolean hasSubConfig()
    {
        return hasOldConfig();
    }

    public boolean isConfigOk()
    {
        return hasParameters() && !isConfigMustBeReconfig();
    }

    public boolean isConfigMustBeReconfig()
    {
        return hasParamDoCconfigOn() || isForcedConfig();
    }

    public boolean hasParamDoCconfigOn()
    {
        return CXStringUtils.strToBoolean(getProperty(FLD_ADM_PARAM_DOPCONFIG));
    }

    /**
     * With no old configuration every key counts as modified. Otherwise only a key present in both
     * levels with different values counts: old a=1 and new a=2 gives true, but a key present in
     * only one level gives false.
     */
    public boolean isPropertyModified(String aKey)
    {
        return !hasOldConfig() || (pOldConfig.containsKey(aKey) && containsKey(aKey) && (!pOldConfig.getProperty(aKey).equals(this.getProperty(aKey))));
    }

    public void setLastModified(long aLastModified)
    {
        setParam(FLD_ADM_PARAM_TIMESTAMPCONFIG, Long.toString(aLastModified));
    }

    public void setOldConfig(CAdminConfig aOldConfig)
    {
        this.pOldConfig = aOldConfig;
    }

    public void setForcedConfig(boolean aForceConfig)
    {
        pIsForcedConfig = aForceConfig;
    }

    public void releasePreviousContext()
    {
        setForcedConfig(false);
        setOldConfig(NO_OLD_CONFIG);
    }

    public boolean isForcedConfig()
    {
        return pIsForcedConfig;
    }

    /**
     * Removing the key first has no further effect, since put replaces any existing value.
     */
    public void setParam(String aKey, String aValue)
    {
        if(containsKey(aKey))
        {
            remove(aKey);
        }
        put(aKey, aValue);
    }
}
