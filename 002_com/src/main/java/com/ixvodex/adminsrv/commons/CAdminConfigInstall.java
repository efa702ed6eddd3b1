/*
 * An abstract Properties filled once at construction, either from the child elements of a DOM
 * element (element name to text) or from a text file of key=value lines. It can be dumped as text
 * in sorted key order.
 */
package com.ixvodex.adminsrv.commons;

import com.ixvodex.util.CGenericMapEntryComparator;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXFileText;
import com.ixvodex.util.CXStringUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.w3c.dom.Element;

public abstract class CAdminConfigInstall extends Properties
{

    private static final long serialVersionUID = 2923413419572706403L;

    private static final String SEP_KEYVALUE = "=";

    public CAdminConfigInstall(Element aRoot) throws Exception
    {
        readParamsFromTextNodes(aRoot);
    }

    public CAdminConfigInstall(CXFileText aFile) throws Exception
    {
        readParamsFromFile(aFile);
    }

    /**
     * Child elements are read in document order, so when names repeat, the later element's text
     * replaces the earlier one.
     */
    private void readParamsFromTextNodes(Element aRoot) throws Exception
    {
        for(Element wElmt = CXDomUtils.getFirstChildElmt(aRoot); wElmt != null; wElmt = CXDomUtils.getFirstSiblingElmt(wElmt))
        {
            this.put(wElmt.getNodeName(), CXDomUtils.getTextNode(wElmt));
        }
    }

    /**
     * Splits each line at the "=" separator and stores it only when strRight yields a value; the
     * file is opened and closed here.
     */
    private void readParamsFromFile(CXFileText aFile) throws Exception
    {
        aFile.openReadLine();
        String wLine = aFile.readLine();
        while(wLine != null)
        {
            String wKey = CXStringUtils.strLeft(wLine, SEP_KEYVALUE);
            String wValue = CXStringUtils.strRight(wLine, SEP_KEYVALUE);
            if(wValue != null)
            {
                this.put(wKey, wValue);
            }
            wLine = aFile.readLine();
        }
        aFile.close();
    }

    /**
     * Entries are written in entrySet's sorted order and separated by newlines, with none after
     * the last entry.
     */
    public StringBuilder dumpInSB(StringBuilder aSB)
    {
        Iterator<Map.Entry<Object, Object>> wEntries = this.entrySet().iterator();
        int wI = 0;
        while(wEntries.hasNext())
        {
            Map.Entry<Object, Object> wEntry = wEntries.next();
            if(wI > 0)
            {
                aSB.append('\n');
            }
            CStringFacilities.addInStringDescr(aSB, (String) wEntry.getKey(), (String) wEntry.getValue());
            wI++;
        }
        return aSB;
    }

    /**
     * Sorted copy, so dump output does not depend on hash order.
     */
    @Override
    public Set<Map.Entry<Object, Object>> entrySet()
    {
        TreeSet<Map.Entry<Object, Object>> wTreeSet = new TreeSet<Map.Entry<Object, Object>>(new CGenericMapEntryComparator());
        wTreeSet.addAll(super.entrySet());
        return wTreeSet;
    }

    public String dump()
    {
        // Reserves about 48 characters per entry.
        return dumpInSB(new StringBuilder(size() * 48)).toString();
    }
}
