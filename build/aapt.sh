#!/usr/bin/env bash
# Build step run by Maven before compile: puts the unpacked AARs' classes on the class path and
# makes every R class with Debian's aapt, then tells Robolectric where the binary resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
res=(); pkgs=()
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
for aar in $t/aars/*.aar; do
    a=${aar%.aar}/
    [ -d "$a" ] || unzip -qo "$aar" -d "$a"
    for j in "$a"classes.jar "$a"libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d $t/classes; fi
    done
    if [ -d "$a"res ]; then
        # This aapt rejects <id name="x"/> in values files.
        { grep -rl '<id name=' "$a"res || true; } | xargs -r sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g'
        res+=(-S "$a"res)
    fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$a"AndroidManifest.xml | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/itcntv.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_resource_apk=$PWD/$t/itcntv.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=app.quarivio.itcntv
END
