#!/usr/bin/env bash
# Unpacks the AAR dependencies into target/classes and makes R with aapt from the app's and the AARs' resources.
set -e
cd "$(dirname "$0")"
FRAMEWORK="$1"
OUT=target/aar
mkdir -p "$OUT" target/classes target/generated-sources/r
res=() packages=()
for aar in target/aarfiles/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$OUT/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && { unzip -qo "$jar" -d target/classes -x 'META-INF/*' || [ $? = 11 ]; }
    done
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I "$FRAMEWORK" -J target/generated-sources/r -F target/resources.ap_
