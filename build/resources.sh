#!/bin/sh
# Resources step of the Maven build (called by antrun with the build directory):
# unpacks the AARs that Maven copied, gathers their classes, builds the app's resources and
# every library's R with Debian's aapt 1, and writes Robolectric's test_config.properties.
set -e
T="$1"
ROOT=$(pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

rm -rf "$T/resources.ap_" "$T/aar" "$T/aar-classes" "$T/generated-sources/r" "$T/lstar"
mkdir -p "$T/aar" "$T/aar-classes" "$T/generated-sources/r" "$T/lstar/res/values" "$T/test-classes/com/android/tools"

res_dirs=""
packages="com.welrovio.common:com.welrovio.openssh:tech.sytaro.toaster"
for f in "$T"/aars/*.aar; do
    n=$(basename "$f" .aar)
    unzip -q -o "$f" -d "$T/aar/$n"
    for j in "$T/aar/$n/classes.jar" "$T/aar/$n"/libs/*.jar; do
        [ -f "$j" ] && unzip -q -o "$j" -d "$T/aar-classes"
    done
    if [ -d "$T/aar/$n/res" ] && [ -n "$(ls -A "$T/aar/$n/res")" ]; then
        # aapt 1 rejects <id name="x"/> in library values files
        find "$T/aar/$n/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
        res_dirs="$res_dirs -S $T/aar/$n/res"
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$T/aar/$n/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
done
rm -f "$T/aar-classes/R.class" "$T/aar-classes/BuildConfig.class"
find "$T/aar-classes" -name 'R.class' -o -name 'R$*.class' | xargs rm -f

# core >= 1.7 declares android:lStar, which API 29's framework lacks: a tiny extra package gives it
cat > "$T/lstar/AndroidManifest.xml" <<EOF
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
EOF
cat > "$T/lstar/res/values/attrs.xml" <<EOF
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
EOF
aapt package -f -x -M "$T/lstar/AndroidManifest.xml" -S "$T/lstar/res" -I "$FRAMEWORK" -F "$T/lstar/lstar.apk" 2>/dev/null

assets=""
[ -d src/main/assets ] && assets="-A src/main/assets"
# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay --non-constant-id \
    -M src/main/AndroidManifest.xml -I "$FRAMEWORK" -I "$T/lstar/lstar.apk" \
    -S src/main/res $res_dirs $assets \
    --extra-packages "$packages" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_" 2>&1 | grep -v 'is beyond type entryCount' || true
[ -f "$T/resources.ap_" ] || { echo "aapt failed" >&2; exit 1; }

# Stand-in for the native library "j" (stubs/native/j.c), built for this machine's architecture;
# surefire and the start command load it through java.library.path
JDK_HOME="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
mkdir -p "$T/native"
gcc -shared -fPIC -O2 -I"$JDK_HOME/include" -I"$JDK_HOME/include/linux" -o "$T/native/libj.so" stubs/native/j.c

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.welrovio.cloakme
EOF

# The tests' PATH: only the tools the app runs (ping, ps, kill, killall), so that whether the
# device counts as rooted (an `su` that starts) is up to each test, which may put one here
rm -rf "$T/test-path" && mkdir -p "$T/test-path"
for tool in ping ps kill killall; do
    for d in /usr/local/bin /usr/bin /bin /usr/sbin /sbin; do
        if [ -x "$d/$tool" ]; then ln -s "$d/$tool" "$T/test-path/$tool"; break; fi
    done
done
