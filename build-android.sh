#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) after the AARs are copied to target/aar:
# puts each AAR's classes on the class path, links the resources with aapt into R.java and
# target/resources.ap_, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")"
target=$PWD/target
aars=$target/aar-x
gen=$target/generated-sources/r
mkdir -p "$target/classes" "$aars" "$gen" "$target/test-classes/com/android/tools"

res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$aars/$name
    if [ ! -d "$dir" ]; then
        unzip -q -o "$aar" -d "$dir"
    fi
    if [ -f "$dir/classes.jar" ]; then
        # unzip exits 11 when the jar holds nothing but META-INF.
        unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d "$target/classes" 2>/dev/null || [ $? -eq 11 ]
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
    # The androidx resources clash with the support libraries' attributes.
    case "$name" in androidx.*) continue ;; esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen" --extra-packages "$extra" \
    -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.pricefull.www.omchantsmeditationhd
EOF
