/*
 * Wraps two FinalDb SQLite databases behind one lazily created singleton: a read-mostly system
 * database of lines, stations and the line_station links between them, and a user database of
 * favourite lines, search histories, transfer destinations, an address book and notification
 * lines. Lookups build WHERE clauses or raw SQL by formatting caller text through escape, so each
 * value lands inside single-quoted literals. The favourite lines keep a position column that
 * addMostUseLine, getMostUseLines and updatePosition all depend on. updateRealLine is the one
 * method that writes to both databases, setting the alive flag on lines and on favourites from one
 * name list.
 */
package com.bradenex.xbus.manager;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.bradenex.xbus.App;
import com.bradenex.xbus.bean.AddressItem;
import com.bradenex.xbus.bean.Line;
import com.bradenex.xbus.bean.LineDetailItem;
import com.bradenex.xbus.bean.LineItem;
import com.bradenex.xbus.bean.LineSearchRecord;
import com.bradenex.xbus.bean.MostUseAddItem;
import com.bradenex.xbus.bean.MostUseItem;
import com.bradenex.xbus.bean.MostUseLine;
import com.bradenex.xbus.bean.NotificationLine;
import com.bradenex.xbus.bean.StationSearchRecord;
import com.bradenex.xbus.bean.TransferSearchHistoryItem;
import com.bradenex.xbus.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.db.sqlite.DbModel;

/**
 * The suppression covers the hard-coded /data/data path in SYSTEM_DATABASE_FULLNAME, which lint
 * would otherwise flag.
 */
@SuppressLint("SdCardPath")
public class DatabaseManager {

	/**
	 * Created on the first getInstance call and then shared by all callers.
	 */
	private static DatabaseManager databaseManager;

	public static final String DATABASE_SYSTEM = "xbusdb.db";
	public static final String DATABASE_USER = "user.db";
	/**
	 * Absolute location of the DATABASE_SYSTEM file inside the app's own databases directory.
	 */
	public static final String SYSTEM_DATABASE_FULLNAME = "/data/data/com.bradenex.xbus/databases/xbusdb.db";

	/**
	 * Both FinalDb handles are opened when the singleton is constructed, using the application
	 * context from App.
	 */
	private final FinalDb systemDB = FinalDb
			.create(App.getInstance(), DATABASE_SYSTEM);

	private final FinalDb userDB = FinalDb.create(App.getInstance(),
			DATABASE_USER);

	private DatabaseManager() {

	}

	/**
	 * The null check is not synchronized, so callers are expected to reach it from one thread; two
	 * threads racing could each build an instance.
	 */
	public static DatabaseManager getInstance() {

		if (null == databaseManager)
			databaseManager = new DatabaseManager();

		return databaseManager;
	}

	// 转义单引号，用于拼接到SQL字符串字面量中
	private static String escape(String value) {
		// Doubling quotes keeps a value inside its literal, e.g. O'Neil becomes O''Neil; null
		// passes through unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	// 将逗号分隔的名称列表转换为SQL字符串字面量列表
	private static String toQuotedList(String values) {
		// A null list becomes the SQL literal null, so "name in(null)" matches no row.
		if (values == null) {
			return "null";
		}
		StringBuilder builder = new StringBuilder();
		for (String item : values.split(",")) {
			String value = item.trim();
			// Entries may arrive already quoted; the outer quotes are stripped and any doubled
			// quotes undone before re-escaping, so 'a', "b", c all become 'a','b','c' without
			// being quoted twice.
			if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
				value = value.substring(1, value.length() - 1).replace("''", "'");
			} else if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
				value = value.substring(1, value.length() - 1);
			}
			// Blank entries such as the gap in "a,,b" are dropped rather than turned into ''.
			if (value.length() == 0) {
				continue;
			}
			if (builder.length() > 0) {
				builder.append(',');
			}
			builder.append('\'').append(escape(value)).append('\'');
		}
		return builder.toString();
	}

	/**
	 * Returns up to 40 lines whose name contains the text, alive ones first, then, when
	 * StringUtil.isGB2312 accepts the text, appends up to 40 line-and-station pairs whose station
	 * name contains it. Line matches carry only a line name; station matches also carry the
	 * station name, so a caller can tell the two kinds apart.
	 */
	public List<MostUseAddItem> getMostUseAddItems(String searchTxt) {

		List<MostUseAddItem> mostUseAddItems;
		List<DbModel> dbModels, stationModels;
		String sql, lineName, stationName;
		boolean isRealLine;
		MostUseAddItem mostUseAddItem;

		// 搜索线路
		sql = "select distinct name,alive from line where name like '%"
				+ escape(searchTxt) + "%' order by alive desc limit 40;";
		dbModels = systemDB.findDbModelListBySQL(sql);
		mostUseAddItems = new ArrayList<MostUseAddItem>();
		for (DbModel dbModel : dbModels) {
			lineName = dbModel.getString("name");
			isRealLine = (dbModel.getInt("alive") == 1) ? true : false;
			mostUseAddItem = new MostUseAddItem();
			mostUseAddItem.setLineName(lineName).setAlive(isRealLine);
			mostUseAddItems.add(mostUseAddItem);
		}

		// Both branches return the same list; the station query only adds to it.
		if (StringUtil.isGB2312(searchTxt)) {
			// 查询站点
			sql = "select distinct l.name line_name,l.alive,s.name station_name from line l join line_station ls on l.line_id=ls.line_id "
					+ "join station s on s.station_id=ls.station_id where s.name like '%"
					+ escape(searchTxt) + "%' order by l.alive desc limit 40;";
			stationModels = systemDB.findDbModelListBySQL(sql);

			for (DbModel stationModel : stationModels) {
				lineName = stationModel.getString("line_name");
				isRealLine = stationModel.getInt("alive") == 1 ? true : false;
				stationName = stationModel.getString("station_name");
				mostUseAddItem = new MostUseAddItem();
				mostUseAddItem.setStationName(stationName)
						.setAlive(isRealLine).setLineName(lineName);
				mostUseAddItems.add(mostUseAddItem);
			}

			return mostUseAddItems;
		}

		return mostUseAddItems;
	}

	/**
	 * Same line-name search as the first half of getMostUseAddItems, distinct by name and alive,
	 * alive lines first, at most 40.
	 */
	public List<LineItem> getLineItems(String lineNum) {

		String sql = "select distinct name,alive from line where name like '%"
				+ escape(lineNum) + "%' order by alive desc limit 40;";
		List<DbModel> dbModels = systemDB.findDbModelListBySQL(sql);

		String name;
		List<LineItem> lineItems = new ArrayList<LineItem>();
		for (DbModel dbModel : dbModels) {
			name = dbModel.getString("name");
			boolean isRealLine = (dbModel.getInt("alive") == 1) ? true : false;
			LineItem lineItem = new LineItem();
			lineItem.setLineName(name).setAlive(isRealLine);
			lineItems.add(lineItem);
		}

		return lineItems;
	}

	public List<MostUseItem> getLinesByStation(String stationName) {

		// Nested lookup: station name to station_id, then to every line_id stopping there, then to
		// distinct line names; no limit applies here.
		String sql = "select distinct name,alive from line where line_id in(select line_id from line_station where station_id=(select station_id from station where name='"
				+ escape(stationName) + "')) order by alive desc;";

		List<DbModel> dbModels = systemDB.findDbModelListBySQL(sql);

		String name;
		List<MostUseItem> mostUseItems = new ArrayList<MostUseItem>();

		for (DbModel dbModel : dbModels) {
			name = dbModel.getString("name");
			boolean isRealLine = (dbModel.getInt("alive") == 1) ? true : false;
			MostUseItem mostUseItem = new MostUseItem();
			mostUseItem.setLineName(name).setAlive(isRealLine);
			mostUseItems.add(mostUseItem);
		}

		return mostUseItems;
	}

	public boolean isMostUseLine(String lineName) {

		String where = String.format("line_name='%s'", escape(lineName));
		List<MostUseLine> mostUseLines = userDB.findAllByWhere(
				MostUseLine.class, where);

		// True only when exactly one favourite row has this name; addMostUseLine refuses
		// duplicates, so in practice this means the line is a favourite.
		return mostUseLines.size() == 1 ? true : false;
	}

	public boolean isRealtime(String lineName) {

		String where = String.format("name='%s'", escape(lineName));
		List<Line> lines = systemDB.findAllByWhere(Line.class, where);

		// Uses the first row with this name whichever direction it is; an unknown name gives
		// false.
		return lines.size() > 0 ? lines.get(0).isAlive() : false;
	}

	public boolean isServicetime(String lineName) {

		boolean isServicetime;

		String where = String.format("name='%s'", escape(lineName));
		List<Line> lines = systemDB.findAllByWhere(Line.class, where);

		if (lines.size() > 0) {
			Line line = lines.get(0);
			SimpleDateFormat df = new SimpleDateFormat("HH:mm");

			try {
				// Formatting now as HH:mm and parsing it back puts the current time on the same
				// base day as the parsed start and end times, so only hours and minutes are
				// compared.
				Date currentDate = df.parse(df.format(new Date()));
				Date startTime = df.parse(line.getStartTime());
				Date endTime = df.parse(line.getEndTime());

				// Both bounds are strict: with a 06:00 to 22:00 line, 06:00 itself and 22:00
				// itself give false, 06:01 gives true.
				isServicetime = currentDate.after(startTime)
						&& currentDate.before(endTime) ? true : false;

			} catch (ParseException e) {
				isServicetime = false;
				e.printStackTrace();
			}
		} else {
			isServicetime = false;
		}

		return isServicetime;
	}

	public Line getLine(String lineName, int direction) {

		// direction is formatted into a quoted literal, e.g. direction='2'.
		String where = String.format("name='%s' and direction='%s'", escape(lineName), direction);

		List<Line> lines = systemDB.findAllByWhere(Line.class, where);

		if (lines.size() > 0) {
			return lines.get(0);
		} else {
			where = String.format("name='%s' and direction='%s'", escape(lineName),
					3 - direction);
			lines = systemDB.findAllByWhere(Line.class, where);

			return lines.size() > 0 ? lines.get(0) : new Line();
		}
	}

	// 添加常用线路
	public void addMostUseLine(MostUseLine mostUseLine) {

		String where = String.format("line_name='%s'", escape(mostUseLine.getLineName()));
		List<MostUseLine> mostUseLines = userDB.findAllByWhere(
				MostUseLine.class, where);

		// A line already saved as a favourite is left untouched, keeping line_name unique in
		// most_use_line.
		if (mostUseLines.size() != 0) {
			return;
		}

		mostUseLines = userDB.findAllByWhere(MostUseLine.class, null, "position desc");

		// New favourites take the current highest position plus one, or 1 for an empty table; with
		// positions 1, 2 and 5 the new line gets 6 and so is listed first by getMostUseLines.
		int position = 1;
		if (mostUseLines.size() > 0) {
			int existMaxPosition = mostUseLines.get(0).getPosition();
			position = existMaxPosition + 1;
		}

		mostUseLine.setPosition(position);
		userDB.save(mostUseLine);
	}

	// 删除常用线路
	public void removeMostUseLine(MostUseLine mostUseLine) {

		userDB.deleteByWhere(MostUseLine.class,
				String.format("line_name='%s'", escape(mostUseLine.getLineName())));

	}

	// 常用线路
	public List<MostUseLine> getMostUseLines() {

		return userDB.findAllByWhere(
				MostUseLine.class, null, "position desc");
	}

	/**
	 * Moves the dragged favourite into the destination's slot and shifts every line in between by
	 * one. Both names must exist as favourites, otherwise get(0) throws IndexOutOfBoundsException.
	 */
	public void updatePosition(String draggedLineName, String destinationLineName) {

		MostUseLine draggedLine = userDB.findAllByWhere(MostUseLine.class,
				String.format("line_name='%s'", escape(draggedLineName))).get(0);
		MostUseLine destinationLine = userDB.findAllByWhere(MostUseLine.class,
				String.format("line_name='%s'", escape(destinationLineName))).get(0);
		int startPosition = draggedLine.getPosition();
		int endPositon = destinationLine.getPosition();
		String sql;

		// Dragging from 5 to 2 adds one to positions 2 to 5 inclusive (the dragged line briefly
		// becomes 6); dragging from 2 to 5 subtracts one from positions 2 to 5 (the dragged line
		// briefly becomes 1).
		if (startPosition > endPositon) {
			sql = String
					.format("update most_use_line set position=position+1 where position between %s and %s;",
							endPositon, startPosition);
		} else {
			sql = String
					.format("update most_use_line set position=position-1 where position between %s and %s;",
							startPosition, endPositon);
		}

		userDB.findDbModelBySQL(sql);

		// This must run after the shift: it overwrites the dragged line's temporary value with the
		// destination position, so in the 5-to-2 example it ends at 2 and the former 2, 3, 4 sit
		// at 3, 4, 5.
		sql = String.format(
				"update most_use_line set position='%s' where line_name='%s'",
				endPositon, escape(draggedLineName));
		userDB.findDbModelBySQL(sql);
	}

	/**
	 * Up to 40 station names containing the text, with no distinct, so a name stored twice is
	 * returned twice.
	 */
	public List<String> getStations(String stationName) {

		List<String> stations = new ArrayList<String>();

		String sql = "select * from station where name like '%" + escape(stationName)
				+ "%' limit 40;";

		List<DbModel> dbModels = systemDB.findDbModelListBySQL(sql);

		for (DbModel dbModel : dbModels) {
			String name = dbModel.getString("name");
			stations.add(name);
		}

		return stations;
	}

	/**
	 * Builds the display list for one direction of a line: each station becomes a station item,
	 * separated by spacer items, and the first and last items are marked as start and end.
	 */
	public List<LineDetailItem> getStationsByLine(String lineName, int direction) {

		Line line = getLine(lineName, direction);
		String startStationName = line.getStartStation();
		String endStationName = line.getEndStation();
		String sql;

		// When start and end station are the same the line is a loop and the direction-1 stations
		// are always used, whatever direction was asked for.
		if (!TextUtils.isEmpty(startStationName)
				&& !TextUtils.isEmpty(endStationName)
				&& startStationName.equals(endStationName)) {
			sql = "select s.name from station s join line_station ls on ls.station_id=s.station_id join line l on l.line_id=ls.line_id where l.name='"
					+ escape(lineName) + "' and l.direction='1';";
		} else {
			sql = "select s.name from station s join line_station ls on ls.station_id=s.station_id join line l on l.line_id=ls.line_id where l.name='"
					+ escape(lineName) + "' and l.direction='" + direction + "';";
		}


		ArrayList<Integer> startStationIndexs = new ArrayList<Integer>();
		List<DbModel> dbModels = systemDB.findDbModelListBySQL(sql);
		int stationCount = dbModels.size();
		List<LineDetailItem> lineDetailItems = new ArrayList<LineDetailItem>();
		String dbStationName;
		// For n stations the list holds 2n - 1 items: stations at even indices, spacers between
		// them and none after the last.
		for (int i = 0; i < stationCount; i++) {

			dbStationName = dbModels.get(i).getString("name");

			Log.e("stationName", "" + dbStationName);

			// add station item
			LineDetailItem lineDetailItem = new LineDetailItem();
			lineDetailItem.setStationName(dbStationName).setStation(true);
			lineDetailItems.add(lineDetailItem);

			// 确定每个发车站的索引
			if (dbStationName.equals(startStationName)) {
				startStationIndexs.add(lineDetailItems.size() - 1);
			}

			if (i != stationCount - 1) {
				// add a space item
				lineDetailItem = new LineDetailItem();
				lineDetailItem.setStation(false).setEndStation(false).setStartStation(false);
				lineDetailItems.add(lineDetailItem);
			}
		}

		if (stationCount > 0) {
			// 双发车线路大往返需要截断
			if (startStationIndexs.size() == 4) {
				if (direction == 2) {
					lineDetailItems = lineDetailItems.subList(0,
							startStationIndexs.get(2) - 1);
				} else {
					lineDetailItems = lineDetailItems.subList(
							startStationIndexs.get(2), lineDetailItems.size());
				}
			}

			// After any truncation the first item becomes the start and the last becomes the end;
			// with a single station both flags land on the same item.
			lineDetailItems.get(0).setStartStation(true).setEndStation(false);
			lineDetailItems.get(lineDetailItems.size() - 1).setEndStation(true);
		}

		return lineDetailItems;
	}
	
	/**
	 * 添加一条查询历史（站点）
	 * @param stationName
	 */
	public void addStationSearchRecord(String stationName) {
		StationSearchRecord stationSearchRecord = new StationSearchRecord();
		stationSearchRecord.setStationName(stationName);
		// Every call saves a new row; callers use isStationSearchRecordExist to avoid repeats.
		userDB.save(stationSearchRecord);
	}
	
	/**
	 * 获取站点查询历史
	 * @return
	 */
	public List<String> getSearchHistoryStationNames() {
		// Sorted by id descending, so the highest id, normally the latest saved, comes first.
		List<StationSearchRecord> stationSearchRecords = userDB.findAllByWhere(StationSearchRecord.class, null, "id desc");
		List<String> stationNames = new ArrayList<String>();
		for (StationSearchRecord stationSearchRecord : stationSearchRecords) {
			stationNames.add(stationSearchRecord.getStationName());
		}
		
		return stationNames;
	}
	
	/**
	 * 清空站点查询历史记录
	 */
	public void clearStationSearchRecords() {
		userDB.deleteAll(StationSearchRecord.class);
	}
	
	/**
	 * 查询历史记录中是否含有该站点名称
	 * @param stationName
	 * @return
	 */
	public boolean isStationSearchRecordExist(String stationName) {
		// Matches the exact stored station name, not a substring.
		List<StationSearchRecord> stationSearchRecords = userDB.findAllByWhere(StationSearchRecord.class, String.format("station_name='%s'", escape(stationName)));
		return stationSearchRecords.size()>0?true:false;
	}
	
	/**
	 * 添加一条新的线路查询记录
	 * @param lineName
	 */
	public void addLineSearchRecord(String lineName) {
		LineSearchRecord lineSearchRecord = new LineSearchRecord();
		lineSearchRecord.setLineName(lineName);
		// As with stations, every call inserts a row; isLineSearchRecordExist is the duplicate
		// check.
		userDB.save(lineSearchRecord);
	}
	
	/**
	 * 获取线路查询历史记录
	 * @return
	 */
	public List<String> getSearchHistoryLineNames() {
		List<LineSearchRecord> lineSearchRecords = userDB.findAllByWhere(LineSearchRecord.class, null, "id desc");
		List<String> lineNames = new ArrayList<String>();
		for (LineSearchRecord lineSearchRecord : lineSearchRecords) {
			lineNames.add(lineSearchRecord.getLineName());
		}
		
		return lineNames;
	}
	
	/**
	 * 清除线路查询历史记录
	 */
	public void clearLineSearchRecords() {
		 userDB.deleteAll(LineSearchRecord.class);
	}
	
	/**
	 * 判断线路查询历史中是否含有该线路名称
	 * @param lineName
	 * @return
	 */
	public boolean isLineSearchRecordExist(String lineName) {
		List<LineSearchRecord> lineSearchRecords = userDB.findAllByWhere(LineSearchRecord.class, String.format("line_name='%s'", escape(lineName)));
		return lineSearchRecords.size()>0?true:false;
	}
	
	/**
	 * 获取换乘导航历史记录
	 * @return
	 */
	public List<TransferSearchHistoryItem> getTransferSearchHistoryItems() {
		
		return userDB.findAllByWhere(TransferSearchHistoryItem.class, null, "id desc");
	}
	
	/**
	 * 获取换乘导航历史项
	 * @param name
	 * @return
	 */
	public TransferSearchHistoryItem getTransferSearchHistoryItem(String name) {
		
		String where = String.format("name='%s'", escape(name));
		List<TransferSearchHistoryItem> transferSearchHistoryItems = userDB.findAllByWhere(TransferSearchHistoryItem.class, where);
		// A missing name yields a new empty item rather than null.
		return transferSearchHistoryItems.size()>0 ? transferSearchHistoryItems.get(0):(new TransferSearchHistoryItem());
	}
	
	/**
	 * 添加换乘导航历史项
	 * @param transferSearchHistoryItem
	 */
	public void addTransferSearchHistoryItem(TransferSearchHistoryItem transferSearchHistoryItem) {
		
		String where = String.format("name='%s' and address='%s'", escape(transferSearchHistoryItem.getName()), escape(transferSearchHistoryItem.getAddress()));
		List<TransferSearchHistoryItem> transferSearchHistoryItems = userDB.findAllByWhere(TransferSearchHistoryItem.class, where);
		// Duplicates are judged on the name and address pair, so the same name at another address
		// is saved as a separate row.
		if (transferSearchHistoryItems.size() == 0) {
			userDB.save(transferSearchHistoryItem);
		}
	}
	
	/**
	 * 清除导航换乘历史记录
	 */
	public void clearTransferSearchHistoryItems() {
		userDB.deleteAll(TransferSearchHistoryItem.class);
	}
	
	/**
	 * 获取地址记录条数
	 * @return
	 */
	public int getAddressCount() {
		
		// The address book is not its own table: it is the set of transfer history rows whose
		// is_in_address_book flag is 1.
		String where = String.format("is_in_address_book='%s'", 1);
		List<TransferSearchHistoryItem> transferSearchHistoryItems = userDB.findAllByWhere(TransferSearchHistoryItem.class, where);
		return transferSearchHistoryItems.size();
	}
	
	/**
	 * 获取所有地址记录
	 * @return
	 */
	public List<AddressItem> getAddressItems() {
		
		String where = String.format("is_in_address_book='%s'", 1);
		List<TransferSearchHistoryItem> transferSearchHistoryItems = userDB.findAllByWhere(TransferSearchHistoryItem.class, where, "id desc");
		List<AddressItem> addressItems = new ArrayList<AddressItem>();
		for (TransferSearchHistoryItem transferSearchHisoryItem : transferSearchHistoryItems) {
			AddressItem addressItem = new AddressItem();
			addressItem.setName(transferSearchHisoryItem.getName()).setAddress(transferSearchHisoryItem.getAddress());
			addressItems.add(addressItem);
		}
		
		return addressItems;
	}
	
	/**
	 * 添加地址记录
	 * @param transferSearchHisoryItem
	 */
	public void addAddressRecord(TransferSearchHistoryItem transferSearchHisoryItem) {
		
		String where = String.format("name='%s' and address='%s'", escape(transferSearchHisoryItem.getName()), escape(transferSearchHisoryItem.getAddress()));
		List<TransferSearchHistoryItem> transferSearchHistoryItems = userDB.findAllByWhere(TransferSearchHistoryItem.class, where);
		// An existing name and address pair is flagged into the address book in place; otherwise
		// the passed item is saved as given, so its own flag decides whether it appears in the
		// book.
		if (transferSearchHistoryItems.size() != 0) {
			TransferSearchHistoryItem transferSearchHistoryItem = transferSearchHistoryItems.get(0);
			transferSearchHistoryItem.setInAddressBook(true);
			userDB.update(transferSearchHistoryItem);
		} else {
			userDB.save(transferSearchHisoryItem);
		}
	}
	
	/**
	 * 删除地址记录
	 * @param transferSearchHisoryItem
	 */
	public void removeAddressRecord(TransferSearchHistoryItem transferSearchHisoryItem) {
		String where = String.format("name='%s' and address='%s'", escape(transferSearchHisoryItem.getName()), escape(transferSearchHisoryItem.getAddress()));
		// Deletes the whole row, so the entry also leaves the transfer history, not just the
		// address book.
		userDB.deleteByWhere(TransferSearchHistoryItem.class, where);
	}
	
	/**
	 * 更新实时线路
	 * @param map
	 */
	public void updateRealLine(Map<String, String > map) {
		
		// 更新真实线路
		String lineNames = toQuotedList(map.get("lineNames"));
		String latelyVersion = map.get(NetworkManager.USER_REAL_LINE_VERSION);
		// Clearing every alive flag before setting the listed ones means any line missing from the
		// new list ends up not alive; a missing lineNames entry sets none.
		String sql = "update line set alive=0";
		systemDB.findDbModelBySQL(sql);
		sql = String.format("update line set alive=1 where name in(%s)", lineNames);
		systemDB.findDbModelBySQL(sql);
		
		// 更新常用线路中的真实线路信息
		userDB.findAll(MostUseLine.class);
		sql = "update most_use_line set alive=0";
		userDB.findDbModelBySQL(sql);
		// Favourites repeat the same reset-then-set on their own alive copy, using the same quoted
		// name list.
		sql = String.format("update most_use_line set alive=1 where line_name in(%s)", lineNames);
		userDB.findDbModelBySQL(sql);
		
		// 更新用户实时线路版本
		SharedPreferences sharedPreferences = App.getAppSharedPreferences();
		// The version is saved only after both databases are updated; commit writes synchronously.
		sharedPreferences.edit().putString(NetworkManager.USER_REAL_LINE_VERSION, latelyVersion).commit();
	}
	
	/**
	 * 删除通知线路
	 * @param lineName
	 */
	public void removeNotificationLine(String lineName) {
		
		String where = String.format("line_name='%s'", escape(lineName));
		// Deletes by name alone, so rows for both directions of the line are removed.
		userDB.deleteByWhere(NotificationLine.class, where);
	}
	
	/**
	 * 添加通知线路
	 * @param notificationLine
	 */
	public void addNotificationLine(NotificationLine notificationLine) {
		
		String where = String.format("line_name='%s'", escape(notificationLine.getLineName()));
		List<NotificationLine> notificationLines = userDB.findAllByWhere(NotificationLine.class, where);
		// One notification row per line name: a repeat call overwrites the stored settings,
		// including direction, instead of adding a row.
		if (notificationLines.size() == 0) {
			userDB.save(notificationLine);
		} else {
			NotificationLine existNotificationLine = notificationLines.get(0);
			existNotificationLine.setPreNotifyNum(notificationLine.getPreNotifyNum()).setDirection(notificationLine.getDirection()).setWaitingStation(notificationLine.getWaitingStation()).setPreNotifyStation(notificationLine.getPreNotifyStation()).setStartEndStation(notificationLine.getStartEndStation());
			userDB.update(existNotificationLine);
		}
	}
	
	/**
	 * 获取通知线路
	 * @param lineName
	 * @param direction
	 * @return
	 */
	public NotificationLine getNotificationLine(String lineName, int direction) {
		
		String where = String.format("line_name='%s' and direction='%s'", escape(lineName), direction);
		List<NotificationLine> notificationLines = userDB.findAllByWhere(NotificationLine.class, where);
		// Matches name and direction together and yields an empty NotificationLine when none
		// exists.
		return notificationLines.size()>0?notificationLines.get(0):(new NotificationLine());
	}
	
	/**
	 * 获取所有通知线路
	 * @return
	 */
	public List<NotificationLine> getNotificationLines() {
		
		return userDB.findAllByWhere(NotificationLine.class, null, "id desc");
	}
}
