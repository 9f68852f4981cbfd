#!/usr/bin/env bash
# Android steps Maven lacks, run at generate-sources: AAR classes onto the class path,
# R and the resource apk from src/main/res by Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/aar-x $T/generated-sources/r

res_args=()
packages=()
for aar in $T/aar/*.aar; do
    name=$(basename "$aar" .aar)
    out=$T/aar-x/$name
    if [ ! -d "$out" ] || [ "$aar" -nt "$out" ]; then
        rm -rf "$out"; mkdir -p "$out"
        unzip -q -o "$aar" -d "$out"
    fi
    if [ -f "$out/classes.jar" ]; then
        unzip -q -o "$out/classes.jar" -d $T/classes
    fi
    if [ -s "$out/R.txt" ]; then
        [ -d "$out/res" ] && res_args+=(-S "$out/res")
        packages+=("$(grep -o 'package="[^"]*"' "$out/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done

rm -rf $T/classes/META-INF
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I $FRAMEWORK -J $T/generated-sources/r \
    --extra-packages "$extra" -F $T/resources.ap_

# Native stand-ins (stubs/native) into target/native, the tests' java.library.path:
# libMediaCore.so from MediaCore.c, and an empty libijkffmpeg.so (Debian's ffmpeg does its work).
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p $T/native
gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" stubs/native/MediaCore.c -o $T/native/libMediaCore.so
gcc -shared -fPIC -x c /dev/null -o $T/native/libijkffmpeg.so
