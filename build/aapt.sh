#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied all aars to
# target/aars (compile+runtime) and target/test-aars (test only). Needs bash, unzip, sed, and
# aapt v1 (apt-get install -y aapt android-framework-res unzip). $1: extra R packages, one a line.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

explode() { # explode <dir of .aar files> <class dir>: unpack each aar, classes into <class dir>
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    local d=${aar%.aar}
    rm -rf "$d"
    unzip -qo "$aar" classes.jar 'libs/*' 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
    if [ -d "$d/res" ]; then # rewrite aapt2-only syntax that aapt v1 rejects
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's/<id name=/<item type="id" name=/g' \
        -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
        -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' {} +
      find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
  done
}
mkdir -p $T/classes $T/test-classes $T/generated-sources/r
explode $T/aars $T/classes
explode $T/test-aars $T/test-classes
rm -f $T/classes/META-INF/MANIFEST.MF $T/test-classes/META-INF/MANIFEST.MF

res=() pkgs=() assets=()
for d in $T/aars/*/; do # every aar with res/ is an overlay and gets its own R (--extra-packages)
  [ -d "$d/res" ] || continue
  res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
for p in $(printf '%s\n' "${1:-}" | sed 's/#.*//'); do pkgs+=("$p"); done
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
rm -rf $T/generated-sources/r/*
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res \
  "${res[@]}" "${assets[@]}" -I "$FRAMEWORK" -J $T/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $T/resources.ap_
