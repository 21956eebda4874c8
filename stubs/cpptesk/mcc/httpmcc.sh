#!/bin/sh
# Stand-in for the C++ test toolkit's MCC server, which runs test clusters on other machines (not
# rebuilt): a small HTTP server on the given port whose page lists the configurations directory
# and the test runs directory.
# Usage: httpmcc.sh --port=PORT --confdir=DIR --cluster=NAME --testrunsdir=DIR
exec python3 -c '
import html, os, sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
args = dict(a[2:].split("=", 1) for a in sys.argv[1:] if a.startswith("--") and "=" in a)
def listing(title, path):
    names = sorted(os.listdir(path)) if os.path.isdir(path) else []
    items = "".join("<li>%s</li>" % html.escape(n) for n in names) or "<li>(none)</li>"
    return "<h2>%s: %s</h2><ul>%s</ul>" % (title, html.escape(os.path.abspath(path)), items)
class Page(BaseHTTPRequestHandler):
    def do_GET(self):
        body = ("<html><head><title>MCC %s</title></head><body><h1>MCC cluster %s</h1>%s%s</body></html>" % (
            html.escape(args.get("cluster", "")), html.escape(args.get("cluster", "")),
            listing("Configurations", args.get("confdir", ".")),
            listing("Test runs", args.get("testrunsdir", ".")))).encode()
        self.send_response(200)
        self.send_header("Content-Type", "text/html; charset=utf-8")
        self.end_headers()
        self.wfile.write(body)
    def log_message(self, format, *args):
        pass
ThreadingHTTPServer(("127.0.0.1", int(args["port"])), Page).serve_forever()
' "$@"
