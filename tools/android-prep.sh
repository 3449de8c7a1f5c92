#!/usr/bin/env bash
# Runs in generate-sources (maven-antrun-plugin <exec>), after maven-dependency-plugin copied
# every resolved AAR to target/aar/main (compile+runtime scope) and target/aar/test (test only).
#  1. unzips each AAR to target/aar/<set>/x/<name>/
#  2. unzips its classes.jar + libs/*.jar into target/classes (main) / target/test-classes (test)
#     (META-INF/services files are concatenated, duplicate classes are reported)
#  3. aapt (v1) links src/main/res + every AAR's res into target/resources.ap_ and writes
#     R.java for each AAR package into target/generated-sources/aapt; the app's own R is
#     hand-written (ids pinned by res/values/public.xml), so aapt's R for the manifest package
#     is deleted.
# usage: android-prep.sh <basedir> <build-dir> [compile-classpath] [jetifier-classpath]
set -euo pipefail
base=${1:?basedir}
target=${2:?build dir}
jar_cp=${3:-}          # the compile class path, to report classes also found in plain jars
jetifier_cp=${4:-}     # jetifier-processor and its dependencies
manifest="$base/src/main/AndroidManifest.xml"
gen="$target/generated-sources/aapt"
apk="$target/resources.ap_"
androidjar="$target/aapt/android.jar"

unpack() { # <set>: unzip every AAR; jetify (android.support -> androidx) the ones that need it
  local dir="$target/aar/$1" aar name jets=()
  rm -rf "$dir/x" "$dir/jetified"; mkdir -p "$dir/x"
  shopt -s nullglob
  for aar in "$dir"/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir/x/$name"
    case "$name" in androidx.*|com.android.support.*|android.arch.*) continue;; esac
    refs=$( { for j in "$dir/x/$name/classes.jar" "$dir/x/$name"/libs/*.jar; do unzip -p "$j"; done; \
              cat "$dir/x/$name/AndroidManifest.xml"; find "$dir/x/$name" -path '*/res/*' -name '*.xml' -exec cat {} +; } \
            2>/dev/null | grep -ac 'android[./]support[./]' || true)   # (grep -q + pipefail = SIGPIPE)
    if [ "${refs:-0}" -gt 0 ]; then
      jets+=("$aar" "$dir/jetified/$name.aar")
    fi
  done
  if [ ${#jets[@]} -gt 0 ]; then
    mkdir -p "$dir/jetified"
    java -cp "$jetifier_cp" "$base/tools/Jetify.java" "${jets[@]}"
    for ((i = 1; i < ${#jets[@]}; i += 2)); do
      name=$(basename "${jets[$i]}" .aar)
      rm -rf "$dir/x/$name"; unzip -q -o "${jets[$i]}" -d "$dir/x/$name"
      echo "android-prep: jetified $name"
    done
  fi
  shopt -u nullglob
}

explode() { # <set> <classes-dest>: classes.jar + libs/*.jar of every AAR into classes-dest
  local dir="$target/aar/$1" dest=$2 d name j
  mkdir -p "$dest"
  shopt -s nullglob
  for d in "$dir"/x/*/; do
    d=${d%/}; name=${d##*/}
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      unzip -q -o "$j" -x 'META-INF/MANIFEST.MF' 'META-INF/services/*' 'module-info.class' \
        'META-INF/versions/*' -d "$dest" 2>/dev/null || [ $? -eq 11 ]   # 11 = nothing matched
      while IFS= read -r s; do
        mkdir -p "$dest/META-INF/services"
        { unzip -p "$j" "$s"; echo; } >> "$dest/$s"
      done < <(unzip -Z1 "$j" 2>/dev/null | grep '^META-INF/services/.' || true)
      { unzip -Z1 "$j" | grep -E '\.class$|\.kotlin_module$' || true; } | sed "s|\$|\t$name/${j##*/}|" >> "$target/aar/entries.tsv"
    done
  done
  shopt -u nullglob
}

rm -f "$target/aar/entries.tsv"; touch "$target/aar/entries.tsv"
unpack main; unpack test
explode main "$target/classes"
explode test "$target/test-classes"

# classes that also sit in plain jar dependencies
IFS=: read -r -a cp_items <<< "$jar_cp"
for j in "${cp_items[@]}"; do
  case "$j" in */android-all-*) ;; *.jar) unzip -Z1 "$j" 2>/dev/null | grep -E '\.class$|\.kotlin_module$' \
      | grep -v "^META-INF/versions/\|module-info.class" | sed "s|\$|\t${j##*/}|" >> "$target/aar/entries.tsv" || true;; esac
done
dups=$(cut -f1 "$target/aar/entries.tsv" | sort | uniq -d | wc -l)
if [ "$dups" -gt 0 ]; then
  echo "android-prep: WARNING $dups class/kotlin_module entries come from more than one jar:"
  awk -F'\t' 'NR==FNR{c[$1]++; next} c[$1]>1{print $2}' "$target/aar/entries.tsv" "$target/aar/entries.tsv" \
    | sort | uniq -c | sort -rn | sed -n 1,20p
  cut -f1 "$target/aar/entries.tsv" | sort | uniq -d | sed -n '1,10s/^/    e.g. /p'
fi

# ---- aapt ----
pkg_of() { grep -o '[[:space:]]package="[^"]*"' "$1" | sed -n '1s/.*package="\([^"]*\)"/\1/p'; }
app_pkg=$(pkg_of "$manifest")
res_args=(-S "$base/src/main/res")      # left-most -S wins: the app overrides libraries
declare -A seen=(["$app_pkg"]=1) rtxt=()
extra=()
for d in "$target"/aar/main/x/*/; do
  d=${d%/}
  [ -f "$d/AndroidManifest.xml" ] || continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    # AARs are made for aapt2; make their values digestible for aapt1:
    #  <id name="x"/>                                     -> <item type="id" name="x"/>
    #  <attr format=".." name="android:x"/> in a styleable -> drop the format (aapt1: "already defined")
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e '/<attr [^>]*name="android:/ s/[[:space:]]format="[^"]*"//' {} +
    res_args+=(-S "$d/res")
  fi
  p=$(pkg_of "$d/AndroidManifest.xml")
  [ -n "$p" ] && [ "$p" != "$app_pkg" ] || continue
  if [ -f "$d/R.txt" ]; then                   # R.java from the symbols the library declares
    [ -s "$d/R.txt" ] && rtxt[$p]="${rtxt[$p]:-} $d/R.txt"
  elif [ -z "${seen[$p]:-}" ]; then            # no R.txt: let aapt write a full R for it
    seen[$p]=1; extra+=("$p")
  fi
done
extra+=("io.zalvitra.message")             # the SDK layer's R: its resources sit in src/main/res
rm -rf "$gen" "$target/aapt/R.txt"; mkdir -p "$gen"
extra_arg=()
[ ${#extra[@]} -gt 0 ] && extra_arg=(--extra-packages "$(IFS=:; echo "${extra[*]}")")
[ -d "$base/src/main/assets" ] && res_args+=(-A "$base/src/main/assets")

aapt package -f -m --auto-add-overlay --non-constant-id --no-crunch \
  -M "$manifest" -I "$androidjar" "${res_args[@]}" -J "$gen" -F "$apk" \
  --output-text-symbols "$target/aapt" "${extra_arg[@]}"

rm -f "$gen/${app_pkg//.//}/R.java"   # the app's R is committed by hand: check it instead
app_r="$base/src/main/java/${app_pkg//.//}/R.java"
[ -f "$app_r" ] && awk -f "$base/tools/check-app-r.awk" "$target/aapt/R.txt" "$app_r"
for p in "${!rtxt[@]}"; do
  mkdir -p "$gen/${p//.//}"
  # shellcheck disable=SC2086
  awk -v pkg="$p" -f "$base/tools/r-from-txt.awk" "$target/aapt/R.txt" ${rtxt[$p]} > "$gen/${p//.//}/R.java"
done
echo "android-prep: $(ls "$target"/aar/main/*.aar 2>/dev/null | wc -l) main AARs," \
  "$(ls "$target"/aar/test/*.aar 2>/dev/null | wc -l) test AARs, $(( ${#res_args[@]} / 2 )) res dirs," \
  "${#rtxt[@]} R from R.txt, ${#extra[@]} full R via --extra-packages -> $apk"
