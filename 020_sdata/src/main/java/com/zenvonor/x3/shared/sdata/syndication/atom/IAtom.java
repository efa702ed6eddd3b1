package com.zenvonor.x3.shared.sdata.syndication.atom;

/**
 * The Interface IAtom.
 */
public interface IAtom{
}
