#!/usr/bin/env bash
# Starts the program that p2 installed into ECM_HOME from the repository that `mvn package` published in
# product/target/repository (p2.sh); it is installed again when the build's repository is newer than the install.
#   ECM_HOME   install location: data/ (database) and the workspace live there (default ~/.dorratia-ecm)
#   ECM_NEWS_URL     news address the notifier polls (default none: the built-in address is not reachable here)
#   ECM_UPDATE_SITE  p2 update site, a file: or http: URI (default none)
# Any further arguments go to the application. Without a display it runs under Xvfb.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
repo="$here/target/repository"
[ -f "$repo/content.jar" ] || { echo "no $repo: run 'mvn -q package -DskipTests' first" >&2; exit 1; }
home=${ECM_HOME:-$HOME/.dorratia-ecm}
if [ -z "${DISPLAY:-}" ]; then
  exec xvfb-run -a -s "-screen 0 1280x1024x24" "$0" "$@"
fi
mkdir -p "$home/data" "$home/workspace"
conf="$home/configuration"
mkdir -p "$conf"
# Secure storage (shop passwords) has no OS keyring module on Linux: its master password comes from a file.
[ -s "$home/secure-storage.pwd" ] || (umask 077; head -c 24 /dev/urandom | base64 > "$home/secure-storage.pwd")
# p2's install: profile ECM in p2/, bundles in plugins/, config.ini and bundles.info in configuration/ (data/ and
# workspace/ stay)
if [ ! "$home/p2/build.stamp" -nt "$repo/content.jar" ]; then
  rm -rf "$home/p2" "$home/plugins" "$home/features" "$home/artifacts.xml" "$conf/config.ini" \
    "$conf/org.eclipse.equinox.simpleconfigurator"
  bash "$here/p2.sh" install "$home"
  touch "$home/p2/build.stamp"
fi
# exit code 23: restart (after an update)
while :; do
  launcher=$(ls -v "$home"/plugins/org.eclipse.equinox.launcher_*.jar | tail -1)
  rc=0
  java ${ECM_JAVA_OPTS:-} -Dsolarrcp.news.url="${ECM_NEWS_URL:-}" -Dsolarrcp.p2.updateSite="${ECM_UPDATE_SITE:-}" \
    -cp "$launcher" org.eclipse.equinox.launcher.Main \
    -configuration "$conf" -data "$home/workspace" -clean -consoleLog -install "$home/" -eclipse.password "$home/secure-storage.pwd" "$@" || rc=$?
  [ $rc = 23 ] || exit $rc
done
