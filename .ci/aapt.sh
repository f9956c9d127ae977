#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AARs' classes on the class path, makes R and
# the resource APK with Debian's aapt, and tells Robolectric where the app's manifest, resources
# and assets are.
set -euo pipefail
target=$1
base=$(pwd)
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
for aar in "$target"/aars/*/*.aar; do rm -rf "${aar%.aar}" && unzip -qo "$aar" -d "${aar%.aar}"; done
for jar in "$target"/aars/main/*/classes.jar; do unzip -qo "$jar" -d "$target/classes"; done
for jar in "$target"/aars/test/*/classes.jar; do unzip -qo "$jar" -d "$target/test-classes"; done
res=() packages=com.lanlato.mortgagecalculator
for aar in "$target"/aars/main/*/; do
    [ -d "$aar/res" ] && res+=(-S "$aar/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
done
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --auto-add-overlay \
    -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets \
    -F "$target/resources.ap_" -J "$target/generated-sources/r" --extra-packages "$packages"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
PROPS
