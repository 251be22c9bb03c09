#!/usr/bin/env python3
"""Writes the small synthetic brain the mod loads (a stand-in for the real connectome):
fullbrain.bin.gz, brain_channels.json, brain_outputs.json, brain_compass.json, circuit.json and
steering_circuit.json in src/main/resources/data/connectomefly/. Deterministic: run it from the
project root and it rewrites the same files."""
import gzip, itertools, json, math, random, struct

OUT = 'src/main/resources/data/connectomefly/'
R = random.Random(1)
# output population: (label, size); dn_left / dn_right are the descending classes 1 and 2
POPS = {'dn_left': ('descending left (DNa01/DNa02)', 40), 'dn_right': ('descending right (DNa01/DNa02)', 40),
        'giant_fibre': ('Giant Fiber DNp01 (jump)', 6), 'flight': ('flight motor neurons (take-off)', 12),
        'leg_mn_left': ('leg motor neurons left', 16), 'leg_mn_right': ('leg motor neurons right', 16),
        'groom': ('antennal grooming motor neurons', 10), 'mn9': ('MN9 proboscis motor neurons (feeding)', 8),
        'ipc': ('IPC insulin cells (satiety)', 14), 'pam': ('PAM dopamine (reward)', 40),
        'ppl1': ('PPL1 dopamine (punishment)', 12), 'mbon_avoid': ('MBON avoid', 10),
        'mbon_approach': ('MBON approach', 10), 'lh_approach': ('lateral horn innate approach', 12),
        'lh_avoid': ('lateral horn innate avoidance', 12), 'pc1': ('pC1 (receptivity to song)', 10),
        'pc1de': ('pC1d/pC1e (aggression switch)', 8), 'aggr_dn': ('DNa11/DNp37 (lunge)', 6),
        'r5': ('R5 (sleep pressure)', 12), 'lnv': ('l-LNv (light, wake)', 8),
        'slnv': ('s-LNv (morning clock)', 8), 'lnd': ('LNd (evening clock)', 8),
        'lc10a_left': ('LC10a left eye', 10), 'lc10a_right': ('LC10a right eye', 10),
        'lc11_left': ('LC11 left eye', 10), 'lc11_right': ('LC11 right eye', 10),
        'hs_left': ('HS cells left (optomotor)', 6), 'hs_right': ('HS cells right (optomotor)', 6)}
# sensory channel -> the populations its projection neurons (PNs) reach: 'kc' = Kenyon cells, 'dn' = both
# descending sides alike, '-' inhibits, '~' is half strength (needs a second channel to fire the target), '+' double
CHANS = {'olf_food': 'kc lh_approach dn ~pc1de', 'olf_fruit': 'kc lh_approach dn', 'co2': 'kc lh_avoid dn',
         'geosmin': 'kc lh_avoid dn', 'pheromone': 'kc lh_approach ~pc1de', 'sugar': 'mn9 ipc +pam',
         'bitter': '-mn9 ppl1 lh_avoid', 'water': 'mn9', 'humid': 'dn', 'dry': 'lh_avoid dn',
         'heat': 'lh_avoid ppl1 dn', 'cold': 'lh_avoid dn', 'pain': 'ppl1 leg_mn_left leg_mn_right dn',
         'tactile': 'leg_mn_left leg_mn_right groom ppl1 dn', 'auditory': 'giant_fibre dn', 'song': 'pc1',
         'wind': 'dn', 'light': 'lnv lh_approach dn', 'clock': 'slnv lnd dn', 'sleep_drive': 'r5 -dn',
         'vision_left': 'lc10a_left lc11_left dn_left', 'vision_right': 'lc10a_right lc11_right dn_right',
         'motion_left': 'hs_left dn_left', 'motion_right': 'hs_right dn_right', 'loom': 'giant_fibre dn',
         'proprio': 'leg_mn_left leg_mn_right'}
A, K = 1.0, 6   # PN -> target weight and inputs per target neuron
N_SENS, N_PN, N_KC, N_EPG, W_SENS = 40, 20, 300, 45, 0.15

n = 0
def new(k):
    global n
    n += k
    return list(range(n - k, n))
sens = {c: new(N_SENS) for c in CHANS}
pn = {c: new(N_PN) for c in CHANS}
kc, epg = new(N_KC), new(N_EPG)
pop = {p: new(size) for p, (_, size) in POPS.items()}
W = {}
def wire(pres, posts, k, w):
    for j in posts:
        for i in R.sample(pres, min(k, len(pres))):
            W[i, j] = W.get((i, j), 0) + w
for c, targets in CHANS.items():
    wire(sens[c], pn[c], 8, W_SENS)
    for t in targets.split():
        w = {'-': -A, '~': A / 2, '+': 2 * A}.get(t[0], A)
        t = t.lstrip('-~+')
        if t == 'dn':
            wire(pn[c], R.sample(pop['dn_left'], 10) + R.sample(pop['dn_right'], 10), K, w)
        elif t != 'kc':
            wire(pn[c], pop[t], K, w)
odor = [c for c in CHANS if 'kc' in CHANS[c].split()]
for j in kc:  # each KC: 5 PNs of one odour channel and 1 of another
    home = R.choice(odor)
    wire(pn[home], [j], 5, A)
    wire(pn[R.choice([c for c in odor if c != home])], [j], 1, A)
for i in kc:
    for j in R.sample(pop['mbon_avoid'] + pop['mbon_approach'], 4):
        W[i, j] = 0.6
wire(pop['giant_fibre'], pop['flight'], 3, 3 * A)
wire(pop['pc1de'], pop['aggr_dn'], 3, 3 * A)
wire(pop['lnv'], pop['r5'], 4, -2 * A)
wire(pop['dn_left'], pop['leg_mn_left'], 4, 0.2)
wire(pop['dn_right'], pop['leg_mn_right'], 4, 0.2)
wire(pn['motion_right'], pop['hs_left'], K, A)  # the left HS cells see the drum turn either way (last, so no earlier draw moves)

flat = sorted(W.items())  # CSR rows: edges grouped by source neuron
counts = [0] * (n + 1)
for (i, _), _ in flat:
    counts[i + 1] += 1
indptr = list(itertools.accumulate(counts))
sensory = bytes(1 if i < N_SENS * len(CHANS) else 0 for i in range(n))  # the sensory neurons come first
dnclass = bytearray(n)
for i in pop['dn_left'] + pop['dn_right']:
    dnclass[i] = 1 if i in pop['dn_left'] else 2
blob = struct.pack('<2i', n, len(flat)) + struct.pack('<%di' % (n + 1), *indptr)
blob += struct.pack('<%di' % len(flat), *[j for (_, j), _ in flat]) + struct.pack('<%df' % len(flat), *[w for _, w in flat])
blob += sensory + bytes(-n % 4) + bytes(dnclass)
with open(OUT + 'fullbrain.bin.gz', 'wb') as f:
    f.write(gzip.compress(blob, 9, mtime=0))

def dump(name, obj):  # one line per key
    with open(OUT + name, 'w') as f:
        f.write('{\n' + ',\n'.join(json.dumps(k) + ':' + json.dumps(v, separators=(',', ':'))
                                   for k, v in obj.items()) + '\n}\n')
dump('brain_channels.json', sens)
dump('brain_outputs.json', {p: {'label': POPS[p][0], 'idx': pop[p]} for p in POPS})
dump('brain_compass.json', {'epg': epg, 'angle': [round(2 * math.pi * k / N_EPG - math.pi, 4) for k in range(N_EPG)],
                            'kc': kc, 'mbon': pop['mbon_avoid'] + pop['mbon_approach']})

def circuit(name, nodes, edges):
    dump(name, {'nodes': [{'id': i, 'cell_type': t, 'role': r, 'side': s, 'sign': 1} for i, t, r, s in nodes],
                'edges': [{'pre': a, 'post': b, 'weight': w} for a, b, w in edges]})
esc, steer, e1, e2 = [], [], [], []
for s in ('left', 'right'):
    S = s[0].upper()
    for t, k, w in (('LC4', 3, 30), ('LPLC1', 2, 30), ('LPLC2', 3, 30)):
        esc += [('%s_%s%d' % (t, S, m), t, 'sensory', s) for m in range(k)]
        e1 += [('%s_%s%d' % (t, S, m), 'DNp01_' + S, w) for m in range(k)]
    esc += [('DNp01_' + S, 'DNp01', 'descending', s), ('TTMn_' + S, 'TTMn', 'motor', s)]
    e1.append(('DNp01_' + S, 'TTMn_' + S, 4))
    h = 0.5 if s == 'right' else 1  # SteeringCircuit boosts right-side DN and VNC edges 2x
    steer += [('DNa01_' + S, 'DNa01', 'descending', s), ('DNa02_' + S, 'DNa02', 'descending', s)]
    steer += [('VNC_%s%d' % (S, m), 'VNC', 'vnc_intrinsic', s) for m in range(4)]
    steer += [('LegMN_%s%d' % (S, m), 'LegMN', 'motor', s) for m in range(12)]
    e2 += [(d + '_' + S, 'VNC_%s%d' % (S, m), 40 * h) for d in ('DNa01', 'DNa02') for m in range(4)]
    e2 += [('VNC_%s%d' % (S, m), 'LegMN_%s%d' % (S, k), 40 * h) for m in range(4) for k in range(12) if k % 4 == m or k % 4 == (m + 1) % 4]
circuit('circuit.json', esc, e1)
circuit('steering_circuit.json', steer, e2)
