package cymenia.messages;

import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * Base of every message. Wire layout of the 13-byte header: 1 type byte, 4-byte sender train id,
 * 8-byte timestamp. Subclasses append their payload after it.
 */
public class Message implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	protected MessageType messageType;
	protected int txTrainId;
	protected long txTimestamp;
	
	public Message(MessageType type, int txTrainId, long txTimestamp) {
		this.messageType = type;
		this.txTrainId = txTrainId;
		this.txTimestamp = txTimestamp;
	}
	
	/**
	 * Reads the message type from byte 0 without moving the buffer position.
	 * 
	 * @param byteBuffer - the received message
	 * @return the type of the message
	 * @throws IllegalArgumentException if byte 0 is no message type
	 */
	public static MessageType getMessageType(ByteBuffer byteBuffer) {
		byte value = byteBuffer.get(0);
		for (MessageType type : MessageType.values()) {
			if (type.getValue() == value) {
				return type;
			}
		}
		throw new IllegalArgumentException("Unknown message type: " + value);
	}
	
	/**
	 * Creates a bare message from the header of the ByteBuffer; the payload is ignored.
	 * 
	 * @param byteBuffer
	 * @return
	 */
	public static Message create(ByteBuffer byteBuffer) {
		return new Message(getMessageType(byteBuffer), byteBuffer.getInt(1), byteBuffer.getLong(5));
	}
	
	/**
	 * This method generates a ByteBuffer containing the message header. By the end it flips and 
	 * returns the ByteBuffer.
	 */
	public ByteBuffer toByteBuffer() {
		ByteBuffer byteBuffer = ByteBuffer.allocate(13);
		byteBuffer.put((byte) this.messageType.getValue());
		byteBuffer.putInt(this.txTrainId);
		byteBuffer.putLong(this.txTimestamp);
		byteBuffer.flip();
		return byteBuffer;
	}
	
	/**
	 * @return the payload after the header; a bare message has none
	 */
	public byte[] getMessageInBytes() {
		return new byte[0];
	}
	
	@Override
	public String toString() {
		return new StringBuilder().append("Message [")
				.append("messageType=").append(this.messageType)
				.append(", txTrainId=").append(this.txTrainId)
				.append(", txTimestamp=").append(this.txTimestamp)
				.append("]").toString();
	}
}
