"""Stand-in for the SCME server: the store on disk that scme_user and idecmd answer from.

The store lives in <SCMEPATH>/store: store.json holds the products and their generics (seeded
from <SCMEPATH>/products.txt), the files of each generic with their deltas, the MRs and the
check-outs; data/<generic>/<path>/<delta id> holds the text of each delta.
"""
import fcntl
import json
import os
from xml.sax.saxutils import escape

SCMEPATH = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
STORE = os.path.join(SCMEPATH, 'store')


def elem(tag, text):
    return '<%s>%s</%s>' % (tag, escape(str(text)), tag)


def seed():
    products = {}
    with open(os.path.join(SCMEPATH, 'products.txt')) as f:
        for line in f:
            words = line.split('#')[0].split()
            if words:
                products[words[0]] = words[1:]
    return {'products': products, 'files': {}, 'mrs': {}, 'checkouts': {}, 'next_mr': 1}


class Store:
    """The store, read under an exclusive lock and written back when the block ends."""

    def __enter__(self):
        os.makedirs(STORE, exist_ok=True)
        self.lock = open(os.path.join(STORE, '.lock'), 'w')
        fcntl.flock(self.lock, fcntl.LOCK_EX)
        self.path = os.path.join(STORE, 'store.json')
        if os.path.exists(self.path):
            with open(self.path) as f:
                self.data = json.load(f)
        else:
            self.data = seed()
        return self

    def __exit__(self, kind, value, trace):
        if kind is None:
            with open(self.path + '.new', 'w') as f:
                json.dump(self.data, f, indent=1)
            os.replace(self.path + '.new', self.path)
        self.lock.close()

    def generics(self):
        return [g for gens in self.data['products'].values() for g in gens]

    def files(self, generic):
        return self.data['files'].setdefault(generic, {})

    def checkouts(self, generic):
        return self.data['checkouts'].setdefault(generic, {})

    def text(self, generic, key, sid):
        with open(os.path.join(STORE, 'data', generic, key, sid), 'rb') as f:
            return f.read()

    def add_delta(self, generic, key, content, delta):
        deltas = self.files(generic).setdefault(key, [])
        delta['sid'] = '1.%d' % (len(deltas) + 1)
        folder = os.path.join(STORE, 'data', generic, key)
        os.makedirs(folder, exist_ok=True)
        with open(os.path.join(folder, delta['sid']), 'wb') as f:
            f.write(content)
        deltas.append(delta)
        return delta['sid']
