/*
 * Keeps traffic line tiles for the map. A region table read from the dtmt.dat asset holds per-link
 * traffic levels; applyTileData refreshes those levels from downloaded data, and linkLayer copies
 * them onto the road blocks of parsed tiles. Tiles live in three places: the loadedTiles map used
 * for drawing, a 24-entry in-memory LRU (memoryTiles with memoryOrder), and a 1024-entry disk
 * cache under cacheDir/dtmcache whose key order is saved in dtmtileaccess.info. loadDtmData must
 * run first; updateTiles then marks, fills and links the tiles in view and reports regions whose
 * data is older than three minutes. storeTile and putTile add fetched tiles, renderTile draws
 * their coloured polylines, and flushIndex writes the disk index back.
 */
package vallavia.cenmapsdk.android.control;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.SystemClock;
import android.text.format.Time;

import vallavia.cenmapsdk.android.CoordScale;
import vallavia.cenmapsdk.android.CNMKCommon;
import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.GeoRect;
import vallavia.cenmapsdk.android.map.CNMKMapView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Only renderTile takes the instance lock; every other method reads and writes buffer, the LRU
 * lists and the maps without synchronization.
 */
class DtmTileCache
{
    /**
     * Set true once loadDtmData succeeds and cleared by flushIndex. While it is true, loadDtmData
     * returns at once and flushIndex rewrites the disk index.
     */
    private boolean dirty;
    /**
     * Tiles currently attached for drawing, keyed by TileKey. applyTileData re-links all of them,
     * putTile replaces only entries that are already present, and startIteration walks this key
     * set.
     */
    Map loadedTiles;
    /**
     * Cursor over the keys of loadedTiles. startIteration creates it and nextTile advances it.
     */
    private Iterator tileIterator;
    /**
     * Key that tileIterator returned last; hasBitmap and getCurrentFileName read it.
     */
    private TileKey currentKey;
    /**
     * Used only by updateTileOffsets to reach the current map model's center, zoom and view
     * center.
     */
    private CNMKMapView mapView;
    /**
     * In-memory tile cache, capped at 24 entries by cacheTile and loadTilesFromDisk. Both evict
     * the key at the end of memoryOrder.
     */
    private Map memoryTiles;
    /**
     * Identity mapping from loop index to layer id, so renderTile's layer loop index and the layer
     * id it compares against are the same number.
     */
    private final int[] layerOrder;
    /**
     * Zoom values 5 to 18. A zoom's position here (zoom minus 5) is the zoom axis of widthTable,
     * so zoom 12 gives position 7.
     */
    private final int[] zoomLevels;
    /**
     * Allowed roadClass values; a block's position in this list is the class axis of widthTable.
     * Class 6 maps to position 5, and classes 5, 7 and anything above 8 get no width.
     */
    private final int[] widthLevels;
    /**
     * The three level codes getWidthForKey recognises, in widthTable order. Code 0 is the fallback
     * when a block carries neither 5 nor 3.
     */
    private final int[] levelCodes;
    /**
     * Flat stroke-width table built in the constructor and read only by getWidthForKey.
     */
    private final int[] widthTable;
    /**
     * Region records from dtmt.dat, keyed by their four-character key. A tile zone is linked to
     * the region whose key equals the zone name, and region bounds decide which tiles are wanted.
     */
    Map regionMap;
    /**
     * Keys of tiles stored as .dtm files, most recently used first. Capped at 1024, with the tail
     * entry's file deleted on overflow, and saved as 12 bytes per key.
     */
    private ArrayList diskTiles;
    /**
     * Keys of memoryTiles, most recently used first, so the last element is the one evicted next.
     */
    private ArrayList memoryOrder;
    /**
     * Set by loadDtmData. Every cache path is cacheDir/dtmcache/..., so the disk methods depend on
     * loadDtmData having run.
     */
    private String cacheDir;
    /**
     * Scratch array shared by asset copies, file reads and index writes. It is replaced by a
     * larger array whenever a file or index exceeds its length, and it never shrinks.
     */
    private byte[] buffer;
    /**
     * Off-screen target for renderTile. After each render it is handed to the tile and replaced by
     * the tile's former bitmap.
     */
    Bitmap renderBitmap;
    /**
     * Prefix used by getCurrentFileName. It changes only through setBasePath and is shared by all
     * instances.
     */
    static String basePath = "";

    /**
     * Builds the lookup tables and empty caches. loadDtmData must still be called before any disk
     * or region work.
     */
    DtmTileCache(CNMKMapView mapView)
    {
        this.layerOrder = new int[] { 0, 1, 2, 3, 4, 5 };
        this.zoomLevels = new int[] { 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18 };
        this.widthLevels = new int[] { 0, 1, 2, 3, 4, 6, 8 };
        this.levelCodes = new int[] { 0, 5, 3 };
        // stroke widths, indexed by layer * 588 + pass * 294 + zoom * 21 + road class * 3 + level code; unset entries are 0
        int[] table = new int[3528];
        // The size 3528 equals 6 layers × 2 passes × 14 zooms × 7 classes × 3 codes (strides 588,
        // 294, 21 and 3), so every index getWidthForKey can form lies inside the table.
        table[232] = 2;
        table[233] = 2;
        table[235] = 2;
        table[236] = 2;
        table[238] = 2;
        table[239] = 2;
        table[241] = 2;
        table[242] = 2;
        table[244] = 2;
        table[245] = 2;
        table[247] = 2;
        table[248] = 2;
        table[250] = 2;
        table[251] = 2;
        table[253] = 4;
        table[254] = 4;
        table[256] = 4;
        table[257] = 4;
        table[259] = 4;
        table[260] = 4;
        table[262] = 4;
        table[263] = 4;
        table[265] = 4;
        table[266] = 4;
        table[268] = 4;
        table[269] = 4;
        table[271] = 4;
        table[272] = 4;
        table[274] = 4;
        table[275] = 4;
        table[277] = 4;
        table[278] = 4;
        table[280] = 4;
        table[281] = 4;
        table[283] = 4;
        table[284] = 4;
        table[286] = 4;
        table[287] = 4;
        table[289] = 4;
        table[290] = 4;
        table[292] = 4;
        table[293] = 4;
        table[526] = 4;
        table[527] = 4;
        table[529] = 4;
        table[530] = 4;
        table[532] = 4;
        table[533] = 4;
        table[535] = 4;
        table[536] = 4;
        table[538] = 4;
        table[539] = 4;
        table[541] = 4;
        table[542] = 4;
        table[544] = 4;
        table[545] = 4;
        table[547] = 6;
        table[548] = 6;
        table[550] = 6;
        table[551] = 6;
        table[553] = 6;
        table[554] = 6;
        table[556] = 6;
        table[557] = 6;
        table[559] = 6;
        table[560] = 6;
        table[562] = 6;
        table[563] = 6;
        table[565] = 6;
        table[566] = 6;
        table[568] = 6;
        table[569] = 6;
        table[571] = 6;
        table[572] = 6;
        table[574] = 6;
        table[575] = 6;
        table[577] = 6;
        table[578] = 6;
        table[580] = 6;
        table[581] = 6;
        table[583] = 6;
        table[584] = 6;
        table[586] = 6;
        table[587] = 6;
        table[693] = 4;
        table[696] = 4;
        table[699] = 4;
        table[702] = 4;
        table[705] = 4;
        table[708] = 4;
        table[711] = 4;
        table[714] = 4;
        table[717] = 4;
        table[720] = 4;
        table[723] = 4;
        table[726] = 4;
        table[729] = 4;
        table[732] = 4;
        table[735] = 4;
        table[738] = 4;
        table[741] = 4;
        table[744] = 4;
        table[747] = 4;
        table[750] = 4;
        table[753] = 4;
        table[756] = 6;
        table[759] = 6;
        table[762] = 6;
        table[765] = 6;
        table[768] = 6;
        table[771] = 6;
        table[774] = 6;
        table[777] = 8;
        table[780] = 8;
        table[783] = 8;
        table[786] = 8;
        table[789] = 8;
        table[792] = 8;
        table[795] = 8;
        table[798] = 8;
        table[799] = 2;
        table[800] = 2;
        table[801] = 8;
        table[802] = 2;
        table[803] = 2;
        table[804] = 8;
        table[805] = 2;
        table[806] = 2;
        table[807] = 8;
        table[808] = 2;
        table[809] = 2;
        table[810] = 8;
        table[811] = 2;
        table[812] = 2;
        table[813] = 8;
        table[814] = 2;
        table[815] = 2;
        table[816] = 8;
        table[817] = 2;
        table[818] = 2;
        table[819] = 10;
        table[820] = 2;
        table[821] = 2;
        table[822] = 10;
        table[823] = 2;
        table[824] = 2;
        table[825] = 10;
        table[826] = 2;
        table[827] = 2;
        table[828] = 10;
        table[829] = 2;
        table[830] = 2;
        table[831] = 10;
        table[832] = 2;
        table[833] = 2;
        table[834] = 10;
        table[835] = 2;
        table[836] = 2;
        table[837] = 10;
        table[838] = 2;
        table[839] = 2;
        table[840] = 12;
        table[841] = 4;
        table[842] = 4;
        table[843] = 12;
        table[844] = 4;
        table[845] = 4;
        table[846] = 12;
        table[847] = 4;
        table[848] = 4;
        table[849] = 12;
        table[850] = 4;
        table[851] = 4;
        table[852] = 12;
        table[853] = 4;
        table[854] = 4;
        table[855] = 12;
        table[856] = 4;
        table[857] = 4;
        table[858] = 12;
        table[859] = 4;
        table[860] = 4;
        table[861] = 12;
        table[862] = 4;
        table[863] = 4;
        table[864] = 12;
        table[865] = 4;
        table[866] = 4;
        table[867] = 12;
        table[868] = 4;
        table[869] = 4;
        table[870] = 12;
        table[871] = 4;
        table[872] = 4;
        table[873] = 12;
        table[874] = 4;
        table[875] = 4;
        table[876] = 12;
        table[877] = 4;
        table[878] = 4;
        table[879] = 12;
        table[880] = 4;
        table[881] = 4;
        table[987] = 10;
        table[990] = 10;
        table[993] = 10;
        table[996] = 10;
        table[999] = 10;
        table[1002] = 10;
        table[1005] = 10;
        table[1008] = 12;
        table[1011] = 12;
        table[1014] = 12;
        table[1017] = 12;
        table[1020] = 12;
        table[1023] = 12;
        table[1026] = 12;
        table[1029] = 12;
        table[1032] = 12;
        table[1035] = 12;
        table[1038] = 12;
        table[1041] = 12;
        table[1044] = 12;
        table[1047] = 12;
        table[1050] = 12;
        table[1053] = 12;
        table[1056] = 12;
        table[1059] = 12;
        table[1062] = 12;
        table[1065] = 12;
        table[1068] = 12;
        table[1071] = 14;
        table[1074] = 14;
        table[1077] = 14;
        table[1080] = 14;
        table[1083] = 14;
        table[1086] = 14;
        table[1089] = 14;
        table[1092] = 16;
        table[1093] = 6;
        table[1094] = 6;
        table[1095] = 16;
        table[1096] = 6;
        table[1097] = 6;
        table[1098] = 16;
        table[1099] = 6;
        table[1100] = 6;
        table[1101] = 16;
        table[1102] = 6;
        table[1103] = 6;
        table[1104] = 16;
        table[1105] = 6;
        table[1106] = 6;
        table[1107] = 16;
        table[1108] = 6;
        table[1109] = 6;
        table[1110] = 16;
        table[1111] = 6;
        table[1112] = 6;
        table[1113] = 18;
        table[1114] = 6;
        table[1115] = 6;
        table[1116] = 18;
        table[1117] = 6;
        table[1118] = 6;
        table[1119] = 18;
        table[1120] = 6;
        table[1121] = 6;
        table[1122] = 18;
        table[1123] = 6;
        table[1124] = 6;
        table[1125] = 18;
        table[1126] = 6;
        table[1127] = 6;
        table[1128] = 18;
        table[1129] = 6;
        table[1130] = 6;
        table[1131] = 18;
        table[1132] = 6;
        table[1133] = 6;
        table[1134] = 20;
        table[1135] = 6;
        table[1136] = 6;
        table[1137] = 20;
        table[1138] = 6;
        table[1139] = 6;
        table[1140] = 20;
        table[1141] = 6;
        table[1142] = 6;
        table[1143] = 20;
        table[1144] = 6;
        table[1145] = 6;
        table[1146] = 20;
        table[1147] = 6;
        table[1148] = 6;
        table[1149] = 20;
        table[1150] = 6;
        table[1151] = 6;
        table[1152] = 20;
        table[1153] = 6;
        table[1154] = 6;
        table[1155] = 20;
        table[1156] = 6;
        table[1157] = 6;
        table[1158] = 20;
        table[1159] = 6;
        table[1160] = 6;
        table[1161] = 20;
        table[1162] = 6;
        table[1163] = 6;
        table[1164] = 20;
        table[1165] = 6;
        table[1166] = 6;
        table[1167] = 20;
        table[1168] = 6;
        table[1169] = 6;
        table[1170] = 20;
        table[1171] = 6;
        table[1172] = 6;
        table[1173] = 20;
        table[1174] = 6;
        table[1175] = 6;
        table[1281] = 4;
        table[1284] = 4;
        table[1287] = 4;
        table[1290] = 4;
        table[1293] = 4;
        table[1296] = 4;
        table[1299] = 4;
        table[1302] = 4;
        table[1303] = 2;
        table[1304] = 2;
        table[1305] = 4;
        table[1306] = 2;
        table[1307] = 2;
        table[1308] = 4;
        table[1309] = 2;
        table[1310] = 2;
        table[1311] = 4;
        table[1312] = 2;
        table[1313] = 2;
        table[1314] = 4;
        table[1315] = 2;
        table[1316] = 2;
        table[1317] = 4;
        table[1318] = 2;
        table[1319] = 2;
        table[1320] = 4;
        table[1321] = 2;
        table[1322] = 2;
        table[1323] = 4;
        table[1324] = 2;
        table[1325] = 2;
        table[1326] = 4;
        table[1327] = 2;
        table[1328] = 2;
        table[1329] = 4;
        table[1330] = 2;
        table[1331] = 2;
        table[1332] = 4;
        table[1333] = 2;
        table[1334] = 2;
        table[1335] = 4;
        table[1336] = 2;
        table[1337] = 2;
        table[1338] = 4;
        table[1339] = 2;
        table[1340] = 2;
        table[1341] = 4;
        table[1342] = 2;
        table[1343] = 2;
        table[1344] = 4;
        table[1345] = 2;
        table[1346] = 2;
        table[1347] = 4;
        table[1348] = 2;
        table[1349] = 2;
        table[1350] = 4;
        table[1351] = 2;
        table[1352] = 2;
        table[1353] = 4;
        table[1354] = 2;
        table[1355] = 2;
        table[1356] = 4;
        table[1357] = 2;
        table[1358] = 2;
        table[1359] = 4;
        table[1360] = 2;
        table[1361] = 2;
        table[1362] = 4;
        table[1363] = 2;
        table[1364] = 2;
        table[1365] = 4;
        table[1366] = 2;
        table[1367] = 2;
        table[1368] = 4;
        table[1369] = 2;
        table[1370] = 2;
        table[1371] = 4;
        table[1372] = 2;
        table[1373] = 2;
        table[1374] = 4;
        table[1375] = 2;
        table[1376] = 2;
        table[1377] = 4;
        table[1378] = 2;
        table[1379] = 2;
        table[1380] = 4;
        table[1381] = 2;
        table[1382] = 2;
        table[1383] = 4;
        table[1384] = 2;
        table[1385] = 2;
        table[1386] = 6;
        table[1387] = 2;
        table[1388] = 2;
        table[1389] = 6;
        table[1390] = 2;
        table[1391] = 2;
        table[1392] = 6;
        table[1393] = 2;
        table[1394] = 2;
        table[1395] = 6;
        table[1396] = 2;
        table[1397] = 2;
        table[1398] = 6;
        table[1399] = 2;
        table[1400] = 2;
        table[1401] = 6;
        table[1402] = 2;
        table[1403] = 2;
        table[1404] = 6;
        table[1405] = 2;
        table[1406] = 2;
        table[1407] = 8;
        table[1408] = 2;
        table[1409] = 2;
        table[1410] = 8;
        table[1411] = 2;
        table[1412] = 2;
        table[1413] = 8;
        table[1414] = 2;
        table[1415] = 2;
        table[1416] = 8;
        table[1417] = 2;
        table[1418] = 2;
        table[1419] = 8;
        table[1420] = 2;
        table[1421] = 2;
        table[1422] = 8;
        table[1423] = 2;
        table[1424] = 2;
        table[1425] = 8;
        table[1426] = 2;
        table[1427] = 2;
        table[1428] = 10;
        table[1429] = 6;
        table[1430] = 6;
        table[1431] = 10;
        table[1432] = 6;
        table[1433] = 6;
        table[1434] = 10;
        table[1435] = 6;
        table[1436] = 6;
        table[1437] = 10;
        table[1438] = 6;
        table[1439] = 6;
        table[1440] = 10;
        table[1441] = 6;
        table[1442] = 6;
        table[1443] = 10;
        table[1444] = 6;
        table[1445] = 6;
        table[1446] = 10;
        table[1447] = 6;
        table[1448] = 6;
        table[1449] = 12;
        table[1450] = 8;
        table[1451] = 8;
        table[1452] = 12;
        table[1453] = 8;
        table[1454] = 8;
        table[1455] = 12;
        table[1456] = 8;
        table[1457] = 8;
        table[1458] = 12;
        table[1459] = 8;
        table[1460] = 8;
        table[1461] = 12;
        table[1462] = 8;
        table[1463] = 8;
        table[1464] = 12;
        table[1465] = 8;
        table[1466] = 8;
        table[1467] = 12;
        table[1468] = 8;
        table[1469] = 8;
        table[1575] = 10;
        table[1578] = 10;
        table[1581] = 10;
        table[1584] = 10;
        table[1587] = 10;
        table[1590] = 10;
        table[1593] = 10;
        table[1596] = 12;
        table[1597] = 6;
        table[1598] = 6;
        table[1599] = 12;
        table[1600] = 6;
        table[1601] = 6;
        table[1602] = 12;
        table[1603] = 6;
        table[1604] = 6;
        table[1605] = 12;
        table[1606] = 6;
        table[1607] = 6;
        table[1608] = 12;
        table[1609] = 6;
        table[1610] = 6;
        table[1611] = 12;
        table[1612] = 6;
        table[1613] = 6;
        table[1614] = 12;
        table[1615] = 6;
        table[1616] = 6;
        table[1617] = 12;
        table[1618] = 6;
        table[1619] = 6;
        table[1620] = 12;
        table[1621] = 6;
        table[1622] = 6;
        table[1623] = 12;
        table[1624] = 6;
        table[1625] = 6;
        table[1626] = 12;
        table[1627] = 6;
        table[1628] = 6;
        table[1629] = 12;
        table[1630] = 6;
        table[1631] = 6;
        table[1632] = 12;
        table[1633] = 6;
        table[1634] = 6;
        table[1635] = 12;
        table[1636] = 6;
        table[1637] = 6;
        table[1638] = 12;
        table[1639] = 6;
        table[1640] = 6;
        table[1641] = 12;
        table[1642] = 6;
        table[1643] = 6;
        table[1644] = 12;
        table[1645] = 6;
        table[1646] = 6;
        table[1647] = 12;
        table[1648] = 6;
        table[1649] = 6;
        table[1650] = 12;
        table[1651] = 6;
        table[1652] = 6;
        table[1653] = 12;
        table[1654] = 6;
        table[1655] = 6;
        table[1656] = 12;
        table[1657] = 6;
        table[1658] = 6;
        table[1659] = 12;
        table[1660] = 6;
        table[1661] = 6;
        table[1662] = 12;
        table[1663] = 6;
        table[1664] = 6;
        table[1665] = 12;
        table[1666] = 6;
        table[1667] = 6;
        table[1668] = 12;
        table[1669] = 6;
        table[1670] = 6;
        table[1671] = 12;
        table[1672] = 6;
        table[1673] = 6;
        table[1674] = 12;
        table[1675] = 6;
        table[1676] = 6;
        table[1677] = 12;
        table[1678] = 6;
        table[1679] = 6;
        table[1680] = 14;
        table[1681] = 6;
        table[1682] = 6;
        table[1683] = 14;
        table[1684] = 6;
        table[1685] = 6;
        table[1686] = 14;
        table[1687] = 6;
        table[1688] = 6;
        table[1689] = 14;
        table[1690] = 6;
        table[1691] = 6;
        table[1692] = 14;
        table[1693] = 6;
        table[1694] = 6;
        table[1695] = 14;
        table[1696] = 6;
        table[1697] = 6;
        table[1698] = 14;
        table[1699] = 6;
        table[1700] = 6;
        table[1701] = 14;
        table[1702] = 6;
        table[1703] = 6;
        table[1704] = 14;
        table[1705] = 6;
        table[1706] = 6;
        table[1707] = 14;
        table[1708] = 6;
        table[1709] = 6;
        table[1710] = 14;
        table[1711] = 6;
        table[1712] = 6;
        table[1713] = 14;
        table[1714] = 6;
        table[1715] = 6;
        table[1716] = 14;
        table[1717] = 6;
        table[1718] = 6;
        table[1719] = 14;
        table[1720] = 6;
        table[1721] = 6;
        table[1722] = 20;
        table[1723] = 12;
        table[1724] = 12;
        table[1725] = 20;
        table[1726] = 12;
        table[1727] = 12;
        table[1728] = 20;
        table[1729] = 12;
        table[1730] = 12;
        table[1731] = 20;
        table[1732] = 12;
        table[1733] = 12;
        table[1734] = 20;
        table[1735] = 12;
        table[1736] = 12;
        table[1737] = 20;
        table[1738] = 12;
        table[1739] = 12;
        table[1740] = 20;
        table[1741] = 12;
        table[1742] = 12;
        table[1743] = 20;
        table[1744] = 16;
        table[1745] = 10;
        table[1746] = 20;
        table[1747] = 16;
        table[1748] = 10;
        table[1749] = 20;
        table[1750] = 16;
        table[1751] = 10;
        table[1752] = 20;
        table[1753] = 16;
        table[1754] = 10;
        table[1755] = 20;
        table[1756] = 16;
        table[1757] = 10;
        table[1758] = 20;
        table[1759] = 16;
        table[1760] = 10;
        table[1761] = 20;
        table[1762] = 16;
        table[1763] = 10;
        table[1911] = 2;
        table[1914] = 2;
        table[1917] = 2;
        table[1920] = 2;
        table[1923] = 2;
        table[1926] = 2;
        table[1929] = 2;
        table[1932] = 2;
        table[1935] = 2;
        table[1938] = 2;
        table[1941] = 2;
        table[1944] = 2;
        table[1947] = 2;
        table[1950] = 2;
        table[1953] = 4;
        table[1956] = 4;
        table[1959] = 4;
        table[1962] = 4;
        table[1965] = 4;
        table[1968] = 4;
        table[1971] = 4;
        table[1974] = 6;
        table[1977] = 6;
        table[1980] = 6;
        table[1983] = 6;
        table[1986] = 6;
        table[1989] = 6;
        table[1992] = 6;
        table[1995] = 6;
        table[1996] = 2;
        table[1997] = 2;
        table[1998] = 6;
        table[1999] = 2;
        table[2000] = 2;
        table[2001] = 6;
        table[2002] = 2;
        table[2003] = 2;
        table[2004] = 6;
        table[2005] = 2;
        table[2006] = 2;
        table[2007] = 6;
        table[2008] = 2;
        table[2009] = 2;
        table[2010] = 6;
        table[2011] = 2;
        table[2012] = 2;
        table[2013] = 6;
        table[2014] = 2;
        table[2015] = 2;
        table[2016] = 8;
        table[2017] = 4;
        table[2018] = 4;
        table[2019] = 8;
        table[2020] = 4;
        table[2021] = 4;
        table[2022] = 8;
        table[2023] = 4;
        table[2024] = 4;
        table[2025] = 8;
        table[2026] = 4;
        table[2027] = 4;
        table[2028] = 8;
        table[2029] = 4;
        table[2030] = 4;
        table[2031] = 8;
        table[2032] = 4;
        table[2033] = 4;
        table[2034] = 8;
        table[2035] = 4;
        table[2036] = 4;
        table[2037] = 8;
        table[2038] = 6;
        table[2039] = 6;
        table[2040] = 8;
        table[2041] = 6;
        table[2042] = 6;
        table[2043] = 8;
        table[2044] = 6;
        table[2045] = 6;
        table[2046] = 8;
        table[2047] = 6;
        table[2048] = 6;
        table[2049] = 8;
        table[2050] = 6;
        table[2051] = 6;
        table[2052] = 8;
        table[2053] = 6;
        table[2054] = 6;
        table[2055] = 8;
        table[2056] = 6;
        table[2057] = 6;
        table[2205] = 6;
        table[2208] = 6;
        table[2211] = 6;
        table[2214] = 6;
        table[2217] = 6;
        table[2220] = 6;
        table[2223] = 6;
        table[2226] = 10;
        table[2229] = 10;
        table[2232] = 10;
        table[2235] = 10;
        table[2238] = 10;
        table[2241] = 10;
        table[2244] = 10;
        table[2247] = 10;
        table[2250] = 10;
        table[2253] = 10;
        table[2256] = 10;
        table[2259] = 10;
        table[2262] = 10;
        table[2265] = 10;
        table[2268] = 10;
        table[2271] = 10;
        table[2274] = 10;
        table[2277] = 10;
        table[2280] = 10;
        table[2283] = 10;
        table[2286] = 10;
        table[2289] = 12;
        table[2290] = 4;
        table[2291] = 4;
        table[2292] = 12;
        table[2293] = 4;
        table[2294] = 4;
        table[2295] = 12;
        table[2296] = 4;
        table[2297] = 4;
        table[2298] = 12;
        table[2299] = 4;
        table[2300] = 4;
        table[2301] = 12;
        table[2302] = 4;
        table[2303] = 4;
        table[2304] = 12;
        table[2305] = 4;
        table[2306] = 4;
        table[2307] = 12;
        table[2308] = 4;
        table[2309] = 4;
        table[2310] = 16;
        table[2311] = 8;
        table[2312] = 8;
        table[2313] = 16;
        table[2314] = 8;
        table[2315] = 8;
        table[2316] = 16;
        table[2317] = 8;
        table[2318] = 8;
        table[2319] = 16;
        table[2320] = 8;
        table[2321] = 8;
        table[2322] = 16;
        table[2323] = 8;
        table[2324] = 8;
        table[2325] = 16;
        table[2326] = 8;
        table[2327] = 8;
        table[2328] = 16;
        table[2329] = 8;
        table[2330] = 8;
        table[2331] = 20;
        table[2332] = 12;
        table[2333] = 12;
        table[2334] = 20;
        table[2335] = 12;
        table[2336] = 12;
        table[2337] = 20;
        table[2338] = 12;
        table[2339] = 12;
        table[2340] = 20;
        table[2341] = 12;
        table[2342] = 12;
        table[2343] = 20;
        table[2344] = 12;
        table[2345] = 12;
        table[2346] = 20;
        table[2347] = 12;
        table[2348] = 12;
        table[2349] = 20;
        table[2350] = 12;
        table[2351] = 12;
        table[2520] = 2;
        table[2523] = 2;
        table[2526] = 2;
        table[2529] = 2;
        table[2532] = 2;
        table[2535] = 2;
        table[2538] = 2;
        table[2541] = 2;
        table[2544] = 2;
        table[2547] = 2;
        table[2550] = 2;
        table[2553] = 2;
        table[2556] = 2;
        table[2559] = 2;
        table[2562] = 4;
        table[2565] = 4;
        table[2568] = 4;
        table[2571] = 4;
        table[2574] = 4;
        table[2577] = 4;
        table[2580] = 4;
        table[2583] = 4;
        table[2586] = 4;
        table[2589] = 4;
        table[2592] = 4;
        table[2595] = 4;
        table[2598] = 4;
        table[2601] = 4;
        table[2604] = 6;
        table[2605] = 2;
        table[2606] = 2;
        table[2607] = 6;
        table[2608] = 2;
        table[2609] = 2;
        table[2610] = 6;
        table[2611] = 2;
        table[2612] = 2;
        table[2613] = 6;
        table[2614] = 2;
        table[2615] = 2;
        table[2616] = 6;
        table[2617] = 2;
        table[2618] = 2;
        table[2619] = 6;
        table[2620] = 2;
        table[2621] = 2;
        table[2622] = 6;
        table[2623] = 2;
        table[2624] = 2;
        table[2625] = 6;
        table[2626] = 4;
        table[2627] = 4;
        table[2628] = 6;
        table[2629] = 4;
        table[2630] = 4;
        table[2631] = 6;
        table[2632] = 4;
        table[2633] = 4;
        table[2634] = 6;
        table[2635] = 4;
        table[2636] = 4;
        table[2637] = 6;
        table[2638] = 4;
        table[2639] = 4;
        table[2640] = 6;
        table[2641] = 4;
        table[2642] = 4;
        table[2643] = 6;
        table[2644] = 4;
        table[2645] = 4;
        table[2814] = 6;
        table[2817] = 6;
        table[2820] = 6;
        table[2823] = 6;
        table[2826] = 6;
        table[2829] = 6;
        table[2832] = 6;
        table[2835] = 6;
        table[2838] = 6;
        table[2841] = 6;
        table[2844] = 6;
        table[2847] = 6;
        table[2850] = 6;
        table[2853] = 6;
        table[2856] = 8;
        table[2859] = 8;
        table[2862] = 8;
        table[2865] = 8;
        table[2868] = 8;
        table[2871] = 8;
        table[2874] = 8;
        table[2877] = 8;
        table[2880] = 8;
        table[2883] = 8;
        table[2886] = 8;
        table[2889] = 8;
        table[2892] = 8;
        table[2895] = 8;
        table[2898] = 18;
        table[2899] = 4;
        table[2900] = 4;
        table[2901] = 18;
        table[2902] = 4;
        table[2903] = 4;
        table[2904] = 18;
        table[2905] = 4;
        table[2906] = 4;
        table[2907] = 18;
        table[2908] = 4;
        table[2909] = 4;
        table[2910] = 18;
        table[2911] = 4;
        table[2912] = 4;
        table[2913] = 18;
        table[2914] = 4;
        table[2915] = 4;
        table[2916] = 18;
        table[2917] = 4;
        table[2918] = 4;
        table[2919] = 20;
        table[2920] = 8;
        table[2921] = 8;
        table[2922] = 20;
        table[2923] = 8;
        table[2924] = 8;
        table[2925] = 20;
        table[2926] = 8;
        table[2927] = 8;
        table[2928] = 20;
        table[2929] = 8;
        table[2930] = 8;
        table[2931] = 20;
        table[2932] = 8;
        table[2933] = 8;
        table[2934] = 20;
        table[2935] = 8;
        table[2936] = 8;
        table[2937] = 20;
        table[2938] = 8;
        table[2939] = 8;
        table[3150] = 2;
        table[3153] = 2;
        table[3156] = 2;
        table[3159] = 2;
        table[3162] = 2;
        table[3165] = 2;
        table[3168] = 2;
        table[3171] = 2;
        table[3174] = 2;
        table[3177] = 2;
        table[3180] = 2;
        table[3183] = 2;
        table[3186] = 2;
        table[3189] = 2;
        table[3192] = 4;
        table[3195] = 4;
        table[3198] = 4;
        table[3201] = 4;
        table[3204] = 4;
        table[3207] = 4;
        table[3210] = 4;
        table[3213] = 4;
        table[3214] = 4;
        table[3215] = 4;
        table[3216] = 4;
        table[3217] = 4;
        table[3218] = 4;
        table[3219] = 4;
        table[3220] = 4;
        table[3221] = 4;
        table[3222] = 4;
        table[3223] = 4;
        table[3224] = 4;
        table[3225] = 4;
        table[3226] = 4;
        table[3227] = 4;
        table[3228] = 4;
        table[3229] = 4;
        table[3230] = 4;
        table[3231] = 4;
        table[3232] = 4;
        table[3233] = 4;
        table[3444] = 6;
        table[3447] = 6;
        table[3450] = 6;
        table[3453] = 6;
        table[3456] = 6;
        table[3459] = 6;
        table[3462] = 6;
        table[3465] = 6;
        table[3468] = 6;
        table[3471] = 6;
        table[3474] = 6;
        table[3477] = 6;
        table[3480] = 6;
        table[3483] = 6;
        table[3486] = 12;
        table[3489] = 12;
        table[3492] = 12;
        table[3495] = 12;
        table[3498] = 12;
        table[3501] = 12;
        table[3504] = 12;
        table[3507] = 16;
        table[3508] = 6;
        table[3509] = 6;
        table[3510] = 16;
        table[3511] = 6;
        table[3512] = 6;
        table[3513] = 16;
        table[3514] = 6;
        table[3515] = 6;
        table[3516] = 16;
        table[3517] = 6;
        table[3518] = 6;
        table[3519] = 16;
        table[3520] = 6;
        table[3521] = 6;
        table[3522] = 16;
        table[3523] = 6;
        table[3524] = 6;
        table[3525] = 16;
        table[3526] = 6;
        table[3527] = 6;
        this.widthTable = table;
        this.regionMap = new HashMap();
        // Initial capacities match the 1024-entry disk cap and the 24-entry memory cap.
        this.diskTiles = new ArrayList(1024);
        this.memoryOrder = new ArrayList(24);
        this.memoryTiles = new HashMap();
        this.loadedTiles = new HashMap();
        this.tileIterator = null;
        this.currentKey = null;
        this.cacheDir = null;
        this.dirty = false;
        this.buffer = new byte[32768];
        // The tile size is 256 pixels times CoordScale.LV, the same extent the find methods add to
        // a tile's corner. ARGB_4444 uses two bytes per pixel instead of ARGB_8888's four.
        this.renderBitmap = Bitmap.createBitmap((int)(256.0D * CoordScale.LV), (int)(256.0D * CoordScale.LV), Bitmap.Config.ARGB_4444);
        this.mapView = mapView;
    }

    /**
     * Turns a block into a stroke width. It finds the positions of the tile's zoom, the block's
     * road class and the chosen level code in their axis arrays, then indexes widthTable with
     * them, returning 0 when the zoom or class is not listed. Pass 0 selects the 294 offset and
     * any other pass the 0 offset. Example: layer 2, pass 1, zoom 10 (position 5), class 3
     * (position 3), code 5 (position 1) gives index 1 + 0 + 1176 + 105 + 9 = 1291.
     */
    private int getWidthForKey(int layer, int pass, TileKey tileKey, TileGrid tileGrid)
    {
        int k = 0;

        // the levelCodes field packs three 5-bit codes
        int j = (byte) (0x1F & tileGrid.levelCodes);
        int l = (byte) (0x1F & tileGrid.levelCodes >> 5);
        int i1 = (byte) (0x1F & tileGrid.levelCodes >> 10);
        byte levelCode = 0;
        // Code 5 is checked before code 3, so a block holding both resolves to 5. With neither,
        // levelCode stays 0, which is levelCodes[0], so the later search always succeeds.
        for (int q = 1; q < 3; q++)
        {
            byte code = (byte) this.levelCodes[q];
            if (j == code || l == code || i1 == code)
            {
                levelCode = code;
                break;
            }
        }
        int p = -1;
        // zoomLevels runs from 5 to 18, so any zoom that passes isValidZoom lands at positions 5
        // to 12.
        for (int q = 0; q < 14; q++)
        {
            if (tileKey.zoom != this.zoomLevels[q])
                continue;

            p = q;
            break;
        }
        if (p < 0)
            return k;

        int i = -1;
        for (int q = 0; q < 7; q++)
        {
            if (tileGrid.roadClass != this.widthLevels[q])
                continue;

            i = q;
            break;
        }
        if (i < 0)
            return k;
        int n = -1;
        for (int q = 0; q < 3; q++)
        {
            if (levelCode != this.levelCodes[q])
                continue;
            n = q;
            break;
        }
        if (n < 0)
            return k;

        // j is reused here as the pass multiplier: pass 0 gives 1 and any other pass gives 0,
        // because k is still 0 at this point.
        if (pass != 0)
            j = k;
        else
            j = 1;
        j = n + (j * 294 + (layer * 588 + (p * 21 + i * 3)));
        k = this.widthTable[j];
        return k;
    }

    /**
     * Copies an asset to path through buffer, returning 0 on success and -1 if any step throws. If
     * the asset cannot be opened by its own name, the parts name0, name1 and so on are appended in
     * order until one fails to open. If name0 is missing, the file is left empty and 0 is still
     * returned.
     */
    private int copyAsset(AssetManager assets, String name, String path)
    {
        int i = 0;
        InputStream in;
        FileOutputStream out;
        try
        {
            File file = new File(path);
            // createNewFile has no effect when the file already exists; FileOutputStream then
            // truncates it, so an earlier copy is overwritten rather than appended to.
            file.createNewFile();
            out = new FileOutputStream(path);
            boolean multi = false;
            in = null;
            try
            {
                in = assets.open(name);
            }
            catch (Exception e)
            {
                multi = true;
            }

            // the asset may be split into numbered parts
            if (multi)
            {
                int k = 0;
                int n;
                while (true)
                {
                    multi = false;
                    String partName = name + k;
                    try
                    {
                        in = assets.open(partName);
                    }
                    catch (Exception e)
                    {
                        multi = true;
                    }
                    if (multi)
                        break;
                    // Each read fills at most buffer.length bytes and only n bytes are written, so
                    // a short final read is copied exactly.
                    n = in.read(this.buffer);
                    while (n != -1)
                    {
                        out.write(this.buffer, 0, n);
                        n = in.read(this.buffer);
                    }
                    in.close();
                    k++;
                }
                i = 0;
            }
            else
            {
                int j = in.read(this.buffer);
                while (j != -1)
                {
                    out.write(this.buffer, 0, j);
                    j = in.read(this.buffer);
                }
                in.close();
                i = 0;
            }
            out.close();
            return i;
        }
        catch (Exception e)
        {
            return -1;
        }
    }

    /**
     * Decodes a tile: a 2-byte zone count, then per zone a 4-byte name and a 2-byte group count,
     * per group a 4-byte id and a 2-byte block count, per block 8 header bytes and its polylines,
     * and per polyline a 2-byte point count plus 4 bytes per point. Returns null for null or
     * sub-2-byte input and whenever a length check finds the data ends early. An exception inside
     * the loops is printed and the partly filled cell is returned.
     */
    private MapTileCell parseTile(byte[] data)
    {
        if ((data == null) || (data.length < 2))
            return null;

        MapTileCell cell = new MapTileCell(this);
        short zoneCount = CNMKCommon.byteToshort(data[0], data[1]);
        int offset = 2;
        cell.zoneCount = zoneCount;
        cell.zones = new TileZone[zoneCount];
        try
        {
            byte[] nameBytes = new byte[5];
            // The fifth byte is never used; the name String is built from the first four bytes
            // only.
            nameBytes[4] = 0;
            for (int i = 0; i < zoneCount; i++)
            {
                // 6 bytes: 4 for the name plus 2 for the group count.
                if (data.length < offset + 6)
                    return null;
                nameBytes[0] = data[offset];
                nameBytes[1] = data[(offset + 1)];
                nameBytes[2] = data[(offset + 2)];
                nameBytes[3] = data[(offset + 3)];
                int pos = offset + 4;
                cell.zones[i] = new TileZone(this);
                cell.zones[i].name = new String(nameBytes, 0, 4);
                cell.zones[i].groupCount = CNMKCommon.byteToshort(data[pos], data[(pos + 1)]);
                offset = pos + 2;
                cell.zones[i].groups = new TileLevel[cell.zones[i].groupCount];
                for (int k = 0; k < cell.zones[i].groupCount; k++)
                {
                    if (data.length < offset + 6)
                        return null;
                    cell.zones[i].groups[k] = new TileLevel(this);
                    cell.zones[i].groups[k].groupId = CNMKCommon.byteToint(data[offset], data[(offset + 1)], data[(offset + 2)], data[(offset + 3)]);
                    pos = offset + 4;
                    cell.zones[i].groups[k].blockCount = CNMKCommon.byteToshort(data[pos], data[(pos + 1)]);
                    offset = pos + 2;
                    int blockCount = cell.zones[i].groups[k].blockCount;
                    cell.zones[i].groups[k].blocks = new TileGrid[blockCount];
                    TileGrid[] blocks = cell.zones[i].groups[k].blocks;
                    for (int l = 0; l < blockCount; l++)
                    {
                        // 8 bytes: 2 for the link, 1 for the layer, 1 for the road class, 2 for
                        // the level codes and 2 for the item count.
                        if (data.length < offset + 8)
                            return null;

                        blocks[l] = new TileGrid(this);
                        // The link word splits into kind (top 4 bits) and id (low 12 bits), the
                        // same packing loadDtmData uses for LinkGroup, so linkLayer can compare
                        // them directly. For example, 0x3ABC gives kind 3 and id 0xABC.
                        int link = CNMKCommon.byteToshort(data[offset], data[(offset + 1)]) & 0xFFFF;
                        offset += 2;
                        blocks[l].linkKind = ((link >> 12) & 0xF);
                        blocks[l].linkId = (link & 0xFFF);
                        // Only the low nibble of the layer and class bytes is kept, so both values
                        // stay in 0..15.
                        blocks[l].layer = (data[offset] & 0xF);
                        offset++;
                        blocks[l].roadClass = (data[offset] & 0xF);
                        offset++;
                        // Three 5-bit codes packed into 15 bits; getWidthForKey unpacks them.
                        blocks[l].levelCodes = (CNMKCommon.byteToshort(data[offset], data[(offset + 1)]) & 0xFFFF);
                        offset += 2;
                        blocks[l].itemCount = (CNMKCommon.byteToshort(data[offset], data[(offset + 1)]) & 0xFFFF);
                        offset += 2;
                        blocks[l].items = new Polyline[blocks[l].itemCount];
                        for (int m = 0; m < blocks[l].itemCount; m++)
                        {
                            if (data.length < offset + 2)
                                return null;

                            blocks[l].items[m] = new Polyline(this);
                            blocks[l].items[m].pointCount = (short) (CNMKCommon.byteToshort(data[offset], data[(offset + 1)]) & 0xFFFF);
                            offset += 2;
                            blocks[l].items[m].points = new Point[blocks[l].items[m].pointCount];
                            for (int n = 0; n < blocks[l].items[m].pointCount; n++)
                            {
                                if (data.length < offset + 4)
                                    return null;

                                blocks[l].items[m].points[n] = new Point();
                                // Coordinates are stored as-is and renderTile draws them directly
                                // on the tile bitmap, so they are pixel positions within the tile.
                                blocks[l].items[m].points[n].x = CNMKCommon.byteToshort(data[offset], data[(offset + 1)]);
                                offset += 2;
                                blocks[l].items[m].points[n].y = CNMKCommon.byteToshort(data[offset], data[(offset + 1)]);
                                offset += 2;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return cell;
    }

    /**
     * Applies region traffic levels to every zone of a tile; a null cell is ignored.
     */
    private void linkTile(MapTileCell mapTileCell)
    {
        if (mapTileCell == null)
            return;

        for (int i = 0; i < mapTileCell.zoneCount; i++)
            linkLayer(mapTileCell.zones[i]);
    }

    /**
     * Copies traffic levels from the region whose key equals the zone name. For each group found
     * by groupId, every block searches that group's link arrays for a matching kind and id and
     * takes that link's level. Blocks with no match, groups with no LinkGroup and zones with no
     * region keep their current trafficLevel.
     */
    private void linkLayer(TileZone tileZone) {
        if (tileZone == null)
            return;

        TileCacheEntry cacheEntry = (TileCacheEntry)this.regionMap.get(tileZone.name);
        if (cacheEntry == null)
            return;

        try
        {
            for (int i = 0; i < tileZone.groupCount; i++) {
                LinkGroup grp = (LinkGroup)cacheEntry.groups.get(tileZone.groups[i].groupId);
                if (grp == null)
                    continue;

                for (int k = 0; k < tileZone.groups[i].blockCount; k++) {
                    int j = 0;
                    try
                    {
                        // Linear search per block, so the cost grows as blocks × links for each
                        // group.
                        while (j < grp.linkIds.length) {
                            if ((grp.linkKinds[j] == tileZone.groups[i].blocks[k].linkKind) && (grp.linkIds[j] == tileZone.groups[i].blocks[k].linkId)) {
                                tileZone.groups[i].blocks[k].trafficLevel = grp.trafficLevels[j];
                                break;
                            }
                            j++;
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The field is static, so this changes getCurrentFileName for every instance.
     */
    public static void setBasePath(String path) {
        basePath = path;
    }

    /**
     * Links every non-null cell in the map. The keys are copied to an array first, so the loop
     * does not iterate the map itself while cells are updated.
     */
    private void linkTiles(Map map)
    {
        if (map == null)
            return;

        Object[] keys = map.keySet().toArray();

        for (Object key : keys)
        {
            if (key == null)
                continue;

            MapTileCell tileCell = (MapTileCell)map.get(key);
            if (tileCell == null)
                continue;

            linkTile(tileCell);
        }
    }

    /**
     * Rebuilds diskTiles from the format saveDiskIndex writes: 12-byte records of zoom, tileX and
     * tileY as 4-byte ints. A trailing partial record is ignored; for example, arrayLen 30 rounds
     * down to 24 and yields two keys.
     */
    private void loadDiskIndex(byte[] byteBuf, int arrayLen)
    {
        this.diskTiles.clear();
        int i = 0;
        int j = arrayLen / 12 * 12;
        while (i < j) {
            TileKey   key   = new TileKey();
            key.zoom     = CNMKCommon.byteToint(byteBuf[i], byteBuf[(i + 1)], byteBuf[(i + 2)], byteBuf[(i + 3)]);
            i                 += 4;
            key.tileX    = CNMKCommon.byteToint(byteBuf[i], byteBuf[(i + 1)], byteBuf[(i + 2)], byteBuf[(i + 3)]);
            i                 += 4;
            key.tileY    = CNMKCommon.byteToint(byteBuf[i], byteBuf[(i + 1)], byteBuf[(i + 2)], byteBuf[(i + 3)]);
            i                 += 4;

            this.diskTiles.add(key);
        }
    }

    /**
     * Reconciles diskTiles with the directory listing in names. Entries whose file is absent are
     * removed; then .dtm files not yet indexed are appended, or deleted when the index already
     * holds 1024 keys.
     */
    private void syncDiskIndex(String[] names)
    {
        int i = this.diskTiles.size();
        int j = 0;
        int k = i;

        // drop index entries whose file no longer exists
        while (j < k)
        {
            // Matching is by exact file name, in the z_x_y.dtm form built by tileFileName.
            String fileName = tileFileName((TileKey)this.diskTiles.get(j));

            int m = 0;
            while (m < names.length)
            {
                if (names[m].equals(fileName))
                    break;
                m++;
            }

            if (m == names.length)
            {
                this.diskTiles.remove(j);

                // After a removal the next entry slides into slot j, so j steps back and the bound
                // shrinks to re-examine that slot.
                k--;
                j--;
            }
            j++;
        }

        // add cached files missing from the index
        j = this.diskTiles.size();
        k = 0;
        // j holds the count left after pruning, and new keys are compared only against those first
        // j entries.
        while (k < names.length) {
            // The ".dtm" test skips dtmtileaccess.info, whose name does not contain ".dtm".
            if (names[k].indexOf(".dtm") != -1) {
                try
                {
                    String path = String.format("%s/%s/%s", new Object[] { this.cacheDir, "dtmcache", names[k] });
                    File file = new File(path);

                    if (file.isFile()) {
                        // Opening the stream throws for an unreadable file, which sends that name
                        // to the catch and keeps it out of the index.
                        FileInputStream in = new FileInputStream(path);
                        in.available();
                        in.close();

                        // parseTileKey throws NumberFormatException for a non-numeric name part;
                        // the catch prints it and the loop moves to the next name.
                        TileKey key = parseTileKey(names[k]);

                        int m = 0;
                        while (m < j) {
                            if (key.equals(this.diskTiles.get(m))) {
                                break;
                            }
                            m++;
                        }
                        if (m == j) {
                            // New keys go to the tail, the least recently used end, so freshly
                            // found files are evicted first.
                            if (this.diskTiles.size() < 1024)
                                this.diskTiles.add(this.diskTiles.size(), key);
                            else
                                file.delete();
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            k++;
        }
    }

    /**
     * For each tile that covers the view at this zoom, computes the tile's geographic bounds and
     * tests them against the regions. Tiles that cross a region are put into mapCell with a null
     * cell to mark them as wanted. Returns the crossed regions whose data is more than 180000 ms
     * old, each listed once. Returns null when there are none or the zoom fails isValidZoom.
     */
    private ArrayList findStaleTiles(int zoom, int width, int height, int centerX, int centerY, GeoPoint center, Map mapCell)
    {

        if (!this.isValidZoom(zoom))
            return null;

        ArrayList stale = null;
        ArrayList listTile = MapTileCache.listTilesInRect(MapTileCache.geoToMercator(center), zoom, width, height, centerX, centerY);
        int count = listTile.size();
        GeoRect tileBounds = new GeoRect(0, 0, 0, 0);
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < count; i++) {
            Point tile = (Point)listTile.get(i);
            TileKey key = new TileKey();
            key.zoom = zoom;
            key.tileX = tile.x;
            key.tileY = tile.y;
            // The tile's top-left pixel offset from the view center gives its left and top edges.
            // Adding the tile size of 256 × CoordScale.LV gives its right and bottom edges.
            Point corner = MapTileCache.calcRelativeOffset(MapTileCache.geoToMercator(center), tile, zoom, centerX, centerY);
            GeoPoint cornerPoint = MapTileCache.offsetGeoPoint(center, zoom, centerX, centerY, corner.x, corner.y);
            tileBounds.leftLon = cornerPoint.lon;
            tileBounds.topLat = cornerPoint.lat;
            corner.x = (int)(corner.x + 256.0D * CoordScale.LV);
            corner.y = (int)(corner.y + 256.0D * CoordScale.LV);
            cornerPoint = MapTileCache.offsetGeoPoint(center, zoom, centerX, centerY, corner.x, corner.y);
            tileBounds.rightLon = cornerPoint.lon;
            tileBounds.bottomLat = cornerPoint.lat;
            boolean crossing = false;

            // Because of the break below, only the first crossing region counts for each tile. A
            // tile that overlaps two regions reports only whichever one the HashMap yields first.
            for (Object regionKey : this.regionMap.keySet()){
                TileCacheEntry region = (TileCacheEntry)this.regionMap.get(regionKey);
                if (!region.bounds.isCrossing(tileBounds))
                    continue;

                // regions not refreshed for three minutes are reported as stale
                if (now - region.timestamp > 180000L) {
                    if (stale == null)
                        stale = new ArrayList();

                    int j = 0;
                    while (j < stale.size()) {
                        if (region.equals(stale.get(j)))
                            break;
                        j++;
                    }

                    if (j == stale.size()){
                        // Resetting the timestamp when a region is reported keeps it from being
                        // reported again for another three minutes, even before new data arrives
                        // through applyTileData.
                        region.timestamp = now;
                        stale.add(region);
                    }
                }

                crossing = true;
                break;
            }

            if (!crossing)
                continue;

            // Any cell already in mapCell for this key is overwritten with null here;
            // restoreCached and loadTilesFromDisk refill it afterwards.
            mapCell.put(key, null);
        }
        return stale;

    }

    /**
     * Fills each key of mapCell that memoryTiles holds, then moves that key to the front of both
     * memoryOrder and diskTiles. Keys not in memory keep their current value.
     */
    private void restoreCached(Map mapCell)
    {
        Object[] keys = mapCell.keySet().toArray();

        for (Object k : keys) {
            TileKey key = (TileKey)k;
            MapTileCell cell = (MapTileCell)this.memoryTiles.get(key);
            if (cell == null)
                continue;

            mapCell.put(key, cell);
            touchMemory(key);
            touchDisk(key);
        }
    }

    /**
     * Parses names of the form zoom_x_y.ext; for example, 12_3370_1552.dtm gives zoom 12, tileX
     * 3370 and tileY 1552. Returns null when either underscore, or the dot after the second
     * underscore, is missing. Non-numeric parts throw NumberFormatException.
     */
    private TileKey parseTileKey(String name)
    {
        int i = name.indexOf("_");
        if (i == -1)
            return null;
        int j = name.indexOf("_", i + 1);
        if (j == -1)
            return null;
        int k = name.indexOf(".", j);
        if (k == -1)
            return null;
        String zoomText = name.substring(0, i);
        String xText = name.substring(i + 1, j);
        String yText = name.substring(j + 1, k);
        TileKey key = new TileKey();
        key.zoom = Integer.parseInt(zoomText);
        key.tileX = Integer.parseInt(xText);
        key.tileY = Integer.parseInt(yText);
        return key;
    }

    /**
     * Inverse of parseTileKey for the .dtm cache files, so the two must keep the same layout.
     */
    private String tileFileName(TileKey key)
    {
        return String.format("%d_%d_%d", new Object[] { key.zoom, key.tileX, key.tileY }) + ".dtm";
    }

    /**
     * Inserts a cell into the memory cache. When 24 entries are already held, it first evicts the
     * last key of memoryOrder; it then moves key to the front.
     */
    private void cacheTile(TileKey key, MapTileCell mapTileCell)
    {
        if (this.memoryTiles.size() >= 24)
        {
            int n = this.memoryOrder.size() - 1;
            TileKey oldest = (TileKey)this.memoryOrder.get(n);
            this.memoryOrder.remove(n);
            this.memoryTiles.remove(oldest);
        }
        this.memoryTiles.put(key, mapTileCell);

        touchMemory(key);
    }

    /**
     * For each key still null in mapCell, looks the key up in diskTiles. If found, it reads and
     * parses the .dtm file into memoryTiles at the front of memoryOrder and moves the key to the
     * front of diskTiles. mapCell itself is not filled here; updateTiles calls restoreCached
     * afterwards to copy the loaded cells in.
     */
    private void loadTilesFromDisk(Map mapCell)
    {
        Object[] keys = mapCell.keySet().toArray();
        int j = 0;
        int k = keys.length;
        while (j < k)
        {
            TileKey key = (TileKey)keys[j];

            MapTileCell cell = (MapTileCell)mapCell.get(key);
            if (cell == null) {
                int i = 0;
                while (i < this.diskTiles.size()) {
                    String path = String.format("%s/%s/", new Object[] { this.cacheDir, "dtmcache" }) + tileFileName(key);
                    boolean found = ((TileKey)this.diskTiles.get(i)).equals(key);
                    try {
                        if (found) {
                            FileInputStream in = new FileInputStream(path);
                            // available() is taken as the whole file length and buffer grows to
                            // fit. The copy passed to parseTile is trimmed to n bytes, so leftover
                            // buffer bytes are never parsed.
                            int n = in.available();
                            if (n > this.buffer.length) {
                                this.buffer = new byte[n];
                            }
                            in.read(this.buffer, 0, n);
                            in.close();
                            // If parsing yields null, the scan continues and the key stays null in
                            // mapCell.
                            cell = parseTile(Arrays.copyOf(this.buffer, n));

                            if (cell != null) {
                                // Evicts the least recently used memory tile before inserting, as
                                // cacheTile does.
                                if (this.memoryTiles.size() >= 24) {
                                    int i1 = this.memoryOrder.size() - 1;
                                    if (i1 >= 0) {
                                        TileKey oldest = (TileKey)this.memoryOrder.get(i1);
                                        Bitmap bitmap = ((MapTileCell)this.memoryTiles.get(oldest)).bitmap;
                                        this.memoryTiles.remove(oldest);
                                        this.memoryOrder.remove(i1);
                                    }
                                }

                                this.memoryTiles.put(key, cell);
                                this.memoryOrder.add(0, key);

                                touchDisk(key);

                                break;
                            }
                        }
                        i++;
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }

            j++;
        }
    }

    /**
     * Moves ktile to the front of memoryOrder by shifting earlier entries back one place, or
     * inserts it at the front if absent. For example, [A, B, C] touched with C becomes [C, A, B].
     * It never trims the list; callers enforce the 24-entry cap.
     */
    private void touchMemory(TileKey ktile)
    {
        int k = 0;
        for (k = 0; k < this.memoryOrder.size(); k++)
        {
            if (!((TileKey)this.memoryOrder.get(k)).equals(ktile))
                continue;
            for (int j = k - 1; j >= 0; j--)
            {
                this.memoryOrder.set(j + 1, (TileKey)this.memoryOrder.get(j));
            }
            this.memoryOrder.set(0, ktile);

            break;
        }
        // k equals the size only when the loop ended without finding ktile.
        if (k != this.memoryOrder.size())
            return;
        this.memoryOrder.add(0, ktile);
    }

    /**
     * Same move-to-front as touchMemory, applied to diskTiles. It does not check the 1024 cap;
     * addDiskTile handles that before calling it.
     */
    private void touchDisk(TileKey ktile)
    {
        int k = 0;
        for (k = 0; k < this.diskTiles.size(); k++)
        {
            if (!((TileKey)this.diskTiles.get(k)).equals(ktile))
                continue;
            for (int j = k - 1; j >= 0; j--)
            {
                TileKey tileKey = (TileKey)this.diskTiles.get(j);
                this.diskTiles.set(j + 1, tileKey);
            }
            this.diskTiles.set(0, ktile);

            break;
        }
        if (k != this.diskTiles.size())
            return;
        this.diskTiles.add(0, ktile);
    }

    /**
     * Records a tile written by storeTile. It does nothing unless the .dtm file exists; when 1024
     * keys are already held, it drops the last key and deletes its file before moving ktile to the
     * front.
     */
    private void addDiskTile(TileKey ktile)
    {
        String path = String.format("%s/%s/", new Object[] { this.cacheDir, "dtmcache" }) + tileFileName(ktile);
        File file = new File(path);
        if (!file.exists())
            return;
        if (this.diskTiles.size() >= 1024) {
            int j = this.diskTiles.size() - 1;
            TileKey oldest = (TileKey)this.diskTiles.get(j);
            this.diskTiles.remove(j);
            path = String.format("%s/%s/", new Object[] { this.cacheDir, "dtmcache" }) + tileFileName(oldest);
            file = new File(path);
            file.delete();
        }
        touchDisk(ktile);
    }

    /**
     * Writes diskTiles to dtmtileaccess.info as 12-byte zoom/tileX/tileY records in list order,
     * the format loadDiskIndex reads back, so the LRU order survives a restart. Errors are
     * printed, not returned.
     */
    private void saveDiskIndex()
    {
        int j = this.diskTiles.size();
        int i = j * 12;
        // Grows the shared buffer if the index is larger. A full index of 1024 keys takes 12288
        // bytes, which fits in the initial 32768.
        if (i > this.buffer.length)
            this.buffer = new byte[i];
        byte[] byteBuf = this.buffer;
        String path = String.format("%s/%s/%s", new Object[] { this.cacheDir, "dtmcache", "dtmtileaccess.info" });
        try
        {
            File file = new File(path);
            file.createNewFile();
            FileOutputStream out = new FileOutputStream(path);
            int m = 0;
            while (m < i) {
                TileKey key = (TileKey)this.diskTiles.get(m / 12);
                CNMKCommon.intTobyte(key.zoom, byteBuf, m);
                CNMKCommon.intTobyte(key.tileX, byteBuf, m + 4);
                CNMKCommon.intTobyte(key.tileY, byteBuf, m + 8);
                m += 12;
            }
            out.write(byteBuf, 0, i);
            out.close();
            return;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Creates cacheDir/dtmcache on first use. Otherwise it loads the saved index, if one exists,
     * and reconciles it with the directory listing. It always returns 0, even when the index could
     * not be read.
     */
    private int initDiskCache()
    {
        byte[] data = null;
        String[] names = null;
        String path = String.format("%s/%s/", new Object[] { this.cacheDir, "dtmcache" });
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdir();
        }
        else
        {
            path = String.format("%s/%s/%s", new Object[] { this.cacheDir, "dtmcache", "dtmtileaccess.info" });
            try
            {
                File indexFile = new File(path);
                if (indexFile.exists()) {
                    FileInputStream in = new FileInputStream(path);
                    int j = in.available();
                    if (j > this.buffer.length)
                        this.buffer = new byte[j];
                    data = this.buffer;
                    in.read(this.buffer, 0, j);
                    in.close();
                    // loadDiskIndex receives j, so only the bytes just read are parsed, even
                    // though buffer may hold older data beyond them.
                    loadDiskIndex(data, j);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            names = dir.list();
            syncDiskIndex(names);
        }

        return 0;
    }

    /**
     * Writes the index only when dirty is set, then clears the flag, which also lets a later
     * loadDtmData reload the region table. Always returns 0.
     */
    int flushIndex() {
        if (this.dirty)
        {
            saveDiskIndex();
            this.dirty = false;
        }
        return 0;
    }

    /**
     * Applies downloaded traffic levels for one region. It updates the region's timestamp,
     * notifies the traffic listener with the current wall-clock time, decodes the packed levels
     * into each LinkGroup and re-links every loaded tile. Bitmaps are not redrawn here;
     * refreshTile or renderTile does that. Returns 0 in every case, including an unknown region
     * key or short data, whose exceptions are printed.
     */
    int applyTileData(String regionKey, byte[] data, String time)
    {
        if (data == null)
            return 0;
        try
        {
            TileCacheEntry region = (TileCacheEntry)this.regionMap.get(regionKey);
            region.timestamp = SystemClock.uptimeMillis();

            if (CNMKMapView.getTrafficUpdateListener() != null) {
                Time now = new Time();
                now.setToNow();
                CNMKMapView.getTrafficUpdateListener().onUpdate(now.hour, now.minute, now.second);
            }

            int groupCount = region.groups.size();
            int otherCount = 0;
            int fluentCount = 0;
            int slowCount = 0;
            int congestedCount = 0;
            // Group records start 174 bytes into the payload, and the loop reads as many records
            // as the region has groups.
            int offset = 174;

            for(int i = 0; i < groupCount; i++){
                int groupId = CNMKCommon.byteToint(data[offset], data[(offset + 1)], data[(offset + 2)],
                		data[(offset + 3)]);

                int pos = offset + 4;
                // The groupId read from the data selects the group, so records may arrive in any
                // order. An unknown id throws, which stops decoding of the remaining groups.
                LinkGroup group = (LinkGroup)region.groups.get(groupId);

                int linkCount = group.linkIds.length;

                // each link's traffic level takes two bits, four links per byte
                int slot = 0;
                for (int j = 0; j < linkCount; j++) {
                    // Masking with 3 after the shift keeps only two bits, so sign extension of a
                    // negative byte has no effect. For example, byte 0xE4 gives links 0 to 3 the
                    // levels 0, 1, 2 and 3.
                    int level = data[pos] >> slot * 2 & 3;
                    group.trafficLevels[j] = level;

                    if (++slot >= 4){
                        slot = 0;
                        pos++;
                    }
                    switch (level){
                      case 1:
                        fluentCount++;
                        break;
                      case 2:
                        slowCount++;
                        break;
                      case 3:
                        congestedCount++;
                        break;
                      default:
                        otherCount++;
                        break;
                    }
                }

                // Each record therefore takes 4 + linkCount/4 (rounded down) + 1 bytes. Five links
                // use 6 bytes, and four links also use 6, because pos had already moved past the
                // full byte.
                offset = pos + 1;
            }

            // Pushes the new levels into the blocks of every tile in loadedTiles.
            linkTiles(this.loadedTiles);

            return 0;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Parses a freshly fetched tile from the first length bytes of data, writes those bytes to the
     * tile's .dtm file, links traffic levels and renders it. Returns null for a null key or
     * unparsable data, and then nothing is written. It does not update diskTiles or memoryTiles;
     * putTile does that afterwards and relies on the file written here.
     */
    MapTileCell storeTile(TileKey ktile, byte[] data, int length, String cacheTime)
    {
        MapTileCell cell = parseTile(Arrays.copyOf(data, length));
        if ((cell == null) || (ktile == null)) {
        	return null;
        }
        // ktile has already been checked for null, which matters because tileFileName dereferences
        // it.
        String path = String.format("%s/%s/", new Object[] { this.cacheDir, "dtmcache" }) + tileFileName(ktile);
        try
        {
            File file = new File(path);
            if (!file.exists())
                file.createNewFile();
            // write failures are ignored
            try
            {
                FileOutputStream out = new FileOutputStream(file);
                out.write(data, 0, length);
                out.close();
            }
            catch (Exception ignored)
            {
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        linkTile(cell);

        renderTile(ktile, cell);

        return cell;
    }

    /**
     * Returns the keys of all tiles covering the view at this zoom whose bounds cross any region.
     * It uses the same corner computation as findStaleTiles but leaves timestamps and mapCell
     * untouched. Returns null when the zoom fails isValidZoom.
     */
    ArrayList findTilesInView(int zoom, int width, int height, int centerX, int centerY, GeoPoint center)
    {
        if (!isValidZoom(zoom))
            return null;
        ArrayList found = new ArrayList();
        ArrayList tiles = MapTileCache.listTilesInRect(MapTileCache.geoToMercator(center), zoom, width, height, centerX, centerY);
        int n = tiles.size();
        GeoRect tileBounds = new GeoRect(0, 0, 0, 0);
        SystemClock.uptimeMillis();
        for (int i = 0; i < n; i++)
        {
            Point tile = (Point)tiles.get(i);
            TileKey key = new TileKey();
            key.zoom = zoom;
            key.tileX = tile.x;
            key.tileY = tile.y;
            Point corner = MapTileCache.calcRelativeOffset(MapTileCache.geoToMercator(center), tile, zoom, centerX, centerY);
            GeoPoint cornerPoint = MapTileCache.offsetGeoPoint(center, zoom, centerX, centerY, corner.x, corner.y);
            tileBounds.leftLon = cornerPoint.lon;
            tileBounds.topLat = cornerPoint.lat;
            corner.x = (int)(corner.x + 256.0D * CoordScale.LV);
            corner.y = (int)(corner.y + 256.0D * CoordScale.LV);
            cornerPoint = MapTileCache.offsetGeoPoint(center, zoom, centerX, centerY, corner.x, corner.y);
            tileBounds.rightLon = cornerPoint.lon;
            tileBounds.bottomLat = cornerPoint.lat;
            boolean crossing = false;
            Object[] regionKeys = this.regionMap.keySet().toArray();
            int j = 0;
            int regionCount = regionKeys.length;
            while (j < regionCount)
            {
                TileCacheEntry region = (TileCacheEntry)this.regionMap.get(regionKeys[j]);
                if (region.bounds.isCrossing(tileBounds)) {
                    crossing = true;
                    break;
                }
                j++;
            }
            if (crossing)
                found.add(key);
        }
        return found;
    }

    /**
     * Per-view refresh in which the order of steps matters. findStaleTiles marks wanted keys as
     * null, restoreCached fills those already in memory, loadTilesFromDisk pulls the rest from
     * disk into memory, the second restoreCached copies them into mapCell, and linkTiles applies
     * current traffic levels. Keys still null afterwards have no cached tile; the returned stale
     * regions need fresh data.
     */
    ArrayList updateTiles(int zoom, int width, int height, int centerX, int centerY, GeoPoint center, Map mapCell)
    {
        ArrayList stale = findStaleTiles(zoom, width, height, centerX, centerY, center, mapCell);

        restoreCached(mapCell);

        loadTilesFromDisk(mapCell);

        restoreCached(mapCell);

        linkTiles(mapCell);

        return stale;
    }

    /**
     * Redraws a tile already in loadedTiles, for example after applyTileData has changed its
     * levels; unknown keys are ignored.
     */
    void refreshTile(TileKey ktile)
    {
        if (this.loadedTiles == null)
            return;
        MapTileCell cell = (MapTileCell)this.loadedTiles.get(ktile);
        if (cell == null)
            return;
        renderTile(ktile, cell);
    }

    /**
     * Draws a tile's traffic polylines into renderBitmap under the instance lock, then swaps that
     * bitmap into the tile. Does nothing if renderBitmap, the cell or the key is null.
     */
    void renderTile(TileKey ktile, MapTileCell mapTileCell)
    {
        Canvas canvas = null;
        long start = 0L;
        int lineCount = 0;
        synchronized (this)
        {
            if (this.renderBitmap == null)
                return;
            if ((mapTileCell == null) || (ktile == null))
                return;
            canvas = new Canvas(this.renderBitmap);

            // The bitmap is reused between renders, so it is cleared to fully transparent before
            // drawing.
            this.renderBitmap.eraseColor(Color.argb(0, 0, 0, 0));

            Paint paint = new Paint();

            start = SystemClock.uptimeMillis();

            paint.setAntiAlias(true);

            // pass 0 draws white casings, pass 1 the traffic colours
            for (int i = 0; i < 2; i++){
                // Layers are drawn from 5 down to 0, so layer 0 ends up on top. Within a layer,
                // levels go 1, 2, 3, so higher levels overlay lower ones.
                for (int layer = 5; layer >= 0; layer--){
                    byte layerId = (byte)this.layerOrder[layer];

                    for (int level = 0; level <= 3; level++){
                        for (int z = 0; z < mapTileCell.zoneCount; z++){
                            TileZone zone = mapTileCell.zones[z];

                            for (int g = 0; g < zone.groupCount; g++){
                                TileLevel group = zone.groups[g];
                                for (int b = 0; b < group.blockCount; b++){
                                    TileGrid block = group.blocks[b];
                                    int  blockLevel              = block.trafficLevel;      //条件速度的等级
                                    // Level 0 blocks are never drawn, so the first pass of the
                                    // level loop draws nothing.
                                    if ((block.layer != layerId) || (blockLevel != level) || (blockLevel == 0))
                                        continue;

                                    if (i == 0){
                                        paint.setColor(Color.rgb(255, 255, 255));
                                    }else{
                                        int color;
                                        int fluent = Color.rgb(80, 191, 57);  //FLUENT
                                        int slow = Color.rgb(255, 159, 25); //SLOW
                                        int congested = Color.rgb(242, 48, 48);  //CONGEST
                                        switch (blockLevel)
                                        {
                                        case 1:
                                            color = fluent;
                                            paint.setColor(color);
                                            break;
                                        case 2:
                                            color = slow;
                                            paint.setColor(color);
                                            break;
                                        case 3:
                                            color = congested;
                                            paint.setColor(color);
                                            break;
                                        default:
                                            color = fluent;
                                            paint.setColor(color);
                                        }
                                    }
                                    // The loop index layer is passed; it equals layerId because
                                    // layerOrder is the identity. A width of 0 makes Paint draw a
                                    // one-pixel hairline.
                                    paint.setStrokeWidth(getWidthForKey(layer, i, ktile, block));

                                    Point from = new Point();
                                    Point to = new Point();
                                    // Each polyline is drawn as consecutive segments from point to
                                    // point, so a single-point line draws nothing.
                                    for (int p = 0; p < block.itemCount; p++){
                                        from.x = block.items[p].points[0].x;
                                        from.y = block.items[p].points[0].y;

                                        short count = block.items[p].pointCount;
                                        for (int n = 1; n < count; n++){
                                            to.x = block.items[p].points[n].x;
                                            to.y = block.items[p].points[n].y;
                                            canvas.drawLine(from.x, from.y, to.x, to.y, paint);
                                            from.x = to.x;
                                            from.y = to.y;
                                            lineCount++;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // swap the rendered bitmap into the tile and reuse the tile's old one
            Bitmap spare = mapTileCell.bitmap;
            // A tile without a bitmap gets a new one of the standard size as the next render
            // target, so the next render never draws into the bitmap just handed to this tile.
            if (spare == null)
                spare = Bitmap.createBitmap((int)(256.0D * CoordScale.LV), (int)(256.0D * CoordScale.LV), Bitmap.Config.ARGB_4444);
            mapTileCell.bitmap = renderBitmap;
            renderBitmap = spare;
            long elapsed = SystemClock.uptimeMillis() - start;
        }
    }

    /**
     * Traffic tiles are handled only for zooms 10 to 17 inclusive; outside that range the find
     * methods return null.
     */
    boolean isValidZoom(int zoom) {
        if ((zoom <= 17) && (zoom >= 10))
            return true;
        return false;
    }

    int getStatus() {
        return 0;
    }

    /**
     * Registers a tile after storeTile. Returns 2 with no changes if the key is already in the
     * disk index. Otherwise it caches the tile in memory, records it in diskTiles (only if its
     * file exists), replaces the loadedTiles entry when that key is already present, and returns
     * 0. Keys not yet in loadedTiles are not added.
     */
    int putTile(TileKey key, MapTileCell mapTileCell)
    {
        int j = 0;
        while (j < this.diskTiles.size()) {
            if (key.equals(this.diskTiles.get(j)))
                break;
            j++;
        }

        if (j != this.diskTiles.size())
            return 2;

        cacheTile(key, mapTileCell);
        addDiskTile(key);

        // containsKey is also true for a key mapped to null, so a placeholder entry is filled in.
        if (this.loadedTiles.containsKey(key))
            this.loadedTiles.put(key, mapTileCell);

        return 0;
    }

    /**
     * Sets cacheDir, copies the dtmt.dat asset into it, reads the region table into regionMap,
     * then initialises the disk cache and sets dirty. Returns 0 immediately while dirty is set,
     * the initDiskCache result on success, or -1 if reading fails.
     */
    int loadDtmData(String dtmdir)
    {
        if (this.dirty)
            return 0;

        this.cacheDir = dtmdir;
        String path = dtmdir + "/dtmt.dat";
        // The copy result is ignored; a failed copy shows up as an exception when the file is
        // opened or read below.
        copyAsset(CNMKAPImgr.getMgr().getContext().getResources().getAssets(), "dtmt.dat", path);

        try
        {
            RandomAccessFile raf = new RandomAccessFile(path, "r");
            // Header: a 2-byte value and 92 further bytes are skipped before the 2-byte region
            // count.
            raf.readShort();
            raf.skipBytes(12);
            raf.skipBytes(32);
            raf.skipBytes(48);
            raf.read(this.buffer, 0, 2);

            int link = 0;
            int regionCount = CNMKCommon.byteToshort(this.buffer[0], this.buffer[1]);
            for (int i = 0; i < regionCount; i++)
            {
                TileCacheEntry region = new TileCacheEntry(this);
                // Per region: a 4-byte key, 16 bytes holding four ints for the bounds, 32 skipped
                // bytes and a 2-byte group count, followed by the groups.
                raf.read(this.buffer, 0, 4);
                region.key = new String(this.buffer, 0, 4);
                raf.read(this.buffer, 0, 16);
                int minLon = CNMKCommon.byteToint(this.buffer[0], this.buffer[1], this.buffer[2], this.buffer[3]);
                int minLat = CNMKCommon.byteToint(this.buffer[4], this.buffer[5], this.buffer[6], this.buffer[7]);
                int maxLon = CNMKCommon.byteToint(this.buffer[8], this.buffer[9], this.buffer[10], this.buffer[11]);
                // The four ints are converted with wgs84ToE6 and passed to GeoRect starting with
                // the fourth one read. findStaleTiles and findTilesInView test these bounds with
                // isCrossing.
                region.bounds = new GeoRect(CNMKCommon.wgs84ToE6(CNMKCommon.byteToint(this.buffer[12], this.buffer[13], this.buffer[14], this.buffer[15])), CNMKCommon.wgs84ToE6(minLat), CNMKCommon.wgs84ToE6(minLon), CNMKCommon.wgs84ToE6(maxLon));
                raf.skipBytes(32);
                raf.read(this.buffer, 0, 2);
                int groupCount = CNMKCommon.byteToshort(this.buffer[0], this.buffer[1]);

                for (int j = 0; j < groupCount; j++){
                    LinkGroup group = new LinkGroup(this);
                    // Per group: a 4-byte id and a 2-byte link count, then 2 bytes per link,
                    // packed like parseTile's link word (kind in the top 4 bits, id in the low
                    // 12).
                    raf.read(this.buffer, 0, 6);
                    group.groupId = CNMKCommon.byteToint(this.buffer[0], this.buffer[1], this.buffer[2], this.buffer[3]);
                    int linkCount = CNMKCommon.byteToshort(this.buffer[4], this.buffer[5]);
                    group.trafficLevels = new int[linkCount];
                    group.linkIds = new int[linkCount];
                    group.linkKinds = new int[linkCount];
                    raf.read(this.buffer, 0, linkCount * 2);

                    for (int k = 0; k < linkCount; k++)
                    {
                        link = CNMKCommon.byteToshort(this.buffer[(k * 2)], this.buffer[(k * 2 + 1)]);
                        // Levels start at 0, which renderTile skips, until applyTileData supplies
                        // data.
                        group.trafficLevels[k] = 0;
                        group.linkIds[k] = (link & 0xFFF);
                        group.linkKinds[k] = (link >> 12 & 0xF);
                    }
                    region.groups.put(group.groupId, group);
                }

                // A region with a repeated key replaces the earlier one in the HashMap.
                this.regionMap.put(region.key, region);

            }

            raf.close();

            int result = initDiskCache();
            // Set even when the disk index could not be read, since initDiskCache always returns
            // 0. Further calls are skipped until flushIndex clears the flag.
            this.dirty = true;
            return result;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns null for keys that are not loaded or that are mapped to null.
     */
    MapTileCell getTile(TileKey key)
    {
        return (MapTileCell)this.loadedTiles.get(key);
    }

    int getProgress() {
        return 0;
    }

    /**
     * Recomputes each loaded tile's origin, its pixel offset from the current view center, using
     * the center, zoom and view center of the map model. Null keys and null cells are skipped.
     */
    void updateTileOffsets()
    {
        MapTileCache model = this.mapView.mMgr.getMapMgr().mapModel;

        Point tile = new Point(0, 0);

        Object[] keys = this.loadedTiles.keySet().toArray();

        for (Object k : keys){
            TileKey key = (TileKey)k;
            if (key == null)
                continue;
            MapTileCell cell = (MapTileCell)this.loadedTiles.get(k);
            tile.x = key.tileX;
            tile.y = key.tileY;
            if (cell == null)
                continue;
            cell.origin = MapTileCache.calcRelativeOffset(MapTileCache.geoToMercator(model.center), tile, model.zoom, model.viewCenterX, model.viewCenterY);
        }
    }

    /**
     * Starts iterating the keys of loadedTiles. Returns 0 with currentKey set to the first key, or
     * 1 when the map is empty or the first key is null. nextTile uses the iterator created here,
     * so this must run first, and changing loadedTiles during the walk makes the HashMap iterator
     * throw ConcurrentModificationException.
     */
    int startIteration()
    {
        Set keys = this.loadedTiles.keySet();
        if (keys == null)
            return 1;
        this.tileIterator = keys.iterator();

        if (this.tileIterator.hasNext()){
            this.currentKey = (TileKey)this.tileIterator.next();
            if (this.currentKey == null)
                return 1;
            return 0;
        }

        return 1;
    }

    /**
     * Advances to the next key, returning 0 with currentKey updated. Returns 1 at the end, where
     * currentKey keeps the last key, or on a null key, which is then stored in currentKey.
     */
    int nextTile()
    {
        if (this.tileIterator.hasNext())
        {
            this.currentKey = (TileKey)this.tileIterator.next();
            if (this.currentKey == null)
                return 1;
            return 0;
        }

        return 1;
    }

    TileKey getCurrentKey()
    {
        return this.currentKey;
    }

    /**
     * True once renderTile has given the current tile a bitmap.
     */
    boolean hasBitmap()
    {
        MapTileCell cell = (MapTileCell)this.loadedTiles.get(this.currentKey);
        return (cell != null) && (cell.bitmap != null);
    }

    /**
     * Builds basePath + zoom/x/zoom-x-y.dtmt for currentKey; for example, zoom 12, x 3370, y 1552
     * gives basePath + 12/3370/12-3370-1552.dtmt. Throws if currentKey is null.
     */
    String getCurrentFileName()
    {
        return basePath + String.format("%d/%d/%d-%d-%d.dtmt", new Object[] { this.currentKey.zoom, this.currentKey.tileX, this.currentKey.zoom, this.currentKey.tileX, this.currentKey.tileY });
    }
}
