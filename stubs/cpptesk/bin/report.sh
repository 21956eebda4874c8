#!/bin/sh
# Stand-in for the C++ test toolkit's report generator: writes DIR/index.html listing the trace.
# Usage: report.sh --dest=DIR TRACE. Exits non-zero when the trace cannot be read.
dest=${1#--dest=}
trace=$2
if [ ! -f "$trace" ] || [ ! -r "$trace" ]; then
	echo "report.sh: cannot read trace $trace" >&2
	exit 2
fi
mkdir -p "$dest" || exit 3
name=$(basename "$trace")
{
	echo "<html><head><title>Report of $name</title></head><body>"
	echo "<h1>Report of $name</h1><p>$(wc -l < "$trace") trace lines</p><pre>"
	sed 's/&/\&amp;/g; s/</\&lt;/g; s/>/\&gt;/g' "$trace"
	echo "</pre></body></html>"
} > "$dest/index.html"
