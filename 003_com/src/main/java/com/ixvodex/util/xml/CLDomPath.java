/*
 * Parses a slash-separated path string into an ordered list of subpath steps, then resolves those
 * steps one after another against a node tree. initPath splits the text once at construction.
 * execute then uses each step's result as the start node for the next step, so list order is
 * search order. A leading "//" sets a flag that only the first step receives; every later step
 * gets false.
 */
package com.ixvodex.util.xml;

import com.ixvodex.tracecli.ITracer;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class CLDomPath {

    static final String EVERYWHERE = "//";
    static final String SEPARATOR = "/";

    ITracer pTracer;

    String pPath;
    ArrayList<CCLDomSubPath> pSubPaths = new ArrayList<>();

    // ****************************************************************
    CLDomPath(ITracer aTracer, String aPath) throws CDomException {
        pTracer = aTracer;
        initPath(aPath);
    }

    // ****************************************************************
    void initPath(String aPath) throws CDomException {
        if (pTracer.isTraceDebugOn()) {
            pTracer.trace(this, 9, "initPath");
        }
        pPath = aPath;
        // The leading "//" is cut off before tokenizing. For example, "//a/b" yields step "a" with
        // the flag true and step "b" with the flag false.
        boolean wEveryWhere = aPath.startsWith(EVERYWHERE);
        if (wEveryWhere) {
            aPath = aPath.substring(EVERYWHERE.length());
        }
        // StringTokenizer skips empty tokens, so doubled or trailing slashes add no steps: "a//b/"
        // gives just "a" and "b".
        StringTokenizer wST = new StringTokenizer(aPath, SEPARATOR);
        while (wST.hasMoreTokens()) {
            pSubPaths.add(new CCLDomSubPath(pTracer, wST.nextToken(), wEveryWhere));
            wEveryWhere = false;
        }
    }

    // ****************************************************************
    /**
     * Resolves each subpath in turn, starting from the given node.
     * Throws a CDomException as soon as one subpath can't be found.
     */
    CLDomNode execute(CLDomNode aStartNode) throws CDomException {
        int wMax = pSubPaths.size();

        CLDomNode wFoundNode = aStartNode;
        // A null from findFrom throws before the next pass, so the null test only stops the loop
        // when the start node itself is null, in which case null is returned. An empty path
        // returns the start node unchanged.
        for (int wI = 0; wI < wMax && wFoundNode != null; wI++) {
            CCLDomSubPath wCLDomSubPath = pSubPaths.get(wI);
            wFoundNode = wCLDomSubPath.findFrom(wFoundNode);
            if (wFoundNode == null) {
                // Levels are counted from 1, so failing on "b" in "a/b" reports level 2.
                String wMess = "can't find subpath [" + wCLDomSubPath.pSubPath + "] (level " + (wI+1) +") of the path [" + pPath + "]";
                throw new CDomException(CDomException.NOT_FOUND_ERR, wMess);
            }
        }
        return wFoundNode;
    }

    // ****************************************************************
    int getNbSubPath() {
        return pSubPaths.size();
    }

}
