/*
 * Registers an interpreter install type for X3 projects with DLTK. It names the type, ties it to
 * the X3 nature, looks for an interpreter named x3sh and builds a GenericX3Install for each id.
 * Location checks, library discovery, lookup and path-file creation do no work, so every location
 * is accepted and gets no libraries. Only parsePaths holds real logic: it splits a path listing
 * into separate entries.
 */
package com.zenvonor.x3.xdt.dltk.internal.launching;

import com.zenvonor.x3.xdt.dltk.launching.X3LaunchingPlugin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.dltk.core.environment.IDeployment;
import org.eclipse.dltk.core.environment.IFileHandle;
import org.eclipse.dltk.internal.launching.AbstractInterpreterInstallType;
import org.eclipse.dltk.launching.EnvironmentVariable;
import org.eclipse.dltk.launching.IInterpreterInstall;
import org.eclipse.dltk.launching.LibraryLocation;

@SuppressWarnings({"rawtypes", "deprecation"})
public class GenericX3InstallType extends AbstractInterpreterInstallType {

    private static final String INSTALL_TYPE_NAME = "Generic X3";
    public static final String TYPE_ID = "org.eclipse.dltk.internal.debug.ui.launcher.GenericX3InstallType";


    public String getNatureId() {
        return "com.zenvonor.x3.xdt.ui.x3nature";
    }

    public String getName() {
        return INSTALL_TYPE_NAME;
    }

    protected String getPluginId() {
        return "com.zenvonor.x3.xdt.dltk.launching";
    }

    private static final String[] INTERPRETER_NAMES;
    static {
        // The single name is returned as this same array on every call, so all callers share one
        // instance.
        INTERPRETER_NAMES = new String[] { "x3sh" };
    }

    protected String[] getPossibleInterpreterNames() {
        return INTERPRETER_NAMES;
    }

    public LibraryLocation[] getDefaultLibraryLocations(IFileHandle installLocation, EnvironmentVariable[] variables, IProgressMonitor monitor) {
        // Returns an empty array rather than null, so no library locations are added for any
        // install location.
        return new LibraryLocation[] {};
    }

    protected IInterpreterInstall doCreateInterpreterInstall(String id) {
        return new GenericX3Install(this, id);
    }

    // Output goes to standard output, not to the plugin log that getLog returns.
    protected void filterEnvironment(Map<String, String> environment) {
        // The environment is only logged, not modified
        System.out.println("filterEnvironment: " + environment);
    }

    public IStatus validateInstallLocation(IFileHandle installLocation, EnvironmentVariable[] variables, LibraryLocation[] libraries, IProgressMonitor monitor) {
        // Accepts any location without looking at the file handle, the variables or the libraries.
        return Status.OK_STATUS;
    }

    protected AbstractInterpreterInstallType.ILookupRunnable createLookupRunnable(IFileHandle installLocation, final List locations, final EnvironmentVariable[] variables) {
        return new ILookupRunnable() {
            // The lookup does no work and leaves the given locations list as it was.
            public void run(IProgressMonitor monitor) {
            }
        };
    }

    // Parsing rules: a leading DLTK: prefix is dropped and whitespace before each entry is
    // skipped. An entry that starts with { runs to the next } and keeps its inner spaces, and any
    // other entry runs to the next space character. Empty input gives an empty array.
    protected String[] parsePaths(String res) {
        final ArrayList<String> paths = new ArrayList<String>();
        int index = 0;
        String result = res;

        if (result.startsWith("DLTK:")) {
            result = result.substring("DLTK:".length());
        }

        while (index < result.length()) {
            while (index < result.length()
                    && Character.isWhitespace(result.charAt(index))) {
                index++;
            }
            // Trailing whitespace ends parsing without adding an empty entry.
            if (index == result.length()) {
                break;
            }
            final String sub;
            if (result.charAt(index) == '{') {
                final int start = index;
                while (index < result.length() && result.charAt(index) != '}') {
                    index++;
                }
                // A { with no matching } ends parsing: that partial entry is dropped and the
                // entries found before it are kept.
                if (index == result.length()) {
                    break;
                }
                // start + 1 leaves out the opening brace and index points at the closing one. For
                // example, " {a b} c" gives "a b" from indexes 2 to 4, then "c".
                sub = result.substring(start + 1, index);
            } else {
                final int start = index;
                // Only a space ends a plain entry, so a tab or newline stays inside it.
                while (index < result.length() && (result.charAt(index) != ' ')) {
                    index++;
                }
                sub = result.substring(start, index);
            }

            paths.add(sub);
            // Steps past the closing } or the separating space; when that passes the end of the
            // text, the outer loop exits.
            index++;
        }
        return paths.toArray(new String[paths.size()]);
    }

    protected IPath createPathFile(IDeployment deployment) throws IOException {
        return null;
    }

    protected ILog getLog() {
        return X3LaunchingPlugin.getDefault().getLog();
    }
}
