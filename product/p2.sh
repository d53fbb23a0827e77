#!/usr/bin/env bash
# The p2 steps, run as p2 applications in an Equinox of the gathered bundles (target/plugins) and the p2 tools
# (target/p2tools: the publisher and director applications, not part of the program):
#   p2.sh publish VERSION  the build: publishes target/plugins and the product com.dorratia.ecm.product (ecm.product,
#                          at VERSION) into the p2 repository target/repository
#   p2.sh install DIR      launch.sh: installs the product from target/repository into DIR (profile ECM, bundles in DIR)
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
target="$here/target"
work=$(mktemp -d)
trap 'rm -rf "$work"' EXIT
framework=$(ls "$target"/plugins/org.eclipse.osgi-[0-9]*.jar)
launcher=$(ls "$target"/plugins/org.eclipse.equinox.launcher-*.jar)
bundles=() jars=() plugins=()
for jar in "$target"/plugins/*.jar "$target"/p2tools/*.jar; do
  mf=$(unzip -p "$jar" META-INF/MANIFEST.MF 2>/dev/null | tr -d '\r' | sed -e ':a' -e 'N' -e '$!ba' -e 's/\n //g')
  name=$(sed -n 's/^Bundle-SymbolicName: *\([^;]*\).*/\1/p' <<<"$mf")
  [ -n "$name" ] || continue
  case "$jar" in "$target"/plugins/*)
    jars+=("$jar")
    plugins+=("      <plugin id=\"$name\" version=\"$(sed -n 's/^Bundle-Version: *//p' <<<"$mf")\"/>");;
  esac
  case "$jar" in "$framework"|"$launcher") continue;; esac
  case "$name" in
    org.apache.felix.scr|org.eclipse.equinox.common|org.eclipse.equinox.event) bundles+=("reference:file:$jar@2:start");;
    org.eclipse.core.runtime) bundles+=("reference:file:$jar@start");;
    *) bundles+=("reference:file:$jar");;
  esac
done
mkdir -p "$work/configuration"
{
  echo "osgi.framework=file:$framework"
  echo "osgi.bundles=$(IFS=,; echo "${bundles[*]}")"
  echo "osgi.bundles.defaultStartLevel=4"
} > "$work/configuration/config.ini"
run() {
  java -cp "$launcher" org.eclipse.equinox.launcher.Main -install "$work" -configuration "$work/configuration" \
    -data "$work/workspace" -nosplash -consoleLog -application "$@"
}
repo="file:$target/repository"
arch=$(uname -m)
case "${1:-}" in
  publish)
    rm -rf "$target/repository"
    { sed -n '1,/<plugins>/p' "$here/ecm.product"; printf '%s\n' "${plugins[@]}"; sed -n '/<\/plugins>/,$p' "$here/ecm.product"; } |
      sed "s/@VERSION@/$2/" > "$work/ecm.product"
    run org.eclipse.equinox.p2.publisher.FeaturesAndBundlesPublisher -metadataRepository "$repo" -artifactRepository "$repo" \
      -bundles "$(IFS=,; echo "${jars[*]}")" -publishArtifacts -compress
    run org.eclipse.equinox.p2.publisher.ProductPublisher -metadataRepository "$repo" -artifactRepository "$repo" \
      -productFile "$work/ecm.product" -append -compress -flavor tooling -configs "gtk.linux.$arch";;
  install)
    run org.eclipse.equinox.p2.director -repository "$repo" -installIU com.dorratia.ecm.product -destination "$2" \
      -bundlepool "$2" -profile ECM -roaming -p2.os linux -p2.ws gtk -p2.arch "$arch";;
  *) echo "usage: $0 publish VERSION | install DIR" >&2; exit 2;;
esac
