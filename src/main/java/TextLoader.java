import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Loads the station-name file once, one entry per line; a line's index is its station number.
 */
public final class TextLoader {
	public static String[] lines = null;

	public static String getLine(int idx) {
		if (lines == null) {
			ensureLoaded();
		}
		return lines[idx];
	}

	public static int lineCount() {
		if (lines == null) {
			ensureLoaded();
		}
		return lines.length;
	}

	public static void ensureLoaded() {
		try {
			String path = "/data/zmhzsy1.txt";
			// stationsLoaded is set true only after a load completes without an exception.
			smskb.stationsLoaded = false;
			if (lines == null) {
				readLines(path);
			}
			smskb.stationsLoaded = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static boolean readLines(String path) throws Exception {
		boolean success = true;

		InputStream in = AppUtil.readWhole(smskb.instance.getClass().getResourceAsStream(
				path));
		StringBuffer sb = new StringBuffer();
		int available = in.available();
		// The length prefix includes the 3 BOM bytes that are skipped, so the last three buffer
		// bytes stay zero. They decode as NUL characters, which trim in splitString removes. The
		// file must stay under 64 KB.
		byte[] buff = new byte[available + 2];
		// Skip the 3-byte BOM and prefix a two-byte length so readUTF can decode the file
		in.skip(3L);
		buff[0] = (byte) ((available & 0xff00) >> 8);
		buff[1] = (byte) (available & 0xff);
		in.read(buff, 2, buff.length - 2);
		in.close();

		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(buff));
		sb.append(dis.readUTF());
		lines = AppUtil.splitString(sb.toString(), "\r\n");
		dis.close();
		return success;
	}
}
