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
# libs/libp2p.so, an empty library standing in for the P2P engine (start and stop only print).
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

# AIDL interfaces into Java by Debian's aidl, callback interfaces first (they are imported).
mkdir -p $T/generated-sources/aidl
for f in $(find src/main/aidl -name '*Callback.aidl') $(find src/main/aidl -name '*.aidl' ! -name '*Callback.aidl'); do
    aidl -Isrc/main/aidl -o $T/generated-sources/aidl "$f"
done

# Stand-in API server (stubs/java/ztv/stub/api): its TLS key, a trust store with its certificate
# for the test JVM (surefire's argLine), and the splash image and short MPEG-TS clip it serves (the clip on a loop, as a live stream).
mkdir -p $T/ztv-stub
if [ ! -f $T/ztv-trust.p12 ]; then
    rm -f $T/ztv-stub.p12
    keytool -genkeypair -keystore $T/ztv-stub.p12 -storepass ztvstub -keypass ztvstub \
        -alias ztv -keyalg RSA -keysize 2048 -validity 3650 -dname CN=ztv.test \
        -ext SAN=dns:ztv.test,dns:api2.ztv.test,dns:update2.ztv.test,dns:files2.ztv.test,ip:127.0.0.1 2>/dev/null
    keytool -exportcert -rfc -keystore $T/ztv-stub.p12 -storepass ztvstub -alias ztv -file $T/ztv-stub.crt >/dev/null 2>&1
    keytool -importcert -noprompt -keystore $T/ztv-trust.p12 -storepass ztvstub \
        -alias ztv -file $T/ztv-stub.crt >/dev/null 2>&1
fi
[ -f $T/ztv-stub/stream.ts ] || ffmpeg -loglevel error -f lavfi -i testsrc=size=160x120:rate=10 \
    -f lavfi -i sine=frequency=440 -t 2 -c:v mpeg2video -c:a mp2 -f mpegts $T/ztv-stub/stream.ts
[ -f $T/ztv-stub/splash.jpg ] || ffmpeg -loglevel error -f lavfi -i color=c=0x204080:s=320x180 \
    -frames:v 1 $T/ztv-stub/splash.jpg

# Native stand-ins (stubs/native) into target/native, the tests' java.library.path:
# libMediaCore.so from MediaCore.c, and an empty libijkffmpeg.so (Debian's ffmpeg does its work).
mkdir -p $T/native
gcc -shared -fPIC -O2 -I"$JDK/include" -I"$JDK/include/linux" stubs/native/MediaCore.c -o $T/native/libMediaCore.so
gcc -shared -fPIC -x c /dev/null -o $T/native/libijkffmpeg.so
