#!/usr/bin/env bash
# Unpacks the AAR libraries that Maven copied, puts their classes on the class paths and builds R
# and the resource packages with Debian's aapt (run by Maven at generate-sources).
#   target/resources.ap_       the app's resources, as shipped
#   target/test-resources.ap_  the same with src/test/res laid over them (test settings only)
set -euo pipefail
cd "$(dirname "$0")/../.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" && mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/aapt"

unpack() { # $1 = aar file, $2 = folder whose classes it joins
    local name dir
    name=$(basename "$1" .aar)
    dir="$T/aar/$name"
    unzip -q -o "$1" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/*'
    done
    # AAPT2's <id name="x"/> is unknown to aapt
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} + 2>/dev/null || true
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        RES+=(-S "$dir/res")
        PKGS+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
}

RES=(); PKGS=()
for aar in "$T"/aar-files/main/*.aar; do unpack "$aar" "$T/classes"; done
MAIN_RES=("${RES[@]}"); MAIN_PKGS=$(IFS=:; echo "${PKGS[*]}")
for aar in "$T"/aar-files/test/*.aar; do
    [ -f "$T/aar-files/main/$(basename "$aar")" ] || unpack "$aar" "$T/test-classes"
done

COMMON=(package -f --auto-add-overlay -M src/main/AndroidManifest.xml -A src/main/assets -I "$FRAMEWORK")
aapt "${COMMON[@]}" -m -J "$T/generated-sources/aapt" -S src/main/res "${MAIN_RES[@]}" \
    --custom-package com.zenvavan.cmstech --extra-packages "$MAIN_PKGS" -F "$T/resources.ap_"
aapt "${COMMON[@]}" -S src/test/res -S src/main/res "${MAIN_RES[@]}" -F "$T/test-resources.ap_"
