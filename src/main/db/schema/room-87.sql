-- The Room schema of AppDatabase version 87, as AppDatabase_Impl.createAllTables creates it, with
-- room_master_table's identity hash: the build puts it before the rows of every city file.
PRAGMA user_version = 87;

CREATE TABLE IF NOT EXISTS `angkot_node` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `longitude` TEXT, `latitude` TEXT, `d_type` INTEGER NOT NULL);
CREATE TABLE IF NOT EXISTS `angkot_trayek` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `vehicle_name` TEXT, `vehicle_no` TEXT, `fee` TEXT, `color` TEXT, `op_days` TEXT, `op_hours` TEXT, `type` INTEGER NOT NULL);
CREATE TABLE IF NOT EXISTS `angkot_route` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `trayek_id` INTEGER NOT NULL, `node_id` INTEGER NOT NULL, `direction` INTEGER NOT NULL, `map_order` INTEGER NOT NULL, `type` INTEGER NOT NULL);
CREATE TABLE IF NOT EXISTS `bw_corridor` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `color` TEXT, `label` TEXT, `info` TEXT, `op_days` TEXT, `op_hours` TEXT, `type` INTEGER NOT NULL);
CREATE TABLE IF NOT EXISTS `bw_node` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `longitude` TEXT, `latitude` TEXT, `d_type` INTEGER NOT NULL);
CREATE TABLE IF NOT EXISTS `bw_node_distance` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `origin` TEXT, `dest` TEXT, `distance` REAL NOT NULL);
CREATE TABLE IF NOT EXISTS `bw_route` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `corridor_id` INTEGER NOT NULL, `node_id` INTEGER NOT NULL, `direction` INTEGER NOT NULL, `map_order` INTEGER NOT NULL, `type` INTEGER NOT NULL, FOREIGN KEY(`corridor_id`) REFERENCES `bw_corridor`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`node_id`) REFERENCES `bw_node`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION );
CREATE  INDEX `index_bw_route_corridor_id` ON `bw_route` (`corridor_id`);
CREATE  INDEX `index_bw_route_node_id` ON `bw_route` (`node_id`);
CREATE TABLE IF NOT EXISTS `city` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `content` TEXT);
CREATE TABLE IF NOT EXISTS `dupo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `key` TEXT, `sku_id` TEXT, `order_id` TEXT, `purchase_time` INTEGER NOT NULL);
CREATE TABLE IF NOT EXISTS `favorite` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `type` INTEGER NOT NULL, `param` TEXT NOT NULL);
CREATE TABLE IF NOT EXISTS `taxi` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT);
CREATE TABLE IF NOT EXISTS `taxi_phone` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `taxi_id` INTEGER NOT NULL, `phone` TEXT);
CREATE TABLE IF NOT EXISTS `train_station` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `longitude` TEXT, `latitude` TEXT, `d_type` INTEGER NOT NULL);
CREATE UNIQUE INDEX `index_train_station_name` ON `train_station` (`name`);
CREATE TABLE IF NOT EXISTS `train_line` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `color` TEXT);
CREATE UNIQUE INDEX `index_train_line_name` ON `train_line` (`name`);
CREATE TABLE IF NOT EXISTS `train_line_station` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `line_id` INTEGER NOT NULL, `station_id` INTEGER NOT NULL, `map_order` INTEGER NOT NULL, `type` INTEGER NOT NULL);
CREATE TABLE IF NOT EXISTS `train_schedule` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `train_no` TEXT NOT NULL, `train_type` TEXT NOT NULL, `time` INTEGER NOT NULL, `line_id` INTEGER NOT NULL, `station_id` INTEGER NOT NULL, `dest_station_id` INTEGER NOT NULL, `status` TEXT);
CREATE TABLE IF NOT EXISTS `train_fare` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `f_station` TEXT NOT NULL, `t_station` TEXT NOT NULL, `fare` INTEGER NOT NULL);
CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT);
INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, "833bca5e9b3915e9d0a6d678aa0e1759");
