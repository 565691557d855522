-- Source of src/main/res/raw/car_type.db (R.raw.car_type), the read-only extends database that
-- db/ExtendsDataBase copies to filesDir/car_type.db and db/ExtendsDataBaseHelper queries.
-- Rebuild: rm -f src/main/res/raw/car_type.db && sqlite3 src/main/res/raw/car_type.db < src/main/sqlite/car_type.sql
-- Spellings are lower-case pinyin; their first letter is the A-Z index of the pick lists.

CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
INSERT INTO android_metadata VALUES ('zh_CN');

-- 车辆类型. Ids 1, 2 and 6 are also the paint-surface types (普通/商务/高档: car, SUV and sports arrays).
CREATE TABLE car_type (
	id INTEGER PRIMARY KEY,
	name TEXT NOT NULL,
	spell TEXT NOT NULL
);
INSERT INTO car_type VALUES (1, '轿车', 'jiaoche');
INSERT INTO car_type VALUES (2, 'SUV', 'suv');
INSERT INTO car_type VALUES (3, 'MPV', 'mpv');
INSERT INTO car_type VALUES (4, '皮卡', 'pika');
INSERT INTO car_type VALUES (5, '微面', 'weimian');
INSERT INTO car_type VALUES (6, '跑车', 'paoche');

-- 省份; license is the plate prefix.
CREATE TABLE province (
	id INTEGER PRIMARY KEY,
	name TEXT NOT NULL,
	full_spell TEXT NOT NULL,
	license TEXT
);
INSERT INTO province VALUES (1, '北京', 'beijing', '京');
INSERT INTO province VALUES (2, '上海', 'shanghai', '沪');
INSERT INTO province VALUES (3, '广东', 'guangdong', '粤');
INSERT INTO province VALUES (4, '江苏', 'jiangsu', '苏');
INSERT INTO province VALUES (5, '浙江', 'zhejiang', '浙');
INSERT INTO province VALUES (6, '四川', 'sichuan', '川');

-- 城市; city_license is the plate prefix with the city letter.
CREATE TABLE city (
	id INTEGER PRIMARY KEY,
	full_name TEXT NOT NULL,
	province_id INTEGER NOT NULL REFERENCES province(id),
	full_spell TEXT NOT NULL,
	city_license TEXT
);
CREATE INDEX city_province_idx ON city (province_id);
INSERT INTO city VALUES (101, '北京市', 1, 'beijing', '京A');
INSERT INTO city VALUES (201, '上海市', 2, 'shanghai', '沪A');
INSERT INTO city VALUES (301, '广州市', 3, 'guangzhou', '粤A');
INSERT INTO city VALUES (302, '深圳市', 3, 'shenzhen', '粤B');
INSERT INTO city VALUES (303, '东莞市', 3, 'dongguan', '粤S');
INSERT INTO city VALUES (401, '南京市', 4, 'nanjing', '苏A');
INSERT INTO city VALUES (402, '无锡市', 4, 'wuxi', '苏B');
INSERT INTO city VALUES (403, '苏州市', 4, 'suzhou', '苏E');
INSERT INTO city VALUES (501, '杭州市', 5, 'hangzhou', '浙A');
INSERT INTO city VALUES (502, '宁波市', 5, 'ningbo', '浙B');
INSERT INTO city VALUES (601, '成都市', 6, 'chengdu', '川A');
INSERT INTO city VALUES (602, '绵阳市', 6, 'mianyang', '川B');

-- 品牌
CREATE TABLE car_brand (
	id INTEGER PRIMARY KEY,
	name TEXT NOT NULL,
	full_spell TEXT NOT NULL
);
INSERT INTO car_brand VALUES (1, '奥迪', 'aodi');
INSERT INTO car_brand VALUES (2, '宝马', 'baoma');
INSERT INTO car_brand VALUES (3, '奔驰', 'benchi');
INSERT INTO car_brand VALUES (4, '比亚迪', 'biyadi');
INSERT INTO car_brand VALUES (5, '大众', 'dazhong');
INSERT INTO car_brand VALUES (6, '丰田', 'fengtian');
INSERT INTO car_brand VALUES (7, '本田', 'bentian');
INSERT INTO car_brand VALUES (8, '吉利', 'jili');
INSERT INTO car_brand VALUES (9, '福特', 'fute');

-- 厂商 (maker_id of car_series and car_model; joined by CarFamily.SEARCH_FAMILY)
CREATE TABLE car_maker (
	id INTEGER PRIMARY KEY,
	name TEXT NOT NULL
);
INSERT INTO car_maker VALUES (1, '一汽-大众奥迪');
INSERT INTO car_maker VALUES (2, '华晨宝马');
INSERT INTO car_maker VALUES (3, '北京奔驰');
INSERT INTO car_maker VALUES (4, '比亚迪汽车');
INSERT INTO car_maker VALUES (5, '上汽大众');
INSERT INTO car_maker VALUES (6, '一汽-大众');
INSERT INTO car_maker VALUES (7, '一汽丰田');
INSERT INTO car_maker VALUES (8, '广汽丰田');
INSERT INTO car_maker VALUES (9, '广汽本田');
INSERT INTO car_maker VALUES (10, '东风本田');
INSERT INTO car_maker VALUES (11, '吉利汽车');
INSERT INTO car_maker VALUES (12, '长安福特');
INSERT INTO car_maker VALUES (13, '宝马(进口)');
INSERT INTO car_maker VALUES (14, '奥迪(进口)');

-- 车系; import_id 1 marks an imported series (the list appends "(进口)").
CREATE TABLE car_series (
	id INTEGER PRIMARY KEY,
	brand_id INTEGER NOT NULL REFERENCES car_brand(id),
	maker_id INTEGER REFERENCES car_maker(id),
	name TEXT NOT NULL,
	full_spell TEXT NOT NULL,
	short_spell TEXT NOT NULL,
	import_id INTEGER NOT NULL DEFAULT 0
);
CREATE INDEX car_series_brand_idx ON car_series (brand_id);
INSERT INTO car_series VALUES (101, 1, 1, '奥迪A4L', 'aodia4l', 'a4l', 0);
INSERT INTO car_series VALUES (102, 1, 1, '奥迪A6L', 'aodia6l', 'a6l', 0);
INSERT INTO car_series VALUES (103, 1, 1, '奥迪Q5', 'aodiq5', 'q5', 0);
INSERT INTO car_series VALUES (104, 1, 14, '奥迪Q7', 'aodiq7', 'q7', 1);
INSERT INTO car_series VALUES (201, 2, 2, '宝马3系', 'baoma3xi', '3x', 0);
INSERT INTO car_series VALUES (202, 2, 2, '宝马5系', 'baoma5xi', '5x', 0);
INSERT INTO car_series VALUES (203, 2, 13, '宝马X5', 'baomax5', 'x5', 1);
INSERT INTO car_series VALUES (301, 3, 3, '奔驰C级', 'benchicji', 'cj', 0);
INSERT INTO car_series VALUES (302, 3, 3, '奔驰E级', 'benchieji', 'ej', 0);
INSERT INTO car_series VALUES (401, 4, 4, '秦', 'qin', 'q', 0);
INSERT INTO car_series VALUES (402, 4, 4, '唐', 'tang', 't', 0);
INSERT INTO car_series VALUES (501, 5, 5, '朗逸', 'langyi', 'ly', 0);
INSERT INTO car_series VALUES (502, 5, 5, '帕萨特', 'pasate', 'pst', 0);
INSERT INTO car_series VALUES (503, 5, 6, '速腾', 'suteng', 'st', 0);
INSERT INTO car_series VALUES (504, 5, 6, '迈腾', 'maiteng', 'mt', 0);
INSERT INTO car_series VALUES (601, 6, 7, '卡罗拉', 'kaluola', 'kll', 0);
INSERT INTO car_series VALUES (602, 6, 8, '凯美瑞', 'kaimeirui', 'kmr', 0);
INSERT INTO car_series VALUES (603, 6, 8, '汉兰达', 'hanlanda', 'hld', 0);
INSERT INTO car_series VALUES (701, 7, 9, '雅阁', 'yage', 'yg', 0);
INSERT INTO car_series VALUES (702, 7, 10, '思域', 'siyu', 'sy', 0);
INSERT INTO car_series VALUES (703, 7, 10, 'CR-V', 'cr-v', 'crv', 0);
INSERT INTO car_series VALUES (801, 8, 11, '帝豪', 'dihao', 'dh', 0);
INSERT INTO car_series VALUES (802, 8, 11, '博越', 'boyue', 'by', 0);
INSERT INTO car_series VALUES (901, 9, 12, '福克斯', 'fukesi', 'fks', 0);
INSERT INTO car_series VALUES (902, 9, 12, '蒙迪欧', 'mengdiou', 'mdo', 0);

-- 车型 (sale versions); the list shows "<model_year>款 <sale_name>", newest year first.
CREATE TABLE car_model (
	id INTEGER PRIMARY KEY,
	brand_id INTEGER NOT NULL REFERENCES car_brand(id),
	series_id INTEGER NOT NULL REFERENCES car_series(id),
	maker_id INTEGER REFERENCES car_maker(id),
	sale_name TEXT NOT NULL DEFAULT '',
	model_year TEXT
);
CREATE INDEX car_model_series_idx ON car_model (brand_id, series_id);
INSERT INTO car_model VALUES (10101, 1, 101, 1, '35 TFSI 自动标准型', '2015');
INSERT INTO car_model VALUES (10102, 1, 101, 1, '45 TFSI quattro 个性运动型', '2016');
INSERT INTO car_model VALUES (10103, 1, 101, 1, '40 TFSI 时尚型', '2017');
INSERT INTO car_model VALUES (10201, 1, 102, 1, 'TFSI 标准型', '2014');
INSERT INTO car_model VALUES (10202, 1, 102, 1, '30 FSI 舒适型', '2016');
INSERT INTO car_model VALUES (10301, 1, 103, 1, '40 TFSI 技术型', '2015');
INSERT INTO car_model VALUES (10302, 1, 103, 1, '40 TFSI 进取型', '2017');
INSERT INTO car_model VALUES (10401, 1, 104, 14, '35 TFSI 进取型', '2016');
INSERT INTO car_model VALUES (20101, 2, 201, 2, '320Li 时尚型', '2015');
INSERT INTO car_model VALUES (20102, 2, 201, 2, '320i 进取型', '2016');
INSERT INTO car_model VALUES (20201, 2, 202, 2, '525Li 豪华设计套装', '2014');
INSERT INTO car_model VALUES (20202, 2, 202, 2, '530Li 领先型', '2017');
INSERT INTO car_model VALUES (20301, 2, 203, 13, 'xDrive35i 领先型', '2015');
INSERT INTO car_model VALUES (30101, 3, 301, 3, 'C 200 L 运动型', '2015');
INSERT INTO car_model VALUES (30102, 3, 301, 3, 'C 180 L', '2016');
INSERT INTO car_model VALUES (30201, 3, 302, 3, 'E 300 L 运动豪华型', '2016');
INSERT INTO car_model VALUES (40101, 4, 401, 4, '1.5T 双冠旗舰版', '2015');
INSERT INTO car_model VALUES (40201, 4, 402, 4, '2.0T 四驱旗舰型', '2015');
INSERT INTO car_model VALUES (50101, 5, 501, 5, '1.6L 自动舒适版', '2015');
INSERT INTO car_model VALUES (50102, 5, 501, 5, '230TSI DSG舒适版', '2017');
INSERT INTO car_model VALUES (50201, 5, 502, 5, '1.8TSI DSG尊荣版', '2014');
INSERT INTO car_model VALUES (50202, 5, 502, 5, '330TSI DSG御尊版', '2016');
INSERT INTO car_model VALUES (50301, 5, 503, 6, '1.6L 自动舒适型', '2015');
INSERT INTO car_model VALUES (50302, 5, 503, 6, '230TSI 自动舒适型', '2016');
INSERT INTO car_model VALUES (50401, 5, 504, 6, '1.8TSI 领先型', '2015');
INSERT INTO car_model VALUES (60101, 6, 601, 7, '1.6L CVT GL', '2014');
INSERT INTO car_model VALUES (60102, 6, 601, 7, '1.2T CVT GL-i', '2017');
INSERT INTO car_model VALUES (60201, 6, 602, 8, '2.0G 豪华版', '2015');
INSERT INTO car_model VALUES (60202, 6, 602, 8, '2.5HQ 旗舰版', '2016');
INSERT INTO car_model VALUES (60301, 6, 603, 8, '2.0T 四驱精英版 7座', '2015');
INSERT INTO car_model VALUES (70101, 7, 701, 9, '2.0L LX 舒适版', '2014');
INSERT INTO car_model VALUES (70102, 7, 701, 9, '2.4L EXN 豪华导航版', '2016');
INSERT INTO car_model VALUES (70201, 7, 702, 10, '1.8L 自动舒适版', '2015');
INSERT INTO car_model VALUES (70301, 7, 703, 10, '2.0L 两驱都市版', '2015');
INSERT INTO car_model VALUES (70302, 7, 703, 10, '240TURBO CVT两驱舒适版', '2017');
INSERT INTO car_model VALUES (80101, 8, 801, 11, '1.5L CVT向上版', '2016');
INSERT INTO car_model VALUES (80201, 8, 802, 11, '1.8TD 自动两驱智联型', '2016');
INSERT INTO car_model VALUES (90101, 9, 901, 12, '1.6L 自动舒适型', '2015');
INSERT INTO car_model VALUES (90102, 9, 901, 12, '1.0T EcoBoost 自动超能版', '2016');
INSERT INTO car_model VALUES (90201, 9, 902, 12, '2.0L GTDi200 时尚型', '2014');
