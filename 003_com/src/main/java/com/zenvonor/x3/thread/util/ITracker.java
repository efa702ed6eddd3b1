/*
 * Tracker object that CHandlerThread notifies after each executed request batch; it can render
 * itself as XML and accept a message.
 */
package com.zenvonor.x3.thread.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface ITracker {

	org.w3c.dom.Element toXml(Document aDoc);

	void setMessage(String message);
}
