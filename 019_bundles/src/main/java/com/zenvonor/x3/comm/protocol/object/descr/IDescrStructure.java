package com.zenvonor.x3.comm.protocol.object.descr;

import com.zenvonor.x3.comm.protocol.object.IX3Element;

/**
 * An element of the description of an X3 structure.
 */
public interface IDescrStructure extends IX3Element {
}
