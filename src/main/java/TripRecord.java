/**
 * One trip that TripSearch found: the train code, and the stops where the train leaves the origin
 * and reaches the destination.
 */
public final class TripRecord {
	public int trainCode;
	public Stop from = new Stop();
	public Stop to = new Stop();

	/**
	 * The shorts of one 8-byte stop, in the order findTrip reads them, and its station number.
	 */
	public static final class Stop {
		public short mileage;
		public short arrival;
		public short departure;
		// -1 until a station is found: findTrip reads it as no destination.
		public int station = -1;
	}
}
