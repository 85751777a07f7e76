-- Prebaked database of Palembang: the city's rows over the Room schema in
-- schema/room-87.sql (AppDatabase version 87). The build
-- (tools/android-resources.sh) turns this file into the asset db/palembang.db.
-- Palembang holds its own smaller rows (no train rows).

-- busway stops (d_type 1 REAL, 2 DUMMY)
INSERT INTO bw_node (id, name, longitude, latitude, d_type) VALUES (1, 'Alang-Alang Lebar', '104.7130', '-2.9030', 1);
INSERT INTO bw_node (id, name, longitude, latitude, d_type) VALUES (2, 'Km 5', '104.7400', '-2.9480', 1);
INSERT INTO bw_node (id, name, longitude, latitude, d_type) VALUES (3, 'Ampera', '104.7594', '-2.9915', 1);

-- busway corridors (type 1 MAIN, 2 ALT, 3 TRANSIT, 4 FEEDER, 20 APTB)
INSERT INTO bw_corridor (id, name, color, label, info, op_days, op_hours, type) VALUES (1, 'Koridor 1', '#FB8C00', 'Alang-Alang Lebar - Ampera', 'Trans Musi corridor 1', 'All', '05:30-18:30', 1);

-- busway routes (direction 1 MAIN, 2 REVERSE; type is the stop's RNType)
INSERT INTO bw_route (id, corridor_id, node_id, direction, map_order, type) VALUES (1, 1, 1, 1, 1, 3);
INSERT INTO bw_route (id, corridor_id, node_id, direction, map_order, type) VALUES (2, 1, 2, 1, 2, 1);
INSERT INTO bw_route (id, corridor_id, node_id, direction, map_order, type) VALUES (3, 1, 3, 1, 3, 3);
INSERT INTO bw_route (id, corridor_id, node_id, direction, map_order, type) VALUES (4, 1, 3, 2, 4, 3);
INSERT INTO bw_route (id, corridor_id, node_id, direction, map_order, type) VALUES (5, 1, 2, 2, 5, 1);
INSERT INTO bw_route (id, corridor_id, node_id, direction, map_order, type) VALUES (6, 1, 1, 2, 6, 3);

-- distances in metres between neighbouring stops
INSERT INTO bw_node_distance (id, origin, dest, distance) VALUES (1, 'Alang-Alang Lebar', 'Km 5', 5833.3);
INSERT INTO bw_node_distance (id, origin, dest, distance) VALUES (2, 'Km 5', 'Ampera', 5295.0);
INSERT INTO bw_node_distance (id, origin, dest, distance) VALUES (3, 'Ampera', 'Km 5', 5295.0);
INSERT INTO bw_node_distance (id, origin, dest, distance) VALUES (4, 'Km 5', 'Alang-Alang Lebar', 5833.3);

-- angkot stops
INSERT INTO angkot_node (id, name, longitude, latitude, d_type) VALUES (1, 'Ampera', '104.7594', '-2.9915', 1);
INSERT INTO angkot_node (id, name, longitude, latitude, d_type) VALUES (2, 'Pasar 16 Ilir', '104.7640', '-2.9890', 1);
INSERT INTO angkot_node (id, name, longitude, latitude, d_type) VALUES (3, 'Plaju', '104.8010', '-3.0020', 1);

-- angkot routes (type is the TrayekType: 1 BUS, 2 BUS_AC, 3 MINIBUS, 4 ANGKOT, 5 DAMRI, 11 TJBD)
INSERT INTO angkot_trayek (id, name, vehicle_name, vehicle_no, fee, color, op_days, op_hours, type) VALUES (1, 'Ampera - Plaju', 'Angkot', '03', '4000', '#3949AB', 'All', '05:00-21:00', 4);

-- angkot route stops (type is the stop's RNType)
INSERT INTO angkot_route (id, trayek_id, node_id, direction, map_order, type) VALUES (1, 1, 1, 1, 1, 49);
INSERT INTO angkot_route (id, trayek_id, node_id, direction, map_order, type) VALUES (2, 1, 2, 1, 2, 54);
INSERT INTO angkot_route (id, trayek_id, node_id, direction, map_order, type) VALUES (3, 1, 3, 1, 3, 49);
INSERT INTO angkot_route (id, trayek_id, node_id, direction, map_order, type) VALUES (4, 1, 3, 2, 1, 49);
INSERT INTO angkot_route (id, trayek_id, node_id, direction, map_order, type) VALUES (5, 1, 2, 2, 2, 54);
INSERT INTO angkot_route (id, trayek_id, node_id, direction, map_order, type) VALUES (6, 1, 1, 2, 3, 49);

-- taxi companies and their phone numbers
INSERT INTO taxi (id, name) VALUES (1, 'Blue Bird');
INSERT INTO taxi_phone (id, taxi_id, phone) VALUES (1, 1, '(0711) 368 000');

-- city content read by the screens: Menu (counts per mode), tab lists of Busway and Angkot
INSERT INTO city (id, name, content) VALUES (1, 'Menu', '{"Busway":1,"Train":0,"Taxi":1,"Angkot":1}');
INSERT INTO city (id, name, content) VALUES (2, 'Busway', '["Busway","Map"]');
INSERT INTO city (id, name, content) VALUES (3, 'Angkot', '["Angkot"]');
