#!/usr/bin/env bash
# Called by the pom (generate-sources), after dependency:copy-dependencies put every AAR in target/aar/.
# The build folder (target) is its argument.
# 1. unpacks each AAR to target/aar/<name>/ and its classes.jar (+ libs/*.jar) into target/classes
#    (which is on both the compile and the test class path);
# 2. runs Debian's aapt over the app's res and every AAR's res: the app's R.java and one resource APK
#    (target/resources.ap_) that Robolectric loads; 3. writes an R class for every library package.
set -euo pipefail
T=${1:-target} A=${1:-target}/aar
res=() pkgs=()
for f in "$A"/*.aar; do
  d=${f%.aar}
  rm -rf "$d" && unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"   # keep META-INF/*.kotlin_module: kotlinc needs them
  done
  if [ -d "$d/res" ]; then
    # aapt v1 dialect: <id name=x/> -> <item type="id" name=x/>; no format= on android: attrs in styleables;
    # ids used before they are declared: "@id/x" -> "@+id/x"
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g' {} +
    res+=(-S "$d/res")
  fi
  pkgs+=("$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
G=$T/generated-sources/r; rm -rf "$G"; mkdir -p "$G"
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-crunch \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$G" -F "$T/resources.ap_"
# Library R classes: tiny subclasses of the app's R classes (the JVM finds static fields in superclasses),
# instead of aapt --extra-packages, which writes a full copy of R.java for every library package.
app=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
appR=$G/${app//.//}/R.java
sed -i 's/public static final class /public static class /' "$appR"
types=$(sed -n 's/^ *public static class \([a-z]*\) {.*/\1/p' "$appR")
for p in $(printf '%s\n' "${pkgs[@]}" | sort -u); do
  [ "$p" = "$app" ] && continue
  mkdir -p "$G/${p//.//}"
  { echo "package $p; public final class R {"
    for t in $types; do echo "  public static final class $t extends $app.R.$t {}"; done
    echo "}"; } > "$G/${p//.//}/R.java"
done
