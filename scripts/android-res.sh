#!/usr/bin/env bash
# Unpacks AARs, compiles + links resources with Debian's aapt2 (package `aapt`, amd64 and arm64),
# pins ids from the committed R.java via --stable-ids, generates library R classes, and writes
# Robolectric's test_config.properties.
set -euo pipefail
BASE=$(cd "${1:-.}" && pwd); T="$BASE/target"; PKG=ad.virtualverse.votingmachine
FW=/usr/share/android-framework-res/framework-res.apk
MAIN="$BASE/src/main"; RJAVA="$MAIN/java/${PKG//.//}/R.java"
AAPT2="${AAPT2:-aapt2}"
command -v "$AAPT2" >/dev/null || { echo "missing aapt2: apt-get install -y aapt" >&2; exit 1; }
[ -f "$FW" ] || { echo "missing $FW: apt-get install -y android-framework-res" >&2; exit 1; }
rm -rf "$T/aar-x" "$T/flat" "$T/generated-sources/r"; mkdir -p "$T/aar-x" "$T/flat" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

# 1. unpack AARs: classes.jar (+libs/*.jar) into target/classes (main) or target/test-classes (test-only);
#    compile each main AAR's res/ into its own flat zip (no source rewriting needed for aapt2)
LIBRES=(); MATERIAL=(); LIBS=()
for scope in main test; do
  out="$T/classes"; [ $scope = test ] && out="$T/test-classes"
  for aar in "$T/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    n=$(basename "$aar" .aar); d="$T/aar-x/$n"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$out" -x 'META-INF/*' || [ $? = 11 ]; fi   # 11 = exclude pattern unmatched
    done
    if [ $scope = main ] && [ -d "$d/res" ]; then
      "$AAPT2" compile --dir "$d/res" -o "$T/flat/$n.zip"
      # -R overlays: the LAST one wins, so material (overrides appcompat) goes after the others
      case "$n" in material-*) MATERIAL=(-R "$T/flat/$n.zip");; *) LIBRES+=(-R "$T/flat/$n.zip");; esac
    fi
    if [ $scope = main ] && [ -s "$d/R.txt" ]; then LIBS+=("$d"); fi
  done
done
"$AAPT2" compile --dir "$MAIN/res" -o "$T/flat/app.zip"
ASSETS=(); [ -d "$MAIN/assets" ] && ASSETS=(-A "$MAIN/assets")
LINK=("$AAPT2" link --manifest "$MAIN/AndroidManifest.xml" -I "$FW" --auto-add-overlay --no-version-vectors
      "${LIBRES[@]}" "${MATERIAL[@]}" -R "$T/flat/app.zip")

# 2. pass 1 (no pins, <1 s): learn the real resource names (R.Theme_VM is style/Theme.VM)
"${LINK[@]}" -o "$T/pass1.ap_" --emit-ids "$T/pass1.ids"

# 3. stable ids from the committed R.java (hex or decimal; styleable skipped). Ids of R.java entries
#    with no resource are only reserved by aapt2 (never reused), so the whole R.java can be fed.
awk -v names="$T/pass1.ids" -v pkg="$PKG" '
  BEGIN { while ((getline l < names) > 0) { sub(/ = .*/, "", l); sub(/^[^:]*:/, "", l); split(l, a, "/"); k=a[2]; gsub(/[.:-]/, "_", k); real[a[1] "/" k]=a[2] } }
  /static final class/ { match($0, /class [A-Za-z_]+/); type=substr($0, RSTART+6, RLENGTH-6) }
  type != "styleable" && /static final int [A-Za-z0-9_]+ *= *(0x[0-9a-fA-F]+|[0-9]+) *;/ {
    s=$0; sub(/.*static final int /, "", s); split(s, p, /[ =;]+/); name=p[1]; v=p[2]
    id = (v ~ /^0x/) ? v : sprintf("0x%08x", v)
    if ((type "/" name) in real) name = real[type "/" name]
    else print "R." type "." name " not in res: id reserved, not assigned" > "/dev/stderr"
    printf "%s:%s/%s = %s\n", pkg, type, name, id
  }' "$RJAVA" > "$T/stable-ids.txt"

# 4. pass 2: final resources apk + R.txt with the final ids (no --java: the committed R.java is used)
"${LINK[@]}" -o "$T/resources.ap_" "${ASSETS[@]}" --stable-ids "$T/stable-ids.txt" \
  --emit-ids "$T/final.ids" --output-text-symbols "$T/R.txt"
# fail the build if a pin did not land (only entries that exist as resources are checked)
missing=$(grep -Fxvf "$T/final.ids" <(grep -Ff <(sed 's/ = .*/ = /' "$T/pass1.ids") "$T/stable-ids.txt") || true)
[ -z "$missing" ] || { echo "ids not pinned: $missing" >&2; exit 1; }

# 5. one R.java per library package, limited to the symbols in that AAR's R.txt, values from the final R.txt
for d in "${LIBS[@]}"; do
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); o="$T/generated-sources/r/${p//.//}"; mkdir -p "$o"
  awk -v pkg="$p" 'NR==FNR { want[$2 " " $3]=1; next }
    FNR==1 { print "package " pkg ";\npublic final class R {" }
    ($2 " " $3) in want {
      if ($2 != cur) { if (cur != "") print "  }"; print "  public static final class " $2 " {"; cur=$2 }
      if ($1 == "int[]") { v=$0; sub(/^[^{]*\{/, "{", v); print "    public static final int[] " $3 " = " v ";" }
      else print "    public static final int " $3 " = " $4 ";"
    }
    END { if (cur != "") print "  }"; print "}" }' "$d/R.txt" "$T/R.txt" > "$o/R.java"
done

# 6. Robolectric (binary resources): read by org.robolectric.internal.DefaultManifestFactory
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$MAIN/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
P
