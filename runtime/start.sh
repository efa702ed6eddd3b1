#!/bin/sh
# Starts the runtime: CBootStrap (Tanuki WrapperManager, plain JVM) -> Equinox EclipseStarter
# with runtime/configuration/config.ini, install tools folder runtime/install/TOOLS and install
# data folder runtime/install/DATA.
#   runtime/start.sh [-nobuild] [extra EclipseStarter arguments, e.g. -console 9999]
set -e
ROOT=$(cd "$(dirname "$0")/.." && pwd)
cd "$ROOT"
if [ "$1" = "-nobuild" ]; then shift; else
  mvn -q -B -o install -DskipTests -f stubs/tanuki/pom.xml
  mvn -q -B -o package -DskipTests -pl 001_com -am
fi
mvn -q -B -o dependency:build-classpath -pl 001_com -Dmdep.outputFile="$ROOT/runtime/target/classpath.txt" >/dev/null
# 021's jar holds the woven 019 classes: it stands first (see notes/weaving.md)
CP=003_com/target/classes:021_weaving/target/classes:019_bundles/target/classes:020_sdata/target/classes:008_sage/target/classes:$(cat runtime/target/classpath.txt)
exec java -Dall.host.installdatapath="$ROOT/runtime/install/DATA" \
  -Dall.host.installtoolspath="$ROOT/runtime/install/TOOLS" \
  -Dosgi.syspath="$ROOT" -cp "$CP" com.zenvonor.x3.runtime.server.CBootStrap \
  -install "$ROOT" -configuration "$ROOT/runtime/configuration" "$@"
