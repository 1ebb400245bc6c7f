#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aars, then makes gr.renlelor.R,
# the libraries' R classes and the resource apk that Robolectric reads, with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=()
pkgs=()
for kind in main test; do
  out=$t/classes
  [ "$kind" = test ] && out=$t/test-classes
  for aar in "$t/aars/$kind"/*.aar; do
    d=$t/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qqo "$jar" -d "$out"
    done
    if [ "$kind" = main ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
      # aapt1 refuses a library's re-declared android: attribute that gives a format again
      find "$d/res" -name '*.xml' -path '*values*' -exec \
        sed -i -E -e 's/<attr format="[^"]*" (name="android:[^"]*")/<attr \1/g' \
          -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' {} +
      res+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -A src/main/assets --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=gr.renlelor
PROPS
