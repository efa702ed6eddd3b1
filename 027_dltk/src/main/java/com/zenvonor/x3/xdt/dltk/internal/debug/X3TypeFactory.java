/*
 * Maps the type names reported for debugger values to DLTK script types. Known X3 names map to
 * shared atomic or string instances built once in the constructor. buildType parses a name with
 * optional parenthesised sizes and returns the array type when there are two or more dimensions.
 * Otherwise it looks up the base name, falling back to the string type for an unknown one-size
 * Char and then to a new complex type.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.dltk.debug.core.model.ArrayScriptType;
import org.eclipse.dltk.debug.core.model.AtomicScriptType;
import org.eclipse.dltk.debug.core.model.ComplexScriptType;
import org.eclipse.dltk.debug.core.model.IScriptType;
import org.eclipse.dltk.debug.core.model.IScriptTypeFactory;
import org.eclipse.dltk.debug.core.model.StringScriptType;

public class X3TypeFactory implements IScriptTypeFactory {

    private static final String LIBELLE = "Libelle";
    private static final String SHORTINT = "Shortint";
    private static final String DATE = "Date";
    private static final String INTEGER = "Integer";
    private static final String FLOAT = "Float";
    private static final String BOOLEAN = "Boolean";
    private static final String DOUBLE = "Double";
    private static final String DECIMAL = "Decimal";
    private static final String DCBIBM = "DcbIbm";
    private static final String BLOB = "Blbfile";
    private static final String CLOB = "Clbfile";
    private static final String OBJECT = "object";
    private static final String UUID = "Uuident";
    private static final String DATETIME = "Datetime";
    private static final String MULTICHAR = "Char()";
    private static final String CHAR = "Char";

    /**
     * Case-sensitive lookup by exact name; each entry is a single instance returned for every
     * matching request.
     */
    private final Map<String, IScriptType> typeMap = new HashMap<String, IScriptType>();

    public X3TypeFactory() {
        typeMap.put(LIBELLE, new AtomicScriptType(LIBELLE));
        typeMap.put(SHORTINT, new AtomicScriptType(SHORTINT));
        typeMap.put(DATE, new AtomicScriptType(DATE));
        typeMap.put(INTEGER, new AtomicScriptType(INTEGER));
        typeMap.put(FLOAT, new AtomicScriptType(FLOAT));
        typeMap.put(BOOLEAN, new AtomicScriptType(BOOLEAN));
        typeMap.put(DOUBLE, new AtomicScriptType(DOUBLE));
        typeMap.put(DECIMAL, new AtomicScriptType(DECIMAL));
        typeMap.put(DCBIBM, new AtomicScriptType(DCBIBM));
        typeMap.put(BLOB, new AtomicScriptType(BLOB)); 
        typeMap.put(CLOB, new AtomicScriptType(CLOB));
        typeMap.put("string", new StringScriptType( //$NON-NLS-1$
                "string")); //$NON-NLS-1$
        typeMap.put(MULTICHAR, new StringScriptType(MULTICHAR));
        typeMap.put(CHAR, new StringScriptType(CHAR));
        typeMap.put("array", new ArrayScriptType()); //$NON-NLS-1$
        typeMap.put(OBJECT, new X3ObjectType());
        typeMap.put(UUID, new AtomicScriptType(UUID));
        typeMap.put(DATETIME, new AtomicScriptType(DATETIME));
    }

    /**
     * A word followed by up to four parenthesised sizes, where only the first may be empty. Char()
     * and Integer(10)(5) match, but Integer(1)() does not, and neither does a name with other
     * characters.
     */
    static final Pattern typePattern = Pattern
            .compile("(\\w+)(?:\\((\\d*)\\))?(?:\\((\\d+)\\))?(?:\\((\\d+)\\))?(?:\\((\\d+)\\))?");

    public IScriptType buildType(String type) {
        // Any capitalisation of string, e.g. STRING, returns the shared string type before any
        // parsing.
        if ("string".equalsIgnoreCase(type)) { //$NON-NLS-1$
            return typeMap.get("string"); //$NON-NLS-1$
        }

        String elementType = type;
        boolean isArray = false;
        boolean isString = false;

        int size[] = new int[4]; // Handle Array up to 4 dimensions.
        int axis = 0; // Number of dimensions.

        Matcher matcher = typePattern.matcher(type);
        // The pattern fixes groupCount at five, so this test depends only on whether the whole
        // name matches.
        int count = matcher.groupCount();
        if (matcher.matches() && count > 1) {

            elementType = matcher.group(1); // Get element Type.

            // Counts the consecutive size groups that are present; Integer()(3) has an empty first
            // size and still counts as two dimensions.
            for (int i = 2; i <= count; i++) { // Loop on Array dimensions.
                if (matcher.group(i) != null) {
                    axis++; // Increment dimension counter.
                    if (!matcher.group(i).isEmpty()) {
                        size[i - 2] = Integer.parseInt(matcher.group(i)); // Array
                                                                          // size.
                    }
                }
                else {
                    break;
                }
            }

            // Char with one size is text, not an array. This flag matters only when the exact name
            // is missing from the map, e.g. char(20) in lower case.
            if (CHAR.equalsIgnoreCase(elementType) && axis == 1) { // CHAR type
                                                                   // is not an
                                                                   // array
                isString = true;
            }
        }
        // Two or more dimensions, e.g. Integer(10)(5), return the shared array type; Integer(3)
        // has one dimension and resolves as Integer.
        isArray = (axis > 1);

        if (isArray) {
            return typeMap.get("array"); //$NON-NLS-1$
        }

        // A name that did not match the pattern keeps the full input as the lookup key.
        final IScriptType scriptType = typeMap.get(elementType);
        if (scriptType != null) {
            return scriptType;
        }

        if (isString) {
            return typeMap.get("string"); //$NON-NLS-1$
        }

        // Any other name, e.g. Customer, gets a new ComplexScriptType on every call.
        return new ComplexScriptType(elementType);
    }
}
