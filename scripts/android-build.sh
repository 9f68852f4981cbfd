#!/usr/bin/env bash
# Android steps Maven lacks, run at generate-sources: AAR classes onto the class path,
# the native stand-ins, R and the resource apk (with the assets) from src/main/res by Debian's aapt.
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

# The native-library stand-in (stubs/native) built for this machine's ABI into the assets that
# NativeCore copies from (packed into the resource apk below): libs/<abi>/libDorraRix.so, and
# libs/libp2p.so, an empty library standing in for the P2P engine (its start and stop do nothing).
JDK=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
case $(uname -m) in
    aarch64|arm64) abi=arm64-v8a ;;
    arm*) abi=armeabi-v7a ;;
    x86_64|amd64) abi=x86_64 ;;
    *) abi=x86 ;;
esac
mkdir -p $T/assets/libs/$abi
gcc -shared -fPIC -O2 -I"$JDK/include" -I"$JDK/include/linux" \
    stubs/native/DorraRix.c -o $T/assets/libs/$abi/libDorraRix.so
gcc -shared -fPIC -x c /dev/null -o $T/assets/libs/libp2p.so

rm -rf $T/classes/META-INF
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A $T/assets -I $FRAMEWORK -J $T/generated-sources/r \
    --extra-packages "$extra" -F $T/resources.ap_

