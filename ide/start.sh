#!/bin/sh
# Starts the XDT plug-ins in their host, the Eclipse IDE workbench (application
# org.eclipse.ui.ide.workbench), in the X3 perspective, on the workspace ide/workspace.
#   ide/start.sh [-nobuild] [further Eclipse arguments, e.g. -data <workspace>, -console]
# Needs a display (DISPLAY); on a machine without one: Xvfb :1 & DISPLAY=:1 ide/start.sh
set -e
ROOT=$(cd "$(dirname "$0")/.." && pwd)
cd "$ROOT"
# ide/pom.xml gathers the workbench bundles, the XDT jars and stubs/dltk into ide/target/plugins
# and writes ide/target/configuration/config.ini
if [ "$1" = "-nobuild" ]; then shift; else
  mvn -q -B package -DskipTests -pl ide -am
fi
# JDK classes that a platform bundle uses without importing their package (p2's XML parser,
# org.xml.sax.helpers) come from the boot class loader, as in an Eclipse installation; EclipseStarter
# takes this setting from the system properties only
exec java -Dosgi.compatibility.bootdelegation=true -cp ide/target/plugins/org.eclipse.osgi.jar org.eclipse.core.runtime.adaptor.EclipseStarter \
  -configuration "$ROOT/ide/target/configuration" -clean -consoleLog \
  -data "$ROOT/ide/workspace" -perspective com.zenvonor.x3.xdt.dltk.ui.X3Perspective "$@"
