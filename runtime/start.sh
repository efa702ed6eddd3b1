#!/bin/sh
# Starts the runtime: CBootStrap (Tanuki WrapperManager, plain JVM) -> Equinox EclipseStarter
# with runtime/configuration/config.ini, install tools folder runtime/install/TOOLS and install
# data folder runtime/install/DATA.
#   runtime/start.sh [-nobuild] [extra EclipseStarter arguments, e.g. -clean -consoleLog]
# The Equinox console listens on telnet port 9999 (osgi.console in config.ini).
set -e
ROOT=$(cd "$(dirname "$0")/.." && pwd)
cd "$ROOT"
# runtime/pom.xml builds the runtime bundles of config.ini, copies the console and HttpService/JSP
# bundles into runtime/target/plugins and writes the framework class path into
# runtime/target/classpath.txt: the shared libraries (021's jar holds the woven 019 classes: it
# stands before 019) and the third-party jars of the bundles, without the
# old servlet-api 2.3 (one servlet API 3.1/4.0 for the bundles), without Equinox jsp.jasper (a
# bundle: its activator finds Jasper) and without the Tomcat 7 jars (only the common module's
# Tomcat valve uses them; Jasper 9 brings its own org.apache.tomcat and org.apache.juli classes)
if [ "$1" = "-nobuild" ]; then shift; else
  mvn -q -B package -DskipTests -pl runtime -am
fi
CP=$(cat runtime/target/classpath.txt)
# the runtime works in its install data folder: what a service built without a data folder writes
# (016's stubs: temp/stubs, extends/classes) lands where the daemon's class loader reads it
mkdir -p runtime/install/DATA && cd runtime/install/DATA
exec java -Dall.host.installdatapath="$ROOT/runtime/install/DATA" \
  -Dall.host.installtoolspath="$ROOT/runtime/install/TOOLS" \
  -Dosgi.syspath="$ROOT" -cp "$CP" com.zenvonor.x3.runtime.server.CBootStrap \
  -install "$ROOT" -configuration "$ROOT/runtime/configuration" "$@"
