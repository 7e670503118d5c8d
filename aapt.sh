#!/bin/bash
# Run by exec-maven-plugin (generate-sources) with the ':'-separated AAR paths from dependency:build-classpath.
#  1. unpacks each AAR into target/aar/NAME and its classes.jar (+ libs/*.jar) into target/classes
#  2. rewrites what Debian's aapt v1 + API-29 framework-res reject (aapt2-only syntax, API 30+ bits)
#  3. builds the bundled club.db and workoutlog.db from src/main/sql into target/assets (and their download zips),
#     next to the plain files of stubs/server/data that the stand-in backend serves
#  4. compiles app res + all AAR res into target/resources.ap_, R.java for the app and every library package
#  5. tells Robolectric where they are: com/android/tools/test_config.properties on the test class path
set -euo pipefail
command -v aapt >/dev/null && command -v unzip >/dev/null && command -v sqlite3 >/dev/null &&
  [ -f /usr/share/android-framework-res/framework-res.apk ] ||
  { echo "aapt.sh: needs: apt-get install aapt android-framework-res unzip sqlite3" >&2; exit 1; }
T=$PWD/target
rm -rf "$T/aar" "$T/generated-sources/r" "$T/assets"; mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/assets"
res=(); pkgs=(com.garrorex.lafitnesslib com.rensavia.graphview com.rensavia.scanfragment)
IFS=: read -ra aars <<< "$1"
for aar in "${aars[@]}"; do
  [[ $aar == *.aar ]] || continue
  d=$T/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi; done
  # a library's code reads its own R class whenever its R.txt is non-empty (even without a res/ dir)
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n '/package="/{s/.*package="\([^"]*\)".*/\1/p;q}' "$d/AndroidManifest.xml")"); fi
  [ -d "$d/res" ] || continue
  res+=(-S "$d/res")
  find "$d/res" -maxdepth 1 -regex '.*-v[3-9][0-9]' -exec rm -rf {} +   # API 30+ overrides (@android:color/system_*...)
  find "$d/res" -name '*.xml' -print0 | D=$d xargs -0r perl -i -pe '
    BEGIN { for (glob(qq{"$ENV{D}/res/values"*/*.xml})) { open F, $_; while (<F>) { $m{$1} = $2 while /<macro name="([^"]+)">([^<]*)<\/macro>/g } } }
    s/\s*<macro name="[^"]+">[^<]*<\/macro>//g; s/\@macro\/(\w+)/$m{$1}/g;              # inline aapt2 macros
    s/<id name=("[^"]+")\s*\/>/<item type="id" name=$1\/>/g;                           # <id/> -> <item type="id"/>
    s/<dimen name="([^"]+)">([^<]+%)<\/dimen>/<item name="$1" type="dimen" format="fraction">$2<\/item>/g;
    s/<attr (?:format="[^"]*" )?name="(android:[^"]+)"(?: format="[^"]*")?/<attr name="$1"/g;  # no re-typing android attrs
    s/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/g;    # API 31 attr: keep the R field
    s/ android:lStar="[^"]*"//g;
    s/"\@id\//"\@+id\//g if $ARGV !~ m{/values[^/]*/};                                 # forward id references'
done
mkdir -p "$T/backend-data"
cp -r stubs/server/data/. "$T/backend-data/"   # plain files the stand-in backend serves under /Data/
if [ -d src/main/assets ]; then cp -r src/main/assets/. "$T/assets/"; fi   # the app's own assets (fonts)
for db in club workoutlog postalcode; do sqlite3 "$T/assets/$db.db" < src/main/sql/$db.sql; done   # bundled databases
for db in club workoutlog; do (cd "$T/assets" && jar cfM "$T/backend-data/$db.zip" $db.db); done   # the stand-in serves their downloads
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk -A "$T/assets" \
  -S src/main/res "${res[@]}" -J "$T/generated-sources/r" -F "$T/resources.ap_"
mkdir -p "$T/test-classes/com/android/tools"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" \
  > "$T/test-classes/com/android/tools/test_config.properties"
