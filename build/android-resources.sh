#!/usr/bin/env bash
# Maven puts no AAR on a class path: this unpacks each AAR that maven-dependency-plugin copied to
# target/aar (its classes into target/classes, its resources beside it), then links the app's
# resources, the AARs' resources and the assets with Debian's aapt into target/resources.ap_,
# writing the R classes of the app and of each AAR under target/generated-sources/r.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p "$t/classes" "$t/generated-sources/r" "$t/aar-x"
res=()
pkgs=()
for aar in "$t"/aar/*.aar; do
  d="$t/aar-x/$(basename "$aar" .aar)"
  rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$t/classes"; fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -F "$t/resources.ap_" -J "$t/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
