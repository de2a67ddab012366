/*
 * Shared static settings and helpers: font and column tables, station grouping tables, a lazily
 * loaded train-name table, and conversions between Vectors and String matrices. TrainQueryTask
 * widens station queries with regionStations and cityAliases, rebuilds train names from levelCodes
 * and codeTable, and scans recordCount + 1 data files. TrainDetailCanvas paints with fontSpec.
 * Binary fields are decoded big-endian by bytesToShort and bytesToInt.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class AppUtil {
	public static String[] headerNames = { "车次", "等级","发时","到时", "里程",
			"硬座", "软座", "二等", "一等", "硬卧上/中/下", "软卧上/下", "发站/到站" };

	public static String[] fontSizeNames = { "大号", "中号", "小号" };
	public static String[] fontFaceNames = { "MONOSPACE", "PROPRORTONAL",
			"SYSTEM" };
	/**
	 * Parallel to fontFaceNames, as fontSizes is to fontSizeNames, so one index gives both the
	 * label and the Font constant.
	 */
	public static int[] fontFaces = { Font.FACE_MONOSPACE, Font.FACE_PROPORTIONAL,
			Font.FACE_SYSTEM };
	public static int[] fontSizes = { Font.SIZE_LARGE, Font.SIZE_MEDIUM, Font.SIZE_SMALL };
	/**
	 * Face at index 0 and size at index 1, which TrainDetailCanvas passes straight to
	 * Font.getFont.
	 */
	public static int[] fontSpec = new int[2];
	public static String[][] columnSettings = null;
	public static String[][] recommendations = null;

	public static String settingName = "SysSetting";
	public static String fontPrefKey = "ifont";
	/**
	 * TrainQueryTask.parseTrainCode indexes this with a two-digit number taken from a train code.
	 * Entry 0 is a space, which the trim there drops so the name is digits alone.
	 */
	public static char[] levelCodes = new char[] {' ','C', 'D', 'G', 'K', 'L',
			'Q', 'S', 'T', 'Y', 'A', 'Z' };
	/**
	 * Naming any member of a group makes resolveStation search every station in that group.
	 */
	public static String[][] regionStations = { { "武汉", "武昌", "汉口" },
			{ "泰山", "泰安" }};
	/**
	 * Unlike regionStations, only the first name of each row selects the row.
	 */
	public static String[][] cityAliases = { { "上海", "上海虹桥" },
			{ "苏州", "苏州园区", "苏州新区" }, { "无锡", "无锡新区" },
			{ "洛阳", "洛阳龙门" } };
	public static int recordCount = 0;

	public static String[] codeTable = null;
	public static String updateUrl = "http://www.softupdate.example/app/software.txt";

	/**
	 * The width comes from row 0, so every row must be at least that long, and an empty Vector
	 * throws.
	 */
	public static String[][] toStringMatrix(Vector src) {
		final int m = src.size();
		final int n = ((Vector) src.elementAt(0)).size();
		String[][] rs = new String[m][n];
		for (int i = 0; i < m; i++) {
			for (int j = 0; j < n; j++) {
				rs[i][j] = ((Vector) src.elementAt(i)).elementAt(j).toString();
			}
		}
		return rs;
	}

	public static String[][] toStringMatrixFromArrays(Vector src) {
		final int m = src.size();
		final int n = ((String[]) src.elementAt(0)).length;
		String[][] rs = new String[m][n];
		for (int i = 0; i < m; i++) {
			for (int j = 0; j < n; j++) {
				rs[i][j] = ((String[]) src.elementAt(i))[j];
			}
		}
		return rs;
	}

	public static Vector matrixToVectors(String[][] src) {
		int i, j;
		Vector vv = new Vector();
		int m = src.length;
		int n = src[0].length;
		for (i = 0; i < m; i++) {
			Vector dim = new Vector();
			for (j = 0; j < n; j++) {
				dim.addElement(src[i][j]);
			}
			vv.addElement(dim);
		}
		return vv;
	}

	public static final String[] currentDate() {
		int year, month, day;
		Calendar c = Calendar.getInstance();
		String[] dt = new String[3];
		year = c.get(Calendar.YEAR);
		// Calendar months start at 0, hence the +1. Single-digit months and days get a leading
		// zero, so month index 2 gives "03".
		month = c.get(Calendar.MONTH) + 1;
		day = c.get(Calendar.DAY_OF_MONTH);
		dt[0] = String.valueOf(year);
		if (month <= 9) {
			dt[1] = "0" + String.valueOf(month);
		} else {
			dt[1] = String.valueOf(month);
		}
		if (day <= 9) {
			dt[2] = "0" + String.valueOf(day);
		} else {
			dt[2] = String.valueOf(day);
		}
		return dt;
	}

	public static String[][] copyMatrix(String[][] src) {
		final int m = src.length;
		final int n = src[0].length;
		String[][] dest = new String[m][n];
		for (int i = 0; i < m; i++) {
			for (int j = 0; j < n; j++) {
				dest[i][j] = src[i][j];
			}
		}
		return dest;
	}

	public static String[] copyArray(String[] src) {
		final int n = src.length;
		String[] dest = new String[n];
		for (int i = 0; i < n; i++) {
			dest[i] = src[i];
		}
		return dest;
	}

	/**
	 * Pieces are trimmed, and adjacent or trailing delimiters give empty strings: "a, b,,c" split
	 * on "," gives a, b, an empty string and c.
	 */
	public static String[] splitString(String src, String dli) {
		Vector v = new Vector();
		int j;
		while ((j = src.indexOf(dli)) >= 0) {
			v.addElement(src.substring(0, j));
			src = src.substring(j + dli.length());
		}
		v.addElement(src);
		String[] mas = new String[v.size()];
		if (v.size() > 0) {
			for (int i = 0; i < v.size(); i++) {
				mas[i] = ((String) v.elementAt(i)).trim();
			}
		}
		return mas;
	}

	/**
	 * Big-endian: only the low byte is masked, so 0x01, 0xFF gives 256 + 255 = 511, and a high
	 * byte of 0xFF gives a negative value.
	 */
	public static short bytesToShort(byte byte1, byte byte2) {
		return (short) ((byte1 << 8) + (byte2 & 0XFF));
	}

	public static int bytesToInt(byte byte1, byte byte2, byte byte3, byte byte4) {
		return (byte1 << 24) + ((byte2 & 0XFF) << 16)
				+ ((byte3 & 0XFF) << 8) + ((byte4 & 0XFF));
	}

	/**
	 * Fills codeTable with one trimmed line of /data/cc.txt per entry, so
	 * TrainQueryTask.lookupTrainName can index it by number.
	 */
	public static void loadCodeTable() throws Exception {
		InputStream in = readWhole(smskb.instance.getClass().getResourceAsStream(
				"/data/cc.txt"));
		StringBuffer sb = new StringBuffer();
		int available = in.available();
		byte[] buff = new byte[available + 2];
		// Skip the 3-byte BOM and prefix a two-byte length so readUTF can decode the file
		in.skip(3L);
		// The prefix keeps only the low 16 bits of the size, because readUTF's length field is two
		// bytes.
		buff[0] = (byte) ((available & 0xff00) >> 8);
		buff[1] = (byte) (available & 0xff);
		in.read(buff, 2, buff.length - 2);
		in.close();
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(buff));
		sb.append(dis.readUTF());
		codeTable = splitString(sb.toString(), "\r\n");
		dis.close();
	}

	/**
	 * Reads a stream to its end and closes it. The copy returned gives the whole size from
	 * available() and all its bytes in one read, which a resource stream need not do.
	 */
	public static InputStream readWhole(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[1024];
		int n;
		while ((n = in.read(chunk)) != -1) {
			out.write(chunk, 0, n);
		}
		in.close();
		return new ByteArrayInputStream(out.toByteArray());
	}

	/**
	 * Drops the character at index 2 before parsing, so "12x34" gives 1234. Input shorter than
	 * three characters throws.
	 */
	public static short parseShortCode(String cc) {
		StringBuffer sb = new StringBuffer(cc);
		sb.deleteCharAt(2);
		return Short.parseShort(new String(sb));
	}

}
