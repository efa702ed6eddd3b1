package com.zenvonor.x3.xdt.dltk.parser.ast.declarations;

/**
 * Marks a node that only holds the statements of an X3 block (the body of If, For, While, Case,
 * Repeat...): the folding walks into it without folding it.
 */
public interface IX3Body {
}
