#!/usr/bin/env bash
# Build step run by Maven at generate-sources: jetifies the pre-androidx libraries, unpacks the
# libraries' classes into target/classes, compiles and links the resources with aapt2 into
# target/resources.ap_ and the R classes, and writes Robolectric's test_config.properties.
set -euo pipefail
AAPT2=$1
FRAMEWORK=$2
T=target
mkdir -p $T/jetified $T/aapt $T/classes $T/test-libs
# Libraries whose classes or resources still name android.support.
OLD='glide-3|lib-core-3|observablescrollview|verticalviewpager|asymmetricgridview|viewpagerindicator|slidinguppanel|materialdatetimepicker|view-pager-transforms'

pairs=()
for f in $T/libs/*; do
    out=$T/jetified/$(basename "$f")
    [ -e "$out" ] && continue
    if [[ $(basename "$f") =~ $OLD ]]; then pairs+=("$f" "$out"); else cp "$f" "$out"; fi
done
if [ ${#pairs[@]} -gt 0 ]; then
    java -cp "$T/jetifier/*" build/Jetify.java "${pairs[@]}"
fi

# Classes, and for each AAR its compiled resources and its package when its code uses its R.
for f in $T/jetified/*; do
    name=$(basename "$f")
    [ -e "$T/aapt/$name.done" ] && continue
    if [[ $name == *.aar ]]; then
        dir=$T/aapt/$name.d
        rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$f" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d $T/classes -x 'META-INF/*' module-info.class > /dev/null 2>&1
        done
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            "$AAPT2" compile --dir "$dir/res" -o "$T/aapt/$name.zip"
        fi
        case $pkg in
            me.dm7.barcodescanner.*) ;;  # their R is committed with fixed ids
            *) if [ -e "$dir/classes.jar" ] && { unzip -p "$dir/classes.jar" || true; } | grep -aq "${pkg//.//}/R\\$"; then
                   echo "$pkg" > "$T/aapt/$name.pkg"
               fi ;;
        esac
        rm -rf "$dir"
    else
        unzip -qo "$f" -d $T/classes -x 'META-INF/*' module-info.class > /dev/null 2>&1
    fi
    touch "$T/aapt/$name.done"
done

for aar in $T/test-aars/*.aar; do
    unzip -p "$aar" classes.jar > $T/test-libs/$(basename "$aar" | sed 's/^[^-]*-\(.*\)-[0-9.]*\.aar$/\1/').jar
done

# The libraries' assets (the date picker's font), packaged as an app's merged assets are.
rm -rf $T/merged && mkdir -p $T/merged/assets
for f in $T/jetified/*.aar; do unzip -qo "$f" 'assets/*' -d $T/merged > /dev/null 2>&1 || true; done

rm -rf $T/aapt/app.zip $T/generated-sources/r && mkdir -p $T/generated-sources/r
"$AAPT2" compile --dir src/main/res -o $T/aapt/app.zip
extra=$(cat $T/aapt/*.pkg | sort -u | tr '\n' ':')cr.legend.internal.localization
libs=()
for z in $T/aapt/*.aar.zip; do libs+=(-R "$z"); done
"$AAPT2" link -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml --auto-add-overlay \
    --stable-ids build/stable-ids.txt --java $T/generated-sources/r --extra-packages "$extra" \
    -A $T/merged/assets -o $T/resources.ap_ "${libs[@]}" -R $T/aapt/app.zip
# The committed gng.fenvenor.pt.gng.Manifest stands; aapt2 writes a second one from the manifest.
rm -f $T/generated-sources/r/gng/fenvenor/pt/gng/Manifest.java

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=gng.fenvenor.pt.gng
PROPS
