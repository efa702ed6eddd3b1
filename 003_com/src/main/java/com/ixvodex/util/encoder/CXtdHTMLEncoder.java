package com.ixvodex.util.encoder;

/**
 * Encodes a text for HTML: the markup chars become entities and every char out of printable
 * ASCII (accents, symbols) a numeric entity "&#nnn;". Line breaks and tabs are kept.
 */
public class CXtdHTMLEncoder
{
  public static String encode(String aText)
  {
    if (aText == null)
    {
      return "";
    }
    // The 16 extra chars are headroom for a few entities before the builder grows.
    StringBuilder wSB = new StringBuilder(aText.length() + 16);
    for (int wI = 0; wI < aText.length(); wI++)
    {
      char wC = aText.charAt(wI);
      switch (wC)
      {
        case '<':
          wSB.append("&lt;");
          break;
        case '>':
          wSB.append("&gt;");
          break;
        case '&':
          wSB.append("&amp;");
          break;
        case '"':
          wSB.append("&quot;");
          break;
        case '\'':
          // The apostrophe is encoded too, so the text is safe inside single-quoted attributes.
          wSB.append("&#39;");
          break;
        default:
          // Above 126 covers DEL and all non-ASCII chars. Below ' ' covers the control chars
          // except line breaks and tab.
          if (wC > 126 || (wC < ' ' && wC != '\n' && wC != '\r' && wC != '\t'))
          {
            // A surrogate pair is read as one code point, so U+1F600 becomes "&#128512;" and not
            // two entities.
            int wCode = Character.codePointAt(aText, wI);
            if (Character.isSupplementaryCodePoint(wCode))
            {
              // This skips the low surrogate, which is already part of wCode.
              wI++;
            }
            wSB.append("&#").append(wCode).append(';');
          }
          else
          {
            wSB.append(wC);
          }
      }
    }
    return wSB.toString();
  }
}
