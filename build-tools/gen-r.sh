#!/bin/bash
# Makes R (for the app and for every Android library that has resources) and BuildConfig with
# Debian's aapt 1, and points Robolectric at the resources it packed.
# Usage: gen-r.sh <repo root> <android-libs target dir> <app target dir>
set -e
root=$(cd "$1" && pwd); libs=$(cd "$2" && pwd); out=$3
mkdir -p "$out/generated-sources/r" "$out/test-classes/com/android/tools"
out=$(cd "$out" && pwd)
manifest=$root/src/main/AndroidManifest.xml
args=(); pkgs=()
for d in "$libs"/aars/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$out/generated-sources/r" -M "$manifest" -S "$root/src/main/res" "${args[@]}" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_"

pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)
code=$(sed -n 's/.*android:versionCode="\([^"]*\)".*/\1/p' "$manifest" | head -1)
name=$(sed -n 's/.*android:versionName="\([^"]*\)".*/\1/p' "$manifest" | head -1)
dir=$out/generated-sources/r/${pkg//.//}
mkdir -p "$dir"
cat > "$dir/BuildConfig.java" <<JAVA
package $pkg;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "$pkg";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = $code;
  public static final String VERSION_NAME = "$name";
}
JAVA
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$manifest
android_custom_package=$pkg
PROPS
