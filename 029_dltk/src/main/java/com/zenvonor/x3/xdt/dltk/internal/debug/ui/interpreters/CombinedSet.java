/*
 * Presents the union of several sets as one view. contains asks each child in turn, while iterator
 * and size rebuild or recount the union on every call, so an element held by several children
 * counts once.
 */
package com.zenvonor.x3.xdt.dltk.internal.debug.ui.interpreters;

import java.util.AbstractSet;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Combines several sets into one.
 * 
 * TODO This implementation is not very fast at the moment and should be revised
 */
public class CombinedSet<E> extends AbstractSet<E> {

    /**
     * The caller's varargs array is stored directly, so later changes to the child sets show
     * through this view.
     */
    private final Set<E>[] children;

    public CombinedSet(Set<E>... children) {
      this.children = children;
    }

    @Override
    public boolean contains(Object o) {
      for (Set<E> child : children) {
        if (child.contains(o)) {
          return true;
        }
      }
      return false;
    }

    @Override
    public Iterator<E> iterator() {
      if (children.length == 0)
        return Collections.<E> emptySet().iterator();
      else if (children.length == 1)
        return children[0].iterator();

      // TODO expensive
      final Set<E> temp = new HashSet<E>();
      for (Set<E> child : children) {
        temp.addAll(child);
      }
      return temp.iterator();
    }

    @Override
    public int size() {
      if (children.length == 0)
        return 0;
      else if (children.length == 1)
        return children[0].size();
      else if (children.length == 2) {
        // With two children the size is the first set's size plus the elements of the second that
        // are not in the first; for example {a,b} and {b,c} give 2+1=3.
        int size = children[0].size();
        for (E e : children[1]) {
          if (!children[0].contains(e))
            size++;
        }
        return size;
      }

      // TODO expensive
      final Set<E> temp = new HashSet<E>();
      for (Set<E> child : children) {
        temp.addAll(child);
      }
      return temp.size();
    }
  }
