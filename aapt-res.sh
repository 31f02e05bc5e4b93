#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources, from the project directory:
#   bash aapt-res.sh <project.build.directory> <path of the JDK's jar tool>
# 1. unpacks each AAR that maven-dependency-plugin copied to <target>/aar-files into <target>/aar/<name>/,
#    patching its res/values*: drops <attr name="android:lStar"/> (API 31; framework-res.apk is API 29)
#    and rewrites <id name="x"/> to <item type="id" name="x"/>, the only form aapt 1 reads;
# 2. extracts every AAR's classes.jar (and libs/*.jar) into <target>/classes, which is on both the
#    compile and the test class path (Maven puts no AAR on a class path);
# 3. links src/main/res with every AAR's res in one aapt run: R.java for the app and for each AAR's
#    package into <target>/generated-sources/r, binary resources into <target>/resources.ap_;
# 4. writes Robolectric's com/android/tools/test_config.properties into <target>/test-classes.
set -euo pipefail
target=$(cd "$1" && pwd) jar=$2
fw=/usr/share/android-framework-res/framework-res.apk
stamp=$target/classes/META-INF/aar-classes.stamp
res=(-S src/main/res) pkgs=() stale=
mkdir -p "$target/classes/META-INF" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
pkg() { tr '\n' ' ' < "$1" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p'; }
for aar in "$target"/aar-files/*.aar; do
  dir=$target/aar/$(basename "$aar" .aar)
  if [ ! -f "$dir/AndroidManifest.xml" ] || [ "$aar" -nt "$dir/AndroidManifest.xml" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && "$jar" xf "$aar")
    find "$dir" -path '*/res/values*' -name '*.xml' -exec sed -i -e '/<attr name="android:lStar"\/>/d' \
      -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' {} +
  fi
  [ "$aar" -nt "$stamp" ] && stale=1
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  pkgs+=("$(pkg "$dir/AndroidManifest.xml")")
done
if [ -n "$stale" ]; then
  for j in "$target"/aar/*/classes.jar "$target"/aar/*/libs/*.jar; do
    [ -f "$j" ] && (cd "$target/classes" && "$jar" xf "$j")
  done
  rm -f "$target/classes/META-INF/MANIFEST.MF" && touch "$stamp"
fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$fw" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$(pkg src/main/AndroidManifest.xml)
PROPS
