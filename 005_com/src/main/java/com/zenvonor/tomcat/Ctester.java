/*
 * Runs the line formatter on 200 WARNING records, prints each result and then the elapsed
 * milliseconds. Every fifth message carries a second line, so records 5, 10 and so on exercise the
 * continuation layout, with message suite indented under the colon after Ctoto.
 */
package com.zenvonor.tomcat;

import java.util.logging.Level;
import java.util.logging.LogRecord;

public class Ctester {
  
  // attribut
  String[] pArgs;
  
  // formaters
  CFormaterLine pFormaterOneLine = new CFormaterLine();
  
  // helper
  StringBuilder pSB = new StringBuilder();
  
  Ctester(String[] aArgs) {
    pArgs = aArgs;
  }
  
  public static void main( String[] aArgs ) {
    Ctester wTester = new Ctester(aArgs);
    long wStart = System.currentTimeMillis();
    System.out.println("Begin");
    wTester.exec();
    long wDuration = System.currentTimeMillis() - wStart;
    System.out.println(String.format("End [%d]", wDuration));
  }
  
  void exec() {
    int wMax = 200;
    for (int wI = 0; wI < wMax; wI++) {
      execOne(wI + 1);
    }
  }
  
  void execOne(int aIdx) {
    // The builder is reused across iterations, so it is emptied before each message is built.
    pSB.delete(0, pSB.length());
    pSB.append(String.format("Ctoto:Message de test numéro [%d]", aIdx));
    if(aIdx % 5 == 0) {
      pSB.append("\nmessage suite");
    }
    LogRecord wLogRecord = new LogRecord(Level.WARNING, pSB.toString());
    wLogRecord.setMillis(System.currentTimeMillis());
    String wLine = pFormaterOneLine.format(wLogRecord);
    System.out.print(wLine);
  }

}
