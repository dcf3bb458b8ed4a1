#!/usr/bin/env bash
# Build step that Maven runs (maven-antrun, generate-sources): unpacks the AARs (their classes into
# target/classes), makes R and the resource package with Debian's aapt, writes the config that
# Robolectric reads, and makes the stand-in server's self-signed certificate (stubs/server).
set -euo pipefail
target=$1 keystore=$2 password=$3
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res=()
for aar in "$target"/aars/*.aar; do
    dir="$target/aar/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
    done
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
done
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages androidx.appcompat:androidx.core:androidx.coordinatorlayout:androidx.recyclerview:androidx.transition:com.google.android.material:com.google.zxing.client.android
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$target/assets
android_custom_package=com.dalrero.fakturpajak
PROPS
mkdir -p "$target/assets"
rm -f "$keystore"
keytool -genkeypair -keystore "$keystore" -storetype JKS -storepass "$password" -keypass "$password" -alias stub \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.example \
    -ext SAN=dns:api.example,dns:api.invoiceapp.example,dns:api.invoice-sync.example,dns:localhost 2>/dev/null
