/**
 * One matching train: number and type code come from the train code, arrival and departure times
 * from the matched stop.
 */
public final class TrainRecord {
	public String trainNo;
	public short typeCode;
	public short departure;
	public short arrival;
}
