#!/usr/bin/env bash
# Starts the program from the bundles that `mvn package` gathered in product/target/plugins.
#   ECM_HOME   install location: data/ (database) and the workspace live there (default ~/.dorratia-ecm)
#   ECM_NEWS_URL     news address the notifier polls (default none: the built-in address is not reachable here)
#   ECM_UPDATE_SITE  p2 update site, a file: or http: URI (default none)
# Any further arguments go to the application. Without a display it runs under Xvfb.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
plugins="$here/target/plugins"
[ -d "$plugins" ] || { echo "no $plugins: run 'mvn -q package -DskipTests' first" >&2; exit 1; }
home=${ECM_HOME:-$HOME/.dorratia-ecm}
if [ -z "${DISPLAY:-}" ]; then
  exec xvfb-run -a -s "-screen 0 1280x1024x24" "$0" "$@"
fi
mkdir -p "$home/data" "$home/workspace"
conf="$home/configuration"
mkdir -p "$conf"
# Secure storage (shop passwords) has no OS keyring module on Linux: its master password comes from a file.
[ -s "$home/secure-storage.pwd" ] || (umask 077; head -c 24 /dev/urandom | base64 > "$home/secure-storage.pwd")
framework=$(ls "$plugins"/org.eclipse.osgi-[0-9]*.jar)
launcher=$(ls "$plugins"/org.eclipse.equinox.launcher-*.jar)
bundles=()
for jar in "$plugins"/*.jar; do
  case "$jar" in "$framework"|"$launcher") continue;; esac
  name=$(unzip -p "$jar" META-INF/MANIFEST.MF 2>/dev/null | tr -d '\r' | sed -n 's/^Bundle-SymbolicName: *\([^;]*\).*/\1/p')
  [ -n "$name" ] || continue
  case "$name" in
    org.apache.felix.scr|org.eclipse.equinox.common|org.eclipse.equinox.event) bundles+=("reference:file:$(basename "$jar")@2:start");;
    org.eclipse.core.runtime) bundles+=("reference:file:$(basename "$jar")@start");;
    *) bundles+=("reference:file:$(basename "$jar")");;
  esac
done
{
  echo "osgi.framework=file:$framework"
  echo "osgi.bundles=$(IFS=,; echo "${bundles[*]}")"
  echo "osgi.bundles.defaultStartLevel=4"
  echo "osgi.install.area=file:$home/"
  echo "eclipse.application=com.dorratia.ecm.application"
  echo "eclipse.product=com.dorratia.ecm.product"
  echo "eclipse.p2.data.area=@config.dir/../p2"
} > "$conf/config.ini"
exec java ${ECM_JAVA_OPTS:-} -Dsolarrcp.news.url="${ECM_NEWS_URL:-}" -Dsolarrcp.p2.updateSite="${ECM_UPDATE_SITE:-}" \
  -cp "$launcher" org.eclipse.equinox.launcher.Main \
  -configuration "$conf" -data "$home/workspace" -clean -consoleLog -install "$home/" -eclipse.password "$home/secure-storage.pwd" "$@"
