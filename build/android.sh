#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (their classes into the class output,
# their resources staged for aapt), links the app's and the libraries' resources with aapt into
# target/resources.ap_ and generates the libraries' R classes. The app's own R stays
# src/main/java/.../R.java, whose ids res/values/public.xml pins. Finally it points Robolectric
# at the manifest and the resource apk.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$(realpath -m "${1:-target}")
X=$T/aar/x
# Nothing to do when the resource apk is newer than the app's resources and the AARs.
if [ -f "$T/resources.ap_" ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml "$T"/aar/all -newer "$T/resources.ap_")" ]; then
  exit 0
fi
rm -rf "$X" "$T/generated-sources/r"
mkdir -p "$X" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

res_args=()
packages=()
for aar in "$T"/aar/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$X/$name"
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  out="$T/test-classes"
  [ -f "$T/aar/main/$name.aar" ] && out="$T/classes"
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$j" ] && (cd "$out" && jar xf "$j")
  done
  if [ "$out" = "$T/classes" ] && [ -d "$dir/res" ]; then
    # aapt v1 rejects <id name="x"/>, and Debian's framework-res (API 29) lacks android:lStar.
    find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i \
      -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
      -e '/<attr name="android:lStar"\s*\/>/d' {} +
    res_args+=(-S "$dir/res")
  fi
  if [ "$out" = "$T/classes" ] && [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf "$T/classes/META-INF/MANIFEST.MF" "$T/test-classes/META-INF/MANIFEST.MF"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$extra"
rm "$T/generated-sources/r/com/peldafen/barahbatti/R.java"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.peldafen.barahbatti
PROPS
