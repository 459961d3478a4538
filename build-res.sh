#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar, puts their classes on the class path, links the
# app's and the libraries' resources with Debian's aapt into target/res.apk, compiles R and writes
# Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/r-src
rm -rf $T/aar-x
res_args=() packages=()
for aar in $T/aar/*.aar; do
  dir=$T/aar-x/$(basename "$aar" .aar)
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d $T/classes; fi
  [ -d "$dir/res" ] || continue
  # API 31+ folders use platform attributes that the API 29 framework-res lacks.
  rm -rf "$dir"/res/*-v3[0-9]*
  # aapt 1 rejects some library XML: rewrite it into forms that it reads.
  find "$dir/res" -name '*.xml' -exec perl -0pi -e '
    s{<attr name="android:lStar"/>}{<attr format="float" name="android_lStar"/>}g;
    s{<id name=("[^"]*")\s*/>}{<item type="id" name=$1/>}g;
    s{<id name=("[^"]*")>(.*?)</id>}{<item type="id" name=$1>$2</item>}g;
    s{<attr format="[^"]*" name="(android:[^"]*)"}{<attr name="$1"}g;
    s{="\@id/}{="\@+id/}g;
    s{<dimen name=("[^"]*")>([0-9.]+%)</dimen>}{<item type="dimen" format="fraction" name=$1>$2</item>}g;
  ' {} +
  values="$dir/res/values/values.xml"
  if [ -f "$values" ] && grep -q '<macro ' "$values"; then
    # Expand each <macro> into its @macro/ uses, then drop the definitions.
    perl -0ne 'while (/<macro name="([^"]*)">(.*?)<\/macro>/g) { print "$1\t$2\n" }' "$values" > "$dir/macros"
    find "$dir/res" -name '*.xml' -exec perl -0pi -e '
      BEGIN { local $/ = "\n"; open my $m, "<", "'"$dir/macros"'"; while (<$m>) { chomp; my ($k, $v) = split /\t/, $_, 2; $macro{$k} = $v } }
      s/<macro name="[^"]*">.*?<\/macro>\s*//g;
      s{\@macro/([A-Za-z0-9_]+)}{$macro{$1}}g;
    ' {} +
  fi
  res_args+=(-S "$dir/res")
  packages+=("$(perl -ne 'print $1 if /package="([^"]*)"/' "$dir/AndroidManifest.xml")")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I $FRAMEWORK -J $T/r-src -F $T/res.apk --extra-packages "$extra"
javac -nowarn -d $T/classes $(find $T/r-src -name R.java)
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$T/res.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.beltatro.shop
EOF
