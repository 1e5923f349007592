#!/usr/bin/env bash
# Once per target/: puts the classes of androidx-deps.txt (type aar unless named) into
# target/classes, makes R and the resources with Debian's aapt, and points Robolectric at them.
set -euo pipefail
cd "$(dirname "$0")"
t=$PWD/target a=$PWD/target/aar m=$PWD/src/main
[ -f "$t/android.done" ] && exit 0
mkdir -p "$a" "$t/r" "$t/classes/com/android/tools"
x='<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>'
{
  echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId><version>1</version><dependencies>'
  while IFS=: read -r g n v e; do
    echo "<dependency><groupId>$g</groupId><artifactId>$n</artifactId><version>$v</version><type>${e:-aar}</type>$x</dependency>"
  done < androidx-deps.txt
  echo '</dependencies></project>'
} > "$t/deps.xml"
mvn -B -q -f "$t/deps.xml" org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies -DoutputDirectory="$a"
res=(-S "$m/res") pk=
for f in "$a"/*.jar "$a"/*.aar; do
  d=${f%.*}
  [[ $f == *.aar ]] && unzip -qo "$f" -d "$d" && f=$d/classes.jar
  for j in "$f" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$t/classes"; done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -d "$d/res" ] || [ -s "$d/R.txt" ]; then pk=$pk:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"); fi
done
# aapt v1 knows neither <id name="x"/> nor android:lStar (API 31; the framework here is API 29).
find "$a" -path '*/res/values*/*.xml' -exec sed -i -e 's/<id name="\([^"]*\)"[^>]*\/>/<item name="\1" type="id"\/>/g' \
  -e 's/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/g' {} +
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$m/AndroidManifest.xml" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/r" -F "$t/resources.ap_" --extra-packages "${pk#:}"
javac -nowarn -d "$t/classes" $(find "$t/r" -name R.java)
printf '%s\n' "android_merged_manifest=$m/AndroidManifest.xml" "android_resource_apk=$t/resources.ap_" \
  android_custom_package=com.revenuecat.purchases.ui.revenuecatui > "$t/classes/com/android/tools/test_config.properties"
touch "$t/android.done"
