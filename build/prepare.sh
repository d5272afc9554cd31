#!/usr/bin/env bash
# Puts the AARs' classes on the class paths and makes R with Debian's aapt, before compiling.
# Run by Maven (generate-sources) from the project's root.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
for scope in main test; do
  for aar in "$T/aar/$scope"/*.aar; do
    dir="${aar%.aar}"; rm -rf "$dir"; unzip -qqo "$aar" classes.jar 'res/*' AndroidManifest.xml -d "$dir" >/dev/null || [ $? = 11 ]
    out="$T/classes"; [ "$scope" = test ] && out="$T/test-classes"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out" -x 'META-INF/*'
  done
done
# Debian's framework-res (API 29) lacks android:lStar, which androidx.core declares, and its aapt
# knows no <id> tag: drop the one and spell the other as an item.
sed -i '/android:lStar/d' "$T"/aar/main/core/res/values/values.xml
sed -i 's|<id name=|<item type="id" name=|' "$T"/aar/main/*/res/values/values.xml
res=(-S src/main/res); pkgs=()
for dir in "$T"/aar/main/*/; do
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.talvatia.lite.beautifulist
PROPS
