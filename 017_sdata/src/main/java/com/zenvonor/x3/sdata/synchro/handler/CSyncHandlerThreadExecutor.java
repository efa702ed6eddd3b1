/*
 * Declares an executor class in the synchro handler package that has no members.
 */
package com.zenvonor.x3.sdata.synchro.handler;

public class CSyncHandlerThreadExecutor {
}
