/*
 * Reads keyword definitions from a properties resource bundle beside this class and builds a
 * case-insensitive map of X3Keyword objects, each tagged with one category flag from IX3Keywords.
 * The constructor is reached only through the lazily created singleton, so the bundle is parsed
 * once; every later query reads the finished map. Queries return single keywords, sorted lists
 * filtered by substring and flag mask, or feed each keyword in key order to a visitor. The static
 * keyword-spelling constants at the end are resolved through that singleton when the class
 * initializes.
 */
package com.zenvonor.x3.xdt.internal.common.core.language;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 基于ResourceBundle，单例模式，可迭代。
 *
 */
@SuppressWarnings("all")
public final class X3KeywordManager implements IX3Keywords {

    private static X3KeywordManager instance;

    /**
     * The instance is created on the first call; later calls return the same object.
     */
    public static X3KeywordManager getDefault() {
        if (instance == null) {
            instance = new X3KeywordManager();
        }
        return instance;
    }

    /**
     * Keyed by the lower-cased keyword, so spellings that differ only in case share one entry.
     */
    final private HashMap<String, X3Keyword> keywordMap;
    final private HashMap<String, String> categoryMap;
    /**
     * Lazily built from keywordMap and then reused; keywordMap is only filled in the constructor,
     * so the cache stays in step.
     */
    private TreeSet<X3Keyword> sortedKeywords;
    private String[] keywordsValues;

    /**
     * A duplicate key prints a message and then replaces the earlier entry, so the last bundle
     * entry read wins.
     */
    private void addKeyword(String value, String category) {
        final X3Keyword kw = new X3Keyword(value, category);
        final X3Keyword current = keywordMap.get(kw.key);
        if (current != null) {
            System.out.println("Duplicated map key: " + kw.key);
        }
        keywordMap.put(kw.key, kw);
    }

    private X3KeywordManager() {
        // The greedy first group splits at the last dot: "a.b.Goto" gives path "a.b" and name
        // "Goto"; names may hold word characters, _, @ and $.
        final Pattern pattern = Pattern.compile("^(.*)\\.([_@\\$\\w]+)$");
        keywordMap = new HashMap();
        categoryMap = new HashMap();

        // load X3 keywords from resource bundle (property files)
        final String name = this.getClass().getCanonicalName().replaceFirst("^(.*)\\.\\w+$", "$1.keywords-inconsistent");
        final ResourceBundle rb = ResourceBundle.getBundle(name);

        for (final Enumeration<String> keys = rb.getKeys(); keys.hasMoreElements(); ) {
            final String fullKey = keys.nextElement();
            final String value = rb.getString(fullKey).trim();
            final Matcher matcher = pattern.matcher(fullKey);
            if (matcher.matches()) {
                final String categoryKey = matcher.group(1);
                final String key = matcher.group(2);
                // A value that differs from its name only prints a warning; the keyword is still
                // added below.
                if (!key.startsWith("@") && !value.equalsIgnoreCase(key)) {
                    System.out.println("diff in key/value: " + value + "/" + key);
                }

                String category = categoryMap.get(categoryKey);
                if (category == null) {
                    // ResourceBundle.getString throws MissingResourceException when the path has
                    // no @category entry, which aborts construction.
                    category = rb.getString(categoryKey + ".@category");
                    categoryMap.put(categoryKey, category);
                }
                // Names starting with @, such as the @category entry itself, describe the path and
                // are not keywords.
                if (key != null && !key.startsWith("@")) {
                    addKeyword(value, category);
                }
            }
        }
    }

    public static class X3Keyword implements Comparable<X3Keyword> {
        /**
         * Static, yet filled by the instance initializer below, which rebuilds it before every
         * constructor body runs.
         */
        private static HashMap<String, Integer> categoryValueMap;

        {
            categoryValueMap = new HashMap<String, Integer>();
            categoryValueMap.put("operator", X3KeywordManager.OPERATOR);
            categoryValueMap.put("native_no_arg", X3KeywordManager.NATIVE_NO_ARG);
            categoryValueMap.put("native_single_arg", X3KeywordManager.NATIVE_SINGLE_ARG);
            categoryValueMap.put("native_two_args", X3KeywordManager.NATIVE_TWO_ARGS);
            categoryValueMap.put("native_three_args", X3KeywordManager.NATIVE_THREE_ARGS);
            categoryValueMap.put("native_more_args", X3KeywordManager.NATIVE_MORE_ARGS);
            categoryValueMap.put("statement", X3KeywordManager.STATEMENT);
            // Both statement kinds map to STATEMENT, so category masks cannot tell them apart.
            categoryValueMap.put("object_statement", X3KeywordManager.STATEMENT);
            categoryValueMap.put("native_type", X3KeywordManager.NATIVE_TYPE);
            categoryValueMap.put("object_property", X3KeywordManager.STRUCTURE);
            categoryValueMap.put("object_expression", X3KeywordManager.STRUCTURE);
            categoryValueMap.put("system_var", X3KeywordManager.SYSTEM_VAR);
            categoryValueMap.put("unclassified", X3KeywordManager.OTHERS);
        }

        public final String categoryName;
        public final String value;
        public final String key;
        public final int category;

        //NOTE: 关键字Map的Key全是小写
        X3Keyword(String value, String category) {
            key = value.toLowerCase();
            this.value = value;
            this.categoryName = category;
            this.category = categoryValueMap.get(category).intValue();
        }

        /**
         * Takes the flag directly, skipping the name lookup, and leaves categoryName empty.
         */
        X3Keyword(String value, int category) {
            key = value.toLowerCase();
            this.value = value;
            this.categoryName = "";
            this.category = category;
        }

        public boolean startsWith(String prefix) {
            return key.startsWith(prefix.toLowerCase());
        }

        /**
         * Case-insensitive: returns where the lower-cased prefix first occurs in the key, or -1.
         */
        public int indexOf(String prefix) {
            return key.indexOf(prefix.toLowerCase());
        }

        public boolean hasValue() {
            if (category == X3KeywordManager.SYSTEM_VAR)
                return true;
            return false;
        }

        /**
         * System variables are shown with a marker, e.g. value "x" gives "[S]x".
         */
        public String getDecoratedValue() {
            if (category == X3KeywordManager.SYSTEM_VAR)
                return new StringBuilder("[S]").append(value).toString();
            return value;
        }

        /**
         * Hashing, equality and ordering all use only the lower-cased key, so sets of keywords
         * drop case-only duplicates.
         */
        @Override
        public int hashCode() {
            return key.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null || getClass() != obj.getClass())
                return false;
            X3Keyword other = (X3Keyword) obj;
            if (key == null) {
                if (other.key == null)
                    return true;
                return false;
            } else {
                return key.equals(other.key);
            }
        }

        @Override
        public int compareTo(X3Keyword k) {
            return key.compareTo(k.key);
        }
    }

    ////////////////////////////////////////////////////////////////////////////

    public Collection<X3Keyword> getKeywordList() {
        // The TreeSet orders by key through compareTo and is reused for later calls.
        if (sortedKeywords == null) {
            sortedKeywords = new TreeSet<X3Keyword>(keywordMap.values());
        }
        return sortedKeywords;
    }

    public X3Keyword getKeyword(String text) {
        return keywordMap.get(text.toLowerCase());
    }

    public String getKeywordValue(String text) {
        X3Keyword k = getKeyword(text);
        if (k != null)
            return k.value;
        return null;
    }

    /**
     * Matches the text anywhere in the key, not only at its start: "to" matches "goto" at position
     * 2.
     */
    public Collection<X3Keyword> getKeywordList(String prefix) {
        final Collection<X3Keyword> values = new ArrayList<X3Keyword>();
        for (X3Keyword kw : keywordMap.values()) {
            if (kw.indexOf(prefix) != -1) {
                values.add(kw);
            }
        }
        return new TreeSet<X3Keyword>(values);
    }

    public Collection<X3Keyword> getKeywordList(int category) {
        final Collection<X3Keyword> values = new ArrayList<X3Keyword>();
        for (X3Keyword kw : keywordMap.values()) {
            // A keyword passes when all its bits lie in the mask: STATEMENT 0x2 with mask 0x6
            // gives 0x2 and passes, OTHERS 0x200 gives 0 and fails.
            if ((kw.category & category) == kw.category) {
                values.add(kw);
            }
        }
        return new TreeSet<X3Keyword>(values);
    }

    public Collection<X3Keyword> getKeywordList(String prefix, int category) {
        final Collection<X3Keyword> values = new ArrayList<X3Keyword>();
        for (X3Keyword kw : keywordMap.values()) {
            if ((kw.category & category) == kw.category) {
                if (kw.indexOf(prefix) != -1) {
                    values.add(kw);
                }
            }
        }
        return new TreeSet<X3Keyword>(values);
    }

    /**
     * Filled in key order from the sorted set and cached; later calls return the same array.
     */
    public String[] getKeywordValueList() {
        if (keywordsValues == null) {
            keywordsValues = new String[keywordMap.size()];
            int i = 0;
            for (X3Keyword kw : getKeywordList()) {
                keywordsValues[i++] = kw.value;
            }
        }
        return keywordsValues;
    }

    public static abstract class X3KeywordVisitor implements IX3KeywordVisitor {
        private final String prefix;
        private final int category;

        public X3KeywordVisitor() {
            this.prefix = null;
            // No category filter: every keyword passes the mask test.
            this.category = ANY;
        }

        public X3KeywordVisitor(String prefix) {
            this.prefix = prefix;
            this.category = ANY;
        }

        public X3KeywordVisitor(int category) {
            this.prefix = null;
            this.category = category;
        }

        public X3KeywordVisitor(String prefix, int category) {
            this.prefix = prefix;
            this.category = category;
        }

        @Override
        public final boolean visit(X3Keyword kw) {
            // Same mask test as getKeywordList(int); with ANY every keyword passes.
            if ((kw.category & category) != kw.category)
                return false;

            // With no prefix the position passed on is 0.
            int prefixPosition = (prefix == null) ? 0 : kw.indexOf(prefix);
            if (prefixPosition < 0)
                return false;

            // The subclass callback runs only for keywords that pass both filters; the return
            // value reports whether it ran.
            visit(kw, prefixPosition);
            return true;
        }

        public abstract void visit(X3Keyword kw, int prefixPosition);
    }

    public static interface IX3KeywordVisitor {
        boolean visit(X3Keyword kw);
    }

    /**
     * Visits in key order and ignores the visitor's return value.
     */
    public void traverse(IX3KeywordVisitor visitor) {
        for (X3Keyword kw : getKeywordList()) {
            visitor.visit(kw);
        }
    }

    /**
     * Resolved once at class initialization; each is null if the bundle defines no such keyword.
     */
    public static final String FUNC_KW = X3KeywordManager.getDefault().getKeywordValue("func");
    public static final String CALL_KW = X3KeywordManager.getDefault().getKeywordValue("call");
    public static final String GOSUB_KW = X3KeywordManager.getDefault().getKeywordValue("gosub");
    public static final String GOTO_KW = X3KeywordManager.getDefault().getKeywordValue("goto");
    public static final String FROM_KW = X3KeywordManager.getDefault().getKeywordValue("from");
}
