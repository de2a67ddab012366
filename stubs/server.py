#!/usr/bin/env python3
"""Stand-in for the product's web servers, which cannot be had here.

A small HTTP server: it answers a GET with the file under this folder that the request's path
names, whatever the host, as text/plain. The MIDlet keeps its addresses and reaches this server
through the JVM's proxy settings (http.proxyHost, http.proxyPort); see the README.
Files: down/ver_kjava.txt, the version that 在线升级 compares, and app/software.txt, the list
that 更多推荐 shows.

    python3 stubs/server.py [port]      (port 8080 if none is given)
"""
import os
import sys
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

ROOT = os.path.dirname(os.path.abspath(__file__))


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        # Through a proxy the request names the whole address: only its path counts.
        path = urllib.parse.urlsplit(self.path).path
        name = os.path.normpath(os.path.join(ROOT, path.lstrip("/")))
        if not name.startswith(ROOT + os.sep) or not os.path.isfile(name):
            self.send_error(404)
            return
        with open(name, "rb") as f:
            body = f.read()
        self.send_response(200)
        self.send_header("Content-Type", "text/plain")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
