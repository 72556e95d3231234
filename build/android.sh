#!/usr/bin/env bash
# Called by Maven at generate-sources. Puts each AAR's classes on the class path, links the app's
# and the AARs' resources with Debian's aapt into R classes and a resource apk for Robolectric,
# and makes the key and trust stores of the stand-in server in stubs/.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
PKG=org.obsavia.stupidsimpleweather
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/symbols

resdirs=()
for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    unzip -q -o "$aar" -d "$dir"
    # Test-only AARs (androidx.test) go on the test class path.
    case $name in monitor-*|espresso-*) out=$T/test-classes;; *) out=$T/classes;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    if [ -d "$dir/res" ]; then
        # aapt 1 does not read some aapt2-only syntax of the libraries' resources.
        find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
            -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
        find "$dir/res" -name '*.xml' -path '*/layout*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
        resdirs+=(-S "$dir/res")
    fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
    --output-text-symbols $T/symbols -F $T/resources.ap_

# Each library's R holds the symbols of its own R.txt with the values the app's link gave them.
for dir in $T/aar/*; do
    [ -s "$dir/R.txt" ] || continue
    lib=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$lib" ] && [ "$lib" != "$PKG" ] || continue
    out=$T/generated-sources/r/${lib//.//}
    mkdir -p "$out"
    awk -v pkg="$lib" '
        NR == FNR { key = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[key] = v; next }
        { key = $2 " " $3; if (!(key in val) || seen[key]++) next; lines[$2] = lines[$2] "        public static " $1 " " $3 " = " val[key] ";\n" }
        END {
            print "package " pkg ";\n\npublic final class R {"
            for (t in lines) print "    public static final class " t " {\n" lines[t] "    }"
            print "}"
        }' $T/symbols/R.txt "$dir/R.txt" > "$out/R.java"
done

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$PKG
EOF

# Key store of the stand-in server, and the trust store that the app's JVM reads.
if [ ! -f $T/stub.jks ]; then
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -dname CN=api.weather.gov \
        -ext SAN=dns:api.weather.gov,dns:radar.weather.gov,dns:api.geonames.org -validity 3650 \
        -keystore $T/stub-server.jks -storepass changeit -keypass changeit
    keytool -exportcert -alias stub -keystore $T/stub-server.jks -storepass changeit -file $T/stub.cer
    keytool -importcert -noprompt -alias stub -file $T/stub.cer -keystore $T/stub.jks -storepass changeit
fi
