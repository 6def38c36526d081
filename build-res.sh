#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the classes of every AAR in target/aar on the class path
# (target/classes) and links the app's resources with theirs through Debian's aapt, writing R.java
# into the folder given and target/resources.ap_ for Robolectric.
set -euo pipefail
framework="$1"
gen="$2"
cd "$(dirname "$0")"
work=target/aar-unpacked
rm -rf "$work" "$gen"
mkdir -p "$work" "$gen" target/classes target/test-classes/com/android/tools
res_args=()
packages=()
for aar in target/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$work/$name"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d target/classes -x 'META-INF/MANIFEST.MF'
  done
  # Classes only for the old support libraries: their attributes clash with androidx.core's.
  case "$name" in support-*|exifinterface-*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    find "$dir/res" -name '*.xml' -path '*values*' \
      -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
  fi
  if [ -d "$dir/res" ] || [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res \
  "${res_args[@]}" -I "$framework" -J "$gen" --extra-packages "$extra" \
  -F target/resources.ap_
root=$(pwd)
cat > target/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/target/resources.ap_
android_custom_package=com.weldato.animeopro
EOF
