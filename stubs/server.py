#!/usr/bin/env python3
"""Stand-in for the shop's server: the app's API, web pages and pictures, computed from seed.json, state in memory."""
import html, json, math, os, random, re, secrets, ssl, struct, threading, traceback, zlib
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "seed.json"), encoding="utf-8") as fh:
    DB = json.load(fh)
W = DB["wilayah"]
for _u, _t in DB["toko"].items():
    _t["user"] = _u
LOCK = threading.Lock()
IMG = "https://os.shopbuilder.example/gambar/"
PFIELDS = ("idbarang nama harga jumlah berat deskripsi gambar gambar2 gambar3 gambar4 gambar5 harga_lama "
           "link_bukalapak link_tokopedia link_shopee").split()
E = html.escape


def now():
    return datetime.now().strftime("%Y-%m-%d %H:%M:%S")


def num(x, d=0):
    try:
        return int(x)
    except (TypeError, ValueError):
        return d


def digits(x):
    return int(re.sub(r"\D", "", x) or 0)


def rp(n):
    return ("Rp -" if n < 0 else "Rp ") + format(abs(n), ",").replace(",", ".")


def ok(msg="Berhasil", **kw):
    kw.update(success=1, message=msg)
    return kw


def err(msg):
    return {"success": 0, "message": msg}


def pick(d, keys):
    return {k: d[k] for k in keys.split()}


def find(items, **kw):
    return next((x for x in items if all(x.get(k) == v for k, v in kw.items())), None)


# ---- products -------------------------------------------------------------------------------

def P(t, b):
    p = {k: str(b.get(k, "")) for k in PFIELDS}
    g, v = b.get("grosir", []), b.get("variasi", [])
    for i in range(5):
        p["harga_grosir%d" % (i + 1)], p["harga_grosir%d_minimal" % (i + 1)] = \
            (str(g[i][1]), str(g[i][0])) if i < len(g) else ("", "")
    for i in range(10):
        p["variasi%d_nama" % (i + 1)], p["variasi%d_jumlah" % (i + 1)] = \
            (v[i][0], str(v[i][1])) if i < len(v) else ("", "")
    slug = re.sub(r"[^a-z0-9]+", "-", b["nama"].lower()).strip("-")
    p["url"] = "https://%s.storesite.example/p-%s-%s" % (t["user"], b["idbarang"], slug)
    lama = num(b.get("harga_lama"))
    p["diskon"] = str((lama - b["harga"]) * 100 // lama) if lama > b["harga"] else ""
    return p


def newest(t):
    return sorted(t["barang"], key=lambda b: -int(b["idbarang"]))


def stock(b, vid):
    if vid in ("", "0"):
        return b["jumlah"]
    v, i = b.get("variasi", []), num(vid) - 1
    return v[i][1] if 0 <= i < len(v) else 0


def price(b, qty):
    h = b["harga"]
    for minimal, harga in b.get("grosir", []):
        if qty >= minimal:
            h = harga
    return h


def paged(t, items, p):
    pages, p = -(-len(items) // 10), num(p, 1)
    if not 1 <= p <= pages:
        return err("Produk tidak ditemukan" if not pages else "Tidak ada produk lagi")
    return ok(pages=pages, barang=[P(t, b) for b in items[p * 10 - 10:p * 10]])


def strip(t, items):
    if not items:
        return err("Belum ada produk")
    return ok(barang=[P(t, b) for b in items], jumlah_barang=len(items))


def cart(f):
    try:
        d = json.loads(f("data") or "{}")
    except ValueError:
        return None
    return [c for c in (d.values() if isinstance(d, dict) else d) if isinstance(c, dict)]


def member(t, email, kode=None):
    return next((m for m in t["member"] if email and m["email"].lower() == email.lower()
                 and (kode is None or m["kode"] == kode)), None)


def discount(v, total, ongkir):
    """The voucher rule of OrderActivity: nothing under minimal; 1 percent, 2 amount, 3 shipping."""
    if total < v["minimal"]:
        return 0
    if v["jenis"] == 2:
        return v["besar"]
    d = v["besar"] * total // 100 if v["jenis"] == 1 else ongkir if v["jenis"] == 3 else 0
    return min(d, v["maksimal"]) if v["maksimal"] else d


def title(v):
    return ["", "Diskon %d%%" % v["besar"], "Potongan " + rp(v["besar"]), "Gratis Ongkir"][v["jenis"]]


# ---- API ------------------------------------------------------------------------------------

def check_premium(t, f):
    return ok("Versi gratis", active=0)


def get_store(t, f):
    return ok("Toko ditemukan", **t["setting"])


def get_categories(t, f):
    s = t["setting"]
    return ok(kategori=t["kategori"], menu_kategori=s["menu_kategori"], menu_kategori_list=s["menu_kategori_list"])


def get_menu(t, f):
    return ok(menu=t["menu"][:8])


def get_all_products(t, f):
    return paged(t, newest(t), f("p"))


def get_category_products(t, f):
    return paged(t, [b for b in newest(t) if b["kategori"] == f("idkategori")], f("p"))


def get_featured_products(t, f):
    return strip(t, [b for b in newest(t) if b["kategori"] == t["setting"]["kategori_pilihan_idkategori"]][:10])


def get_best_seller_products(t, f):
    return strip(t, sorted(newest(t), key=lambda b: -b["terjual"])[:10])


def get_latest_products(t, f):
    return strip(t, newest(t)[:10])


def get_product(t, f):
    b = find(t["barang"], idbarang=f("idbarang"))
    return ok(barang=P(t, b)) if b else err("Produk tidak ditemukan")


def search(t, f):
    q = f("q").lower()
    items = [b for b in newest(t) if q in b["nama"].lower()]
    if f("min") and f("max"):
        lo, hi = digits(f("min")), digits(f("max"))
        items = [b for b in items if lo <= b["harga"] <= hi]
    key = {"1": lambda b: b["harga"], "2": lambda b: -b["harga"], "3": lambda b: -b["terjual"]}.get(f("s"))
    return paged(t, sorted(items, key=key) if key else items, f("p"))


def member_register(t, f):
    if not f("email") or not f("password"):
        return err("Email dan password wajib diisi")
    if member(t, f("email")):
        return err("Email sudah terdaftar. Silakan masuk.")
    m = dict(email=f("email"), password=f("password"), nama=f("nama"), kode=secrets.token_hex(8), telepon=f("telepon"),
             alamat=f("alamat"), saldo=0, profile_picture=IMG + "profil/default.png", riwayat=[], chat=[])
    t["member"].append(m)
    return ok("Pendaftaran berhasil. Selamat datang, %s!" % m["nama"], **pick(m, "nama kode email telepon"))


def member_login(t, f):
    m = member(t, f("email"))
    if not m or m["password"] != f("password"):
        return err("Email atau password salah")
    return ok("Selamat datang kembali, %s!" % m["nama"], **pick(m, "nama kode email telepon"))


def member_check(t, f):
    m = member(t, f("email"))
    if not m:
        return err("Akun tidak ditemukan. Silakan masuk kembali.")
    return ok(profile_picture=m["profile_picture"], saldo=str(m["saldo"]),
              voucher=str(sum(v["kuota"] > 0 for v in t["voucher"])))


def member_get_data(t, f):
    m = member(t, f("email"), f("kode"))
    if not m:
        return err("Data member tidak ditemukan")
    a = m.get("pengiriman") or dict(nama=m["nama"], alamat=m["alamat"], telepon=m["telepon"], kodepos="",
                                     province="0", city="0", subdistrict="0")
    r = ok(nama=m["nama"], saldo=str(m["saldo"]), profile_picture=m["profile_picture"])
    r.update(("pengiriman_" + k, v) for k, v in a.items())
    return r


def check_version(t, f):
    if num(f("versi"), 1 << 30) < t["versi_app"]:
        return ok("Versi baru aplikasi %s sudah tersedia. Perbarui sekarang?" % t["setting"]["namatoko"],
                  link=t["link_app"])
    return err("Aplikasi Anda sudah versi terbaru")


def check_stock(t, f):
    lines = cart(f)
    if lines is None:
        return err("Data keranjang tidak valid")
    out = [dict(idbarang=str(c.get("idbarang")), variasi_id=str(c.get("variasi_id", "0"))) for c in lines
           if stock(find(t["barang"], idbarang=str(c.get("idbarang"))) or {"jumlah": 0},
                    str(c.get("variasi_id", "0"))) < num(c.get("qty"), 1)]
    return ok(barang=out, updated="1" if out else "0",
              updated_message="Stok beberapa produk tidak mencukupi, produk itu dihapus dari keranjang." if out else "")


def get_voucher(t, f):
    v = next((v for v in t["voucher"] if v["kodevoucher"].upper() == f("kodevoucher").upper()), None)
    if not v:
        return err("Kode voucher tidak ditemukan")
    if v["kuota"] <= 0:
        return err("Kuota voucher sudah habis")
    return ok("Voucher dapat digunakan", keterangan=v["keterangan"], idvoucher=v["idvoucher"],
              jenisvoucher=str(v["jenis"]), besarvoucher=str(v["besar"]), minimal=str(v["minimal"]),
              maksimal=str(v["maksimal"]))


def get_all_voucher(t, f):
    vs = [v for v in t["voucher"] if v["kuota"] > 0]
    if not vs:
        return err("Belum ada voucher")
    return ok(voucher=[dict(idvoucher=v["idvoucher"], jenisvoucher=title(v), keterangan=v["keterangan"],
                            kodevoucher=v["kodevoucher"]) for v in vs])


def get_notification(t, f):
    if not t["pemberitahuan"]:
        return err("Belum ada pemberitahuan")
    n = max(t["pemberitahuan"], key=lambda n: n["tanggal"])
    return ok(pemberitahuan={"body": "%s\n%s" % (n["judul"], n["isi"])})


def listed(key, items, msg):
    return ok(**{key: [pick(x, "id nama") for x in items]}) if items else err(msg)


def get_province(t, f):
    return listed("province", W["province"], "Provinsi tidak ditemukan")


def get_city(t, f):
    return listed("city", [c for c in W["city"] if c["province"] == f("province")], "Kota tidak ditemukan")


def get_subdistrict(t, f):
    return listed("subdistrict", [s for s in W["subdistrict"] if s["city"] == f("city")], "Kecamatan tidak ditemukan")


def region(sub):
    """Subdistrict id -> (province, city, subdistrict) records, or Nones."""
    s = find(W["subdistrict"], id=sub)
    c = s and find(W["city"], id=s["city"])
    return (c and find(W["province"], id=c["province"])), c, s


def get_ongkir(t, f):
    c = region(f("destination"))[1]
    kg = max(1, math.ceil(num(f("weight")) / 1000))
    out = [dict(kurir=k, service=sv, cost=str(r * kg), etd=etd)
           for k, svs in (c["ongkir"].items() if c else ()) for sv, (r, etd) in svs.items()]
    try:
        km = float(f("jarak"))
    except ValueError:
        km = None
    if t["setting"]["delivery"] == 1 and km is not None:
        out.append(dict(kurir="delivery", service="Kurir Toko", cost=str(max(1, math.ceil(km)) * t["tarif_delivery"]),
                        etd="0"))
    return ok(ongkir=out) if out else err("Tujuan pengiriman tidak ditemukan")


def submit_order(t, f):
    m = member(t, f("email"), f("kode"))
    if not m:
        return err("Silakan masuk terlebih dahulu")
    lines, items, total = cart(f), [], 0
    if not lines:
        return err("Keranjang belanja kosong")
    for c in lines:
        b, vid, q = find(t["barang"], idbarang=str(c.get("idbarang"))), str(c.get("variasi_id", "0")), num(c.get("qty"))
        if not b or q < 1:
            return err("Produk tidak ditemukan")
        if stock(b, vid) < q:
            return err("Stok %s tidak mencukupi" % b["nama"])
        items.append((b, vid, q, price(b, q)))
        total += items[-1][3] * q
    ongkir, v, diskon = num(f("ongkir")), None, 0
    if f("idvoucher"):
        v = find(t["voucher"], idvoucher=f("idvoucher"))
        if not v or v["kuota"] <= 0:
            return err("Voucher sudah tidak berlaku")
        diskon = discount(v, total, ongkir)
    bayar, saldo, unik = total + ongkir - diskon, f("saldo") == "1", 0
    if saldo and m["saldo"] < bayar:
        return err("Saldo Anda tidak mencukupi")
    kode = "INV%s%03d" % (datetime.now().strftime("%y%m%d"), len(t["pesanan"]) + 1)
    if saldo:
        m["saldo"] -= bayar
        m["riwayat"].append(dict(tanggal=now(), keterangan="Pembayaran pesanan " + kode, jumlah=-bayar, status="Berhasil"))
    elif t["setting"]["pembayaran_kode"] == "1":
        used = {o.get("unik") for o in t["pesanan"]}
        unik = random.choice([n for n in range(1, 1000) if n not in used])
        bayar += unik
    for b, vid, q, h in items:
        b["jumlah"] -= q
        b["terjual"] += q
        if vid not in ("", "0"):
            b["variasi"][num(vid) - 1][1] -= q
    if v:
        v["kuota"] -= 1
    p, c, s = region(f("destination"))
    if s:  # orders without shipping carry no address
        m["pengiriman"] = dict(nama=f("nama"), alamat=f("alamat"), telepon=f("telepon"), kodepos=f("kodepos"),
                               province=p["id"], city=c["id"], subdistrict=s["id"])
    t["pesanan"].append(dict(kodepesanan=kode, email=m["email"], tanggal=now(), ongkir=ongkir, diskon=diskon, total=bayar,
                             unik=unik, kurir=f("kurir"), status="Diproses" if saldo else "Menunggu pembayaran",
                             barang=[dict(idbarang=b["idbarang"], variasi_id=vid, nama=b["nama"], harga=h, qty=q)
                                     for b, vid, q, h in items]))
    st = t["setting"]
    how = "<p>Dibayar dengan saldo.</p>" if saldo else st["pembayaran"] + (
        "<p>Transfer tepat <b>%s</b> (termasuk kode unik %d).</p>" % (rp(bayar), unik) if unik else "")
    msg = ("Pesanan %s sudah dibayar dengan saldo dan segera kami proses." if saldo else
           "Pesanan %s berhasil dibuat. Silakan lakukan pembayaran.") % kode
    return ok("Pesanan berhasil dibuat", messagepesanan=msg, kodepesanan=kode, totalbayar=str(bayar), pembayaran=how,
              kurir=f("kurir"), contact=[dict(message=t["pesan_penjual"], **pick(st, "sms wa bbm line"))])


API = {fn.__name__: fn for fn in (
    check_premium, get_store, get_categories, get_menu, get_all_products, get_category_products, get_featured_products,
    get_best_seller_products, get_latest_products, get_product, search, member_register, member_login, member_check,
    member_get_data, check_version, check_stock, get_voucher, get_all_voucher, get_notification, get_province, get_city,
    get_subdistrict, get_ongkir, submit_order)}


# ---- pages ----------------------------------------------------------------------------------

def note(msg):
    return "<p class='m'>%s</p>" % E(msg) if msg else ""


def form(fields, button):
    return "<form method='post'>%s<button type='submit'>%s</button></form>" % ("".join(fields), button)


def inp(name, label, typ="text"):
    return "<label>%s<input name='%s' type='%s' required></label>" % (label, name, typ)


def ul(rows, empty):
    return "<ul>%s</ul>" % "".join("<li>%s</li>" % r for r in rows) if rows else "<p>%s</p>" % empty


def pg_welcome(t, q, fm, m):
    return "<p>Halo %s, selamat datang di %s!</p>%s" % (E(q.get("nama") or "Kak"), E(t["setting"]["namatoko"]),
                                                       t["halaman"]["welcome"])


def pg_hubungi(t, q, fm, m):
    s = t["setting"]
    return t["halaman"]["hubungi"] + ul([
        "<a href='https://api.whatsapp.com/send?phone=%s'>WhatsApp %s</a>" % (s["wa"], s["wa"]),
        "<a href='sms:%s'>SMS %s</a>" % (s["sms"], s["sms"]), "<a href='tel:%s'>Telepon %s</a>" % (s["sms"], s["sms"]),
        "LINE: " + E(s["line"]), "BBM: " + E(s["bbm"])], "")


def pg_banner(t, q, fm, m):
    n = min(max(num(q.get("banner"), 1), 1), len(t["halaman"]["banner"]))
    img = "%sbanner/%s%s.jpg" % (IMG, t["user"], "_%d" % n if n > 1 else "")
    return "<img src='%s' style='width:100%%'>%s" % (img, t["halaman"]["banner"][n - 1])


def pg_pemberitahuan(t, q, fm, m):
    return ul(["<b>%s</b> <small>%s</small><br>%s" % (E(n["judul"]), n["tanggal"], E(n["isi"]))
               for n in sorted(t["pemberitahuan"], key=lambda n: n["tanggal"], reverse=True)], "Belum ada pemberitahuan.")


def pg_testimoni(t, q, fm, m):
    return ul(["<b>%s</b> %s<br>%s" % (E(x["nama"]), "&#9733;" * x["bintang"], E(x["isi"])) for x in t["testimoni"]],
              "Belum ada testimoni.")


def pg_konfirmasi(t, q, fm, m):
    msg = ""
    if fm is not None:
        o = find(t["pesanan"], kodepesanan=fm.get("kodepesanan", "").strip(), email=m["email"])
        if not o:
            msg = "Kode pesanan tidak ditemukan."
        else:
            o["status"] = "Menunggu pengecekan"
            o["konfirmasi"] = {k: fm.get(k, "") for k in ("bank", "pengirim", "jumlah")}
            msg = "Konfirmasi pembayaran pesanan %s diterima dan akan segera kami cek." % o["kodepesanan"]
    wait = ["%s: %s" % (o["kodepesanan"], rp(o["total"])) for o in t["pesanan"]
            if o["email"] == m["email"] and o["status"] == "Menunggu pembayaran"]
    return note(msg) + ul(wait, "Tidak ada pesanan yang menunggu pembayaran.") + form(
        [inp("kodepesanan", "Kode pesanan"), inp("bank", "Bank tujuan"), inp("pengirim", "Nama pengirim"),
         inp("jumlah", "Jumlah transfer", "number")], "Kirim Konfirmasi")


def pg_chat(t, q, fm, m):
    if fm is not None and fm.get("pesan", "").strip():
        m["chat"].append(dict(dari="member", isi=fm["pesan"].strip(), tanggal=now()))
    return ul(["<b>%s</b> <small>%s</small><br>%s" % (E(m["nama"] if c["dari"] == "member" else t["setting"]["namatoko"]),
                                                     c["tanggal"], E(c["isi"])) for c in m["chat"]],
              "Belum ada pesan.") + form(["<textarea name='pesan' required></textarea>"], "Kirim")


def pg_pesanan(t, q, fm, m):
    return ul(["<b>%s</b> <small>%s</small><br>%s<br>Total %s - %s" % (
        o["kodepesanan"], o["tanggal"], E(", ".join("%s x%d" % (x["nama"], x["qty"]) for x in o["barang"])),
        rp(o["total"]), o["status"]) for o in reversed(t["pesanan"]) if o["email"] == m["email"]], "Belum ada pesanan.")


def pg_saldo(t, q, fm, m):
    return "<p>Saldo Anda: <b>%s</b></p>" % rp(m["saldo"]) + ul(
        ["%s <small>%s</small><br>%s - %s" % (E(r["keterangan"]), r["tanggal"], rp(r["jumlah"]), r["status"])
         for r in reversed(m["riwayat"])], "Belum ada riwayat saldo.")


def pg_topup(t, q, fm, m):
    msg = ""
    if fm is not None:
        n = digits(fm.get("jumlah", ""))
        if n <= 0:
            msg = "Jumlah top up tidak valid."
        else:
            m["riwayat"].append(dict(tanggal=now(), keterangan="Top up saldo", jumlah=n, status="Menunggu pembayaran"))
            msg = "Permintaan top up %s dicatat. Silakan transfer sesuai petunjuk di bawah." % rp(n)
    return note(msg) + "<p>Saldo Anda: <b>%s</b></p>" % rp(m["saldo"]) + form(
        [inp("jumlah", "Jumlah top up", "number")], "Top Up") + t["setting"]["pembayaran"]


def pg_evoucher(t, q, fm, m):
    msg = ""
    if fm is not None:
        x = find(t["evoucher"], id=fm.get("produk", ""))
        if not x or not fm.get("nomor", "").strip():
            msg = "Pilih produk dan isi nomor tujuan."
        elif m["saldo"] < x["harga"]:
            msg = "Saldo Anda tidak mencukupi."
        else:
            m["saldo"] -= x["harga"]
            m["riwayat"].append(dict(tanggal=now(), keterangan="%s ke %s" % (x["nama"], fm["nomor"].strip()),
                                     jumlah=-x["harga"], status="Berhasil"))
            msg = "Pembelian %s ke %s berhasil." % (x["nama"], fm["nomor"].strip())
    k = num(q.get("kategori"), 1)
    opts = ["<label><input type='radio' name='produk' value='%s' required> %s - %s</label>" % (x["id"], E(x["nama"]), rp(x["harga"]))
            for x in t["evoucher"] if x["kategori"] == k]
    return note(msg) + "<p>Saldo Anda: <b>%s</b></p>" % rp(m["saldo"]) + (
        form(opts + [inp("nomor", "Nomor HP / ID pelanggan", "tel")], "Beli") if opts else "<p>Belum ada produk.</p>")


PAGES = {  # name: (title, member page, body)
    "welcome": ("Selamat Datang", 0, pg_welcome),
    "popup": ("Pengumuman", 0, lambda t, q, fm, m: t["halaman"]["popup"]),
    "tentang": ("Tentang Kami", 0, lambda t, q, fm, m: t["setting"]["tentang"]),
    "pembayaran": ("Pembayaran", 0, lambda t, q, fm, m: t["setting"]["pembayaran"]),
    "info": ("Info", 0, lambda t, q, fm, m: t["halaman"]["info"]),
    "hubungi": ("Hubungi Kami", 0, pg_hubungi),
    "banner": ("Promo", 0, pg_banner),
    "pemberitahuan": ("Pemberitahuan", 0, pg_pemberitahuan),
    "testimoni": ("Testimoni", 0, pg_testimoni),
    "konfirmasi": ("Konfirmasi Pembayaran", 1, pg_konfirmasi),
    "chat": ("Chat Penjual", 1, pg_chat),
    "pesanan": ("Pesanan Saya", 1, pg_pesanan),
    "saldo": ("Riwayat Saldo", 1, pg_saldo),
    "topup": ("Top Up Saldo", 1, pg_topup),
    "evoucher": ("E-Voucher", 1, pg_evoucher),
}


def render(name, q, fm):
    t = DB["toko"].get(q.get("idtoko", ""))
    if not t or name not in PAGES:
        return 404, "<p>Halaman tidak ditemukan.</p>"
    head, mine, fn = PAGES[name]
    m = member(t, q.get("email"), q.get("kode", ""))
    body = fn(t, q, fm, m) if m or not mine else "<p>Silakan masuk terlebih dahulu.</p>"
    return 200, ("<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width,"
                 "initial-scale=1'><title>{0}</title><style>body{{font-family:sans-serif;margin:12px;color:#222}}"
                 "h3{{color:{1}}}li{{margin:8px 0}}label,input,textarea,button{{display:block;margin:6px 0}}"
                 "input[type=radio]{{display:inline}}button{{background:{1};color:#fff;border:0;padding:10px}}"
                 ".m{{padding:8px;background:#e3f2fd}}</style></head><body><h3>{0}</h3>{2}</body></html>"
                 ).format(E(head), t["warna"], body)


# ---- pictures -------------------------------------------------------------------------------

def png(path):
    c = zlib.crc32(path.encode())
    (w, h), rgb = (160, 90) if "banner" in path else (96, 96), bytes(150 + (c >> s) % 90 for s in (0, 8, 16))
    chunk = lambda k, d: struct.pack(">I", len(d)) + k + d + struct.pack(">I", zlib.crc32(k + d))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress((b"\0" + rgb * w) * h)) + chunk(b"IEND", b""))


# ---- HTTP -----------------------------------------------------------------------------------

class Handler(BaseHTTPRequestHandler):
    def reply(self, code, body, ctype):
        data = body if isinstance(body, bytes) else body.encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        self.route(None)

    def do_POST(self):
        self.route(self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8", "replace"))

    def route(self, body):
        u = urlparse(self.path)
        parts = [x for x in u.path.split("/") if x]
        # "null" is the app's value for a field it doesn't have, as empty as a missing one (as in api)
        q = {k: v[0] for k, v in parse_qs(u.query, keep_blank_values=True).items() if v[0] != "null"}
        fm = None if body is None else {k: v[0] for k, v in parse_qs(body, keep_blank_values=True).items()}
        with LOCK:
            if parts[:2] == ["api", "client_api_v2"] and len(parts) == 3:
                self.reply(200, json.dumps(self.api(parts[2], dict(q, **(fm or {})))), "application/json; charset=utf-8")
            elif parts[:1] == ["data"] and len(parts) == 2:
                self.reply(*render(parts[1], q, fm), "text/html; charset=utf-8")
            elif parts[:1] == ["gambar"]:
                self.reply(200, png(u.path), "image/png")
            elif not parts:
                self.reply(200, "ok", "text/plain")
            else:
                self.reply(404, "tidak ditemukan", "text/plain")

    def api(self, name, fields):
        f = lambda k: "" if fields.get(k, "null") == "null" else fields[k].strip()
        t = DB["toko"].get(f("username"))
        if name not in API:
            return err("Perintah tidak dikenal")
        if not t:
            return err("Toko tidak ditemukan")
        try:
            return API[name](t, f)
        except Exception:
            traceback.print_exc()
            return err("Terjadi kesalahan pada server")


if __name__ == "__main__":
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(os.environ.get("STUB_CERT", os.path.join(HERE, "build", "server.pem")))
    srv = ThreadingHTTPServer((os.environ.get("STUB_HOST", "127.0.0.1"), int(os.environ.get("STUB_PORT", "443"))), Handler)
    # Handshake in the request thread, so one silent client cannot block the others.
    srv.socket = ctx.wrap_socket(srv.socket, server_side=True, do_handshake_on_connect=False)
    srv.serve_forever()
