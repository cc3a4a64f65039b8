#!/usr/bin/env python3
"""Stand-in server. Stands in for every server the app talks to: the news CMS (app.cms.newsservice.example),
the push service (push.cms.newsservice.example) and the weibo API (api.weibo.com), on 127.0.0.1 port 80 (HTTP)
and port 443 (HTTPS with the self-signed stubs/cert.pem); both ports serve the same routes.
Every answer is computed from the data file; posted comments, uploads, feedback and registrations are kept in memory.
Usage: python3 stubs/server.py [DATAFILE]   (default: data.json beside this script)"""
import datetime, email.parser, email.policy, json, os, ssl, sys, threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit
from xml.sax.saxutils import escape, quoteattr

HERE = os.path.dirname(os.path.abspath(__file__))
D = json.load(open(sys.argv[1] if len(sys.argv) > 1 else os.path.join(HERE, 'data.json'), encoding='utf-8'))
MAIN, T0 = D['main'], datetime.datetime.strptime(D['date'], '%Y-%m-%d %H:%M')


def date(h, f='%Y-%m-%d %H:%M'):
	return (T0 - datetime.timedelta(hours=h)).strftime(f)


def pick(o, *keys):
	return dict((k, o[k]) for k in keys)


# articles (id -> article), channels (cid -> ids), heads (cid -> ids), comments (id -> list, newest first)
ART, CH, HEAD, COM = {}, {}, {}, {}
for cid, c in D['channels'].items():
	CH[cid], HEAD[cid] = [], [str(i) for i in c.get('head', [])]
	for n in range(c['count']):
		i = str(c['first'] + n)
		a = {'id': i, 'title': c['title'].format(n=n + 1), 'des': c['des'].format(n=n + 1), 'adddate': date(2 * n),
			'icon': '/upload/a%d.png' % (int(i) % 8 + 1), 'author': c['author']}
		a['content'] = '<p>%s</p><p>%s</p>' % (a['des'], c['body'])
		ART[i] = a
		CH[cid].append(i)
for i, a in D['articles'].items():
	ART.setdefault(i, {'id': i}).update(a)
for i, v in D['comments'].items():
	COM[i] = [{'name': '网友%d' % (v - k), 'content': '第%d条评论：支持！' % (v - k), 'adddate': date(k)} for k in range(v)] \
		if isinstance(v, int) else [dict(zip(('name', 'content', 'adddate'), x)) for x in v]

# picture sets (id -> set), picture channels (cid -> ids), pictures of a set (id -> list)
PIC, PCH, PICS = {}, {}, {}
for cid, c in D['pictures'].items():
	PCH[cid], ds = [], c['des']
	for n in range(c['count']):
		i, t = str(c['first'] + n), c['title'].format(n=n + 1)
		PIC[i] = {'id': i, 'title': t, 'des': ds[n % len(ds)], 'adddate': date(3 * n), 'icon': '/upload/p%d.png' % (n % 6 + 1), 'author': c['author']}
		PICS[i] = [{'des': ds[(n + k) % len(ds)], 'icon': '/upload/p%d.png' % ((n + k) % 6 + 1), 'time': date(3 * n), 'title': t}
			for k in range(3 + n % 3)]
		PCH[cid].append(i)

# weibo: statuses by id, timelines (uid -> statuses), comments (status id -> list)
W = D['weibo']
WS, WT, WC = {}, {}, {}
SRC = ['<a href="http://weibo.com/" rel="nofollow">网页版</a>', '<a href="http://weibo.com/" rel="nofollow">iPhone客户端</a>']


def wdate(h):
	return date(h, '%a %b %d %H:%M:%S +0800 %Y')


def wuser(u):
	return {'id': int(u), 'screen_name': W['users'][u][0], 'profile_image_url': MAIN + '/upload/%s.png' % W['users'][u][1]}


NAMES = dict((v[0], k) for k, v in W['users'].items())
for sid, v in W['comments'].items():
	WC[sid] = [{'id': int(sid) * 100 + k, 'created_at': wdate(k), 'text': x[1],
		'user': pick(wuser(NAMES.get(x[0], '1800000001')), 'screen_name', 'profile_image_url')} for k, x in enumerate(v)] if not isinstance(v, int) else \
		[{'id': int(sid) * 100 + k, 'created_at': wdate(k), 'text': '第%d条评论' % (v - k),
		'user': {'screen_name': '网友%d' % (v - k), 'profile_image_url': MAIN + '/upload/u%d.png' % (k % 3 + 1)}} for k in range(v)]


def wstatus(i, uid, text, pic, h):
	s = {'id': i, 'created_at': wdate(h), 'text': text, 'source': SRC[i % 2], 'thumbnail_pic': '', 'bmiddle_pic': '',
		'comments_count': len(WC.get(str(i), [])), 'reposts_count': i % 7, 'user': wuser(uid)}
	if pic:
		s['thumbnail_pic'], s['bmiddle_pic'] = MAIN + '/upload/%s_t.png' % pic, MAIN + '/upload/%s.png' % pic
	WS[str(i)] = s
	return s


nid = W['first']
for uid, lst in W['timeline'].items():
	WT[uid] = []
	for k, (text, pic, rt) in enumerate(lst):
		s = wstatus(nid, uid, text, pic, 3 * k)
		if rt:
			s['retweeted_status'] = wstatus(nid + 8000000, rt[0], rt[1], rt[2], 3 * k + 1)
		WT[uid].append(s)
		nid += 1

LOCK = threading.Lock()
STORE = {'registrations': [], 'uploads': [], 'feedback': []}
NO = {'code': '0', 'msg': '内容不存在'}


def page(lst, p):
	o, c = int(p.get('offset') or 0), int(p.get('count') or 20)
	return lst[o:o + c], o


def row(i):
	return pick(ART[i], 'id', 'title', 'des', 'adddate', 'icon')


def a_list(p):
	cid = p.get('cid')
	lst, o = page(CH.get(cid, []), p)
	r = {'list': [row(i) for i in lst]}
	if o == 0 and 'head' in D['channels'].get(cid, {}):
		r['head'] = [row(i) for i in HEAD[cid]]
	return r


def a_article(p):
	a = ART.get(p.get('id'))
	return dict(code='1', **pick(a, 'id', 'title', 'adddate', 'author', 'content')) if a else NO


def a_comments(p):
	if p.get('id') not in ART:
		return NO
	lst = COM.get(p['id'], [])
	return {'total': str(len(lst)), 'list': page(lst, p)[0]}


def a_wzpl(p):
	if not p.get('id') or not p.get('content'):
		return {'code': '0', 'msg': '评论内容不能为空'}
	if p['id'] not in ART:
		return NO
	with LOCK:
		COM.setdefault(p['id'], []).insert(0, {'name': p.get('name', ''), 'content': p['content'],
			'adddate': datetime.datetime.now().strftime('%Y-%m-%d %H:%M')})
	return {'code': '1', 'msg': '评论成功'}


def a_feedback(p):
	if not p.get('content'):
		return {'code': '0', 'msg': '反馈内容不能为空'}
	with LOCK:
		STORE['feedback'].append(p)
	return {'code': '1', 'msg': '提交成功，谢谢您的反馈'}


def a_register(p):
	with LOCK:
		STORE['registrations'].append(p)
		return {'code': '1', 'uid': str(1000 + len(STORE['registrations']))}


def a_mobile(p):
	return {'list': [dict(g, list=[row(str(i)) for i in g['list']]) if 'list' in g else g for g in D['mobile_newspaper']]}


def a_home(p):
	return {'list': [dict(pick((PIC if s else ART)[str(i)], 'id', 'title', 'des', 'adddate', 'icon', 'author'), sugfrom=str(s))
		for i, s in D['home']]}


ACTIONS = {
	'list': a_list, 'article': a_article, 'comments': a_comments, 'wzpl': a_wzpl, 'feedback': a_feedback,
	'register': a_register, 'mobile_newspaper': a_mobile, 'home': a_home, 'cover': lambda p: dict(code='1', **D['cover']),
	'pic_list': lambda p: {'list': [pick(PIC[i], 'id', 'title', 'icon') for i in page(PCH.get(p.get('cid'), []), p)[0]]},
	'pic_content': lambda p: page(PICS[p['id']], p)[0] if p.get('id') in PICS else NO,
}


def upload(p):
	f = p.get('filedata')
	if not isinstance(f, tuple) or not p.get('dec'):
		return {'code': '0', 'msg': '上传失败'}
	with LOCK:
		STORE['uploads'].append(p)
	return {'code': '1', 'msg': '上传成功'}


def jinbifang(p):
	pages, n = D['jinbifang'], int(p.get('page') or 1)
	if not 1 <= n <= len(pages):
		return None
	link = '<a href="' + MAIN + '/jinbifang.php?page=%d">%s</a>'
	nav = (link % (n - 1, '上一页') if n > 1 else '') + ' ' + (link % (n + 1, '下一页') if n < len(pages) else '')
	return ('<!DOCTYPE html><html><head><meta charset="utf-8"><title>金碧坊 第%d页</title></head><body><h1>金碧坊</h1>'
		'<p>%s</p><p>%s</p><p>第%d页，共%d页</p></body></html>' % (n, pages[n - 1], nav, n, len(pages)), 'text/html; charset=utf-8')


def push(p):
	m = D['push']
	return ('<?xml version="1.0" encoding="UTF-8"?>\n<lastupdate aid=%s datetime=%s><msg>%s</msg></lastupdate>'
		% (quoteattr(m['aid']), quoteattr(m['datetime']), escape(m['msg'])), 'text/xml; charset=utf-8')


def wpage(lst, p):
	n, c = int(p.get('page') or 1), int(p.get('count') or 20)
	return lst[(n - 1) * c:n * c]


ROUTES = {
	'/api_v2.php': lambda p: ACTIONS[p['action']](p) if p.get('action') in ACTIONS else {'code': '0', 'msg': '未知操作'},
	'/api/upimg.php': upload, '/jinbifang.php': jinbifang, '/api/getdevid.php': push,
	'/2/statuses/user_timeline.json': lambda p: {'statuses': wpage(WT[p['uid']], p), 'total_number': len(WT[p['uid']])}
		if p.get('uid') in WT else NO,
	'/2/comments/show.json': lambda p: {'comments': wpage(WC.get(p['id'], []), p), 'total_number': len(WC.get(p['id'], []))}
		if p.get('id') in WS else NO,
}


def first(pairs):
	# the first value of a repeated parameter wins
	return dict(reversed(pairs))


class Handler(BaseHTTPRequestHandler):
	def log_message(self, *args):
		pass

	def send(self, code, body, ctype='application/json; charset=utf-8'):
		body = body if isinstance(body, bytes) else body.encode('utf-8')
		self.send_response(code)
		self.send_header('Content-Type', ctype)
		self.send_header('Content-Length', str(len(body)))
		self.end_headers()
		self.wfile.write(body)

	def do_GET(self):
		self.answer({})

	def do_POST(self):
		if self.headers.get('Transfer-Encoding', '').lower() == 'chunked':
			body = b''
			while True:
				n = int(self.rfile.readline().split(b';')[0], 16)
				body += self.rfile.read(n + 2)[:n]
				if n == 0:
					break
		else:
			body = self.rfile.read(int(self.headers.get('Content-Length') or 0))
		ctype = self.headers.get('Content-Type', '')
		if ctype.startswith('multipart/'):
			msg = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(b'Content-Type: ' + ctype.encode() + b'\r\n\r\n' + body)
			form = first([(part.get_param('name', header='content-disposition'), (part.get_filename(), part.get_payload(decode=True))
				if part.get_filename() else part.get_payload(decode=True).decode('utf-8')) for part in msg.iter_parts()])
		else:
			form = first(parse_qsl(body.decode('utf-8'), keep_blank_values=True))
		self.answer(form)

	def answer(self, form):
		# the app appends "&uid=..." to every news-server request's query, even to a URL without "?"
		u = urlsplit(self.path if '?' in self.path else self.path.replace('&', '?', 1))
		p = first(parse_qsl(u.query, keep_blank_values=True))
		p.update(form)
		if u.path.startswith('/upload/'):
			f = os.path.join(HERE, 'img', os.path.basename(u.path))
			if os.path.isfile(f):
				return self.send(200, open(f, 'rb').read(), 'image/png')
		elif u.path in ROUTES:
			r = ROUTES[u.path](p)
			if r is not None:
				return self.send(200, *r) if isinstance(r, tuple) else self.send(200, json.dumps(r, ensure_ascii=False))
		self.send(404, 'not found', 'text/plain')


class Server(ThreadingHTTPServer):
	daemon_threads = True
	request_queue_size = 64
	tls = None

	def finish_request(self, sock, addr):
		# the TLS handshake runs in the request's own thread
		if self.tls:
			sock = self.tls.wrap_socket(sock, server_side=True)
		try:
			Handler(sock, addr, self)
		finally:
			sock.close()

	def handle_error(self, request, addr):
		print('stub server: %s: %r' % (addr, sys.exc_info()[1]), file=sys.stderr)


if __name__ == '__main__':
	http, https = Server(('127.0.0.1', 80), Handler), Server(('127.0.0.1', 443), Handler)
	https.tls = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
	https.tls.load_cert_chain(os.path.join(HERE, 'cert.pem'), os.path.join(HERE, 'key.pem'))
	threading.Thread(target=http.serve_forever, daemon=True).start()
	https.serve_forever()
