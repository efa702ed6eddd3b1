package com.ixvodex.util;

import java.util.ArrayList;

/**
 * Class to have an arg list, set by CArgsTokenizer.
 */
public class CArgsList extends ArrayList<String> {

    private static final long serialVersionUID = 3012302048690682233L;

    /**
     * Package-private, so only classes in this package, such as CArgsTokenizer, create argument
     * lists.
     */
    CArgsList() {
    }
}
