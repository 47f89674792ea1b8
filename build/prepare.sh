#!/usr/bin/env bash
# Build step run by Maven at generate-sources (and alone as `bash build/prepare.sh res`):
# unpacks every AAR (classes to target/aar-classes, res and package for aapt), links the app's and
# the libraries' resources with Debian's aapt v1 into R.java and target/resources.ap_, patches the
# kotlin-android-extensions compiler plugin, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FW=/usr/share/android-framework-res/framework-res.apk

if [ "${1:-}" != res ] && { [ ! -f "$T/aar/.done" ] || ! cmp -s "$T/aars.txt" "$T/aar/.done"; }; then
  rm -rf "$T/aar" "$T/aar-classes"; mkdir -p "$T/aar" "$T/aar-classes"
  i=0
  for aar in $(tr ':' '\n' < "$T/aars.txt"); do
    i=$((i + 1)); d=$T/aar/$(printf %03d $i)-$(basename "$aar" .aar); mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/aar-classes"; done
    if [ -d "$d/res" ]; then   # aapt v1 fix-ups
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
  done
  cp "$T/aars.txt" "$T/aar/.done"
fi

# The app's resources, staged: aapt v1 knows no res/navigation, so graphs go to xml/.
rm -rf "$T/res-app"; cp -r src/main/res "$T/res-app"
if [ -d "$T/res-app/navigation" ]; then
  mkdir -p "$T/res-app/xml"; mv "$T/res-app/navigation"/*.xml "$T/res-app/xml/"; rmdir "$T/res-app/navigation"
fi
find "$T/res-app" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' -e 's#@navigation/#@xml/#g' {} +

args=(); pkgs=()
for d in "$T"/aar/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && args+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && pkgs+=("$p")
done
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$FW" \
  -S "$T/res-app" "${args[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
[ "${1:-}" = res ] && exit 0

if [ ! -f "$T/plugins/kae-patched.jar" ]; then
  java build/Patch.java "$T/plugins/kotlin-android-extensions.jar" "$T/plugins/kae-patched.jar"
fi
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.app.okasir
PROPS
