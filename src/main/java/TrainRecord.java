/**
 * One matching train: number and schedule code come from the train code, sortKey and mileage from
 * the matched stop.
 */
public final class TrainRecord {
	public String trainNo;
	public short scheduleCode;
	public short mileage;
	public short sortKey;
}
