#!/usr/bin/env python3
"""Stand-in for an Xtream Codes server, for running and testing the app on this machine.

Usage: python3 stubs/xtream/server.py PORT [catalogue.json]

Answers /player_api.php from the catalogue file (default: catalogue.json beside this script):
no action gives the account (user_info + server_info; wrong credentials give {"user_info":{"auth":0}}),
and the actions get_live_categories, get_vod_categories, get_series_categories, get_live_streams,
get_vod_streams, get_series (all, or one category_id), get_series_info (series_id) and
get_vod_info (vod_id). It serves the stream URLs /live|movie|series/<user>/<pass>/<id>.<ext> with a
short WAV tone made at start, and /images/<rrggbb>.png as solid-colour PNGs. Python 3 stdlib only.
"""
import io
import json
import math
import os
import re
import struct
import sys
import time
import wave
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

STARTED = int(time.time())


def make_wav(seconds=120, rate=8000, freq=440):
    """A mono 16-bit PCM tone: the media file every stream URL serves."""
    buf = io.BytesIO()
    with wave.open(buf, "wb") as w:
        w.setnchannels(1)
        w.setsampwidth(2)
        w.setframerate(rate)
        frames = b"".join(
            struct.pack("<h", int(8000 * math.sin(2 * math.pi * freq * i / rate)))
            for i in range(seconds * rate))
        w.writeframes(frames)
    return buf.getvalue()


def make_png(rgb, width=120, height=180):
    """A solid-colour RGB PNG."""
    row = b"\x00" + bytes(rgb) * width
    raw = row * height

    def chunk(kind, data):
        return (struct.pack(">I", len(data)) + kind + data
                + struct.pack(">I", zlib.crc32(kind + data) & 0xFFFFFFFF))

    return (b"\x89PNG\r\n\x1a\n"
            + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw, 9))
            + chunk(b"IEND", b""))


class Catalogue:
    def __init__(self, path):
        with open(path, encoding="utf-8") as f:
            self.data = json.load(f)

    def user(self, username, password):
        for u in self.data.get("users", []):
            if u.get("username") == username and u.get("password") == password:
                return u
        return None

    def stream_ids(self, kind):
        """Playable ids per URL kind (live / movie / series episodes)."""
        if kind == "live":
            return {str(s["stream_id"]) for s in self.data.get("live_streams", [])}
        if kind == "movie":
            return {str(s["stream_id"]) for s in self.data.get("vod_streams", [])}
        ids = set()
        for s in self.data.get("series", []):
            for eps in s.get("seasons", {}).values():
                ids.update(str(e["id"]) for e in eps)
        return ids


class Handler(BaseHTTPRequestHandler):
    server_version = "XtreamStub/1.0"
    catalogue = None
    media = b""

    def log_message(self, fmt, *args):
        sys.stderr.write("%s %s\n" % (self.address_string(), fmt % args))

    # ---- helpers --------------------------------------------------------------------------
    def base_url(self):
        return "http://" + (self.headers.get("Host") or "127.0.0.1:%d" % self.server.server_port)

    def abs_url(self, path):
        if not path:
            return ""
        return path if "://" in path else self.base_url() + path

    def send_json(self, obj, code=200):
        body = json.dumps(obj).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def send_bytes(self, data, content_type):
        start, end, code = 0, len(data) - 1, 200
        m = re.match(r"bytes=(\d*)-(\d*)$", self.headers.get("Range", "").strip())
        if m and (m.group(1) or m.group(2)):
            if m.group(1):
                start = int(m.group(1))
                if m.group(2):
                    end = min(int(m.group(2)), end)
            else:
                start = max(0, len(data) - int(m.group(2)))
            if start >= len(data):
                self.send_response(416)
                self.send_header("Content-Range", "bytes */%d" % len(data))
                self.send_header("Content-Length", "0")
                self.end_headers()
                return
            code = 206
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Accept-Ranges", "bytes")
        self.send_header("Content-Length", str(end - start + 1))
        if code == 206:
            self.send_header("Content-Range", "bytes %d-%d/%d" % (start, end, len(data)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(data[start:end + 1])

    def not_found(self):
        self.send_response(404)
        self.send_header("Content-Length", "0")
        self.end_headers()

    # ---- routes ---------------------------------------------------------------------------
    def do_HEAD(self):
        self.do_GET()

    def do_GET(self):
        url = urlparse(self.path)
        path = url.path
        if path in ("/player_api.php", "/player_api.php/"):
            return self.player_api({k: v[0] for k, v in parse_qs(url.query).items()})
        m = re.match(r"^/(live|movie|series)/([^/]+)/([^/]+)/([^/.]+)(?:\.(\w+))?$", path)
        if m:
            return self.stream(*m.groups())
        m = re.match(r"^/images/([0-9a-fA-F]{6})\.png$", path)
        if m:
            h = m.group(1)
            return self.send_bytes(make_png((int(h[0:2], 16), int(h[2:4], 16), int(h[4:6], 16))), "image/png")
        self.not_found()

    def stream(self, kind, username, password, stream_id, ext):
        if self.catalogue.user(username, password) is None:
            self.send_response(403)
            self.send_header("Content-Length", "0")
            self.end_headers()
            return
        if stream_id not in self.catalogue.stream_ids(kind):
            return self.not_found()
        self.send_bytes(self.media, "audio/wav")

    def player_api(self, q):
        cat = self.catalogue
        data = cat.data
        user = cat.user(q.get("username", ""), q.get("password", ""))
        if user is None:
            return self.send_json({"user_info": {"auth": 0}})
        action = q.get("action", "")
        category = q.get("category_id")
        if action == "":
            return self.send_json(self.account(user))
        if action in ("get_live_categories", "get_vod_categories", "get_series_categories"):
            key = action[len("get_"):]
            return self.send_json([
                {"category_id": str(c["category_id"]), "category_name": c["category_name"], "parent_id": 0}
                for c in data.get(key, [])])
        if action == "get_live_streams":
            return self.send_json([self.live_row(i, s) for i, s in enumerate(data.get("live_streams", []))
                                   if category is None or str(s.get("category_id")) == category])
        if action == "get_vod_streams":
            return self.send_json([self.vod_row(i, s) for i, s in enumerate(data.get("vod_streams", []))
                                   if category is None or str(s.get("category_id")) == category])
        if action == "get_series":
            return self.send_json([self.series_row(i, s) for i, s in enumerate(data.get("series", []))
                                   if category is None or str(s.get("category_id")) == category])
        if action == "get_series_info":
            for s in data.get("series", []):
                if str(s["series_id"]) == q.get("series_id"):
                    return self.send_json(self.series_info(s))
            return self.send_json([])
        if action == "get_vod_info":
            for s in data.get("vod_streams", []):
                if str(s["stream_id"]) == q.get("vod_id"):
                    return self.send_json(self.vod_info(s))
            return self.send_json([])
        return self.send_json([])

    # ---- answers --------------------------------------------------------------------------
    def account(self, user):
        now = int(time.time())
        host = (self.headers.get("Host") or "127.0.0.1").split(":")[0]
        return {
            "user_info": {
                "username": user["username"],
                "password": user["password"],
                "message": "",
                "auth": 1,
                "status": user.get("status", "Active"),
                "exp_date": str(STARTED + int(user.get("exp_days", 30)) * 86400),
                "is_trial": str(user.get("is_trial", "0")),
                "active_cons": str(user.get("active_cons", "0")),
                "created_at": str(STARTED - 86400 * 100),
                "max_connections": str(user.get("max_connections", "1")),
                "allowed_output_formats": ["m3u8", "ts"],
            },
            "server_info": {
                "url": host,
                "port": str(self.server.server_port),
                "https_port": "",
                "server_protocol": "http",
                "rtmp_port": "",
                "timezone": "UTC",
                "timestamp_now": now,
                "time_now": time.strftime("%Y-%m-%d %H:%M:%S", time.gmtime(now)),
            },
        }

    def live_row(self, i, s):
        return {"num": i + 1, "name": s["name"], "stream_type": "live", "stream_id": s["stream_id"],
                "stream_icon": self.abs_url(s.get("stream_icon")), "epg_channel_id": s.get("epg_channel_id", ""),
                "added": s.get("added", ""), "category_id": s.get("category_id"), "custom_sid": "",
                "tv_archive": 0, "direct_source": "", "tv_archive_duration": 0}

    def vod_row(self, i, s):
        rating = s.get("rating", "")
        return {"num": i + 1, "name": s["name"], "stream_type": "movie", "stream_id": s["stream_id"],
                "stream_icon": self.abs_url(s.get("stream_icon")), "rating": rating,
                "rating_5based": round(float(rating or 0) / 2, 1), "year": s.get("year", ""),
                "added": s.get("added", ""), "category_id": s.get("category_id"),
                "container_extension": s.get("container_extension", "mp4"), "custom_sid": "", "direct_source": ""}

    def series_row(self, i, s):
        rating = s.get("rating", "")
        return {"num": i + 1, "name": s["name"], "series_id": s["series_id"], "cover": self.abs_url(s.get("cover")),
                "plot": s.get("plot", ""), "cast": s.get("cast", ""), "director": s.get("director", ""),
                "genre": s.get("genre", ""), "releaseDate": s.get("releaseDate", ""),
                "last_modified": s.get("last_modified", ""), "rating": rating,
                "rating_5based": round(float(rating or 0) / 2, 1),
                "backdrop_path": [self.abs_url(s["backdrop"])] if s.get("backdrop") else [],
                "youtube_trailer": "", "episode_run_time": "10", "category_id": s.get("category_id")}

    def series_info(self, s):
        info = self.series_row(0, s)
        info.pop("num", None)
        seasons, episodes = [], {}
        for key in sorted(s.get("seasons", {}), key=lambda k: int(k) if k.isdigit() else 1 << 30):
            eps = s["seasons"][key]
            seasons.append({"season_number": int(key) if key.isdigit() else key, "name": "Season %s" % key,
                            "episode_count": len(eps), "cover": self.abs_url(s.get("cover")), "air_date": ""})
            episodes[key] = [
                {"id": str(e["id"]), "episode_num": e.get("episode_num", n + 1), "title": e.get("title", ""),
                 "container_extension": e.get("container_extension", "mp4"),
                 "info": {"movie_image": self.abs_url(e.get("image") or s.get("cover")), "plot": e.get("plot", ""),
                          "air_date": e.get("air_date", ""), "releasedate": e.get("air_date", ""),
                          "duration_secs": 10, "duration": "00:00:10"},
                 "custom_sid": "", "added": s.get("last_modified", ""), "season": int(key) if key.isdigit() else key,
                 "direct_source": ""}
                for n, e in enumerate(eps)]
        return {"seasons": seasons, "info": info, "episodes": episodes}

    def vod_info(self, s):
        secs = int(s.get("duration_secs", 10))
        return {
            "info": {"movie_image": self.abs_url(s.get("stream_icon")), "name": s["name"], "plot": s.get("plot", ""),
                     "cast": s.get("cast", ""), "director": s.get("director", ""), "genre": s.get("genre", ""),
                     "releasedate": s.get("releasedate", ""), "rating": s.get("rating", ""),
                     "backdrop_path": [self.abs_url(s.get("stream_icon"))] if s.get("stream_icon") else [],
                     "duration_secs": secs, "duration": time.strftime("%H:%M:%S", time.gmtime(secs))},
            "movie_data": {"stream_id": s["stream_id"], "name": s["name"], "added": s.get("added", ""),
                           "category_id": s.get("category_id"),
                           "container_extension": s.get("container_extension", "mp4"),
                           "custom_sid": "", "direct_source": ""},
        }


def main():
    if len(sys.argv) < 2:
        sys.exit("usage: python3 server.py PORT [catalogue.json]")
    port = int(sys.argv[1])
    path = sys.argv[2] if len(sys.argv) > 2 else os.path.join(os.path.dirname(os.path.abspath(__file__)), "catalogue.json")
    Handler.catalogue = Catalogue(path)
    Handler.media = make_wav()
    httpd = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("Xtream stub on http://127.0.0.1:%d (catalogue %s)" % (port, path), flush=True)
    try:
        httpd.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
