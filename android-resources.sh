#!/usr/bin/env bash
# Run by Maven at generate-sources. Unpacks the AARs that copy-dependencies left in target/aar, puts
# their classes on the compile (target/classes) or test (target/test-classes) class path, links the
# app's and the AARs' resources with Debian's aapt into R sources and target/resources.ap_, and tells
# Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/target"
framework=/usr/share/android-framework-res/framework-res.apk
resources=(-S ../src/main/res)
packages=()
mkdir -p aar/unpacked classes generated-sources/r test-classes/com/android/tools
for aar in aar/*/*.aar; do
    unpacked=aar/unpacked/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$unpacked"
    case "$aar" in
        aar/test/*) classes=test-classes ;;
        *) classes=classes ;;
    esac
    if [ -f "$unpacked/classes.jar" ]; then
        unzip -qo "$unpacked/classes.jar" -d "$classes"
    fi
    if [ -d "$unpacked/res" ]; then
        resources+=(-S "$unpacked/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$unpacked/AndroidManifest.xml" | head -n 1)")
    fi
done
extra_packages=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml "${resources[@]}" -I "$framework" \
    --extra-packages "$extra_packages" -J generated-sources/r -F resources.ap_
cat > test-classes/com/android/tools/test_config.properties <<PROPERTIES
android_merged_manifest=$(realpath ../src/main/AndroidManifest.xml)
android_resource_apk=$(realpath resources.ap_)
android_custom_package=net.selraria.cubilete
PROPERTIES
