package com.zenvonor.x3.xdt.internal.common.core.collection;

/**
 * Trie（字典树，前缀树）
 */
public class Trie {
    private class Node {
        final Node[] nextChar = new Node[ALPHA_SIZE];
        Object value = null;
        // Kept on the root only: the longest key put through any trie sharing it.
        int longestKeyLength = 0;
    }

    final Node root;
    private char[] charBuffer = new char[0];
    private final boolean lowerCaseOnly;
    public static final int ALPHA_SIZE = 128;

    public Trie() {
        root = new Node();
        lowerCaseOnly = false;
    }

    public Trie(boolean lowerCaseOnly) {
        root = new Node();
        this.lowerCaseOnly = lowerCaseOnly;
    }

    /**
     * Shares the root with existingTrie, so puts on either trie are seen by both; only the buffer
     * is separate.
     */
    public Trie(Trie existingTrie)
    {
        this.root = existingTrie.root;
        this.lowerCaseOnly = existingTrie.lowerCaseOnly;

        int max = existingTrie.getLongestKeyLength();
        this.charBuffer = new char[max];
    }

    /**
     * Keys must use chars below 128 after case mapping, or indexing nextChar throws
     * ArrayIndexOutOfBoundsException. Returns the value previously stored at the key, or null.
     */
    public Object put(String key, Object value) {
        final int len = key.length();
        if (len > charBuffer.length) {
            charBuffer = new char[len];
        }
        if (len > root.longestKeyLength) {
            root.longestKeyLength = len;
        }
        Node node = root;
        int i = 0;
        while (i < len) {
            // Walking always uses the lower-case slot, so existing paths are matched
            // case-insensitively whatever the insert mode was.
            Node nextNode = node.nextChar[Character.toLowerCase(key.charAt(i))];
            if (nextNode != null) {
                node = nextNode;
                i++;
            } else {
                while (i < len) {
                    final Node newNode = new Node();
                    if (lowerCaseOnly) {
                        node.nextChar[Character.toLowerCase(key.charAt(i))] = newNode;
                    } else {
                        // Both case slots point at one node, so "Ab" and "aB" share a path and a
                        // value; in lowerCaseOnly mode only the lower-case slot exists and get
                        // with upper-case chars misses.
                        node.nextChar[Character.toUpperCase(key.charAt(i))] = newNode;
                        node.nextChar[Character.toLowerCase(key.charAt(i))] = newNode;
                    }
                    node = newNode;
                    i++;
                }
                break;
            }
        }
        // An empty key stops at root, so root.value is set here, yet get never reads it because
        // length 0 returns null.
        final Object ret = node.value;
        node.value = value;
        return ret;
    }

    public Object get(String key) {
        final int len = key.length();
        // The root tracks the longest key ever put through any trie sharing it, so a longer key
        // cannot be present and is rejected before walking.
        if (root.longestKeyLength < len) {
            return null;
        }
        Node node = root;
        switch (len) {
            case 0:
                return null;
            case 1:
                final char ch = key.charAt(0);
                // Chars at or above ALPHA_SIZE cannot be slots in nextChar, so they mean no match
                // rather than an exception.
                if (ch < ALPHA_SIZE) {
                    Node nextNode = node.nextChar[ch];
                    if (nextNode != null) {
                        return nextNode.value;
                    }
                }
                return null;
            default: {
                for (int i = 0; i < len; ++i) {
                    final char ch2 = key.charAt(i);
                    if (ALPHA_SIZE <= ch2) {
                        return null;
                    }
                    node = node.nextChar[ch2];
                    if (node == null) {
                        return null;
                    }
                }
            }
        }
        return node.value;
    }

    /**
     * Reports the longest key put so far through any trie sharing this root; it never shrinks.
     */
    public int getLongestKeyLength()
    {
        return this.root.longestKeyLength;
    }

    // same lookup as get, but copies the key into the shared char buffer first
    public Object get2(String key) {
        final int len = key.length();
        if (root.longestKeyLength < len) {
            return null;
        }
        if (charBuffer.length < len) {
            charBuffer = new char[len];
        }
        Node node = root;
        switch (len)
        {
            case 0:
                return null;
            case 1:
                final char ch = key.charAt(0);
                if (ch < ALPHA_SIZE) {
                    Node nextNode = node.nextChar[ch];
                    if (nextNode != null) {
                        return nextNode.value;
                    }
                }
                return null;
            default: {
                // Fits because the buffer grows above; the buffer is shared by this trie's callers, so
                // concurrent get2 calls may overwrite each other's chars.
                key.getChars(0, len, charBuffer, 0);
                for (int i = 0; i < len; ++i) {
                    final char ch2 = charBuffer[i];
                    if (ALPHA_SIZE <= ch2) {
                        return null;
                    }
                    node = node.nextChar[ch2];
                    if (node == null) {
                        return null;
                    }
                }
            }
        }
        return node.value;
    }
}
