package cymenia.messages;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Message sent from RadioLib to PULSim. Wire layout: the 13-byte header, a 4-byte receiving train
 * id, an 8-byte receiving timestamp, a 4-byte payload length, then the payload.
 */
public class MetaMessage_Rad_PUL extends Message {

	private static final long serialVersionUID = 1L;
	
	/*
	 * the train which receives the message
	 */
	protected int rxTrainId;
	/*
	 * the time at which the radio delivers the message
	 */
	protected long rxTimestamp;
	/*
	 * the transmitted payload
	 */
	protected byte[] message;
	
	public MetaMessage_Rad_PUL(int txTrainId, long txTimestamp, int rxTrainId, long rxTimestamp, byte[] message) {
		super(MessageType.RAD_METAMESSAGE, txTrainId, txTimestamp);
		this.rxTrainId = rxTrainId;
		this.rxTimestamp = rxTimestamp;
		this.message = message;
	}
	
	/**
	 * Creates object from ByteBuffer. Message type will NOT be verified
	 * 
	 * @param byteBuffer
	 * @return
	 */
	public static MetaMessage_Rad_PUL createFromSocket(ByteBuffer byteBuffer) {
		// Absolute reads, so the buffer position is not moved.
		int txTrainId = byteBuffer.getInt(1);
		long txTimestamp = byteBuffer.getLong(5);
		int rxTrainId = byteBuffer.getInt(13);
		long rxTimestamp = byteBuffer.getLong(17);
		int length = byteBuffer.getInt(25);
		
		// The length comes from the wire, so it must be non-negative and fit the remaining bytes.
		if (length < 0 || length > byteBuffer.limit() - 29) {
			throw new IllegalArgumentException("Invalid message length: " + length);
		}
		byte[] message = new byte[length];
		byteBuffer.get(29, message);
		
		return new MetaMessage_Rad_PUL(txTrainId, txTimestamp, rxTrainId, rxTimestamp, message);
	}
	
	/**
	 * This method generates a ByteBuffer containing the message header, the receiving train id and
	 * timestamp, the payload length and the payload. By the end it flips and returns the ByteBuffer.
	 */
	@Override
	public ByteBuffer toByteBuffer() {
		ByteBuffer header = super.toByteBuffer();
		ByteBuffer byteBuffer = ByteBuffer.allocate(header.remaining() + 4 + 8 + 4 + this.message.length);
		byteBuffer.put(header);
		byteBuffer.putInt(this.rxTrainId);
		byteBuffer.putLong(this.rxTimestamp);
		byteBuffer.putInt(this.message.length);
		byteBuffer.put(this.message);
		byteBuffer.flip();
		return byteBuffer;
	}
	
	@Override
	public byte[] getMessageInBytes() {
		return this.message;
	}
	
	@Override
	public String toString() {
		return new StringBuilder().append("MetaMessage_Rad_PUL [")
				.append(super.toString())
				.append(", rxTrainId=").append(this.rxTrainId)
				.append(", rxTimestamp=").append(this.rxTimestamp)
				.append(", message=").append(Arrays.toString(this.message))
				.append("]").toString();
	}
}
