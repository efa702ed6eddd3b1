/*
 * Checks how exceptions built on CException derive their cause, message, reason text and message
 * list from their constructor arguments.
 */
package com.ixvodex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.junit.jupiter.api.Test;

/** The reason, message and cause rules of the exceptions built on CException. */
class CExceptionTest
{
  @Test
  void causePassedAmongMessageArgumentsAndNamedReason()
  {
    IOException wCause = new IOException("disk full");
    // the sub-classes give their cause inside the argument array
    CFacilitiesException wE = new CFacilitiesException(CFacilitiesException.CANT_WRITE, "can't write [a.txt]", wCause);
    assertSame(wCause, wE.getCause());
    assertEquals("can't write [a.txt]", wE.getMessage());
    // A named reason constant gives its name as reason text, while a plain number, as 777 below,
    // gives its digits.
    assertEquals("CANT_WRITE", wE.getWhyString());
    // getMessages joins the message and the cause's message with the given separator.
    assertEquals("can't write [a.txt]\ndisk full", wE.getMessages('\n'));

    // Arguments after the format fill its %s markers, so b.txt lands inside the brackets.
    CException wE2 = new CException(777, "file [%s] missing", "b.txt");
    wE2.addComplement("check the path");
    assertEquals("file [b.txt] missing", wE2.getMessage());
    assertEquals("777", wE2.getWhyString());
    assertEquals("check the path", wE2.getListOfMessages().get(0));
    assertTrue(CException.eInString(wE2).contains("why:[777]"));
  }
}
