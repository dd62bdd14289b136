package cymenia.messages;

import decentralizedtrain.TrainMetaT;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Appends to the train data a 4-byte occupancy count and 24 bytes per entry: train id, IR id,
 * start blocking time and release time.
 */
public class OccupancyMessage extends MetaMessage_PUL_Rad {

	private static final long serialVersionUID = 1L;
	
	/*
	 * occupied resources, each with train id, IR id, start blocking time and release time
	 */
	private ArrayList<ResourceOccupancyMessage> occupancyList;
	
	/**
	 * Creates object from ByteBuffer. Message type will NOT be verified
	 * 
	 * @param byteBuffer
	 * @return
	 */
	public static OccupancyMessage createFromSocket(ByteBuffer byteBuffer) {
		// Absolute reads at the header offsets, so the buffer position is not moved.
		int txTrainId = byteBuffer.getInt(1); 
		long timestamp = byteBuffer.getLong(5);
		
		/*
		 * set current position after header
		 */

		int currentPos = 13;
		ArrayList<TrainMetaT> trainInformation = MetaMessage_PUL_Rad.buildTrainInformationList(currentPos, byteBuffer);
		// The list builder returns no position, so the offset is recomputed from the entry count,
		// e.g. 3 trains give 13 + 4 + 108 = 125.
		currentPos = 13 + 4 + (4+8+8+8+8)*trainInformation.size();

		int numOccupancy = byteBuffer.getInt(currentPos);
		currentPos = currentPos + 4;
		
		// Same guard as for train entries: a negative count, or one that cannot fit the remaining
		// bytes at 24 each, is rejected before any read.
		if (numOccupancy < 0 || numOccupancy > (byteBuffer.limit() - currentPos) / 24) {
			throw new IllegalArgumentException("Invalid number of occupancy entries: " + numOccupancy);
		}
		
		ArrayList<ResourceOccupancyMessage> occupancyList = new ArrayList<ResourceOccupancyMessage>();
		for (int i = 0; i < numOccupancy; i++) {
			int train_id = byteBuffer.getInt(currentPos);
			currentPos = currentPos +  4;
			int iR_id = byteBuffer.getInt(currentPos);
			currentPos = currentPos +  4;
			long start_blocking_time = byteBuffer.getLong(currentPos);
			currentPos = currentPos +  8;
			long release_time = byteBuffer.getLong(currentPos);
			currentPos = currentPos +  8;			
			occupancyList.add(new ResourceOccupancyMessage(train_id, iR_id, start_blocking_time, release_time));
		}
			
		// The occupancy list comes before the train information here, unlike in the superclass
		// constructor.
		return new OccupancyMessage(txTrainId, timestamp, occupancyList, trainInformation);
	}
	
	/**
	 * Initializes the Occupancy message. The occupancy message is usable for blocking information
	 * received from other trains and for planned blocking.
	 * 
	 * @param txTrainId
	 * @param timestamp
	 * @param occupancyList
	 * @param trainInformation
	 */
	public OccupancyMessage(int txTrainId, long timestamp, ArrayList<ResourceOccupancyMessage> occupancyList, ArrayList<TrainMetaT> trainInformation) {
		super(MessageType.PUL_OCCUPANCY, txTrainId, timestamp, trainInformation);
		
		this.occupancyList = occupancyList;
	}
	
	public ArrayList<ResourceOccupancyMessage> getOccupancyList() {
		return this.occupancyList;
	}
	
	@Override
	protected ByteBuffer initBuffer () {
		// meta information:
		// 4*(train id) + 8*(latitude) + 8*(longitude) + 8*(velocity) + 8*(direction)
		return ByteBuffer.allocate(13 + 4 + 
				(4 + 8 + 8 + 8 + 8)*this.trainInfomation.size() + 4 + this.occupancyList.size()*24);
	} 
	
	@Override
	protected void setMessage(ByteBuffer byteBuffer, int startPos) {
		// write occupied IRs into the BB
		int currentPos = startPos;
		
		byteBuffer.position(currentPos);
		// The count is written first, because the reader sizes its loop from it.
		byteBuffer.putInt(this.occupancyList.size());
		currentPos = currentPos +  4;
		
		for (ResourceOccupancyMessage occupancy : occupancyList) 
		{
			byteBuffer.position(currentPos);
			byteBuffer.putInt(occupancy.getTrain_id());
			currentPos = currentPos +  4;
			byteBuffer.position(currentPos);
			byteBuffer.putInt(occupancy.getIR_id());
			currentPos = currentPos +  4;
			byteBuffer.position(currentPos);
			byteBuffer.putLong(occupancy.getStart_blocking_time());
			currentPos = currentPos +  8;
			byteBuffer.position(currentPos);
			byteBuffer.putLong(occupancy.getRelesse_time());
			currentPos = currentPos +  8;
		}
			
	}
	
	@Override
	public String toString() {
		
		// Only the first and last entries are shown, and none of an empty list.
		if (this.occupancyList.isEmpty()) {
			return "OccupancyMessage [" + super.toString() + "]";
		}
		return new StringBuilder().append("OccupancyMessage [")
				.append(super.toString())
				.append(", train_id=").append(this.occupancyList.get(0).getTrain_id())
				.append(", strat_IR_id=").append(this.occupancyList.get(0).getIR_id())
				.append(", start_blocking_time=").append(this.occupancyList.get(0).getStart_blocking_time())
				.append(", end_IR_id=").append(this.occupancyList.get(this.occupancyList.size()-1).getIR_id())
				.append(", end_relaese_time=").append(this.occupancyList.get(this.occupancyList.size()-1).getRelesse_time())
				.append("]").toString();
				
	}
}
