-- Stand-in for a device: the schema and seed data of the one HTTP-managed device that standin.device plays (H2, MSSQLServer mode).

-- Local users; a flagged user must change the password before logging in.
create table users (userName varchar(64) primary key, password varchar(64) not null, mustChangePassword boolean not null);
insert into users values ('admin', 'private', false), ('user', 'public', true);

-- MOPS tables (MIB names). Scalar groups hold exactly one row; sysUpTime is in hundredths of a second.
create table system (sysName varchar(255), sysLocation varchar(255), sysContact varchar(255), sysUpTime bigint);
insert into system values ('standin-device', 'lab rack 1', 'ops@example.com', 12345600);

create table hm2NetHiDiscoveryGroup (hm2NetHiDiscoveryOperation int, hm2NetHiDiscoveryMode int);
insert into hm2NetHiDiscoveryGroup values (1, 1);

-- NVM state: 1 saved, 2 unsaved changes, 3 busy.
create table hm2FileMgmtStatusGroup (hm2FMNvmState int);
insert into hm2FileMgmtStatusGroup values (1);

-- Action status: 1 idle, 2 running. Writing the activate key to an action entry runs that action.
create table hm2FileMgmtActionGroup (hm2FMActionStatus int, hm2FMActionActivateKey int, hm2FMActionActivateResult int,
    hm2FMActionResult int, hm2FMActionActivateResultText varchar(255), hm2FMActionResultText varchar(255));
insert into hm2FileMgmtActionGroup values (1, 4711, 1, 1, '', '');

-- Type 2 copy, item type 10 config, source 10 running config, destination 2 NVM: "save the configuration".
create table hm2FMActionEntry (hm2FMActionType int, hm2FMActionItemType int, hm2FMActionSourceType int,
    hm2FMActionDestinationType int, hm2FMActionActivate int);
insert into hm2FMActionEntry values (2, 10, 10, 2, 0);

-- Reset: 1 no operation, 2 reboot.
create table hm2DeviceMgmtActionGroup (hm2DevMgmtActionReset int);
insert into hm2DeviceMgmtActionGroup values (1);

-- Status 1 active; origin 2 manual; EUI flag 1 true, 2 false.
create table hm2NetIPv6LocalAddrEntry (hm2NetIPv6LocalAddrPrefixType int default 2, hm2NetIPv6LocalAddrPrefix varbinary(16),
    hm2NetIPv6LocalAddrPrefixLength int, hm2NetIPv6LocalAddr varbinary(16), hm2NetIPv6LocalAddrStatus int default 1,
    hm2NetIPv6LocalAddrOrigin int default 2, hm2NetIPv6LocalAddrEuiFlag int default 2);
insert into hm2NetIPv6LocalAddrEntry values (2, X'20010db8000000000000000000000000', 64, X'20010db8000000000000000000000001', 1, 2, 2);

-- LLDP: chassis id subtype 4 (MAC), port id subtypes 3 (MAC) and 7 (locally assigned text).
create table lldpLocalSystemData (lldpLocChassisIdSubtype int, lldpLocChassisId varbinary(255), lldpLocSysName varchar(255));
insert into lldpLocalSystemData values (4, X'aabbcc000000', 'standin-device');

create table lldpLocManAddrEntry (lldpLocManAddrSubtype int, lldpLocManAddr varbinary(16));
insert into lldpLocManAddrEntry values (1, X'7f000001');

create table lldpLocPortEntry (lldpLocPortNum int primary key, lldpLocPortIdSubtype int, lldpLocPortId varbinary(255), lldpLocPortDesc varchar(255));
insert into lldpLocPortEntry values
    (1, 3, X'aabbcc000001', 'Module: 1 Port: 1 - 1 Gbit'),
    (2, 3, X'aabbcc000002', 'Module: 1 Port: 2 - 1 Gbit'),
    (3, 3, X'aabbcc000003', 'Module: 1 Port: 3 - 1 Gbit');

create table ifEntry (ifIndex int primary key, ifDescr varchar(255), ifPhysAddress varchar(17));
insert into ifEntry values
    (1, 'Module: 1 Port: 1 - 1 Gbit', 'aa:bb:cc:00:00:01'),
    (2, 'Module: 1 Port: 2 - 1 Gbit', 'aa:bb:cc:00:00:02'),
    (3, 'Module: 1 Port: 3 - 1 Gbit', 'aa:bb:cc:00:00:03');

create table ifXEntry (ifIndex int primary key, ifName varchar(255));
insert into ifXEntry values (1, '1/1'), (2, '1/2'), (3, '1/3');

create table lldpRemEntry (lldpRemTimeMark int, lldpRemLocalPortNum int, lldpRemIndex int, lldpRemChassisIdSubtype int,
    lldpRemChassisId varbinary(255), lldpRemPortIdSubtype int, lldpRemPortId varbinary(255), lldpRemPortDesc varchar(255),
    lldpRemSysName varchar(255));
insert into lldpRemEntry values
    (0, 1, 1, 4, X'aabbcc000100', 3, X'aabbcc000104', 'Module: 1 Port: 4', 'neighbour-1'),
    (0, 2, 2, 4, X'aabbcc000200', 7, X'312f36', 'Module: 1 Port: 6', 'neighbour-2');

create table lldpRemManAddrEntry (lldpRemTimeMark int, lldpRemLocalPortNum int, lldpRemIndex int, lldpRemManAddrSubtype int,
    lldpRemManAddr varbinary(16));
insert into lldpRemManAddrEntry values (0, 1, 1, 1, X'7f000002'), (0, 2, 2, 1, X'7f000003');

-- JSON-RPC pseudo-tables: updates go to [x.y.z.set], reads come from the view [x.y.z.get].
create table [systemUtility.config.systemInfo.set] (Hostname varchar(255), Location varchar(255), Contact varchar(255));
insert into [systemUtility.config.systemInfo.set] values ('standin-device', 'lab rack 1', 'ops@example.com');
create view [systemUtility.config.systemInfo.get] as select * from [systemUtility.config.systemInfo.set];

create table [hidiscoveryv2.config.global.set] (Operation int, Mode int);
insert into [hidiscoveryv2.config.global.set] values (1, 1);
create view [hidiscoveryv2.config.global.get] as select * from [hidiscoveryv2.config.global.set];

-- Setting Copy runs the copy (source 1 running config, destination 2 startup config) and clears Copy again.
create table [icfg.control.copy.set] (Copy boolean, SourceConfigType int, DestinationConfigType int);
insert into [icfg.control.copy.set] values (false, 1, 2);
create view [icfg.control.copy.get] as select * from [icfg.control.copy.set];

-- Status: 0 none, 1 success, 2 in progress, 7 invalid image (the codes of UploadStatus).
create table [firmware.status.imageUpload.set] (Status int);
insert into [firmware.status.imageUpload.set] values (0);
create view [firmware.status.imageUpload.get] as select * from [firmware.status.imageUpload.set];

create table [port.namemap.set] (ifindex varchar(64) primary key, Argument2 int);
insert into [port.namemap.set] values ('GigabitEthernet 1/1', 1), ('GigabitEthernet 1/2', 2), ('GigabitEthernet 1/3', 3);
create view [port.namemap.get] as select * from [port.namemap.set];

create table [lldp.status.neighbors.set] (Argument1 varchar(64), ChassisId varchar(17), PortId varchar(255),
    PortDescription varchar(255), SystemName varchar(255));
insert into [lldp.status.neighbors.set] values
    ('GigabitEthernet 1/1', 'aa-bb-cc-00-01-00', 'aa-bb-cc-00-01-04', 'Module: 1 Port: 4', 'neighbour-1'),
    ('GigabitEthernet 1/2', 'aa-bb-cc-00-02-00', '1/6', 'Module: 1 Port: 6', 'neighbour-2');
create view [lldp.status.neighbors.get] as select * from [lldp.status.neighbors.set];

-- Subtype 1: IPv4.
create table [lldp.status.neighborsMgmt.set] (Argument1 varchar(64), SystemMgmAddressSubtype int, SystemMgmtAddress varchar(64));
insert into [lldp.status.neighborsMgmt.set] values ('GigabitEthernet 1/1', 1, '127.0.0.2'), ('GigabitEthernet 1/2', 1, '127.0.0.3');
create view [lldp.status.neighborsMgmt.get] as select * from [lldp.status.neighborsMgmt.set];

create table [ip.config.interface.ipv4.set] (Argument1 varchar(64), ipv4Address varchar(15), ipv4SubnetMask varchar(15));
insert into [ip.config.interface.ipv4.set] values ('VLAN 1', '127.0.0.1', '255.0.0.0');
create view [ip.config.interface.ipv4.get] as select * from [ip.config.interface.ipv4.set];

create table [ip.status.interface.link.set] (Argument1 varchar(64), macAddress varchar(17));
insert into [ip.status.interface.link.set] values ('VLAN 1', 'aa-bb-cc-00-00-00');
create view [ip.status.interface.link.get] as select * from [ip.status.interface.link.set];

-- The last firmware image received (upload.html or chunkupload).
create table firmwareImage (fileName varchar(255), image blob);
