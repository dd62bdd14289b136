package decentralizedtrain;

/**
 * The meta information of one train: its id, its coordinates (index 0 the latitude, index 1 the
 * longitude), its velocity and its direction.
 */
public class TrainMetaT {
	private int trainID;
	private Double[] coordinates;
	private double velocity;
	private double direction;
	
	public TrainMetaT(int trainID, Double[] coordinates, double velocity, double direction) {
		this.trainID = trainID;
		this.coordinates = coordinates;
		this.velocity = velocity;
		this.direction = direction;
	}
	
	public int getTrainID() {
		return this.trainID;
	}
	
	public Double[] getCoordinates() {
		return this.coordinates;
	}
	
	public double getVelocity() {
		return this.velocity;
	}
	
	public double getDirection() {
		return this.direction;
	}
}
