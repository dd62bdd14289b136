package cymenia.messages;

import decentralizedtrain.TrainMetaT;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Wire layout: a 13-byte header (1 type byte, 4-byte sender train id, 8-byte timestamp), a 4-byte
 * train count, then 36 bytes per train. Subclasses append their payload through setMessage and
 * must enlarge initBuffer to match.
 */
public class MetaMessage_PUL_Rad extends Message {
	
	private static final long serialVersionUID = 1L;

	/**
	 * This variable stores the train meta information. Each information has the 
	 * following attributs:
	 * train_id, train_location, train_velocity, train_direction
	 */
	protected ArrayList<TrainMetaT> trainInfomation;
	
	public MetaMessage_PUL_Rad(MessageType type, int txTrainId, long txTimestamp, 
			ArrayList<TrainMetaT> trainInfomation) {
		super(type, txTrainId, txTimestamp);
		// The list is stored as given, so later changes to it alter what toByteBuffer writes.
		this.trainInfomation = trainInfomation;
	}
	
	/**
	 * Header, count and train entries only, e.g. 2 trains give 13 + 4 + 72 = 89 bytes. An override
	 * that writes more in setMessage must add that size here, or the puts overflow the buffer.
	 */
	protected ByteBuffer initBuffer () {
		// meta information:
		// 4*(train id) + 8*(latitude) + 8*(longitude) + 8*(velocity) + 8*(direction)
		return ByteBuffer.allocate(13 + 4 + 
				(4 + 8 + 8 + 8 + 8)*this.trainInfomation.size());
	} 
	
	/**
	 * This method generates a ByteByffer containing message header, number of information(int), and information
	 * (train_id, train latitude, train longitude, train velocity, train direction). By the end it flips and 
	 * return ByteBuffer.
	 */
	@Override
	public ByteBuffer toByteBuffer() {
		/*
		 *  Create ByteBuffer. Sized by initBuffer for the header, the number of information,
		 *  the train information and the message written by setMessage
		 */
		ByteBuffer byteBuffer = initBuffer();
		
		/*
		 * Set the position at 0, as we want to write the complete buffer.
		 */
		byteBuffer.position(0);
		
		byteBuffer.put((byte) this.messageType.getValue());
		byteBuffer.position(1);
		byteBuffer.putInt(this.txTrainId);
		byteBuffer.position(5);
		byteBuffer.putLong(this.txTimestamp);
		// Train data starts right after the 13-byte header; the returned position is where the
		// subclass payload begins.
		int currentPostion = setTrainInformation(13, byteBuffer);
		setMessage(byteBuffer, currentPostion);
		
		/**
		 * Flip the byteBuffer so it can be used for reading now. The new limit will be the old position, and 
		 * the new position will be 0.
		 */
		byteBuffer.flip();
		return byteBuffer;
	}
	
	/**
	 * writes the train information into the byte buffer
	 *  
	 * @param startPos - position value to start
	 * @param byteBuffer - a sufficiently long byte buffer 
	 * @return an integer value which points at the next free bytes of the byteBuffer
	 */
	private int setTrainInformation(int startPos, ByteBuffer byteBuffer) {
		int currentPos = startPos;
		
		byteBuffer.position(currentPos);
		byteBuffer.putInt(this.trainInfomation.size());
		currentPos = currentPos + 4;
		
		for (TrainMetaT trainInfo : trainInfomation) {
			byteBuffer.position(currentPos);
			byteBuffer.putInt(trainInfo.getTrainID());
			currentPos = currentPos + 4;
			// Index 0 and 1 are written as latitude and longitude, in the order the reader
			// expects.
			byteBuffer.putDouble(trainInfo.getCoordinates()[0]);
			currentPos = currentPos + 8;
			byteBuffer.putDouble(trainInfo.getCoordinates()[1]);
			currentPos = currentPos + 8;
			byteBuffer.putDouble(trainInfo.getVelocity());
			currentPos = currentPos + 8;
			byteBuffer.putDouble(trainInfo.getDirection());
			currentPos = currentPos + 8;
		}
		
		return currentPos;
	}
	
	/**
	 * extracts the train information from the byte buffer
	 * 
	 * @param startPos - position value to start
	 * @param byteBuffer - the ByteBuffer containing the necessary information
	 * @return ArrList with structure TrainMetaT containing meta data 
	 */
	protected static ArrayList<TrainMetaT> buildTrainInformationList(int startPos, ByteBuffer byteBuffer) {
		ArrayList<TrainMetaT> trainInformation = new ArrayList<TrainMetaT>();
		
		int currentPos = startPos;
		int num_trains = byteBuffer.getInt(currentPos);
		currentPos = currentPos + 4;
		
		// The count comes from the wire, so it is checked before looping. It must be non-negative
		// and fit the remaining bytes, e.g. limit 89 and position 17 allow at most 72 / 36 = 2
		// entries.
		if (num_trains < 0 || num_trains > (byteBuffer.limit() - currentPos) / (4 + 8 + 8 + 8 + 8)) {
			throw new IllegalArgumentException("Invalid number of train information entries: " + num_trains);
		}
		
		for (int i = 0; i < num_trains; i++) {
			int trainId = byteBuffer.getInt(currentPos);
			currentPos = currentPos + 4;
			// A boxed array, as the TrainMetaT constructor takes it.
			Double[] coordinates = new Double[2];
			coordinates[0] = byteBuffer.getDouble(currentPos);
			currentPos = currentPos + 8;
			coordinates[1] = byteBuffer.getDouble(currentPos);
			currentPos = currentPos + 8;
			double velocity = byteBuffer.getDouble(currentPos);
			currentPos = currentPos + 8;
			double direction = byteBuffer.getDouble(currentPos);
			currentPos = currentPos + 8;
						
			trainInformation.add(new TrainMetaT(trainId, coordinates, velocity, direction));
		}
		return trainInformation;
	}

	/**
	 * Will be overwritten in sub classes
	 * 
	 * @param byteBuffer
	 * @param startPos - position value to start
	 */
	protected void setMessage(ByteBuffer byteBuffer, int startPos) {
		// The base buffer has no room past the train entries, so nothing is written here.
		return;
	}
	
	@Override
	public byte[] getMessageInBytes() {
		byte[] fullMessage = this.toByteBuffer().array();
		int startPos = 13 + 4 + (4+8+8+8+8)*this.trainInfomation.size();
		return Arrays.copyOfRange(fullMessage, startPos, fullMessage.length);
	}
	
	/**
	 * Returns the stored list itself; changes to it affect later serialization.
	 */
	public ArrayList<TrainMetaT> getTrainInformation() {
		return this.trainInfomation;
	}
	
}
