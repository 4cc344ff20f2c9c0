#!/usr/bin/env bash
# Turns the AARs that maven-dependency-plugin copied into target/aar/{main,test} into
# what plain Maven can use (run by exec-maven-plugin in generate-sources):
#   1. every AAR's classes.jar (+ libs/*.jar) unpacked into target/classes (test-only AARs into
#      target/test-classes), so kotlinc, javac and surefire have them on their class paths;
#   2. one Debian `aapt package` run (API 29 framework-res.apk) over src/main/res + every AAR's
#      res: R.java for the manifest package and EXTRA_APP_PACKAGES (same ids), the binary
#      resource APK target/resources.ap_ and target/R.txt; then, from R.txt, an R class for every
#      library package (only that library's symbols, as AGP does);
#   3. com/android/tools/test_config.properties on the test class path: tells Robolectric where
#      the manifest and the resource APK are.
# Needs: unzip, aapt, android-framework-res (apt-get install unzip aapt android-framework-res).
# Usage: android-res.sh BASEDIR [EXTRA_APP_PACKAGES, colon separated]
set -euo pipefail

base=$(cd "$1" && pwd)
extra_app_pkgs=${2:-}
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

t=${ANDROID_RES_TARGET:-$base/target}   # another output dir lets a second run go on beside Maven's
aar_main=${AAR_DIR:-$base/target/aar}/main
aar_test=${AAR_DIR:-$base/target/aar}/test
work=$t/aar-unpacked
gen_r=$t/generated-sources/r
gen_res=$t/generated-res
apk=$t/resources.ap_
classes=$t/classes
test_classes=$t/test-classes

command -v aapt >/dev/null || { echo "android-res.sh: aapt not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
command -v unzip >/dev/null || { echo "android-res.sh: unzip not found (apt-get install unzip)" >&2; exit 1; }
[ -f "$framework" ] || { echo "android-res.sh: $framework missing (apt-get install android-framework-res)" >&2; exit 1; }

# target/classes and target/test-classes are rebuilt from scratch every time, so that classes
# of an AAR that left the dependency graph never linger (kotlinc/javac recompile all anyway).
rm -rf "$work" "$gen_r" "$gen_res" "$classes" "$test_classes"
mkdir -p "$work" "$gen_r" "$gen_res/values" "$classes" "$test_classes" "$test_classes/com/android/tools"
app_pkg=$(grep -o 'package="[^"]*"' "$base/src/main/AndroidManifest.xml" | head -1 | cut -d'"' -f2)

# unpack_classes AAR_DIR DEST: classes.jar + libs/*.jar of every AAR in AAR_DIR into DEST
unpack_classes() {
  local dir=$1 dest=$2 f n d j
  [ -d "$dir" ] || return 0
  for f in "$dir"/*.aar; do
    [ -e "$f" ] || continue
    n=$(basename "$f" .aar); d=$work/$n
    mkdir -p "$d"
    unzip -q -o "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$dest"
    done
  done
  rm -f "$dest/META-INF/MANIFEST.MF"
  return 0
}
unpack_classes "$aar_main" "$classes"
unpack_classes "$aar_test" "$test_classes"

# Resource dirs: the app's own first (highest priority), then every AAR's.
res_args=(-S "$base/src/main/res")
for d in "$work"/*/; do
  d=${d%/}
  [ -f "$d/AndroidManifest.xml" ] || continue
  if [ -d "$d/res" ]; then
    # aapt v1 / API 29 cannot take what AAPT2-era AARs contain; rewrite it the way AAPT2 reads it:
    #  - drop -v30+ qualifier dirs (they reference API 30+ framework resources: @android:color/system_*)
    for q in "$d"/res/*; do
      [[ $(basename "$q") =~ -v(3[0-9]|[4-9][0-9])($|-) ]] && rm -rf "$q"
    done
    #  - <id name="x"/>                 -> <item type="id" name="x"/>
    #  - <attr format=".." name="android:x"/> -> <attr name="android:x"/> (no redefinition of framework attrs)
    #  - <dimen name="x">30%</dimen>      -> <item name="x" type="dimen">30%</item>
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<id name="([^"]*)">[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
      -e 's#<dimen name="([^"]*)">([^<]*%)</dimen>#<item name="\1" type="dimen">\2</item>#g' {} +
    res_args+=(-S "$d/res")
  fi
done

# Numeric ids keep the values the first commit gives in obvalin/agent/sdk/R$id.java (aapt v1
# honours <public> ids; R$id.java itself stays out of javac as the duplicate of the generated R.id).
{
  echo '<resources>'
  sed -nE 's#^[[:space:]]*public static final int ([A-Za-z0-9_]+) = ([0-9]+);#\1 \2#p' \
    "$base/src/main/java/obvalin/agent/sdk/R\$id.java" | tee "$t/public-ids.txt" |
    while read -r n v; do printf '  <item type="id" name="%s"/>\n  <public type="id" name="%s" id="0x%08x"/>\n' "$n" "$n" "$v"; done
  echo '</resources>'
} > "$gen_res/values/public-ids.xml"
# aapt v1 resolves '@id/x' only if x is declared before use; AAPT2 does not care. Declare every id
# that public-ids.xml does not declare already.
{
  echo '<resources>'
  grep -rhoE '@\+?id/[A-Za-z0-9_.]+' "$base/src/main/res" "$work"/*/res 2>/dev/null \
    | sed -E 's#@\+?id/##' | sort -u | comm -23 - <(cut -d' ' -f1 "$t/public-ids.txt" | sort) | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'
} > "$gen_res/values/aapt-ids.xml"
res_args+=(-S "$gen_res")

# AAR assets (libphonenumber's metadata) and the app's own go into one assets dir of the resource APK.
assets=$t/merged-assets
rm -rf "$assets"; mkdir -p "$assets"
for d in "$work"/*/assets "$base/src/main/assets"; do
  if [ -d "$d" ]; then cp -r "$d"/. "$assets"/; fi
done

# One aapt run: R.java for the manifest package and the extra app packages (same ids),
# the binary resource table + compiled manifest/xml (resources.ap_), and R.txt (all symbols).
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -I "$framework" \
  -A "$assets" \
  "${res_args[@]}" \
  ${extra_app_pkgs:+--extra-packages "$extra_app_pkgs"} \
  -J "$gen_r" \
  --output-text-symbols "$t" \
  -F "$apk"

# Library R classes the way AGP makes them: the symbols in the library's own R.txt that the
# app's table has, with the app's final ids (a full R per library would be ~2.5 MB of Java each).
# A library's R.txt also lists symbols of the dependency versions it was built against; those
# missing from the app's table are dropped, as AGP does.
for d in "$work"/*/; do
  d=${d%/}
  [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ] || continue
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] || continue
  out=$gen_r/${p//.//}
  [ -f "$out/R.java" ] && continue        # an app package of the same name already has the full R
  mkdir -p "$out"
  awk -v pkg="$p" '
    NR == FNR { v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[$2 " " $3] = v; next }
    {
      k = $2 " " $3
      if (!(k in val)) next
      if (!($2 in seen)) { seen[$2] = 1; order[++n] = $2 }
      body[$2] = body[$2] "    public static final " $1 " " $3 " = " val[k] ";\n"
    }
    END {
      print "package " pkg ";\n\npublic final class R {"
      for (i = 1; i <= n; i++) { printf "  public static final class %s {\n%s  }\n", order[i], body[order[i]] }
      print "}"
    }' "$t/R.txt" "$d/R.txt" > "$out/R.java"
done

cat > "$test_classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$apk
android_merged_assets=$assets
android_custom_package=$app_pkg
EOF
echo "android-res.sh: $(find "$gen_r" -name R.java | wc -l) R classes, $(du -h "$apk" | cut -f1) resource APK"
