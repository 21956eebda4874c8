#!/bin/sh
# Stand-in for the C++ test toolkit's graph renderer: Graphviz dot renders the graph file.
# Usage: graphviz.sh --format=EXT GRAPH OUT. Debian's dot has no bmp, so bmp goes through png.
format=${1#--format=}
case $format in
bmp)
	dot -Tpng "$2" -o "$3.png" && /usr/bin/convert "$3.png" "bmp:$3"
	status=$?
	rm -f "$3.png"
	exit $status ;;
*)
	exec dot -T"$format" "$2" -o "$3" ;;
esac
