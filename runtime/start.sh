#!/bin/sh
# Starts the runtime: CBootStrap (Tanuki WrapperManager, plain JVM) -> Equinox EclipseStarter
# with runtime/configuration/config.ini, install tools folder runtime/install/TOOLS and install
# data folder runtime/install/DATA.
#   runtime/start.sh [-nobuild] [extra EclipseStarter arguments, e.g. -clean -consoleLog]
# The Equinox console listens on telnet port 9999 (osgi.console in config.ini).
set -e
ROOT=$(cd "$(dirname "$0")/.." && pwd)
cd "$ROOT"
if [ "$1" = "-nobuild" ]; then shift; else
  mvn -q -B -o install -DskipTests -f stubs/tanuki/pom.xml
  mvn -q -B -o package -DskipTests -pl 001_com -am
fi
mvn -q -B -o dependency:build-classpath -pl 001_com -Dmdep.outputFile="$ROOT/runtime/target/classpath.txt" >/dev/null
# Equinox console bundles (osgi.bundles names them under runtime/target/plugins)
mkdir -p runtime/target/plugins
M2="${M2_REPO:-$HOME/.m2/repository}"
for J in org/eclipse/platform/org.eclipse.equinox.console/1.4.700/org.eclipse.equinox.console-1.4.700.jar \
         org/apache/felix/org.apache.felix.gogo.runtime/1.1.6/org.apache.felix.gogo.runtime-1.1.6.jar \
         org/apache/felix/org.apache.felix.gogo.shell/1.1.4/org.apache.felix.gogo.shell-1.1.4.jar \
         org/apache/felix/org.apache.felix.gogo.command/1.1.2/org.apache.felix.gogo.command-1.1.2.jar; do
  [ -f "$M2/$J" ] || mvn -q -B dependency:get -Dartifact=$(echo "$J" | awk -F/ '{n=NF; g=$1; for(i=2;i<n-2;i++) g=g"."$i; print g":"$(n-2)":"$(n-1)}') -Dtransitive=false
  cp "$M2/$J" runtime/target/plugins/$(basename "$J" | sed 's/-[0-9][0-9.]*\.jar$/.jar/')
done
# 021's jar holds the woven 019 classes: it stands first (see notes/weaving.md)
CP=003_com/target/classes:021_weaving/target/classes:019_bundles/target/classes:020_sdata/target/classes:008_sage/target/classes:stubs/tanuki/target/classes:$(cat runtime/target/classpath.txt)
exec java -Dall.host.installdatapath="$ROOT/runtime/install/DATA" \
  -Dall.host.installtoolspath="$ROOT/runtime/install/TOOLS" \
  -Dosgi.syspath="$ROOT" -cp "$CP" com.zenvonor.x3.runtime.server.CBootStrap \
  -install "$ROOT" -configuration "$ROOT/runtime/configuration" "$@"
