/*
 * Looks up a train by its code: the constructor turns the typed text into one or more search keys,
 * and run scans the bundled data for records whose codes match each key. For each key, run takes
 * the index entries that share the key's first character and opens the data file each entry names.
 * It decodes every matching record into station rows through decodeEntry and parseRecords. The
 * shared caches indexEntries, AppUtil.codeTable and TextLoader.lines fill lazily during the scan
 * and are cleared when it ends. One match opens its timetable, several open a pick list, and none
 * shows an alert.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class TrainQuery implements Runnable  {
    /**
     * Trimmed text with its case kept; run uses it in the pick-list title.
     */
    public String query;
    public Display display;
    public Displayable returnScreen;
    public String[] queryKeys;
    /**
     * Index suffixes for the key being scanned; run reassigns it for each key.
     */
    public String[] sameInitialEntries;
    public boolean hasSlashCode;
    public  boolean isExact;
    
    public TrainQuery(String query, Displayable returnScreen, Display display,
                      boolean isExact) {
        this.query = query.trim();
        // Only the local copy is upper-cased, so the keys are built in upper case while the field
        // keeps the user's case.
        query = this.query.toUpperCase();
        this.display = display;
        this.returnScreen = returnScreen;
        this.isExact = isExact;
        
        Vector queryKeyVec = new Vector();
        hasSlashCode = containsSlash(query);
        if ((hasSlashCode) || (isExact))  {
            queryKeys = new String[1];
            queryKeys[0] = AppUtil.splitString(query, "/")[0];
        } else {
            // The query must not be blank here: charAt(0) on an empty string throws
            // StringIndexOutOfBoundsException.
            char key = query.charAt(0);
            
            // A code starting with a digit 1-9 gets one key per entry of AppUtil.levelCodes, each
            // trimmed and placed in front of the query, so every prefixed form of the number is
            // searched.
            if ((key >= '1') && (key <= '9')) {
                queryKeys = new String[AppUtil.levelCodes.length];
                for (int i = 0; i < queryKeys.length; i++) {
                    queryKeys[i] = String.valueOf(AppUtil.levelCodes[i]).trim() + query;
                }
            } else {
                queryKeys = new String[1];
                queryKeys[0] = query;
            }
        }
    }
    
    public final void run() {
        SpinnerCanvas spinner = new SpinnerCanvas("正在查询", true);
        display.setCurrent(spinner);
        
        TrainMatch[] matches = null;
        Vector matchList = new Vector();
        // Matches from all keys are pooled; an exception for one key is printed and the remaining
        // keys still run.
        for (int i = 0; i < queryKeys.length; i++) {
            final String key = queryKeys[i];
            // Only data files listed under the key's first character can hold that key.
            sameInitialEntries = getEntriesStartingWith(key.charAt(0));
            
            if (sameInitialEntries != null) {
                try {
                    if ((matches = loadMatches(key, sameInitialEntries))
                        != null) {
                        for (int j = 0; j < matches.length; j++) {
                            if (matches[j] != null) {
                                matchList.addElement(matches[j]);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        
        // Frees the lazily filled index, code table and station lines before the screens are
        // built; the next lookup reloads them.
        indexEntries = null;
        matches = null;
        AppUtil.codeTable = null;
        TextLoader.lines = null;
        Runtime.getRuntime().gc();
        
        int matchCount = matchList.size();
        // A single match goes straight to its timetable, titled name|first stop-last stop from
        // column 1 of its first and last rows.
        if (matchCount == 1) {
            //直接选择
            TrainMatch match = (TrainMatch)matchList.elementAt(0);
            String[][] records = match.rows;
            ResultListScreen rs =
                new ResultListScreen(records, display, returnScreen,
                                     match.trainName
                                     + "|"
                                     + records[0][1] + '-' +
                                     records[records.length - 1][1],
                                     2);
            
            display.setCurrent(rs);
        } else if (matchCount > 1) {
            //可选直达
            String[][] selectListDatas = new String[matchCount][3];
            for (int j = 0; j < matchCount; j++) {
                TrainMatch match = (TrainMatch)matchList.elementAt(j);
                selectListDatas[j][0] = match.trainName;
                selectListDatas[j][1] = match.rows[0][1];
                selectListDatas[j][2] = match.rows[match.rows.length - 1][1];
            }
            
            ResultListScreen selectList =
                new ResultListScreen(selectListDatas, display, returnScreen,
                                     query
                                     + "相关车次",
                                     4);
            display.setCurrent(selectList);
        } else if (matchList.size() <= 0) {
            showAlert("查无此车!", returnScreen);
        }
        // The spinner is stopped only after the next screen or alert has been set.
        spinner.stop();
    }
    
    private static boolean containsSlash(String query) {
        return query.indexOf("/") >= 0;
    }
    
    /**
     * True when trainName is the key itself or the key plus one trailing 'A' or 'B': with key K12,
     * K12 and K12A match, while K123 and K12C do not.
     */
    private static boolean matchesCode(String queryKey, String trainName) {
        if (trainName.startsWith(queryKey)) {
            int nameLen = trainName.length();
            int keyLen = queryKey.length();
            if (nameLen == keyLen)
            { return true; }
            
            if (nameLen == keyLen + 1) {
                char lastChar = trainName.charAt(nameLen - 1);
                if ((lastChar == 'A') || (lastChar == 'B')) { return true; }
            }
            return false;
        }
        return false;
    }
    
    /**
     * Loads AppUtil.codeTable on first use, then returns the name at index code; a load failure is
     * only printed.
     */
    private static String lookupTrainName(int code) {
        if (AppUtil.codeTable == null) {
            try {
                AppUtil.loadCodeTable();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return AppUtil.codeTable[code];
    }
    
    /**
     * Loads the index on the first call, then keeps each entry whose first character equals
     * initial, with that character removed; with no hits it returns an empty array, not null.
     */
    private String[] getEntriesStartingWith(char initial) {
        if (indexEntries == null) {
            System.out.println("1:" + Runtime.getRuntime().freeMemory());
            loadIndex();
            System.out.println("2:" + Runtime.getRuntime().freeMemory());
        }
        
        String[] result = null;
        int length = 0;
        Vector store = new Vector();
        
        for (int i = 0; i < indexEntries.length; i++) {
            if (indexEntries[i].charAt(0) == initial) {
                store.addElement(indexEntries[i].substring(1));
                length++;
            }
        }
        
        result = new String[length];
        store.copyInto(result);
        return result;
    }
    
    /**
     * The value is read as decimal digits. A leading 1 builds the name from AppUtil.levelCodes at
     * digits 1-2 followed by the number in digits 3-6; any other leading digit looks digits 3-6 up
     * in the code table. Digits 7 and 8 go to result[1] and result[2]. For 101234567 that gives
     * levelCodes[1] + "2345", "6" and "7". Leading zeros of the number are dropped, and the value
     * needs at least nine digits.
     */
    private String[] decodeEntry(int rawLineInfo) {
        String[] result = new String[3];
        String infoStr = Integer.toString(rawLineInfo);
        int lineCode = Integer.parseInt(infoStr.substring(3, 7));
        
        if (infoStr.charAt(0) == '1') {
            result[0] =
                    String.valueOf(AppUtil.levelCodes[Integer.parseInt(infoStr.substring(1, 3))])
                    +
                    String.valueOf(lineCode);
        } else {
            result[0] = lookupTrainName(lineCode);
        }
        result[1] = String.valueOf(infoStr.charAt(7));
        result[2] = String.valueOf(infoStr.charAt(8));
        return result;
    }
    
    /**
     * Stop i starts at start + 8*i. Bytes 0-1 hold a station code resolved by TextLoader.getLine
     * into column 1, and bytes 2-3 go as a plain number into column 4. Bytes 4-5 and 6-7 are
     * formatted as times into columns 2 and 3, and column 0 is the 1-based stop number.
     */
    private static String[][] parseRecords(byte[] bytes, int start, int length) {
        String[][] result;
        result = new String[length][5];
        int loc = start;
        for (int i = 0; i < length; i++) {
            result[i][0] = Integer.toString(i + 1);  //Serial number
            final short coded = AppUtil.bytesToShort(bytes[loc], bytes[loc + 1]);
            result[i][1] = TextLoader.getLine(coded);
            result[i][2] = TripSearch.formatTime(String.valueOf(
                AppUtil.bytesToShort(bytes[loc + 4], bytes[loc + 5])));
            result[i][3] = TripSearch.formatTime(String.valueOf(
                AppUtil.bytesToShort(bytes[loc + 6], bytes[loc + 7])));
            result[i][4] = Integer.toString(
                AppUtil.bytesToShort(bytes[loc + 2], bytes[loc + 3]));
            loc += 8;
        }
        return result;
    }
    
    /**
     * Reads the data file for each index suffix in turn and stops after the first file that yields
     * any match; inside that file every matching record is collected. The array grows by doubling
     * from 2 and may end in null slots, which run skips; null means nothing matched.
     */
    private TrainMatch[] loadMatches(String queryKey, String[] initials)
    throws Exception {
        TrainMatch[] result = null;
        InputStream stream = null;
        byte[] buffer = null;
        boolean found = false;
        int resultIndex = 0;
        
        for (int f = 0; f < initials.length; f++) {
            stream =
                    AppUtil.readWhole(getClass().getResourceAsStream("/data/cctk"
                                                   + initials[f]
                                                   + ".dat"));
            // The file is read whole first, so available() gives its size and one pass reads it.
            buffer = new byte[stream.available()];
            int infoStart = 4;
            while (stream.read(buffer) != -1) {
                // each record: 4 bytes entry info, 2 bytes stop count, 8 bytes per stop
                short loops;
                // infoStart points at a record's 2-byte stop count, with its 4 info bytes just
                // before it and the stops after it; with 3 stops the next count is at infoStart +
                // 3*8 + 6, so from 4 it moves to 34.
                for (; infoStart <= buffer.length; infoStart += (8 * loops) + 6) {
                    loops = AppUtil.bytesToShort(buffer[infoStart],
                        buffer[infoStart + 1]);
                    String[] entryInfo =
                            decodeEntry(AppUtil.bytesToInt(buffer[infoStart - 4],
                            buffer[(infoStart - 3)], buffer[(infoStart - 2)],
                            buffer[(infoStart - 1)]));
                    String[] codes =
                            AppUtil.splitString(entryInfo[0], "/");
                    
                    // A record can carry several codes joined by '/'; the break stops at its first
                    // matching code, so a record is added only once.
                    for (int i = 0; i < codes.length; i++) {
                        if (matchesCode(queryKey, codes[i])) {
                            if (result == null) {
                                result = new TrainMatch[2];
                            } else if (resultIndex == result.length) {
                                TrainMatch[] grown = new TrainMatch[resultIndex * 2];
                                System.arraycopy(result, 0, grown, 0, resultIndex);
                                result = grown;
                            }
                            TrainMatch match = new TrainMatch();
                            // Keeps the full slash-joined name, not just the code that matched.
                            match.trainName = entryInfo[0];
                            match.rows =
                                    parseRecords(buffer,
                                                 infoStart + 2,
                                                 loops);
                            result[(resultIndex++)] = match;
                            found = true;
                            break;
                        }
                    }
                }
            }
            
            stream.close();
            stream = null;
            if (found) { break; }
        }
        return result;
    }
    
    /**
     * Index lines, each a one-character initial followed by a data-file suffix; filled by
     * loadIndex and cleared at the end of run.
     */
    public String[] indexEntries = null;
    
    /**
     * readUTF throws once the stream runs out, and that exception ends the loop: the catch copies
     * every entry read into indexEntries. pos counts only successful reads because it is
     * incremented after readUTF returns.
     */
    private void loadIndex() {
        DataInputStream is =
                new DataInputStream(smskb.instance.getClass()
                                    .getResourceAsStream("/data/cc.idx"));
        String rec = null;
        int pos = 0;
        Vector store = new Vector();
        try {
            do {
                rec = is.readUTF();
                pos++;
                store.addElement(rec);
            } while (rec != null);
        } catch (Exception ex) {
            indexEntries = new String[pos];
            store.copyInto(indexEntries);
            store.removeAllElements();
        } finally {
            try {
                is.close();
            } catch (IOException ex2) {
                ex2.printStackTrace();
            }
        }
    }
    
    static class TrainMatch {
        public String trainName;
        public String[][] rows;
    }
    
    private void showAlert(String message, Displayable screen) {
        Alert alert = new Alert("");
        alert.setString(message);
        alert.setType(AlertType.INFO);
        alert.setTimeout(Alert.FOREVER);
        // With no screen, the alert is set over whatever is current; Alert.FOREVER keeps it up
        // until the user dismisses it.
        if (screen == null) {
            display.setCurrent(alert);
        } else {
            // MicroEmulator shows an Alert given with its next screen at once, ahead of a spinner
            // still queued; queued behind that screen, the alert comes last and goes back to it.
            display.setCurrent(screen);
            display.setCurrent(alert);
        }
    }
}
