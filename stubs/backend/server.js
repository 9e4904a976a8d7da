// Stand-in for the project's own backend and media server, which can't be had here. One process:
// - API on 127.0.0.1:$STUB_API_PORT (8000): login / badge login / me / logout with tokens issued and
//   checked, PTT room join, SOS alerts, media uploads kept in $STUB_UPLOAD_DIR, GPS, telemetry and
//   bookmarks recorded in memory; accounts, devices and badges come from data.json.
// - ActionCable at ws://127.0.0.1:$STUB_API_PORT/cable?token=…: PttChannel with one floor holder per room.
// - Media server on 127.0.0.1:$STUB_MEDIA_PORT (18889): WHIP/WHEP answers built from the offer, sessions
//   with a Location to PATCH (trickle ICE) and DELETE. No media flows.
// Every response is computed from the request and the state kept here. One log line per request.
'use strict';
const http = require('http');
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');
const { WebSocketServer } = require('ws');

const HOST = '127.0.0.1';
const API_PORT = Number(process.env.STUB_API_PORT || 8000);
const MEDIA_PORT = Number(process.env.STUB_MEDIA_PORT || 18889);
const ICE_PORT = Number(process.env.STUB_ICE_PORT || 18189);
const MEDIA_BASE = process.env.STUB_MEDIA_BASE || `http://${HOST}:${MEDIA_PORT}`;
const UPLOAD_DIR = path.resolve(process.env.STUB_UPLOAD_DIR || path.join(__dirname, 'uploads'));
const data = JSON.parse(fs.readFileSync(process.env.STUB_DATA || path.join(__dirname, 'data.json'), 'utf8'));
fs.mkdirSync(UPLOAD_DIR, { recursive: true });

const log = (...parts) => console.log(new Date().toISOString(), ...parts);
const randomToken = (bytes) => crypto.randomBytes(bytes).toString('hex');
const counters = {};
const nextId = (kind) => (counters[kind] = (counters[kind] || 0) + 1);
const sessions = new Map(); // token -> { user, serial }
const devices = new Map(data.devices.map((d) => [d.serial_number, { ...d }]));
const records = { sos: [], media: [], gps: [], telemetry: [], bookmarks: [] };
counters.device = Math.max(0, ...data.devices.map((d) => d.id));

// ---------- HTTP helpers ----------
function send(res, status, body, headers = {}) {
  const isText = typeof body === 'string';
  res.writeHead(status, { 'Content-Type': isText ? 'application/sdp' : 'application/json', ...headers });
  res.end(body === undefined ? undefined : isText ? body : JSON.stringify(body));
}
const fail = (res, status, error, message) => send(res, status, { error, message });
const readBody = (req) => new Promise((resolve, reject) => {
  const chunks = [];
  req.on('data', (c) => chunks.push(c));
  req.on('end', () => resolve(Buffer.concat(chunks)));
  req.on('error', reject);
});
function logRequests(label, req, res) {
  const pathname = req.url.split('?')[0];
  res.on('finish', () => log(label, req.method, pathname, '->', res.statusCode));
}

// ---------- accounts and devices ----------
const AUTH_DEVICE_KEYS = ['id', 'serial_number', 'device_model', 'status', 'battery_percentage', 'signal_type',
  'signal_strength', 'storage_used_mb', 'storage_total_mb', 'storage_available_mb', 'firmware_version', 'last_telemetry_at'];
function deviceJson(serial) {
  const device = serial && devices.get(serial);
  if (!device) return null;
  return Object.fromEntries(AUTH_DEVICE_KEYS.filter((k) => device[k] !== undefined).map((k) => [k, device[k]]));
}
const userJson = (u) => ({ id: u.id, email: u.email, name: u.name, role: u.role, active: u.active !== false,
  assigned_device: deviceJson(u.device_serial) });

function issueSession(req, res, user, body) {
  if (user.active === false) return fail(res, 403, 'account_disabled', 'La cuenta está desactivada');
  const serial = String(body.device_serial || req.headers['x-device-serial'] || '').trim().toUpperCase() || null;
  if (serial && !devices.has(serial)) {
    devices.set(serial, { id: nextId('device'), serial_number: serial, device_model: body.device_model || '', status: 'active' });
  }
  const token = randomToken(24);
  sessions.set(token, { user, serial });
  send(res, 200, { token, refresh_token: randomToken(24), user: userJson(user), device: deviceJson(serial) });
}

function authenticate(req) {
  const match = /^Bearer\s+(\S+)$/i.exec(req.headers.authorization || '');
  const session = match && sessions.get(match[1]);
  return session ? { ...session, token: match[1] } : null;
}
const serialOf = (req, session) => String(req.headers['x-device-serial'] || session.serial || '').toUpperCase();
const isNumber = (v) => typeof v === 'number' && Number.isFinite(v);

// ---------- multipart/form-data ----------
function parseMultipart(buf, contentType) {
  const m = /boundary=(?:"([^"]+)"|([^;]+))/i.exec(contentType || '');
  if (!m) return null;
  const boundary = Buffer.from(`--${(m[1] || m[2]).trim()}`);
  const parts = {};
  let pos = buf.indexOf(boundary);
  while (pos !== -1) {
    const start = pos + boundary.length;
    if (buf.slice(start, start + 2).toString() === '--') break;
    const headerEnd = buf.indexOf('\r\n\r\n', start);
    const next = headerEnd === -1 ? -1 : buf.indexOf(boundary, headerEnd + 4);
    if (next === -1) return null;
    const headers = buf.slice(start + 2, headerEnd).toString('utf8');
    const name = /;\s*name="([^"]*)"/i.exec(headers);
    const filename = /;\s*filename="([^"]*)"/i.exec(headers);
    if (name) parts[name[1]] = { filename: filename ? filename[1] : null, content: buf.slice(headerEnd + 4, next - 2) };
    pos = next;
  }
  return parts;
}

// ---------- API endpoints ----------
const MEDIA_TYPES = ['photo', 'video', 'ptt', 'audio'];
const api = [
  ['POST', /^\/mobile\/v1\/auth\/login$/, false, (req, res, body) => {
    if (!body.email || !body.password) return fail(res, 422, 'invalid_request', 'Correo y contraseña son obligatorios');
    const email = String(body.email).trim().toLowerCase();
    const user = data.users.find((u) => u.email.toLowerCase() === email);
    if (!user || user.password !== body.password) return fail(res, 401, 'invalid_credentials', 'Correo o contraseña incorrectos');
    issueSession(req, res, user, body);
  }],
  ['POST', /^\/mobile\/v1\/auth\/qr_login$/, false, (req, res, body) => {
    const badge = data.badges.find((b) => b.qr_token === String(body.qr_token || '').trim());
    if (!badge || String(body.pin || '') !== badge.pin) return fail(res, 401, 'invalid_qr', 'Credencial QR o PIN incorrecto');
    issueSession(req, res, data.users.find((u) => u.id === badge.user_id), body);
  }],
  ['GET', /^\/mobile\/v1\/auth\/me$/, true, (req, res, body, s) => {
    send(res, 200, { user: userJson(s.user), device: deviceJson(s.serial), server_time: new Date().toISOString() });
  }],
  ['POST', /^\/mobile\/v1\/auth\/logout$/, true, (req, res, body, s) => {
    sessions.delete(s.token);
    send(res, 200, { ok: true, message: `Sesión de ${s.user.name} cerrada` });
  }],
  ['POST', /^\/mobile\/v1\/ptt\/rooms\/([^/]+)\/join$/, true, (req, res, body, s, m) => {
    const slug = decodeURIComponent(m[1]);
    if (!/^[A-Za-z0-9_-]+$/.test(slug)) return fail(res, 404, 'room_not_found', `Sala ${slug} no existe`);
    send(res, 200, { success: true, room: { slug: room(slug).slug }, cable: { channel: 'PttChannel', params: { room: slug } } });
  }],
  ['POST', /^\/mobile\/v1\/sos_alerts$/, true, (req, res, body, s) => {
    const { latitude = null, longitude = null } = body;
    if ((latitude !== null && !isNumber(latitude)) || (longitude !== null && !isNumber(longitude))) {
      return fail(res, 422, 'invalid_location', 'Latitud y longitud deben ser números');
    }
    const id = nextId('sos');
    const streamPath = `sos/u/${s.user.id}`;
    records.sos.push({ id, user_id: s.user.id, serial: serialOf(req, s), latitude, longitude, stream_path: streamPath, created_at: new Date().toISOString() });
    send(res, 201, { id, video: { stream_path: streamPath, whip_url: `${MEDIA_BASE}/${streamPath}/whip` } });
  }],
  ['POST', /^\/mobile\/v1\/media$/, true, (req, res, raw, s) => {
    const parts = parseMultipart(raw, req.headers['content-type']);
    if (!parts) return fail(res, 400, 'bad_request', 'Se esperaba multipart/form-data');
    const file = parts.file;
    const mediaType = parts.media_type && parts.media_type.content.toString('utf8').trim();
    if (!file || !file.filename) return fail(res, 422, 'file_missing', 'Falta el archivo (parte "file")');
    if (!MEDIA_TYPES.includes(mediaType)) return fail(res, 422, 'invalid_media_type', `media_type debe ser uno de ${MEDIA_TYPES.join(', ')}`);
    let metadata = null;
    try {
      if (parts.metadata && parts.metadata.content.length) metadata = JSON.parse(parts.metadata.content.toString('utf8'));
    } catch (e) {
      return fail(res, 422, 'invalid_metadata', 'metadata no es JSON válido');
    }
    const id = nextId('media');
    const stored = path.join(UPLOAD_DIR, `${id}-${path.basename(file.filename).replace(/[^\w.-]/g, '_')}`);
    fs.writeFileSync(stored, file.content);
    records.media.push({ id, user_id: s.user.id, serial: serialOf(req, s), media_type: mediaType, file_name: file.filename,
      stored, size: file.content.length, metadata, created_at: new Date().toISOString() });
    send(res, 201, { id });
  }, 'raw'],
  ['POST', /^\/mobile\/v1\/gps$/, true, (req, res, body, s) => {
    if (!isNumber(body.latitude) || !isNumber(body.longitude)) return fail(res, 422, 'invalid_gps', 'Latitud y longitud son obligatorias');
    const id = nextId('gps');
    records.gps.push({ id, user_id: s.user.id, serial: serialOf(req, s), ...body, received_at: new Date().toISOString() });
    send(res, 201, { id });
  }],
  ['POST', /^\/mobile\/v1\/telemetry$/, true, (req, res, body, s) => {
    const serial = serialOf(req, s);
    const id = nextId('telemetry');
    records.telemetry.push({ id, user_id: s.user.id, serial, ...body, received_at: new Date().toISOString() });
    const device = devices.get(serial);
    if (device) {
      const update = {
        battery_percentage: body.battery_percentage ?? body.batteryPercent,
        signal_type: body.signal_type ?? body.network,
        signal_strength: body.signal_strength,
        storage_used_mb: body.storage_used_mb,
        storage_total_mb: body.storage_total_mb,
        storage_available_mb: body.storage_available_mb ?? body.freeStorageMb,
        last_telemetry_at: new Date().toISOString(),
      };
      for (const [k, v] of Object.entries(update)) if (v !== undefined) device[k] = v;
    }
    send(res, 201, { id });
  }],
  ['POST', /^\/mobile\/v1\/bookmarks$/, true, (req, res, body, s) => {
    const serial = serialOf(req, s);
    const media = records.media.filter((m) => m.serial === serial).pop();
    if (!media) return fail(res, 404, 'no_media', `El dispositivo ${serial} no ha subido media`);
    const id = nextId('bookmark');
    records.bookmarks.push({ id, media_id: media.id, user_id: s.user.id, serial, note: body.note ?? null, created_at: new Date().toISOString() });
    send(res, 201, { id });
  }],
];

const apiServer = http.createServer(async (req, res) => {
  logRequests('API', req, res);
  try {
    const pathname = req.url.split('?')[0];
    const route = api.find(([method, re]) => method === req.method && re.test(pathname));
    if (!route) return fail(res, 404, 'not_found', `${req.method} ${pathname} no existe`);
    const [, re, needsAuth, handler, bodyKind] = route;
    const session = needsAuth ? authenticate(req) : null;
    if (needsAuth && !session) return fail(res, 401, 'unauthorized', 'Token ausente o no válido');
    const raw = await readBody(req);
    let body = raw;
    if (bodyKind !== 'raw') {
      try {
        body = raw.length ? JSON.parse(raw.toString('utf8')) : {};
      } catch (e) {
        return fail(res, 400, 'bad_request', 'El cuerpo no es JSON válido');
      }
      if (!body || typeof body !== 'object' || Array.isArray(body)) return fail(res, 400, 'bad_request', 'Se esperaba un objeto JSON');
    }
    handler(req, res, body, session, re.exec(pathname));
  } catch (e) {
    log('API error', e.stack);
    if (!res.headersSent) fail(res, 500, 'internal_error', e.message);
  }
});

// ---------- ActionCable: PttChannel ----------
const rooms = new Map(); // slug -> { slug, floor, members: Map<userId, { ws, identifier, user }> }
function room(slug) {
  if (!rooms.has(slug)) rooms.set(slug, { slug, floor: null, members: new Map() });
  return rooms.get(slug);
}
const roomJson = (r) => ({ slug: r.slug, floor: { holder_user_id: r.floor ? r.floor.user_id : null,
  holder_name: r.floor ? r.floor.name : null, granted_at: r.floor ? r.floor.granted_at : null } });
const participantJson = (u) => ({ user_id: u.id, name: u.name, publishing: Boolean(publisherOf(`ptt/u/${u.id}`)),
  media: { whip_url: `${MEDIA_BASE}/ptt/u/${u.id}/whip`, whep_url: `${MEDIA_BASE}/ptt/u/${u.id}/whep` } });
const transmit = (member, message) => member.ws.send(JSON.stringify({ identifier: member.identifier, message }));
function broadcast(r, message, exceptUserId) {
  for (const [userId, member] of r.members) if (userId !== exceptUserId) transmit(member, message);
}
function leave(r, ws) {
  const user = ws.user;
  const member = r.members.get(user.id);
  if (!member || member.ws !== ws) return;
  r.members.delete(user.id);
  if (r.floor && r.floor.user_id === user.id) {
    r.floor = null;
    broadcast(r, { event: 'floor_released', room: roomJson(r), user_id: user.id });
  }
  broadcast(r, { event: 'participant_left', user_id: user.id, participant: participantJson(user) });
}

function onCableCommand(ws, text) {
  let msg;
  try {
    msg = JSON.parse(text);
  } catch (e) {
    return log('CABLE', `user=${ws.user.id}`, 'unparsable frame');
  }
  const { command, identifier } = msg;
  let params = {};
  try {
    params = JSON.parse(identifier);
  } catch (e) { /* checked below */ }
  const r = ws.subscriptions.has(identifier) ? rooms.get(ws.subscriptions.get(identifier)) : null;
  if (command === 'subscribe') {
    log('CABLE', `user=${ws.user.id}`, 'subscribe', identifier);
    if (r) return;
    if (params.channel !== 'PttChannel' || typeof params.room !== 'string' || !params.room) {
      return ws.send(JSON.stringify({ identifier, type: 'reject_subscription' }));
    }
    const target = room(params.room);
    const previous = target.members.get(ws.user.id);
    if (previous) previous.ws.subscriptions.delete(previous.identifier);
    const member = { ws, identifier, user: ws.user };
    target.members.set(ws.user.id, member);
    ws.subscriptions.set(identifier, target.slug);
    ws.send(JSON.stringify({ identifier, type: 'confirm_subscription' }));
    const others = [...target.members.values()].filter((m) => m.user.id !== ws.user.id);
    transmit(member, { event: 'joined', room: roomJson(target), participant: participantJson(ws.user),
      participants: others.map((m) => participantJson(m.user)) });
    broadcast(target, { event: 'participant_joined', participant: participantJson(ws.user) }, ws.user.id);
  } else if (command === 'unsubscribe') {
    log('CABLE', `user=${ws.user.id}`, 'unsubscribe', identifier);
    if (r) leave(r, ws);
    ws.subscriptions.delete(identifier);
  } else if (command === 'message') {
    let action = null;
    try {
      action = JSON.parse(msg.data).action;
    } catch (e) { /* logged below */ }
    log('CABLE', `user=${ws.user.id}`, 'message', action, r ? `room=${r.slug}` : '(not subscribed)');
    if (!r) return;
    const user = ws.user;
    const self = r.members.get(user.id);
    if (action === 'ptt_request') {
      if (!r.floor || r.floor.user_id === user.id) {
        r.floor = { user_id: user.id, name: user.name, granted_at: new Date().toISOString() };
        broadcast(r, { event: 'floor_granted', room: roomJson(r), user_id: user.id });
      } else {
        transmit(self, { event: 'floor_denied', room: roomJson(r), user_id: user.id });
      }
    } else if (action === 'ptt_release') {
      if (r.floor && r.floor.user_id === user.id) {
        r.floor = null;
        broadcast(r, { event: 'floor_released', room: roomJson(r), user_id: user.id });
      }
    } else if (action === 'publisher_ready') {
      broadcast(r, { event: 'publisher_ready', participant: participantJson(user) });
    }
  } else {
    log('CABLE', `user=${ws.user.id}`, 'unknown command', command);
  }
}

const cable = new WebSocketServer({ noServer: true });
apiServer.on('upgrade', (req, socket, head) => {
  const url = new URL(req.url, `http://${HOST}`);
  log('API', 'UPGRADE', url.pathname);
  if (url.pathname !== '/cable') return socket.destroy();
  cable.handleUpgrade(req, socket, head, (ws) => {
    const session = sessions.get(url.searchParams.get('token') || '');
    if (!session) {
      log('CABLE', 'rejected: unknown token');
      ws.send(JSON.stringify({ type: 'disconnect', reason: 'unauthorized', reconnect: false }));
      return ws.close(1000, 'unauthorized');
    }
    Object.assign(ws, { user: session.user, subscriptions: new Map() });
    log('CABLE', `user=${ws.user.id}`, 'connected');
    ws.send(JSON.stringify({ type: 'welcome' }));
    ws.on('message', (text) => onCableCommand(ws, text.toString()));
    ws.on('close', () => {
      log('CABLE', `user=${ws.user.id}`, 'closed');
      for (const slug of ws.subscriptions.values()) leave(rooms.get(slug), ws);
    });
  });
});
setInterval(() => {
  const ping = JSON.stringify({ type: 'ping', message: Math.floor(Date.now() / 1000) });
  for (const ws of cable.clients) if (ws.user) ws.send(ping);
}, 3000).unref();

// ---------- media server: WHIP / WHEP ----------
const mediaSessions = new Map(); // id -> { id, path, kind, offer, answer, candidates }
const publisherOf = (p) => [...mediaSessions.values()].find((s) => s.path === p && s.kind === 'whip');
const SUPPORTED_CODECS = ['opus', 'vp8', 'vp9', 'h264', 'av1', 'g722', 'pcmu', 'pcma'];
const DIRECTION = /^a=(sendrecv|sendonly|recvonly|inactive)$/;
const wellFormedSdp = (sdp) => sdp.startsWith('v=0') && /\r?\nm=/.test(sdp);

function mediaSectionsOf(sdp) {
  const sections = [];
  for (const line of sdp.split(/\r?\n/).filter(Boolean)) {
    if (line.startsWith('m=')) sections.push([line]);
    else if (sections.length) sections[sections.length - 1].push(line);
  }
  return sections;
}

function buildAnswer(offer, kind, streamPath) {
  const ufrag = crypto.randomBytes(6).toString('base64');
  const pwd = crypto.randomBytes(18).toString('base64');
  const fingerprint = crypto.createHash('sha256').update(crypto.randomBytes(32)).digest('hex').toUpperCase().match(/../g).join(':');
  const publisher = kind === 'whep' ? publisherOf(streamPath) : null;
  const published = publisher ? mediaSectionsOf(publisher.offer).map((s) => s[0].slice(2).split(' ')[0]) : [];
  const out = ['v=0', `o=- ${crypto.randomInt(1, 2 ** 47)} 1 IN IP4 ${HOST}`, 's=-', 't=0 0'];
  const bundle = offer.split(/\r?\n/).find((l) => l.startsWith('a=group:BUNDLE'));
  if (bundle) out.push(bundle);
  mediaSectionsOf(offer).forEach((section, index) => {
    const [media, , proto, ...payloads] = section[0].slice(2).split(' ');
    const attrs = (prefix) => section.filter((l) => l.startsWith(prefix));
    const mid = (attrs('a=mid:')[0] || `a=mid:${index}`).slice(6);
    const direction = (section.find((l) => DIRECTION.test(l)) || 'a=sendrecv').slice(2);
    const payload = payloads.find((pt) => {
      const rtpmap = attrs(`a=rtpmap:${pt} `)[0];
      return rtpmap && SUPPORTED_CODECS.includes(rtpmap.split(' ')[1].split('/')[0].toLowerCase());
    });
    if (!payload || (kind === 'whep' && !published.includes(media))) {
      out.push(`m=${media} 0 ${proto} ${payloads[0]}`, 'c=IN IP4 0.0.0.0', `a=mid:${mid}`, 'a=inactive');
      return;
    }
    const flipped = { sendonly: 'recvonly', recvonly: 'sendonly', inactive: 'inactive',
      sendrecv: kind === 'whip' ? 'recvonly' : 'sendonly' }[direction];
    out.push(`m=${media} 9 ${proto} ${payload}`, 'c=IN IP4 0.0.0.0', `a=mid:${mid}`, `a=ice-ufrag:${ufrag}`,
      `a=ice-pwd:${pwd}`, `a=fingerprint:sha-256 ${fingerprint}`, 'a=setup:passive', `a=${flipped}`, 'a=rtcp-mux',
      ...attrs(`a=rtpmap:${payload} `), ...attrs(`a=fmtp:${payload} `), ...attrs(`a=rtcp-fb:${payload} `));
    if (flipped === 'sendonly') out.push(`a=msid:${streamPath.replace(/\//g, '_')} ${media}`);
    out.push(`a=candidate:1 1 udp 2130706431 ${HOST} ${ICE_PORT} typ host`, 'a=end-of-candidates');
  });
  return `${out.join('\r\n')}\r\n`;
}

function deleteMediaSession(session) {
  mediaSessions.delete(session.id);
  if (session.kind === 'whip') {
    for (const reader of mediaSessions.values()) if (reader.path === session.path) mediaSessions.delete(reader.id);
  }
}

const mediaServer = http.createServer(async (req, res) => {
  logRequests('MEDIA', req, res);
  try {
    const pathname = decodeURIComponent(req.url.split('?')[0]);
    const body = (await readBody(req)).toString('utf8');
    if (req.method === 'GET' && pathname === '/') {
      const paths = [...mediaSessions.values()].filter((s) => s.kind === 'whip').map((s) => ({ path: s.path,
        readers: [...mediaSessions.values()].filter((r) => r.kind === 'whep' && r.path === s.path).length }));
      return send(res, 200, { paths });
    }
    const m = /^\/(.+)\/(whip|whep)(?:\/([^/]+))?$/.exec(pathname);
    if (!m) return fail(res, 404, 'not_found', `${pathname} no existe`);
    const [, streamPath, kind, sessionId] = m;
    const contentType = (req.headers['content-type'] || '').split(';')[0].trim().toLowerCase();
    if (req.method === 'POST' && !sessionId) {
      if (contentType !== 'application/sdp') return fail(res, 415, 'unsupported_media_type', 'Se esperaba application/sdp');
      if (!wellFormedSdp(body)) return fail(res, 400, 'invalid_sdp', 'La oferta SDP no es válida');
      if (kind === 'whep' && !publisherOf(streamPath)) return fail(res, 404, 'no_stream', `no stream is available on path '${streamPath}'`);
      if (kind === 'whip' && publisherOf(streamPath)) deleteMediaSession(publisherOf(streamPath));
      const session = { id: crypto.randomUUID(), path: streamPath, kind, offer: body, candidates: [] };
      session.answer = buildAnswer(body, kind, streamPath);
      mediaSessions.set(session.id, session);
      return send(res, 201, session.answer, { Location: `/${streamPath}/${kind}/${session.id}`, ETag: `"${session.id}"` });
    }
    const session = sessionId && mediaSessions.get(sessionId);
    const found = session && session.path === streamPath && session.kind === kind;
    if (req.method === 'PATCH') {
      if (!found) return fail(res, 404, 'session_not_found', `No hay sesión ${kind} en ${streamPath}`);
      if (contentType !== 'application/trickle-ice-sdpfrag') return fail(res, 415, 'unsupported_media_type', 'Se esperaba application/trickle-ice-sdpfrag');
      const candidates = body.split(/\r?\n/).filter((l) => /^a=candidate:/.test(l));
      if (!candidates.length) return fail(res, 400, 'invalid_sdpfrag', 'El fragmento no trae candidatos');
      session.candidates.push(...candidates);
      return send(res, 204);
    }
    if (req.method === 'DELETE' && sessionId) {
      if (!found) return fail(res, 404, 'session_not_found', `Sesión ${sessionId} no existe`);
      deleteMediaSession(session);
      return send(res, 200, { deleted: session.id });
    }
    fail(res, 405, 'method_not_allowed', `${req.method} no permitido en ${pathname}`);
  } catch (e) {
    log('MEDIA error', e.stack);
    if (!res.headersSent) fail(res, 500, 'internal_error', e.message);
  }
});

apiServer.listen(API_PORT, HOST, () => log(`API and cable on http://${HOST}:${API_PORT}, uploads in ${UPLOAD_DIR}`));
mediaServer.listen(MEDIA_PORT, HOST, () => log(`media server (WHIP/WHEP) on http://${HOST}:${MEDIA_PORT}`));
