package com.zenvonor.x3.shared.sdata.interfaces.request;

/**
 * The Interface IPageRequestDelete.
 * 
 */
public interface IPageRequestDelete {

}
