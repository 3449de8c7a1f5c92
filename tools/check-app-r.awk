# Fails when a field of the hand-written app R.java differs from the id aapt gave the resource
# (fields whose resource the app does not ship are only counted).
# usage: awk -f check-app-r.awk <full R.txt> <src/main/java/.../R.java>
function num(s,   i, c, n) {
  if (s ~ /^0[xX]/) { n = 0; s = tolower(substr(s, 3))
    for (i = 1; i <= length(s); i++) { c = index("0123456789abcdef", substr(s, i, 1)) - 1; n = n * 16 + c }
    return n }
  return s + 0
}
FNR == NR { if ($1 == "int") id[$2 " " $3] = num($4); next }
/class [A-Za-z_]+/ { match($0, /class [A-Za-z_]+/); cls = substr($0, RSTART + 6, RLENGTH - 6) }
/static (final )?int [A-Za-z0-9_]+ *= *(0[xX][0-9a-fA-F]+|[0-9]+) *;/ {
  line = $0; sub(/.*static (final )?int /, "", line); split(line, p, /[ =;]+/)
  k = cls " " p[1]
  if (!(k in id)) { absent++; next }           # a field whose resource the app does not ship
  checked++
  if (id[k] != num(p[2])) { printf "app R: %s is %s in R.java but 0x%08x in resources.ap_ (pin it in public.xml)\n", k, p[2], id[k] > "/dev/stderr"; bad++ }
}
END { if (bad) exit 1; print "android-prep: hand-written R ok (" checked " ids checked, " absent + 0 " not shipped)" }
