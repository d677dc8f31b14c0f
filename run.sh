#!/bin/bash
# Starts the Eclipse IDE workbench with the project's plug-ins installed.
# usage: ./run.sh [WORKSPACE]        (on a display, or: xvfb-run -a ./run.sh)
# It builds the modules when their jars are missing, lays out a real Eclipse install from the Maven
# jars (plugins/ + configuration/ with simpleconfigurator's bundles.info, non-OSGi jars wrapped as
# bundles), adds the project's bundles and the stand-in bundles of stubs/, and starts the workbench.
# RUN_DIR (default .run) holds the install; WORKSPACE defaults to RUN_DIR/workspace.
set -eu
cd "$(dirname "$0")"
run=$(mkdir -p "${RUN_DIR:-.run}" && cd "${RUN_DIR:-.run}" && pwd)
jars=$run/jars; inst=$run/install
ws=${1:-$run/workspace}
mvn="mvn -B -q"

if ! ls */target/*.jar >/dev/null 2>&1 || [ "${REBUILD:-}" = 1 ]; then $mvn install -DskipTests; fi

# The platform (the root pom's provided dependencies), the libraries the bundles use, and bnd.
if [ ! -f "$jars/.done" ]; then
  rm -rf "$jars"; mkdir -p "$jars"
  $mvn -N dependency:copy-dependencies -DincludeScope=provided -DoutputDirectory="$jars"
  for a in org.eclipse.platform:org.eclipse.equinox.simpleconfigurator:1.5.0 jakarta.inject:jakarta.inject-api:2.0.1 \
           jakarta.annotation:jakarta.annotation-api:1.3.5 com.google.code.gson:gson:2.10.1 \
           net.sf.trove4j:trove4j:2.1.0 org.antlr:antlr-runtime:3.0.1; do
    $mvn -N dependency:copy -Dartifact=$a -DoutputDirectory="$jars"
  done
  for a in biz.aQute.bnd:biz.aQute.bnd:6.4.0 org.eclipse.platform:org.eclipse.equinox.launcher:1.6.600; do
    $mvn -N dependency:copy -Dartifact=$a -DoutputDirectory="$run"
  done
  touch "$jars/.done"
fi

manifest() { unzip -p "$1" META-INF/MANIFEST.MF 2>/dev/null | tr -d '\r' | awk '/^[^ ]/{if(l)print l; l=$0; next}{sub(/^ /,""); l=l $0} END{print l}'; }
# Jars without OSGi headers get wrapped under the symbolic names their users require.
wrapped() { case $1 in
  batik-css-*) echo org.apache.batik.css;; batik-util-*) echo org.apache.batik.util;; batik-i18n-*) echo org.apache.batik.i18n;;
  batik-constants-*) echo org.apache.batik.constants;; batik-shared-resources-*) echo org.apache.batik.shared.resources;;
  xmlgraphics-commons-*) echo org.apache.xmlgraphics;; xml-apis-ext-*) echo org.w3c.dom.svg;;
  commons-logging-*) echo org.apache.commons.logging;; commons-jxpath-*) echo org.apache.commons.jxpath;;
  trove4j-*) echo net.sf.trove4j;; antlr-runtime-*) echo org.antlr.runtime;;
  lucene-core-*) echo org.apache.lucene.core;; lucene-analysis-common-*) echo org.apache.lucene.analysis-common;;
  lucene-analysis-smartcn-*) echo org.apache.lucene.analysis-smartcn;; esac; }

rm -rf "$inst/plugins" "$inst/configuration"
mkdir -p "$inst/plugins" "$inst/configuration/org.eclipse.equinox.simpleconfigurator"
for j in "$jars"/*.jar; do
  n=$(basename "$j"); bsn=$(wrapped "$n")
  if [ -n "$bsn" ]; then
    v=$(echo "$n" | sed -E 's/.*-([0-9][0-9.]*)\.jar/\1/'); v3=$(echo "$v.0.0" | cut -d. -f1-3)
    printf 'Bundle-SymbolicName: %s\nBundle-Version: %s\nExport-Package: *;version=%s\nImport-Package: *;resolution:=optional\n-nouses: true\n-fixupmessages: \"Classes found in the wrong directory\";is:=warning\n' "$bsn" "$v3" "$v3" > "$inst/wrap.bnd"
    java -jar "$run"/biz.aQute.bnd-6.4.0.jar wrap -p "$inst/wrap.bnd" -o "$inst/plugins/$bsn-$v3.jar" "$j" >/dev/null
  elif manifest "$j" | grep -q '^Bundle-SymbolicName'; then cp "$j" "$inst/plugins/"; fi
done
rm -f "$inst/wrap.bnd"
# The project's bundles and the stand-in bundles.
for j in [0-9]*/target/*.jar stubs/*/target/*.jar stubs/*/*/target/*.jar; do
  [ -f "$j" ] || continue
  case $j in *-tests.jar|*-sources.jar) continue;; esac
  if manifest "$j" | grep -q '^Bundle-SymbolicName'; then cp "$j" "$inst/plugins/"; fi
done

info=$inst/configuration/org.eclipse.equinox.simpleconfigurator/bundles.info
echo '#version=1' > "$info"
for j in "$inst"/plugins/*.jar; do
  m=$(manifest "$j"); b=$(echo "$m" | grep -m1 '^Bundle-SymbolicName' | sed 's/Bundle-SymbolicName: *//; s/;.*//'); v=$(echo "$m" | grep -m1 '^Bundle-Version' | sed 's/Bundle-Version: *//')
  case $b in
    org.eclipse.osgi) continue;;
    org.eclipse.equinox.simpleconfigurator) s=1,true; sc=$(basename "$j");;
    org.eclipse.equinox.common|org.apache.felix.scr|org.eclipse.equinox.event) s=2,true;;
    org.eclipse.core.runtime) s=4,true;;
    *) s=4,false;;
  esac
  echo "$b,$v,plugins/$(basename "$j"),$s" >> "$info"
done
cat > "$inst/configuration/config.ini" <<EOT
osgi.bundles=reference:file:$sc@1:start
org.eclipse.equinox.simpleconfigurator.configUrl=file:org.eclipse.equinox.simpleconfigurator/bundles.info
osgi.bundles.defaultStartLevel=4
eclipse.application=org.eclipse.ui.ide.workbench
EOT

# The web service stand-in (stubs/webapi): accounts held in memory, every licence request refused.
# It ends by itself with this script, after the workbench; the client is pointed at it.
webapi_port=${WEBAPI_PORT:-18451}
java -cp "$(ls stubs/webapi/target/webapi-*.jar | head -1):$jars/gson-2.10.1.jar" com.belbelio.stubs.webapi.WebApiServer "$webapi_port" $$ &
RUN_JAVA_OPTS="-Dcom.belbelio.webapis.client.url=http://127.0.0.1:$webapi_port ${RUN_JAVA_OPTS:-}"

mkdir -p "$ws"
# Eclipse's own launcher starts the framework and ends the JVM when the workbench closes; exit code 23
# asks for a restart (File > Restart, or a plug-in that needs one).
rc=23
while [ $rc = 23 ]; do
  rc=0
  java -Dosgi.framework="file:$(ls "$inst"/plugins/org.eclipse.osgi-*.jar)" ${RUN_JAVA_OPTS:-} \
    -jar "$run"/org.eclipse.equinox.launcher-1.6.600.jar -install "$inst" \
    -configuration "file:$inst/configuration/" -data "$ws" -consoleLog -nosplash || rc=$?
done
exit $rc
