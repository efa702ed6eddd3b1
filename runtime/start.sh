#!/bin/sh
# Starts the runtime: CBootStrap (Tanuki WrapperManager, plain JVM) -> Equinox EclipseStarter
# with runtime/configuration/config.ini, install tools folder runtime/install/TOOLS and install
# data folder runtime/install/DATA.
#   runtime/start.sh [-nobuild] [extra EclipseStarter arguments, e.g. -clean -consoleLog]
# The Equinox console listens on telnet port 9999 (osgi.console in config.ini).
set -e
ROOT=$(cd "$(dirname "$0")/.." && pwd)
cd "$ROOT"
# the runtime bundles (bundle jars listed in runtime/configuration/config.ini)
BUNDLES=001_com,004_com,006_x3,007_sdk,008_sage,009_sdata,010_x3,011_core,012_manager,013_broadcaster,014_httpclient,015_mailclient,016_webservices,017_sdata,018_server
if [ "$1" = "-nobuild" ]; then shift; else
  mvn -q -B -o install -DskipTests -f stubs/tanuki/pom.xml
  mvn -q -B -o package -DskipTests -pl $BUNDLES -am
fi
# third-party jars of every runtime bundle (the numbered parts themselves stay off this class path)
mvn -q -B -o dependency:build-classpath -pl $BUNDLES -Dmdep.includeScope=runtime -Dmdep.outputFile=target/classpath.txt >/dev/null
mkdir -p runtime/target
for B in $(echo $BUNDLES | tr ',' ' '); do tr ':' '\n' < $B/target/classpath.txt; echo; done | grep -v -e '/com/zenvonor/x3/[0-9]' -e "^$ROOT/[0-9]" | awk 'NF && !s[$0]++' | paste -sd: > runtime/target/classpath.txt
# Equinox console and HttpService (Jetty) bundles (osgi.bundles names them under runtime/target/plugins)
mkdir -p runtime/target/plugins
M2="${M2_REPO:-$HOME/.m2/repository}"
for J in org/eclipse/platform/org.eclipse.equinox.console/1.4.700/org.eclipse.equinox.console-1.4.700.jar \
         org/apache/felix/org.apache.felix.gogo.runtime/1.1.6/org.apache.felix.gogo.runtime-1.1.6.jar \
         org/apache/felix/org.apache.felix.gogo.shell/1.1.4/org.apache.felix.gogo.shell-1.1.4.jar \
         org/apache/felix/org.apache.felix.gogo.command/1.1.2/org.apache.felix.gogo.command-1.1.2.jar \
         org/osgi/org.osgi.service.cm/1.6.1/org.osgi.service.cm-1.6.1.jar \
         org/osgi/org.osgi.service.http.whiteboard/1.1.1/org.osgi.service.http.whiteboard-1.1.1.jar \
         org/osgi/org.osgi.util.promise/1.0.0/org.osgi.util.promise-1.0.0.jar \
         org/osgi/org.osgi.util.function/1.0.0/org.osgi.util.function-1.0.0.jar \
         org/eclipse/platform/org.eclipse.equinox.http.service.api/1.2.2/org.eclipse.equinox.http.service.api-1.2.2.jar \
         org/eclipse/platform/org.eclipse.equinox.http.servlet/1.8.100/org.eclipse.equinox.http.servlet-1.8.100.jar \
         org/eclipse/platform/org.eclipse.equinox.http.jetty/3.9.100/org.eclipse.equinox.http.jetty-3.9.100.jar \
         org/eclipse/jetty/toolchain/jetty-servlet-api/4.0.6/jetty-servlet-api-4.0.6.jar \
         org/slf4j/slf4j-api/1.7.36/slf4j-api-1.7.36.jar \
         org/slf4j/slf4j-nop/1.7.36/slf4j-nop-1.7.36.jar \
         org/eclipse/jetty/jetty-http/12.0.6/jetty-http-12.0.6.jar \
         org/eclipse/jetty/jetty-io/12.0.6/jetty-io-12.0.6.jar \
         org/eclipse/jetty/jetty-server/12.0.6/jetty-server-12.0.6.jar \
         org/eclipse/jetty/jetty-session/12.0.6/jetty-session-12.0.6.jar \
         org/eclipse/jetty/jetty-security/12.0.6/jetty-security-12.0.6.jar \
         org/eclipse/jetty/jetty-util/12.0.6/jetty-util-12.0.6.jar \
         org/eclipse/jetty/ee8/jetty-ee8-nested/12.0.6/jetty-ee8-nested-12.0.6.jar \
         org/eclipse/jetty/ee8/jetty-ee8-servlet/12.0.6/jetty-ee8-servlet-12.0.6.jar \
         org/eclipse/jetty/ee8/jetty-ee8-security/12.0.6/jetty-ee8-security-12.0.6.jar \
         org/eclipse/platform/org.eclipse.equinox.jsp.jasper/1.1.800/org.eclipse.equinox.jsp.jasper-1.1.800.jar; do
  [ -f "$M2/$J" ] || mvn -q -B dependency:get -Dartifact=$(echo "$J" | awk -F/ '{n=NF; g=$1; for(i=2;i<n-2;i++) g=g"."$i; print g":"$(n-2)":"$(n-1)}') -Dtransitive=false
  cp "$M2/$J" runtime/target/plugins/$(basename "$J" | sed 's/-[0-9][0-9.]*\.jar$/.jar/')
done
# 021's jar holds the woven 019 classes: it stands first (see notes/weaving.md); one servlet API
# (3.1/4.0) for the bundles, so the old servlet-api 2.3 of the common module's dependencies stays out;
# Equinox jsp.jasper runs as a bundle (its activator finds Jasper), so its jar stays out too, and so do
# the Tomcat 7 jars (only the common module's Tomcat valve uses them): Jasper 9 brings its own
# org.apache.tomcat and org.apache.juli classes
CP=003_com/target/classes:021_weaving/target/classes:019_bundles/target/classes:020_sdata/target/classes:008_sage/target/classes:stubs/tanuki/target/classes:$(tr ':' '\n' < runtime/target/classpath.txt | grep -v -e '/servlet-api-2.3.jar' -e '/org.eclipse.equinox.jsp.jasper-' -e '/org/apache/tomcat/' | paste -sd:)
exec java -Dall.host.installdatapath="$ROOT/runtime/install/DATA" \
  -Dall.host.installtoolspath="$ROOT/runtime/install/TOOLS" \
  -Dosgi.syspath="$ROOT" -cp "$CP" com.zenvonor.x3.runtime.server.CBootStrap \
  -install "$ROOT" -configuration "$ROOT/runtime/configuration" "$@"
