/*
 * Exposes through JMX how many observed objects of each class were counted, split by hour of day.
 * Classes are kept sorted by name.
 */
package com.ixvodex.util.jmx;

import java.util.Map;
import java.util.TreeMap;

public class JmxInfo implements JmxInfoMBean {
	/**
	 * Return the name of the object pName :Object Name 
	 */
@Override
public String getName() {
		return pName;
	}
Map<String,CJmxCounter> pNbCreate;
	
	String pName=null;
	String pDebug=null;
	/**
	 * 
	 * @param aName Object Name
	 */
public JmxInfo(String aName){
		pNbCreate = new TreeMap<String, CJmxCounter>();
		pName=aName;
	}
	public void addElem(IJmxObjectMBean aJmxObject){
		String wKey=aJmxObject.getObservableClassName();
		// The first object of a class creates a 24-bucket counter, so each hour keeps its own
		// count.
		if(pNbCreate.get(wKey)==null){
			pNbCreate.put(wKey, new CJmxCounter(wKey, 24));
			pNbCreate.get(wKey).addObject();
			
		} else {
			pNbCreate.get(wKey).addObject();
		}
		
	}
	@Override
	public String getNbCreate() {
		String result ="";
		// Writes one line per class, such as "Foo=(9h=2;)".
		for(String aStr:pNbCreate.keySet()) 
			result +=aStr+"=("+pNbCreate.get(aStr).getCounter() +")\n";
		
			
		return result;
	}

}
