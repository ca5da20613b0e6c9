#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AARs (classes onto the class path, res for aapt),
# compiles the app's and the libraries' resources with Debian's aapt into R classes and
# target/resources.ap_, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")"
T=target
APP=com.pellalor.hoel.speaker.cleaner.remove.water
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/res $T/gen $T/lstar $T/resources.ap_
mkdir -p $T/aar $T/res $T/gen $T/lstar/res/values $T/classes $T/test-classes/com/android/tools $T/tmp

# AARs: classes.jar and libs/*.jar unzipped into the class path (test-only ones into test-classes).
unpack() {
    for aar in $(tr ':' ' ' < "$1"); do
        d=$T/aar/$(basename "$aar" .aar)
        [ -d "$d" ] && continue
        unzip -qo "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
        done
    done
}
unpack $T/aars-main.txt $T/classes
unpack $T/aars-test.txt $T/test-classes

# AAR res are written for aapt2: rewrite copies into forms that aapt v1 reads.
packages=()
res_args=(-S src/main/res)
for d in $T/aar/*/; do
    name=$(basename "$d")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
    if [ ! -d "$d/res" ] || [ -z "$(ls -A "$d/res")" ]; then continue; fi
    cp -r "$d/res" "$T/res/$name"
    res_args+=(-S "$T/res/$name")
done
find $T/res -path '*/values*' -name '*.xml' -exec sed -i \
    -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
    -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' \
    -e 's|\(<attr name="android:[^"]*"\) format="[^"]*"|\1|g' \
    -e 's|<dimen name="\([^"]*\)">\([^<]*%\)</dimen>|<item type="dimen" format="fraction" name="\1">\2</item>|g' {} +
find $T/res -name '*.xml' ! -path '*/values*' -exec sed -i 's|"@id/|"@+id/|g' {} +
# aapt v1 has no <macro>: put each macro's value in place of its @macro/ references.
perl -0777 -ne 'while (/<macro name="([^"]+)">([^<]*)<\/macro>/g) { print "$1\t$2\n" }' \
    $(grep -rl '<macro ' $T/res || true) /dev/null > $T/macros.tsv
if [ -s $T/macros.tsv ]; then
    grep -rl '@macro/' $T/res | xargs perl -0777 -i -pe '
        BEGIN { local $/ = "\n"; open(M, "<", "'$T'/macros.tsv"); while (<M>) { chomp; my ($k, $v) = split /\t/; $m{$k} = $v } }
        s/<macro name="[^"]+">[^<]*<\/macro>//g; s/\@macro\/([\w.]+)/$m{$1}/g'
fi

# android:attr/lStar (API 31) is missing from the framework that aapt links against: a tiny
# second "android" package declares it with its real id.
cat > $T/lstar/AndroidManifest.xml <<'EOF'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
EOF
cat > $T/lstar/res/values/lstar.xml <<'EOF'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
EOF
aapt package -f -x -M $T/lstar/AndroidManifest.xml -S $T/lstar/res -I $FRAMEWORK -F $T/lstar/lstar.apk

extra=$(printf '%s\n' "${packages[@]}" | grep -vx "$APP" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors --max-res-version 29 \
    --min-sdk-version 21 --target-sdk-version 34 -M src/main/AndroidManifest.xml \
    -I $FRAMEWORK -I $T/lstar/lstar.apk "${res_args[@]}" --extra-packages "$extra" \
    -J $T/gen -F $T/resources.ap_ 2>&1 | grep -v '^ResourceType W' || true
[ -f $T/resources.ap_ ]
find $T/gen -name R.java > $T/r-sources.txt
javac -nowarn -encoding UTF-8 -d $T/classes @$T/r-sources.txt

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=$APP
EOF
