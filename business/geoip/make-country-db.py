# Writes a small GeoLite2-Country-layout MaxMind DB (IPv4, 24-bit records) for the project's tests and runs.
import struct, sys, time

def ctrl(t, size):
    first = (t << 5) if t <= 7 else 0
    if size < 29:
        first |= size; ext = b''
    elif size < 285:
        first |= 29; ext = bytes([size - 29])
    elif size < 65821:
        first |= 30; ext = (size - 285).to_bytes(2, 'big')
    else:
        first |= 31; ext = (size - 65821).to_bytes(3, 'big')
    return bytes([first]) + (bytes([t - 7]) if t > 7 else b'') + ext

def enc(v):
    if isinstance(v, str):
        b = v.encode(); return ctrl(2, len(b)) + b
    if isinstance(v, dict):
        out = ctrl(7, len(v))
        for k, val in v.items(): out += enc(k) + enc(val)
        return out
    if isinstance(v, list):
        out = ctrl(11, len(v))
        for x in v: out += enc(x)
        return out
    t, n = v  # (type, unsigned int)
    nb = n.to_bytes((n.bit_length() + 7) // 8, 'big') if n else b''
    return ctrl(t, len(nb)) + nb

U16, U32, U64 = 5, 6, 9
COUNTRIES = {  # prefix -> (iso code, geoname id, continent code, english name)
    ('12.0.0.0', 8): ('US', 6252001, 'NA', 'United States'),
    ('81.0.0.0', 8): ('GB', 2635167, 'EU', 'United Kingdom'),
    ('84.0.0.0', 8): ('DE', 2921044, 'EU', 'Germany'),
    ('89.0.0.0', 8): ('CZ', 3077311, 'EU', 'Czechia'),
    ('90.0.0.0', 8): ('FR', 3017382, 'EU', 'France'),
    ('133.0.0.0', 8): ('JP', 1861060, 'AS', 'Japan'),
}

data = b''
entries = []
for (net, bits), (iso, geoname, continent, name) in COUNTRIES.items():
    record = {'continent': {'code': continent}, 'country': {'geoname_id': (U32, geoname), 'iso_code': iso, 'names': {'en': name}}}
    entries.append((net, bits, len(data)))
    data += enc(record)

nodes = [[None, None]]
for net, bits, offset in entries:
    address = int.from_bytes(bytes(int(p) for p in net.split('.')), 'big')
    node = 0
    for depth in range(bits):
        bit = (address >> (31 - depth)) & 1
        if depth == bits - 1:
            nodes[node][bit] = ('data', offset)
        else:
            if nodes[node][bit] is None:
                nodes.append([None, None]); nodes[node][bit] = ('node', len(nodes) - 1)
            node = nodes[node][bit][1]

count = len(nodes)
def value(record):
    if record is None: return count
    kind, n = record
    return n if kind == 'node' else count + 16 + n

tree = b''.join(value(l).to_bytes(3, 'big') + value(r).to_bytes(3, 'big') for l, r in nodes)
metadata = {
    'binary_format_major_version': (U16, 2), 'binary_format_minor_version': (U16, 0),
    'build_epoch': (U64, int(time.time())), 'database_type': 'GeoLite2-Country',
    'description': {'en': 'Small test stand-in in the GeoLite2 Country layout'},
    'ip_version': (U16, 4), 'languages': ['en'], 'node_count': (U32, count), 'record_size': (U16, 24),
}
with open(sys.argv[1], 'wb') as f:
    f.write(tree + bytes(16) + data + b'\xab\xcd\xefMaxMind.com' + enc(metadata))
