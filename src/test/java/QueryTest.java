import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 站站查询, 车次查询, 车站查询 and the station initials index, on the timetable in src/main/resources.
 */
public class QueryTest {
	@BeforeClass
	public static void start() {
		Phone.skipNotice(Phone.start());
	}

	static smskb m() {
		return Phone.midlet();
	}

	/** Goes back to the main menu and opens one of its entries. */
	static void open(int entry) {
		m().display.setCurrent(m().mainMenu);
		Phone.await(m().mainMenu);
		Phone.select(entry);
	}

	static ResultListScreen trips(String from, String to) {
		open(0);
		Phone.await(Form.class);
		m().fromField.setString(from);
		m().toField.setString(to);
		Phone.command(m().forwardCommand);
		return Phone.await(ResultListScreen.class);
	}

	static void query(int entry, String text) {
		open(entry);
		Phone.await(Form.class);
		m().queryField.setString(text);
		Phone.command(m().queryCommand);
	}

	static String alert() {
		return Phone.await(Alert.class).getString();
	}

	static String column(String[][] rows, int column) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < rows.length; i++) {
			sb.append(i > 0 ? " " : "").append(rows[i][column]);
		}
		return sb.toString();
	}

	static String trains(Vector results) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < results.size(); i++) {
			sb.append(i > 0 ? " " : "").append(((TrainRecord) results.elementAt(i)).trainNo);
		}
		return sb.toString();
	}

	@Test
	public void tripSearchListsTrainsByDepartureAndOpensTheirDetail() {
		ResultListScreen list = trips("北京", "上海");
		assertEquals(1, list.mode);
		assertEquals("北京→上海(4)", list.getTitle());
		assertEquals("G1 1461/1462 Z13 T109", column(list.rows, 0));
		assertEquals("09:00 11:00 19:00 20:00", column(list.rows, 2));
		Phone.paint();
		Phone.key(Canvas.FIRE);
		Phone.await(TrainDetailCanvas.class);
		Phone.paint();
		assertEquals("等级：高速动车", TrainDetailCanvas.details[1]);
		assertEquals("发时：09:00(北京南)", TrainDetailCanvas.details[2]);
		assertEquals("到时：13:48(上海虹桥)", TrainDetailCanvas.details[3]);
		assertEquals("历程：1318 Km", TrainDetailCanvas.details[4]);
		assertEquals("二等/一等:633/759", TrainDetailCanvas.details[7]);
		Phone.command(list.backCommand);
		Phone.await(list);
		Phone.command(list.backCommand);
		Phone.await(m().queryForm);
	}

	@Test
	public void reverseSwapsTheStationsAndTheFormKeepsTheLastPair() {
		open(0);
		Phone.await(Form.class);
		m().fromField.setString("北京");
		m().toField.setString("上海");
		Phone.command(m().reverseCommand);
		ResultListScreen list = Phone.await(ResultListScreen.class);
		assertEquals("G2", column(list.rows, 0));
		assertEquals("上海", m().fromField.getString());

		m().display.setCurrent(m().mainMenu);
		Phone.await(m().mainMenu);
		Phone.command(m().exitCommand);
		Phone.await(() -> !Phone.running());
		Phone.skipNotice(Phone.restart());
		open(0);
		Phone.await(Form.class);
		assertEquals("上海", m().fromField.getString());
		assertEquals("北京", m().toField.getString());
	}

	@Test
	public void tripSearchNeedsTwoDifferentStations() {
		String refused = "出发地点与终点不能是同一个地点!并且全不能为空.";
		open(0);
		Phone.await(Form.class);
		m().fromField.setString("北京");
		m().toField.setString("");
		Phone.command(m().forwardCommand);
		assertEquals(refused, alert());
		m().display.setCurrent(m().queryForm);
		Phone.await(m().queryForm);
		m().toField.setString("北京");
		Phone.command(m().forwardCommand);
		assertEquals(refused, alert());
		// A station that is not in the timetable finds no trains.
		m().display.setCurrent(m().queryForm);
		Phone.await(m().queryForm);
		m().toField.setString("火星");
		Phone.command(m().forwardCommand);
		assertEquals("对不起,没有您查询的结果!", alert());
	}

	@Test
	public void trainQueryShowsStopsPickListOrAlert() {
		query(1, "t109");
		ResultListScreen stops = Phone.await(ResultListScreen.class);
		assertEquals("T109|北京-上海", stops.getTitle());
		assertEquals(9, stops.rows.length);
		Phone.paint();
		Phone.key(Canvas.DOWN);
		Phone.key(Canvas.FIRE);
		Phone.await(TrainDetailCanvas.class);
		Phone.paint();
		assertArrayEquals(new String[] { "2", "天津", "21:18", "21:22", "137" },
				TrainDetailCanvas.details);

		// Digits alone find the all-digit train and the lettered one.
		query(1, "1147");
		ResultListScreen pick = Phone.await(ResultListScreen.class);
		assertEquals(4, pick.mode);
		assertEquals(" 1147 K1147", column(pick.rows, 0));
		Phone.paint();
		Phone.key(Canvas.DOWN);
		Phone.key(Canvas.FIRE);
		Phone.await(() -> Phone.current() instanceof ResultListScreen && Phone.current() != pick);
		assertEquals("K1147|北京西-武昌", Phone.current().getTitle());

		query(1, "9999");
		assertEquals("查无此车!", alert());
		query(1, "");
		assertEquals("你还没有输入车次!", alert());
	}

	@Test
	public void trainNumberMatching() {
		// The second number of a train named with a slash finds it.
		query(1, "1462");
		assertEquals("1461/1462|北京-上海", Phone.await(ResultListScreen.class).getTitle());
		// A longer number with the same start is another train.
		query(1, "G2");
		assertEquals("G2|上海虹桥-北京南", Phone.await(ResultListScreen.class).getTitle());
		query(1, "T10");
		assertEquals("查无此车!", alert());
		// K12 and its A and B variants, the last named second after a slash, in one file.
		query(1, "K12");
		assertEquals("K12 K12A K11/K12B", column(Phone.await(ResultListScreen.class).rows, 0));
	}

	@Test
	public void stationQueryListsTrainsByTimeAndOpensTheirStops() {
		query(2, "上海");
		ResultListScreen list = Phone.await(ResultListScreen.class);
		assertEquals(3, list.mode);
		assertEquals("上海 共(6)", list.getTitle());
		assertEquals("Z13 D5 1461/1462 T109 G1 G2", trains(list.results));
		Phone.paint();
		Phone.key(Canvas.FIRE);
		Phone.await(() -> Phone.current() instanceof ResultListScreen && Phone.current() != list);
		assertEquals("Z13|北京-上海", Phone.current().getTitle());

		query(2, "火星");
		assertEquals("对不起,没有您查询的结果!", alert());
		query(2, "");
		assertEquals("你还没有输入站名!", alert());
	}

	@Test
	public void stationRulesTakeInGroupsAliasesAndDirections() {
		query(2, "泰安");
		assertEquals("T109 1461/1462", trains(Phone.await(ResultListScreen.class).results));
		query(2, "武汉");
		assertEquals("K1147 1147", trains(Phone.await(ResultListScreen.class).results));
		// 北京 takes in 北京南 and 北京西; an alias takes in only what follows it.
		query(2, "北京");
		assertEquals("G1 1461/1462 K1147 G2 Z13 T109",
				trains(Phone.await(ResultListScreen.class).results));
		query(2, "上海虹桥");
		assertEquals("G1 G2", trains(Phone.await(ResultListScreen.class).results));
	}

	static void index(TextField field, String initials) {
		field.setString(initials);
		m().itemStateChanged(field);
	}

	static List indexList() {
		Phone.await(() -> Phone.current() instanceof List && Phone.current() != m().mainMenu);
		return (List) Phone.current();
	}

	/** 返回 from the initials list of a field: the form that holds it shows. */
	static void indexBack(TextField field, String initials, Form form) {
		index(field, initials);
		indexList();
		Phone.command(m().backCommand);
		Phone.await(form);
	}

	@Test
	public void initialsListStationsAndFillTheField() {
		// 车站查询 before 站站查询 has been opened in this run.
		Phone.skipNotice(Phone.restart());
		open(2);
		Phone.await(Form.class);
		indexBack(m().queryField, "wx.", m().lookupForm);

		open(0);
		Phone.await(Form.class);
		index(m().fromField, "sz.");
		List list = indexList();
		assertEquals(2, list.size());
		assertEquals("苏州", list.getString(1));
		Phone.select(1);
		Phone.await(m().queryForm);
		assertEquals("苏州", m().fromField.getString());

		// The key that sorts last in zm.txt.
		index(m().toField, "ZZ.");
		list = indexList();
		assertEquals(1, list.size());
		Phone.select(0);
		Phone.await(m().queryForm);
		assertEquals("郑州", m().toField.getString());
		indexBack(m().toField, "ZZ.", m().queryForm);
		assertEquals("", m().toField.getString());

		index(m().toField, "QQ.");
		assertEquals("对不起，没有此索引。", alert());
		assertEquals("QQ", m().toField.getString());

		open(2);
		Phone.await(Form.class);
		index(m().queryField, "BJ.");
		list = indexList();
		assertEquals(1, list.size());
		Phone.select(0);
		Phone.await(m().lookupForm);
		assertEquals("北京", m().queryField.getString());
		indexBack(m().queryField, "wx.", m().lookupForm);
	}

	static String[] fares(String train, String from, String to) {
		String[][] rows = trips(from, to).rows;
		for (int i = 0; i < rows.length; i++) {
			if (rows[i][0].equals(train)) {
				return new String[] { rows[i][4], rows[i][5], rows[i][6], rows[i][7], rows[i][8] };
			}
		}
		throw new AssertionError(train + " not found");
	}

	@Test
	public void faresFollowTheDistanceTiers() {
		// 137 km: the 135 km band at 0.05861 a km gives 7.91, with 2% 8; plus the 2 of speed and 1.
		assertArrayEquals(new String[] { "137", "11", "19", "", "" }, fares("1461/1462", "北京", "天津"));
		// 360 km: 11.722 for the first 200 km, then 90% of the rate.
		assertArrayEquals(new String[] { "360", "26", "45", "", "" }, fares("1461/1462", "天津", "济南"));
		// 1463 km: 50.9907 for the first 1000 km, then 70% of the rate; over 200 km adds 1.
		assertArrayEquals(new String[] { "1463", "88", "157", "", "" }, fares("1461/1462", "北京", "上海"));
		// High-speed classes price only 二等 and 一等: 0.48 a km, and 1.2 times that.
		assertArrayEquals(new String[] { "1318", "", "", "633", "759" }, fares("G1", "北京", "上海"));
		// 动车组: 0.2805 and 0.3366 a km, each times 1.1.
		assertArrayEquals(new String[] { "301", "", "", "93", "111" }, fares("D5", "南京", "上海"));
	}
}
