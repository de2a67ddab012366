/*
 * Finds trains that stop at an origin station and later at a destination, and builds a fare table
 * for each one. The constructor stores both stations in static fields and shows a SpinnerCanvas;
 * run then resolves the station names to id arrays and scans each /data/cctk<i>.dat file record by
 * record. A record counts only when an origin stop comes before a destination stop with growing
 * mileage. Each match becomes a 12-column row, inserted in departure order, whose fares come from
 * calcFare and then buildDetails, which reads the surcharge that calcFare leaves in a field. The
 * rows go to a ResultListScreen, or an alert appears when nothing matches, and the spinner is
 * stopped after that.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class TripSearch
  implements Runnable
{
  public Display display;
  /**
   * Static, so constructing a new TripSearch replaces the stations that a search still running
   * reads.
   */
  public static String origin;
  public static String destination;
  public Displayable returnScreen;
  public SpinnerCanvas spinner = null;
  /**
   * Written by calcFare as the 2% fee on the unrounded fare, or "0" on the short-distance path,
   * and read by buildDetails, so calcFare must run first for the same trip.
   */
  public String surcharge = "";

  public ResultListScreen resultScreen;

  /**
   * Makes the spinner the current screen at once; the search itself starts only when run is
   * called.
   */
  public TripSearch(String from, String to, String title, int mode, Display disp, Displayable parent)
  {
    origin = from;
    destination = to;

    this.display = disp;
    this.returnScreen = parent;
    this.spinner = new SpinnerCanvas("正在查询", true);
    this.display.setCurrent(this.spinner);
  }

  public final void run()
  {
    System.gc();
    // Exceptions from search are printed and not rethrown, so spinner.stop at the end of search is
    // not reached in that case.
    try {
      search();
    } catch (Exception localException) {
      localException.printStackTrace();
    }
  }

  private void search()
    throws Exception
  {
    // Each station name may resolve to several ids; the text lines are dropped right after
    // resolving so they are not held while the data files are read, and ensureLoaded brings them
    // back before the result screen is built.
    TextLoader.ensureLoaded();
    int[] originIds = TrainQueryTask.resolveStation(origin);
    int[] destIds = TrainQueryTask.resolveStation(destination);
    TextLoader.lines = null;
    Runtime.getRuntime().gc();

    int count = AppUtil.recordCount;
    byte[] data = null;
    InputStream in = null;
    int trips = 0;
    int index = 0;
    Vector rows = new Vector();

    // Reads count + 1 files, /data/cctk0.dat through /data/cctk<count>.dat, each into its own
    // buffer.
    for (int i = 0; i <= count; i++) {
      in = AppUtil.readWhole(getClass().getResourceAsStream(new StringBuffer("/data/cctk").append(i).append(".dat").toString()));
      data = new byte[in.available()];

      // Each record: 4-byte train code, 2-byte segment count, then 8 bytes per segment
      int offset = 4;
      while (in.read(data) != -1) {
        // Skips the 2-byte count, the 4-byte train code of the next record and 8 bytes per segment.
        // A 3-segment record at offset 4 moves to 4+24+6 = 34.
        for (; offset <= data.length; offset = offset + index * 8 + 6) {
          // index holds the current record's segment count, and the for update uses it after the
          // body to step to the next record.
          index = AppUtil.bytesToShort(data[offset], data[(offset + 1)]);
          TripRecord trip;
          if ((trip = findTrip(data, offset + 2, index, originIds, destIds)) != null) {
            // The train code is the 4 bytes just before the segment count, combined into one int.
            trip.trainCode = AppUtil.bytesToInt(data[(offset - 4)], data[(offset - 3)], data[(offset - 2)], data[(offset - 1)]);
            short departure = trip.from.departure;

            // Keeps rows ordered by from.departure, compared with the value parsed from each row's
            // column 2. An equal key goes before the existing row.
            boolean inserted = false;
            int existing = rows.size();
            for (int j = 0; j < existing; j++) {
              String[] row = (String[])rows.elementAt(j);
              short time = AppUtil.parseShortCode(row[2]);
              if (departure <= time) {
                rows.insertElementAt(toRow(trip), j);
                inserted = true;
                break;
              }
            }
            if (inserted == false) {
              rows.addElement(toRow(trip));
            }
            // trips counts matched trains; it chooses between the result screen and the alert and
            // is shown in the title.
            trips++;
          }
        }
      }
      // Progress after each file: with count 20, file 5 shows "25%" and the last file shows
      // "100%".
      SpinnerCanvas.message = new StringBuffer(String.valueOf(i * 100 / count)).append("%").toString();
      in.close();
    }

    // The code table is released after the scan; lookupTrainName reloads it on demand.
    AppUtil.codeTable = null;
    if (trips > 0) {
      TextLoader.ensureLoaded();
      final String[][] resultData = AppUtil.toStringMatrixFromArrays(rows);
      // The title reads origin→destination(trips), so three matches between A and B give "A→B(3)".
      this.resultScreen = new ResultListScreen(resultData, this.display, this.returnScreen, new StringBuffer(String.valueOf(origin)).append("→").append(destination).append("(").append(trips).append(")").toString(), 1);

      this.display.setCurrent(this.resultScreen);
    }
    else {
      // With no match the alert is shown, and dismissing it returns to the screen this search was
      // started from.
      showAlert("对不起,没有您查询的结果!", returnScreen);
    }
    // The spinner is stopped only after the result screen or the alert has been made current.
    this.spinner.stop();
    this.spinner = null;
  }

  private static boolean contains(int[] array, int value)
  {
    // Linear scan; an empty array yields false.
    for (int j = 0; j < array.length; j++) {
      if (array[j] == value) {
        return true;
      }
    }
    return false;
  }

  /**
   * Walks the 8-byte segments of one record: station code, then mileage, arrival and departure as
   * shorts. State 0 seeks an origin station, state 1 a destination.
   */
  private TripRecord findTrip(byte[] record, int offset, int segmentCount, int[] fromIds, int[] toIds)
  {
    TripRecord trip = null;

    // Only the first origin stop counts: once state is 1, further origin stations are ignored and
    // only a destination is sought, so a destination listed before the origin is passed over.
    int state = 0;
    int pos = offset;

    for (int i = 0; i < segmentCount; i++) {
      int stationCode = AppUtil.bytesToShort(record[pos], record[(pos + 1)]);
      if (state == 0) {
        if (contains(fromIds, stationCode)) {
          if (trip == null) {
            trip = new TripRecord();
          }
          trip.from.mileage = AppUtil.bytesToShort(record[(pos + 2)], record[(pos + 3)]);
          trip.from.arrival = AppUtil.bytesToShort(record[(pos + 4)], record[(pos + 5)]);
          trip.from.departure = AppUtil.bytesToShort(record[(pos + 6)], record[(pos + 7)]);
          trip.from.station = stationCode;
          state = 1;
        }
      } else if (contains(toIds, stationCode)) {
        // trip is non-null here because state becomes 1 only after the trip is created.
        trip.to.mileage = AppUtil.bytesToShort(record[(pos + 2)], record[(pos + 3)]);

        // mileage must grow from origin to destination. toRow uses the difference as the distance.
        if (trip.from.mileage >= trip.to.mileage) {
          trip = null;
          break;
        }
        trip.to.arrival = AppUtil.bytesToShort(record[(pos + 4)], record[(pos + 5)]);
        trip.to.departure = AppUtil.bytesToShort(record[(pos + 6)], record[(pos + 7)]);
        trip.to.station = stationCode;
        break;
      }
      pos += 8;
    }
    // to.station still -1 means no destination was recorded after the origin, so the partial trip
    // is discarded; a record passing B and then A for a search from A to B ends this way.
    if ((trip != null) && (trip.to.station == -1)) {
      trip = null;
    }
    return trip;
  }

  private String[] toRow(TripRecord trip)
  {
    // Columns: 0 train name, 1 category and flag digits, 2 departure and 3 arrival as HH:MM, 4
    // distance, 5 to 10 fares from buildDetails, 11 the "from-to" station codes.
    String[] row = new String[12];
    String[] train = parseTrainCode(trip.trainCode);
    int distance = trip.to.mileage - trip.from.mileage;
    String[] fare = calcFare(distance);
    // typeCode is category, flag, rate code "50" when the flag is "1" and "00" otherwise, then
    // "1"; category "1" with flag "5" gives "15001".
    String typeCode = new StringBuffer(String.valueOf(train[2])).append(train[1]).append(train[1].equals("1") ? "50" : "00").append("1").toString();

    // calcFare was called just above, so the surcharge field buildDetails reads belongs to this
    // trip.
    String[] details = buildDetails(fare, typeCode, distance);
    row[0] = train[0];
    row[1] = new StringBuffer(String.valueOf(train[2])).append(train[1]).toString();
    row[2] = formatTime(String.valueOf(trip.from.departure));
    row[3] = formatTime(String.valueOf(trip.to.arrival));
    row[4] = Integer.toString(distance);
    row[5] = details[0];
    row[6] = details[1];
    // details 7 and 8 are filled only for categories 5, 6 and 8, and details 0 to 6 only for the
    // rest, so each row gets one set and empty strings in the other columns.
    row[7] = details[8];
    row[8] = details[7];
    row[9] = new StringBuffer(String.valueOf(details[2])).append("/").append(details[3]).append("/").append(details[4]).toString();
    row[10] = new StringBuffer(String.valueOf(details[5])).append("/").append(details[6]).toString();
    row[11] = new StringBuffer(String.valueOf(trip.from.station)).append("-").append(trip.to.station).toString();
    return row;
  }

  public static String formatTime(String raw)
  {
    // Pads an HHMM number to four digits and inserts a colon: 830 becomes "0830" and then "08:30",
    // 5 becomes "00:05"; the recursive call returns at once because the padded string has four
    // characters.
    if (raw.length() == 4)
    {
      return new StringBuffer(String.valueOf(raw.substring(0, 2))).append(":").append(raw.substring(2, 4)).toString();
    }

    StringBuffer buf = new StringBuffer();
    int missing = 4 - raw.length();

    for (int i = 0; i < missing; i++) {
      buf.append("0");
    }
    buf.append(raw);

    String s = buf.toString();
    return formatTime(s);
  }

  private void showAlert(String message, Displayable nextScreen)
  {
    Alert alert = new Alert("提醒");
    alert.setString(message);
    // FOREVER keeps the alert up until the user dismisses it.
    alert.setTimeout(Alert.FOREVER);
    if (nextScreen != null) {
      // MicroEmulator shows an Alert given with its next screen at once, ahead of a spinner
      // still queued; queued behind that screen, the alert comes last and goes back to it.
      this.display.setCurrent(nextScreen);
      this.display.setCurrent(alert);
    } else {
      this.display.setCurrent(alert);
    }
  }

  private String[] calcFare(int distance)
  {
    // Returns [0] the rounded fare plus the 2% fee and [1] the unrounded fare, which buildDetails
    // scales further.
    String[] result = new String[2];
    int dist = distance;
    int price = 0;

    // dist/10*10+5 stays below 20 only for distances up to 19 km, e.g. 15 km gives 15, which
    // returns "1" for both fares.
    if (dist <= 200) {
      price = (dist / 10 * 10 + 5);
      if (price < 20) {
        result[0] = "1";
        result[1] = "1";
        this.surcharge = "0";
        return result;
      }
    }

    // Each band rounds the distance down to its step and adds an offset: 25 km gives (24/10)*10+5
    // = 25, and 250 km gives (49/20)*20+210 = 250.
    if (dist <= 200) {
      price = ((dist - 1) / 10 * 10 + 5);
    } else if ((dist >= 201) && (dist <= 400)) {
      price = ((dist - 201) / 20 * 20 + 210);
    } else if ((dist >= 401) && (dist <= 700)) {
      price = ((dist - 401) / 30 * 30 + 415);
    } else if ((dist >= 701) && (dist <= 1100)) {
      price = ((dist - 701) / 40 * 40 + 720);
    } else if ((dist >= 1101) && (dist <= 1600)) {
      price = ((dist - 1101) / 50 * 50 + 1125);
    } else if ((dist >= 1601) && (dist <= 2200)) {
      price = ((dist - 1601) / 60 * 60 + 1630);
    } else if ((dist >= 2201) && (dist <= 2900)) {
      price = ((dist - 2201) / 70 * 70 + 2235);
    } else if ((dist >= 2901) && (dist <= 3700)) {
      price = ((dist - 2901) / 80 * 80 + 2940);
    } else if ((dist >= 3701) && (dist <= 4600)) {
      price = ((dist - 3701) / 90 * 90 + 3745);
    } else if (dist >= 4601) {
      price = ((dist - 4601) / 100 * 100 + 4650);
    }

    // Each band's constant is the running total at its lower edge: 11.722 = 200 × 0.05861, and
    // 27.5467 = 11.722 + 300 × 0.05861 × 0.9; higher bands discount the rate by 0.8, 0.7, 0.6 and
    // 0.5.
    String base = "0.05861";
    String total = "";
    if (price <= 200) {
      total = multiply(String.valueOf(price), base);
    }
    if ((price >= 201) && (price <= 500)) {
      total = add("11.722", multiply(multiply(String.valueOf(price - 200), base), "0.9"));
    }

    if ((price >= 501) && (price <= 1000)) {
      total = multiply(String.valueOf(price - 500), base);
      total = multiply(total, "0.8");
      total = add("27.5467", total);

      total = multiply(String.valueOf(price - 500), base);
      total = multiply(total, "0.8");
      total = add("27.5467", total);
    }

    if ((price >= 1001) && (price <= 1500)) {
      total = multiply(String.valueOf(price - 1000), base);
      total = multiply(total, "0.7");
      total = add("50.9907", total);
    }

    if ((price >= 1501) && (price <= 2500)) {
      total = multiply(String.valueOf(price - 1500), base);
      total = multiply(total, "0.6");
      total = add("71.5042", total);
    }

    if (price >= 2501) {
      total = multiply(String.valueOf(price - 2500), base);
      total = multiply(total, "0.5");
      total = add("106.6702", total);
    }

    // For 25 km: total is 1.46525, fee 0.0293050, and their sum 1.4945550 rounds to "1".
    String fee = multiply(total, "0.02");

    String finalPrice = add(total, fee);

    this.surcharge = fee;
    result[0] = roundToInt(finalPrice);
    result[1] = total;
    return result;
  }

  // Multiplies two decimal strings exactly, without floating point
  private static String multiply(String s1, String s2)
  {
    long x1 = 0L;
    long x2 = 0L;
    long product = 0L;

    int point = 0;
    int scale = 0;
    int length = 0;
    int d1 = s1.indexOf(".");
    int d2 = s2.indexOf(".");

    if (d1 >= 0) {
      x1 = Long.parseLong(new StringBuffer(String.valueOf(s1.substring(0, d1))).append(s1.substring(d1 + 1)).toString());
      point = (s1.length() - (d1 + 1));
    } else {
      x1 = Long.parseLong(s1);
    }
    if (d2 >= 0) {
      x2 = Long.parseLong(new StringBuffer(String.valueOf(s2.substring(0, d2))).append(s2.substring(d2 + 1)).toString());
      scale = (s2.length() - (d2 + 1));
    }
    else {
      x2 = Long.parseLong(s2);
    }
    // The fractional digit counts add up: "25" × "0.05861" is 25 × 5861 = 146525 with 5 places,
    // giving "1.46525"; trailing zeros are kept.
    length = scale + point;
    product = x1 * x2;
    if (length > 0) {
      String s = String.valueOf(product);
      int pad = 0;
      // Left-pads with zeros when the product has too few digits; if no integer digit remains,
      // head becomes "0", as in "1.46525" × "0.02" = "0.0293050".
      while (pad <= length - s.length()) {
        s = new StringBuffer("0").append(s).toString();
        pad++;
      }
      int digits = s.length();
      String head = s.substring(0, digits - length);

      if (digits - length == 0) {
        head = "0";
      }
      return new StringBuffer(String.valueOf(head)).append(".").append(s.substring(digits - length)).toString();
    }
    return String.valueOf(product);
  }

  // Adds two decimal strings exactly, aligning their fractional digits
  private static String add(String s1, String s2)
  {
    int scale = 0;
    int scale2 = 0;
    int point = 0;
    int point2 = 0;
    long x1 = 1L;
    long x2 = 0L;
    long x3 = 0L;
    long tmpVal = 0L;

    String result = "0";
    int d1 = s1.indexOf(".");
    int d2 = s2.indexOf(".");

    if (d1 >= 0) {
      tmpVal = Long.parseLong(new StringBuffer(String.valueOf(s1.substring(0, d1))).append(s1.substring(d1 + 1)).toString());
      scale = (s1.length() - (d1 + 1));
    } else {
      tmpVal = Long.parseLong(s1);
    }
    if (d2 >= 0) {
      scale2 = (s2.length() - (d2 + 1));
      x3 = Long.parseLong(new StringBuffer(String.valueOf(s2.substring(0, d2))).append(s2.substring(d2 + 1)).toString());
    }
    else {
      x3 = Long.parseLong(s2);
    }

    if (scale == scale2) {
      x2 = tmpVal + x3;
      point2 = scale;
    }
    // The operand with fewer fractional digits is scaled up by 10 per missing digit: "0.5" +
    // "0.25" becomes 50 + 25 = 75 with two places, giving "0.75".
    if (scale > scale2) {
      point = scale - scale2;
      for (int i = 0; i < point; i++) x1 *= 10L;
      x3 *= x1;
      x2 = tmpVal + x3;
      point2 = scale;
    }
    if (scale2 > scale) {
      point = scale2 - scale;
      for (int i = 0; i < point; i++) x1 *= 10L;
      tmpVal *= x1;
      x2 = tmpVal + x3;
      point2 = scale2;
    }
    s1 = String.valueOf(x2);
    // An empty integer part, as in the 75 above, becomes "0".
    if ((result = String.valueOf(s1).substring(0, s1.length() - point2)).trim().length() <= 0) result = "0";
    if (point > 0) {
      result = new StringBuffer(String.valueOf(result)).append(".").append(s1.substring(s1.length() - point2)).toString();
    }
    return result;
  }

  private static String roundToInt(String value)
  {
    String result = null;
    int dot = value.indexOf(".");

    // Rounds half up on the first decimal digit only: "1.4945550" gives "1" and "37.5" gives "38";
    // a value without a point is returned unchanged.
    if (dot >= 0) {
      int firstDecimal = Integer.parseInt(value.substring(dot + 1, dot + 2));
      result = String.valueOf(Integer.parseInt(value.substring(0, dot)));
      if (firstDecimal >= 5) {
        result = String.valueOf(Integer.parseInt(value.substring(0, dot)) + 1);
      }
    }
    else {
      result = value;
    }
    return result;
  }

  private String[] buildDetails(String[] price, String codeStr, int distance)
  {
    String speedFee = "0";
    String acFee = "0";

    // price is calcFare's result. Returns nine strings: for categories 5, 6 and 8 only [7] and
    // [8], two per-km fares; otherwise [0] base fare, [1] type fare and [2] to [6] five further
    // fares.
    String[] result = new String[7];
    String base = price[0];
    String type = "2";

    // Below 20 km the type fare stays the fixed "2".
    if (distance >= 20) {
      // Twice the unrounded fare plus the surcharge calcFare left in the field, rounded to a whole
      // number.
      type = add(multiply(price[1], "2"), this.surcharge);
      type = roundToInt(type);
    }

    // codeStr: category digit, flag digit, two-digit rate code, trailing digit
    String tmpStr = codeStr.substring(0, 1);

    // Category 4 adds no speedFee; the others add 1 below 130 km, otherwise 20% of the unrounded
    // fare, rounded.
    if (!tmpStr.equals("4")) {
      if (distance < 130) {
        speedFee = "1";
      } else {
        speedFee = roundToInt(multiply(price[1], "0.2"));
      }
    }
    String acFlag = codeStr.substring(1, 2);
    // Flag "1" adds acFee: 1 below 100 km, otherwise 25% of the unrounded fare, rounded.
    if (acFlag.equals("1")) {
      if (distance < 100) {
        acFee = "1";
      } else {
        acFee = roundToInt(multiply(price[1], "0.25"));
      }
    }
    String[] massFares = new String[5];
    // From 400 km the five fares scale with the unrounded fare; below that they are fixed values.
    if (distance >= 400) {
      massFares[0] = roundToInt(multiply(price[1], "1.1"));
      massFares[1] = roundToInt(multiply(price[1], "1.2"));
      massFares[2] = roundToInt(multiply(price[1], "1.3"));
      massFares[3] = roundToInt(multiply(price[1], "1.75"));
      massFares[4] = roundToInt(multiply(price[1], "1.95"));
    } else {
      massFares[0] = "24";
      massFares[1] = "27";
      massFares[2] = "29";
      massFares[3] = "39";
      massFares[4] = "43";
    }
    String rateCode = codeStr.substring(2, 4);
    // The codes toRow builds give a factor of 1.50 or 1.00; 1.00 leaves whole numbers as they
    // were, since "24" × "1.00" = "24.00" rounds back to "24".
    if (!rateCode.equals("01")) {
      String factor = new StringBuffer("1.").append(rateCode).toString();
      base = roundToInt(multiply(base, factor));

      type = roundToInt(multiply(type, factor));
      for (int i = 0; i < 5; i++) {
        massFares[i] = roundToInt(multiply(massFares[i], factor));
      }

      speedFee = roundToInt(multiply(speedFee, factor));
      if (!tmpStr.equals("3")) {
        // Inside the scaling branch the speed fee is doubled once more for every category except
        // 3.
        speedFee = roundToInt(multiply(speedFee, "2"));
      }

      acFee = roundToInt(multiply(acFee, factor));
    }

    int baseFare = Integer.parseInt(roundToInt(add(add(base, speedFee), acFee)));

    int typeFare = Integer.parseInt(roundToInt(add(add(type, speedFee), acFee)));

    // Applied before the step test, so a base fare of 5 over 200 km becomes 6 and uses step 1.
    if (distance > 200) {
      baseFare += 1;
    }

    String current = base;
    String longTrip = "0";
    if (distance > 200) {
      longTrip = "1";
    }

    String step = "1";
    if (baseFare <= 5) {
      step = "0.5";
    }
    // Fares 0 to 2 build on base and also add longTrip, fares 3 and 4 build on type; each adds
    // speedFee, its own massFare, acFee, 10 and step, and the sum stays unrounded.
    for (int i = 0; i < 5; i++) {
      if (i >= 3) current = type;

      String fare = add(current, speedFee);
      fare = add(fare, massFares[i]);
      fare = add(fare, acFee);
      fare = add(fare, "10");
      if (i < 3) {
        fare = add(fare, longTrip);
      }
      massFares[i] = fare;
      massFares[i] = add(massFares[i], step);
    }

    String typeText;
    // Above 5 both fares gain 1; otherwise both keep their value with ".5" appended, so 4 becomes
    // "4.5".
    if (baseFare > 5) {
      baseFare++;
      typeFare++;
      typeText = String.valueOf(typeFare);
      result[0] = String.valueOf(baseFare);
    } else {
      result[0] = new StringBuffer(String.valueOf(baseFare)).append(".5").toString();
      typeText = new StringBuffer(String.valueOf(typeFare)).append(".5").toString();
    }
    result[1] = typeText;

    for (int i = 0; i < 5; i++) {
      result[(i + 2)] = String.valueOf(massFares[i]);
    }

    String[] rates = { "", "", "", "", "", "", "", "", "" };

    String price2 = String.valueOf(distance);
    String surcharge = "";
    String total = "";

    if (tmpStr.equals("5")) {
      // Fares per km times 1.1. For 100 km that is 37.02600, giving "37", and 30.85500,
      // giving "31".
      surcharge = multiply(multiply(price2, "0.3366"), "1.1");
      surcharge = roundToInt(surcharge);
      total = multiply(multiply(price2, "0.2805"), "1.1");
      total = roundToInt(total);
      rates[7] = surcharge;
      rates[8] = total;
    } else if ((tmpStr.equals("8")) || (tmpStr.equals("6"))) {
      // For 100 km these give 57.6, rounded to "58", and 48.00, rounded to "48".
      surcharge = multiply(multiply(price2, "0.48"), "1.2");
      surcharge = roundToInt(surcharge);
      total = multiply(price2, "0.48");
      total = roundToInt(total);
      rates[7] = surcharge;
      rates[8] = total;
    } else {
      for (int i = 0; i < 7; i++) {
        rates[i] = result[i];
      }
    }
    return rates;
  }

  private String[] parseTrainCode(int raw)
  {
    // raw must print as nine or more digits: [0] kind, [1-2] level index, [3-6] id, [7] flag, [8]
    // category. "123004251" gives levelCodes[23] followed by "42", flag "5" and category "1"; any
    // other first digit looks the id up in the code table.
    String[] result = new String[3];
    String text = Integer.toString(raw);
    int id = Integer.parseInt(text.substring(3, 7));

    if (text.charAt(0) == '1') {
      int levelType = Integer.parseInt(text.substring(1, 3));
      result[0] = new StringBuffer(String.valueOf(AppUtil.levelCodes[levelType])).append(String.valueOf(id)).toString();
    }
    else
    {
      result[0] = lookupTrainName(id);
    }
    result[1] = String.valueOf(text.charAt(7));
    result[2] = String.valueOf(text.charAt(8));
    return result;
  }

  private static String lookupTrainName(int key)
  {
    // Loaded here on demand because search sets codeTable to null after each scan; a failed load
    // is only printed.
    if (AppUtil.codeTable == null) {
      try {
        AppUtil.loadCodeTable();
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }

    return AppUtil.codeTable[key];
  }

  public static String describeType(String category, String acFlag)
  {
    // Maps a category digit to its display name; flag "1" adds the "新空" prefix for all categories
    // except 5, 8 and 6, and unlisted digits come back trimmed.
    String types = category.trim();

    if (types.equals("1"))
      types = "直达";
    else if (types.equals("0"))
      types = "快速";
    else if (types.equals("2"))
      types = "特快";
    else if (types.equals("3"))
      types = "普快";
    else if (types.equals("4"))
      types = "普客";
    else if (types.equals("5"))
      types = "动车组";
    else if (types.equals("8"))
      types = "城际高速";
    else if (types.equals("6")) {
      types = "高速动车";
    }

    if ((acFlag.trim().equals("1")) && 
      (!types.equals("动车组")) && (!types.equals("城际高速")) && (!types.equals("高速动车")))
    {
      types = new StringBuffer("新空").append(types).toString();
    }

    return types;
  }
}
