#!/usr/bin/env python3
"""Stand-in for the app maker's backend (the account and licence server behind ApexBackend)
and for the DNS-over-HTTPS lookups of BackendAddresses. It always refuses:

- every backend request (POST .../api/index.php?endpoint=provider/...) gets HTTP 403 with
  {"success": false, "message": "..."}, which ApexBackend turns into
  BackendException(refused = true);
- every DNS lookup (GET /resolve or /dns-query ?name=...&type=TXT) gets a DNS-JSON answer with
  Status 5 (REFUSED) and no Answer, so no signed host list is ever offered.

It holds no keys and signs nothing. Usage: python3 stubs/backend/server.py [PORT] (default 8790),
listening on 127.0.0.1 only; the app reaches it through BackendAddresses.BASE_ADDRESS
(system property apex.backend, default http://127.0.0.1:8790).
"""
import json
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

REFUSAL = {"success": False, "message": "Access refused", "provider": None}


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def send_json(self, code, payload, content_type="application/json; charset=utf-8"):
        body = json.dumps(payload).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        url = urlsplit(self.path)
        if url.path in ("/resolve", "/dns-query"):
            query = parse_qs(url.query)
            name = query.get("name", [""])[0]
            self.send_json(200, {
                "Status": 5,
                "TC": False, "RD": True, "RA": True, "AD": False, "CD": False,
                "Question": [{"name": name, "type": 16}],
            }, "application/dns-json")
        else:
            self.send_json(403, REFUSAL)

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        if length:
            self.rfile.read(length)
        self.send_json(403, REFUSAL)

    def log_message(self, fmt, *args):
        sys.stderr.write("backend stand-in: " + (fmt % args) + "\n")


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8790
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("backend stand-in refusing on http://127.0.0.1:%d" % port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
