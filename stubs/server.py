#!/usr/bin/env python3
# Stands for every server the app calls (content database and media, update check, CGU/CGV pages,
# urgent message, content reports, purchase check): one local HTTP server on 127.0.0.1.
#
#   python3 stubs/server.py [port, default 8765] [work dir, default target/stub-server]
#
# At start it builds the content database from the main code's schema.sql and stubs/content/content.sql.
#   GET  /database/<root id>/<state>  the built database; its file name is in Content-Disposition
#   GET  /media/<okulus id>[?width=N] the file stubs/media/<okulus id> (served at its own size)
#   GET  /posted                      every body posted since start, as a JSON list of {path, body}
#   GET  any other path               the file stubs/www/<path> (text/html when it has no extension)
#   POST any path                     stored in <work dir>/posted.jsonl; the purchase check is refused
import hashlib
import json
import mimetypes
import os
import sqlite3
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote, urlsplit

STUBS = os.path.dirname(os.path.abspath(__file__))
ROOT = os.path.dirname(STUBS)
SCHEMA = os.path.join(ROOT, 'src/main/resources/com/garrino/learning/core/database/schema.sql')
CONTENT = os.path.join(STUBS, 'content', 'content.sql')
WWW = os.path.join(STUBS, 'www')
MEDIA = os.path.join(STUBS, 'media')
# The purchase check belongs to billing: it is recorded, then refused.
REFUSED_POSTS = ('/android/validate-purchase',)

port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
work = os.path.abspath(sys.argv[2] if len(sys.argv) > 2 else os.path.join(ROOT, 'target', 'stub-server'))
os.makedirs(work, exist_ok=True)
posted_file = os.path.join(work, 'posted.jsonl')
posted_lock = threading.Lock()


def build_database():
    path = os.path.join(work, 'content.db')
    if os.path.exists(path):
        os.remove(path)
    db = sqlite3.connect(path)
    for script in (SCHEMA, CONTENT):
        with open(script, encoding='utf-8') as f:
            db.executescript(f.read())
    db.commit()
    db.close()
    with open(path, 'rb') as f:
        version = hashlib.sha1(f.read()).hexdigest()[:10]
    return path, version


class Handler(BaseHTTPRequestHandler):

    def send_file(self, path, name=None, content_type='application/octet-stream'):
        if not os.path.isfile(path):
            self.send_error(404)
            return
        with open(path, 'rb') as f:
            data = f.read()
        self.send_response(200)
        self.send_header('Content-Type', mimetypes.guess_type(path)[0] or content_type)
        self.send_header('Content-Length', str(len(data)))
        if name:
            self.send_header('Content-Disposition', 'attachment; filename="%s"' % name)
        self.end_headers()
        self.wfile.write(data)

    def send_json(self, value):
        data = json.dumps(value).encode('utf-8')
        self.send_response(200)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        path = unquote(urlsplit(self.path).path)
        parts = [p for p in path.split('/') if p]
        if '..' in parts:
            self.send_error(404)
        elif len(parts) == 3 and parts[0] == 'database':
            self.send_file(database, 'content_%s_%s_%s.db' % (parts[1], parts[2].lower(), version))
        elif len(parts) == 2 and parts[0] == 'media':
            self.send_file(os.path.join(MEDIA, parts[1]))
        elif parts == ['posted']:
            with posted_lock, open(posted_file, encoding='utf-8') as f:
                self.send_json([json.loads(line) for line in f])
        else:
            self.send_file(os.path.join(WWW, *parts), content_type='text/html; charset=utf-8')

    def do_POST(self):
        path = urlsplit(self.path).path
        body = self.rfile.read(int(self.headers.get('Content-Length') or 0)).decode('utf-8')
        try:
            body = json.loads(body)
        except ValueError:
            pass
        with posted_lock, open(posted_file, 'a', encoding='utf-8') as f:
            f.write(json.dumps({'path': path, 'body': body}) + '\n')
        if path in REFUSED_POSTS:
            self.send_error(403)
        else:
            self.send_response(204)
            self.end_headers()


# Bound first: a second server on a port already served stops here, before touching the work dir.
server = ThreadingHTTPServer(('127.0.0.1', port), Handler)
database, version = build_database()
open(posted_file, 'w').close()
print('stub server on http://127.0.0.1:%d (work dir %s)' % (port, work), flush=True)
server.serve_forever()
