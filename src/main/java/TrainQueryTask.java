import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Background search for trains stopping at a station, its group or aliases, or its directional
 * variants. Shows the results sorted by the arrival time at the matched stop.
 */
public final class TrainQueryTask implements Runnable {
	public String query;
	public Display display;
	public Displayable parentScreen;

	public TrainQueryTask(String query, Display parentDisplay,
			Displayable parentScreen) {
		this.query = query.trim();
		this.display = parentDisplay;
		this.parentScreen = parentScreen;
	}

	public final void run() {
		int[] stnos = resolveStation(query);
		System.out.println("Before freeMomory:"
				+ Runtime.getRuntime().freeMemory());
		try {
			runSearch(stnos);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Reads files cctk0 to cctkN with N = recordCount inclusive, so there are recordCount + 1
	 * files. Each file is read whole into memory first, then into one buffer sized by available().
	 */
	private void runSearch(int[] siz) throws Exception {
		int size = 0;
		TrainRecord tre = null;
		boolean found = false;
		SpinnerCanvas wait = new SpinnerCanvas("正在查询", true);
		display.setCurrent(wait);
		String[] codes = null;
		InputStream is = null;
		byte[] buff = null;
		int offset = 0;
		short len = 0;
		Vector v = new Vector();
		int j = 0;
		for (int i = 0; i <= AppUtil.recordCount; i++) {
			is = AppUtil.readWhole(getClass().getResourceAsStream(
					"/data/cctk" + Integer.toString(i) + ".dat"));
			buff = new byte[is.available()];
			// offset points at a record's stop count; its 4-byte train code sits just before it.
			offset = 4;
			while (is.read(buff) != -1) {
				// Each record: 4-byte train code, 2-byte stop count, then 8 bytes per stop
				while (offset <= buff.length) {
					len = AppUtil.bytesToShort(buff[offset], buff[offset + 1]);
					tre = findRecord(buff, offset + 2, len, siz);
					if (tre != null) {
						codes = parseTrainCode(AppUtil.bytesToInt(
								buff[offset - 4], buff[offset - 3],
								buff[offset - 2], buff[offset - 1]));
						tre.trainNo = codes[0];
						tre.typeCode = Short.parseShort(codes[2] + codes[1]);
						short key = tre.arrival;
						found = false;
						size = v.size();
						// Insertion sort on arrival, ascending. A new record goes before existing
						// ones with an equal key.
						for (int k = 0; k < size; k++) {
							TrainRecord ctr = (TrainRecord) v.elementAt(k);
							if (key <= ctr.arrival) {
								v.insertElementAt(tre, k);
								found = true;
								break;
							}
						}
						if (!found) {
							v.addElement(tre);
						}
						j++;
					}
					// Skip the stops (8 bytes each), the 2-byte count and the next record's 4-byte
					// code: 3 stops advance 30 bytes.
					offset += len * 8 + 2 + 4;
				}
			}
			// Progress as a percentage, e.g. file 3 with recordCount 6 shows 50%.
			SpinnerCanvas.message = ((i * 100) / AppUtil.recordCount) + "%";
			is.close();
		}
		// Frees both tables before building the list; each reloads lazily when next read while
		// null.
		AppUtil.codeTable = null;
		TextLoader.lines = null;
		Runtime.getRuntime().gc();
		// With no match, an alert says so and goes back to the query screen.
		if (j > 0) {
			String title = query + " 共(" + j + ")";
			ResultListScreen mainList = new ResultListScreen(null, display,
					parentScreen, title, 3);
			mainList.results = v;
			display.setCurrent(mainList);
		} else {
			Alert alert = new Alert("", "对不起,没有您查询的结果!", null, AlertType.INFO);
			alert.setTimeout(Alert.FOREVER);
			display.setCurrent(parentScreen);
			display.setCurrent(alert);
		}
		wait.stop();
		System.out.println("freeMomory:" + Runtime.getRuntime().freeMemory());
	}

	/**
	 * Returns a record for the first stop whose station number is in f, or null. Stop layout:
	 * bytes 0-1 station, 4-5 arrival time, 6-7 departure time.
	 */
	private static TrainRecord findRecord(byte[] buff, int ofs, int len,
			int[] f) {
		short stno = 0;
		TrainRecord re = null;
		boolean found = false;
		for (int k = 0, so = ofs, tot = f.length; k < len; k++, so += 8) {
			stno = AppUtil.bytesToShort(buff[so], buff[so + 1]);
			for (int i = 0; i < tot; i++) {
				if (f[i] == stno) {
					re = new TrainRecord();
					re.arrival = AppUtil.bytesToShort(buff[so + 4],
							buff[so + 5]);
					re.departure = AppUtil.bytesToShort(buff[so + 6],
							buff[so + 7]);
					found = true;
					break;
				}
			}
			if (found) {
				break;
			}
		}
		return re;
	}

	/**
	 * Works on the decimal digits of cod and needs at least 9. A leading 1 maps digits 1-2 to
	 * levelCodes and appends digits 3-6 as a number; otherwise digits 3-6 index codeTable.
	 * Example: 104012356 gives "K123", "5", "6", and the caller parses "65".
	 */
	private String[] parseTrainCode(int cod) {
		String[] ts = new String[3];
		int shead = 0;
		String rs = Integer.toString(cod);
		String cds = rs.substring(3, 7);
		shead = Integer.parseInt(cds);
		if (rs.charAt(0) == '1') {
			char mlc = AppUtil.levelCodes[Integer.parseInt(rs.substring(1, 3))];
			cds = new StringBuffer().append(mlc).append(String.valueOf(shead))
					.toString().trim();
			ts[0] = cds;
		} else {
			cds = lookupTrainName(shead);
			ts[0] = cds;
		}
		ts[1] = String.valueOf(rs.charAt(7));
		ts[2] = String.valueOf(rs.charAt(8));
		return ts;
	}

	/**
	 * Loads codeTable on first use; a failed load leaves it null.
	 */
	private static String lookupTrainName(int shead) {
		if (AppUtil.codeTable == null) {
			try {
				AppUtil.loadCodeTable();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return AppUtil.codeTable[shead];
	}

	/**
	 * A name in a regionStations group expands to the whole group. A cityAliases entry matches
	 * only on its first name and wins over a group. At most 20 station indices fit.
	 */
	public static int[] resolveStation(String stn) {
		int i, j, k;
		int[] stnos = null;
		String[] mas = null;
		for (i = 0; i < AppUtil.regionStations.length; i++) {
			for (j = 0, k = AppUtil.regionStations[i].length; j < k; j++) {
				if (AppUtil.regionStations[i][j].equals(stn)) {
					mas = AppUtil.regionStations[i];
				}
			}
		}
		for (i = 0; i < AppUtil.cityAliases.length; i++) {
			if (AppUtil.cityAliases[i][0].equals(stn)) {
				mas = AppUtil.cityAliases[i];
			}
		}
		if (mas == null) {
			mas = new String[] { stn };
		}
		stnos = new int[20];
		int[] vss = null;
		int start = 0;
		for (i = 0, k = mas.length; i < k; i++) {
			vss = findDirectionIndices(mas[i]);
			System.arraycopy(vss, 0, stnos, start, vss.length);
			start += vss.length;
		}
		int[] fdos = new int[start];
		System.arraycopy(stnos, 0, fdos, 0, start);
		return fdos;
	}

	/**
	 * Tries the name alone and with each of four direction suffixes. Returns an empty array when
	 * none match.
	 */
	private static int[] findDirectionIndices(String name) {
		int[] vs = new int[0];
		String[] dirs = new String[] { "", "东", "南", "西", "北" };
		Vector v = new Vector();
		String s = null;
		int i, k, j;
		for (i = 0, k = dirs.length; i < k; i++) {
			s = name + dirs[i];
			j = indexOfStation(s);
			if (j >= 0) {
				v.addElement(Integer.toString(j));
			}
		}
		k = v.size();
		if (k > 0) {
			vs = new int[k];
			System.out.println("=============Sta");
			for (i = 0; i < v.size(); i++) {
				vs[i] = Integer.parseInt(v.elementAt(i).toString());
			}
			System.out.println("=============End");
		}
		return vs;
	}

	/**
	 * Linear search; a line's index is the station number compared in findRecord.
	 */
	private static int indexOfStation(String key) {
		int j = -1;
		for (int i = 0, k = TextLoader.lineCount(); i < k; i++) {
			if (TextLoader.lines[i].equals(key)) {
				j = i;
				break;
			}
		}
		return j;
	}
}
