#!/bin/sh
# Starts the XDT plug-ins in their host, the Eclipse IDE workbench (application
# org.eclipse.ui.ide.workbench), in the X3 perspective, on the workspace ide/workspace.
#   ide/start.sh [-nobuild] [further Eclipse arguments, e.g. -data <workspace>, -console <port>]
# Needs a display (DISPLAY); on a machine without one: Xvfb :1 & DISPLAY=:1 ide/start.sh
set -e
ROOT=$(cd "$(dirname "$0")/.." && pwd)
cd "$ROOT"
# ide/pom.xml gathers the workbench bundles, the XDT jars and stubs/dltk into ide/target/plugins
# and writes ide/target/configuration/config.ini
if [ "$1" = "-nobuild" ]; then shift; else
  mvn -q -B package -DskipTests -pl ide -am
fi
# the extension registry keeps its cache across -clean: dropped, so that a rebuilt plugin.xml counts
rm -rf "$ROOT/ide/target/configuration/org.eclipse.core.runtime"
# the Equinox launcher starts the framework of config.ini (osgi.framework) and ends the JVM with the
# workbench; File > Restart ends it with the exit code 23, on which it is started again
while :; do
  code=0
  java -cp ide/target/plugins/org.eclipse.equinox.launcher.jar org.eclipse.equinox.launcher.Main \
    -configuration "$ROOT/ide/target/configuration" -clean -consoleLog -nosplash \
    -data "$ROOT/ide/workspace" -perspective com.zenvonor.x3.xdt.dltk.ui.X3Perspective "$@" || code=$?
  [ "$code" -eq 23 ] || exit "$code"
done
