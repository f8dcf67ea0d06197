#!/usr/bin/env python3
"""Stand-in for the app's two servers, in one small program (python3's standard library alone).

Update server (HTTP Basic auth against the users file; 401 with a challenge without credentials,
403 with wrong ones):
  GET /afcexpo/manifest            the databases' url, date (ISO 8601) and version (from PRAGMA
                                   user_version: 2015033 -> "2015.33"), and the user's profile
  GET /afcexpo/files/<db>          prontuario.db or afc.db, gzip-compressed when accepted
  GET /afcexpo/images/<name>.png   a place's picture: a solid PNG whose colour comes from its name
Rating service (no auth), form field "data" holding JSON:
  POST /rating-expo/add            [{key, idDevice, idStruttura, rate} x 4]: stores the four rates
  POST /rating-expo/get            {idDevice, idStruttura}: the stored [{key, rate}], or []

The data folder holds the two databases, built on the first start from src/main/sql/afc.sql and
stubs/afc_sample.sql (prontuario.db only carries its version) unless --afc / --prontuario name files
to serve, and ratings.json, where the rating service keeps what it is sent.
"""
import argparse, base64, datetime, gzip, hashlib, json, os, shutil, sqlite3, struct, sys, threading, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
SCHEMA = os.path.join(HERE, '..', 'src', 'main', 'sql', 'afc.sql')
SAMPLE = os.path.join(HERE, 'afc_sample.sql')
RATE_KEYS = ('AFCEXPO_1', 'AFCEXPO_2', 'AFCEXPO_3', 'AFCEXPO_4')
PRONTUARIO_VERSION = 2015001


def build_databases(data, afc=None, prontuario=None):
    os.makedirs(data, exist_ok=True)
    afc_path, pront_path = os.path.join(data, 'afc.db'), os.path.join(data, 'prontuario.db')
    if afc:
        shutil.copyfile(afc, afc_path)
    elif not os.path.exists(afc_path):
        db = sqlite3.connect(afc_path)
        for script in (SCHEMA, SAMPLE):
            with open(script, encoding='utf-8') as f:
                db.executescript(f.read())
        db.commit()
        db.close()
    if prontuario:
        shutil.copyfile(prontuario, pront_path)
    elif not os.path.exists(pront_path):
        db = sqlite3.connect(pront_path)
        db.execute('PRAGMA user_version = %d' % PRONTUARIO_VERSION)
        db.close()


def db_version(path):
    db = sqlite3.connect(path)
    try:
        v = db.execute('PRAGMA user_version').fetchone()[0]
    finally:
        db.close()
    return '%d.%d' % (v // 1000, v % 1000)


def iso_date(path):
    t = datetime.datetime.fromtimestamp(os.path.getmtime(path), datetime.timezone.utc)
    return t.strftime('%Y-%m-%dT%H:%M:%SZ')


def solid_png(name, w=320, h=180):
    r, g, b = hashlib.md5(name.encode()).digest()[:3]
    raw = (b'\0' + bytes((r, g, b)) * w) * h
    def chunk(kind, body):
        return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


class Handler(BaseHTTPRequestHandler):
    server_version = 'AfcUpdateStandIn/1.0'
    lock = threading.Lock()

    def reply(self, code, body, ctype='text/plain; charset=utf-8', headers=()):
        if isinstance(body, str):
            body = body.encode('utf-8')
        self.send_response(code)
        for k, v in headers:
            self.send_header(k, v)
        if 'gzip' in self.headers.get('Accept-Encoding', '') and code == 200:
            body = gzip.compress(body)
            self.send_header('Content-Encoding', 'gzip')
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def authenticated_user(self):
        """The users-file entry of the request's Basic credentials; None once a 401/403 is sent."""
        with open(self.server.users, encoding='utf-8') as f:
            users = json.load(f)
        auth = self.headers.get('Authorization', '')
        if not auth.startswith('Basic '):
            self.reply(401, 'Authentication required', headers=[('WWW-Authenticate', 'Basic realm="afcexpo"')])
            return None
        try:
            name, _, password = base64.b64decode(auth[6:]).decode('utf-8').partition(':')
        except ValueError:
            name, password = None, None
        user = users.get(name)
        if user is None or user.get('password') != password:
            self.reply(403, 'Forbidden')
            return None
        return user

    def do_GET(self):
        path = self.path.split('?')[0]
        if not path.startswith('/afcexpo/'):
            return self.reply(404, 'Not found')
        user = self.authenticated_user()
        if user is None:
            return
        data, host = self.server.data, self.headers.get('Host', 'localhost')
        if path == '/afcexpo/manifest':
            manifest = {'databases': {}}
            for key, name in (('prontuario', 'prontuario.db'), ('afc', 'afc.db')):
                f = os.path.join(data, name)
                manifest['databases'][key] = {'url': 'http://%s/afcexpo/files/%s' % (host, name),
                                              'date': iso_date(f), 'version': db_version(f)}
            if 'profile' in user:
                manifest['user'] = user['profile']
            return self.reply(200, json.dumps(manifest), 'application/json')
        name = os.path.basename(path)
        if path == '/afcexpo/files/' + name and os.path.isfile(os.path.join(data, name)):
            with open(os.path.join(data, name), 'rb') as f:
                return self.reply(200, f.read(), 'application/octet-stream')
        if path == '/afcexpo/images/' + name and name.endswith('.png'):
            return self.reply(200, solid_png(name), 'image/png')
        self.reply(404, 'Not found')

    def do_POST(self):
        path = self.path.split('?')[0]
        if path not in ('/rating-expo/add', '/rating-expo/get'):
            return self.reply(404, 'Not found')
        length = int(self.headers.get('Content-Length', '0'))
        form = parse_qs(self.rfile.read(length).decode('utf-8'))
        try:
            payload = json.loads(form['data'][0])
            if path.endswith('/add'):
                device, place = str(payload[0]['idDevice']), str(payload[0]['idStruttura'])
                values = {}
                for item in payload:
                    float(item['rate'])
                    if item['key'] not in RATE_KEYS or (str(item['idDevice']), str(item['idStruttura'])) != (device, place):
                        raise ValueError(item)
                    values[item['key']] = str(item['rate'])
                if len(values) != len(RATE_KEYS):
                    raise ValueError('four rates of one device and place expected')
            else:
                device, place = str(payload['idDevice']), str(payload['idStruttura'])
        except (KeyError, IndexError, TypeError, ValueError, AttributeError):
            return self.reply(400, 'Malformed data')
        store = os.path.join(self.server.data, 'ratings.json')
        with self.lock:
            stored = {}
            if os.path.exists(store):
                with open(store, encoding='utf-8') as f:
                    stored = json.load(f)
            key = device + '/' + place
            if path.endswith('/add'):
                stored[key] = values
                with open(store, 'w', encoding='utf-8') as f:
                    json.dump(stored, f)
                return self.reply(200, 'Rates stored')
        found = stored.get(key, {})
        self.reply(200, json.dumps([{'key': k, 'rate': found[k]} for k in RATE_KEYS if k in found]), 'application/json')


def main():
    p = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    p.add_argument('--port', type=int, default=80)
    p.add_argument('--bind', default='127.0.0.1')
    p.add_argument('--data', default=os.path.join(HERE, 'data'), help='folder of the served files')
    p.add_argument('--users', default=os.path.join(HERE, 'users.json'))
    p.add_argument('--afc', help='serve this afc.db instead of the sample one')
    p.add_argument('--prontuario', help='serve this prontuario.db')
    args = p.parse_args()
    build_databases(args.data, args.afc, args.prontuario)
    server = ThreadingHTTPServer((args.bind, args.port), Handler)
    server.data, server.users = args.data, args.users
    print('serving on %s:%d from %s' % (args.bind, args.port, args.data), flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
