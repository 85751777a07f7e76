-- Prebaked database of Bandung: the city's rows over the Room schema in
-- schema/room-87.sql (AppDatabase version 87). The build
-- (tools/android-resources.sh) turns this file into the asset db/bandung.db.
-- Bandung holds its own smaller rows (no train rows).

-- busway stops (d_type 1 REAL, 2 DUMMY)
INSERT INTO bw_node (id, name, longitude, latitude, d_type) VALUES (1, 'Cibiru', '107.7190', '-6.9390', 1);
INSERT INTO bw_node (id, name, longitude, latitude, d_type) VALUES (2, 'Kiaracondong', '107.6460', '-6.9250', 1);
INSERT INTO bw_node (id, name, longitude, latitude, d_type) VALUES (3, 'Alun-Alun Bandung', '107.6071', '-6.9218', 1);
INSERT INTO bw_node (id, name, longitude, latitude, d_type) VALUES (4, 'Cibeureum', '107.5640', '-6.9170', 1);

-- busway corridors (type 1 MAIN, 2 ALT, 3 TRANSIT, 4 FEEDER, 20 APTB)
INSERT INTO bw_corridor (id, name, color, label, info, op_days, op_hours, type) VALUES (1, 'Koridor 1', '#E53935', 'Cibiru - Cibeureum', 'Trans Metro Bandung corridor 1', 'All', '05:00-21:00', 1);

-- busway routes (direction 1 MAIN, 2 REVERSE; type is the stop's RNType)
INSERT INTO bw_route (id, corridor_id, node_id, direction, map_order, type) VALUES (1, 1, 1, 1, 1, 3);
INSERT INTO bw_route (id, corridor_id, node_id, direction, map_order, type) VALUES (2, 1, 2, 1, 2, 1);
INSERT INTO bw_route (id, corridor_id, node_id, direction, map_order, type) VALUES (3, 1, 3, 1, 3, 1);
INSERT INTO bw_route (id, corridor_id, node_id, direction, map_order, type) VALUES (4, 1, 4, 1, 4, 3);
INSERT INTO bw_route (id, corridor_id, node_id, direction, map_order, type) VALUES (5, 1, 4, 2, 5, 3);
INSERT INTO bw_route (id, corridor_id, node_id, direction, map_order, type) VALUES (6, 1, 3, 2, 6, 1);
INSERT INTO bw_route (id, corridor_id, node_id, direction, map_order, type) VALUES (7, 1, 2, 2, 7, 1);
INSERT INTO bw_route (id, corridor_id, node_id, direction, map_order, type) VALUES (8, 1, 1, 2, 8, 3);

-- distances in metres between neighbouring stops
INSERT INTO bw_node_distance (id, origin, dest, distance) VALUES (1, 'Cibiru', 'Kiaracondong', 8206.9);
INSERT INTO bw_node_distance (id, origin, dest, distance) VALUES (2, 'Kiaracondong', 'Alun-Alun Bandung', 4308.7);
INSERT INTO bw_node_distance (id, origin, dest, distance) VALUES (3, 'Alun-Alun Bandung', 'Cibeureum', 4787.4);
INSERT INTO bw_node_distance (id, origin, dest, distance) VALUES (4, 'Cibeureum', 'Alun-Alun Bandung', 4787.4);
INSERT INTO bw_node_distance (id, origin, dest, distance) VALUES (5, 'Alun-Alun Bandung', 'Kiaracondong', 4308.7);
INSERT INTO bw_node_distance (id, origin, dest, distance) VALUES (6, 'Kiaracondong', 'Cibiru', 8206.9);

-- angkot stops
INSERT INTO angkot_node (id, name, longitude, latitude, d_type) VALUES (1, 'Kalapa', '107.6040', '-6.9290', 1);
INSERT INTO angkot_node (id, name, longitude, latitude, d_type) VALUES (2, 'Alun-Alun Bandung', '107.6071', '-6.9218', 1);
INSERT INTO angkot_node (id, name, longitude, latitude, d_type) VALUES (3, 'Dago', '107.6130', '-6.8850', 1);
INSERT INTO angkot_node (id, name, longitude, latitude, d_type) VALUES (4, 'Stasiun Hall', '107.6020', '-6.9140', 1);

-- angkot routes (type is the TrayekType: 1 BUS, 2 BUS_AC, 3 MINIBUS, 4 ANGKOT, 5 DAMRI, 11 TJBD)
INSERT INTO angkot_trayek (id, name, vehicle_name, vehicle_no, fee, color, op_days, op_hours, type) VALUES (1, 'Kalapa - Dago', 'Angkot', '01', '4000', '#43A047', 'All', '05:00-21:00', 4);
INSERT INTO angkot_trayek (id, name, vehicle_name, vehicle_no, fee, color, op_days, op_hours, type) VALUES (2, 'Stasiun Hall - Dago', 'Angkot', '05', '4000', '#8E24AA', 'All', '05:00-21:00', 4);

-- angkot route stops (type is the stop's RNType)
INSERT INTO angkot_route (id, trayek_id, node_id, direction, map_order, type) VALUES (1, 1, 1, 1, 1, 49);
INSERT INTO angkot_route (id, trayek_id, node_id, direction, map_order, type) VALUES (2, 1, 2, 1, 2, 54);
INSERT INTO angkot_route (id, trayek_id, node_id, direction, map_order, type) VALUES (3, 1, 3, 1, 3, 49);
INSERT INTO angkot_route (id, trayek_id, node_id, direction, map_order, type) VALUES (4, 1, 3, 2, 1, 49);
INSERT INTO angkot_route (id, trayek_id, node_id, direction, map_order, type) VALUES (5, 1, 2, 2, 2, 54);
INSERT INTO angkot_route (id, trayek_id, node_id, direction, map_order, type) VALUES (6, 1, 1, 2, 3, 49);
INSERT INTO angkot_route (id, trayek_id, node_id, direction, map_order, type) VALUES (7, 2, 4, 1, 1, 49);
INSERT INTO angkot_route (id, trayek_id, node_id, direction, map_order, type) VALUES (8, 2, 3, 1, 2, 49);
INSERT INTO angkot_route (id, trayek_id, node_id, direction, map_order, type) VALUES (9, 2, 3, 2, 1, 49);
INSERT INTO angkot_route (id, trayek_id, node_id, direction, map_order, type) VALUES (10, 2, 4, 2, 2, 49);

-- taxi companies and their phone numbers
INSERT INTO taxi (id, name) VALUES (1, 'Blue Bird');
INSERT INTO taxi_phone (id, taxi_id, phone) VALUES (1, 1, '(022) 756 1234');

-- city content read by the screens: Menu (counts per mode), tab lists of Busway and Angkot
INSERT INTO city (id, name, content) VALUES (1, 'Menu', '{"Busway":1,"Train":0,"Taxi":1,"Angkot":2}');
INSERT INTO city (id, name, content) VALUES (2, 'Busway', '["Busway","Map"]');
INSERT INTO city (id, name, content) VALUES (3, 'Angkot', '["Angkot"]');
