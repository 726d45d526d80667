#!/usr/bin/env bash
# The Android steps Maven has no plugin for: puts the AARs' classes on the class path, compiles and
# links the resources with aapt2 (the committed R.java's ids go to the compiled resources), writes
# Robolectric's test config, and makes the stand-in backend's TLS key and trust store.
set -euo pipefail
framework=$1
t=target
rm -rf "$t/aar" "$t/aapt" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/aapt/compiled" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"

overlays=() packages=()
for aar in "$t"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar/$name
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$t/classes"
    done
    packages+=(--extra-packages "$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    if [ -d "$dir/res" ]; then
        aapt2 compile --dir "$dir/res" -o "$t/aapt/compiled/$name.zip"
        overlays+=(-R "$t/aapt/compiled/$name.zip")
    fi
done
aapt2 compile --dir src/main/res -o "$t/aapt/compiled/app.zip"

# "com.lantania.ludochampion:TYPE/NAME = 0x7f...", from R.java; style names have '.' where R.java has '_'.
awk '/static final class/ { type = $5 }
     /public static int/ { id = $6; sub(/;/, "", id); name = $4; if (type == "style") gsub(/_/, ".", name);
                           print "com.lantania.ludochampion:" type "/" name " = " id }' \
    src/main/java/com/lantania/ludochampion/R.java > "$t/aapt/stable-ids.txt"

aapt2 link -o "$t/aapt/resources.apk" -I "$framework" --manifest src/main/AndroidManifest.xml \
    --auto-add-overlay --stable-ids "$t/aapt/stable-ids.txt" --java "$t/generated-sources/r" \
    "${packages[@]}" "${overlays[@]}" -R "$t/aapt/compiled/app.zip"
# The app's own R is the committed one.
rm -f "$t/generated-sources/r/com/lantania/ludochampion/R.java"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/aapt/resources.apk
android_custom_package=com.lantania.ludochampion
PROPS

tls=$t/stub-tls
if [ ! -f "$tls/truststore.p12" ]; then
    mkdir -p "$tls"
    san=$(awk '{ for (i = 2; i <= NF; i++) printf "dns:%s,", $i }' stubs/hosts)dns:localhost
    keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=backend \
        -ext "SAN=$san" -keystore "$tls/backend.p12" -storetype PKCS12 -storepass changeit -keypass changeit
    keytool -exportcert -alias backend -keystore "$tls/backend.p12" -storepass changeit -file "$tls/backend.crt"
    keytool -importcert -noprompt -alias backend -file "$tls/backend.crt" -keystore "$tls/truststore.p12" \
        -storetype PKCS12 -storepass changeit
fi
