/*
 * Turns java.util.logging records into one semicolon-separated entry: epoch millis, date, time
 * with milliseconds, the level padded to seven characters, then the message. The public format
 * first expands any attached throwable into the message text through CThrowableUtils. It then
 * passes timestamp, level and text to the private format, which lays out the columns with
 * CXStringBuilderUtils. Multi-line messages keep their first line as a header and indent each
 * later line so that its dash sits under the header's colon.
 */
package com.zenvonor.tomcat;

import java.util.StringTokenizer;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class CFormaterLine extends Formatter {

  private static final int LENGTH_LEVEL = 7;
  private static final int LENGTH_MESS_HEAD = 15;
  
  private static final char SEP_COLUMN = ';';
  private static final char SEP_LINE = '\n';
  private static final String SEP_LINE_STR = "" + SEP_LINE;
  private static final char SEP_MESS_HEAD = ':';
  private static final char SEP_MESS_SUB = '-';
  private static final String SERVLET_SVC_SUFFIX = "Svc";
  
  /**
   * Scratch buffer shared by both format methods and cleared at the start of each use, so its
   * contents last only until the next call, which is why the public format is synchronized.
   */
  private StringBuilder pSB;
  
  public CFormaterLine() {
    super();
    pSB = new StringBuilder(1024);
  }
 
  /**
   * A single line goes straight to the header logic; otherwise the first line is the header and
   * each later line becomes an indented continuation.
   */
  private void addFormatedMessInSB(StringBuilder aSB, String aMessage) {
    boolean wOnlyOneLine = (aMessage.indexOf(SEP_LINE) == -1);
    if(wOnlyOneLine) {
      addMessageHeadInSB(aSB, aMessage);
    } else {
      // StringTokenizer merges consecutive newlines, so blank lines in the message produce no
      // empty continuation lines.
      StringTokenizer wST = new StringTokenizer(aMessage, SEP_LINE_STR);
      if(wST.hasMoreTokens()) {
        int wMargeSize = aSB.length();
        String wLine = wST.nextToken();
        int wLineSize = wLine.length();
        // The margin is a column in the whole output line, because the buffer was emptied when the
        // entry began; continuations pad to it so their dash lines up with the colon.
        wMargeSize = addMessageHeadInSB(aSB, wLine);
        while(wST.hasMoreTokens()) {
          wLine = wST.nextToken();
          wLineSize = wLine.length();
          if(wLineSize > 0) {
            aSB.append(SEP_LINE);
            CXStringBuilderUtils.addCharsInSB(aSB, ' ', wMargeSize);
            aSB.append(SEP_MESS_SUB);
            if(wLine.charAt(0) != ' ') {
              aSB.append(' ');
            }
            aSB.append(wLine);
          }
        }
      }

    }
    
    
  }
  
  /**
   * The length check runs before trimming, so surrounding blanks count toward the minimum; for
   * example HelloSvc passes, while helloSvc fails on the lowercase first letter.
   */
  private boolean isServletSvc(String aFirstPart) {
    // verifie que c'est bien un nom de servlet du type Toto[Svc]
    if(aFirstPart == null ||
       aFirstPart.length() < (5) // un nom de svc ne peut etre inferieur à xSvc
    ) {
      return false;
    }
    aFirstPart = CXStringBuilderUtils.strFullTrim(aFirstPart); // on enleve les BL
    return Character.isUpperCase(aFirstPart.charAt(0)) && // 1ere lettre Majuscule
           aFirstPart.endsWith(SERVLET_SVC_SUFFIX);       // et avec la bonne fin
  }
  
  /**
   * Example: HelloSvc:start becomes HelloSvc padded to 15 characters, then a colon, a space and
   * start, while Ctoto:Message stays Ctoto: Message because Ctoto lacks the Svc suffix.
   */
  private int addMessageHeadInSB(StringBuilder aSB, String aMessage) { // qui retourn la taille de "niv: "
    int wMargeSize = -1;
    int wPos = aMessage.indexOf(SEP_MESS_HEAD);
    if(wPos == -1) { // on ne chnage pas les headers car y'a pas
      wMargeSize = aSB.length();
      aSB.append(aMessage);
    } else {
      String wFirstPart = aMessage.substring(0, wPos);
      if(isServletSvc(wFirstPart)) { // on cadre le 1er pour que ca soit sur le max 
        CXStringBuilderUtils.alignStringToLeftInSB(aSB, wFirstPart, LENGTH_MESS_HEAD);  
      } else {
        aSB.append(wFirstPart);
      }
      wMargeSize = aSB.length();
      aSB.append(SEP_MESS_HEAD);
      // A colon at the very end leaves nothing to append, which also keeps charAt(0) off an empty
      // substring.
      if((wPos + 1) < aMessage.length()) {
        String wSubMess = aMessage.substring(wPos + 1);
        if(wSubMess.charAt(0) != ' ') {
          aSB.append(' ');
        }
        aSB.append(wSubMess);
      }
    }
    return wMargeSize;
  }

  @Override
  public synchronized String format(LogRecord aRecord) {
    long wTimeStamp = aRecord.getMillis();
    Level wLevel = aRecord.getLevel();
    String wMessage = String.valueOf(formatMessage(aRecord));
    if(aRecord.getThrown() != null) {
      // The throwable text is built in the shared buffer and copied out by toString before the
      // private format clears that buffer again.
      pSB.delete(0, pSB.length());
      pSB.append(wMessage).append(SEP_LINE);
      CThrowableUtils.addThrowableInSB(pSB, aRecord.getThrown() );
      wMessage = pSB.toString();
    }
    return format(wTimeStamp, wLevel, wMessage);
  }
  
  private String format(long aTimeStamp, Level aLevel, String aMessage) {
    pSB.delete(0, pSB.length());
    // timestamp
    pSB.append(aTimeStamp).append(SEP_COLUMN);
    // date
    CXStringBuilderUtils.addTimeAAAAMMJJinSB(pSB, aTimeStamp, CXStringBuilderUtils.SEP_DATE).append(SEP_COLUMN);
    // time+msec
    CXStringBuilderUtils.addTimeHHMMSSmmmInSB(pSB, aTimeStamp, CXStringBuilderUtils.SEP_TIME).append(SEP_COLUMN);
    // level
    formatLevelInSB(pSB, aLevel).append(SEP_COLUMN);
    // message ou Throwable
    addFormatedMessInSB(pSB, aMessage);
    // LF
    pSB.append(SEP_LINE);
    return pSB.toString();
  }
  
  private StringBuilder formatLevelInSB(StringBuilder aSB, Level aLevel) {
    return CXStringBuilderUtils.alignStringToLeftInSB(aSB, aLevel.getName(), LENGTH_LEVEL);
  }
}
