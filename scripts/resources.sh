#!/usr/bin/env bash
# Joins the unpacked AARs to the build: their classes go into target/classes, and Debian's aapt
# links src/main/res with every AAR's res into target/bible.ap_, writing R for the app and for
# each AAR's package; Robolectric finds that package through test_config.properties. Test-only
# AARs (androidx.test's monitor) go into target/test-classes.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

res_args=(-S src/main/res)
packages=()
for file in "$target"/aars/*.aar; do
    aar="${file%.aar}"
    if [ ! -d "$aar" ] || [ "$file" -nt "$aar" ]; then
        rm -rf "$aar" && unzip -qo "$file" -d "$aar"
    fi
    if [ -f "$aar/classes.jar" ]; then
        unzip -qo "$aar/classes.jar" -d "$target/classes"
    fi
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        res_args+=(-S "$aar/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
    fi
done

for file in "$target"/test-aars/*.aar; do
    unzip -qo -p "$file" classes.jar > "$target/test-aars/classes.jar"
    unzip -qo "$target/test-aars/classes.jar" -d "$target/test-classes"
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml "${res_args[@]}" -I "$framework" \
    -J "$target/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$target/bible.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$target/bible.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=tagalog.Bible
PROPS
