#!/usr/bin/env python3
# Stand-in for the shop's web services (ws.shopapp.example), its form targets (forms.example),
# the data-sheet service (services.cobuilder.com), store images and the push SDK's service
# (sdk.melrerel.example), for tests on this machine. It is not any of those services: it answers
# from the files in stubs/data/ in the formats the app's parsers read. Standard library only.
#
# Listens on 127.0.0.1:80 (HTTP) and 127.0.0.1:443 (HTTPS, with stubs/run/server.pem and
# server.key, made by stubs/start). Every request is appended as one JSON line to
# stubs/run/requests.log. Runs until killed.

import gzip
import json
import os
import re
import ssl
import struct
import threading
import traceback
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit
from xml.dom import minidom
from xml.etree import ElementTree
from html import escape

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = os.path.join(HERE, "data")
RUN = os.path.join(HERE, "run")
REQUEST_LOG = os.path.join(RUN, "requests.log")
ERROR_LOG = os.path.join(RUN, "server.log")

LANGS = ("no", "en", "pl")
LOCAL_HOSTS = ("", "localhost", "127.0.0.1")
SOAP_ENV = "http://www.w3.org/2003/05/soap-envelope"

log_lock = threading.Lock()


class Reply(object):
	def __init__(self, status, ctype, body, headers=None):
		self.status = status
		self.ctype = ctype
		self.body = body if isinstance(body, bytes) else body.encode("utf-8")
		self.headers = headers or {}


def text(status, message):
	return Reply(status, "text/plain; charset=utf-8", message + "\n")


def as_json(value):
	# ASCII-only JSON (\u escapes), so a client that decodes with any default charset reads it right
	return Reply(200, "application/json; charset=utf-8", json.dumps(value, ensure_ascii=True))


def load(name):
	with open(os.path.join(DATA, name), encoding="utf-8") as f:
		return json.load(f)


def version_arg(query, name):
	value = query.get(name, "0").strip() or "0"
	if not re.fullmatch(r"-?\d+", value):
		raise ValueError("%s must be an integer, got %r" % (name, value))
	return int(value)


def plist_strings(name):
	path = os.path.join(DATA, name)
	doc = minidom.parse(path)
	values = []
	for node in doc.getElementsByTagName("dict")[0].getElementsByTagName("string"):
		values.append("".join(k.nodeValue for k in node.childNodes if k.nodeType == k.TEXT_NODE))
	return values


# --- ws.shopapp.example ----------------------------------------------------------------------

def categories(kind, lang, query):
	since = version_arg(query, "version_no")
	rows = []
	for row in load("catalogue.json")[kind]:
		if row["row_version_number"] <= since:
			continue
		if kind == "maincat":
			rows.append({"HG": str(row["HG"]), "Navn": row["Navn"][lang],
				"row_version_number": str(row["row_version_number"])})
		else:
			out = {"id": str(row["id"]), "maincat_id": str(row["maincat_id"]), "subcat_id": str(row["subcat_id"])}
			if kind == "sub_subcat":
				out["sub_subcat_id"] = str(row["sub_subcat_id"])
			out["cat_name"] = row["cat_name"][lang]
			out["row_version_number"] = str(row["row_version_number"])
			rows.append(out)
	return as_json(rows)


def suppliers(query):
	since = version_arg(query, "version_no")
	rows = []
	for row in load("catalogue.json")["suppliers"]:
		if row["row_version_number"] > since:
			rows.append({"Lev_Nr": row["Lev_Nr"], "leverandorer": row["leverandorer"], "nett": row["nett"],
				"mail": row["mail"], "telefon": row["telefon"], "row_version_number": str(row["row_version_number"])})
	return as_json(rows)


def deletions(query):
	since = version_arg(query, "deletedId")
	rows = []
	for row in load("catalogue.json")["deletions"]:
		if row["deletedId"] > since:
			rows.append({"id": row["id"], "typeOfData": row["typeOfData"],
				"deletedId": str(row["deletedId"]), "lang": row["lang"]})
	return as_json(rows)


def products(query):
	since = version_arg(query, "version_no")
	data = load("catalogue.json")
	by_levnr = dict((s["Lev_Nr"], s) for s in data["suppliers"])
	rows = []
	for p in data["products"]:
		if p["row_version_number"] <= since:
			continue
		sup = by_levnr.get(p["Lev.nr"], {})
		rows.append({"Varenummer": p["Varenummer"], "EAN": p["EAN"], "Hovedgruppe": str(p["Hovedgruppe"]),
			"Engrospris": p["Engrospris"], "Varenavn": p["Varenavn"], "Storrelse": p["Storrelse"],
			"Enhet": p["Enhet"], "Tilbud": p["Tilbud"], "pallerabatt": p["pallerabatt"], "Lev.nr": p["Lev.nr"],
			"subgroup": str(p["subgroup"]), "sub_subgroup": str(p["sub_subgroup"]),
			"leverandorer": sup.get("leverandorer", ""), "nett": sup.get("nett", ""), "mail": sup.get("mail", ""),
			"row_version_number": str(p["row_version_number"])})
	return as_json(rows)


def product_price(query):
	item = query.get("varenummer", "")
	rows = []
	for p in load("catalogue.json")["products"]:
		if p["Varenummer"] == item:
			rows.append({"Varenummer": p["Varenummer"], "Engrospris": p["shop_price"]})
	return as_json(rows)


def stores(partner, query):
	since = version_arg(query, "version_no")
	data = load("catalogue.json")
	type_name = data["store_type_names"]["partner" if partner else "own"]
	rows = []
	for s in data["stores"]:
		if s["partner"] != partner or s["row_version_number"] <= since:
			continue
		rows.append({"id": int(s["StoreID"]), "StoreID": s["StoreID"], "City": s["City"], "place": s["place"],
			"Mon_Thu": s["Mon_Thu"], "Fri": s["Fri"], "Phone_Number": s["Phone_Number"], "Email": s["Email"],
			"Address": s["Address"], "PostNumber": s["PostNumber"],
			"Show_opening_hours_button": s["Show_opening_hours_button"],
			"Opening_hours_popup_content": s["Opening_hours_popup_content"],
			"image_url": "http://ws.shopapp.example/images/store_%s.png" % s["StoreID"],
			"store_type_name": type_name, "row_version_number": str(s["row_version_number"]),
			"setMyStore": "0", "imagePath": ""})
	return as_json(rows)


def png(width, height, rgb):
	# solid colour with a darker 3-pixel frame, 8-bit RGB
	dark = tuple(c // 2 for c in rgb)
	raw = bytearray()
	for y in range(height):
		raw.append(0)
		for x in range(width):
			edge = x < 3 or y < 3 or x >= width - 3 or y >= height - 3
			raw.extend(dark if edge else rgb)

	def chunk(kind, payload):
		return struct.pack(">I", len(payload)) + kind + payload + struct.pack(">I", zlib.crc32(kind + payload) & 0xffffffff)
	return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
		+ chunk(b"IDAT", zlib.compress(bytes(raw))) + chunk(b"IEND", b""))


def store_image(store_id):
	for s in load("catalogue.json")["stores"]:
		if s["StoreID"] == store_id:
			colour = s["image_color"].lstrip("#")
			rgb = tuple(int(colour[i:i + 2], 16) for i in (0, 2, 4))
			return Reply(200, "image/png", png(96, 64, rgb))
	return text(404, "no store with StoreID %s" % store_id)


def pdf_text(value):
	out = ""
	for ch in value.encode("cp1252", "replace"):
		c = chr(ch)
		if c in "()\\":
			out += "\\" + c
		elif ch < 32 or ch > 126:
			out += "\\%03o" % ch
		else:
			out += c
	return "(" + out + ")"


def pdf(title, pages):
	# object 1 catalog, 2 page tree, 3 font, then a page and its content stream per page
	objects = ["<< /Type /Catalog /Pages 2 0 R >>", None,
		"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"]
	kids = []
	for n in range(1, pages + 1):
		page_no = len(objects) + 1
		kids.append("%d 0 R" % page_no)
		stream = "BT /F1 18 Tf 72 770 Td %s Tj 0 -28 Td /F1 12 Tf %s Tj ET" % (
			pdf_text(title), pdf_text("Page %d of %d" % (n, pages)))
		objects.append("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents %d 0 R >>" % (page_no + 1))
		objects.append("<< /Length %d >>\nstream\n%s\nendstream" % (len(stream), stream))
	objects[1] = "<< /Type /Pages /Kids [%s] /Count %d >>" % (" ".join(kids), pages)
	out = b"%PDF-1.4\n%\xe2\xe3\xcf\xd3\n"
	offsets = []
	for i, body in enumerate(objects):
		offsets.append(len(out))
		out += ("%d 0 obj\n%s\nendobj\n" % (i + 1, body)).encode("latin-1")
	xref = len(out)
	out += ("xref\n0 %d\n0000000000 65535 f \n" % (len(objects) + 1)).encode("ascii")
	for off in offsets:
		out += ("%010d 00000 n \n" % off).encode("ascii")
	out += ("trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n" % (len(objects) + 1, xref)).encode("ascii")
	return out


def document(name):
	for d in load("catalogue.json")["documents"]:
		if "%s_%s" % (d["gtin"], d["type"]) == name:
			return Reply(200, "application/pdf", pdf(d["title"], d["pages"]))
	return text(404, "no document %s.pdf" % name)


def plist(name):
	with open(os.path.join(DATA, name), "rb") as f:
		return Reply(200, "application/xml; charset=utf-8", f.read())


# --- forms.example -----------------------------------------------------------------------------

# which plist positions name a field that must be sent with a value
FORMS = {"newcustomerform.plist": (1, 2, 3), "feedbackform.plist": (3, 4)}


def form_post(host, path, form):
	for name, required in FORMS.items():
		strings = plist_strings(name)
		target = strings[0].split("/", 1)
		if target[0] != host and host not in LOCAL_HOSTS:
			continue
		if "/" + target[1] != path:
			continue
		if form is None:
			return text(400, "expected an application/x-www-form-urlencoded body")
		missing = [strings[i] for i in required if not form.get(strings[i], "").strip()]
		if missing:
			return text(400, "missing required field(s): " + ", ".join(missing))
		items = "".join("<li>%s = %s</li>" % (escape(k), escape(v)) for k, v in form.items())
		page = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Takk</title></head><body>"
			"<h1>Takk!</h1><p>Received for %s:</p><ul>%s</ul></body></html>" % (escape(path), items))
		return Reply(200, "text/html; charset=utf-8", page)
	return None


# --- services.cobuilder.com --------------------------------------------------------------------

def soap_fault(message):
	body = ("<s:Envelope xmlns:s=\"%s\"><s:Body><s:Fault><s:Code><s:Value>s:Sender</s:Value></s:Code>"
		"<s:Reason><s:Text xml:lang=\"en\">%s</s:Text></s:Reason></s:Fault></s:Body></s:Envelope>" % (SOAP_ENV, escape(message)))
	return Reply(400, "application/soap+xml; charset=utf-8", body)


def data_sheets(body, accept_encoding):
	try:
		root = ElementTree.fromstring(body)
	except ElementTree.ParseError as e:
		return soap_fault("request is not XML: %s" % e)
	values = {}
	for el in root.iter():
		local = el.tag.rsplit("}", 1)[-1]
		if local in ("gtinId", "doktype"):
			values[local] = (el.text or "").strip()
	gtin = values.get("gtinId", "")
	if not gtin:
		return soap_fault("GetAllDocumentsByGtinId needs a gtinId")
	doc_type = values.get("doktype", "")
	docs = ""
	for d in load("catalogue.json")["documents"]:
		if d["gtin"] == gtin and (not doc_type or d["type"] == doc_type):
			docs += ("<Document><DocumentType>%s</DocumentType><Url>http://ws.shopapp.example/docs/%s_%s.pdf</Url></Document>"
				% (d["type"], d["gtin"], d["type"]))
	result = "<GetAllDocumentsByGtinIdResult>%s</GetAllDocumentsByGtinIdResult>" % docs if docs else "<GetAllDocumentsByGtinIdResult/>"
	envelope = ("<s:Envelope xmlns:s=\"%s\"><s:Body><GetAllDocumentsByGtinIdResponse xmlns=\"http://tempuri.org/\">"
		"%s</GetAllDocumentsByGtinIdResponse></s:Body></s:Envelope>" % (SOAP_ENV, result))
	reply = Reply(200, "application/soap+xml; charset=utf-8", envelope)
	if "gzip" in accept_encoding.lower():
		reply.body = gzip.compress(reply.body)
		reply.headers["Content-Encoding"] = "gzip"
	return reply


# --- sdk.melrerel.example / store.example ------------------------------------------------------

def inbox(query):
	since = version_arg(query, "since_id")
	rows = []
	for m in sorted(load("inbox.json")["messages"], key=lambda m: m["id"]):
		if m["id"] > since:
			rows.append({"id": m["id"], "title": m["title"], "description": m["description"], "date": m["date"],
				"link": "http://store.example/news/%d" % m["id"], "group_id": m["group_id"]})
	return as_json(rows)


def news_page(message_id):
	for m in load("inbox.json")["messages"]:
		if str(m["id"]) == message_id:
			page = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>%s</title></head><body><h1>%s</h1>"
				"<p>%s</p><p>%s</p></body></html>" % (escape(m["title"]), escape(m["title"]), escape(m["description"]), escape(m["date"])))
			return Reply(200, "text/html; charset=utf-8", page)
	return text(404, "no news item %s" % message_id)


# --- routing -----------------------------------------------------------------------------------

WS = "ws.shopapp.example"
SDK = "sdk.melrerel.example"

# (method, host, path pattern, handler(match, request))
ROUTES = [
	("GET", WS, r"/plists/(newcustomerform|feedbackform)\.plist", lambda m, r: plist(m.group(1) + ".plist")),
	("GET", WS, r"/v3/(no|en|pl)/maincat\.php", lambda m, r: categories("maincat", m.group(1), r.query)),
	("GET", WS, r"/v3/(no|en|pl)/subcat\.php", lambda m, r: categories("subcat", m.group(1), r.query)),
	("GET", WS, r"/v3/(no|en|pl)/sub_subcat\.php", lambda m, r: categories("sub_subcat", m.group(1), r.query)),
	("GET", WS, r"/v3/supplier_list_version\.php", lambda m, r: suppliers(r.query)),
	("GET", WS, r"/v3/delete\.php", lambda m, r: deletions(r.query)),
	("GET", WS, r"/v3/product_list_version\.php", lambda m, r: products(r.query)),
	("GET", WS, r"/v4/newstoreapi\.php", lambda m, r: stores(False, r.query)),
	("GET", WS, r"/v3/partner_stores_list_version\.php", lambda m, r: stores(True, r.query)),
	("GET", WS, r"/v2/product\.php", lambda m, r: product_price(r.query)),
	("GET", WS, r"/images/store_([^/]+)\.png", lambda m, r: store_image(m.group(1))),
	# the app's download sets doOutput on a GET connection, so a POST is answered the same way
	("GET POST", WS, r"/docs/([^/]+)\.pdf", lambda m, r: document(m.group(1))),
	("POST", "services.cobuilder.com", r"/Product/ProductService\.svc",
		lambda m, r: data_sheets(r.body, r.headers.get("Accept-Encoding", ""))),
	("GET", SDK, r"/inbox", lambda m, r: inbox(r.query)),
	("POST", SDK, r"/report", lambda m, r: as_json({"ok": True, "received": len(r.body)})),
	("GET", "store.example", r"/news/(\d+)", lambda m, r: news_page(m.group(1))),
]


class Request(object):
	pass


def parse_form(body, ctype):
	# the charset named in Content-Type, else UTF-8, else ISO-8859-1 (what the app's
	# UrlEncodedFormEntity uses when it names none)
	m = re.search(r"charset=([\w.-]+)", ctype, re.I)
	charsets = [m.group(1)] if m else ["utf-8", "iso-8859-1"]
	text = body.decode("iso-8859-1")
	for charset in charsets:
		try:
			pairs = parse_qs(text, keep_blank_values=True, encoding=charset, errors="strict")
		except (UnicodeDecodeError, LookupError):
			continue
		return dict((k, v[-1]) for k, v in pairs.items())
	pairs = parse_qs(text, keep_blank_values=True, encoding="utf-8", errors="replace")
	return dict((k, v[-1]) for k, v in pairs.items())


def dispatch(req):
	if req.method == "POST" and req.host in ("forms.example",) + LOCAL_HOSTS:
		reply = form_post(req.host, req.path, req.form)
		if reply is not None:
			return reply
	path_known = False
	for methods, host, pattern, handler in ROUTES:
		if host != req.host and req.host not in LOCAL_HOSTS:
			continue
		m = re.fullmatch(pattern, req.path)
		if not m:
			continue
		path_known = True
		if req.method in methods.split():
			try:
				return handler(m, req)
			except ValueError as e:
				return text(400, str(e))
	if path_known:
		return text(405, "%s not allowed on %s" % (req.method, req.path))
	return text(404, "nothing at %s%s" % (req.host, req.path))


class Handler(BaseHTTPRequestHandler):
	protocol_version = "HTTP/1.1"
	server_version = "StandIn/1.0"
	timeout = 30

	def log_message(self, fmt, *args):
		pass

	def read_body(self):
		if self.headers.get("Transfer-Encoding", "").lower() == "chunked":
			body = b""
			while True:
				size = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
				if size == 0:
					while self.rfile.readline() not in (b"\r\n", b"\n", b""):
						pass
					return body
				body += self.rfile.read(size)
				self.rfile.readline()
		length = int(self.headers.get("Content-Length") or 0)
		return self.rfile.read(length) if length > 0 else b""

	def handle_any(self):
		req = Request()
		req.method = self.command
		req.scheme = self.server.scheme
		req.headers = self.headers
		req.host = (self.headers.get("Host") or "").strip().lower()
		if req.host.startswith("["):
			req.host = req.host[1:req.host.find("]")]
		else:
			req.host = req.host.split(":")[0]
		parts = urlsplit(self.path)
		req.path = parts.path
		req.query = dict((k, v[-1]) for k, v in parse_qs(parts.query, keep_blank_values=True).items())
		req.body = self.read_body()
		req.form = None
		ctype = self.headers.get("Content-Type", "")
		if ctype.split(";")[0].strip().lower() == "application/x-www-form-urlencoded":
			req.form = parse_form(req.body, ctype)
		try:
			reply = dispatch(req)
		except Exception:
			with log_lock, open(ERROR_LOG, "a") as f:
				f.write(traceback.format_exc())
			reply = text(500, "stand-in server error, see stubs/run/server.log")
		entry = {"method": req.method, "scheme": req.scheme, "host": req.host, "path": req.path, "query": req.query}
		if req.form is not None:
			entry["form"] = req.form
		elif req.body:
			entry["body"] = req.body.decode("utf-8", "replace")
		entry["status"] = reply.status
		with log_lock, open(REQUEST_LOG, "a", encoding="utf-8") as f:
			f.write(json.dumps(entry, ensure_ascii=False) + "\n")
		self.send_response(reply.status)
		self.send_header("Content-Type", reply.ctype)
		self.send_header("Content-Length", str(len(reply.body)))
		for k, v in reply.headers.items():
			self.send_header(k, v)
		self.end_headers()
		self.wfile.write(reply.body)

	do_GET = handle_any
	do_POST = handle_any
	do_PUT = handle_any
	do_DELETE = handle_any


class Server(ThreadingHTTPServer):
	daemon_threads = True

	def __init__(self, address, scheme, context=None):
		ThreadingHTTPServer.__init__(self, address, Handler)
		self.scheme = scheme
		self.context = context

	def finish_request(self, request, client_address):
		request.settimeout(Handler.timeout)
		if self.context is None:
			ThreadingHTTPServer.finish_request(self, request, client_address)
			return
		# the TLS handshake runs here, in the request's own thread, not in the accept loop; a
		# client that gives up on the handshake (e.g. one that does not trust the certificate) is
		# simply dropped
		try:
			tls = self.context.wrap_socket(request, server_side=True)
		except (ssl.SSLError, OSError):
			return
		try:
			ThreadingHTTPServer.finish_request(self, tls, client_address)
		finally:
			tls.close()

	def handle_error(self, request, client_address):
		with log_lock, open(ERROR_LOG, "a") as f:
			f.write("%s: %s" % (client_address, traceback.format_exc()))


def main():
	os.makedirs(RUN, exist_ok=True)
	context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
	context.load_cert_chain(os.path.join(RUN, "server.pem"), os.path.join(RUN, "server.key"))
	servers = [Server(("127.0.0.1", 80), "http"), Server(("127.0.0.1", 443), "https", context)]
	threads = [threading.Thread(target=s.serve_forever, daemon=True) for s in servers]
	for t in threads:
		t.start()
	for t in threads:
		t.join()


if __name__ == "__main__":
	main()
