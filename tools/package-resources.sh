#!/usr/bin/env bash
# Run by the build (pom.xml) in target/: puts each AAR's classes into classes/ (test AARs into
# test-classes/), and has aapt package the app's and the AARs' resources into resources.ap_, the
# apk that Robolectric reads, with the libraries' R classes in generated-sources/r.
# Arguments: the project folder, Android's framework-res.apk.
set -e
base=$1
rm -rf aar-x generated-sources/r
mkdir -p aar-x generated-sources/r classes test-classes
res=()
pkgs=()
for a in aars/*.aar; do
  d=aar-x/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d classes; fi
  done
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${res[@]}" -A "$base/src/main/assets" -I "$2" -J generated-sources/r -F resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# The app's own R.java is committed with its ids; aapt's copy of it is not compiled.
rm -f generated-sources/r/com/norvania/app/R.java
for a in test-aars/*.aar; do
  d=aar-x/test/$(basename "$a" .aar)
  mkdir -p "$d"
  unzip -qo "$a" classes.jar -d "$d"
  unzip -qo "$d/classes.jar" -d test-classes
done
