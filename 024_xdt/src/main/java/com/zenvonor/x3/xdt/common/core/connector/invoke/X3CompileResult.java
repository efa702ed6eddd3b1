/*
 * Parses a compile reply into a message and an error position, using -1 for the line and the
 * column when no position is found.
 */
package com.zenvonor.x3.xdt.common.core.connector.invoke;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class X3CompileResult extends X3RawResult {

    private int line;
    private int column;

    protected X3CompileResult() {
    }

    public int getLine() {
        return line;
    }

    public int getColumn() {
        return column;
    }

    @Override
    protected void parseResult() {
        // These defaults describe a clean compile, and a reply with a single field keeps them.
        line = -1;
        column = -1;
        message = "success";
        String[] mess = getRawValue().split(VALUE_SEPARATOR);
        if (mess.length > 1) {
            // position of the error, written as "(line, column)"
            Pattern p = Pattern.compile("\\([^0-9]*([0-9]+)[^0-9]*,[^0-9]*([0-9]+)[^0-9]*\\)");
            // The third field must hold the position, for example (12, 5); non-digits around each
            // number are tolerated.
            Matcher matcher = p.matcher(mess[2]);
            if (!matcher.matches()) {
                // Without a position, all fields are joined: fields E, syntax and bad give "E:
                // syntax - bad".
                StringBuilder b = new StringBuilder();
                int i = 0;
                for (String s : mess) {
                    switch (i++) {
                    case 0:
                        break;
                    case 1:
                        b.append(": ");
                        break;
                    default:
                        b.append(" - ");
                    }
                    b.append(s.trim());
                }
                message = b.toString();
                return;
            }
            line = Integer.parseInt(matcher.group(1));
            column = Integer.parseInt(matcher.group(2));
            StringBuilder b = new StringBuilder();
            b.append(mess[1].trim()).append(" ").append(mess[2].trim()).append(" - ").append(mess[3].trim());
            message = b.toString();
        }
    }

}
