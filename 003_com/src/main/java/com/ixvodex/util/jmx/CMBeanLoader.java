package com.ixvodex.util.jmx;

import com.ixvodex.trace.CException;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.IIdentifiable;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.ObjectName;

public class CMBeanLoader {
	
	private static CMBeanLoader sMBeanServer = null;
	private int pIdx = 0;
	private ITracer pTracer = null;

	/**
	 * Lazy singleton with no synchronization, so concurrent first calls may build two loaders.
	 */
	public static CMBeanLoader getMBeanServer() {
		if (sMBeanServer == null) {
			sMBeanServer = new CMBeanLoader();
			return sMBeanServer;
		}
		return sMBeanServer;
	}

	private MBeanServer pMBeanServer = null;
	private Map<String, ObjectName> pObservables = null;
	private Map<String, IJmxObjectMBean> pJMXBean = null;
	private JmxInfo pJmxCounter = null;

	private CMBeanLoader() {
		pMBeanServer =  ManagementFactory.getPlatformMBeanServer(); 
		pObservables = new HashMap<String, ObjectName>();
		pJMXBean = new HashMap<String, IJmxObjectMBean>();
		 pJmxCounter=new JmxInfo("ClassCount");
		try {
			// The info bean is registered under its package name with name=JMXClass; if
			// registration fails it is silently skipped.
			ObjectName wObj = new ObjectName(pJmxCounter.getClass().getPackage().getName()+ ":name=JMXClass");
			pMBeanServer.registerMBean(pJmxCounter,wObj);
		} catch (Exception e) {
		}
	}

	public void addMBean(IIdentifiable aObject) {
		try {
			if (pTracer == null)
				pTracer = CTracerNull.getInstance();

			// Drops beans whose observable was released before a new one is registered.
			checkNotDestroyMBean();
			String packageName=aObject.getClass().getPackage().getName();
			String className=aObject.getClass().getName();
			//On calcule ici comment se composera l'objet qui sera visible dans la console
			String wObjectNameStr =	packageName + getPrefixObjectName(aObject)+
					":name="+ className;
			//On instancie le nom de l'objet qui sera visible dans la console
		
			ObjectName wObjName= new ObjectName(wObjectNameStr+'_'+aObject.getIdObservable()+"_"+(pIdx++));
			//On recupere l'objet
			IJmxObjectMBean wTmp = getJmxBean(aObject);
			//Si le bean a pu etre cree, on l'enregistre dans la JMX
			if (wTmp != null) {
				pMBeanServer.registerMBean(wTmp, wObjName);
				pJmxCounter.addElem(wTmp);
				if (pObservables != null){
					//On stocke l'objet dans notre liste d'observables
					String objectId=aObject.getClass().getName()+aObject.getIdObservable();
					// The key is the class name, the id and the bean hash, which is the key the
					// String overload of removeMBean expects.
					pObservables.put(objectId+wTmp.hashCode(), wObjName);
					pJMXBean.put(objectId+wTmp.hashCode(), wTmp);
					
				}
				pTracer.trace(this, "JMX BeanServer : load " + wObjectNameStr);
				
			}
		} catch (Exception e) {
			pTracer.trace(this, "JMX BeanServer : failed to load " + aObject.getClass().getSimpleName()+" Exception "+e);
			pTracer.trace(this, "JMX BeanServer : load " + CException.eToString(e));
		}
		
		
	}

	private static String getPrefixObjectName(IIdentifiable aObject) {
		String wId = aObject.getIdObservable();
		// An id ending in a digit loses its last two characters, so "ABC12" gives the prefix
		// "ABC"; ids of two characters or fewer are used whole.
		if (wId != null && wId.length() > 2 && Character.isDigit(wId.charAt(wId.length() - 1)))
			return wId.substring(0, wId.length()-2);
		
		if (wId != null)
			return wId;
		return "";
	}
	
	public void removeMBean(IIdentifiable aObject) {
		ObjectName wObjectName=null;
		if (pObservables != null) {
			 // The stored key is the class name, the id and the bean hash.
			 String wKey=aObject.getClass().getName()+aObject.getIdObservable();
			try {
				for (String item : new ArrayList<String>(pJMXBean.keySet())) {
					IJmxObjectMBean wBean = pJMXBean.get(item);
					if (wBean != null && item.equals(wKey+wBean.hashCode()))
						removeMBean(item);
				}
			} catch (Exception e) {
				//Ignore
			}

		}
	}
	
	private void checkNotDestroyMBean() {
		for(String item:new ArrayList<String>(pJMXBean.keySet())){
			try {
				IJmxObjectMBean wObject =pJMXBean.get(item);
				if(wObject.getObservable()==null){
					// Calls the String overload, which unregisters the bean and removes its object
					// name.
					removeMBean(item);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	/**
	 * Remove mbeans from jmx
	 * 
	 * @param aObject
	 */
	public void removeMBean(IJmxObjectMBean aObject) {
		if (pObservables != null) {
			try {
				pMBeanServer.unregisterMBean(aObject.getObjectName());
				// The map is keyed by String, so removing by this bean object finds no entry.
				pObservables.remove(aObject);
			} catch (Exception e) {
				// Ignore
			}
		}
	}

	public void removeMBean(String aObject) {
		if (pObservables != null) {
			try {
				ObjectName wObjectName=null;
				wObjectName=pObservables.get(aObject);
				pObservables.remove(aObject);
				pJMXBean.remove(aObject);
				pMBeanServer.unregisterMBean(wObjectName);
			} catch (Exception e) {
				// Ignore
			}
		}
	}
	
	/**
	 * Return the M bean representation of the object
	 * 
     * compose class names from the generated package, the JMX prefix and the
     * simple name of the object and of its superclasses
     * 
     * dynamic loading thank to reflection
     * 
	 * @param aObject
	 * @return
	 */
	private IJmxObjectMBean getJmxBean(Object aObject) {	
		List<String> wClassNames = CJmxConstante.buildMBeanClassName(aObject);
		Object wObj = null;
		Class<?> wClass = null;
		
		// Candidates run from the most specific class to the most general; the first class that
		// loads is used.
		for ( int i=0 ; i < wClassNames.size(); i++ ) {
			String wClassName = wClassNames.get(i);
			try {
				wClass = Class.forName(wClassName);
				if (wClass != null) break;
			} catch (Exception e) { // Ignore
				}
		}
		
		if(wClass == null) {
			pTracer.trace(this, "JMX BeanServer : Failed to load "+ aObject.getClass().getSimpleName() + "[No MBean class available]");
			return null;
		}
		
		try {
			 // Needs a public no-argument constructor; if instantiation fails, the bean is
			 // reported as not loadable.
			 wObj=wClass.newInstance();
		} catch (Exception e) {
			//Ignore
		}
		
		
		if (wObj != null && wObj instanceof IJmxObjectMBean) {
			((IJmxObjectMBean)wObj).setObservable(aObject);
			return (IJmxObjectMBean) wObj;
		}
		pTracer.trace(this, "JMX BeanServer :can't load " + wClass.getSimpleName());
		return null;
	}
}
