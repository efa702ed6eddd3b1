package com.zenvonor.x3.xml.serializer;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CXMLDumpObject;
import com.ixvodex.x3.comm.protocol.CStructParam;
import com.ixvodex.x3.comm.protocol.CStructResu;
import com.ixvodex.x3.comm.protocol.defs.CDefXmlTags;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3Param;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3ParamCollection;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3ParamObject;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3Spgm;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Serializes an object whose class is marked X3Spgm into the XML form of a sub-program call
 * (&lt;spgm id="TRAITEMENT:SUBPROG"&gt; with one &lt;param&gt; per parameter, read by the pools),
 * and reads the parameters of the reply back into the object. The parameters are the accessors
 * marked X3Param (scalar), X3ParamCollection (array) and X3ParamObject (group held by an object or
 * a list of objects). The parameters are laid out by position: the members of a class in ascending
 * paramNum, a scalar or an array taking one parameter, a group as many consecutive parameters as
 * its class has (its own members laid out the same way).
 */
public class CXSerialiserSpgmDefault extends CXMLDumpObject {

	public static final String ATTR_VERSION = "version";
	public static final char SEPARATOR_SPGM = ':';

	/**
	 * Shared instance with the null tracer; other tracers go through the package-private
	 * constructor.
	 */
	private static final CXSerialiserSpgmDefault sSerializer = new CXSerialiserSpgmDefault(CTracerNull.getInstance());

	public static CXSerialiserSpgmDefault getSerialize() {
		return sSerializer;
	}

	private final ITracer pTracer;

	CXSerialiserSpgmDefault(ITracer aTracer) {
		super();
		pTracer = aTracer;
	}

	// -- serialize

	/**
	 * @return the element &lt;spgm&gt; of the call, its parameters in the order of their numbers
	 */
	public Element serialize(Object aObject) throws Exception {
		X3Spgm wSpgm = aObject.getClass().getAnnotation(X3Spgm.class);
		if (wSpgm == null) {
			throw new IllegalArgumentException("The class [" + aObject.getClass().getName() + "] is not marked " + X3Spgm.class.getSimpleName());
		}
		// Keyed by parameter number so values() yields the <param> elements in ascending order.
		TreeMap<Integer, CStructParam> wParams = new TreeMap<Integer, CStructParam>();
		// Numbering starts at 1 here; unSerialize shifts the reply numbers down by one to match
		// its base 0.
		addParams(aObject, 1, wParams);

		Document wDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element wRoot = wDoc.createElement(CDefXmlTags.TAG_SPGM);
		// E.g. traitement "TRT" and subProg "SUB" give id "TRT:SUB".
		wRoot.setAttribute(CDefXmlTags.ATTR_ID, wSpgm.traitement() + SEPARATOR_SPGM + wSpgm.subProg());
		wRoot.setAttribute(ATTR_VERSION, String.valueOf(wSpgm.version()));
		wDoc.appendChild(wRoot);
		for (CStructParam wParam : wParams.values()) {
			wRoot.appendChild(wParam.toDomElement(wDoc));
		}
		return wRoot;
	}

	private void addParams(Object aObject, int aBase, Map<Integer, CStructParam> aParams) throws Exception {
		Map<Integer, Integer> wPos = positions(aObject.getClass());
		for (Method wMethod : getters(aObject.getClass())) {
			X3Param wParam = wMethod.getAnnotation(X3Param.class);
			if (wParam != null) {
				int wTyp = x3Type(wParam.type());
				CStructParam wStruct = new CStructParam(pTracer, aBase + wPos.get(wParam.paramNum()), 1, wParam.size(), wTyp);
				wStruct.addValue(newResu(wTyp, wMethod.invoke(aObject)));
				// Keyed by number: a later member with the same number replaces the earlier one.
				aParams.put(wStruct.getParamNum(), wStruct);
				continue;
			}
			X3ParamCollection wCollection = wMethod.getAnnotation(X3ParamCollection.class);
			if (wCollection != null) {
				int wTyp = x3Type(wCollection.type());
				CStructParam wStruct = new CStructParam(pTracer, aBase + wPos.get(wCollection.paramNum()), resolveDim(aObject, wCollection.dim()),
						wCollection.size(), wTyp);
				Object wValues = wMethod.invoke(aObject);
				// A null list gives a parameter with no values.
				if (wValues != null) {
					for (Object wValue : (Collection<?>) wValues) {
						wStruct.addValue(newResu(wTyp, wValue));
					}
				}
				aParams.put(wStruct.getParamNum(), wStruct);
				continue;
			}
			X3ParamObject wGroup = wMethod.getAnnotation(X3ParamObject.class);
			if (wGroup != null) {
				Object wChild = wMethod.invoke(aObject);
				int wDim = resolveDim(aObject, wGroup.dim());
				List<?> wItems;
				if (wGroup.isCollection()) {
					// A single group with a null child gives no items. A collection is copied
					// before use.
					wItems = (wChild == null) ? new ArrayList<Object>() : new ArrayList<Object>((Collection<?>) wChild);
				} else {
					List<Object> wOne = new ArrayList<Object>();
					if (wChild != null) {
						wOne.add(wChild);
					}
					wItems = wOne;
				}
				// For a collection the item class comes from the generic type argument of the
				// getter.
				Class<?> wItemClass = wGroup.isCollection() ? itemClass(wMethod.getGenericReturnType()) : wMethod.getReturnType();
				addGroupParams(wItemClass, wItems, aBase + wPos.get(wGroup.paramNum()), wDim, aParams);
			}
		}
	}

	/**
	 * Each X3Param of the group class gives one parameter whose values are taken from the items.
	 */
	private void addGroupParams(Class<?> aItemClass, List<?> aItems, int aBase, int aDim, Map<Integer, CStructParam> aParams) throws Exception {
		// Only X3Param members of the group class give parameters here, though positions also
		// counts its other marked members.
		Map<Integer, Integer> wPos = positions(aItemClass);
		for (Method wMethod : getters(aItemClass)) {
			X3Param wParam = wMethod.getAnnotation(X3Param.class);
			if (wParam == null) {
				continue;
			}
			int wTyp = x3Type(wParam.type());
			// The dimension is at least the number of items: dim "1" with 3 items gives 3.
			CStructParam wStruct = new CStructParam(pTracer, aBase + wPos.get(wParam.paramNum()), Math.max(aDim, aItems.size()), wParam.size(), wTyp);
			for (Object wItem : aItems) {
				wStruct.addValue(newResu(wTyp, wMethod.invoke(wItem)));
			}
			aParams.put(wStruct.getParamNum(), wStruct);
		}
	}

	// -- unSerialize

	/**
	 * Writes the values of the reply parameters into the object through its marked setters (and
	 * into the lists and groups its marked getters return). The reply numbers its parameters from 1,
	 * the object's marks from 0.
	 *
	 * @return the object
	 */
	public Object unSerialize(List<CStructParam> aParams, Object aObject) throws Exception {
		Map<Integer, CStructParam> wParams = new HashMap<Integer, CStructParam>();
		for (CStructParam wParam : aParams) {
			// Reply parameter n is stored under n - 1 so it meets positions from base 0.
			wParams.put(wParam.getParamNum() - 1, wParam);
		}
		readParams(aObject, 0, wParams);
		return aObject;
	}

	private void readParams(Object aObject, int aBase, Map<Integer, CStructParam> aParams) throws Exception {
		Map<Integer, Integer> wPos = positions(aObject.getClass());
		for (Method wMethod : aObject.getClass().getMethods()) {
			// Bridge methods are skipped so a member overridden with a covariant type is handled
			// once.
			if (wMethod.isBridge()) {
				continue;
			}
			X3Param wParam = wMethod.getAnnotation(X3Param.class);
			// A setter has exactly one parameter; a marked getter goes on and matches nothing
			// below.
			if (wParam != null && wMethod.getParameterTypes().length == 1) {
				CStructParam wStruct = aParams.get(aBase + wPos.get(wParam.paramNum()));
				// A scalar takes only the first value; an absent or empty parameter leaves the
				// field as it was.
				if (wStruct != null && wStruct.getNbValues() > 0) {
					Class<?> wTarget = wMethod.getParameterTypes()[0];
					Object wValue = toJava(wTarget, wStruct.getValue(0).getObjectValue());
					// A null value is not passed to a primitive setter, since invoke would reject
					// it; the field keeps its value.
					if (wValue != null || !wTarget.isPrimitive()) {
						wMethod.invoke(aObject, wValue);
					}
				}
				continue;
			}
			if (wMethod.getParameterTypes().length != 0) {
				continue;
			}
			X3ParamCollection wCollection = wMethod.getAnnotation(X3ParamCollection.class);
			if (wCollection != null) {
				CStructParam wStruct = aParams.get(aBase + wPos.get(wCollection.paramNum()));
				Object wList = wMethod.invoke(aObject);
				// The getter must return the object's own mutable list, filled in place. A null
				// list or an absent parameter leaves everything unchanged.
				if (wStruct != null && wList instanceof Collection) {
					@SuppressWarnings("unchecked")
					Collection<Object> wItems = (Collection<Object>) wList;
					wItems.clear();
					// The item class comes from javaType, not from the getter's generic type.
					Class<?> wItemClass = javaType(wCollection.javaType());
					for (CStructResu wResu : wStruct.getValues()) {
						wItems.add(toJava(wItemClass, wResu.getObjectValue()));
					}
				}
				continue;
			}
			X3ParamObject wGroup = wMethod.getAnnotation(X3ParamObject.class);
			if (wGroup != null) {
				Object wChild = wMethod.invoke(aObject);
				int wBase = aBase + wPos.get(wGroup.paramNum());
				if (!wGroup.isCollection()) {
					if (wChild != null) {
						// A single group is filled from index 0 in place; a null child is never
						// created.
						readGroupItem(wChild, wBase, 0, aParams);
					}
				} else if (wChild instanceof Collection) {
					readGroupItems(itemClass(wMethod.getGenericReturnType()), wBase, aParams, wChild);
				}
			}
		}
	}

	/**
	 * The list gets one item per value of the longest parameter of the group: the items it was sent
	 * with are filled in place (their fields that are no parameters stay), new ones are added.
	 */
	private void readGroupItems(Class<?> aItemClass, int aBase, Map<Integer, CStructParam> aParams, Object aList) throws Exception {
		int wNb = 0;
		// E.g. group parameters with 2, 3 and 0 values give 3 items.
		for (int wPos : positions(aItemClass).values()) {
			CStructParam wStruct = aParams.get(aBase + wPos);
			if (wStruct != null) {
				wNb = Math.max(wNb, wStruct.getNbValues());
			}
		}
		@SuppressWarnings("unchecked")
		Collection<Object> wItems = (Collection<Object>) aList;
		List<Object> wSent = new ArrayList<Object>(wItems);
		// Items beyond the longest parameter are dropped: 3 sent with a reply of 2 values leave 2
		// items.
		wItems.clear();
		for (int wIdx = 0; wIdx < wNb; wIdx++) {
			// New items need a no-argument constructor reachable from here.
			Object wItem = wIdx < wSent.size() ? wSent.get(wIdx) : aItemClass.getDeclaredConstructor().newInstance();
			readGroupItem(wItem, aBase, wIdx, aParams);
			wItems.add(wItem);
		}
	}

	private void readGroupItem(Object aItem, int aBase, int aIdx, Map<Integer, CStructParam> aParams) throws Exception {
		Map<Integer, Integer> wPos = positions(aItem.getClass());
		for (Method wMethod : aItem.getClass().getMethods()) {
			X3Param wParam = wMethod.getAnnotation(X3Param.class);
			if (wParam == null || wMethod.isBridge() || wMethod.getParameterTypes().length != 1) {
				continue;
			}
			CStructParam wStruct = aParams.get(aBase + wPos.get(wParam.paramNum()));
			// A parameter shorter than the index leaves that field of the item untouched.
			if (wStruct != null && wStruct.getNbValues() > aIdx) {
				Class<?> wTarget = wMethod.getParameterTypes()[0];
				Object wValue = toJava(wTarget, wStruct.getValue(aIdx).getObjectValue());
				if (wValue != null || !wTarget.isPrimitive()) {
					wMethod.invoke(aItem, wValue);
				}
			}
		}
	}

	// -- tools

	/**
	 * The position of each member number of the class, relative to the class's first parameter: the
	 * numbers in ascending order, a group taking as many positions as its class has parameters.
	 */
	private static Map<Integer, Integer> positions(Class<?> aClass) {
		// Sorted by member number. putIfAbsent lets a getter and setter with the same number count
		// once.
		TreeMap<Integer, Integer> wSizes = new TreeMap<Integer, Integer>();
		for (Method wMethod : aClass.getMethods()) {
			if (wMethod.isBridge()) {
				continue;
			}
			X3Param wParam = wMethod.getAnnotation(X3Param.class);
			X3ParamCollection wCollection = wMethod.getAnnotation(X3ParamCollection.class);
			X3ParamObject wGroup = wMethod.getAnnotation(X3ParamObject.class);
			if (wParam != null) {
				wSizes.putIfAbsent(wParam.paramNum(), 1);
			} else if (wCollection != null) {
				wSizes.putIfAbsent(wCollection.paramNum(), 1);
			} else if (wGroup != null) {
				boolean wGetter = wMethod.getParameterTypes().length == 0;
				// A group mark may sit on the getter or the setter; its class is read from the
				// return or the parameter type.
				Type wType = wGetter ? wMethod.getGenericReturnType() : wMethod.getGenericParameterTypes()[0];
				Class<?> wItemClass = wGroup.isCollection() ? itemClass(wType) : (wGetter ? wMethod.getReturnType() : wMethod.getParameterTypes()[0]);
				// A group takes as many positions as its class has member numbers.
				wSizes.put(wGroup.paramNum(), positions(wItemClass).size());
			}
		}
		Map<Integer, Integer> wPositions = new HashMap<Integer, Integer>();
		int wPos = 0;
		// E.g. members 0, 1 (a group whose class has 3 numbers) and 5 give positions 0→0, 1→1,
		// 5→4.
		for (Map.Entry<Integer, Integer> wEntry : wSizes.entrySet()) {
			wPositions.put(wEntry.getKey(), wPos);
			wPos += wEntry.getValue();
		}
		return wPositions;
	}

	/**
	 * The getters of the class (public, no parameter, a result), without bridge methods.
	 */
	private static List<Method> getters(Class<?> aClass) {
		List<Method> wGetters = new ArrayList<Method>();
		for (Method wMethod : aClass.getMethods()) {
			if (!wMethod.isBridge() && wMethod.getParameterTypes().length == 0 && wMethod.getReturnType() != void.class) {
				wGetters.add(wMethod);
			}
		}
		return wGetters;
	}

	/**
	 * A dimension is a number or the name of a getter of the object whose result size gives it.
	 */
	private static int resolveDim(Object aObject, String aDim) throws Exception {
		String wDim = aDim.trim();
		// A leading digit means a literal, e.g. "3" gives 3; "3a" throws NumberFormatException.
		if (wDim.length() > 0 && Character.isDigit(wDim.charAt(0))) {
			return Integer.parseInt(wDim);
		}
		Object wValue = aObject.getClass().getMethod(wDim).invoke(aObject);
		int wSize;
		if (wValue instanceof Collection) {
			wSize = ((Collection<?>) wValue).size();
		} else if (wValue != null && wValue.getClass().isArray()) {
			wSize = Array.getLength(wValue);
		} else if (wValue instanceof Number) {
			wSize = ((Number) wValue).intValue();
		} else {
			wSize = 0;
		}
		// Never below 1: a null or non-sized result, or a size of 0, gives 1.
		return Math.max(1, wSize);
	}

	private static Class<?> itemClass(Type aListType) {
		if (aListType instanceof ParameterizedType) {
			// List<Foo> gives Foo and List<Map<K,V>> gives Map; a raw list or a wildcard throws.
			Type wItem = ((ParameterizedType) aListType).getActualTypeArguments()[0];
			if (wItem instanceof Class) {
				return (Class<?>) wItem;
			}
			if (wItem instanceof ParameterizedType) {
				return (Class<?>) ((ParameterizedType) wItem).getRawType();
			}
		}
		throw new IllegalArgumentException("The item class of [" + aListType + "] is not known");
	}

	private static Class<?> javaType(String aJavaType) throws ClassNotFoundException {
		// Primitive and wrapper names both give the wrapper, since items go into a collection.
		// Other names need the fully qualified class name.
		switch (aJavaType) {
		case "int":
		case "Integer":
			return Integer.class;
		case "long":
		case "Long":
			return Long.class;
		case "short":
		case "Short":
			return Short.class;
		case "double":
		case "Double":
			return Double.class;
		case "boolean":
		case "Boolean":
			return Boolean.class;
		case "String":
			return String.class;
		case "Calendar":
			return Calendar.class;
		case "Date":
			return Date.class;
		case "BigDecimal":
			return BigDecimal.class;
		default:
			return Class.forName(aJavaType);
		}
	}

	private static int x3Type(String aType) throws Exception {
		// Trimmed and upper-cased, so " dcb" is read as DCB.
		return CDefXmlTags.xmlAttribTypToResuTyp(aType.trim().toUpperCase());
	}

	/**
	 * The X3 value of a Java value for a parameter of the given X3 type.
	 */
	private CStructResu newResu(int aTyp, Object aValue) {
		Object wValue = aValue;
		if (wValue instanceof Calendar) {
			// A Calendar is sent as its Date.
			wValue = ((Calendar) wValue).getTime();
		}
		if (wValue != null) {
			switch (aTyp) {
			case CStructResu.TYP_DCB:
				// Other values go through their text: Double 1.5 gives BigDecimal 1.5.
				if (!(wValue instanceof BigDecimal)) {
					wValue = new BigDecimal(wValue.toString().trim());
				}
				break;
			case CStructResu.TYP_INT:
			case CStructResu.TYP_SHORT:
			case CStructResu.TYP_LIB:
				// Booleans give 1 or 0; numbers are truncated by intValue, so 2.9 gives 2.
				if (wValue instanceof Boolean) {
					wValue = ((Boolean) wValue) ? 1 : 0;
				} else if (wValue instanceof Number) {
					wValue = ((Number) wValue).intValue();
				} else {
					// Any other value is parsed from its text; a non-numeric text throws
					// NumberFormatException.
					wValue = Integer.valueOf(wValue.toString().trim());
				}
				break;
			case CStructResu.TYP_STRU:
			case CStructResu.TYP_CLOB:
				if (!(wValue instanceof String)) {
					wValue = CStructResu.valueToText(wValue);
				}
				break;
			default:
				break;
			}
		}
		// A null value is passed on unchanged.
		return new CStructResu(pTracer, aTyp, wValue);
	}

	/**
	 * The Java value of the target class for an X3 value.
	 */
	private static Object toJava(Class<?> aTarget, Object aX3Value) {
		if (aX3Value == null) {
			return null;
		}
		if (aTarget == String.class) {
			// Any X3 value becomes its text for a String target.
			return CStructResu.valueToText(aX3Value);
		}
		if (Calendar.class.isAssignableFrom(aTarget) && aX3Value instanceof Date) {
			// The Calendar takes the default time zone and locale.
			Calendar wCalendar = Calendar.getInstance();
			wCalendar.setTime((Date) aX3Value);
			return wCalendar;
		}
		if (aTarget == BigDecimal.class && !(aX3Value instanceof BigDecimal)) {
			return new BigDecimal(aX3Value.toString().trim());
		}
		return CStructResu.convertOut(aTarget, aX3Value);
	}
}
