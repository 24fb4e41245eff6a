#!/usr/bin/env python3
"""Builds the bundled database src/main/assets/kmrt.db that DatabaseHelper copies on first use.

Figures are plausible ones for this metro: travel minutes and fares grow with the stops between
two stations, exits and places lie around each station's position.
Run: python3 tools/make_db.py
"""
import os
import sqlite3

# sid, Chinese name, English name, company id, latitude, longitude
RED = [
    ("R3", "小港", "Siaogang", "101", 22.5647, 120.3537),
    ("R4", "高雄國際機場", "Kaohsiung International Airport", "102", 22.5701, 120.3411),
    ("R4A", "草衙", "Caoya", "103", 22.5802, 120.3284),
    ("R5", "前鎮高中", "Cianjhen Senior High School", "104", 22.5888, 120.3219),
    ("R6", "凱旋", "Kaisyuan", "105", 22.5969, 120.3149),
    ("R7", "獅甲", "Shihjia", "106", 22.6056, 120.3082),
    ("R8", "三多商圈", "Sanduo Shopping District", "107", 22.6139, 120.3048),
    ("R9", "中央公園", "Central Park", "108", 22.6244, 120.3010),
    ("R11", "高雄車站", "Kaohsiung Main Station", "110", 22.6393, 120.3022),
    ("R12", "後驛", "Houyi", "111", 22.6484, 120.3031),
    ("R13", "凹子底", "Aozihdi", "112", 22.6572, 120.3035),
    ("R14", "巨蛋", "Kaohsiung Arena", "113", 22.6669, 120.3030),
    ("R15", "生態園區", "Ecological District", "114", 22.6764, 120.3067),
    ("R16", "左營", "Zuoying", "115", 22.6874, 120.3092),
    ("R17", "世運", "World Games", "116", 22.7022, 120.3023),
    ("R18", "油廠國小", "Oil Refinery Elementary School", "117", 22.7222, 120.3163),
    ("R19", "楠梓加工區", "Nanzih Export Processing Zone", "118", 22.7331, 120.3210),
    ("R20", "後勁", "Houjing", "119", 22.7424, 120.3290),
    ("R21", "都會公園", "Metropolitan Park", "120", 22.7523, 120.3300),
    ("R22", "青埔", "Cingpu", "121", 22.7681, 120.3331),
    ("R22A", "橋頭糖廠", "Ciaotou Sugar Refinery", "122", 22.7765, 120.3180),
    ("R23", "橋頭火車站", "Ciaotou Station", "123", 22.7852, 120.3120),
]
ORANGE = [
    ("O1", "西子灣", "Sizihwan", "201", 22.6217, 120.2734),
    ("O2", "鹽埕埔", "Yanchengpu", "202", 22.6238, 120.2851),
    ("O4", "市議會", "City Council", "203", 22.6288, 120.2944),
    ("O5R10", "美麗島", "Formosa Boulevard", "204", 22.6313, 120.3021),
    ("O6", "信義國小", "Sinyi Elementary School", "205", 22.6298, 120.3127),
    ("O7", "文化中心", "Cultural Center", "206", 22.6283, 120.3242),
    ("O8", "五塊厝", "Wukuaicuo", "207", 22.6259, 120.3352),
    ("O9", "技擊館", "Martial Arts Stadium", "208", 22.6241, 120.3446),
    ("O10", "衛武營", "Weiwuying", "209", 22.6243, 120.3541),
    ("O11", "鳳山西站", "Fongshan West", "210", 22.6258, 120.3594),
    ("O12", "鳳山", "Fongshan", "211", 22.6271, 120.3673),
    ("O13", "大東", "Dadong", "212", 22.6253, 120.3745),
    ("O14", "鳳山國中", "Fongshan Junior High School", "213", 22.6220, 120.3858),
    ("OT1", "大寮", "Daliao", "214", 22.6061, 120.3951),
]
RED_LINE = [s[0] for s in RED[:8]] + ["O5R10"] + [s[0] for s in RED[8:]]
ORANGE_LINE = [s[0] for s in ORANGE]
POS = {s[0]: (s[4], s[5]) for s in RED + ORANGE}

# bid, name, route, station, mark (None for none)
BUSES = [
    ("r3", "紅3", "小港站 - 林園", "R3", None),
    ("r9", "紅9", "小港站 - 大坪頂", "R3", "假日"),
    ("r12", "紅12", "高雄國際機場 - 鳳鼻頭", "R4", None),
    ("r21", "紅21", "三多商圈 - 中山大學", "R8", None),
    ("r22", "紅22", "三多商圈 - 光華路", "R8", "繞駛"),
    ("r27", "紅27", "高雄車站 - 民族國中", "R11", None),
    ("r28", "紅28", "高雄車站 - 蓮池潭", "R11", None),
    ("r30", "紅30", "高雄車站 - 明誠路", "R11", "假日"),
    ("r35", "紅35", "巨蛋 - 高雄大學", "R14", None),
    ("r50", "紅50", "左營 - 蓮池潭", "R16", None),
    ("o7", "橘7", "文化中心 - 澄清湖", "O7", None),
    ("o11", "橘11", "鳳山 - 中崙", "O12", None),
    ("o12", "橘12", "鳳山 - 鳳山國中", "O12", "假日"),
    ("o1", "橘1", "西子灣 - 哈瑪星", "O1", None),
]

PLACES = [("公車站", "Bus Stop"), ("郵局", "Post Office"), ("派出所", "Police Station"),
          ("便利商店", "Convenience Store"), ("公園", "Park"), ("市場", "Market")]


def hops(a, b):
    for line in (RED_LINE, ORANGE_LINE):
        if a in line and b in line:
            return abs(line.index(a) - line.index(b))
    return hops(a, "O5R10") + hops("O5R10", b)


def minutes(n):
    return 2 * n + n // 3


def fare(n):
    return min(60, 20 + 5 * ((n - 1) // 3))


def main():
    path = os.path.join(os.path.dirname(__file__), "..", "src", "main", "assets", "kmrt.db")
    if os.path.exists(path):
        os.remove(path)
    db = sqlite3.connect(path)
    db.executescript("""
        CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
        INSERT INTO android_metadata VALUES ('en_US');
        CREATE TABLE station_info (sid TEXT PRIMARY KEY, cname TEXT, ename TEXT, krtco_sid TEXT);
        CREATE TABLE station_exits (id INTEGER PRIMARY KEY, sid TEXT, exit_no TEXT, exit_coordinate TEXT);
        CREATE TABLE exit_info (exit_id INTEGER, place TEXT, place_ename TEXT, place_coordinate TEXT);
        CREATE TABLE time_info (station_a TEXT, station_z TEXT, time INTEGER);
        CREATE TABLE price_info (station_a TEXT, station_z TEXT, price INTEGER);
        CREATE TABLE special_runs (sid TEXT, run TEXT, direction TEXT, time TEXT);
        CREATE TABLE bus_info (sid TEXT, bid TEXT, bus_name TEXT, bus_route TEXT);
        CREATE TABLE station_bus (sid TEXT, bid TEXT, mark TEXT);
        CREATE TABLE news_cate (cate_id TEXT UNIQUE, cname TEXT, ename TEXT, disp_order INTEGER);
        CREATE TABLE news (id INTEGER PRIMARY KEY AUTOINCREMENT, cate_id TEXT, title TEXT, content TEXT,
            img_lk TEXT, pub_date TEXT, exp_date TEXT, contact TEXT, loc_lanlong TEXT,
            mrt_station_ex TEXT, data_src TEXT, img1 BLOB, read INTEGER DEFAULT 0,
            thumbnail BLOB, rm INTEGER DEFAULT 0, revoke_time TEXT DEFAULT '');
    """)
    stations = RED + ORANGE
    db.executemany("INSERT INTO station_info VALUES (?,?,?,?)", [s[:4] for s in stations])
    sids = [s[0] for s in stations]
    for i, a in enumerate(sids):
        for b in sids[i + 1:]:
            n = hops(a, b)
            db.execute("INSERT INTO price_info VALUES (?,?,?)", (a, b, fare(n)))
            if any(a in line and b in line for line in (RED_LINE, ORANGE_LINE)):
                db.execute("INSERT INTO time_info VALUES (?,?,?)", (a, b, minutes(n)))
    exit_id = 0
    for k, (sid, cname, ename, _, lat, lon) in enumerate(stations):
        for e in range(1, 3 + k % 3):
            exit_id += 1
            elat, elon = lat + 0.0012 * (1 if e % 2 else -1), lon + 0.0009 * (e - 2)
            db.execute("INSERT INTO station_exits VALUES (?,?,?,?)",
                       (exit_id, sid, str(e), "%.6f,%.6f" % (elat, elon)))
            for p in range(1 + (k + e) % 2):
                pc, pe = PLACES[(k + e + p) % len(PLACES)]
                coord = "" if (k + e + p) % 7 == 0 else "%.6f,%.6f" % (elat + 0.002 * (p + 1), elon + 0.0015)
                db.execute("INSERT INTO exit_info VALUES (?,?,?,?)",
                           (exit_id, cname + pc, ename + " " + pe, coord))
    for line, ends in ((RED_LINE, ("N", "S")), (ORANGE_LINE, ("E", "W"))):
        for i, sid in enumerate(line):
            # ends[0] runs towards the line's last station, ends[1] towards its first
            for d, after in ((ends[0], i), (ends[1], len(line) - 1 - i)):
                if after == len(line) - 1:
                    continue
                db.execute("INSERT INTO special_runs VALUES (?,?,?,?)", (sid, "F", d, "06:%02d" % (after * 2 % 60)))
                db.execute("INSERT INTO special_runs VALUES (?,?,?,?)", (sid, "L", d, "23:%02d" % (after * 2 % 60)))
                if line is RED_LINE and d == "N" and i < 8:
                    db.execute("INSERT INTO special_runs VALUES (?,?,?,?)", (sid, "LL", d, "23:%02d" % (30 + i * 2)))
    for d, t in (("N", "23:20"), ("S", "23:25"), ("E", "23:22"), ("W", "23:27")):
        db.execute("INSERT INTO special_runs VALUES (?,?,?,?)", ("O5R10", "T", d, t))
    for bid, name, route, sid, mark in BUSES:
        db.execute("INSERT INTO bus_info VALUES (?,?,?,?)", (sid, bid, name, route))
        db.execute("INSERT INTO station_bus VALUES (?,?,?)", (sid, bid, mark))
    db.commit()
    db.execute("VACUUM")
    db.close()


if __name__ == "__main__":
    main()
