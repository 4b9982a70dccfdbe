#!/usr/bin/env bash
# Android build steps that Maven has no plugin for. Called by exec-maven-plugin in the
# generate-sources phase, after maven-dependency-plugin:copy-dependencies has copied every AAR to
#   target/aar-files/<groupId>.<artifactId>.aar       (compile-scope AARs)
#   target/test-aar-files/<groupId>.<artifactId>.aar  (test-scope AARs, e.g. androidx.test:monitor)
#
# 1. unzips each AAR into target/aars/<groupId>.<artifactId>/ (resp. target/test-aars/...), then its
#    classes.jar (and libs/*.jar) into target/classes (resp. target/test-classes), so javac,
#    surefire and Robolectric see them as ordinary class-path entries;
# 2. runs aapt over src/main/res + every AAR's res/, writing R.java for the app package and, via
#    --extra-packages, for each library package (same ids), plus the binary resources apk;
# 3. writes com/android/tools/test_config.properties (Robolectric's "build system API") into a
#    generated test-resources folder that the pom adds with build-helper:add-test-resource.
set -euo pipefail

BASEDIR=$1                 # ${project.basedir}
OUT=$2                     # ${project.build.directory}
APP_PACKAGE=$3             # the manifest's package
FRAMEWORK_RES=${4:-/usr/share/android-framework-res/framework-res.apk}
MODULE_PACKAGES=${5:-}      # the app's own module packages, ':'-joined, that get an R too
AAPT=${AAPT:-aapt}

MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
GEN_R=$OUT/generated-sources/r
GEN_TEST_RES=$OUT/generated-test-resources/robolectric
APK=$OUT/resources.ap_

mkdir -p "$OUT/classes" "$OUT/test-classes" "$GEN_R" "$GEN_TEST_RES/com/android/tools"

pkg_of() { grep -o '[[:space:]]package="[^"]*"' "$1" | head -1 | sed 's/.*package="\([^"]*\)"/\1/'; }

unzip_jars() { # $1 = unpacked AAR folder, $2 = destination class folder
  local j
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$2"
  done
  return 0
}

RES_ARGS=(-S "$BASEDIR/src/main/res")
ASSET_ARGS=()
[ -d "$BASEDIR/src/main/assets" ] && ASSET_ARGS+=(-A "$BASEDIR/src/main/assets")
PKGS=()

shopt -s nullglob
unpack_aars() { # $1 = folder of *.aar files, $2 = folder to unpack into (one sub-folder per AAR)
  local f d
  rm -rf "$2"; mkdir -p "$2"
  for f in "$1"/*.aar; do
    d="$2/$(basename "$f" .aar)"
    mkdir -p "$d" && unzip -qo "$f" -d "$d"
  done
}
unpack_aars "$OUT/aar-files" "$OUT/aars"
unpack_aars "$OUT/test-aar-files" "$OUT/test-aars"

for aar in "$OUT"/aars/*/; do
  aar=${aar%/}
  unzip_jars "$aar" "$OUT/classes"
  if [ -d "$aar/res" ] && [ -n "$(find "$aar/res" -type f -print -quit)" ]; then
    RES_ARGS+=(-S "$aar/res")
  fi
  if [ -d "$aar/assets" ] && [ -n "$(find "$aar/assets" -type f -print -quit)" ]; then
    ASSET_ARGS+=(-A "$aar/assets")
  fi
  p=$(pkg_of "$aar/AndroidManifest.xml")
  if [ -n "$p" ] && [ "$p" != "$APP_PACKAGE" ]; then PKGS+=("$p"); fi
done
for aar in "$OUT"/test-aars/*/; do
  unzip_jars "${aar%/}" "$OUT/test-classes"
done

EXTRA=$(printf '%s\n' "${PKGS[@]}" ${MODULE_PACKAGES//:/ } | sort -u | paste -sd: -)

"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -I "$FRAMEWORK_RES" \
  "${RES_ARGS[@]}" \
  "${ASSET_ARGS[@]}" \
  -J "$GEN_R" \
  --extra-packages "$EXTRA" \
  -F "$APK"

cat > "$GEN_TEST_RES/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$APP_PACKAGE
PROPS
